package lorravan.com.componentlibrary.unit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Builds the app's notifications on its own channel; the setters collect the options and
 * getNotification builds the notification from them.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "lorravan_message";

    private final Context context;
    private final NotificationManager manager;
    private PendingIntent contentIntent;
    private int defaults;
    private String ticker;
    private int flags;
    private boolean onlyAlertOnce;
    private RemoteViews content;

    public NotificationUtils(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知",
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public NotificationManager getManager() {
        return manager;
    }

    public NotificationUtils setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public NotificationUtils setDefaults(int defaults) {
        this.defaults = defaults;
        return this;
    }

    public NotificationUtils setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    /**
     * Notification flags such as Notification.FLAG_AUTO_CANCEL.
     */
    public NotificationUtils setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public NotificationUtils setOnlyAlertOnce(boolean onlyAlertOnce) {
        this.onlyAlertOnce = onlyAlertOnce;
        return this;
    }

    public NotificationUtils setContent(RemoteViews content) {
        this.content = content;
        return this;
    }

    public Notification getNotification(String text, String title, int icon) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setTicker(ticker)
                .setDefaults(defaults).setOnlyAlertOnce(onlyAlertOnce).setWhen(System.currentTimeMillis());
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (content != null) {
            builder.setContent(content);
        }
        Notification notification = builder.build();
        notification.flags |= flags;
        return notification;
    }
}
