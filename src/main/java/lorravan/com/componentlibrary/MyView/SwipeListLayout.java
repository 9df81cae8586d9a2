/*
 * Lets a row be dragged left to reveal a button panel pinned to its right edge. ViewDragHelper
 * drives the drag: only the second child can be captured, its left edge is clamped between minus
 * the panel width and zero, and on release it settles open or closed through setStatus. setStatus
 * is also the public way to open or close a row. It notifies the listener before an opening slide
 * and whenever the status actually changes. Both children are taken in onFinishInflate, so the
 * layout needs at least two children declared in XML.
 */
package lorravan.com.componentlibrary.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * List row that slides left to show the buttons behind it. The first child holds the buttons
 * (at the right edge), the second child is the row itself.
 */
public class SwipeListLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    public interface OnSwipeStatusListener {
        void onStatusChanged(Status status);

        void onStartOpenAnimation();
    }

    private final ViewDragHelper dragHelper;
    private View hiddenView;
    private View itemView;
    private Status status = Status.Close;
    private OnSwipeStatusListener listener;

    public SwipeListLayout(Context context) {
        this(context, null);
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == itemView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return hiddenView.getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the row between fully open and closed: with a 200px panel, a drag to -350
                // stays at -200 and a drag to +30 stays at 0.
                return Math.max(-hiddenView.getWidth(), Math.min(0, left));
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A leftward fling opens the row and any rightward fling closes it. With no
                // velocity, the row opens only past half the panel: with a 200px panel, a left
                // edge of -120 opens and -80 closes.
                boolean open = xvel < 0 || (xvel == 0 && itemView.getLeft() < -hiddenView.getWidth() / 2);
                setStatus(open ? Status.Open : Status.Close, true);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hiddenView = getChildAt(0);
        itemView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Pins the panel to the right edge, behind the row, whatever position FrameLayout gave it.
        hiddenView.layout(getWidth() - hiddenView.getMeasuredWidth(), 0, getWidth(), hiddenView.getMeasuredHeight());
        if (status == Status.Open) {
            // super.onLayout puts the row back at its laid-out place, so an open row is shifted
            // again to minus the panel width to stay open after a relayout.
            itemView.offsetLeftAndRight(-hiddenView.getWidth() - itemView.getLeft());
        }
    }

    public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
        this.listener = listener;
    }

    public void setStatus(Status status, boolean smooth) {
        int targetLeft = status == Status.Open ? -hiddenView.getWidth() : 0;
        if (status == Status.Open && listener != null) {
            // Called before the row moves, so a listener such as MyOnSlipeStatusListener can close
            // other open rows first.
            listener.onStartOpenAnimation();
        }
        // smoothSlideViewTo returns false when no slide is needed; the offset below is then a zero
        // move. When it returns true, computeScroll keeps the slide going frame by frame.
        if (smooth && dragHelper.smoothSlideViewTo(itemView, targetLeft, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            itemView.offsetLeftAndRight(targetLeft - itemView.getLeft());
        }
        // onStatusChanged fires only on a real change, so repeated Close calls stay silent.
        if (this.status != status) {
            this.status = status;
            if (listener != null) {
                listener.onStatusChanged(status);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of the gesture coming here, so the helper sees the whole
        // drag.
        dragHelper.processTouchEvent(event);
        return true;
    }
}
