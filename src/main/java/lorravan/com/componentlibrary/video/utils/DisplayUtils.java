/*
 * Reads the screen size and density from the context's display metrics.
 */
package lorravan.com.componentlibrary.video.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, so 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
