package lib.doll.app.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.qz.monster.doll.R;

/**
 * Says the coins are short. Its button (dialog_btn_ok) closes it and goes to {@link #listener},
 * which opens the shop.
 */
public class CoinShortageDialog extends Dialog implements View.OnClickListener {
    public View.OnClickListener listener;

    public CoinShortageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coin_shortage);
        findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        listener.onClick(view);
    }
}
