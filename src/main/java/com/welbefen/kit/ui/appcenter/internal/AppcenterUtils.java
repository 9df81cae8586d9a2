/*
 * Reads plugin app settings from installed, bundled-asset or debug app folders and turns them into
 * an AppPluginConfig, a version number, a type string or a launch URL. Values are loaded with
 * java.util.Properties, and most keys have every ';' removed and are trimmed before use.
 * getAppPath resolves an installed app's folder, and every installed-app getter builds its file
 * path from it. Asset apps are read through AssetManager instead, and debug apps are read from a
 * separate debug root. Most failures are caught and printed, then returned as an empty config, 0,
 * null or "" rather than thrown.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;

/**
 * Static helpers only; nothing is cached, so each call re-reads the files.
 */
public class AppcenterUtils {

    /**
     * Dispatches on pluginType, ignoring case. html5 honours isAssetApp, weex always reads the
     * installed folder because isAssetApp is forced to false, and native reads the android
     * subfolder. Any other value, including null, returns null instead of an empty config.
     */
    public static AppPluginConfig getAPPConfig(Context context, String pluginType, String appID,
            boolean isAssetApp) {
        if ("html5".equalsIgnoreCase(pluginType)) {
            return getWebPluginAPPConfig(context, appID, "html5", isAssetApp);
        } else if ("weex".equalsIgnoreCase(pluginType)) {
            return getWebPluginAPPConfig(context, appID, "weex", false);
        } else if ("native".equalsIgnoreCase(pluginType)) {
            return getNativeAPPConfig(context, appID);
        }

        return null;
    }

    public static AppPluginConfig getWebPluginAPPConfig(Context context, String appID, String type,
            boolean isAssetApp) {
        AppPluginConfig appPluginConfig = new AppPluginConfig();
        Properties prop = null;
        boolean isHtml = TextUtils.equals(type, "html5");
        String weexConfigPath = "";
        if(!isHtml && TextUtils.equals(type, "weex")) weexConfigPath= "bundlejs";
        else weexConfigPath = "www";
        try {
            if (isAssetApp) {
                InputStream is = context.getAssets()
                        .open("appstore"
                                + File.separator
                                + "plugin"
                                + File.separator
                                + "apps"
                                + File.separator
                                + appID
                                + File.separator
                                + weexConfigPath
                                + File.separator
                                + "config.properties");
                prop = new Properties();
                prop.load(is);
                is.close();
            } else {
                String propertyFile = getAppPath(appID) + File.separator + weexConfigPath+ File.separator
                        + "config.properties";
                if (new File(propertyFile).exists()) {
                    prop = AppcenterUtils.loadConfig(context, propertyFile);
                } else {
                    return appPluginConfig;
                }
            }

            // Parsing is shared with getDebugAppPluginConfig, so installed, asset and debug apps
            // honour the same keys.
            return parseAppPluginConfig(context, appPluginConfig, prop);
        } catch (Exception ex) {
            ex.printStackTrace();
            return appPluginConfig;
        }

    }

