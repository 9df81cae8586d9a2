/*
 * Small working replacement of MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: one line's entries and how it is drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    final List<Entry> entries;
    float lineWidth = 1f;
    float circleSize = 4f;
    int color = Color.rgb(140, 234, 255);
    int circleColor = color;
    int valueTextColor = Color.BLACK;
    boolean highlightEnabled = true;
    int highLightColor = Color.rgb(255, 187, 115);
    boolean drawFilled;
    int fillColor = color;

    public LineDataSet(List<Entry> yVals, String label) {
        this.entries = yVals == null ? new ArrayList<Entry>() : yVals;
    }

    @Override
    public float getYValForXIndex(int xIndex) {
        for (Entry e : entries) {
            if (e.getXIndex() == xIndex) {
                return e.getVal();
            }
        }
        return Float.NaN;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public int getFillColor() {
        return fillColor;
    }
}
