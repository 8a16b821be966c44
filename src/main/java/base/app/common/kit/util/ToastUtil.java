package base.app.common.kit.util;

import android.widget.Toast;

/**
 * Holds one shared toast, so a new message replaces the text of the last one.
 */
public class ToastUtil {
    public static Toast toast;
}
