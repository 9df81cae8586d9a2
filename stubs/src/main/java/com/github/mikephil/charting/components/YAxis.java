/*
 * Small working replacement of MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: a y axis, its top value and its limit lines.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {
    private float axisMaxValue = Float.NaN;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private boolean drawLimitLinesBehindData;

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    /** NaN while the top follows the data. */
    public float getAxisMaxValue() {
        return axisMaxValue;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        drawLimitLinesBehindData = enabled;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return drawLimitLinesBehindData;
    }
}
