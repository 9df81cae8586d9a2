/*
 * Shows a wheel-based picker for a date, optionally with the hour or with hour and minute, and
 * reports the choice to a CalendarDialogListener as one assembled string. The constructors only
 * store the title, initial time text, mode flags and listener. onCreate then parses the initial
 * text with a pattern that matches the mode, builds label arrays for each wheel, and positions the
 * wheels on the parsed time or the current time. The OK handler reads the wheel labels back, turns
 * the month label into its 1-based number and passes the text to the listener. It dismisses only
 * if the listener does not throw IllegalFieldValueException.
 */
package com.welbefen.kit.internal.common.view.cal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.Calendar;

import org.joda.time.IllegalFieldValueException;

/**
 * 
 * CalendarDialog
 * 时间选择对话框
 * 弹出一个时间滚轮选择框
 */
public class CalendarDialog extends Dialog {

    private String    title;
    private String    timeString;
    /**
     * Year range, lower bound inclusive and upper bound exclusive: 1900 to 2100 gives 200 labels,
     * 1900 through 2099.
     */
    private int       from   = 1900;
    private int       to     = 2100;
    private String[]  monthes;
    /**
     * isNeedTime selects date plus hour and minute. isHour is consulted only when isNeedTime is
     * false, and then adds the hour wheel alone. Both false means date only.
     */
    private boolean   isNeedTime  = true;
    private boolean   isHour=false;


    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hoursWheel;
    private WheelView minutesWheel;

    private Context   context;

    private CalendarDialogListener listener;

