/*
 * Creates the plugin class configured for a native app and forwards launch, uninstall, settings
 * and init calls to it. Each public method first reads the app's "native" plugin config by app id,
 * then calls instantiatePlugin with the configured launcher class name. A new plugin instance is
 * built on every call; none is kept between calls. Three of the methods also copy the app's id,
 * app id, name and avatar into an MXAppInfo before calling the plugin. When the plugin cannot be
 * created, the method logs and returns, and only launch also shows a toast.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.exception.MXException;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;

public class NativePluginExcutor {

    /**
     * Created lazily by getInstance on the first call and reused after that.
     */
    private static NativePluginExcutor instance;

    public static NativePluginExcutor getInstance() {
        if (instance == null) {
            instance = new NativePluginExcutor();
        }
        return instance;
    }

    /**
     * 启动
     * 
     * @param context
     * @param info     app info
     * @param listener
     * @param sourceJson
     */
    public void launch(Context context, final AppInfo info, final AppCenterManager.OnAPPLaunchListener listener, String sourceJson) {
        // The config is looked up by the app's app id, not by its numeric id; the launcher class
        // name and the launcher params come from it.
        AppPluginConfig config = AppcenterUtils.getAPPConfig(context, "native", info.getApp_id(), false);
        String launcherClassName = config.getLauncher();
        String launcher_params = config.getLauncher_params();

        MXPlugin plugin = null;
        try {
            // instantiatePlugin throws instead of returning null, so every creation failure ends
            // here with the launch-failure toast and no plugin call.
            plugin = instantiatePlugin(launcherClassName);
        } catch (MXException e) {
            WBSysUtils.toast(context, context.getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
            e.printStackTrace();
            return;
        }
        // Only these four fields reach the plugin; other AppInfo data such as the URL or version
        // is not passed on.
        MXAppInfo appInfo = new MXAppInfo();
        appInfo.setId(info.getId());
        appInfo.setAppID(info.getApp_id());
        appInfo.setName(info.getName());
        appInfo.setAvatarUrl(info.getAvatarUrlForCopy());

        if (plugin == null) {
            return;
        }

        // The launcher params from the config and the caller's sourceJson are handed to the plugin
        // without being changed.
        plugin.start(context, appInfo, launcher_params, sourceJson);
    }


    /**
     * Uses the same creation path as launch, but a failure only prints the stack trace and shows
     * nothing to the user.
     */
    public void uninstallNativeApp(Context context, final AppInfo info) {
        AppPluginConfig config = AppcenterUtils.getAPPConfig(context, "native", info.getApp_id(), false);
        String launcherClassName = config.getLauncher();
        MXPlugin plugin = null;
        try {
            plugin = instantiatePlugin(launcherClassName);
        } catch (MXException e) {
            e.printStackTrace();
            return;
        }
        MXAppInfo appInfo = new MXAppInfo();
        appInfo.setId(info.getId());
        appInfo.setAppID(info.getApp_id());
        appInfo.setName(info.getName());
        appInfo.setAvatarUrl(info.getAvatarUrlForCopy());
        plugin.uninstall(context, appInfo);
    }

    /**
     * Returns false when the plugin cannot be created; otherwise it returns the plugin's own
     * answer for this conversation.
     */
    public boolean handleSettingLauncher(Context context, AppInfo appInfo, int conversationID) {
        AppPluginConfig config = AppcenterUtils.getAPPConfig(context, "native", appInfo.getApp_id(), false);
        String launcherClassName = config.getLauncher();

        MXPlugin plugin = null;
        try {
            plugin = instantiatePlugin(launcherClassName);
        } catch (MXException e) {
            e.printStackTrace();
            return false;
        }
        MXAppInfo mxAppInfo = new MXAppInfo();
        mxAppInfo.setId(appInfo.getId());
        mxAppInfo.setAppID(appInfo.getApp_id());
        mxAppInfo.setName(appInfo.getName());
        mxAppInfo.setAvatarUrl(appInfo.getAvatarUrlForCopy());
        return plugin.handleSettingLauncher(context, mxAppInfo, conversationID);
    }

    /**
     * Takes only an app id, so no MXAppInfo is built, and the plugin's init receives just the
     * context.
     */
    public void handleAppInit(Context context, String appID) {
        AppPluginConfig config = AppcenterUtils.getAPPConfig(context, "native", appID, false);
        String launcherClassName = config.getLauncher();
        MXPlugin plugin = null;
        try {
            plugin = instantiatePlugin(launcherClassName);
        } catch (MXException e) {
            e.printStackTrace();
            return;
        }
        plugin.init(context);
    }

    /**
     * A null or empty name, a class that is not an MXPlugin, and any reflection error all end in
     * the same MXException. The class needs a constructor with no arguments that newInstance can
     * call.
     */
    private MXPlugin instantiatePlugin(String className) throws MXException {
        MXPlugin ret = null;
        try {
            Class<?> pluginClass = null;
            if (className != null && !"".equals(className)) {
                pluginClass = Class.forName(className);
            }
            if (pluginClass != null && MXPlugin.class.isAssignableFrom(pluginClass)) {
                Object plugin = pluginClass.newInstance();
                ret = (MXPlugin) plugin;
            }
        } catch (Exception e) {
            // The cause is only printed and logged here; the exception thrown below does not carry
            // it.
            e.printStackTrace();
            MXLog.d("NativePluginExcutor", "Error adding plugin " + className + ".");
        }

        if (ret == null) {
            throw new MXException("Plugin not found");
        }

        return ret;
    }
}
