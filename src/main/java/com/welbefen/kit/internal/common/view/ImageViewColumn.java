/*
 * Arranges the visible children into a grid of square cells, four per row, with 5 dip between
 * cells. onMeasure and onLayout derive the cell side from the width with the same formula. A
 * child's place depends only on its index among the visible children.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * The attachment thumbnails of a new message: square cells, four to a row.
 */
public class ImageViewColumn extends ViewGroup {

    private static final int COLUMNS = 4;
    private final int spacing;

    public ImageViewColumn(Context context) {
        this(context, null);
    }

    public ImageViewColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted once at construction; the cast drops any fractional pixel.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    }

    private int cellSize(int width) {
        // Example: width 420 px, no padding, spacing 15 gives (420 - 45) / 4 = 93 px cells, and
        // the 3 leftover pixels stay at the right. Widths too narrow to hold the gaps give 0.
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(cellSpec, cellSpec);
                count++;
            }
        }
        // Rounds up, so 5 children need 2 rows, and 0 children need none, leaving only padding.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int height = getPaddingTop() + getPaddingBottom() + rows * cell + Math.max(0, rows - 1) * spacing;
        // The width is taken from the spec whatever its mode; only the height is resolved against
        // its spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + (index % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (index / COLUMNS) * (cell + spacing);
            child.layout(left, top, left + cell, top + cell);
            index++;
        }
    }
}
