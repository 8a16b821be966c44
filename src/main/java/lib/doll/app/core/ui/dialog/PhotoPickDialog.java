package lib.doll.app.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.qz.monster.doll.R;

/**
 * Asks to confirm a picture action (save, or set as wallpaper): an image with the question,
 * confirm (dialog_btn_ok) and cancel. A button closes the dialog and goes to {@link #listener}.
 */
public class PhotoPickDialog extends Dialog implements View.OnClickListener {
    private final int imageRes;
    public View.OnClickListener listener;

    /** Asks whether to save the picture. */
    public PhotoPickDialog(Context context) {
        this(context, R.mipmap.dialog_save_alert);
    }

    /** @param imageRes the image with the question */
    public PhotoPickDialog(Context context, int imageRes) {
        super(context);
        this.imageRes = imageRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_pick);
        ((ImageView) findViewById(R.id.dialog_image)).setImageResource(imageRes);
        findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
        findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        listener.onClick(view);
    }
}
