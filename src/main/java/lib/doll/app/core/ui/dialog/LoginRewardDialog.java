package lib.doll.app.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.qz.monster.doll.R;

/**
 * The daily login reward: tells which login day this is; its button (dialog_btn_ok) closes the
 * dialog and goes to {@link #listener}, which pays the day's coins.
 */
public class LoginRewardDialog extends Dialog implements View.OnClickListener {
    private final int loginDay;
    public View.OnClickListener listener;

    /** @param loginDay the stored login day, 0 on the first one */
    public LoginRewardDialog(Context context, int loginDay) {
        super(context);
        this.loginDay = loginDay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_reward);
        ((TextView) findViewById(R.id.dialog_text)).setText(
                getContext().getString(R.string.dialog_login_day, loginDay + 1));
        findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        listener.onClick(view);
    }
}
