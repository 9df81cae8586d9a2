/*
 * Small working replacement of MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: the legend's settings. The app turns the legend off and the chart draws none.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { SQUARE }

    public void setForm(LegendForm form) {
    }

    public void setFormSize(float size) {
    }
}
