/*
 * Draws a horizontal range bar with one or two round thumbs and lets the user drag them, reporting
 * values on a scale from 0 to total. Thumb positions are kept as pixel centre offsets. onMeasure
 * turns the stored values into offsets, touches move the offsets and convert them back into
 * values, and onDraw paints from the offsets and reports the converted values to the listener. A
 * touch down picks a target with getAreaFlag, and later move events keep using it until the next
 * down. The programmatic setters stop later draws from notifying the listener until a touch down
 * clears that.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lorravan.com.componentlibrary.R;

import java.math.BigDecimal;

/**
 *
 * 双向拖动条
 *
 */
public class SeekBarPressure extends View {

    /**
     * High progress flag
     */
    private static final int CLICK_ON_HIGH = 2;
    /**
     * Set when a touch lands on the low thumb. When the thumbs overlap it wins over CLICK_ON_HIGH,
     * because getAreaFlag tests it first.
     */
    private static final int CLICK_ON_LOW = 1;
    /**
     * In high level interval
     */
    private static final int CLICK_IN_HIGH_AREA = 4;
    /**
     * In the low level range
     */
    private static final int CLICK_IN_LOW_AREA = 3;


    /**
     * A touch inside the thumb band and within the bar width that matched no thumb or area; down
     * and move events then change no offset.
     */
    private static final int CLICK_INVAILD = 0;


    /**
     * A touch above or below the thumb band, or left of 0 or right of the bar width.
     */
    private static final int CLICK_OUT_AREA = 5;


    /**
     * Horizontal centre positions of the low and high thumbs
     */
    private double mOffsetLow = 0;
    /**
     * Both are pixels from the view's left edge, between mThumbWidth/2 and mDistance +
     * mThumbWidth/2; move events keep the low one at or left of the high one.
     */
    private double mOffsetHigh = 0;
    /**
     * Low progress thumb
     */
    private Drawable mThumbLow;
    /**
     * High progress thumb
     */
    private Drawable mThumbHigh;
    /**
     * Background of the whole bar
     */
    private Drawable notScrollBarBg;
    /**
     * Background of the selected range
     */
    private Drawable hasScrollBarBg;
    /**
     * Scroll bar height (based on the bar, that is, not including padding)
     */
    private int mScollBarHeight;
    /**
     * Scroll bar width
     */
    private int mScollBarWidth;
    /**
     * Thumb width
     */
    private int mThumbWidth;
    /**
     * Thumb height
     */
    private int mThumbHeight;
    /**
     * Rolling distance
     */
    private int mDistance = 0;

    /**
     * Space above the thumbs. The value labels are drawn here at baseline y 15, and the touch band
     * in getAreaFlag starts here.
     */
    private int mThumbMarginTop = 30;

    /**
     * Touched area flag
     */
    private int mFlag = CLICK_INVAILD;

    private static final String TAG = "SeekBarPressure";

    /**
     * Status monitoring
     */
    private OnSeekBarChangeListener mBarChangeListener;

