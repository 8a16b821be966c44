package app.doll.lib.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.qz.monster.doll.R;

/**
 * Asks for a rating: rate (allClickView) or cancel. A button closes the dialog and
 * goes to {@link #clickListener}.
 */
public class RateDialog extends Dialog implements View.OnClickListener {
    public View.OnClickListener clickListener;

    public RateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.allClickView).setOnClickListener(this);
        findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        clickListener.onClick(view);
    }
}
