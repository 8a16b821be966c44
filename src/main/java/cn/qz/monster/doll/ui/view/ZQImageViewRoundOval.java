package cn.qz.monster.doll.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its bitmap cropped to fill the view, inside a rounded rectangle
 * (TYPE_ROUND) or an oval (TYPE_OVAL). A drawable that is not a bitmap is drawn as usual.
 */
public class ZQImageViewRoundOval extends ImageView {
    public static final int TYPE_ROUND = 0;
    public static final int TYPE_OVAL = 1;
    /** Corner radius of TYPE_ROUND, in dp. */
    public static final int ROUND_RADIUS_DP = 10;

    public int type = TYPE_ROUND;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Matrix shaderMatrix = new Matrix();
    public final RectF rect = new RectF();

    public ZQImageViewRoundOval(Context context) {
        super(context);
    }

    public ZQImageViewRoundOval(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        // Centre crop: the bitmap is scaled to cover the whole view and centred.
        float scale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        rect.set(0, 0, getWidth(), getHeight());
        if (type == TYPE_OVAL) {
            canvas.drawOval(rect, paint);
        } else {
            float radius = ROUND_RADIUS_DP * getResources().getDisplayMetrics().density;
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
