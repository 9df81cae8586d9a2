/*
 * Robolectric tests that drive the schedule create and edit screen the way a user does: sign in
 * with SignIn, reach the screen directly or through the detail or day list, fill its fields, tap
 * the complete button, then wait through host until the screen finishes or the list shows the
 * result. Outcomes are checked in the backend store and, for the reminder, in Robolectric's shadow
 * alarm manager. Every test signs in before the screen opens, either itself or through
 * editACopyOf3001. The field texts are set directly rather than through the date pickers.
 */
package lorravan.com.componentlibrary.schedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ScheduleDetailActivityNew;
import lorravan.com.componentlibrary.activity.ScheduleDetailActivityNewTest;
import lorravan.com.componentlibrary.activity.ScheduleMainActivity;
import lorravan.com.componentlibrary.activity.ScheduleMainActivityTest;
import lorravan.com.componentlibrary.fragment.UserChooseChildFragmentTest;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** 新建/编辑日程: saved to the server, with the local reminder alarm set before the start. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCreatActivityTest {
    /**
     * The application context Robolectric supplies; activities are started from it and the alarm
     * service is looked up on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All waiting goes through host.until(condition, timeout in ms, description) and host.waitFor,
     * so every helper and test shares this one instance.
     */
    private final AppHost host = new AppHost();

    /** Picks the reminder in its picker as the user does (the choices come from the server's dictionary). */
    private void pickReminder(ScheduleCreatActivity screen, int position) {
        // The picker is reopened on each try because its wheel holds only the reminder choices
        // loaded so far; asking for position 3 while the maximum is still 0 fails this try, and
        // host.until retries for up to 10000 ms.
        host.until(() -> {
            screen.findViewById(R.id.ll_tixing).performClick();
            Dialog picker = SignIn.shownDialog();
            NumberPicker wheel = find(picker.getWindow().getDecorView(), NumberPicker.class);
            // The comparison is >=, so a position equal to the wheel's last value is accepted.
            if (wheel.getMaxValue() >= position) {
                wheel.setValue(position);
                ScheduleMainActivityTest.click(picker.getWindow().getDecorView(), "确定");
                return true;
            }
            // The dialog is closed before the retry so the next try opens a new picker with
            // whatever choices have loaded since.
            picker.dismiss();
            return false;
        }, 10000, "the reminder choices");
    }

    /**
     * Depth-first search that tests the view itself before its children, visiting children in
     * index order; it returns the first instance of type, or null when the subtree holds none.
     */
    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The shadow records the alarms the app sets without firing them, so a test can read their
     * trigger time and PendingIntent.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Copies schedule 3001 under a new id and title, signs in and taps 编辑 on its detail. */
    private ScheduleCreatActivity editACopyOf3001(String schId, String title) {
        // The copy is stored before sign-in and the detail screen start, so the detail can load it
        // by its new id.
        ScheduleDetailActivityNewTest.copyOf3001(schId, title);
        SignIn.as(host, "zhangsan", "zs123456");
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
        // not from an activity.
        app.startActivity(new Intent(app, ScheduleDetailActivityNew.class).putExtra("sch_id", schId).putExtra("app_id", "202")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ScheduleDetailActivityNew detail = host.waitFor(ScheduleDetailActivityNew.class);
        // Waiting for the title line means 编辑 is tapped only after the detail's data has arrived
        // and been shown.
        host.until(() -> host.texts().contains("日程主题：" + title), 10000, "the detail");
        ScheduleMainActivityTest.click(detail.getWindow().getDecorView(), "编辑");
        return host.waitFor(ScheduleCreatActivity.class);
    }

    @Test
    public void aNewScheduleIsSavedAndItsReminderAlarmIsSetTenMinutesBeforeTheStart() throws Exception {
        SignIn.as(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, ScheduleCreatActivity.class).putExtra("app_id", "202").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ScheduleCreatActivity screen = host.waitFor(ScheduleCreatActivity.class);
        ((EditText) screen.findViewById(R.id.tv_schedule_theme)).setText("项目评审");
        ((TextView) screen.findViewById(R.id.tv_start_time)).setText("2024年05月20日 09:00");
        ((TextView) screen.findViewById(R.id.tv_end_time)).setText("2024年05月20日 10:30");
        ((EditText) screen.findViewById(R.id.et_didian)).setText("二楼会议室");
        ((EditText) screen.findViewById(R.id.tv_beizhu)).setText("带上材料");
        // Position 3 is stored as firstRemind 3, and the alarm is expected 10 minutes early.
        pickReminder(screen, 3);
        screen.findViewById(R.id.tv_right_complete).performClick();
        // isFinishing turns true when the screen closes itself after the save, so the store is
        // read only after that.
        host.until(screen::isFinishing, 10000, "the save");

        // The saved record is found by its title, because the new schedule's id is set only when
        // the save happens.
        JSONObject saved = Backend.server().store().find("schedules", "schTitle", "项目评审");
        // createBy is the signed-in user's id.
        assertEquals("1001", saved.getString("createBy"));
        // The display text "yyyy年MM月dd日 HH:mm" in the field is saved in the form "yyyy-MM-dd
        // HH:mm".
        assertEquals("2024-05-20 09:00", saved.getString("schBeginTime"));
        assertEquals("2024-05-20 10:30", saved.getString("schEndTime"));
        assertEquals("二楼会议室", saved.getString("schPlace"));
        assertEquals("带上材料", saved.getString("remark"));
        assertEquals(3, saved.getIntValue("firstRemind"));
        // The expected trigger is computed from the same start time: start minus 10 * 60 * 1000 =
        // 600000 ms.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-20 09:00").getTime();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(start - 10 * 60 * 1000, alarm.triggerAtTime);
        // The alarm's PendingIntent carries the saved schedule's id as sch_id, which ties the
        // reminder to the server's record.
        assertEquals(saved.getString("schId"), shadowOf(alarm.operation).getSavedIntent().getStringExtra("sch_id"));
    }

    /** 新建 on the day list with 李四 picked in the people picker: saved for the creator and 李四, listed with both. */
    @Test
    public void aNewScheduleWithAPickedParticipantIsSavedAndListedForBoth() {
        // The organisation must be synced first, or the people picker has no departments to pick
        // from.
        SignIn.as(host, "zhangsan", "zs123456");
        UserChooseChildFragmentTest.waitForOrganisation(host);
        app.startActivity(new Intent(app, ScheduleMainActivity.class).putExtra("app_id", "202").putExtra("Type", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ScheduleMainActivity main = host.waitFor(ScheduleMainActivity.class);
        // The empty-list text shows that today's list has loaded before 新建 is tapped.
        host.until(() -> host.texts().contains("当前没有日程"), 10000, "today's (empty) list");
        ScheduleMainActivityTest.click(main.getWindow().getDecorView(), "新建");
        ScheduleCreatActivity screen = host.waitFor(ScheduleCreatActivity.class);
        // The date is formatted like the time fields, so the schedule falls on the day the list is
        // showing.
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date());
        ((EditText) screen.findViewById(R.id.tv_schedule_theme)).setText("项目碰头会");
        ((TextView) screen.findViewById(R.id.tv_start_time)).setText(today + " 09:00");
        ((TextView) screen.findViewById(R.id.tv_end_time)).setText(today + " 10:00");
        screen.findViewById(R.id.ll_canyuren).performClick();
        UserChooseChildFragmentTest.pick(host, "财务部", "李四");
        // After the picker closes, the create screen is looked up again so the tap reaches the
        // instance that is now current.
        host.waitFor(ScheduleCreatActivity.class).findViewById(R.id.tv_right_complete).performClick();
        // Both parts of the condition are needed: the list is current again and it shows the new
        // title.
        host.until(() -> host.current() == main && host.texts().contains("项目碰头会"), 10000, "the saved schedule in the list");

        // The participant line names the creator first, then the picked person, joined by a
        // full-width comma.
        assertTrue(host.texts().contains("参与人：张三，李四"));
        JSONObject saved = Backend.server().store().find("schedules", "schTitle", "项目碰头会");
        // participants keeps that order: the creator's id, then the picked person's id.
        assertEquals(JSONArray.parseArray("[\"1001\",\"1002\"]"), saved.getJSONArray("participants"));
    }

    @Test
    public void anEndBeforeTheStartIsRefusedWithoutSaving() {
        SignIn.as(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, ScheduleCreatActivity.class).putExtra("app_id", "202").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ScheduleCreatActivity screen = host.waitFor(ScheduleCreatActivity.class);
        ((EditText) screen.findViewById(R.id.tv_schedule_theme)).setText("倒序的日程");
        ((TextView) screen.findViewById(R.id.tv_start_time)).setText("2024年05月20日 09:00");
        ((TextView) screen.findViewById(R.id.tv_end_time)).setText("2024年05月20日 08:00");
        screen.findViewById(R.id.tv_right_complete).performClick();
        // A single step is enough for the click and its toast to run; nothing is awaited because
        // nothing should be saved.
        host.step();

        // The start screen's delayed storage toast may come after the refusal, so it need not be the latest.
        assertTrue(ShadowToast.showedToast("结束时间不能早于开始时间"));
        // No record with this title exists, so the refusal happens before any request is sent.
        assertNull(Backend.server().store().find("schedules", "schTitle", "倒序的日程"));
    }

    /** 编辑 on the detail screen opens this one with the detail's JSON; the change goes to the same schedule. */
    @Test
    public void editingFromTheDetailUpdatesTheSameScheduleAndKeepsItsParticipants() {
        ScheduleCreatActivity screen = editACopyOf3001("3103", "待修改的会");
        // The fields are filled from the detail's JSON before any change, so the title and start
        // time show the copy's values.
        assertEquals("待修改的会", ((EditText) screen.findViewById(R.id.tv_schedule_theme)).getText().toString());
        assertEquals("2024年05月08日 09:00", ((TextView) screen.findViewById(R.id.tv_start_time)).getText().toString());
        ((EditText) screen.findViewById(R.id.tv_schedule_theme)).setText("改期的会");
        // Changing the reminder as well makes the update go through the picker path too.
        pickReminder(screen, 3);
        screen.findViewById(R.id.tv_right_complete).performClick();
        host.until(screen::isFinishing, 10000, "the update");

        JSONObject s = Backend.server().store().find("schedules", "schId", "3103");
        assertEquals("改期的会", s.getString("schTitle"));
        // The participants are unchanged even though the participant row was never touched.
        assertEquals(JSONArray.parseArray("[\"1001\",\"1002\"]"), s.getJSONArray("participants"));
    }

    /** 编辑 with a new place typed: the update saves the typed place. */
    @Test
    public void editingThePlaceSavesTheTypedPlace() {
        ScheduleCreatActivity screen = editACopyOf3001("3104", "换地点的会");
        ((EditText) screen.findViewById(R.id.et_didian)).setText("五楼会议室");
        screen.findViewById(R.id.tv_right_complete).performClick();
        host.until(screen::isFinishing, 10000, "the update");

        // The place is read from the record with the same id, which shows the edit updated that
        // schedule rather than creating a new one.
        assertEquals("五楼会议室", Backend.server().store().find("schedules", "schId", "3104").getString("schPlace"));
    }

    /** 办公室 picked for the visible scope, then 李四 as participant: each row shows its own pick. */
    @Test
    public void aParticipantPickedAfterTheScopeDepartmentsIsShownInTheParticipantRow() {
        SignIn.as(host, "zhangsan", "zs123456");
        UserChooseChildFragmentTest.waitForOrganisation(host);
        app.startActivity(new Intent(app, ScheduleCreatActivity.class).putExtra("app_id", "202").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ScheduleCreatActivity screen = host.waitFor(ScheduleCreatActivity.class);
        ((TextView) screen.findViewById(R.id.tv_kejianfanwei)).setText("部分公开");
        screen.findViewById(R.id.ll_kejianfanwei_department).performClick();
        UserChooseChildFragmentTest.pick(host, "办公室");
        // The same screen instance comes back after each picker closes, so screen can still be
        // used for the checks below.
        host.waitFor(ScheduleCreatActivity.class).findViewById(R.id.ll_canyuren).performClick();
        UserChooseChildFragmentTest.pick(host, "财务部", "李四");
        host.waitFor(ScheduleCreatActivity.class);

        // Each row keeps only its own pick: the participant choice does not overwrite the
        // department row, and the department does not appear among the participants.
        assertEquals("办公室", ((TextView) screen.findViewById(R.id.tv_kejianfanwei_department)).getText().toString());
        assertEquals("李四", ((TextView) screen.findViewById(R.id.tv_canyuren)).getText().toString());
    }
}
