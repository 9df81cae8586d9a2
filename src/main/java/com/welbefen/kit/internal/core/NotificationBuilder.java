/*
 * Creates the foreground-service notification: on Android 8 and later it first registers a
 * minimum-importance channel named after the app, then builds a minimum-priority notification
 * titled with the app name.
 */
package com.welbefen.kit.internal.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welbefen.kit.utils.ResourceUtil;

/**
 * The low-importance notification that the push services show while they run in the
 * foreground (Android 8 and later need one, on its own channel).
 */
public class NotificationBuilder {

	/**
	 * Fixed id, so every call reuses one channel instead of adding a new one.
	 */
	private static final String CHANNEL_ID = "mx_push_service";

	private final Context context;

	public NotificationBuilder(Context context) {
		this.context = context;
	}

	public Notification buildNotification() {
		String appName = ResourceUtil.getAppName(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_MIN));
		}
		// getIdentifier returns 0 when the app ships no drawable of that name; the check below
		// then falls back to the application's icon.
		int smallIconId = context.getResources().getIdentifier("notification_small_icon", "drawable", context.getPackageName());
		return new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(smallIconId > 0 ? smallIconId : context.getApplicationInfo().icon)
				.setContentTitle(appName)
				.setPriority(NotificationCompat.PRIORITY_MIN)
				.build();
	}
}
