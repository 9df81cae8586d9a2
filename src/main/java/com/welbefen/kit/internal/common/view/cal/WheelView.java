package com.welbefen.kit.internal.common.view.cal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.NumberPicker;

/**
 * A scrolling picker of the texts of a StrericWheelAdapter.
 */
public class WheelView extends NumberPicker {

    private StrericWheelAdapter adapter;
    private boolean cyclic;
    private Interpolator interpolator;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(StrericWheelAdapter adapter) {
        this.adapter = adapter;
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, adapter.getItemsCount() - 1));
        setDisplayedValues(adapter.getItemsCount() > 0 ? adapter.getStrContents() : null);
        setWrapSelectorWheel(cyclic);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    /**
     * The interpolator of the wheel's scrolling; NumberPicker keeps its own, so it is only kept.
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public String getCurrentItemValue() {
        return adapter == null ? null : adapter.getItem(getValue());
    }
}
