/*
 * Turns a SeekBar into a color picker with seven colored bands. Every constructor runs init, which
 * builds seven equal-width band items (white, black, red, yellow, green, blue, violet), stores
 * them through initData and registers the bar as its own change listener. onDraw paints the bands
 * across the middle third of the view and then runs the standard track and thumb drawing.
 * onProgressChanged swaps the thumb image by progress range. onStopTrackingTouch turns the same
 * ranges into a resolved color value for the OnColorSeekListener.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.welbefen.kit.R;

import java.util.ArrayList;

public class CustomSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Bands in left-to-right drawing order; each item's color is a color resource ID that onDraw
     * resolves at draw time.
     */
    private ArrayList<ProgressItem> mProgressItemsList;
    /**
     * Used as a scratch variable while init builds the list, and left pointing at the last
     * (violet) item.
     */
    private ProgressItem            mProgressItem;
    private Context                 mContext;

    public CustomSeekBar(Context context){
        super(context);
        init(context);
    }

    /**
     * Receives the resolved color when a drag ends; while null, the computed color is dropped.
     */
    private OnColorSeekListener onColorSeekListener;
    /**
     * 滑动事件监听
     *
     * @param onColorSeekListener
     */
    public void setOnColorSeekListener(OnColorSeekListener onColorSeekListener) {
        this.onColorSeekListener = onColorSeekListener;
    }

    public OnColorSeekListener getOnColorSeekListener() {
        return onColorSeekListener;
    }

    public CustomSeekBar(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Field initializers, including the span values, run after super returns and before any
     * constructor body, so the spans already hold their values when init reads them.
     */
    private void init(Context context){
        mContext = context;
        ArrayList<ProgressItem> progressItemList = new ArrayList<ProgressItem>();
        // 白色：
        mProgressItem = new ProgressItem();
        // 10 / 70 * 100 gives about 14.29 percent per band, so the seven bands add up to 100
        // percent.
        mProgressItem.progressItemPercentage = (whitespan / totalSpan) * 100;
        // A resource ID, not an ARGB value; onDraw passes it through getResources().getColor.
        mProgressItem.color = R.color.colorpicker_white;
        progressItemList.add(mProgressItem);

        mProgressItem = new ProgressItem();
        mProgressItem.progressItemPercentage = (blackspan / totalSpan) * 100;
        mProgressItem.color = R.color.colorpicker_black;
        progressItemList.add(mProgressItem);


        // 红色
        mProgressItem = new ProgressItem();
        mProgressItem.progressItemPercentage = (redspan / totalSpan) * 100;
        mProgressItem.color = R.color.colorpicker_red;
        progressItemList.add(mProgressItem);

        // 黄色
        mProgressItem = new ProgressItem();
        mProgressItem.progressItemPercentage = (yellowSpan / totalSpan) * 100;
        mProgressItem.color = R.color.colorpicker_yellow;
        progressItemList.add(mProgressItem);

        // 绿色
        mProgressItem = new ProgressItem();
        mProgressItem.progressItemPercentage = (greenspan / totalSpan) * 100;
        mProgressItem.color = R.color.colorpicker_green;
        progressItemList.add(mProgressItem);

        // 蓝色
        mProgressItem = new ProgressItem();
        mProgressItem.progressItemPercentage = (bluespan / totalSpan) * 100;
        mProgressItem.color = R.color.colorpicker_blue;
        progressItemList.add(mProgressItem);

        // 紫色
        mProgressItem = new ProgressItem();
        mProgressItem.progressItemPercentage = (violetspan / totalSpan) * 100;
        mProgressItem.color = R.color.colorpicker_violet;
        progressItemList.add(mProgressItem);

        initData(progressItemList);
        // SeekBar keeps one change listener, so a later setOnSeekBarChangeListener call from
        // outside replaces this one, and both thumb swapping and the OnColorSeekListener callback
        // stop.
        setOnSeekBarChangeListener(this); // 设置监听器
    }

    /**
     * 初始化数据
     *
     * @param progressItemsList
     */
    public void initData(ArrayList<ProgressItem> progressItemsList){
        // Only the reference is stored; onDraw reads the list on each draw, and an empty list
        // makes onDraw draw nothing at all.
        this.mProgressItemsList = progressItemsList;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * White through violet are 10 each and sum to totalSpan, so each band is one seventh of the
     * width; if the spans stop summing to totalSpan, the last band is still stretched or cut to
     * end at the right edge.
     */
    private float totalSpan    = 70;
    private float whitespan    = 10;
    private float blackspan    = 10;
    private float redspan      = 10;
    private float yellowSpan   = 10;
    private float greenspan    = 10;
    private float bluespan     = 10;
    private float violetspan   = 10;

    @Override
    protected void onDraw(Canvas canvas){
        // super.onDraw sits inside this branch, so with an empty list neither the bands nor the
        // default track and thumb are drawn.
        if (mProgressItemsList.size() > 0){
            int progressBarWidth = getWidth();
            int progressBarHeight = getHeight();
            getThumbOffset();
            int lastProgressX = 0;
            int progressItemWidth, progressItemRight;
            for (int i = 0; i < mProgressItemsList.size(); i++){
                ProgressItem progressItem = mProgressItemsList.get(i);
                Paint progressPaint = new Paint();

                progressPaint.setColor(getResources().getColor(progressItem.color));

                // Truncation example: at a width of 500 each band is (int)(14.29 * 500 / 100) = 71
                // pixels, so the first six bands end at 426.
                progressItemWidth = (int) (progressItem.progressItemPercentage * progressBarWidth / 100);
                progressItemRight = lastProgressX + progressItemWidth;

                // 最后一项的调整，避免由于四舍五入，不能填充整个progress
                if (i == mProgressItemsList.size() - 1 && progressItemRight != progressBarWidth){
                    // In that example the seventh band would end at 497; forcing its right edge to
                    // 500 makes it 74 pixels wide and closes the gap left by truncation.
                    progressItemRight = progressBarWidth;
                }

                Rect progressRect = new Rect();
                // Bands fill only the vertical middle third, from height / 3 to 2 * height / 3.
                progressRect.set(lastProgressX,progressBarHeight/3, progressItemRight, 2*progressBarHeight/3);
                canvas.drawRect(progressRect, progressPaint);
                lastProgressX = progressItemRight;
            }
            // Drawn after the bands so the standard track and thumb appear on top of them.
            super.onDraw(canvas);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        // Thumbs follow progress ranges of ten: 0–9 white, 10–19 black, and so on up to 50–59
        // blue; every other value, including 60 up to the maximum, falls to violet. For example,
        // progress 35 shows the yellow thumb.
        if (seekBar.getProgress() >= 0 && seekBar.getProgress() < 10){
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_white));
        } else if (seekBar.getProgress() >= 10 && seekBar.getProgress() < 20){
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_black));
        } else if (seekBar.getProgress() >= 20 && seekBar.getProgress() < 30){
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_red));
        } else if (seekBar.getProgress() >= 30 && seekBar.getProgress() < 40){
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_yellow));
        } else if (seekBar.getProgress() >= 40 && seekBar.getProgress() < 50){
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_green));
        } else if (seekBar.getProgress() >= 50 && seekBar.getProgress() < 60){
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_blue));
        } else {
            seekBar.setThumb(getResources().getDrawable(R.drawable.colorpicker_thumb_voilet));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar){

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar){
        int colorSeek;
        // Same ranges as onProgressChanged, but yields a resolved color value, so the reported
        // color matches the thumb shown at release; progress 47, for example, reports the green
        // color.
        if (seekBar.getProgress() >= 0 && seekBar.getProgress() < 10){
            colorSeek = mContext.getResources().getColor(R.color.colorpicker_white);
        } else if (seekBar.getProgress() >= 10 && seekBar.getProgress() < 20){
            colorSeek = mContext.getResources().getColor(R.color.colorpicker_black);
        } else if (seekBar.getProgress() >= 20 && seekBar.getProgress() < 30){
            colorSeek = mContext.getResources().getColor(R.color.colorpicker_red);
        } else if (seekBar.getProgress() >= 30 && seekBar.getProgress() < 40){
            colorSeek = mContext.getResources().getColor(R.color.colorpicker_yellow);
        } else if (seekBar.getProgress() >= 40 && seekBar.getProgress() < 50){
            colorSeek = mContext.getResources().getColor(R.color.colorpicker_green);
        } else if (seekBar.getProgress() >= 50 && seekBar.getProgress() < 60){
            colorSeek = mContext.getResources().getColor(R.color.colorpicker_blue);
        } else {
            colorSeek = mContext.getResources().getColor(R.color.colorpicker_violet);
        }
        // Fires only when the finger is lifted, never during dragging.
        if (onColorSeekListener != null){
            onColorSeekListener.onColorSeek(colorSeek);
        }

    }

    /**
     * Callback for the color chosen at the end of a drag.
     */
    public interface OnColorSeekListener {
        /**
         * @param color the selected color value
         */
        void onColorSeek(int color);
    }

}
