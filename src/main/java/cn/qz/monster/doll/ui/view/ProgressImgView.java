package cn.qz.monster.doll.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A progress bar drawn with images: the background is the empty track and the image is the
 * filled bar, shown from the left edge up to the progress (0 to 100) share of the width.
 */
public class ProgressImgView extends ImageView {
    public static final int MAX = 100;
    public int progress = 0;

    public ProgressImgView(Context context) {
        super(context);
    }

    public ProgressImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0 to 100 are drawn as empty or full, but kept as given, so getProgress
     * returns what was set.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int shown = Math.max(0, Math.min(progress, MAX));
        canvas.save();
        // Only the filled share of the width shows the image; at 40 on a 200 px bar, 80 px.
        canvas.clipRect(0, 0, getWidth() * shown / MAX, getHeight());
        super.onDraw(canvas);
        canvas.restore();
    }
}
