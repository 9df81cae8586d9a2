/*
 * Sets the unread count on the launcher icon by broadcasting the badge update action with this
 * app's package and launcher activity.
 */
package lorravan.com.componentlibrary.client.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标上的未读数，以启动器通行的广播设置
 */
public class BadgeUtil {

    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launchable activity there is no component to name, so nothing is sent.
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        ComponentName component = launch.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }

    public static void resetBadgeCount(Context context) {
        // A count of 0 is sent to clear the badge.
        setBadgeCount(context, 0);
    }
}
