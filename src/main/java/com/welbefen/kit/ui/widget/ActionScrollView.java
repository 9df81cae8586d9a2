/*
 * Extends ScrollView so that every scroll change becomes exactly one action code, passed to the
 * single listener together with the new vertical offset.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports how it scrolls: SCROLL_DOWN (1) or SCROLL_UP (-1) while moving, and
 * REACH_TOP (10) or REACH_BOTTOM (12) when an end is reached.
 */
public class ActionScrollView extends ScrollView {

    public static final int SCROLL_UP = -1;

    public static final int SCROLL_DOWN = 1;

    public static final int REACH_TOP = 10;

    public static final int REACH_BOTTOM = 12;

    private OnScrollActionListener onScrollActionListener;

    public ActionScrollView(Context context) {
        super(context);
    }

    public ActionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollActionListener(OnScrollActionListener onScrollActionListener) {
        this.onScrollActionListener = onScrollActionListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollActionListener == null) {
            return;
        }
        int action;
        // The ends are tested before the direction, so a step that reaches the top or bottom
        // reports REACH_TOP or REACH_BOTTOM instead of SCROLL_UP or SCROLL_DOWN; t <= 0 also
        // covers overscroll past the top.
        if (t <= 0) {
            action = REACH_TOP;
        } else if (getChildCount() > 0 && getChildAt(0).getHeight() <= t + getHeight()) {
            action = REACH_BOTTOM;
        } else {
            // An unchanged vertical offset, as in a horizontal-only change, falls through to
            // SCROLL_UP.
            action = t > oldt ? SCROLL_DOWN : SCROLL_UP;
        }
        onScrollActionListener.onScroll(action, t);
    }

    public interface OnScrollActionListener {
        void onScroll(int action, int scrollY);
    }
}
