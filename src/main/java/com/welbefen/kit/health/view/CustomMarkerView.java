package com.welbefen.kit.health.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.welbefen.kit.R;

/**
 * Shows the step count of the point selected on the step chart.
 */
public class CustomMarkerView extends MarkerView {

    private final TextView content;

    /**
     * The layout holds a TextView with id marker_content.
     */
    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        content = (TextView) findViewById(R.id.marker_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        content.setText(String.valueOf((int) e.getVal()));
    }

    /**
     * Centres the marker horizontally on the selected point.
     */
    public int getXOffset(float xpos) {
        return getXOffset();
    }

    public int getXOffset() {
        return -(getWidth() / 2);
    }

    /**
     * Places the marker above the selected point.
     */
    public int getYOffset(float ypos) {
        return getYOffset();
    }

    public int getYOffset() {
        return -getHeight();
    }
}
