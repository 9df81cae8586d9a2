/*
 * Turns a schedule alarm broadcast into a notification that opens ScheduleDetailActivityNew with
 * all the alarm's extras copied over. The "sch_id" extra, parsed as an integer, is both the
 * PendingIntent request code and the notification id. Alarms for different schedules therefore
 * keep separate notifications, while a repeat for the same schedule replaces its notification and,
 * through FLAG_UPDATE_CURRENT, its extras.
 */
package lorravan.com.componentlibrary.proxy.BroadcastReceiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ScheduleDetailActivityNew;
import lorravan.com.componentlibrary.unit.NotificationUtils;

/**
 * 日程提醒：ScheduleUtils.setAlarmTime 定的闹钟到点时发通知，点开看这条日程
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be a decimal integer string; null or other text makes Integer.parseInt throw
        // NumberFormatException.
        String schId = intent.getStringExtra("sch_id");
        Intent detail = new Intent(context, ScheduleDetailActivityNew.class).putExtras(intent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent open = PendingIntent.getActivity(context, Integer.parseInt(schId), detail,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationUtils notifications = new NotificationUtils(context);
        String title = intent.getStringExtra("title");
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        Notification notification = notifications.setContentIntent(open).setDefaults(Notification.DEFAULT_ALL)
                .setTicker(title).setFlags(Notification.FLAG_AUTO_CANCEL)
                .getNotification(title, context.getString(R.string.app_name), R.drawable.ic_launcher);
        notifications.getManager().notify(Integer.parseInt(schId), notification);
    }
}
