/*
 * Custom View that draws a horizontal line with one tick and label per entry in labels, plus a
 * filled circle at the stop whose index is progress. Stops are evenly spaced by stopX, and onDraw
 * and onTouchEvent both use it, so what is drawn matches what is hit. Each touch event snaps
 * progress to the stop nearest the finger's x and redraws; only ACTION_UP also tells the
 * ResponseOnTouch listener.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A slider with one stop per label (the web page font sizes). Touching or dragging moves the
 * thumb to the nearest stop, which is reported when the finger lifts.
 */
public class FontSliderBar extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<String> labels = new ArrayList<String>();

    private int progress;

    private ResponseOnTouch responseOnTouch;

    public FontSliderBar(Context context) {
        this(context, null);
    }

    public FontSliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        // Sizes are given in dp and converted to pixels by dp(), so the bar keeps its proportions
        // across screen densities.
        linePaint.setStrokeWidth(dp(1));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(14));
        thumbPaint.setColor(Color.parseColor("#2F7BE5"));
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * One stop per label; an empty label is a stop without text.
     */
    public void initData(List<String> labels) {
        this.labels = labels;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setResponseOnTouch(ResponseOnTouch responseOnTouch) {
        this.responseOnTouch = responseOnTouch;
    }

    private float stopX(int index) {
        float margin = dp(24);
        // Fewer than two labels leave no span to divide by, so a single stop sits at the
        // horizontal centre.
        if (labels.size() < 2) {
            return getWidth() / 2f;
        }
        // Example: width 1000 px, margin 72 px (24 dp at density 3.0) and 5 labels put stop 2 at
        // 72 + 856 * 2 / 4 = 500.
        return margin + (getWidth() - 2 * margin) * index / (labels.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labels.isEmpty()) {
            return;
        }
        // The line sits two thirds of the way down, leaving room for the labels drawn 12 dp above
        // it.
        float lineY = getHeight() * 2 / 3f;
        canvas.drawLine(stopX(0), lineY, stopX(labels.size() - 1), lineY, linePaint);
        for (int i = 0; i < labels.size(); i++) {
            canvas.drawLine(stopX(i), lineY - dp(4), stopX(i), lineY + dp(4), linePaint);
            canvas.drawText(labels.get(i), stopX(i), lineY - dp(12), textPaint);
        }
        canvas.drawCircle(stopX(progress), lineY, dp(8), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (labels.isEmpty()) {
            return false;
        }
        int nearest = 0;
        // Linear scan from stop 0; the strict < keeps the lower index when the finger is exactly
        // midway between two stops.
        for (int i = 1; i < labels.size(); i++) {
            if (Math.abs(event.getX() - stopX(i)) < Math.abs(event.getX() - stopX(nearest))) {
                nearest = i;
            }
        }
        setProgress(nearest);
        // Down and move events only move the thumb; the listener hears the chosen stop once, on
        // ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP && responseOnTouch != null) {
            responseOnTouch.onTouchResponse(nearest);
        }
        // Returning true claims the gesture so that the following move and up events reach this
        // view.
        return true;
    }

    public interface ResponseOnTouch {
        void onTouchResponse(int cur_sections);
    }
}
