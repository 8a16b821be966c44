package app.doll.lib.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.qz.monster.doll.R;

/**
 * Previews a saved work with its actions: open (home_exit), delete (bottom_dele_btn), share
 * (bottom_share_btn) and wallpaper (clickContainer), all going to {@link #clickListener}. Open
 * also closes the dialog; it is shown again with another picture through {@link #setBitmap}.
 */
public class PreviewDialog extends Dialog implements View.OnClickListener {
    private Bitmap bitmap;
    private ImageView imageView;
    public View.OnClickListener clickListener;

    public PreviewDialog(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preview);
        imageView = (ImageView) findViewById(R.id.dialog_image);
        imageView.setImageBitmap(bitmap);
        for (int id : new int[]{R.id.home_exit, R.id.bottom_dele_btn, R.id.bottom_share_btn, R.id.clickContainer}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.home_exit) {
            dismiss();
        }
        clickListener.onClick(view);
    }
}
