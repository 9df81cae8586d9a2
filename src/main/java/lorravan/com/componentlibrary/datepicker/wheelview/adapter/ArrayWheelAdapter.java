/*
 * Exposes an array as wheel items: the count is the array length and each item's text is
 * String.valueOf of its element. An index outside the array gives null, and a null element shows
 * as the text "null".
 */
package lorravan.com.componentlibrary.datepicker.wheelview.adapter;

import android.content.Context;

/**
 * Wheel items taken from an array, shown with toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        // The array is held as passed, not copied, so later changes to its elements show up in the
        // wheel.
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
    }
}
