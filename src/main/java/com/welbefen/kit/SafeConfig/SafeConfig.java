/*
 * Holds app-wide security settings read from resource config. When a config flag enables it, it
 * also watches connectivity changes so that joining Wi-Fi, or an APN outside an allowed list,
 * opens a blocking dialog activity. Callers get the one instance through getInstance and must call
 * init with a Context before reading the copy-message flag. They may call unregisterWifiReceiver
 * to detach the listener that init registered.
 */
package com.welbefen.kit.SafeConfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welbefen.kit.R;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.Arrays;
import java.util.List;

public class SafeConfig {

  private static SafeConfig safeConfig;
  /**
   * Null unless init found the Wi-Fi exit flag on; unregisterWifiReceiver uses that null to decide
   * whether there is anything to detach.
   */
  private BroadcastReceiver wifiReceiver;
  /**
   * Context given to init; the receiver is registered on it, the dialog is started from it, and
   * unregisterWifiReceiver unregisters through it.
   */
  private Context mContext;
  /**
   * False until init runs; init then sets it from config, passing true as the fallback argument.
   */
  private boolean isAllowCircleAndWebCopyMessage;


  /**
   * 构造函数
   */
  private SafeConfig() {
  }

  /**
   * Double-checked lazy creation: the outer null test avoids taking the lock after the first call,
   * and the inner test stops two threads that both passed the outer test from each creating an
   * instance.
   */
  public static SafeConfig getInstance() {
    if (safeConfig == null) {
      synchronized (SafeConfig.class) {
        if (safeConfig == null) {
          safeConfig = new SafeConfig();
        }
      }
    }
    return safeConfig;
  }

  public void init(final Context context) {
    mContext = context;
    // When this flag is false no receiver is built, so wifiReceiver stays null and
    // unregisterWifiReceiver does nothing.
    boolean isWifiEnable = ResourceUtil.getConfBoolean(context, "mx_is_wifi_exit_app", false);
    if (isWifiEnable) {
      wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // 监听网络连接状态的变化
          if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and the check below
            // then does nothing.
            NetworkInfo networkInfo = cManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) { // 处于连接状态
              // 连上wifi或不在允许的APN列表中时弹出提示
              List<String> apns = Arrays.asList(context.getResources().getStringArray(R.array.apn_name));
              // Either condition alone triggers the dialog: any Wi-Fi connection, even one whose
              // extra info appears in apn_name, or a non-Wi-Fi network whose extra info is not in
              // that array.
              if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI) || !apns.contains(networkInfo.getExtraInfo())) {
                Intent dialogIntent = new Intent(mContext, SafeDialogActivity.class);
                // mContext need not be an Activity, and starting an activity from a non-Activity
                // context requires the new-task flag.
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(dialogIntent);
              }
            }
          }

        }
      };
      // 创建一个IntentFilter对象
      IntentFilter intentFilter = new IntentFilter();
      // 指定BroadcastReceiver监听的Action
      intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      // 注册BroadcastReceiver
      context.registerReceiver(wifiReceiver, intentFilter);
    }
    // Read on every init call, whatever the Wi-Fi flag was.
    isAllowCircleAndWebCopyMessage = ResourceUtil.getConfBoolean(context, "mx_is_allow_circle_and_web_copy_message", true);
  }

  public boolean isAllowCircleAndWebCopyMessageEnabled() {
    return isAllowCircleAndWebCopyMessage;
  }

  public void unregisterWifiReceiver() {
    if (wifiReceiver != null) {
      // Works only after init, since it unregisters through mContext, the context the receiver was
      // registered on.
      mContext.unregisterReceiver(wifiReceiver);
    }

  }
}
