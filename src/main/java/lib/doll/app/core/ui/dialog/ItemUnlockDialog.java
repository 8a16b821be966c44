package lib.doll.app.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.support.media.image.io.ImageFileUtil;
import cn.qz.monster.doll.R;
import lib.doll.app.core.ui.helper.ConfigRepository;

/**
 * Offers a locked item: its picture, its price in digit images, a button to pay the price
 * (dialog_btn_ok; when the coins are short it reads "get coins") and one to watch a rewarded ad
 * (dialog_btn_ad; gone when no ad can be shown). A button closes the dialog and goes to
 * {@link #listener}.
 */
public class ItemUnlockDialog extends Dialog implements View.OnClickListener {
    private final String imagePath;
    public int price;
    public boolean coinShortage;
    public boolean adUnavailable;
    public View.OnClickListener listener;

    /** @param imagePath the item's picture, an asset path as in the config */
    public ItemUnlockDialog(Context context, String imagePath) {
        super(context);
        this.imagePath = imagePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_unlock);
        ((ImageView) findViewById(R.id.dialog_image)).setImageBitmap(ImageFileUtil.loadBitmap(getContext(), imagePath));
        new ConfigRepository(getContext()).showCoinCount(String.valueOf(price), (TextView) findViewById(R.id.item_price));
        TextView okButton = (TextView) findViewById(R.id.dialog_btn_ok);
        if (coinShortage) {
            okButton.setText(R.string.dialog_get_coins);
        }
        okButton.setOnClickListener(this);
        View adButton = findViewById(R.id.dialog_btn_ad);
        adButton.setVisibility(adUnavailable ? View.GONE : View.VISIBLE);
        adButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        listener.onClick(view);
    }
}
