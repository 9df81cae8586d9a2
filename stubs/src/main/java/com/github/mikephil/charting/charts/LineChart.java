/*
 * Small working replacement of MPAndroidChart's LineChart, written from the project's callers: draws
 * the data sets as lines (with circles and an optional fill) over the x labels, the axes, grid and
 * limit lines as set, and on a tap selects the nearest point, tells the listener and shows the marker
 * there. The chart neither drags nor zooms, and draws no legend or description (the app turns the
 * legend off and sets no description).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {

    private LineData data;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean touchEnabled = true;
    private MarkerView markerView;
    private OnChartValueSelectedListener selectedListener;
    private Highlight highlight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    // content area and value range of the last draw
    private float left, top, right, bottom, yMin, yMax;
    private int xCount;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    /** The chart draws no description text (the app sets none). */
    public void setDescription(String text) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** The chart does not drag: only false is meaningful. */
    public void setDragEnabled(boolean enabled) {
    }

    /** The chart does not zoom: only false is meaningful. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** The chart does not zoom: only false is meaningful. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setMarkerView(MarkerView view) {
        markerView = view;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    /** The top of the y range: the left axis maximum when set, else the largest value. */
    public float getYChartMax() {
        // Only the left axis counts here, unlike MPAndroidChart, which returns the larger of the
        // left and right axis maximums.
        return range()[1];
    }

    private boolean hasData() {
        if (data == null) {
            return false;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (!((LineDataSet) set).getEntries().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private float[] range() {
        // The range runs up to the largest value with nothing added above it, whereas
        // MPAndroidChart by default leaves ten percent of the range as space above the top value.
        float min = 0, max = 0;
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                for (Entry e : ((LineDataSet) set).getEntries()) {
                    min = Math.min(min, e.getVal());
                    max = Math.max(max, e.getVal());
                }
            }
        }
        if (!Float.isNaN(axisLeft.getAxisMaxValue())) {
            max = axisLeft.getAxisMaxValue();
        }
        return new float[]{min, max};
    }

    private float px(int index) {
        return xCount <= 1 ? (left + right) / 2 : left + (right - left) * index / (xCount - 1);
    }

    private float py(float val) {
        return yMax == yMin ? bottom : bottom - (bottom - top) * (val - yMin) / (yMax - yMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(10 * density);
        paint.setStrokeWidth(density);
        paint.setPathEffect(null);
        if (!hasData()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            if (noDataText != null) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + paint.getTextSize() * 1.5f, paint);
            }
            return;
        }
        float[] r = range();
        yMin = r[0];
        yMax = r[1];
        xCount = data.getXVals().size();
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : ((LineDataSet) set).getEntries()) {
                xCount = Math.max(xCount, e.getXIndex() + 1);
            }
        }
        float text = paint.getTextSize();
        left = getPaddingLeft() + 8 * density;
        right = getWidth() - getPaddingRight() - 8 * density;
        top = getPaddingTop() + text * 1.5f;
        bottom = getHeight() - getPaddingBottom() - text * 2f;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        if (drawBorders) {
            paint.setColor(Color.BLACK);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        drawYAxis(canvas, axisLeft, left, Paint.Align.LEFT);
        drawYAxis(canvas, axisRight, right, Paint.Align.RIGHT);
        if (axisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, axisLeft);
        }
        if (axisRight.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, axisRight);
        }
        drawXAxis(canvas);
        for (ILineDataSet set : data.getDataSets()) {
            drawSet(canvas, (LineDataSet) set);
        }
        if (!axisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, axisLeft);
        }
        if (!axisRight.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, axisRight);
        }
        drawHighlight(canvas);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        if (axis.isDrawGridLinesEnabled()) {
            paint.setColor(Color.LTGRAY);
            for (int i = 0; i <= 4; i++) {
                float y = top + (bottom - top) * i / 4;
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getAxisLineColor());
            canvas.drawLine(x, top, x, bottom, paint);
        }
        if (axis.isDrawLabelsEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axis.getTextColor());
            paint.setTextAlign(align);
            // Only the top and bottom values are labelled, cut to whole numbers by the int cast,
            // whereas MPAndroidChart spreads six formatted labels along the axis by default.
            canvas.drawText(String.valueOf((int) yMax), x, top - 2 * density, paint);
            canvas.drawText(String.valueOf((int) yMin), x, bottom - 2 * density, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float y = atBottom ? bottom : top;
        paint.setStyle(Paint.Style.STROKE);
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(Color.LTGRAY);
            for (int i = 0; i < xCount; i++) {
                canvas.drawLine(px(i), top, px(i), bottom, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(left, y, right, y, paint);
        }
        if (!xAxis.isDrawLabelsEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.getTextColor());
        List<String> labels = data.getXVals();
        float ty = atBottom ? bottom + paint.getTextSize() * 1.2f : top - paint.getTextSize() * 0.3f;
        for (int i = 0; i < labels.size(); i += xAxis.getLabelsToSkip() + 1) {
            Paint.Align align = Paint.Align.CENTER;
            if (xAxis.isAvoidFirstLastClippingEnabled() && i == 0) {
                align = Paint.Align.LEFT;
            } else if (xAxis.isAvoidFirstLastClippingEnabled() && i == labels.size() - 1) {
                align = Paint.Align.RIGHT;
            }
            paint.setTextAlign(align);
            canvas.drawText(String.valueOf(labels.get(i)), px(i), ty, paint);
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        for (LimitLine line : axis.getLimitLines()) {
            float y = py(line.getLimit());
            if (y < top || y > bottom) {
                continue;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setPathEffect(line.getDashPathEffect());
            Path path = new Path();
            path.moveTo(left, y);
            path.lineTo(right, y);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            if (line.getLabel() != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(line.getTextColor());
                paint.setTextSize(line.getTextSize() * density);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(line.getLabel(), right, y - 2 * density, paint);
                paint.setTextSize(10 * density);
            }
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) {
                line.moveTo(px(e.getXIndex()), py(e.getVal()));
            } else {
                line.lineTo(px(e.getXIndex()), py(e.getVal()));
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(px(entries.get(entries.size() - 1).getXIndex()), bottom);
            fill.lineTo(px(entries.get(0).getXIndex()), bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(line, paint);
        paint.setStrokeWidth(density);
        paint.setStyle(Paint.Style.FILL);
        for (Entry e : entries) {
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(px(e.getXIndex()), py(e.getVal()), set.getCircleSize() * density, paint);
            if (data.isDrawValues()) {
                paint.setColor(set.getValueTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                // The int cast drops the fraction, so 12.7 shows as 12, whereas MPAndroidChart's
                // default value formatter keeps decimals.
                canvas.drawText(String.valueOf((int) e.getVal()), px(e.getXIndex()), py(e.getVal()) - 5 * density, paint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlight == null) {
            return;
        }
        LineDataSet set = (LineDataSet) data.getDataSetByIndex(highlight.getDataSetIndex());
        float val = set.getYValForXIndex(highlight.getXIndex());
        float x = px(highlight.getXIndex());
        float y = py(val);
        if (set.isHighlightEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getHighLightColor());
            canvas.drawLine(x, top, x, bottom, paint);
        }
        if (markerView != null) {
            markerView.refreshContent(new Entry(val, highlight.getXIndex()), highlight);
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            canvas.save();
            canvas.translate(x - markerView.getWidth() / 2f, y - markerView.getHeight());
            markerView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight nearest = null;
            Entry nearestEntry = null;
            float best = Float.MAX_VALUE;
            for (int s = 0; s < data.getDataSets().size(); s++) {
                for (Entry e : ((LineDataSet) data.getDataSets().get(s)).getEntries()) {
                    // Only horizontal distance decides the nearest point, so when two sets share
                    // an x index the set listed first wins. A tap on the value that is already
                    // selected selects it again, whereas MPAndroidChart clears the selection on a
                    // second tap of the same value.
                    float d = Math.abs(px(e.getXIndex()) - event.getX());
                    if (d < best) {
                        best = d;
                        nearest = new Highlight(e.getXIndex(), s);
                        nearestEntry = e;
                    }
                }
            }
            highlight = nearest;
            if (selectedListener != null) {
                if (nearest == null) {
                    selectedListener.onNothingSelected();
                } else {
                    selectedListener.onValueSelected(nearestEntry, nearest.getDataSetIndex(), nearest);
                }
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
