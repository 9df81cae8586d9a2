package lorravan.com.componentlibrary;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

/**
 * SeekBarPressure with two points
 *
 */
public class SeekBarPressure extends View {

	// tag for log
	private static final String TAG = "SeekBarPressure";

	// private
	private double mOffsetLow = 0;
	/**
	 * Thumb centres are in pixels and stay within [mThumbWidth / 2, mThumbWidth / 2 + mDistance],
	 * so a thumb is never drawn past either edge.
	 */
	private double mOffsetHigh = 0;
	private int mScollBarWidth;
	private int mScollBarHeight;
	private int mThumbWidth;
	private int mThumbHeight;
	/**
	 * The pixel length of travel: view width minus one thumb width. Example: width 500 and thumb
	 * 40 give 460.
	 */
	private int mDistance = 0;
	private Drawable notScrollBarBg;
	private Drawable hasScrollBarBg;
	private Drawable mThumbLow;
	private Drawable mThumbHigh;
	private int mThumbMarginTop = 30;
	private int mFlag = 0;
	private static final int CLICK_INVAILD = 0;
	private static final int CLICK_ON_LOW = 1;
	private static final int CLICK_ON_HIGH = 2;
	private static final int CLICK_IN_LOW_AREA = 3;
	private static final int CLICK_IN_HIGH_AREA = 4;
	private static final int CLICK_OUT_AREA = 5;

	private boolean isTwoProgress=false;//是否是双向滚动条
	private static final int[] STATE_NORMAL = {};
	private static final int[] STATE_PRESSED = { android.R.attr.state_pressed, android.R.attr.state_window_focused};
	// listener for change
	private OnSeekBarChangeListener mBarChangeListener;

	// default number range
	private double defaultScreenLow = 0;
	private double defaultScreenHigh =100;
	private int numberAll=12;
	/**
	 * Set by setProgressLow/High so the redraw they trigger does not call onProgressChanged. Only
	 * ACTION_DOWN clears it, and only when a listener is set.
	 */
	private boolean isEdit=false;

