package lorravan.com.componentlibrary.datepicker.wheelview.adapter;

/**
 * The items of a wheel.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);
}
