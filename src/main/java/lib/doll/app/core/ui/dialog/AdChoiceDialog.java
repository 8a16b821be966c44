package lib.doll.app.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.qz.monster.doll.R;

/**
 * The free gift: take the coins now (dialog_btn_ok) or more coins for a rewarded ad
 * (dialog_btn_ad). Both buttons go to {@link #listener}, which dismisses the dialog when it acts.
 */
public class AdChoiceDialog extends Dialog {
    public View.OnClickListener listener;

    public AdChoiceDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_choice);
        findViewById(R.id.dialog_btn_ok).setOnClickListener(listener);
        findViewById(R.id.dialog_btn_ad).setOnClickListener(listener);
    }
}
