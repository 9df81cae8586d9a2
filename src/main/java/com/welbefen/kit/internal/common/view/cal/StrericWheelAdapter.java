package com.welbefen.kit.internal.common.view.cal;

/**
 * The texts a WheelView offers.
 */
public class StrericWheelAdapter {

    private final String[] strContents;

    public StrericWheelAdapter(String[] strContents) {
        this.strContents = strContents;
    }

    public String[] getStrContents() {
        return strContents;
    }

    public int getItemsCount() {
        return strContents.length;
    }

    public String getItem(int index) {
        return index >= 0 && index < strContents.length ? strContents[index] : null;
    }
}