    /**
     * Swapped on touch down and up so the thumb drawable can show its pressed look.
     */
    private static final int[] STATE_NORMAL = {};

    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed,
            android.R.attr.state_window_focused,};

    /**
     * Is double seek bar
     */
    private boolean isTwoProgress = false;

    /**
     * Low value
     */
    private double defaultScreenLow = 0;
    /**
     * High value
     */
    private double defaultScreenHigh = 100;
    /**
     * Total percentage progress bar
     */
    private int total = 12;

    /**
     * Determine is a case edit
     */
    private boolean isEdit = false;

    /**
     * The thumb size is read from the low drawable and also used for the high thumb. A
     * ColorDrawable reports an intrinsic width of -1, so mScollBarWidth only becomes usable once
     * onMeasure replaces it with the measured width.
     */
    public SeekBarPressure(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources resources = getResources();
        notScrollBarBg = new ColorDrawable(resources.getColor(R.color.colorAccent));
        hasScrollBarBg = new ColorDrawable(resources.getColor(R.color.colorAccent));
        mThumbLow = resources.getDrawable(R.drawable.btn_background_round);
        if (isTwoProgress) {
            mThumbHigh = resources.getDrawable(R.drawable.btn_background_round);
            mThumbHigh.setState(STATE_NORMAL);
        }
        mThumbLow.setState(STATE_NORMAL);
        //Bar size
        this.mScollBarWidth = notScrollBarBg.getIntrinsicWidth();
        this.mScollBarHeight = (int) resources.getDimension(R.dimen.fab_margi_h);

        //Thumb size
        this.mThumbWidth = mThumbLow.getIntrinsicWidth();
        this.mThumbHeight = mThumbLow.getIntrinsicHeight();
    }

    public SeekBarPressure(Context context) {
        this(context, null);
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Takes the spec size as the width whatever the mode, and fixes the height at thumb height
     * plus top margin plus 2. For example, width 500 and thumb 40 give mDistance 460. With total
     * 12 and low 3, mOffsetLow is 3/12*460 + 20 = 135. The default high of 100 is capped at 12,
     * giving 460 + 20 = 480.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        this.mScollBarWidth = width;
        mOffsetHigh = width - mThumbWidth/2;
        mOffsetLow = mThumbWidth/2;
        mDistance = width - mThumbWidth;
        mOffsetLow = formatDouble(((defaultScreenLow)/total)*mDistance)+mThumbWidth/2;
        mOffsetHigh = formatDouble((Math.min(defaultScreenHigh, total)/total)*mDistance)+mThumbWidth/2;

        setMeasuredDimension(width, mThumbHeight+mThumbMarginTop+2);
    }

    private int measureWidth(int measureSpec) {
        int mResult;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        mResult = size;
        return mResult;
    }

    private int measureHeight(int measureSpec) {
        int mResult;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST) {
            mResult = total;
        } else {
            if (mode == MeasureSpec.EXACTLY) {
                mResult = size;
            } else {
                mResult = total;
            }
        }
        return mResult;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Paints the full bar between the outermost thumb centres, then the selected part between the
     * two offsets over it, then the thumbs, so each layer covers the one before.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.RED);
        paint.setTextSize(20);
        //Draw the bar
        int barTop = mThumbMarginTop+mThumbHeight/2-mScollBarHeight/2;
        int barBottom = barTop+mScollBarHeight;
        notScrollBarBg.setBounds(mThumbWidth/2,
                barTop,
                mScollBarWidth-mThumbWidth/2,
                barBottom);
        notScrollBarBg.draw(canvas);
        hasScrollBarBg.setBounds((int) mOffsetLow,
                barTop,
                (int) mOffsetHigh,
                barBottom);
        hasScrollBarBg.draw(canvas);
        //Draw the thumbs
        mThumbLow.setBounds((int) (mOffsetLow - mThumbWidth/2),
                mThumbMarginTop,
                (int) (mOffsetLow + mThumbWidth/2),
                mThumbMarginTop+mThumbHeight);
        mThumbLow.draw(canvas);

        if(isTwoProgress) {
            mThumbHigh.setBounds((int) (mOffsetHigh - mThumbWidth/2),
                    mThumbMarginTop,
                    (int) (mOffsetHigh + mThumbWidth/2),
                    mThumbMarginTop+mThumbHeight);
            mThumbHigh.draw(canvas);
        }
        // Reverses the onMeasure mapping: offset 135 with thumb 40, total 12 and distance 460
        // gives (115*12)/460 = 3.0.
        double lowy = formatDouble(((mOffsetLow-mThumbWidth/2)*total)/mDistance);
        double highy = formatDouble(((mOffsetHigh-mThumbWidth/2)*total)/mDistance);
        // Labels show the value truncated to an integer, centred near each thumb because the Paint
        // alignment is CENTER.
        canvas.drawText("" + (int) lowy, (int) mOffsetLow - 2 - 2, 15, paint);
        if(isTwoProgress) {
            canvas.drawText("" + (int) highy, (int) mOffsetHigh - 2, 15, paint);
        }
        // The listener gets the values on every draw, drags included, and gets highy even with one
        // thumb. After a setter has set isEdit, draws stay silent until a touch down with a
        // listener clears it.
        if (mBarChangeListener != null && !isEdit) {
            mBarChangeListener.onProgressChanged(this, lowy, highy);
        }

    }

    /**
     * Returns true for every event so the view keeps getting the moves and the up of a gesture it
     * started.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (mBarChangeListener != null) {
                mBarChangeListener.onProgressBefore();
                isEdit = false;
            }
            // Only a down picks the target, and moves reuse it. A drag that starts in open bar
            // space therefore jumps the thumb once and then moves nothing.
            mFlag = getAreaFlag(event);
            if (mFlag == CLICK_ON_LOW) {          //Click on low grade
                mThumbLow.setState(STATE_PRESSED);
            } else if (mFlag == CLICK_ON_HIGH) {  //Click on a high grade
                if(isTwoProgress) {
                        mThumbHigh.setState(STATE_PRESSED);

                }
            } else if (mFlag == CLICK_IN_LOW_AREA) {  //Click on the low level section;
                mThumbLow.setState(STATE_PRESSED);
                //Keep the low thumb within the bar
                if ((event.getX() < 0) ||
                        (event.getX() <= mThumbWidth / 2)) {
                    mOffsetLow = mThumbWidth / 2;
                } else if (event.getX() > mScollBarWidth - mThumbWidth/2) {
                    // Clamped to the right end of thumb travel.
                    mOffsetLow = mDistance + mThumbWidth / 2;
                } else {
                    mOffsetLow = formatDouble(event.getX());
                }
            } else if (mFlag == CLICK_IN_HIGH_AREA) {  //Click at a high level
                if(isTwoProgress) {
                    mThumbHigh.setState(STATE_PRESSED);
                }
                // No left clamp is applied here, since this area lies right of the midpoint
                // between the thumbs.
                if (event.getX() >= mScollBarWidth
                        - mThumbWidth / 2) {
                    mOffsetHigh = mDistance + mThumbWidth / 2;
                } else {
                    mOffsetHigh = formatDouble(event.getX());
                }
            }
            refresh();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (mFlag == CLICK_ON_LOW) {
                if ((event.getX() < 0)
                        || (event.getX() <= mThumbWidth / 2)) {
                    mOffsetLow = mThumbWidth / 2;
                } else if (event.getX() >= mScollBarWidth - mThumbWidth/2) {
                    // At or past the right end, both thumbs collapse there, so the low thumb
                    // pushes the high one to the end.
                    mOffsetHigh = mOffsetLow = mDistance+mThumbWidth/2;
                } else {
                    mOffsetLow = formatDouble(event.getX());
                    // The low thumb pushes the high one instead of crossing it: with high at 200
                    // and x at 210, both become 210.
                    if(mOffsetHigh-mOffsetLow<=0){
                        mOffsetHigh = mOffsetLow<=(mDistance+mThumbWidth/2)?mOffsetLow : mDistance+mThumbWidth/2;
                    }
                }
            } else if (mFlag == CLICK_ON_HIGH) {
                if (event.getX() < mThumbWidth / 2) {
                    // Dragging the high thumb left of the start drags the low one with it; past
                    // the right end only the high thumb is clamped.
                    mOffsetLow = mOffsetHigh = mThumbWidth / 2;
                } else if (event.getX() > mScollBarWidth - mThumbWidth/2) {
                    mOffsetHigh = mDistance+mThumbWidth/2;
                } else {
                    mOffsetHigh = formatDouble(event.getX());
                    // The high thumb pulls the low one along instead of crossing it.
                    if(mOffsetHigh-mOffsetLow<=0){
                        mOffsetLow = mOffsetHigh>=mThumbWidth/2?mOffsetHigh:mThumbWidth/2;
                    }
                }
            }
            refresh();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // Up resets the pressed look and ends the gesture for the listener; the offsets stay
            // where the last move left them.
            mThumbLow.setState(STATE_NORMAL);
            if(isTwoProgress) {
                mThumbHigh.setState(STATE_NORMAL);
            }
            if (mBarChangeListener != null) {
                mBarChangeListener.onProgressAfter();
            }
        }

        // Keep the values in step with the thumbs so a later measure puts them back in place.
        if (mDistance > 0) {
            // This guard skips the conversion before the first measure, when mDistance is 0 and
            // the division would be by zero.
            defaultScreenLow = (mOffsetLow - mThumbWidth/2) * total / mDistance;
            defaultScreenHigh = (mOffsetHigh - mThumbWidth/2) * total / mDistance;
        }
        return true;
    }

    /**
     * Works out which area of the bar a touch falls in
     * @param event the touch event
     * @return one of the CLICK_ flags
     */
    public int getAreaFlag(MotionEvent event) {
        int flag=CLICK_INVAILD;
        int top = mThumbMarginTop;
        int bottom = mThumbMarginTop+mThumbHeight;

        // Only the vertical band of the thumbs counts. Inside it the low thumb is tested first,
        // then the high one, and the remaining bar is split at the midpoint between the thumb
        // centres. With centres 135 and 480 and thumb width 40, x 200 is a low-area touch and x
        // 400 a high-area touch.
        if ((event.getY() >= top)
                && (event.getY() <= bottom)) {
            if ((event.getX() >= mOffsetLow - mThumbWidth/2)
                    && (event.getX() <= mOffsetLow + mThumbWidth/2)) {

                flag = CLICK_ON_LOW; //Click on the low position
            } else if ((event.getX() >= mOffsetHigh - mThumbWidth/2)
                    && (event.getX() <= mOffsetHigh + mThumbWidth/2)) {

                flag = CLICK_ON_HIGH; //Click on a high position
            } else if ((event.getY() >= top)
                    && (event.getY() <= bottom)
                    && ((event.getX() >= 0 && event.getX() < mOffsetLow - mThumbWidth/2 )
                    || (event.getX() > mOffsetLow + mThumbWidth/2
                    && event.getX() <= (mOffsetLow + mOffsetHigh) / 2))) {

                flag = CLICK_IN_LOW_AREA;  //Click at the low level interval
            } else if ((event.getY() >= top)
                    && (event.getY() <= bottom)
                    && ((event.getX() > (mOffsetLow + mOffsetHigh) / 2
                    && event.getX() < mOffsetHigh - mThumbWidth/2)
                    || (event.getX() > mOffsetHigh + mThumbWidth/2
                    && event.getX() <= mScollBarWidth))) {

                // With one thumb, space right of the midpoint also moves the low thumb.
                if(isTwoProgress) {
                    flag = CLICK_IN_HIGH_AREA; //Click at a high level area
                }else{
                    flag = CLICK_IN_LOW_AREA;
                }
            } else if ((event.getX() >= 0)
                    && (event.getX() <= mScollBarWidth)
                    && (event.getY() >= top)
                    && (event.getY() <= bottom)) {
                flag = CLICK_INVAILD; //Click at the invalid area
            } else {
                flag = CLICK_OUT_AREA; //Click out of range
            }
        } else {
            flag = CLICK_OUT_AREA; //Click out of range
        }

        return flag;
    }

    private void refresh() {
        invalidate();
    }

    /**
     * Places the thumb using the current mDistance. Before the first measure that is 0, so the
     * thumb sits at the start until onMeasure recomputes the offset from the stored value.
     */
    public void setProgressLow(double progress){
        this.defaultScreenLow = progress;
        mOffsetLow = formatDouble(((defaultScreenLow)/total) * mDistance)+mThumbWidth/2;
        this.isEdit = true;
        refresh();
    }

    /**
     * Unlike onMeasure, this does not cap the value at total.
     */
    public void setProgressHigh(double progress){
        this.defaultScreenHigh = progress;
        mOffsetHigh = formatDouble((defaultScreenHigh/total) * mDistance)+mThumbWidth/2;
        this.isEdit = true;
        refresh();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {

        this.mBarChangeListener = listener;
    }

    /**
     * Rounds half up to two decimals through BigDecimal, which starts from the exact binary value
     * of the double; for example, 135.456 becomes 135.46.
     */
    public static double formatDouble(double d){
        BigDecimal bg = new BigDecimal(d);
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Changes only the scale. Values are recomputed against it at the next touch and offsets at
     * the next onMeasure; nothing here requests layout or redraw.
     */
    public void setTotalScale(int total){
        this.total = total;

    }

    /**
     * Turning two thumbs off keeps the loaded high drawable and only stops drawing and pressing
     * it.
     */
    public void isTwoProgress(boolean isTwoProgress){
        this.isTwoProgress = isTwoProgress;
        // The flag is still false in the constructor, so the high thumb is loaded here
        if (isTwoProgress && mThumbHigh == null) {
            mThumbHigh = getResources().getDrawable(R.drawable.btn_background_round);
            mThumbHigh.setState(STATE_NORMAL);
        }
    }

    /**
     * onProgressBefore and onProgressAfter bracket a touch gesture, coming on down and on up.
     * onProgressChanged comes from onDraw with values rounded to two decimals.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

        void onProgressBefore();

        void onProgressAfter();
    }
}
