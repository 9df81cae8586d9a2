/*
 * Small working replacement of MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: a horizontal guide line at a value, with a label.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class LimitLine {
    public enum LimitLabelPosition { RIGHT_TOP }

    private final float limit;
    private final String label;
    private DashPathEffect dash;
    private float textSize = 9f;
    private int textColor = Color.BLACK;
    private int lineColor = Color.RED;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public DashPathEffect getDashPathEffect() {
        return dash;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public LimitLabelPosition getLabelPosition() {
        return labelPosition;
    }
}
