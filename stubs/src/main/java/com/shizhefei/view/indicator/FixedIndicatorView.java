/*
 * Small working replacement of shizhefei's FixedIndicatorView, written from the project's callers:
 * the one caller only declares a field of this type, so the type is a plain row of tabs.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FixedIndicatorView extends LinearLayout {
    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
