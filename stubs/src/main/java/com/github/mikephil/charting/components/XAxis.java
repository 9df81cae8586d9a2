/*
 * Small working replacement of MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: the x axis with its labels, one label drawn and then labelsToSkip left out.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private int labelsToSkip;
    private boolean avoidFirstLastClipping;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Labels are placed by setLabelsToSkip, which the callers always give; the spacing is not used. */
    public void setSpaceBetweenLabels(int characters) {
    }

    public void setLabelsToSkip(int count) {
        labelsToSkip = Math.max(count, 0);
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }
}
