package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {
    private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private float mDownX, mDownY;

    public NestedScrollView(Context context) {
        super(context);
    }

    /**
     * Every MOVE past the touch slop is taken from the children. They still get DOWN and UP, so taps work, but drags
     * scroll this view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE)
            return intercept || Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop;
        else
            return intercept;
    }
}
