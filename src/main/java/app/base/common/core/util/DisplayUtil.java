package app.base.common.core.util;

import android.content.Context;

/**
 * Scales sizes laid out for a 1080 px wide screen to the current screen.
 */
public class DisplayUtil {
    private static final int DESIGN_WIDTH = 1080;

    /**
     * The size scaled by screen width / 1080. On a 720 px wide screen, 1080 gives 720 and 90
     * gives 60.
     */
    public static int convertSize(Context context, int size) {
        return size * context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }
}
