/*
 * Reports scrolling, taps on blank areas and pinch zooms to one ScrollViewListener. A scale
 * detector sees every event in dispatchTouchEvent, including those a child will consume. A tap
 * detector sees only events that reach this view's own onTouchEvent. The zoom multiplies a stored
 * text size that persists across gestures.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ScrollView;

import lorravan.com.componentlibrary.listener.ScrollViewListener;

/**
 * ScrollView of a form or text that reports to its listener: every scroll, a tap on a blank part
 * (so that the form can take the focus from an input) and a two-finger zoom as a new text size in
 * sp, between 10 and 40, starting from 16.
 */
public class ObservableScrollView extends ScrollView {

    private static final float MIN_TEXT_SIZE = 10f;
    private static final float MAX_TEXT_SIZE = 40f;

    private ScrollViewListener scrollViewListener;
    private float textSize = 16f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public ObservableScrollView(Context context) {
        this(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor compounds on the stored size and is clamped: 16 times 1.5 gives
                // 24, while 30 times 1.5 gives 45, which is clamped to 40.
                textSize = Math.max(MIN_TEXT_SIZE, Math.min(MAX_TEXT_SIZE, textSize * detector.getScaleFactor()));
                if (scrollViewListener != null) {
                    scrollViewListener.onZoomText(textSize);
                }
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (scrollViewListener != null) {
                    scrollViewListener.onRequfouch();
                }
                // Returns false so the tap is only observed and does not take the gesture from the
                // scrolling.
                return false;
            }
        });
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fed in dispatch so that a pinch starting over a child input still reaches the detector.
        scaleDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reaches this point only when no child handled the event, which is how a tap on blank
        // space is told apart from a tap on an input.
        tapDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
