package lorravan.com.componentlibrary.datepicker.wheelview.adapter;

import android.content.Context;

/**
 * Wheel items for the numbers from min to max, written with an optional format (e.g. "%02d")
 * and followed by a label (e.g. "年").
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return label != null ? text + label : text;
    }
}
