package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

/**
 * Opens one kind of app-center app (native, remote or plugin). AppCenterController picks the
 * launcher by the app's type.
 */
public interface AppLauncher {

    void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
            AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener, String params);

    /**
     * With a password listener the launcher hands over to it instead of opening the app.
     */
    void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
            AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener, String params,
            AppCenterManager.OnPasswordVerityListener onoPasswordVerityListener);

    void launch(Context context, AppInfo appInfo);
}
