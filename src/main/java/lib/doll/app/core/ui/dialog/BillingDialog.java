package lib.doll.app.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.qz.monster.doll.R;

/**
 * The coin shop: six coin packs and an ad for 3 coins (shop_ad). Each pack button carries as its
 * tag (an Integer) the position of its product in the SKU list that MainActivity gives the
 * billing library: shop_super the 300 coins at 0, shop_bt1..shop_bt5 the 20 to 400 coins at 1..5.
 * Every button goes to {@link #listener}.
 */
public class BillingDialog extends Dialog {
    private static final int[] PACKS = {R.id.shop_super, R.id.shop_bt1, R.id.shop_bt2, R.id.shop_bt3,
            R.id.shop_bt4, R.id.shop_bt5};

    /** True when no rewarded ad can be shown now: the ad button is then gone. */
    public boolean adUnavailable;
    public View.OnClickListener listener;

    public BillingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_billing);
        for (int i = 0; i < PACKS.length; i++) {
            View pack = findViewById(PACKS[i]);
            pack.setTag(i);
            pack.setOnClickListener(listener);
        }
        View adButton = findViewById(R.id.shop_ad);
        adButton.setVisibility(adUnavailable ? View.GONE : View.VISIBLE);
        adButton.setOnClickListener(listener);
    }
}
