/*
 * Small working replacement of MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: what both axes share.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawAxisLine = true;
    protected boolean drawGridLines = true;
    protected boolean drawLabels = true;
    protected int axisLineColor = Color.GRAY;

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }
}
