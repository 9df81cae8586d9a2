package com.welbefen.kit.plugin.android.health;

import android.content.Context;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.health.MXHealth;
import com.welbefen.kit.plugin.android.MXPlugin;

/**
 * The native app plugin of the health (step ranking) app: its launcher in the app's
 * android/config.properties. Starting it opens the page that appData names (health_open_path),
 * installing it starts the step counter and uninstalling stops it.
 */
public class Health extends MXPlugin {

    @Override
    public void start(Context context, MXAppInfo appInfo, String globalData, String appData) {
        super.start(context, appInfo, globalData, appData);
        MXHealth.getInstance().startActivity(context, appInfo, appData);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        MXHealth.getInstance().startSensorService(context);
    }

    @Override
    public void uninstall(Context context, MXAppInfo appInfo) {
        super.uninstall(context, appInfo);
        MXHealth.getInstance().unInstallApp(context, appInfo);
    }
}
