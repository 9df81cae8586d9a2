/*
 * Base type for plugins: its lifecycle hooks do nothing by default and handleSettingLauncher
 * returns false, so a subclass overrides only the calls it needs. featureEnable gives every
 * subclass one shared license check.
 */
package com.welbefen.kit.plugin.android;

import android.content.Context;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.common.util.WBSysUtils;

public abstract class MXPlugin {

    public void init(Context context) {
    }

    public void start(Context context, MXAppInfo appInfo, String appUrl) {
    }

    public void start(Context context, MXAppInfo appInfo, String feature, String appUrl) {
    }

    /**
     * 处理应用的设置和启动
     */
    public boolean handleSettingLauncher(Context context, MXAppInfo appInfo, int groupID) {
        return false;
    }

    public void uninstall(Context context, MXAppInfo appInfo) {
    }

    /**
     * Asks MXAPI whether the license code is enabled. When it is not and toastIfDisable is true,
     * it shows the license message as a short toast, then returns false.
     */
    protected boolean featureEnable(Context context, String licenseCode, boolean toastIfDisable) {
        boolean enable = MXAPI.getInstance(context).isFeatureEnable(context, licenseCode);
        if (!enable && toastIfDisable) {
            WBSysUtils.toast(context, R.string.mx_license_content, Toast.LENGTH_SHORT);
        }
        return enable;
    }
}
