/*
 * Supplies the analytics channel from the build flavor and the app key from the UMENG_APPKEY
 * manifest meta-data.
 */
package com.mireto.qimofang;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 统计 SDK 的渠道和 AppKey：渠道取构建的 flavor，AppKey 取清单里的 UMENG_APPKEY
 */
public class ChannelUtil {

    public static String getChannel(Context context) {
        return BuildConfig.FLAVOR;
    }

    public static String getUmengKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data, a missing key and an unknown package all yield an empty string
            // rather than null.
            return info.metaData == null ? "" : info.metaData.getString("UMENG_APPKEY", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
