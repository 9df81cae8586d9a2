/*
 * Draws a vertical picker wheel and turns it by touch. onTouchEvent drags it with scrollBy and, on
 * release, starts a Scroller fling. computeScroll feeds the fling's positions into scrollBy frame
 * by frame, and when the fling ends, settle snaps the wheel to the nearest item. Position is kept
 * as currentItem plus a pixel offset, which scrollBy rolls into whole item steps. Listeners are
 * told once when turning starts and again after settling, while setCurrentItem jumps without
 * telling them.
 */
package lorravan.com.componentlibrary.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import lorravan.com.componentlibrary.datepicker.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visible items around the current one, which sits in the middle
 * between two lines. Dragging or flinging turns it; on release it settles on the nearest item
 * and the scrolling listeners are told. A cyclic wheel continues from the last item to the
 * first.
 */
public class WheelView extends View {

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    /** Offset in pixels from the current item while turning. */
    private float offset;
    private float lastY;
    /**
     * True from the first drag or fling until settle, which keeps onScrollingStarted from firing
     * twice.
     */
    private boolean scrolling;
    /**
     * Non-null only while a finger is down; computeScroll uses this to hold off settling during a
     * drag.
     */
    private android.view.VelocityTracker velocityTracker;
    /**
     * The scroller's Y at the previous frame, so that only the change since then is applied.
     */
    private int lastScrollerY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes the 16 text size follow the user's font scale.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(density);
        scroller = new Scroller(context);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Keeps currentItem inside a shorter adapter; an empty adapter leaves it at 0.
        if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
            currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
        }
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wraps negative and large indexes: with 10 items, -1 gives 9 and 23 gives 3.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private float itemHeight() {
        // With scaledDensity 2, the text is 32 px and each item is 70.4 px, so five visible items
        // measure 352 px.
        return textPaint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * visibleItems);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (count == 0) {
            return;
        }
        // One extra item above and one below fill the edges while turning, so five visible items
        // draw indexes -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // The centre item is black only until it has moved half an item away.
            textPaint.setColor(i == 0 && Math.abs(offset) < itemHeight / 2 ? Color.BLACK : Color.GRAY);
            CharSequence text = viewAdapter.getItemText(index);
            // ascent is negative, so subtracting half of descent plus ascent centres the text on
            // y.
            canvas.drawText(text == null ? "" : text.toString(), getWidth() / 2f, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = android.view.VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                startScrolling();
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                lastScrollerY = 0;
                // The fling starts at 0 with very wide bounds, so only friction stops it. velocity
                // is in pixels per second.
                scroller.fling(0, 0, 0, (int) velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                startScrolling();
                postInvalidateOnAnimation();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!scrolling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            scrollBy(scroller.getCurrY() - lastScrollerY);
            lastScrollerY = scroller.getCurrY();
            postInvalidateOnAnimation();
        } else if (velocityTracker == null) {
            settle();
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Moves the wheel by dy pixels, changing the current item each time a full item has passed.
     */
    private void scrollBy(float dy) {
        int count = itemsCount();
        float itemHeight = itemHeight();
        offset += dy;
        // The cast truncates toward zero, so only full items count. With items of 70 px, offset 30
        // plus dy 50 gives 80: one step back to the previous item, with 10 px left.
        int steps = (int) (offset / itemHeight);
        int newItem = currentItem - steps;
        if (cyclic) {
            newItem = ((newItem % count) + count) % count;
            offset -= steps * itemHeight;
        } else {
            newItem = Math.max(0, Math.min(count - 1, newItem));
            // Takes off only the items actually moved. At either end, the leftover offset is
            // dropped and the fling is stopped, so item 0 with offset 80 stays at item 0 with
            // offset 0.
            offset -= (currentItem - newItem) * itemHeight;
            if ((newItem == 0 && offset > 0) || (newItem == count - 1 && offset < 0)) {
                offset = 0;
                scroller.forceFinished(true);
            }
        }
        currentItem = newItem;
        invalidate();
    }

    private void settle() {
        float itemHeight = itemHeight();
        // Past half an item, the wheel finishes the move: offset 50 of 70 scrolls 20 more, giving
        // one step back and offset 0. Offset 30 just snaps back.
        if (Math.abs(offset) > itemHeight / 2) {
            scrollBy(offset > 0 ? itemHeight - offset : -itemHeight - offset);
        }
        offset = 0;
        scrolling = false;
        invalidate();
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }
}
