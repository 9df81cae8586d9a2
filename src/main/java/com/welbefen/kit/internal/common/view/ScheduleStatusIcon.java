/*
 * Builds a calendar-style badge of three stacked labels: the month on top, the day in the middle
 * and the status text at the bottom. setScheduleStauts picks the top and bottom backgrounds from a
 * ScheduleStatus. setDate parses a date string to fill the labels and reads the stored status, so
 * the status must be set first. Both setters return this for chaining.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.plugin.ScheduleStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScheduleStatusIcon extends LinearLayout {

    /**
     * top and bottom use white text on status backgrounds; text uses black text on the content
     * drawable set by setScheduleStauts.
     */
    TextView       top, bottom, text;
    ScheduleStatus scheduleStatus;
    private Context context;

    public ScheduleStatusIcon(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setOrientation(VERTICAL);
        this.context = ctx;
        Resources res = ctx.getResources();
        int white = res.getColor(R.color.mx_white);
        int black = res.getColor(R.color.mx_black);
        top = new TextView(ctx);
        top.setGravity(Gravity.CENTER);
        top.setTextColor(white);
        top.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        bottom = new TextView(ctx);
        bottom.setGravity(Gravity.CENTER);
        bottom.setTextColor(white);
        bottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        text = new TextView(ctx);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(black);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        addView(top);
        addView(text);
        addView(bottom);
    }

    public ScheduleStatusIcon setScheduleStauts(ScheduleStatus status) {
        this.scheduleStatus = status;
        int topbg = scheduleStatus.getTopbg();
        int bottombg = scheduleStatus.getBottombg();
        top.setBackgroundResource(topbg);
        bottom.setBackgroundResource(bottombg);
        text.setBackgroundResource(R.drawable.mx_scheduel_status_content);
        return this;
    }

    public ScheduleStatusIcon setDate(String datestr) {
        // The single-letter month and day fields accept one or two digits, so values without
        // leading zeros still parse.
        SimpleDateFormat datePattern = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        try {
            if (datestr != null && !datestr.equals("")) {
                Date date = datePattern.parse(datestr);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Calendar months are zero-based, so a parsed July gives 6 and the label shows 7.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                top.setText(month + context.getResources().getString(R.string.mx_calendar_year));
                text.setText(String.valueOf(day));
                bottom.setText(scheduleStatus.getDesc(context));
            } else {
                text.setText(R.string.mx_unknow);
            }
        } catch (ParseException wtf) {
            wtf.printStackTrace();
        }
        return this;
    }
}
