/*
 * Small working replacement of MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: the view shown over a selected point; subclasses fill it in refreshContent.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called with the selected entry before the marker is drawn over it. */
    public void refreshContent(Entry e, Highlight highlight) {
    }
}
