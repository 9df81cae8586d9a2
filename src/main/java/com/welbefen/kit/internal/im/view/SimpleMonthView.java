/*
 * Draws one month of a day picker for searching a conversation by date: a year-month title, a
 * divider line, and day numbers in weekday columns from the start day to the month's end, or to
 * today for the current month. The constructor reads colors and dimensions, builds the paints in
 * initView, then derives start day, cell count and row count in setMonthParams, which onMeasure
 * and drawDayNum rely on. Highlighting reads the static ConversationSearchByDate.selectedCalendar,
 * which selectDayAtLocation writes after asking ConversationController to load the tapped day's
 * messages.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.view.MotionEvent;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.ConversationController;
import com.welbefen.kit.internal.im.ConversationSearchByDate;
import com.welbefen.kit.internal.im.util.CalendarUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Displays a month of Days view in a small rectangular area
 */
public class SimpleMonthView extends View {

    /**
     * Set only in onSizeChanged, so it is 0 until the view has been laid out.
     */
    private int                      mWidth;
    /**
     * Holds the start date; findDayOffset reads its weekday.
     */
    private final Calendar           mCalendar;
    private int                      mMouthTitleHeight = 60;
    private int                      mDividerHeight    = 60;
    private int                      mMonthTextSize    = 50;
    private int                      dayNumTextSize    = 50;
    private int                      shallowRadius     = 50;
    protected int                    mPadding          = 0;
    private int                      mYear;
    // Number of rows to display.
    private int                      mNumRows          = DEFAULT_NUM_ROWS;
    // Default number of rows.
    protected static final int       DEFAULT_NUM_ROWS  = 6;
    // Number of days in a week
    protected int                    mNumDays          = 7;
    /**
     * Replaced in setMonthParams by the month length, or by today's day for the current month.
     */
    protected int                    mNumCells         = mNumDays;
    // Height of each week's row.
    protected static int             DEFAULT_HEIGHT    = 160;
    /**
     * Copied from the static DEFAULT_HEIGHT when the fields initialize, before the constructor
     * reassigns it, so the first instance gets 160 and later ones get the value left by earlier
     * constructions.
     */
    protected int                    mRowHeight        = DEFAULT_HEIGHT;
    private int                      mMonth;
    private int                      mStartDay;
    // Text sizes and color
    protected Paint                  mMonthTitlePaint;
    protected Paint                  mDividerLinePaint;
    protected Paint                  mDayNumDarkPaint;
    protected Paint                  mDayNumShallowPaint;

    private int                      mMonthTextColor;
    private int                      mDividerLineColor;
    private int                      dayNumTextDarkColor;
    private int                      dayNumTextShallowColor;
    private Context                  mContext;
    /**
     * A snapshot taken at construction; "today" and the future-day checks use this moment, not the
     * live clock.
     */
    private final Calendar           currentCalendar;

    /**
     * Passed to ConversationController when a day is tapped.
     */
    private int                      conversationID;

    public SimpleMonthView(Context context, Calendar calendar, int conversationID) {
        super(context);
        mContext = context;
        this.conversationID = conversationID;
        mCalendar = Calendar.getInstance();
        currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date());
        mMonthTextColor = context.getResources().getColor(R.color.simple_calendar_month_text);
        mDividerLineColor = context.getResources().getColor(R.color.simple_calendar_divider_line);
        dayNumTextDarkColor = context.getResources().getColor(R.color.simple_calendar_day_text);
        dayNumTextShallowColor = context.getResources().getColor(R.color.simple_calendar_shallow_bg);

        mMouthTitleHeight = (int) context.getResources().getDimension(R.dimen.mx_calendar_month_title_height);
        mDividerHeight = (int) context.getResources().getDimension(R.dimen.mx_calendar_divider_height);
        mMonthTextSize = (int) context.getResources().getDimension(R.dimen.mx_calendar_month_text_size);
        dayNumTextSize = (int) context.getResources().getDimension(R.dimen.mx_calendar_num_text_size);
        shallowRadius = (int) context.getResources().getDimension(R.dimen.mx_calendar_shallow_radios);
        // DEFAULT_HEIGHT is static, so this changes the extra height onMeasure adds in every
        // instance, while this instance's mRowHeight keeps the value read earlier.
        DEFAULT_HEIGHT = dayNumTextSize * 3;

