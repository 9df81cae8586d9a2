/*
 * Small working replacement of necer's Miui10Calendar, written from the project's callers: the one
 * caller only declares a field of this type, so the type is a plain view group.
 */
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Miui10Calendar extends FrameLayout {
    public Miui10Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
