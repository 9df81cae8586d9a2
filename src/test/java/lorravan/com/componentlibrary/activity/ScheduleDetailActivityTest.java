/*
 * Tests of the older schedule screen, whose form is built from the CREATE_VIEW JSON passed as an
 * intent extra. The withText and withTag helpers search the view tree depth-first. pickTime opens
 * a row's time picker popup, can drag its year wheel, and confirms. formEvents counts the
 * "eventapi" entries in the backend's function log. One test recreates the activity and expects
 * the form and a second form event. The other fills in the title and both times and taps "create"
 * in the function menu, then finds the saved row by its unique title.
 */
package lorravan.com.componentlibrary.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.datepicker.wheelview.WheelView;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivityTest;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailActivityTest {
    /** The schedule app's create-view setting: the form that the older schedule screen fills. */
    private static final String CREATE_VIEW = "{\"tabName\":\"日程\",\"tabType\":1,\"tabStyle\":0,\"formKey\":\"schschedule\","
            + "\"tabEvent\":{\"eventType\":1,\"eventApi\":\"schschedule/transmit\"},\"regions\":[{\"RegionID\":\"R1\",\"fieldItems\":["
            + field("schTitle", "日程主题", "101") + "," + field("schBeginTime", "开始时间", "301") + ","
            + field("schEndTime", "结束时间", "301") + "]}]}";

    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /**
     * Builds one field item by plain string joining. Key and name go in unescaped, so they must
     * not contain quotes or backslashes.
     */
    private static String field(String key, String name, String input) {
        return "{\"key\":\"" + key + "\",\"name\":\"" + name + "\",\"mode\":\"1\",\"input\":\"" + input + "\",\"value\":\"\","
                + "\"formKey\":\"schschedule\",\"splitString\":\"：\",\"beforeValueString\":\"\",\"endValueString\":\"\","
                + "\"nameVisible\":true,\"align\":\"left\",\"maxLength\":100,\"percent\":100}";
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given one exactly. Unlike ScheduleMainActivityTest.find, it does not skip hidden views.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View withTag(View view, String tag) {
        // The call is tag.equals(view.getTag()), so views with a null tag are simply skipped.
        if (tag.equals(view.getTag())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withTag(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the time of that label and confirms the picker, at the time shown or (later) a year or more on. */
    private void pickTime(Activity activity, String label, boolean later) {
        // The label's parent is taken to be the row; a missing label throws NullPointerException
        // here.
        ViewGroup row = (ViewGroup) withText(activity.getWindow().getDecorView(), label).getParent();
        View value = null;
        // The loop keeps overwriting value, so the last clickable child of the row wins.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).hasOnClickListeners()) {
                value = row.getChildAt(i);
            }
        }
        value.performClick();
        host.step();
        // The picker is whichever popup window was shown last, so it must be read right after the
        // click and step.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (later) {
            // drags the year wheel up past one item and lets it settle
            WheelView year = picker.findViewById(R.id.year);
            TextView shown = picker.findViewById(R.id.tv_show_time);
            String before = shown.getText().toString();
            // The drag starts at mid-height, moves up a third of the wheel's height over 500 ms
            // and lifts at 1000 ms.
            float y = year.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            year.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
            year.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_MOVE, 10, y - year.getHeight() / 3f, 0));
            year.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 10, y - year.getHeight() / 3f, 0));
            // computeScroll is called on every poll to move the fling forward; the wait ends once
            // the shown time differs from its earlier value.
            host.until(() -> {
                year.computeScroll();
                return !before.equals(shown.getText().toString());
            }, 5000, "the wheel to settle");
        }
        picker.findViewById(R.id.btnOK).performClick();
        host.step();
    }

    /** How many form events (function "eventapi") the function log has opened so far. */
    private int formEvents() {
        int count = 0;
        for (Object log : store.list("functionLogs")) {
            // Each log entry whose functionCode is "eventapi" adds 1; all others add 0.
            count += "eventapi".equals(((JSONObject) log).getString("functionCode")) ? 1 : 0;
        }
        return count;
    }

    /** Turning the device re-creates the screen; the form comes back and sends its form event again. */
    @Test
    public void theFormComesBackAndSendsItsEventWhenTheScreenIsRecreated() {
        SignIn.as(host, "zhangsan", "zs123456");
        // The baseline is taken after sign-in, so only events from this screen are counted.
        int before = formEvents();
        ActivityController<ScheduleDetailActivity> screen = Robolectric.buildActivity(ScheduleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class).putExtra("flag", "0").putExtra("app_id", "209")
                        .putExtra("com_schedule_mobileconfig_createview_config", CREATE_VIEW)
                        .putExtra("com_schedule_mobileconfig_dropdown_option_manual", "[]")).setup();
        host.until(() -> formEvents() > before, 10000, "the form's event");

        // recreate() rebuilds the activity. The second wait needs at least two events above the
        // baseline: one from each instance.
        ScheduleDetailActivity schedule = screen.recreate().get();
        host.until(() -> formEvents() > before + 1, 10000, "the re-created form's event");
        assertNotNull(WorkFlowFormDetalActivityTest.field(schedule.getWindow().getDecorView(), "schTitle"));
    }

    @Test
    public void createsTheScheduleFilledInTheConfiguredForm() {
        Activity main = SignIn.as(host, "zhangsan", "zs123456");
        main.startActivity(new Intent(main, ScheduleDetailActivity.class).putExtra("flag", "0").putExtra("app_id", "209")
                .putExtra("com_schedule_mobileconfig_createview_config", CREATE_VIEW)
                .putExtra("com_schedule_mobileconfig_dropdown_option_manual", "[]"));
        ScheduleDetailActivity schedule = host.waitFor(ScheduleDetailActivity.class);
        host.until(() -> WorkFlowFormDetalActivityTest.field(schedule.getWindow().getDecorView(), "schTitle") != null, 10000, "the form");
        // The store's next id makes the title unique, so the lookup by title can only match this
        // run's schedule.
        String title = "季度总结会" + store.nextId();
        EditText box = WorkFlowFormDetalActivityTest.field(schedule.getWindow().getDecorView(), "schTitle");
        box.requestFocus();
        box.setText(title);

        pickTime(schedule, "开始时间：", false);
        // The end time is moved a year or more ahead, so it comes after the start time picked
        // unchanged above.
        pickTime(schedule, "结束时间：", true);

        schedule.findViewById(R.id.function).performClick();
        host.step();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The menu entry is found by its "create" tag, not by its text.
        withTag(menu, "create").performClick();
        host.step();
        host.until(() -> store.find("schedules", "schTitle", title) != null, 10000, "the saved schedule");
        JSONObject saved = store.find("schedules", "schTitle", title);
        // The saved row must carry a begin time as well as the title.
        assertNotNull(saved.getString("schBeginTime"));
    }
}
