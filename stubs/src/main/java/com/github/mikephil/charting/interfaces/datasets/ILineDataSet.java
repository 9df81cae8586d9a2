/*
 * Small working replacement of MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: what the callers read from a line's data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
    /** The value at that x index, or NaN when the set has no entry there. */
    float getYValForXIndex(int xIndex);
}
