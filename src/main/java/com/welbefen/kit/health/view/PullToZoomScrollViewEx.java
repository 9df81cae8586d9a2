/*
 * Builds a ScrollView holding a vertical column: headerContainer on top, contentContainer below,
 * with the zoom view and header view stacked inside headerContainer. setHeaderLayoutParams must
 * supply a positive height, because stretching stays off while headerHeight is not positive.
 * InternalScrollView shares this object's fields: it shifts the zoom view on scroll when parallax
 * is set, and on touch grows headerContainer through setHeaderHeight while the page is at its top,
 * then restores the resting height on release.
 */
package com.welbefen.kit.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scrolling page with a picture header: the zoom view (the picture) fills the header, the header
 * view lies over it, and the content follows below. Pulling down at the top stretches the header,
 * which springs back on release.
 */
public class PullToZoomScrollViewEx extends FrameLayout {

    private final InternalScrollView scrollView;

    private final FrameLayout headerContainer;

    private final LinearLayout contentContainer;

    private View headerView;

    private View zoomView;

    private boolean parallax = true;

    /**
     * Resting header height, taken from setHeaderLayoutParams; the default 0, or a layout constant
     * such as WRAP_CONTENT (-2), turns stretching off.
     */
    private int headerHeight;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new InternalScrollView(context);
        scrollView.setFillViewport(true);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        column.addView(headerContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        column.addView(contentContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView.addView(column, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        // Stored before the params are applied, so the touch code has the resting height to return
        // to.
        headerHeight = params.height;
        headerContainer.setLayoutParams(params);
    }

    /**
     * With parallax the picture scrolls at half speed behind the content.
     */
    public void setParallax(boolean parallax) {
        this.parallax = parallax;
    }

    public void setZoomView(View zoomView) {
        if (this.zoomView != null) {
            headerContainer.removeView(this.zoomView);
        }
        this.zoomView = zoomView;
        // Index 0 puts the picture beneath the header view, so the header view draws over it
        // whichever of the two setters runs first.
        headerContainer.addView(zoomView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getZoomView() {
        return zoomView;
    }

    public void setHeaderView(View headerView) {
        if (this.headerView != null) {
            headerContainer.removeView(this.headerView);
        }
        this.headerView = headerView;
        headerContainer.addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setScrollContentView(View contentView) {
        // Any earlier content is dropped, so only one content view is held.
        contentContainer.removeAllViews();
        contentContainer.addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The InternalScrollView that scrolls the page.
     */
    public View getPullRootView() {
        return scrollView;
    }

    private void setHeaderHeight(int height) {
        // Reuses the container's own params so its width and other settings stay the same.
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
    }

    public interface OnScrollViewChangedListener {
        void onInternalScrollChanged(int l, int t, int oldl, int oldt);
    }

    public class InternalScrollView extends ScrollView {

        private OnScrollViewChangedListener onScrollViewChangedListener;

        /**
         * -1 means no earlier touch point; the first move after it only records the position.
         */
        private float lastY = -1;

        public InternalScrollView(Context context) {
            super(context);
        }

        public void setOnScrollViewChangedListener(OnScrollViewChangedListener onScrollViewChangedListener) {
            this.onScrollViewChangedListener = onScrollViewChangedListener;
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (parallax && zoomView != null) {
                // Moving the picture down by half the scroll makes it rise at half speed: at t =
                // 200 it is shifted 100 down, so on screen it has risen only 100.
                zoomView.setTranslationY(t / 2f);
            }
            if (onScrollViewChangedListener != null) {
                onScrollViewChangedListener.onInternalScrollChanged(l, t, oldl, oldt);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Stretching happens only with a previous point, the page at its very top, and
                    // a resting height set.
                    if (lastY >= 0 && getScrollY() == 0 && headerHeight > 0) {
                        // Adds half the finger's travel: a 40-pixel pull since the last event
                        // grows the header by 20, with fractions dropped on each event.
                        int height = headerContainer.getHeight() + (int) ((event.getY() - lastY) / 2);
                        if (height > headerHeight) {
                            setHeaderHeight(height);
                            lastY = event.getY();
                            // Consumes the move so the ScrollView does not scroll at the same
                            // time.
                            return true;
                        }
                        // At or below the resting height (pushing up), the header is reset and the
                        // move falls through to normal scrolling.
                        setHeaderHeight(headerHeight);
                    }
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release forgets the last point and returns the header to its resting height.
                    lastY = -1;
                    if (headerHeight > 0) {
                        setHeaderHeight(headerHeight);
                    }
                    break;
                default:
                    // A down or other action records the point, so the next move measures from it.
                    lastY = event.getY();
                    break;
            }
            return super.onTouchEvent(event);
        }
    }
}
