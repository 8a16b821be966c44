package app.doll.lib.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.qz.monster.doll.R;

/**
 * Asks whether to leave the app: exit (allClickView) or cancel. A button closes the dialog and
 * goes to {@link #clickListener}.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {
    public View.OnClickListener clickListener;

    public ExitDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        findViewById(R.id.allClickView).setOnClickListener(this);
        findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        clickListener.onClick(view);
    }
}
