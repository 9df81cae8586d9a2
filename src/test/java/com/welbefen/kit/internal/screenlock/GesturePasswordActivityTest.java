/*
 * Sets a gesture in the settings screen by drawing it twice, then forces the password entry. A
 * wrong pattern must show the wrong-gesture tip and keep the lock open, and the set pattern must
 * finish the lock and clear the password check. draw turns a string of digits into touch events at
 * the centres of a 3x3 grid on the LockPatternView, which find locates by a depth-first walk of
 * the view tree. tip reads the first child of the content view's first child.
 */
package com.welbefen.kit.internal.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.kit.KitLogin;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** A gesture set in the settings locks the app: a wrong gesture is refused, the right one unlocks. */
    @Test
    public void theGestureSetInTheSettingsUnlocksTheApp() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        app.startActivity(new Intent(app, SystemSettingGesturePasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        SystemSettingGesturePasswordActivity setting = host.waitFor(SystemSettingGesturePasswordActivity.class);
        // The same dots are drawn twice, and the screen must finish only after the second draw,
        // followed by a step.
        draw(setting, "0124");
        draw(setting, "0124");
        host.step();
        assertTrue(setting.isFinishing());
        // Once a gesture is saved, needShowPwdEntry must report true for the user.
        assertTrue(MXKit.getInstance().needShowPwdEntry(app, "zhangsan"));

        MXKit.getInstance().showPasswordEntry(app, "zhangsan", MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE, -1);
        GesturePasswordActivity lock = host.waitFor(GesturePasswordActivity.class);
        assertTrue(MXKit.getInstance().isPasswordCheckActive());
        draw(lock, "0345");
        // The wrong pattern shares its first dot 0 with the right one, yet it must be refused with
        // the tip text.
        assertEquals(app.getString(R.string.mx_gesture_wrong), tip(lock));
        assertFalse(lock.isFinishing());

        draw(lock, "0124");
        assertTrue(lock.isFinishing());
        assertFalse(MXKit.getInstance().isPasswordCheckActive());
    }

    /** Draws the dots in order (0 to 8, row by row) on the screen's pattern view. */
    public static void draw(Activity screen, String dots) {
        GesturePasswordActivity.LockPatternView pattern = find(screen.getWindow().getDecorView());
        // The cell is a third of the shorter side, so the grid stays square and centred. On a 300
        // by 400 view the cell is 100, the horizontal offset is 0 and the vertical offset is 50.
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        // One timestamp serves as both down time and event time for every event, so the gesture
        // carries no elapsed time.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            // Each character '0' to '8' maps to a dot; its column is dot % 3 and its row is dot /
            // 3.
            int dot = dots.charAt(i) - '0';
            // For dot 4 on a 300 by 400 view: x = 0 + 100 * (1 + 0.5) = 150, and y = 50 + 100 * (1
            // + 0.5) = 200.
            float x = (pattern.getWidth() - 3 * cell) / 2 + cell * (dot % 3 + 0.5f);
            float y = (pattern.getHeight() - 3 * cell) / 2 + cell * (dot / 3 + 0.5f);
            // The first dot is pressed and each later dot is a move. An up event at the last point
            // ends the stroke, so a one-dot string gives a down and then an up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pattern.dispatchTouchEvent(MotionEvent.obtain(down, down, action, x, y, 0));
            if (i == dots.length() - 1) {
                pattern.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private static GesturePasswordActivity.LockPatternView find(View view) {
        if (view instanceof GesturePasswordActivity.LockPatternView) {
            return (GesturePasswordActivity.LockPatternView) view;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once.
        // Children are searched in order, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GesturePasswordActivity.LockPatternView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String tip(Activity screen) {
        // The tip must be the first child of the column that is the content view's first child, or
        // the TextView cast fails.
        ViewGroup column = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) column.getChildAt(0)).getText().toString();
    }
}
