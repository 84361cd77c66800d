/*
 * Returns the display width from the system-wide Resources, not from any one activity's
 * configuration.
 */
package vallenia.cardemo;

import android.content.res.Resources;

public class DisplayMetricsHandler {
    /** The screen's width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
