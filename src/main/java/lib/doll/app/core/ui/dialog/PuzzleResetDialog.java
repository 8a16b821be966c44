package lib.doll.app.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.qz.monster.doll.R;

/**
 * Asks to confirm a reset or a delete: the question as an image ({@link #titleRes}), confirm
 * (dialog_btn_ok) and cancel. A button closes the dialog and goes to {@link #listener}.
 */
public class PuzzleResetDialog extends Dialog implements View.OnClickListener {
    public int titleRes;
    public View.OnClickListener listener;

    public PuzzleResetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_puzzle_reset);
        ((ImageView) findViewById(R.id.dialog_title)).setImageResource(titleRes);
        findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
        findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        listener.onClick(view);
    }
}
