package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;

import com.welbefen.kit.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The state of a task, a task item or an event, with the colours and text of its badge.
 */
public enum ScheduleStatus {
    ONGOING(R.drawable.mx_task_order_bg_normal, R.string.mx_schedule_status_ongoing),
    ENDING(R.drawable.mx_task_order_bg_will_expire, R.string.mx_schedule_status_ending),
    OVERDUE(R.drawable.mx_task_order_bg_expired, R.string.mx_schedule_status_overdue),
    COMPLETED(R.drawable.mx_schedule_status_completed, R.string.mx_schedule_status_completed),
    ACTION_OVERDUE(R.drawable.mx_task_order_bg_expired, R.string.mx_schedule_status_overdue);

    private final int background;
    private final int desc;

    ScheduleStatus(int background, int desc) {
        this.background = background;
        this.desc = desc;
    }

    public int getTopbg() {
        return background;
    }

    public int getBottombg() {
        return background;
    }

    public String getDesc(Context context) {
        return context.getString(desc);
    }

    /**
     * An event whose end (in the mx_date_format_y_m_d_h_m_s pattern) has passed is ACTION_OVERDUE,
     * else ONGOING; an unreadable end counts as ongoing.
     */
    public static ScheduleStatus getActionStatus(Context context, String end) {
        if (end == null || end.length() == 0) {
            return ONGOING;
        }
        try {
            Date date = new SimpleDateFormat(context.getString(R.string.mx_date_format_y_m_d_h_m_s)).parse(end);
            return date.getTime() < System.currentTimeMillis() ? ACTION_OVERDUE : ONGOING;
        } catch (ParseException e) {
            return ONGOING;
        }
    }
}
