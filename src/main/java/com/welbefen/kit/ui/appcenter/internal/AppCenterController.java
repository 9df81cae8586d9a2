/*
 * Coordinates the app center for the current user. It picks a launcher for each app type and puts
 * an optional password check in front of a launch. It also keeps the per-identity AppConfig memory
 * cache in step with the app list stored in the local database. App lists come through
 * AppCenterService, either from local storage or from the server; server results are written to
 * the database by updateAppList, then parsed by AppConfigParser into configs saved in
 * MXCacheManager. Lookups by app id or scheme read that cache and, on a miss, rebuild it once from
 * the stored list before reading again.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppDetailConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.NativePluginExcutor;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Used mostly through the shared instance from getInstance, but the public constructor also allows
 * separate instances, each with its own service, parser and listener list.
 */
public class AppCenterController {
    private static AppCenterController instance;
    private static Object lock = new Object();
    private OnAppInstallListener onAppInstallListener;
    private AppConfigParser appConfigParser = new AppConfigParser();
    /**
     * Listeners are kept in the order they were added, and duplicates are allowed;
     * getInstallListenerList hands out this same list, so changes made by callers show up here
     * too.
     */
    private List<OnAppInstallListener> installListenerList = new ArrayList<OnAppInstallListener>();
    private AppCenterService appCenterService;

    public AppCenterController() {

        if (appCenterService == null) {
            appCenterService = new AppCenterService();
        }
    }

