package lib.doll.app.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.qz.monster.doll.R;

/**
 * A row of colour swatches shown at the bottom of the screen, over the editor's bottom bar.
 * Tapping a swatch hands it to {@link #listener}; the swatch's tag is its colour (an ARGB
 * Integer). The clear button hands itself to {@link #clearListener}. Either closes the dialog.
 */
public class ColorPickDialog extends Dialog implements View.OnClickListener {
    private static final int[] PALETTE = {0xffe53935, 0xfffb8c00, 0xfffdd835, 0xff43a047,
            0xff1e88e5, 0xff8e24aa, 0xff6d4c41, 0xff212121};

    /** Image shown as the title, or 0 for none. */
    public int titleRes;
    /** Height of the dialog in pixels (the bottom bar's), or 0 to wrap its content. */
    public int height;
    public View.OnClickListener listener;
    public View.OnClickListener clearListener;

    public ColorPickDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_pick);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        if (titleRes != 0) {
            ((ImageView) findViewById(R.id.dialog_title)).setImageResource(titleRes);
        }
        LinearLayout swatches = (LinearLayout) findViewById(R.id.color_swatches);
        for (int color : PALETTE) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setTag(color);
            swatch.setOnClickListener(this);
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        findViewById(R.id.color_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (view.getId() == R.id.color_clear) {
            clearListener.onClick(view);
        } else {
            listener.onClick(view);
        }
    }
}
