/*
 * Keeps at most one Home-key receiver per context in a static map. The map keys registration and
 * unregistration by the same context.
 */
package lorravan.com.componentlibrary.receive;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个界面在创建时登记一个 Home 键监听，销毁时注销
 */
public class RegistOrUnRegisterReceive {
    private static final Map<Context, HomeKeyEventReceive> RECEIVERS = new HashMap<>();

    public static void registerHomeKeyEventReceive(Context context) {
        // A second register call for the same context returns here, so one screen never ends up
        // with two receivers.
        if (RECEIVERS.containsKey(context)) {
            return;
        }
        HomeKeyEventReceive receive = new HomeKeyEventReceive();
        context.registerReceiver(receive, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        RECEIVERS.put(context, receive);
    }

    public static void unRegisterHomeKeyEventReceive(Context context) {
        // The entry is removed before unregistering. An unregister call with no matching register,
        // or a repeated one, therefore does nothing.
        HomeKeyEventReceive receive = RECEIVERS.remove(context);
        if (receive != null) {
            context.unregisterReceiver(receive);
        }
    }
}