    /**
     * Flags count as true only when the cleaned value equals "true" ignoring case, so a missing
     * key means false. For example, "True;" becomes "True", which is true. Colours lose ';' but
     * are not trimmed. launchUrl is set only when non-empty, which leaves the config's own default
     * otherwise. The config object passed in is filled and returned, not copied.
     */
    private static AppPluginConfig parseAppPluginConfig(Context context,
            AppPluginConfig appPluginConfig, Properties prop) {

        String hideWebViewTitle = (String) prop.get("hideWebViewTitle");
        if (hideWebViewTitle != null) {
            hideWebViewTitle = hideWebViewTitle.replace(";", "").trim();
        }
        String hideOptionMenu = (String) prop.get("hideOptionMenu");
        if (hideOptionMenu != null) {
            hideOptionMenu = hideOptionMenu.replace(";", "").trim();
        }
        String hideToolbar = (String) prop.get("hideToolbar");
        if (hideToolbar != null) {
            hideToolbar = hideToolbar.replace(";", "").trim();
        }

        String hideProgressbar = (String) prop.get("hideProgressbar");
        if (hideProgressbar != null) {
            hideProgressbar = hideProgressbar.replace(";", "").trim();
        }

        String navBarColor = (String) prop.get("navBarColor");
        if (!TextUtils.isEmpty(navBarColor)) {
            navBarColor = navBarColor.replace(";", "");
        }
        String popUpMenuBgColor = (String) prop.get("popUpMenuBgColor");
        if (!TextUtils.isEmpty(popUpMenuBgColor)) {
            popUpMenuBgColor = popUpMenuBgColor.replace(";", "");
        }

        // 获取是否开启网页自动旋转属性
        String autoScreenOrientation = (String) prop.get("autoScreenOrientation");
        if (null != autoScreenOrientation) {
            autoScreenOrientation = autoScreenOrientation.replace(";", "").trim();
        } else {
            // 获取默认值
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            int accountID = user != null ? user.getAccount_id() : 0;
            autoScreenOrientation = String.valueOf(MXAPI.getInstance(context)
                    .getScreenOrientation(context, accountID));
        }

        String enableZoom = (String) prop.get("enableZoom");
        if (!TextUtils.isEmpty(enableZoom)) {
            enableZoom = enableZoom.replace(";", "").trim();
        } else {
            // Zoom stays off unless the file explicitly enables it.
            enableZoom = "false";
        }

        String launchURL = (String) prop.get("launchUrl");
        if (!TextUtils.isEmpty(launchURL)) {
            launchURL = launchURL.replace(";", "");
            appPluginConfig.setLaunchUrl(launchURL);
        }

        boolean isHideWebViewTitle = "true".equalsIgnoreCase(hideWebViewTitle);
        boolean isHideOptionMenu = "true".equalsIgnoreCase(hideOptionMenu);
        boolean isHideToolbar = "true".equalsIgnoreCase(hideToolbar);
        boolean isHideProgressbar = "true".equalsIgnoreCase(hideProgressbar);
        boolean isAutoScreenOrientation = "true".equalsIgnoreCase(autoScreenOrientation);
        boolean isEnableZoom = "true".equalsIgnoreCase(enableZoom);

        appPluginConfig.setHideOptionMenu(isHideOptionMenu);
        appPluginConfig.setHideToolbar(isHideToolbar);
        appPluginConfig.setHideWebViewTitle(isHideWebViewTitle);
        appPluginConfig.setHideProgressbar(isHideProgressbar);
        appPluginConfig.setNavBarColor(navBarColor);
        appPluginConfig.setPopUpMenuBgColor(popUpMenuBgColor);
        appPluginConfig.setAutoScreenOrientation(isAutoScreenOrientation);
        appPluginConfig.setEnableZoom(isEnableZoom);
        return appPluginConfig;
    }

    /**
     * Reads <appPath>/android/config.properties. launcher is always set, so it is null when the
     * key is absent. launcher_params is set only when non-empty. A missing file or any exception
     * returns the empty config.
     */
    public static AppPluginConfig getNativeAPPConfig(Context context, String appID) {
        AppPluginConfig appPluginConfig = new AppPluginConfig();
        try {
            String propertyFile = getAppPath(appID) + File.separator + "android"
                    + File.separator + "config.properties";
            // Only the missing-file case acts here; an existing file falls through to loading.
            if (new File(propertyFile).exists()) {
            } else {
                return appPluginConfig;
            }
            Properties prop = AppcenterUtils.loadConfig(context, propertyFile);
            String launcher = (String) prop.get("launcher");
            if (!TextUtils.isEmpty(launcher)) {
                launcher = launcher.replace(";", "");
            }
            String launcher_params = (String) prop.get("launcher_params");
            if (!TextUtils.isEmpty(launcher_params)) {
                launcher_params = launcher_params.replace(";", "");
            }
            appPluginConfig.setLauncher(launcher);
            if (!TextUtils.isEmpty(launcher_params)) {
                appPluginConfig.setLauncher_params(launcher_params);
            }

            return appPluginConfig;
        } catch (Exception ex) {
            ex.printStackTrace();
            return appPluginConfig;
        }

    }

    /**
     * Tries three lookups under the install root in order. First, <root><appID> itself if it holds
     * plugin.properties directly. Second, the first child folder that holds plugin.properties.
     * Third, simply the first entry listFiles returns. Returns null when the folder is absent or
     * empty. Example: with only <appID>/1.2/plugin.properties present, the result is the absolute
     * path of <appID>/1.2.
     */
    public static String getAppPath(String appID) {
        // appID is appended without a separator because the install root already ends with one.
        String rootPath = getWebAppInstallRoot() + appID;
        String propertyFile = rootPath + File.separator + "plugin.properties";
        if (new File(propertyFile).exists()) {
            return rootPath;
        }
        File rootFile = new File(rootPath);
        if (rootFile.exists() && rootFile.isDirectory()) {
            File[] children = rootFile.listFiles();
            if (children != null) {
                for (File child : children) {
                    String path1 = child.getAbsolutePath() + File.separator + "plugin.properties";
                    if (new File(path1).exists()) {
                        return child.getAbsolutePath();
                    }
                }
            }

        }

        // Last fallback, reached when no child folder holds plugin.properties.
        rootFile = new File(rootPath);
        if (rootFile.exists() && rootFile.isDirectory()) {
            File[] children = rootFile.listFiles();
            if (children != null && children.length > 0) {
                return children[0].getPath();
            }
        }

        return null;
    }

