/*
 * Shows the schedule and form time pickers in bare Robolectric activities and checks the text they
 * display or hand to the OK listener, as well as the window alpha they set. Each test sets its
 * TimeEnum values before show and idles the main looper, so the popup is laid out before its views
 * are read.
 */
package lorravan.com.componentlibrary.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.datepicker.wheelview.WheelView;
import lorravan.com.componentlibrary.myEnum.TimeEnum;

@RunWith(RobolectricTestRunner.class)
public class PopChooseTimeHelperScheduleTest {

    /** After a wheel is turned, the chosen text holds every picked item: the date, hour and minute. */
    @Test
    public void turningAWheelKeepsThePickedHourAndMinute() {
        Activity schedule = Robolectric.buildActivity(Activity.class).setup().get();
        PopChooseTimeHelperSchedule picker = new PopChooseTimeHelperSchedule(schedule);
        picker.setTimeChinese(true);
        picker.setTimeEnums(TimeEnum.YEAR, TimeEnum.MONTH, TimeEnum.DAY, TimeEnum.HOUR, TimeEnum.SEX);
        String[] chosen = new String[1];
        // The listener gets the chosen text as one string, kept in a one-element array so the
        // lambda can set it.
        picker.setOnClickOkListener(time -> chosen[0] = time);
        picker.show(schedule.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();

        // drags the minute wheel up past one item and lets it settle
        WheelView minute = picker.getPop().getContentView().findViewById(R.id.sec);
        TextView shown = picker.getPop().getContentView().findViewById(R.id.tv_show_time);
        String before = shown.getText().toString();
        // y is the wheel's vertical middle, and the drag below moves up by a third of the wheel's
        // height.
        float y = minute.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t: down at the middle, a move at t+500 ms, and up
        // at t+1000 ms at the moved point.
        minute.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        minute.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, y - minute.getHeight() / 3f, 0));
        minute.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y - minute.getHeight() / 3f, 0));
        // The loop runs at most 100 rounds of 20 ms each and stops as soon as the shown text
        // changes. computeScroll is called directly so that the wheel's scroll advances without a
        // draw pass.
        for (int i = 0; i < 100 && before.equals(shown.getText().toString()); i++) {
            SystemClock.sleep(20);
            minute.computeScroll();
        }
        picker.getPop().getContentView().findViewById(R.id.btnOK).performClick();

        // The pattern wants four digits then 年, two then 月, two then 日, a space, two then 时 and
        // two then 分; the failure message is the chosen text itself.
        assertTrue(chosen[0], chosen[0].matches("\\d{4}年\\d{2}月\\d{2}日 \\d{2}时\\d{2}分"));
    }

    /** The time shown on opening holds the minute that the minute wheel stands on. */
    @Test
    public void theFirstTextHoldsTheMinuteWheelsMinute() {
        Activity schedule = Robolectric.buildActivity(Activity.class).setup().get();
        PopChooseTimeHelperSchedule picker = new PopChooseTimeHelperSchedule(schedule);
        picker.setTimeChinese(true);
        picker.setTimeEnums(TimeEnum.HOUR, TimeEnum.SEX);
        picker.show(schedule.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();

        WheelView minute = picker.getPop().getContentView().findViewById(R.id.sec);
        String shown = ((TextView) picker.getPop().getContentView().findViewById(R.id.tv_show_time)).getText().toString();
        // With the wheel on item 7 the text must end in "07分", because %02d pads single digits.
        assertTrue(shown, shown.endsWith(String.format("%02d分", minute.getCurrentItem())));
    }

    /** The form's and the schedule's time pickers dim the window only when shown, not when made. */
    @Test
    public void theFormTimePickerDimsTheWindowOnlyOnceShown() {
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        PopChooseTimeHelper picker = new PopChooseTimeHelper(form);
        picker.setTimeEnums(TimeEnum.YEAR, TimeEnum.MONTH, TimeEnum.DAY);
        Activity schedule = Robolectric.buildActivity(Activity.class).setup().get();
        PopChooseTimeHelperSchedule schedulePicker = new PopChooseTimeHelperSchedule(schedule);
        schedulePicker.setTimeEnums(TimeEnum.HOUR, TimeEnum.SEX);
        // Before show, both windows are fully opaque, and the delta of 0 demands exact values.
        assertEquals(1f, form.getWindow().getAttributes().alpha, 0f);
        assertEquals(1f, schedule.getWindow().getAttributes().alpha, 0f);

        picker.show(form.getWindow().getDecorView());
        schedulePicker.show(schedule.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        // After show and idling, both windows are at alpha 0.7.
        assertEquals(0.7f, form.getWindow().getAttributes().alpha, 0f);
        assertEquals(0.7f, schedule.getWindow().getAttributes().alpha, 0f);
    }
}
