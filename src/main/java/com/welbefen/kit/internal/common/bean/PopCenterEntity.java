/*
 * Pairs a name with a View.OnClickListener, both set only in the constructor as there are no
 * setters.
 */
package com.welbefen.kit.internal.common.bean;

import android.view.View;

public class PopCenterEntity {

    private String name;
    private View.OnClickListener clickListener;

    public String getName() {
        return name;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public PopCenterEntity(String name, View.OnClickListener clickListener) {
        this.name = name;
        this.clickListener = clickListener;
    }

}