    /**
     * IOException from opening or loading propagates; every caller in this class catches it.
     */
    public static Properties loadConfig(Context context, String path) throws IOException {
        Properties properties = new Properties();
        FileInputStream fileInputStream = new FileInputStream(path);
        properties.load(fileInputStream);
        fileInputStream.close();
        return properties;
    }

    /**
     * No separator is inserted after getAppStoreHome, so that value must already end with one.
     * getWebAppDebugRoot, by contrast, adds one after the SD card folder.
     */
    public static String getWebAppInstallRoot() {
        return MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore"
                + File.separator + "plugin" + File.separator + "apps" + File.separator;
    }

    public static String getWebAppDebugRoot() {
        return MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + "appstore"
                + File.separator + "plugin" + File.separator + "debug_apps"
                + File.separator;
    }
    
    /**
     * Builds the install/update prompt text; currentVersion > 0 means an update. With no
     * description, an update gets the default text naming new_version plus the update-size line,
     * and an install gets the install warning plus the install-size line. A given description just
     * gets the matching size line appended. Example: currentVersion 3 with an empty descript gives
     * the default update text, then the update-size line.
     */
    public static String handleDescription(Context context, int currentVersion, String descript,
            String file_size, String new_version) {
        if (TextUtils.isEmpty(descript)) {
            if (currentVersion > 0) {
                descript = context.getString(R.string.mx_contacts_app_update_descript_default,
                        "" + new_version);
                descript += context.getString(
                        R.string.mx_contacts_app_update_descript_update_file_size, "" + file_size);
            } else {
                descript = context.getString(R.string.mx_app_store_app_install_warning);
                descript += context.getString(
                        R.string.mx_contacts_app_update_descript_install_file_size, "" + file_size);
            }

        } else {
            if (currentVersion > 0) {

                descript += context.getString(
                        R.string.mx_contacts_app_update_descript_update_file_size, "" + file_size);
            } else {
                descript += context.getString(
                        R.string.mx_contacts_app_update_descript_install_file_size, "" + file_size);
            }
        }
        return descript;
    }

