/*
 * Keeps the bitmap given at construction and, once the dialog builds its view, puts it into the
 * layout's image with the dialog itself as click listener, so tapping the picture dismisses it.
 */
package lib.doll.app.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.qz.monster.doll.R;

/**
 * Shows a just unlocked item's picture; a tap closes it.
 */
public class ItemPreviewDialog extends Dialog implements View.OnClickListener {
    private final Bitmap bitmap;

    public ItemPreviewDialog(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_preview);
        ImageView image = (ImageView) findViewById(R.id.dialog_image);
        // The bitmap can only be set here, because the image view exists only after
        // setContentView.
        image.setImageBitmap(bitmap);
        image.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