	public interface OnSeekBarChangeListener {
		void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);
		void onProgressBefore();
		void onProgressAfter();
	}

	public SeekBarPressure(Context context) {
		this(context, null);
	}

	public SeekBarPressure(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoWayRattingBar);
		isTwoProgress = a.getBoolean(R.styleable.TwoWayRattingBar_pro_one_two_way,false);
		Resources r = getResources();
		notScrollBarBg = new ColorDrawable(r.getColor(R.color.windowbackgroundcolor));
		hasScrollBarBg = new ColorDrawable(r.getColor(R.color.windowbackgroundcolor));
		mThumbLow = r.getDrawable(R.drawable.btn_background_round);
		mThumbHigh = r.getDrawable(R.drawable.btn_background_round);
		mThumbHigh.setState(STATE_NORMAL);
		mThumbLow.setState(STATE_NORMAL);
		mScollBarWidth = notScrollBarBg.getIntrinsicWidth();
		mScollBarHeight = (int) r.getDimension(R.dimen.fab_margi_h);
		mThumbWidth = mThumbLow.getIntrinsicWidth();
		mThumbHeight = mThumbLow.getIntrinsicHeight();
	}

	public boolean isTwoProgress() {
		return isTwoProgress;
	}

	public void setTwoProgress(boolean isTwoProgress) {
		this.isTwoProgress = isTwoProgress;
	}


	/**
	 * measure the width size of this custom view
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = measureWidth(widthMeasureSpec);
		mScollBarWidth=widthSize;

		int heightSize = mThumbHeight+mThumbMarginTop+2;

		mOffsetHigh=widthSize - mThumbWidth / 2;
		mOffsetLow=mThumbWidth / 2;

		mDistance = widthSize - mThumbWidth;

		// Maps progress to a pixel centre: progress / numberAll * mDistance + half a thumb.
		// Example: 6 of 12 over 460 gives 230 + 20 = 250.
		mOffsetLow=formatDouble(defaultScreenLow / numberAll * mDistance)+ mThumbWidth / 2;
		mOffsetHigh=formatDouble(defaultScreenHigh / numberAll * mDistance)+ mThumbWidth / 2;

		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * measure the width size of this custom view
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		// The width is the spec size in every measure mode.
		int specSize = MeasureSpec.getSize(measureSpec);
		result = specSize;
		return result;
	}

	/**
	 * measure the height size of this custom view
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		result = numberAll;
		if (specMode == MeasureSpec.AT_MOST) {
			result = numberAll;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}

	/**
	 * draw the custom view
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);


		// draw seek bar background line
		int top = mThumbMarginTop + mThumbHeight / 2 - mScollBarHeight / 2;
		int bottom = top + mScollBarHeight;
		notScrollBarBg.setBounds(mThumbWidth / 2, top, mScollBarWidth - mThumbWidth / 2, bottom);
		notScrollBarBg.draw(canvas);

		// draw seek bar active range line
		hasScrollBarBg.setBounds((int)mOffsetLow, top, (int)mOffsetHigh, bottom);
		hasScrollBarBg.draw(canvas);

		// draw low thumb image
		mThumbLow.setBounds((int)(mOffsetLow - mThumbWidth / 2), mThumbMarginTop,
				(int)(mOffsetLow + mThumbWidth / 2), mThumbHeight + mThumbMarginTop);
		mThumbLow.draw(canvas);


		// draw high thumb image
		if(isTwoProgress) {
			mThumbHigh.setBounds((int) (mOffsetHigh - mThumbWidth / 2), mThumbMarginTop,
					(int) (mOffsetHigh + mThumbWidth / 2), mThumbHeight + mThumbMarginTop);
			mThumbHigh.draw(canvas);
		}

		// This is the inverse of the mapping in onMeasure. Example: offset 250 gives (250 - 20) *
		// 12 / 460 = 6.0. The integer mThumbWidth / 2 drops the half pixel of an odd thumb width.
		double progressLow=formatDouble((mOffsetLow-mThumbWidth/2)*numberAll/mDistance);
		double progressHigh=formatDouble((mOffsetHigh-mThumbWidth/2)*numberAll/mDistance);

		// call the method of listener
		if (mBarChangeListener != null&&!isEdit) {
			mBarChangeListener.onProgressChanged(this, progressLow,
					progressHigh);
		}
	}

	/**
	 * on touch event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mBarChangeListener!=null){
				mBarChangeListener.onProgressBefore();
				isEdit=false;
			}
			// get flag of different areas
			mFlag = getAreaFlag(event);

			// inside the bar but not in any active area
			if (mFlag == CLICK_INVAILD) {
				// do nothing

				// on the low thumb
			} else if (mFlag == CLICK_ON_LOW) {
				mThumbLow.setState(STATE_PRESSED);

				// on the high thumb
			} else if (mFlag == CLICK_ON_HIGH) {
				if(isTwoProgress) {
					mThumbHigh.setState(STATE_PRESSED);
				}

				// click in the area of low point, change the mOffsetLow value
			} else if (mFlag == CLICK_IN_LOW_AREA) {
				mThumbLow.setState(STATE_PRESSED);
				if((event.getX() < 0)||(event.getX() <= mThumbWidth / 2)){
					mOffsetLow=mThumbWidth/2;
				}else{
					if (event.getX()>mScollBarWidth-mThumbWidth/2) {
						mOffsetLow=mThumbWidth/2+mDistance;
					}else {
						mOffsetLow=formatDouble(event.getX());
					}
				}

				// click in the area of high point, change the mOffsetHigh value
			} else if (mFlag == CLICK_IN_HIGH_AREA) {
				if(isTwoProgress) {
					mThumbHigh.setState(STATE_PRESSED);
				}
				if(event.getX()>=(mScollBarWidth - mThumbWidth / 2)){
					mOffsetHigh=mThumbWidth/2+mDistance;
				}else{
					mOffsetHigh=formatDouble(event.getX());
				}
			}

			// refresh UI
			refresh();

			// ACTION_MOVE
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// move the low thumb
			if (mFlag == CLICK_ON_LOW) {
				if((event.getX() < 0)||(event.getX() <= mThumbWidth / 2)){
					mOffsetLow=mThumbWidth/2;
				}else{
					double tempOffset = 0 ;
					if (event.getX()>= mScollBarWidth-mThumbWidth/2) {
						mOffsetLow=mThumbWidth/2+mDistance;
						// Pushing the low thumb to the right end drags the high one with it, so
						// low never exceeds high.
						mOffsetHigh=mOffsetLow;
					}else {
						tempOffset=formatDouble(event.getX());
						mOffsetLow=tempOffset;
						// Crossing the high thumb carries it along, capped at the right end.
						if((mOffsetHigh-tempOffset)<=0){
							mOffsetHigh=(tempOffset<=mThumbWidth/2+mDistance)?tempOffset:(mThumbWidth/2+mDistance);
						}
					}
				}

				// move the high thumb
			} else if (mFlag == CLICK_ON_HIGH) {
				if(event.getX()<mThumbWidth/2){
					mOffsetHigh=mThumbWidth/2;
					// Dragging the high thumb past the left edge collapses both thumbs to the
					// start.
					mOffsetLow=mThumbWidth/2;
				}else{
					if(event.getX()>mScollBarWidth-mThumbWidth/2){
						mOffsetHigh=mThumbWidth/2+mDistance;
					}else{
						mOffsetHigh=formatDouble(event.getX());
						// The high thumb pushes the low one back so that low never exceeds high.
						if((mOffsetHigh-mOffsetLow)<=0){
							mOffsetLow=(mOffsetHigh>=mThumbWidth/2?mOffsetHigh:(mThumbWidth/2));
						}
					}
				}
			}
			// refresh UI
			refresh();

			// on touch over
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			mThumbLow.setState(STATE_NORMAL);
			if(isTwoProgress) {
				mThumbHigh.setState(STATE_NORMAL);
			}
			if (mBarChangeListener!=null){
				mBarChangeListener.onProgressAfter();
			}
		}
		// Keep the values in step with the thumbs so a later measure puts them back in place.
		if (mDistance > 0) {
			defaultScreenLow=(mOffsetLow-mThumbWidth/2)*numberAll/mDistance;
			defaultScreenHigh=(mOffsetHigh-mThumbWidth/2)*numberAll/mDistance;
		}
		// Consumes every event so the view keeps receiving MOVE and UP after DOWN.
		return true;
	}

	/**
	 * get the flag of different areas, eg. ON_LOW, ON_HIGH
	 */
	public int getAreaFlag(MotionEvent event) {
		int y = mThumbMarginTop + mThumbHeight;

		// if you press on low thumb
		if (event.getY() >= mThumbMarginTop && event.getY() <= y
				&& event.getX() >= mOffsetLow - mThumbWidth / 2
				&& event.getX() <= mOffsetLow + mThumbWidth / 2) {
			return CLICK_ON_LOW;

			// if you press on high thumb
		} else if (event.getY() >= mThumbMarginTop && event.getY() <= y
				&& event.getX() >= mOffsetHigh - mThumbWidth / 2
				&& event.getX() <= mOffsetHigh + mThumbWidth / 2) {
			return CLICK_ON_HIGH;

			// if you press in the area of low
		} else if (event.getY() >= mThumbMarginTop
				&& event.getY() <= y
				&& ((event.getX() >= 0 && event.getX() < mOffsetLow - mThumbWidth / 2) || (event
				.getX() > mOffsetLow + mThumbWidth / 2 && event.getX() <= (mOffsetHigh + mOffsetLow) / 2f))) {
			return CLICK_IN_LOW_AREA;

			// if you press in the area of high
		} else if (event.getY() >= mThumbMarginTop
				&& event.getY() <= y
				&& ((event.getX() > (mOffsetHigh + mOffsetLow) / 2f && event
				.getX() < mOffsetHigh - mThumbWidth / 2) || (event
				.getX() > mOffsetHigh + mThumbWidth / 2 && event.getX() <= mScollBarWidth))) {
			// With one thumb, a tap anywhere right of the midpoint still moves the low thumb.
			return isTwoProgress?CLICK_IN_HIGH_AREA:CLICK_IN_LOW_AREA;

			// if you press inside the SeekBar but in no other area
		} else if (event.getX() >= 0 && event.getX() <= mScollBarWidth
				&& event.getY() >= mThumbMarginTop && event.getY() <= y) {
			return CLICK_INVAILD;
		} else {
			return CLICK_OUT_AREA;
		}

	}

	/**
	 * refresh the ui
	 */
	private void refresh() {
		invalidate();
	}
	/**
	 * 设置进度
	 * @param progress
	 */
	public void setProgressLow(double progress){
		defaultScreenLow=progress;
		mOffsetLow=formatDouble(progress / numberAll * mDistance)+ mThumbWidth / 2;
		isEdit=true;
		refresh();
	}
	/**
	 * 设置进度
	 * @param progress
	 */
	public void setProgressHigh(double progress){
		defaultScreenHigh=progress;
		mOffsetHigh=formatDouble(progress / numberAll * mDistance)+ mThumbWidth / 2;
		isEdit=true;
		refresh();
	}
	/**
	 * set OnSeekarBarChangeListener
	 */
	public void setOnSeekBarChangeListener(
			OnSeekBarChangeListener mListener) {
		this.mBarChangeListener = mListener;
	}

	/*两位小数*/
	public static double formatDouble(double pDouble) {

		// new BigDecimal(double) keeps the exact binary value, so 0.125 rounds to 0.13, while
		// 1.005 (stored just below) rounds to 1.0.
		BigDecimal bigDecimal = new BigDecimal(pDouble);

		return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

}
