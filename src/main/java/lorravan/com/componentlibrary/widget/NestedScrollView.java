package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context) {
        super(context);
    }

    /**
     * Every MOVE is taken from the children. They still get DOWN and UP, so taps work, but drags
     * scroll this view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE)
            return true;
        else
            return false;
    }
}
