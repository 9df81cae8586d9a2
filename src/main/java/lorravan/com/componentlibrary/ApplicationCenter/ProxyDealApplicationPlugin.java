package lorravan.com.componentlibrary.ApplicationCenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.AppVersion;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.myEnum.ApplicationEnum;

/**
 * Opens an app of the app centre through the plugin of its type, unless it first has to be
 * downloaded or may be upgraded.
 */
public class ProxyDealApplicationPlugin {

    /** The app has to be downloaded before it can be opened. */
    public static final int DOWNLOAD = 1;
    /** A newer version can be installed; set isUpdate to open the current one. */
    public static final int UPGRADE = 2;
    /** The app was opened. */
    public static final int OPENED = 0;

    /** apk_flag of an app whose newest version is installed. */
    private static final int FLAG_CURRENT = 3;
    /** apk_flag of an installed app with a newer version. */
    private static final int FLAG_UPGRADE = 1;
    /** apk_flag of an app that is not installed. */
    private static final int FLAG_NOT_INSTALLED = 0;

    private final Context context;

    public ProxyDealApplicationPlugin(Context context) {
        this.context = context;
    }

    /**
     * Returns DOWNLOAD or UPGRADE for an app with a version to install, otherwise opens it and
     * returns OPENED. Throws for no app or an app type without a plugin.
     */
    public int applicationCenterProxy(AppInfo appInfo) throws NotApplicationException {
        if (appInfo == null) {
            throw new NotApplicationException("no application");
        }
        // Only an app delivered as an Android package is installed (interceptAPK sets its flag).
        if (appInfo.getmAppVersion() != null && !TextUtils.isEmpty(appInfo.getmAppVersion().getPackage_name())) {
            if (appInfo.getApk_flag() == FLAG_NOT_INSTALLED) {
                return DOWNLOAD;
            }
            if (appInfo.getApk_flag() == FLAG_UPGRADE && !appInfo.isUpdate()) {
                return UPGRADE;
            }
        }
        Class plugin = ApplicationEnum.getAppIdApplicationObserver(String.valueOf(appInfo.getApp_type()));
        if (plugin == null) {
            throw new NotApplicationException("no plugin for application type " + appInfo.getApp_type());
        }
        try {
            ((ApplicationPlugin) plugin.newInstance()).openApplication(context, appInfo);
        } catch (InstantiationException | IllegalAccessException | ClassCastException e) {
            throw new NotApplicationException("cannot open application type " + appInfo.getApp_type() + ": " + e);
        }
        return OPENED;
    }

    /**
     * For an app delivered as an Android package, sets apk_flag from what is installed on the
     * device: not installed, installed but older than the newest version, or current.
     */
    public void interceptAPK(AppInfo appInfo) {
        AppVersion version = appInfo == null ? null : appInfo.getmAppVersion();
        if (version == null || TextUtils.isEmpty(version.getPackage_name())) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(version.getPackage_name(), 0);
            appInfo.setApk_flag(info.versionCode < version.getVersion_number() ? FLAG_UPGRADE : FLAG_CURRENT);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo.setApk_flag(FLAG_NOT_INSTALLED);
        }
    }
}
