package com.welbefen.kit.ui.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app center as the host and the other kit parts see it: launching apps, versions, unread
 * counts, the SSO token, and the views and listeners the host hands to the work tab.
 */
public class AppCenterManager {

    private View headerView;

    private View extensionView;

    private View appView;

    private Activity appCenterActivity;

    private boolean needFilterByNet = false;

    private OnAppClickListener appListener;

    private HomeScreenBackListener backListener;

    private OnEditModeListener editModeListener;

    private OnAppAddListener onAppAddListener;

    private RefreshExtensionListener refreshExtensionListener;

    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

    public AppCenterManager() {
    }

    public AppCenterManager(Context context) {
        this();
    }

    /**
     * Installed plugin (type 3) apps report the version of their plugin files, native (type 1)
     * apps that of the installed package; 0 means not installed.
     */
    public int getCurrentVersion(Context context, AppInfo appInfo) {
        if (appInfo.getType() == MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN) {
            return AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
        }
        if (appInfo.getType() == MXConstants.APPType.MXKIT_APP_TYPE_ANDROID) {
            PackageInfo packageInfo = WBSysUtils.getPackageInfo(context, appInfo.getPackage_name());
            return packageInfo == null ? 0 : packageInfo.versionCode;
        }
        return 0;
    }

    /**
     * The stored app of the current identity, or null.
     */
    public AppInfo getAppInfoByAppId(Context context, String appId) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return null;
        }
        return DBStoreHelper.getInstance(context).queryAppById(user.getCurrentIdentity().getId(), appId);
    }

    /**
     * True when the work-tab grid shown now already holds the app.
     */
    public static boolean isAppAvaliableAppExist(Context context, AppInfo appInfo) {
        View shown = MXUIEngine.getInstance().getAppCenterManager().appView;
        return shown instanceof MXAppCenterView && ((MXAppCenterView) shown).getStack().peek().contains(appInfo);
    }

    /**
     * The launcher_params of a native plugin app's android/config.properties.
     */
    public static String getAppLauncherParamsById(Context context, String appId) {
        return AppcenterUtils.getNativeAPPConfig(context, appId).getLauncher_params();
    }

    /**
     * Opens the app in the form "launchApp://&lt;app id or scheme&gt;?params".
     */
    public void launchAppByUrl(Context context, String url) {
        NativeOperation operation = new NativeOperation();
        operation.construct(url);
        UrlAppLaunchHelper.getInstance().launch(context, operation, null);
    }

    /**
     * Opens the app with params handed to it as its start parameters. An app that is not stored
     * for the current identity is reported to the callback as a failure.
     */
    public void launchAppInfo(Context context, MXAppInfo app, String params, AppLaunchCallback callback) {
        NativeOperation operation = new NativeOperation();
        operation.setOperation(UrlAppLaunchHelper.NATIVE_LAUNCH_APP + app.getAppID());
        if (!TextUtils.isEmpty(params)) {
            JSONArray param = new JSONArray();
            param.add(params);
            operation.setParam(param);
        }
        if (!UrlAppLaunchHelper.getInstance().launch(context, operation, callback) && callback != null) {
            MXError error = new MXError();
            error.setMessage("Launch Fail.");
            callback.onFail(error);
        }
    }

    public void launchPluginApp(Context context, AppInfo appInfo, OnAPPUpgradeListener onAPPUpgradeListener,
            OnAPPLaunchListener onAPPLaunchListener, boolean forceLaunch) {
        launchPluginApp(context, appInfo, onAPPUpgradeListener, onAPPLaunchListener, forceLaunch, null);
    }

    /**
     * forceLaunch opens the plugin as it is installed: no upgrade lookup, and the launch listener
     * is not asked to install or upgrade first. The app password still applies.
     */
    public void launchPluginApp(Context context, AppInfo appInfo, OnAPPUpgradeListener onAPPUpgradeListener,
            final OnAPPLaunchListener onAPPLaunchListener, boolean forceLaunch, String params) {
        OnAPPLaunchListener launchListener = onAPPLaunchListener;
        if (forceLaunch && onAPPLaunchListener != null) {
            launchListener = new OnAPPLaunchListener() {
                @Override
                public void onStart() {
                    onAPPLaunchListener.onStart();
                }

                @Override
                public boolean handleInstall() {
                    return false;
                }

                @Override
                public boolean handleUpgrade() {
                    return false;
                }

                @Override
                public void onStartFail() {
                    onAPPLaunchListener.onStartFail();
                }

                @Override
                public void handleIntent(Intent intent) {
                    onAPPLaunchListener.handleIntent(intent);
                }
            };
        }
        AppCenterController.getInstance().launch(context, appInfo, launchListener,
                forceLaunch ? null : onAPPUpgradeListener, params);
    }

    /**
     * Opens the list of all apps to add some to the work tab.
     */
    public void addApp(Context context) {
        addApp(context, null);
    }

    /**
     * Same, showing only the apps of one category.
     */
    public void addApp(Context context, String categoryId) {
        Intent intent = new Intent(context, AllAppsActivity.class);
        if (!TextUtils.isEmpty(categoryId)) {
            intent.putExtra("assign_category_id", categoryId);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Called after the app was deleted on the server and from the local store: drops its cached
     * config and lets a native plugin clean up.
     */
    public void unInstallApp(Context context, AppInfo appInfo) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            AppCenterController.getInstance().removeAppconfig(appInfo.getApp_id(), user.getCurrentIdentity().getId());
        }
        if (appInfo.getType() == MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN && "native".equalsIgnoreCase(AppcenterUtils.getAPPType(context, appInfo.getApp_id()))) {
            NativePluginExcutor.getInstance().uninstallNativeApp(context, appInfo);
        }
    }

    /**
     * Stores the badge count of the app's icon and has the app views redraw.
     */
    public void setAppUnreadCount(Context context, String appId, int count) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        MXPreferenceEngine.getInstance(context).saveAppUnreadCount(appId, user.getCurrentIdentity().getId(), count);
        Intent intent = new Intent(MXConstants.BroadcastAction.MXKIT_APPSTORE_REFRESH);
        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
    }

    /**
     * Sets the unread count of the app's own chat (the service account whose id is the app id).
     */
    public void setAPPMessageUnreadCount(Context context, String appId, int count) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        Conversation conversation = DBStoreHelper.getInstance(context)
                .queryConversationByOcuId(appId, user.getCurrentIdentity().getId());
        if (conversation == null) {
            return;
        }
        DBStoreHelper.getInstance(context).updateConversationUnread(conversation, count);
        WBSysUtils.sendDispatchUnseen(context, false);
    }

    /**
     * Requests a fresh SSO token for the app; the token (a String, or null) or the error message
     * goes to the callback.
     */
    public void getAppSSOToken(Context context, int identityId, String appId, final MXCommonCallBack callBack) {
        new AppCenterService().getAppSSOToken(appId, new WBViewCallBack(context) {
            @Override
            public void success(Object obj) {
                callBack.onSuccess(obj);
            }

            @Override
            public void failure(MXError error) {
                callBack.mxError(error == null ? null : error.getMessage());
            }
        });
    }

    /**
     * The apps added by the identity, from the local store, or from the server while none is
     * stored yet.
     */
    public void getInstallAppOut(final Context context, final int identityId, final MXAppCenterCallBack callBack) {
        List<AppInfo> apps = AppCenterController.getInstance().loadAppList(context, identityId);
        if (apps != null && !apps.isEmpty()) {
            callBack.onSuccess(toMXAppInfos(apps));
            return;
        }
        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, identityId, -1,
                new WBViewCallBack(context) {
                    @Override
                    public void success(Object obj) {
                        List<AppInfo> serverApps = obj == null ? new ArrayList<AppInfo>() : (List<AppInfo>) obj;
                        if (!serverApps.isEmpty()) {
                            AppCenterController.getInstance().updateAppList(context, serverApps);
                        }
                        callBack.onSuccess(toMXAppInfos(serverApps));
                    }

                    @Override
                    public void failure(MXError error) {
                        callBack.onFail(error);
                    }
                });
    }

    private List<MXAppInfo> toMXAppInfos(List<AppInfo> apps) {
        List<MXAppInfo> result = new ArrayList<MXAppInfo>();
        for (AppInfo app : apps) {
            result.add(WBSysUtils.convertMXAppInfo(app));
        }
        return result;
    }

    public boolean isNeedFilterByNet() {
        return needFilterByNet;
    }

    public void setNeedFilterByNet(boolean needFilterByNet) {
        this.needFilterByNet = needFilterByNet;
    }

    public void setAppCenterActivity(Activity appCenterActivity) {
        this.appCenterActivity = appCenterActivity;
    }

    /**
     * The work-tab view shown now; set while the app center screen is resumed.
     */
    public void setAppView(View appView) {
        this.appView = appView;
    }

    public void clearAppView() {
        this.appView = null;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public View getExtensionView() {
        return extensionView;
    }

    public void setExtensionView(View extensionView) {
        this.extensionView = extensionView;
    }

    public OnAppClickListener getAppListener() {
        return appListener;
    }

    public void setAppListener(OnAppClickListener appListener) {
        this.appListener = appListener;
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    public void setBackListener(HomeScreenBackListener backListener) {
        this.backListener = backListener;
    }

    public OnEditModeListener getEditModeListener() {
        return editModeListener;
    }

    public void setEditModeListener(OnEditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }

    public OnAppAddListener getOnAppAddListener() {
        return onAppAddListener;
    }

    public void setOnAppAddListener(OnAppAddListener onAppAddListener) {
        this.onAppAddListener = onAppAddListener;
    }

    public RefreshExtensionListener getRefreshExtensionListener() {
        return refreshExtensionListener;
    }

    public void setRefreshExtensionListener(RefreshExtensionListener refreshExtensionListener) {
        this.refreshExtensionListener = refreshExtensionListener;
    }

    public MXUIEngine.NetworkSwitchListener getNetworkSwitchListener() {
        return networkSwitchListener;
    }

    public void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    public interface OnAPPLaunchListener {
        void onStart();

        /**
         * True when the listener takes over installing the app; the launch then stops.
         */
        boolean handleInstall();

        /**
         * True when the listener takes over upgrading the app; the launch then stops.
         */
        boolean handleUpgrade();

        void onStartFail();

        /**
         * Sees the intent that opens the app before it is started.
         */
        void handleIntent(Intent intent);
    }

    public interface OnAPPUpgradeListener {
        /**
         * Null upgrade info means there is nothing to download.
         */
        void onGetUpdateInfoSuccess(AppUpgradeInfo upgradeInfo);

        void onUpdateFail(String app_id, MXError error);

        void onStart(String app_id);

        void onProgressUpdate(int progress, String app_id);

        void onDownloadComplete(String app_id);

        void onStartInstall(String app_id);

        void onInstallComplete(String app_id);
    }

    public interface OnPasswordVerityListener {
        void onHandleVerity();
    }

    public interface AppAuthRequestListener {
        void onSuccess();

        void onFailure();
    }

    public interface OnAppClickListener {
        /**
         * False takes over the click, so the app center does not open the app.
         */
        boolean onClick(Context context, String appId);
    }

    public interface HomeScreenBackListener {
        /**
         * True if the back key was handled.
         */
        boolean onBack(Context context);
    }

    public interface OnEditModeListener {
        void onStartEditMode();

        void onEndEditMode();
    }

    public interface OnAppAddListener {
        void onAdd(AppInfo appInfo);
    }

    public interface RefreshExtensionListener {
        void onExtensionRefresh();
    }

    public interface MXAppCenterCallBack {
        void onSuccess(List<MXAppInfo> mxAppInfos);

        void onFail(MXError error);
    }
}
