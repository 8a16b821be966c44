/*
 * Builds the three toggle icons from the "ANDROID_UTIL_CODE" preferences, where a missing key
 * counts as on. Every tap on the five controls goes to listener, and exit and close dismiss the
 * dialog first.
 */
package lib.doll.app.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.qz.monster.doll.R;

/**
 * Options: background music, click sound and move parts toggles (their icons show the stored
 * settings; {@link #listener} flips and stores them), exit (options_exit) and close
 * (dialog_btn_ad). Exit and close also close the dialog.
 */
public class OptionsDialog extends Dialog implements View.OnClickListener {
    public View.OnClickListener listener;

    public OptionsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_options);
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = getContext().getSharedPreferences("ANDROID_UTIL_CODE", 0);
        ((ImageView) findViewById(R.id.options_music)).setImageResource(
                prefs.getBoolean("bgIsSong", true) ? R.drawable.music_on : R.drawable.music_off);
        ((ImageView) findViewById(R.id.options_sound)).setImageResource(
                prefs.getBoolean("clickIsSong", true) ? R.drawable.sound_on : R.drawable.sound_off);
        ((ImageView) findViewById(R.id.options_move)).setImageResource(
                prefs.getBoolean("movePart", true) ? R.drawable.move_part_on : R.drawable.move_part_off);
        // The close control uses the dialog_btn_ad id.
        for (int id : new int[]{R.id.options_music, R.id.options_sound, R.id.options_move,
                R.id.options_exit, R.id.dialog_btn_ad}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The three toggles leave the dialog open, so several settings can be changed in one
        // visit.
        if (view.getId() == R.id.options_exit || view.getId() == R.id.dialog_btn_ad) {
            dismiss();
        }
        // listener must be set before the first tap, or this call fails. It gets the tapped view,
        // and its id tells which control was tapped.
        listener.onClick(view);
    }
}
