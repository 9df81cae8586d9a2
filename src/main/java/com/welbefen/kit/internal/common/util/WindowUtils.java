/*
 * Static helpers that read the given context's resources for screen size, density and orientation,
 * and ask the input method service to close the soft keyboard. Each call reads the values afresh,
 * so results follow rotation and configuration changes.
 */
package com.welbefen.kit.internal.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen sizes and the soft keyboard.
 */
public class WindowUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast truncates rounds to the nearest pixel: 10 dip at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (dip * getDisplayMetrics(context).density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void hideKeyboard(Activity activity, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The lookup can return null, in which case nothing is hidden and no error is raised; flag
        // 0 hides the keyboard however it was shown.
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
