package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import testsupport.AppHost;
import testsupport.SignIn;

/** What a user does on the kit's contact and circle screens: find a shown text, tap it, type. */
public final class Screen {
    /** Rows rendered off the screen, with their list and position. */
    private static final Map<View, Object[]> rows = new WeakHashMap<>();

    private Screen() {
    }

    /** Runs the app until the screen on top (or its dialog) shows the text, also in list rows scrolled off the screen. */
    public static void waitText(AppHost host, String text) {
        host.until(() -> find(host, text) != null, 15000, "\"" + text + "\"");
    }

    /** The row of a list in which the text shows: rendered by its adapter as when scrolled to it; null if none. */
    private static TextView findInRows(AppHost host, String text) {
        List<AdapterView<?>> lists = new ArrayList<>();
        lists(host.current().getWindow().getDecorView(), lists);
        for (AdapterView<?> list : lists) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView found = find(row, text);
                if (found != null) {
                    rows.put(row, new Object[]{list, i});
                    return found;
                }
            }
        }
        return null;
    }

    private static void lists(View view, List<AdapterView<?>> lists) {
        if (view.getVisibility() == View.VISIBLE && view instanceof AdapterView) {
            lists.add((AdapterView<?>) view);
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /** The shown text view (not an edit box) with exactly that text, else one that holds it; on a shown pop-up, dialog or else the top screen; or null. */
    public static TextView find(AppHost host, String text) {
        TextView found = findExactly(host, text);
        return found != null ? found : findExactly(host, "\0" + text);
    }

    private static TextView findExactly(AppHost host, String text) {
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView found = popup != null && popup.isShowing() ? find(popup.getContentView(), text) : null;
        Dialog dialog = SignIn.shownDialog();
        found = found != null || dialog == null ? found : find(dialog.getWindow().getDecorView(), text);
        Activity activity = host.current();
        found = found != null || activity == null ? found : find(activity.getWindow().getDecorView(), text);
        return found != null || activity == null ? found : findInRows(host, text);
    }

    /** Taps the shown text as a finger does: the nearest clickable view around it, else the list row holding it. */
    public static void tap(AppHost host, String text) {
        waitText(host, text);
        View view = find(host, text);
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.isClickable() && !(at instanceof AdapterView)) {
                press(host, at);
                return;
            }
            ViewParent parent = at.getParent();
            Object[] row = rows.get(at);
            if (row != null || parent instanceof AdapterView) {
                AdapterView<?> list = row != null ? (AdapterView<?>) row[0] : (AdapterView<?>) parent;
                int position = row != null ? (Integer) row[1] : list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                host.step();
                return;
            }
        }
        throw new AssertionError("nothing to tap at \"" + text + "\"");
    }

    /** The list row that shows the text (on the screen or rendered off it). */
    public static View row(AppHost host, String text) {
        waitText(host, text);
        for (View at = find(host, text); at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (rows.containsKey(at) || at.getParent() instanceof AdapterView) {
                return at;
            }
        }
        throw new AssertionError("\"" + text + "\" is not in a list");
    }

    /** Taps the text inside that view: the nearest clickable view around it. */
    public static void tapIn(AppHost host, View root, String text) {
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        press(host, view);
    }

    /** A finger's press and release in the middle of a view on the screen (a click for a view not laid out). */
    private static void press(AppHost host, View view) {
        if (view.getWidth() == 0 || !view.isAttachedToWindow()) {
            view.performClick();
            host.step();
            return;
        }
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        host.step();
    }

    /** Clicks the view of that id in the list row that shows the text. */
    public static void clickInRow(AppHost host, String text, int id) {
        row(host, text).findViewById(id).performClick();
        host.step();
    }

    /** Clicks the view of that id on the top screen. */
    public static void click(AppHost host, int id) {
        host.current().findViewById(id).performClick();
        host.step();
    }

    /** Types into the edit text of that id on the top screen. */
    public static void type(AppHost host, int id, String text) {
        ((EditText) host.current().findViewById(id)).setText(text);
        host.step();
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        String shown = view instanceof TextView && !(view instanceof EditText) ? ((TextView) view).getText().toString() : null;
        if (shown != null && (text.equals(shown) || text.startsWith("\0") && shown.contains(text.substring(1)))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