    /**
     * Keeps the default isNeedTime of true, so this dialog always shows hour and minute.
     */
    public CalendarDialog(Context context, int theme, String title, String timeString,
    		CalendarDialogListener listener) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.timeString = timeString;
        this.listener = listener;
    }

    public CalendarDialog(Context context, int theme, String title, String timeString, boolean isNeedTime,
    		CalendarDialogListener listener) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.timeString = timeString;
        this.listener = listener;
        this.isNeedTime = isNeedTime;
    }
    
    public CalendarDialog(Context context, int theme, String title, String timeString, boolean isNeedTime,boolean isHour,
    		CalendarDialogListener listener) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.timeString = timeString;
        this.listener = listener;
        this.isNeedTime = isNeedTime;
        this.isHour = isHour;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_calendar);

        TextView titleTextView = (TextView) findViewById(R.id.dialog_title);
        // A null title falls back to the mx_plx_selected_date string.
        if (title != null) {
            titleTextView.setText(title);
        } else {
            titleTextView.setText(R.string.mx_plx_selected_date);
        }


        Button ok = (Button) findViewById(R.id.ok);
        Button cancel = (Button) findViewById(R.id.cancel);
        ok.setOnClickListener(onclickListener);
        cancel.setOnClickListener(onclickListener);

        Calendar calendar = Calendar.getInstance();

        // A null or blank timeString leaves the calendar on the current moment. Otherwise the
        // parse pattern follows the mode, for example the y_m_d_h_m format string when minutes are
        // shown.
        if (timeString != null && timeString.trim().length() > 0) {
        	if(isNeedTime){
        		calendar.setTime(WBSysUtils.parseDateTime(timeString, context.getString(R.string.mx_date_format_y_m_d_h_m)));
        	} else {
        		if(isHour){
        			calendar.setTime(WBSysUtils.parseDateTime(timeString, context.getString(R.string.mx_date_format_y_m_d_h)));
        		} else {
        			calendar.setTime(WBSysUtils.parseDateTime(timeString, context.getString(R.string.mx_date_format_y_m_d)));
        		}
        	}
        }

        // Month labels come from a string array whose index is treated as the zero-based
        // Calendar.MONTH value, both when positioning the wheel and when reading it back in
        // onClick.
        monthes = getContext().getResources().getStringArray(R.array.mx_wheel_date_month);

        // numSize is 200 here. from is advanced as each label is written, so after the loop it
        // equals to.
        int numSize = to - from;
        String[] year = new String[numSize];

        for (int i = 0; i < year.length; i++) {
            year[i] = String.valueOf(from);
            from++;
        }
        // Each day label is the number plus the mx_calendar_day suffix, for example index 4 gives
        // 5 followed by that suffix. All 31 labels are offered whatever the month.
        String[] day = new String[31];
        for (int j = 0; j < day.length; j++) {
            day[j] = (j + 1) + context.getResources().getString(R.string.mx_calendar_day);
        }

        yearWheel = (WheelView) findViewById(R.id.year);
        monthWheel = (WheelView) findViewById(R.id.month);
        dayWheel = (WheelView) findViewById(R.id.day);
        hoursWheel = (WheelView) findViewById(R.id.hours);
        minutesWheel = (WheelView) findViewById(R.id.minute);
        yearWheel.setCyclic(true);
        monthWheel.setCyclic(true);
        dayWheel.setCyclic(true);

        yearWheel.setAdapter(new StrericWheelAdapter(year));
        monthWheel.setAdapter(new StrericWheelAdapter(monthes));
        dayWheel.setAdapter(new StrericWheelAdapter(day));
        yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
        monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
        dayWheel.setInterpolator(new AnticipateOvershootInterpolator());

        if (isNeedTime) {
            hoursWheel.setVisibility(View.VISIBLE);
            minutesWheel.setVisibility(View.VISIBLE);
            hoursWheel.setCyclic(true);
            minutesWheel.setCyclic(true);

            // Hour labels are zero-padded, so index 7 reads 07; minutes below follow the same
            // scheme with 60 labels.
            String[] hours = new String[24];
            for (int h = 0; h < hours.length; h++) {
                hours[h] = String.format("%02d", h);
            }
            String[] minutes = new String[60];
            for (int i = 0; i < minutes.length; i++) {
                minutes[i] = String.format("%02d", i);
            }

            hoursWheel.setAdapter(new StrericWheelAdapter(hours));
            minutesWheel.setAdapter(new StrericWheelAdapter(minutes));
            hoursWheel.setInterpolator(new AnticipateOvershootInterpolator());
            minutesWheel.setInterpolator(new AnticipateOvershootInterpolator());
            int hourTemp = 0;
            int minuteTemp = 0;
            // Matching the zero-padded text finds the index equal to the value, for example hour
            // 14 matches index 14; the default 0 remains only if nothing matched.
            for (int i = 0; i < hours.length; i++) {
                if (String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)).equals(hours[i])) {
                    hourTemp = i;
                    break;
                }
            }
            for (int i = 0; i < minutes.length; i++) {
                if (String.format("%02d", calendar.get(Calendar.MINUTE)).equals(minutes[i])) {
                    minuteTemp = i;
                    break;
                }
            }
            hoursWheel.setCurrentItem(hourTemp);
            minutesWheel.setCurrentItem(minuteTemp);
        } else {
        	// Hour-only mode builds just the hour wheel and hides the minutes wheel, matching the
        	// y_m_d_h pattern used for parsing.
        	if(isHour){
        		hoursWheel.setVisibility(View.VISIBLE);
        		hoursWheel.setCyclic(true);
        		
        		String[] hours = new String[24];
        		for (int h = 0; h < hours.length; h++) {
        			hours[h] = String.format("%02d", h);
        		}
        		hoursWheel.setAdapter(new StrericWheelAdapter(hours));
        		hoursWheel.setInterpolator(new AnticipateOvershootInterpolator());
        		
        		int hourTemp = 0;
        		for (int i = 0; i < hours.length; i++) {
        			if (String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)).equals(hours[i])) {
        				hourTemp = i;
        				break;
        			}
        		}
        		hoursWheel.setCurrentItem(hourTemp);
        		
        		hoursWheel.setVisibility(View.VISIBLE);
        		minutesWheel.setVisibility(View.GONE);
        	} else {
        		// Date-only mode hides both time wheels, and onClick never reads them in this
        		// mode.
        		hoursWheel.setVisibility(View.GONE);
        		minutesWheel.setVisibility(View.GONE);
        	}
        }

        int yearTemp = 0;
        int monthTemp = 0;
        int dayTemp = 0;

        // A year outside 1900 to 2099 matches no label and leaves yearTemp at 0, so the wheel
        // starts on 1900.
        for (int i = 0; i < year.length; i++) {
            if (String.valueOf(calendar.get(Calendar.YEAR)).equals(year[i])) {
                yearTemp = i;
                break;
            }
        }
        // The label at the Calendar.MONTH index is looked up, and its first occurrence in the
        // array gives the wheel position.
        for (int i = 0; i < monthes.length; i++) {
            if (monthes[i].equals(monthes[calendar.get(Calendar.MONTH)])) {
                monthTemp = i;
                break;
            }
        }
        // The day label is rebuilt the same way as in the day array, so that day 9, for example,
        // matches index 8.
        for (int i = 0; i < day.length; i++) {
            if ((String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + context.getResources().getString(R.string.mx_calendar_day))
                    .equals(day[i])) {
                dayTemp = i;
                break;
            }
        }
        yearWheel.setCurrentItem(yearTemp);
        monthWheel.setCurrentItem(monthTemp);
        dayWheel.setCurrentItem(dayTemp);

    }

    /**
     * <p>根据用户选择按钮 设置获取值</p>
     */
    View.OnClickListener onclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // OK and Cancel share this handler, and the view id picks the path.
            int id = v.getId();
            if (id == R.id.ok) {
                String mYear = yearWheel.getCurrentItemValue();
                String mMonth = monthWheel.getCurrentItemValue();
                // Turns the month label back into its 1-based number, for example the third label
                // gives 3. m stays 1 if no label matches, and since the loop has no break, the
                // last matching label wins.
                int m = 1;
                for (int i = 0; i < monthes.length; i++) {
                    if(monthes[i].equalsIgnoreCase(mMonth)){
                        m = i + 1;
                    }
                }
                mMonth = String.valueOf(m);

                // The day label keeps its mx_calendar_day suffix, so the text passed on carries it
                // after the day number.
                String mDay = dayWheel.getCurrentItemValue();
                if (isNeedTime) {
                    String mHour = hoursWheel.getCurrentItemValue();
                    String mMinute = minutesWheel.getCurrentItemValue();

                    try {
                        // Assembles year, year suffix, month number, month suffix, day label, then
                        // a space and hour:minute, for example 2024, suffix, 3, suffix, day label
                        // and then 07:05.
                        listener.selectedDate(mYear + context.getResources().getString(R.string.mx_calendar_year) +
                                mMonth + context.getResources().getString(R.string.mx_calendar_month)
                                + mDay + " " + mHour + ":" + mMinute);
                    } catch (IllegalFieldValueException ife) {
                        // The listener may reject a combination that the wheels allow, such as day
                        // 31 with month 2. The toast asks for a new choice, and return skips
                        // dismiss so the dialog stays open.
                        WBSysUtils.toast(getContext(), getContext().getString(R.string.mx_toast_dateformat_invalid_reselect), Toast.LENGTH_SHORT);
                        return;
                    }
                   
                } else {
                	if(isHour){
                		String mHour = hoursWheel.getCurrentItemValue();
                        try {
                            // Same assembly without minutes: the hour label follows the day label
                            // after one space.
                            listener.selectedDate(mYear + context.getResources().getString(R.string.mx_calendar_year) +
                                    mMonth + context.getResources().getString(R.string.mx_calendar_month)
                                    + mDay +" "+ mHour);
                        } catch (IllegalFieldValueException ife) {
                            WBSysUtils.toast(getContext(), getContext().getString(R.string.mx_toast_dateformat_invalid_reselect), Toast.LENGTH_SHORT);
                            return;
                        }
                	} else {
                        try {
                            // Date-only text ends with the day label.
                            listener.selectedDate(mYear + context.getResources().getString(R.string.mx_calendar_year) +
                                    mMonth + context.getResources().getString(R.string.mx_calendar_month)
                                    + mDay);
                        } catch (IllegalFieldValueException ife) {
                            WBSysUtils.toast(getContext(), getContext().getString(R.string.mx_toast_dateformat_invalid_reselect), Toast.LENGTH_SHORT);
                            return;
                        }
                	}
                }
                // Reached only when the listener returned normally.
                dismiss();
            } else if (id == R.id.cancel) {
                // Cancel closes the dialog without calling the listener.
                dismiss();
            }

        }
    };

}
