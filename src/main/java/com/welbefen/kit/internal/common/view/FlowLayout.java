/*
 * Wraps the visible children into rows. onMeasure measures each child once and sums the row
 * heights; onLayout then repeats the same wrapping walk using those measured sizes. A row's height
 * is its tallest child plus that child's vertical spacing, and each child's horizontal spacing
 * follows it even when it ends a row. Params of another type fall back to zero spacing, while
 * params made here give one pixel each way.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when one does not fit. Each child's
 * LayoutParams give the space after it and below its row.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Set at the end of each measure to the last row's height, spacing included, or 0 when no
     * child is visible.
     */
    private int lineHeight;

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public final int horizontal_spacing;
        public final int vertical_spacing;

        public LayoutParams(int horizontal_spacing, int vertical_spacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontal_spacing = horizontal_spacing;
            this.vertical_spacing = vertical_spacing;
        }
    }

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With UNSPECIFIED width nothing wraps, so all children share one row and the view's width
        // comes from where that row ends.
        boolean unboundedWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // In each bounded dimension children get at most the content area and never an exact size,
        // so each one sizes itself to its content.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        int childWidthSpec = unboundedWidth ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);

        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = params(child);
            child.measure(childWidthSpec, childHeightSpec);
            int childWidth = child.getMeasuredWidth();
            // A child moves to a new row when it would pass the right content edge, unless it is
            // first in its row; a child wider than the row is kept at the row start and overflows.
            // Example: content width 100, x = 60, child 50 wide gives 110 > 100, so it wraps.
            if (!unboundedWidth && x + childWidth > getPaddingLeft() + width && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.vertical_spacing);
            x += childWidth + lp.horizontal_spacing;
            // Includes the trailing horizontal spacing of the row's last child.
            widest = Math.max(widest, x);
        }
        lineHeight = rowHeight;
        int totalHeight = y + rowHeight + getPaddingBottom();
        // EXACTLY forces the given height and AT_MOST caps it, so rows past the cap are measured
        // but may be clipped.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            totalHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            totalHeight = Math.min(totalHeight, MeasureSpec.getSize(heightMeasureSpec));
        }
        // With a bounded width the full spec size is reported, even when every row is shorter.
        int totalWidth = unboundedWidth ? widest + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(totalWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = params(child);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // This is the same break test as onMeasure, so rows break at the same children as long
            // as the laid-out width equals the measured one.
            if (x + childWidth > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // Vertical spacing adds space only below a row; it does not shift the child inside its
            // row.
            child.layout(x, y, x + childWidth, y + childHeight);
            rowHeight = Math.max(rowHeight, childHeight + lp.vertical_spacing);
            x += childWidth + lp.horizontal_spacing;
        }
    }

    private LayoutParams params(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Zero spacing here, unlike the one-pixel default handed out by the generators below.
        return lp instanceof LayoutParams ? (LayoutParams) lp : new LayoutParams(0, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(1, 1);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Foreign params are replaced rather than converted, so their width and height are
        // dropped; measuring ignores them anyway.
        return p instanceof LayoutParams ? p : new LayoutParams(1, 1);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // XML layout attributes are not read; children inflated into this view always get
        // one-pixel spacing.
        return new LayoutParams(1, 1);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
}