    /**
     * The first call creates the instance and later calls return that same one.
     */
    public static AppCenterController getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new AppCenterController();
            }
        }
        return instance;
    }

    public List<OnAppInstallListener> getInstallListenerList() {
        return installListenerList;
    }

    public void addInstallListeners(OnAppInstallListener listener) {
        installListenerList.add(listener);
    }

    public void clearInstallListenerList() {
        installListenerList.clear();
    }

    /**
     * Type 1 gets a native launcher, type 2 a remote one and type 3 a plugin one. Any other type
     * gives null.
     */
    public AppLauncher getAppLauncher(AppInfo appInfo) {
        if (appInfo == null) {
            return null;
        }
        AppLauncher appLauncher = null;
        int type = appInfo.getType();
        switch (type) {
            case MXConstants.APPType.MXKIT_APP_TYPE_ANDROID:
                appLauncher = new NativeAppLauncher();
                break;
            case MXConstants.APPType.MXKIT_APP_TYPE_REMOTE_WEB:
                appLauncher = new RemoteAppLauncher();
                break;
            case MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN:
                appLauncher = new PluginAppLauncher();
                break;
        }
        return appLauncher;
    }

    public void launch(Context context, final AppInfo appInfo, final AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
            final AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener, final String params) {
        launch(context, appInfo, onAPPLaunchListener, onAPPUpgradeListener, params, false);
    }

    /**
     * With ignoreAuth false, the launcher gets a verify callback; when it fires, the app either
     * relaunches through this method with ignoreAuth true or first passes the app password screen.
     * With ignoreAuth true the launcher gets no callback at all. Either way a mx_apps_launch click
     * event carrying the app id is reported, so an app that goes through the password step reports
     * it twice: once for the first call and once for the relaunch.
     */
    public void launch(final Context context, final AppInfo appInfo, final AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
            final AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener, final String params, final boolean ignoreAuth){
        AppLauncher appLauncher = AppCenterController.getInstance().getAppLauncher(appInfo);
        if (!ignoreAuth){
            appLauncher.launch(context, appInfo, onAPPLaunchListener, onAPPUpgradeListener, params, new AppCenterManager.OnPasswordVerityListener() {
                @Override
                public void onHandleVerity() {
                    // The loading view is hidden before any check, so it is also hidden on the
                    // early return when there is no current identity.
                    AppcenterLaunchHelper.getInstance().setLoadingViewVisibility(View.GONE);
                    UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                    if (currentUser == null || currentUser.getCurrentIdentity() == null){
                        return;
                    }
                    // Apps without auth_enable relaunch at once with ignoreAuth true, which keeps
                    // this callback from being triggered again.
                    if (appInfo.isAuth_enable() ){
                        // Entry type PASS_TYPE_NONE leads to the password setup prompt instead of
                        // the password screen.
                        if (PasswordEntryHelper.getInstance().getPwdEntryType(context, currentUser.getLogin_name()) == PasswordEntryHelper.PASS_TYPE_NONE){
                            AppCenterController.this.showEnterPasswordSettingDialog(context);
                        }else {
                            PasswordEntryHelper.getInstance()
                                    .showAppAuthPasswordEntry(context, currentUser.getLogin_name(),
                                            MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY, -1, new AppCenterManager.AppAuthRequestListener() {

                                                @Override
                                                public void onSuccess() {
                                                    // Relaunching with ignoreAuth true keeps the
                                                    // password screen from showing a second time after a
                                                    // correct entry.
                                                    launch(context, appInfo, onAPPLaunchListener, onAPPUpgradeListener, params, true);
                                                }

                                                // A failed entry launches nothing and reports
                                                // nothing.
                                                @Override
                                                public void onFailure() {

                                                }
                                            });
                        }
                    }else {
                        launch(context, appInfo, onAPPLaunchListener, onAPPUpgradeListener, params, true);
                    }
                }
            });
        }else {
            appLauncher.launch(context, appInfo, onAPPLaunchListener, onAPPUpgradeListener, params, null);
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        if (appInfo != null) {
            paramsMap.put("appID", appInfo.getApp_id());
        }
        MXKit.getInstance().callBackClickNumberEvent(context, "mx_apps_launch", paramsMap);
    }

    /**
     * Only plugin apps whose local type reads native, case ignored, are passed to
     * NativePluginExcutor; all other apps return false without doing anything.
     */
    public boolean handleSettingLauncher(Context context, AppInfo appInfo, int RESULT_CODE_APP_SETTING_ACTIVITY) {
        if (appInfo.getType() != MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN) {
            return false;
        }
        String appType = AppcenterUtils.getAPPType(context, appInfo.getApp_id());
        if ("native".equalsIgnoreCase(appType)) {
            return NativePluginExcutor.getInstance().handleSettingLauncher(context, appInfo, RESULT_CODE_APP_SETTING_ACTIVITY);
        }

        return false;
    }

    /**
     * Same filter as handleSettingLauncher: only native plugin apps get the init call, and the
     * rest are ignored.
     */
    public void handleAppInit(Context context, AppInfo appInfo) {
        if (appInfo.getType() != MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN) {
            return;
        }
        String appType = AppcenterUtils.getAPPType(context, appInfo.getApp_id());
        if ("native".equalsIgnoreCase(appType)) {
            NativePluginExcutor.getInstance().handleAppInit(context, appInfo.getApp_id());
        }
    }

    public List<AppInfo> loadAppList(Context context, int current_user_id) {
        return appCenterService.loadAppList(context, current_user_id);
    }

    /**
     * update appconfig memory cache
     */
    public void updateAppconfigByApps(Context context, List<AppInfo> appList) {
        // Each app is reparsed through parse(context, appID), which reads its record back from the
        // database, and the result is cached under the current identity id. appList must not be
        // null.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null){
            return;
        }
        for (AppInfo appInfo : appList) {
            AppConfig appConfig = appConfigParser.parse(context, appInfo.getApp_id());
            if (appConfig == null) {
                return;
            }
            MXCacheManager.getInstance().saveAppConfig(appConfig, currentUser.getCurrentIdentity().getId());
        }
    }

    /**
     * On a cache miss, refreshAppList reparses every stored app of the current identity and the
     * cache is read again. The refresh always uses the current identity, so it only fills this
     * entry when identityID matches that identity, and the result can still be null.
     */
    public AppConfig getAppconfig(Context context, String app_id, int identityID) {
        AppConfig appConfig = MXCacheManager.getInstance().getAppConfig(app_id, identityID);
        if (appConfig == null) {
            refreshAppList(context);
            appConfig = MXCacheManager.getInstance().getAppConfig(app_id, identityID);
        }
        return appConfig;
    }

    public void removeAppconfig(String app_id, int identityID) {
        MXCacheManager.getInstance().removeAppConfig(app_id, identityID);
    }

    /**
     * A null scheme returns null right away; otherwise the lookup follows the same
     * miss-then-refresh pattern as getAppconfig.
     */
    public AppConfig getAppConfigByScheme(Context context, String scheme, int current_user_id) {
        if (scheme == null) {
            return null;
        }

        AppConfig appConfig = MXCacheManager.getInstance().getAppConfigByScheme(scheme, current_user_id);
        if (appConfig == null) {
            refreshAppList(context);
            appConfig = MXCacheManager.getInstance().getAppConfigByScheme(scheme, current_user_id);
        }

        return appConfig;
    }

    public AppConfig getMailAppConfigByScheme(Context context, int current_user_id) {
        List<AppInfo> apps = AppCenterController.getInstance().loadAppList(context, current_user_id);
        if (apps == null) {
            return null;
        }
        for (AppInfo appInfo : apps) {
            AppConfig appConfig = appConfigParser.parse(context, appInfo);
            if (appConfig != null && "mail://".equals(appConfig.getScheme_url())) {
                return appConfig;
            }
        }
        return null;
    }

    /**
     * Returns an empty list, never null, when there is no current identity. Each config comes
     * through getAppconfig, so a single app without a cached config can trigger a full cache
     * rebuild. Apps with no config or no detail config are left out.
     */
    public List<AppInfo> getAppsByLocation(Context context, String location) {
        List<AppInfo> appsInLocation = new ArrayList<AppInfo>();
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null){
            return appsInLocation;
        }
        int identityID = 0;
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            identityID = currentUser.getCurrentIdentity().getId();
        }

        List<AppInfo> currentUserApps = appCenterService.loadAppList(context, identityID);
        for (AppInfo appInfo : currentUserApps) {
            AppConfig appConfig = getAppconfig(context, appInfo.getApp_id(), identityID);
            if (appConfig == null) {
                continue;
            }
            AppDetailConfig appDetailConfig = appConfig.getAppDetailConfig();
            if (appDetailConfig != null && appDetailConfig.isAppInLocation(location)) {
                appsInLocation.add(appInfo);
            }

        }

        return appsInLocation;
    }

    /**
     * load apps from server
     */
    public void loadAppsFromServer(MXInterface mxInterface, int current_user_id, int current_network_id, final WBViewCallBack viewCallBack) {
        appCenterService.loadApps(mxInterface, current_user_id, current_network_id, viewCallBack);
    }

    public void loadCurrentNetworkApps(Context context, final int current_user_id, int current_network_id, final WBViewCallBack viewCallBack) {
        appCenterService.loadCurrentNetworkApps(context, current_user_id, current_network_id, viewCallBack);
    }

    /**
     * update db
     */
    public void updateAppList(Context context, List<AppInfo> appList) {
        DBStoreHelper.getInstance(context).updateAppList(appList);
        updateAppconfigByApps(context, appList);
    }

    /**
     * Rebuilds the config cache for the current identity from the stored app list, without
     * contacting the server.
     */
    public void refreshAppList(Context context) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null){
            return;
        }
        int identityID = currentUser.getCurrentIdentity().getId();
        List<AppInfo> appInfoList = AppCenterController.getInstance().loadAppList(context, identityID);
        updateAppconfigByApps(context, appInfoList);
    }

    /**
     * A NetworkSwitchListener registered on the AppCenterManager takes over the whole switch, and
     * only it receives bid. Without one, the stored list of the current identity is reparsed into
     * the cache, or fetched from the server when it is null or empty.
     */
    public void switchNetwork(Context context, int bid) {
        AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();

        if (appCenterManager != null) {
            MXUIEngine.NetworkSwitchListener networkSwitchListener = appCenterManager.getNetworkSwitchListener();
            if (networkSwitchListener != null) {
                networkSwitchListener.switchNetwork(bid);
                return;
            }
        }
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null){
            return;
        }

        int identityID = currentUser.getCurrentIdentity().getId();

        List<AppInfo> currentUserApps = AppCenterController.getInstance().loadAppList(context, identityID);

        if (currentUserApps == null || currentUserApps.isEmpty()) {
            requestUserApps(context, identityID);
        } else {
            AppCenterController.getInstance().updateAppconfigByApps(context, currentUserApps);
        }

    }

    /**
     * Asks the server for the user's own apps with network id -1; on success, updateAppList stores
     * the returned list and caches its configs. Failures are ignored.
     */
    private void requestUserApps(final Context context, final int currentUserID) {
        final WBViewCallBack callback = new WBViewCallBack(context) {
            @Override
            public void success(Object obj) {
                // The force-refresh mark is cleared on any success when forced refresh is
                // configured, even when obj is null.
                if (MXKit.getInstance().getKitConfiguration() != null && MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {
                    MXContext.getInstance().clearAppForceRefreshMark();
                }
                if (obj == null) {
                    return;
                }
                // The result must be an ArrayList of AppInfo; any other type throws
                // ClassCastException here.
                ArrayList<AppInfo> appList = (ArrayList<AppInfo>) obj;
                AppCenterController.getInstance().updateAppList(mContext, appList);


            }

            @Override
            public void failure(MXError error) {

            }

        };
        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, currentUserID, -1, callback);
    }

    /**
     * Runs handleAppInit only for plugin apps whose current version from AppCenterManager is above
     * 0.
     */
    public void isNeedInit(Context context, AppInfo appInfo) {
        if (appInfo.getType() != MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN) {
            return;
        }
        if (MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(context, appInfo) > 0) {
            handleAppInit(context, appInfo);
        }
    }

    /**
     * Reads the database, not the cache, keyed by the MXAPI current user id, and returns true at
     * the first stored app with auth_enable set. It returns false when there is no user or no such
     * app.
     */
    public boolean getAppVerityStatus(Context context){
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser != null){
            List<AppInfo> appInfoList = DBStoreHelper.getInstance(context).queryAppList(currentUser.getId());
            for (AppInfo appInfo: appInfoList){
                if (appInfo.isAuth_enable()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows a prompt that cannot be cancelled by back or outside touch; its positive button opens
     * the gesture password settings screen. Errors while creating or showing the dialog are
     * printed and dropped.
     */
    private void showEnterPasswordSettingDialog(final Context mContext) {
        MXDialog.Builder builder = new MXDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.mx_system_tip));
        builder.setCancelable(false);
        builder.setMessage(R.string.mx_appcenter_password_setting_dialog_description);
        builder.setPositiveButton(R.string.mx_appcenter_password_setting_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(mContext, SystemSettingGesturePasswordActivity.class);
                mContext.startActivity(intent);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        try {
            AlertDialog dialog = builder.create();
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void getNoauthAppUpdateInfos(String appInfoList, final WBViewCallBack viewCallBack) {
        appCenterService.getNoauthAppUpdateInfos(appInfoList, viewCallBack);
    }

    public void loadAllAppsFromServer(WBViewCallBack wbViewCallBack) {
        appCenterService.loadAllApps(wbViewCallBack);
    }

    /**
     * Callback for app installs; its boolean result is left to whoever calls the listeners taken
     * from getInstallListenerList.
     */
    public static interface OnAppInstallListener {
        public boolean onInstall(AppInfo appInfo);
    }


}
