package lib.app.game.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.qz.monster.doll.R;

/**
 * Shows the won prize's image ({@link #imageRes}); its button (dialog_btn_ok) closes it, and
 * the listener set with {@link #setDismissListener} pays the prize.
 */
public class PrizeDialog extends Dialog implements View.OnClickListener {
    public int imageRes;

    public PrizeDialog(Context context) {
        super(context);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prize);
        ((ImageView) findViewById(R.id.dialog_image)).setImageResource(imageRes);
        findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
