/*
 * Checks with Robolectric that ScheduleUtils.setAlarmTime schedules an alarm at the given time,
 * and that firing it posts a notification whose tap opens ScheduleDetailActivityNew for that
 * schedule.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import lorravan.com.componentlibrary.activity.ScheduleDetailActivityNew;

@RunWith(RobolectricTestRunner.class)
public class ScheduleUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A schedule's reminder: the alarm set at creation posts a notification that opens that schedule. */
    @Test
    public void theReminderAlarmPostsANotificationThatOpensTheSchedule() throws Exception {
        // One minute ahead, so the alarm lies in the future; the exact value must match the
        // scheduled trigger time.
        long at = System.currentTimeMillis() + 60_000;
        // Here 42 reappears as the notification id and the sch_id extra, 209 as the app_id extra,
        // and the title as the content text.
        ScheduleUtils.setAlarmTime(app, at, "209", "42", "{}", "[]", "0", "季度总结会", "2");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());

        // Sends the alarm's PendingIntent directly, as the alarm going off would.
        alarm.operation.send();
        // Idling the main looper runs the delivered broadcast, so the notification exists before
        // it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(42);
        assertEquals("季度总结会", shadowOf(shown).getContentText().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ScheduleDetailActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals("42", open.getStringExtra("sch_id"));
        assertEquals("209", open.getStringExtra("app_id"));
    }
}
