package lib.doll.app.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.qz.monster.doll.R;

/**
 * Says the picture was saved: a title image, an icon and a button (dialog_btn_ok) that closes
 * the dialog and goes to the listener set with {@link #setOnClickListener}.
 */
public class SaveDialog extends Dialog implements View.OnClickListener {
    public int titleRes;
    public int iconRes;
    private View.OnClickListener listener;

    public SaveDialog(Context context) {
        super(context);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save);
        ((ImageView) findViewById(R.id.dialog_title)).setImageResource(titleRes);
        ((ImageView) findViewById(R.id.dialog_image)).setImageResource(iconRes);
        findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        listener.onClick(view);
    }
}
