/*
 * Passes every scroll change to an OnScrollListener and reports pulls past the top or bottom edge
 * to an OverScrollListener. It decides which edge from the clamped scroll position.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling and when it is pulled past its top (header) or bottom
 * (footer).
 */
public class UserMessageScrollView extends ScrollView {

    public interface OverScrollListener {
        void headerScroll();

        void footerScroll();
    }

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private OverScrollListener overScrollListener;
    private OnScrollListener onScrollListener;

    public UserMessageScrollView(Context context) {
        super(context);
    }

    public UserMessageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedY means the vertical scroll hit a limit; a position of 0 is the top, and any
        // other clamped value is the bottom. These callbacks can fire once for each clamped step
        // of a drag or fling.
        if (clampedY && overScrollListener != null) {
            if (scrollY == 0) {
                overScrollListener.headerScroll();
            } else {
                overScrollListener.footerScroll();
            }
        }
    }
}
