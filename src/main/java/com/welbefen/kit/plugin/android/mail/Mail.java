package com.welbefen.kit.plugin.android.mail;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

/**
 * The native app plugin of the mail app (the app-center app with scheme "mail://"): its launcher
 * in the app's android/config.properties. Starting it opens mail through AppLoadingActivity, at
 * the account whose address appData carries as "authority" (the chat list's mail conversation),
 * else at the default account; without accounts that starts the setup. Needs the mail licence.
 */
public class Mail extends MXPlugin {

    @Override
    public void start(Context context, MXAppInfo appInfo, String globalData, String appData) {
        super.start(context, appInfo, globalData, appData);
        if (!featureEnable(context, MXConstants.MXLicensedModules.MX_LICENSED_MODULES_MAIL, true)) {
            return;
        }
        String email = null;
        if (!TextUtils.isEmpty(appData)) {
            for (String param : appData.split("&")) {
                if (param.startsWith("authority=")) {
                    email = param.substring("authority=".length());
                }
            }
        }
        if (email == null) {
            AppLoadingActivity.loadApp(context, appInfo);
        } else {
            AppLoadingActivity.loadApp(context, appInfo, email);
        }
    }
}
