/*
 * Opens an app by mapping its AppInfo to an ApplicationAllEnum value, then passing that value to
 * ClentAppUnit.setActivity with an empty parameter map. Subclasses change only the mapping, by
 * overriding getApplicationEnum.
 */
package com.lorravan.proxy.plugin;

import android.content.Context;

import lorravan.com.componentlibrary.ApplicationCenter.ApplicationPlugin;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.proxy.managerApp.ClentAppUnit;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;

import java.util.HashMap;

/**
 * 客户端自带的应用：按应用代码找到客户端页面打开(代码不认识的按插件 CJ 打开)
 */
public class ClentAppPlugin implements ApplicationPlugin {

    @Override
    public void openApplication(Context context, AppInfo appInfo) {
        ApplicationAllEnum appEnum = getApplicationEnum(appInfo);
        // The AppInfo is stored on the enum constant itself, which is shared, so it stays there
        // until the next open of that constant overwrites it.
        appEnum.mAppInfo = appInfo;
        try {
            ClentAppUnit.getInstance(context).setContext(context).setActivity(appEnum, new HashMap<String, Object>());
        } catch (NotApplicationException e) {
            e.printStackTrace();
        }
    }

    protected ApplicationAllEnum getApplicationEnum(AppInfo appInfo) {
        return ApplicationAllEnum.getAppIdToEnum(appInfo);
    }
}
