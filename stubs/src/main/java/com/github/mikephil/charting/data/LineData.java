/*
 * Small working replacement of MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: the x labels and the data sets of a line chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final List<ILineDataSet> dataSets;
    private boolean drawValues = true;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }
}
