/*
 * Launches an installed Android package named in the app's version info, or shows a toast instead.
 */
package com.lorravan.proxy.plugin;

import android.content.Context;
import android.content.Intent;

import lorravan.com.componentlibrary.ApplicationCenter.ApplicationPlugin;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.unit.ToastUtils;

/**
 * 原生应用：启动设备上已安装的安卓包
 */
public class NativePlugin implements ApplicationPlugin {

    @Override
    public void openApplication(Context context, AppInfo appInfo) {
        // A missing app version, a missing package name and a missing launch intent all end in the
        // same toast.
        String packageName = appInfo.getmAppVersion() == null ? null : appInfo.getmAppVersion().getPackage_name();
        Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastUtils.showToast(context, "应用未安装");
            return;
        }
        // The flag lets startActivity work from a non-Activity context, which Android otherwise
        // rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
