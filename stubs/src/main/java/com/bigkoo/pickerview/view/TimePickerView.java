/*
 * Small working replacement of Android-PickerView (com.bigkoo.pickerview), written from the project's
 * callers: wheels for the year, month, day, hours, minutes and seconds that the type shows, kept within
 * the range dates; confirming reports the chosen date.
 */
package com.bigkoo.pickerview.view;

import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Calendar current = Calendar.getInstance();

    public TimePickerView(final PickerOptions options) {
        super(options);
        if (options.date != null) {
            current.setTimeInMillis(options.date.getTimeInMillis());
        }
        clamp();
        for (int i = 0; i < 6; i++) {
            final int index = i;
            final String label = options.labels[i] == null ? "" : options.labels[i];
            NumberPicker picker = wheel();
            picker.setWrapSelectorWheel(options.cyclic);
            if (!options.isCenterLabel || index == 1) {
                // months count from 0 in Calendar and are shown from 1
                picker.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return (index == 1 ? value + 1 : value) + (options.isCenterLabel ? "" : label);
                    }
                });
            }
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    if (index == 2) {
                        current.set(Calendar.DAY_OF_MONTH, newVal);
                    } else {
                        int day = current.get(Calendar.DAY_OF_MONTH);
                        current.set(Calendar.DAY_OF_MONTH, 1);
                        current.set(FIELDS[index], newVal);
                        current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    }
                    clamp();
                    refresh();
                }
            });
            pickers[i] = picker;
            if (options.type[i]) {
                wheels.addView(picker);
                if (options.isCenterLabel) {
                    TextView tv = new TextView(options.context);
                    tv.setText(label);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent);
                    wheels.addView(tv);
                }
            }
        }
        refresh();
    }

    private void clamp() {
        if (options.startDate != null && current.before(options.startDate)) {
            current.setTimeInMillis(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null && current.after(options.endDate)) {
            current.setTimeInMillis(options.endDate.getTimeInMillis());
        }
    }

    private void refresh() {
        int[][] bounds = {
                {options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900,
                        options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100},
                {0, 11}, {1, current.getActualMaximum(Calendar.DAY_OF_MONTH)}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            pickers[i].setMinValue(bounds[i][0]);
            pickers[i].setMaxValue(bounds[i][1]);
            pickers[i].setValue(current.get(FIELDS[i]));
        }
    }

    @Override
    protected void onSubmit(View submit) {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(current.getTime(), submit);
        }
    }
}
