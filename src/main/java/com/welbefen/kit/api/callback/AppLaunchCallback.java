package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXAppInfo;

/**
 * Progress of launching an app-center app.
 */
public interface AppLaunchCallback extends MXApiCallback {

    /** The app is not installed yet; the caller decides how to install it. */
    void onAppNeedInstall(MXAppInfo appInfo);

    /** The app must be upgraded before it starts; the caller decides how. */
    void onAppNeedUpgrade(MXAppInfo appInfo);
}