    /**
     * Returns 0 in several cases: the file is missing, version_code is empty or only ';', or the
     * value is not an integer (the NumberFormatException is caught). Example: "12;" becomes 12.
     * isPluginAppInstalled treats 0 as not installed.
     */
    public static int getAPPVsrsionCode(Context context, String appID) {
        int result = 0;
        try {
            String propertyFile = getAppPath(appID) + File.separator + "plugin.properties";
            if (new File(propertyFile).exists()) {
            } else {
                return 0;
            }
            Properties prop = AppcenterUtils.loadConfig(context, propertyFile);
            String versionCode = (String) prop.get("version_code");
            if (!TextUtils.isEmpty(versionCode)) {
                versionCode = versionCode.replace(";", "").trim();
            }
            if (!TextUtils.isEmpty(versionCode)) {
                result = Integer.parseInt(versionCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Same lookup for version_name. Returns null when the file, the key or a non-blank cleaned
     * value is missing, or when loading fails.
     */
    public static String getAPPVsrsionName(Context context, String appID) {
        try {
            String propertyFile = getAppPath(appID) + File.separator + "plugin.properties";
            if (new File(propertyFile).exists()) {
            } else {
                return null;
            }
            Properties prop = AppcenterUtils.loadConfig(context, propertyFile);
            String versionName = (String) prop.get("version_name");
            if (!TextUtils.isEmpty(versionName)) {
                versionName = versionName.replace(";", "").trim();
            }
            if (!TextUtils.isEmpty(versionName)) {
                return versionName;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns "" when plugin.properties is missing, but null when the type key is absent or
     * loading fails. TextUtils.equals callers see neither as a match.
     */
    public static String getAPPType(Context context, String appID) {
        String type = null;
        try {
            String propertyFile = getAppPath(appID) + File.separator + "plugin.properties";
            if (new File(propertyFile).exists()) {
            } else {
                return "";
            }
            Properties prop = AppcenterUtils.loadConfig(context, propertyFile);
            type = (String) prop.get("type");
            if (!TextUtils.isEmpty(type)) {
                type = type.replace(";", "").trim();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return type;
    }

    public static String getWebPluginLaunchBasePath(Context context, String appID, boolean isAssert) {
        if (isAssert) {
            if (TextUtils.equals(getAPPType(context, appID), "APICloud")) {
                return "file:///android_asset/appstore/plugin/apps/" + appID + File.separator
                        + "widget";
            }
            return "file:///android_asset/appstore/plugin/apps/" + appID + File.separator + "www"
                    + File.separator;
        } else {
            // Installed apps also map the weex type to bundlejs, matching the folder
            // getWebPluginAPPConfig reads.
            String apptype = getAPPType(context, appID);
            if (TextUtils.equals(apptype, "APICloud")) {
                return "file://" + getAppPath(appID) + File.separator + "widget";
            } else if(TextUtils.equals(apptype, "weex")) {
                return "file://" + getAppPath(appID) + File.separator + "bundlejs"
                         + File.separator;
            }else {
                return "file://" + getAppPath(appID) + File.separator + "www"
                        + File.separator;

            }
        }
    }

    /**
     * apps is the asset folder name under appstore/plugin/apps. assets_app has ';' removed but is
     * not trimmed, and Boolean.valueOf accepts only "true" ignoring case, so "true " gives false.
     * A missing asset raises IOException, which returns false.
     */
    public static boolean isAssetApp(Context context, String apps) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream is = assetManager.open("appstore" + File.separator + "plugin"
                    + File.separator + "apps" + File.separator + apps + "/plugin.properties");
            Properties prop = new Properties();
            prop.load(is);

            String assertApp = (String) prop.get("assets_app");
            boolean assetAppBoolean = false;
            if (!TextUtils.isEmpty(assertApp)) {
                assetAppBoolean = Boolean.valueOf(assertApp.replace(";", ""));
            }
            is.close();
            return assetAppBoolean;
        } catch (IOException e) {
            Log.i("PluginUpgrader", "could not open config file from asset!");
            return false;
        }
    }

    /**
     * Native apps live under the SD card folder, not under the app-store home used by
     * getWebAppInstallRoot.
     */
    public static String getAndroidAppInstallRoot() {
        return getAndroidRoot() + "apps" + File.separator;
    }

    public static String getAndroidRoot() {
        return MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + "appstore"
                + File.separator + "android" + File.separator;
    }

    /**
     * An app counts as installed only when a positive version_code can be read, so any read
     * failure means not installed.
     */
    public static boolean isPluginAppInstalled(Context context, String appCode) {
        int android_version = AppcenterUtils.getAPPVsrsionCode(context, appCode);
        return android_version > 0;
    }
    /**
     * Reads the debug root directly, without getAppPath's subfolder search. Unlike getAPPType, it
     * returns null rather than "" when the file is missing.
     */
    public static String getDebugAppType(Context context, String appID) {
        String type = null;
        try {
            String propertyFile = getWebAppDebugRoot() + appID + File.separator + "plugin.properties";
            if (new File(propertyFile).exists()) {
            } else {
                return null;
            }
            Properties prop = AppcenterUtils.loadConfig(context, propertyFile);
            type = (String) prop.get("type");
            if (!TextUtils.isEmpty(type)) {
                type = type.replace(";", "").trim();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return type;
    }
    /**
     * Pull-parses widget/config.xml in the debug folder and returns the src attribute of the first
     * content start tag. Returns null if the file, tag or attribute is missing or parsing fails.
     */
    public static String getDebugAPICloudLaunchUrl(String appID) {

        try {
            String filename = getWebAppDebugRoot() + appID + File.separator + "widget" + File.separator + "config.xml";
            File file = new File(filename);
            if (!file.exists()) {
                return null;
            }
            XmlPullParser p = Xml.newPullParser();
            InputStream is = new FileInputStream(file);
            p.setInput(is, "UTF-8");
            int type = p.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    if (p.getName().equals("content")) {
                        return p.getAttributeValue("", "src");
                    }
                }
                type = p.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same scan as getDebugAPICloudLaunchUrl, but over the installed folder resolved by
     * getAppPath.
     */
    public static String getApiCloudLaunchUrl(String appID) {
        try {
            String filename = getAppPath(appID) + File.separator + "widget" + File.separator + "config.xml";
            File file = new File(filename);
            if (!file.exists()) {
                return null;
            }
            XmlPullParser p = Xml.newPullParser();
            InputStream is = new FileInputStream(file);
            p.setInput(is, "UTF-8");
            int type = p.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    if (p.getName().equals("content")) {
                        return p.getAttributeValue("", "src");
                    }
                }
                type = p.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Debug counterpart of getWebPluginAPPConfig. It always reads www/config.properties under the
     * debug root and returns the empty config on a missing file or any error.
     */
    public static AppPluginConfig getDebugAppPluginConfig(Context context, String appID) {
        AppPluginConfig appPluginConfig = new AppPluginConfig();
        String propertyFile = getWebAppDebugRoot() + appID + File.separator + "www" + File.separator
                + "config.properties";
        try {
            if (new File(propertyFile).exists()) {
            } else {
                return appPluginConfig;
            }
            Properties prop = AppcenterUtils.loadConfig(context, propertyFile);
            return parseAppPluginConfig(context, appPluginConfig, prop);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appPluginConfig;
    }
}