        // The paints use the sizes and colors read above, and setMonthParams must set rows and
        // cells before the first measure or draw.
        initView();
        setMonthParams(calendar);
    }

    private void initView() {
        // 月份标题样式
        mMonthTitlePaint = new Paint();
        mMonthTitlePaint.setAntiAlias(true);
        mMonthTitlePaint.setTextSize(mMonthTextSize);
        mMonthTitlePaint.setColor(mMonthTextColor);
        mMonthTitlePaint.setTextAlign(Align.LEFT);
        mMonthTitlePaint.setStyle(Style.FILL);
        mMonthTitlePaint.setFakeBoldText(false);

        // 分割线样式
        mDividerLinePaint = new Paint();
        mDividerLinePaint.setAntiAlias(true);
        mDividerLinePaint.setColor(mDividerLineColor);
        mDividerLinePaint.setStyle(Style.FILL);
        mDividerLinePaint.setTextAlign(Align.CENTER);
        mDividerLinePaint.setFakeBoldText(true);

        // 日期数字样式
        mDayNumDarkPaint = new Paint();
        mDayNumDarkPaint.setAntiAlias(true);
        mDayNumDarkPaint.setTextSize(dayNumTextSize);
        mDayNumDarkPaint.setColor(dayNumTextDarkColor);
        mDayNumDarkPaint.setStyle(Style.FILL);
        mDayNumDarkPaint.setTextAlign(Align.CENTER);
        mDayNumDarkPaint.setFakeBoldText(false);

        // 日期数字浅色样式
        mDayNumShallowPaint = new Paint();
        mDayNumShallowPaint.setAntiAlias(true);
        // Half the day-number size; this paint also fills the highlight circle.
        mDayNumShallowPaint.setTextSize(dayNumTextSize / 2);
        mDayNumShallowPaint.setColor(dayNumTextShallowColor);
        mDayNumShallowPaint.setStyle(Style.FILL);
        mDayNumShallowPaint.setTextAlign(Align.CENTER);
        mDayNumShallowPaint.setFakeBoldText(false);
    }

    /**
     * 画月份标题
     *
     * @param canvas
     */
    private void drawMonthTitle(Canvas canvas) {
        // (mWidth - 2 * mPadding) / (2 * 7) is half a column, so the title starts near the first
        // column's center, moved left by half the text size. With width 700, padding 0 and text
        // size 50, x = 50 - 25 = 25.
        int x = (mWidth - 2 * mPadding) / (2 * mNumDays) + mPadding - mMonthTextSize / 2;
        int y = mMouthTitleHeight;
        // Calendar months are zero-based, hence the + 1; padding to two digits turns month index 2
        // into "03".
        String monthStr = String.valueOf(mMonth + 1);
        if (monthStr.length() == 1) {
            monthStr = "0" + monthStr;
        }
        canvas.drawText(mYear + "-" + monthStr, x, y, mMonthTitlePaint);
    }

    /**
     * 画中间分割线
     *
     * @param canvas
     */
    private void drawDividerLine(Canvas canvas) {
        // Vertical center of the divider band below the title.
        float yPosition = mMouthTitleHeight + mDividerHeight / 2;
        canvas.drawLine(0, yPosition, mWidth, yPosition, mDividerLinePaint);
    }

    /**
     * 画每个日期数字
     *
     * @param canvas
     */
    private void drawDayNum(Canvas canvas) {
        // Baseline of the first row: half of row height plus text size, below the title and
        // divider.
        int y = ((mRowHeight + dayNumTextSize) / 2) + mMouthTitleHeight + mDividerHeight;
        // Half a column width, used to reach column centers.
        int padding = (mWidth - 2 * mPadding) / (2 * mNumDays);
        // dayOffset starts at the start day's weekday column, not necessarily column 0.
        int dayOffset = findDayOffset(), xPosition = mPadding, day = mStartDay;
        while (day <= mNumCells) {
            // 不画今天之后的日期
            if (mYear == currentCalendar.get(Calendar.YEAR) && mMonth == currentCalendar.get(Calendar.MONTH) && day > currentCalendar.get(Calendar.DAY_OF_MONTH)) {
                // In the current month, days after today are never drawn.
                break;
            }

            // Column center: with width 700 and padding 0, half a column is 50, so dayOffset 2
            // gives x = 250, the middle of 200–300.
            xPosition = (2 * dayOffset + 1) * padding + mPadding;
            // Without a selection only today is circled; with one, the circle moves to the
            // selected day, and today keeps only its caption unless it is the one selected.
            if (ConversationSearchByDate.selectedCalendar == null) {
                if (mYear == currentCalendar.get(Calendar.YEAR) && mMonth == currentCalendar.get(Calendar.MONTH) && day == currentCalendar.get(Calendar.DAY_OF_MONTH)) {
                    // 是特定的日期,画浅色背景
                    mDayNumShallowPaint.setColor(dayNumTextShallowColor);
                    // The same Paint objects switch between white and dark for different cells, so
                    // each branch sets their colors before drawing.
                    canvas.drawCircle(xPosition, y - dayNumTextSize / 3, shallowRadius, mDayNumShallowPaint);
                    mDayNumDarkPaint.setColor(Color.WHITE);
                    // 深色数字
                    canvas.drawText(String.format("%d", day), xPosition, y, mDayNumDarkPaint);
                    // 画底部说明
                    canvas.drawText(mContext.getString(R.string.mx_conversation_search_by_date_today), xPosition, y + dayNumTextSize + shallowRadius / 3, mDayNumShallowPaint);
                } else {
                    // 非特定日期
                    mDayNumDarkPaint.setColor(dayNumTextDarkColor);
                    canvas.drawText(String.format("%d", day), xPosition, y, mDayNumDarkPaint);
                }
            } else {
                if (mYear == currentCalendar.get(Calendar.YEAR) && mMonth == currentCalendar.get(Calendar.MONTH) && day == currentCalendar.get(Calendar.DAY_OF_MONTH)) {
                    // 今天
                    if (mYear == ConversationSearchByDate.selectedCalendar.get(Calendar.YEAR) && mMonth == ConversationSearchByDate.selectedCalendar.get(Calendar.MONTH)
                            && day == ConversationSearchByDate.selectedCalendar.get(Calendar.DAY_OF_MONTH)) {
                        // 选中状态
                        // 是特定的日期,画浅色背景
                        mDayNumShallowPaint.setColor(dayNumTextShallowColor);
                        canvas.drawCircle(xPosition, y - dayNumTextSize / 3, shallowRadius, mDayNumShallowPaint);
                        mDayNumDarkPaint.setColor(Color.WHITE);
                        // 深色数字
                        canvas.drawText(String.format("%d", day), xPosition, y, mDayNumDarkPaint);
                        // 画底部说明
                        canvas.drawText(mContext.getString(R.string.mx_conversation_search_by_date_today), xPosition, y + dayNumTextSize + shallowRadius / 3, mDayNumShallowPaint);
                    } else {
                        // 非选中状态
                        mDayNumDarkPaint.setColor(dayNumTextDarkColor);
                        canvas.drawText(String.format("%d", day), xPosition, y, mDayNumDarkPaint);
                        // 画底部说明
                        mDayNumShallowPaint.setColor(dayNumTextDarkColor);
                        canvas.drawText(mContext.getString(R.string.mx_conversation_search_by_date_today), xPosition, y + dayNumTextSize + shallowRadius / 3, mDayNumShallowPaint);
                    }
                } else {
                    // 非今天
                    if (mYear == ConversationSearchByDate.selectedCalendar.get(Calendar.YEAR) && mMonth == ConversationSearchByDate.selectedCalendar.get(Calendar.MONTH)
                            && day == ConversationSearchByDate.selectedCalendar.get(Calendar.DAY_OF_MONTH)) {
                        // 选中状态
                        mDayNumShallowPaint.setColor(dayNumTextShallowColor);
                        canvas.drawCircle(xPosition, y - dayNumTextSize / 3, shallowRadius, mDayNumShallowPaint);
                        mDayNumDarkPaint.setColor(Color.WHITE);
                        // 深色数字
                        canvas.drawText(String.format("%d", day), xPosition, y, mDayNumDarkPaint);
                    } else {
                        mDayNumDarkPaint.setColor(dayNumTextDarkColor);
                        canvas.drawText(String.format("%d", day), xPosition, y, mDayNumDarkPaint);
                    }
                }
            }
            dayOffset++;
            // After the seventh column, wrap to column 0 and move down one row.
            if (dayOffset == mNumDays) {
                dayOffset = 0;
                y += mRowHeight;
            }

            day++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height ignores the height spec: rows plus title and divider, plus one extra
        // DEFAULT_HEIGHT below them.
        int h = mRowHeight * mNumRows + mMouthTitleHeight + mDividerHeight + DEFAULT_HEIGHT;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored for both drawing and touch mapping.
        mWidth = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMonthTitle(canvas);
        drawDividerLine(canvas);
        drawDayNum(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x;
        float y;
        // Returning true for every event, including ACTION_DOWN, keeps the gesture coming to this
        // view so ACTION_UP arrives; only the release selects a day.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                x = event.getX();
                y = event.getY();
                selectDayAtLocation(x, y);
        }
        return true;
    }

    /**
     * Calculates the day that the given x position is in, accounting for week number. If the
     * position is a valid day not after today, loads the messages of that day and marks it as
     * selected.
     * 
     * @param x
     *            The x position of the touch event
     * @param y
     *            The y position of the touch event
     */
    public void selectDayAtLocation(float x, float y) {
        // Touches in the side padding select nothing.
        if (x < mPadding || x > mWidth - mPadding) {
            return;
        }
        // Touches on the month title or the divider select no day
        if (y < mMouthTitleHeight + mDividerHeight) {
            return;
        }
        // Integer division picks the row under the touch, counted from below the divider.
        int row = (int) (y - mMouthTitleHeight - mDividerHeight) / mRowHeight;
        // Scales x across the inner width into a column from 0 to 6.
        int column = (int) ((x - mPadding) * mNumDays / (mWidth - mPadding - mPadding));
        column -= findDayOffset();
        // Example: if start day 1 sits in column 3, a tap in row 1, column 5 becomes column 2 and
        // day 1 + 2 + 7 = 10, the sixth cell of the second row.
        int day = mStartDay + column + row * mNumDays;
        // Rejects empty leading cells, which give a day below mStartDay, and cells past the month
        // length from CalendarUtils.getDaysInMonth.
        if (mMonth > 11 || mMonth < 0 || CalendarUtils.getDaysInMonth(mMonth, mYear) < day || day < 1 || day < mStartDay) {
            return;
        }
        Calendar startCalendar = Calendar.getInstance();
        // Midnight of the tapped day; milliseconds are left as getInstance set them.
        startCalendar.set(mYear, mMonth, day, 0, 0, 0);
        // Compared with the construction snapshot: today's midnight is earlier and passes, while
        // later days are refused.
        if (startCalendar.after(currentCalendar)) {
            return;
        }
        Calendar endCalendar = Calendar.getInstance();
        // Calendar is lenient by default, so day + 1 past the month's end rolls over; the 31st of
        // a 31-day month gives midnight on the 1st of the next month.
        endCalendar.set(mYear, mMonth, day + 1, 0, 0, 0);
        ConversationController.getInstance().handleConversationMsgListByDate(mContext, startCalendar, endCalendar, this.conversationID);
        // A static shared by every month view, so each one highlights this day on its next draw.
        ConversationSearchByDate.selectedCalendar = startCalendar;
    }

    /**
     * Sets the year, month and start day to display and computes the number of cells and rows.
     */
    private void setMonthParams(Calendar c) {
        // The day of month in c becomes the first day drawn, not necessarily the 1st.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mStartDay = c.get(Calendar.DAY_OF_MONTH);
        mCalendar.set(Calendar.YEAR, mYear);
        mCalendar.set(Calendar.MONTH, mMonth);
        // mCalendar is set to the start date so findDayOffset returns that day's column.
        mCalendar.set(Calendar.DAY_OF_MONTH, mStartDay);
        mNumCells = CalendarUtils.getDaysInMonth(mMonth, mYear);
        mNumRows = calculateNumRows();
    }

    /**
     * Calculates the number of rows to display
     */
    private int calculateNumRows() {
        int offset = findDayOffset();
        if ((mYear == currentCalendar.get(Calendar.YEAR) && mMonth == currentCalendar.get(Calendar.MONTH))) {
            // For the current month, cells stop at today, which also limits the row count.
            mNumCells = currentCalendar.get(Calendar.DAY_OF_MONTH);
        }
        // Ceiling of (offset + drawn days) / 7. With offset 3, start day 1 and 31 cells, 34 / 7 is
        // 4 remainder 6, giving 5 rows.
        return ((offset + mNumCells - mStartDay + 1) / mNumDays) + (((offset + mNumCells - mStartDay + 1) % mNumDays > 0) ? 1 : 0);
    }

    /**
     * Finds the offset of where the first day of month is placed
     * 
     * @return
     *         the number of the days the first day of month need to offset
     */
    private int findDayOffset() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); getFirstDayOfWeek depends on the
        // locale.
        int offset = mCalendar.get(Calendar.DAY_OF_WEEK);
        int initialDay = mCalendar.getFirstDayOfWeek();
        // Weekdays before the locale's first day wrap to the end of the week: with Monday (2)
        // first, Sunday (1) becomes 8 and offset 6, the last column, while Tuesday (3) gives
        // offset 1.
        offset = (offset < initialDay ? offset + mNumDays : offset);
        return offset - initialDay;
    }
}
