/*
 * Test helper that drives the gesture lock view with synthetic touches. set waits for the gesture
 * setting screen and draws the same pattern on it twice. draw finds the lock view in a screen's
 * view tree and turns a string of dot digits into one down, a move per further dot, and an up.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;

import testsupport.AppHost;

/** The gesture lock as a user draws it: dots 0 to 8, row by row. */
final class Gestures {
    private Gestures() {
    }

    /** On the gesture setting screen shown: draws the gesture twice, which sets it. */
    static void set(AppHost host, String dots) {
        SystemSettingGesturePasswordActivity setting = host.waitFor(SystemSettingGesturePasswordActivity.class);
        draw(setting, dots);
        draw(setting, dots);
        host.step();
    }

    /**
     * Each char of dots must be a digit 0 to 8. The view has to be present on the screen, since
     * find returns null otherwise.
     */
    static void draw(Activity screen, String dots) {
        GesturePasswordActivity.LockPatternView pattern = find(screen.getWindow().getDecorView());
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        // Every event reuses this one timestamp as both down time and event time, so all the
        // touches belong to a single gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            int dot = dots.charAt(i) - '0';
            // The 3 by 3 grid is a square centred in the view. In a 300 by 240 view the cell is
            // 80, so dot 5 (column 2, row 1) lands at x = 30 + 80 * 2.5 = 230 and y = 0 + 80 * 1.5
            // = 120.
            float x = (pattern.getWidth() - 3 * cell) / 2 + cell * (dot % 3 + 0.5f);
            float y = (pattern.getHeight() - 3 * cell) / 2 + cell * (dot / 3 + 0.5f);
            pattern.dispatchTouchEvent(MotionEvent.obtain(down, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up ends the stroke; its position is not used to pick a dot.
        pattern.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Depth-first walk of the view tree that returns the first lock view met, or null if there is
     * none.
     */
    private static GesturePasswordActivity.LockPatternView find(View view) {
        if (view instanceof GesturePasswordActivity.LockPatternView) {
            return (GesturePasswordActivity.LockPatternView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GesturePasswordActivity.LockPatternView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
