/*
 * Builds an AppConfig for one app from its stored AppInfo and from files in the app's local
 * directory. plugin.properties supplies the PluginInfo and scheme URL, config.json supplies the
 * AppDetailConfig, and for plugin apps the plugin type picks which AppcenterUtils reader supplies
 * the AppPluginConfig. The overload that takes an app id first reads the AppInfo from the database
 * under the current identity, or identity 0 when there is none. Read errors are printed and leave
 * a part empty or partly filled instead of failing the whole config.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppDetailConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.bean.appstore.PluginInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Properties;

public class AppConfigParser {
    public AppConfig parse(Context context, String appID) {
        int identityID = 0;
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            identityID = currentUser.getCurrentIdentity().getId();
        }
        AppInfo appInfo = DBStoreHelper.getInstance(context).queryAppById(identityID, appID);
        if (appInfo == null) {
            return null;
        }
        return parse(context, appInfo);
    }

    public AppConfig parse(Context context, AppInfo appInfo) {
        if (appInfo == null) {
            return null;
        }
        // PluginInfo is read first because getAppPluginConfig needs its type; when it is null, the
        // config gets no scheme_url and no plugin config.
        PluginInfo pluginInfo = getPluginInfo(context, appInfo);
        AppDetailConfig appDetailConfig = getAppDetailConfig(context, appInfo);
        AppPluginConfig appPluginConfig = getAppPluginConfig(context, appInfo, pluginInfo);
        AppConfig appConfig = new AppConfig();
        if (pluginInfo != null) {
            appConfig.setScheme_url(pluginInfo.getScheme_url());
        }
        appConfig.setAppDetailConfig(appDetailConfig);
        appConfig.setAppInfo(appInfo);
        appConfig.setAppPluginConfig(appPluginConfig);
        appConfig.setAppInfo(appInfo);
        appConfig.setPluginInfo(pluginInfo);
        return appConfig;
    }

    /**
     * Android and plugin apps read config.json from the app path and get null when that file is
     * absent. Other types keep the empty AppDetailConfig created at the start, and so does a Gson
     * failure.
     */
    private AppDetailConfig getAppDetailConfig(Context context, AppInfo appInfo) {
        AppDetailConfig appDetailConfig = new AppDetailConfig();
        switch (appInfo.getType()) {
            case MXConstants.APPType.MXKIT_APP_TYPE_ANDROID:
            case MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN:
                String app_path = AppcenterUtils.getAppPath(appInfo.getApp_id());
                String configPath = app_path + File.separator + "config.json";
                File config = new File(configPath);
                if (!config.exists()) {
                    return null;
                }
                try {
                    appDetailConfig = (new Gson()).fromJson(new BufferedReader(new FileReader(configPath)),
                            AppDetailConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return appDetailConfig;
    }

    /**
     * Remote web apps get null, unknown types get an empty PluginInfo, and android and plugin apps
     * read plugin.properties, getting null when that file is missing.
     */
    private PluginInfo getPluginInfo(Context context, AppInfo appInfo) {
        PluginInfo pluginInfo = new PluginInfo();
        switch (appInfo.getType()) {
            case MXConstants.APPType.MXKIT_APP_TYPE_ANDROID:
            case MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN:
                break;
            case MXConstants.APPType.MXKIT_APP_TYPE_REMOTE_WEB:
                return null;
            default:
                return pluginInfo;
        }
        try {
            String app_path = AppcenterUtils.getAppPath(appInfo.getApp_id());
            String pluginConfigPath = app_path + File.separator + "plugin.properties";
            File pluginFile = new File(pluginConfigPath);
            if (!pluginFile.exists()) {
                return null;
            }
            Properties props = AppcenterUtils.loadConfig(context, pluginConfigPath);
            // Each value has every semicolon removed and is trimmed; for example, a type of "
            // html5; " becomes "html5".
            String type = (String) props.get("type");
            if (!TextUtils.isEmpty(type)) {
                pluginInfo.setType(type.replace(";", "").trim());
            }
            String versionName = (String) props.get("version_name");
            if (!TextUtils.isEmpty(versionName)) {
                pluginInfo.setVersionName(versionName.replace(";", "").trim());
            }
            String versionCode = (String) props.get("version_code");
            if (!TextUtils.isEmpty(versionCode)) {
                versionCode = versionCode.replace(";", "").trim();
            }
            // The check runs again after trimming, so a value made only of semicolons or spaces is
            // not parsed. A value that is not a number throws NumberFormatException, which is
            // caught below and leaves scheme_url unset.
            if (!TextUtils.isEmpty(versionCode)) {
                pluginInfo.setVersionCode(Integer.parseInt(versionCode));
            }
            String scheme_url = (String) props.get("scheme_url");
            if (!TextUtils.isEmpty(scheme_url)) {
                scheme_url = scheme_url.replace(";", "").trim();
            }
            if (!TextUtils.isEmpty(scheme_url)) {
                pluginInfo.setScheme_url(scheme_url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pluginInfo;
    }

    /**
     * Only plugin apps get a config, chosen by plugin type with case ignored: html5 and weex use
     * the web reader with their own type name, and native uses the native reader. Any other type,
     * including a missing one, gives null.
     */
    private AppPluginConfig getAppPluginConfig(Context context, AppInfo appInfo, PluginInfo pluginInfo) {
        if (pluginInfo == null) {
            return null;
        }
        AppPluginConfig appPluginConfig = null;
        switch (appInfo.getType()) {
            case MXConstants.APPType.MXKIT_APP_TYPE_ANDROID:
            case MXConstants.APPType.MXKIT_APP_TYPE_REMOTE_WEB:
                break;
            case MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN:
                String appType = pluginInfo.getType();
                if ("html5".equalsIgnoreCase(appType)) {
                    appPluginConfig = AppcenterUtils.getWebPluginAPPConfig(context, appInfo.getApp_id(), "html5", false);
                } else if ("weex".equalsIgnoreCase(appType)) {
                    appPluginConfig = AppcenterUtils.getWebPluginAPPConfig(context, appInfo.getApp_id(), "weex", false);
                } else if ("native".equalsIgnoreCase(appType)) {
                    appPluginConfig = AppcenterUtils.getNativeAPPConfig(context, appInfo.getApp_id());
                }

                break;
        }
        return appPluginConfig;
    }

}
