package lib.doll.app.core.util;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for the current screen.
 */
public class DensityUtil {

    /**
     * Pixels for the given dp at the screen's density, rounded to the nearest pixel. At density
     * 3.0, 30 dp gives 90 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
