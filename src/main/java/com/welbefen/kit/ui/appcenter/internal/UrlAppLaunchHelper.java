package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class UrlAppLaunchHelper {

    /**
     * Prefix every accepted operation must start with; both inspectOperation and
     * generateH5PluginUrlByAppLauncher strip it to reach the app id or scheme.
     */
    public final static String NATIVE_LAUNCH_APP = "launchApp://";

    private static UrlAppLaunchHelper instance;

    private static Object lock = new Object();

    /**
     * Holds the most recently created upgrade listener, assigned inside getOnAPPUpgradeListener.
     */
    private AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener;

    /**
     * App resolved by the last successful inspectOperation. The listeners read this field when
     * they are invoked rather than capturing it, so they see whatever app was resolved most
     * recently.
     */
    private AppInfo appInfo;

    /**
     * Lazily creates the single helper instance, so every caller shares the appInfo field.
     */
    public static UrlAppLaunchHelper getInstance() {

        if (instance == null) {

            synchronized (lock) {
                instance = new UrlAppLaunchHelper();

            }

        }

        return instance;

    }

    /**
     * Returns false without contacting the controller when the operation cannot be resolved to a
     * known app; otherwise starts the launch and returns true before the launch itself completes.
     */
    public boolean launch(final Context mContext, final NativeOperation operation,
            final AppLaunchCallback callback) {

        // Must run first: it fills appInfo, which the controller call and both listeners depend
        // on.
        if (inspectOperation(mContext, operation)) {

            AppCenterController.getInstance().launch(mContext, appInfo,
                    getOnAPPLaunchListener(mContext, operation, callback),
                    getOnAPPUpgradeListener(mContext, true, operation, callback),
                    getFullParametersByNativeOperation(operation));
            return true;
        }

        return false;
    }

    /**
     * 打开云盘应用
     */
    public void launchCloudDriveApp(Context context, int clouddriveID) {
        NativeOperation operation = new NativeOperation();
        operation.construct(NATIVE_LAUNCH_APP + "cloud_drive://");
        // Extra params become individual Intent extras in handleIntent and also part of the joined
        // parameter string.
        operation.getExtParamMap().put("fileId", String.valueOf(clouddriveID));
        operation.getExtParamMap().put("normal_model", "false");

        // Passing no callback means install and upgrade problems are reported by toast.
        launch(context, operation, null);
    }

    public static String generateH5PluginUrlByAppLauncher(Context context, String appurl) {

        if (TextUtils.isEmpty(appurl)) {
            return null;
        }
        NativeOperation operation = new NativeOperation();
        operation.construct(appurl);

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null || operation.getOperation() == null
                || "".equals(operation.getOperation())) {
            return null;
        }
        if (!operation.getOperation().startsWith(NATIVE_LAUNCH_APP)) {
            return null;
        }
        int network_id = userAccount.getCurrentIdentity().getId();
        String schemeUrl = operation.getOperation();
        String myRoute = null;
        // A route is only kept when the original URL had a "#" and the operation carries H5
        // parameters.
        if (!TextUtils.isEmpty(appurl) && appurl.contains("#")
                && !TextUtils.isEmpty(operation.getH5Parameters())) {
            myRoute = operation.getRouteUrl();
        }
        // Unlike inspectOperation, the whole remainder after the prefix is used as the app id
        // here, not just its first path segment.
        String schemeAppID = schemeUrl.substring(NATIVE_LAUNCH_APP.length());
        if (TextUtils.isEmpty(schemeAppID)) {
            return null;
        }
        /** 判断是否是H5插件应用。*/
        String appType = AppcenterUtils.getAPPType(context, schemeAppID);

        if (!"html5".equalsIgnoreCase(appType)) {
            return null;
        }

        // The app record only supplies the configured launch page; when it is absent, the default
        // page below is used.
        AppInfo appInfo = DBStoreHelper.getInstance(context).queryAppById(network_id, schemeAppID);
        String launchUrl = null;
        if (appInfo != null) {
            AppConfig appConfig = AppCenterController.getInstance().getAppconfig(context,
                    appInfo.getApp_id(), userAccount.getCurrentIdentity().getId());
            launchUrl = appConfig.getAppPluginConfig().getLaunchUrl();
        }

        if (TextUtils.isEmpty(launchUrl)) {
            // Default start page, e.g. "/index.html" with Android's "/" separator.
            launchUrl = File.separator + "index.html";
        }

        String appUrl = AppcenterUtils.getWebPluginLaunchBasePath(context, schemeAppID,
                AppcenterUtils.isAssetApp(context, schemeAppID)) + launchUrl;
        if (!TextUtils.isEmpty(myRoute)) {
            appUrl = appUrl + "#" + myRoute;
        }

        String fullParams = getFullParametersByNativeOperation(operation);
        // A "#" is always ensured so that the parameters end up after the fragment marker.
        if (appUrl.indexOf("#") == -1) {
            appUrl = appUrl + "#";
        }
        // The "?" test looks at the whole URL, including any route. When the route already holds a
        // query, parameters are joined with "&"; otherwise "?" opens the query.
        if (!TextUtils.isEmpty(fullParams) && appUrl.indexOf("?") != -1) {
            appUrl = appUrl + "&" + fullParams;
        } else if (!TextUtils.isEmpty(fullParams)) {
            appUrl = appUrl + "?" + fullParams;
        }
        return appUrl;
    }

    /**
     * 检测数据合法性
     */
    private boolean inspectOperation(Context mContext, final NativeOperation operation) {

        // 需要当前用户及其身份
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }

        if (operation == null) {
            return false;
        }
        if (operation.getOperation() == null || "".equals(operation.getOperation())) {
            return false;
        }

        if (!operation.getOperation().startsWith(NATIVE_LAUNCH_APP)) {
            return false;
        }

        // 判断当前是应用的scheme还是appid
        if (!operation.getOperation().endsWith("://")) {
            int network_id = userAccount.getCurrentIdentity().getId();
            String str = operation.getOperation().substring(NATIVE_LAUNCH_APP.length()).split("/")[0];
            if (TextUtils.isEmpty(str)) {
                return false;
            }
            appInfo = DBStoreHelper.getInstance(mContext).queryAppById(network_id, str);
            if (appInfo == null) {
                // Only the app-id form warns the user when the app is missing; failures in the
                // scheme form return silently.
                WBSysUtils.toast(mContext,
                        mContext.getResources().getString(R.string.mx_app_store_app_install_alert),
                        Toast.LENGTH_SHORT);

                return false;
            } else {
                return true;
            }
        } else {
            String[] list = operation.getOperation().split("://");
            if (list == null || list.length < 2) {
                return false;
            }
            String scheme = list[1];
            if (TextUtils.isEmpty(scheme)) {
                return false;
            }
            scheme = scheme + "://";
            AppConfig appConfig = AppCenterController.getInstance().getAppConfigByScheme(mContext,
                    scheme, userAccount.getCurrentIdentity().getId());
            if (appConfig == null) {
                return false;
            } else {
                int network_id = userAccount.getCurrentIdentity().getId();
                appInfo = DBStoreHelper.getInstance(mContext).queryAppById(network_id,
                        appConfig.getAppID());
                if (appInfo == null) {
                    return false;
                } else {
                    return true;
                }
            }

        }
    }

    /**
     * APP启动监听器
     */
    private AppCenterManager.OnAPPLaunchListener getOnAPPLaunchListener(
            final Context context, final NativeOperation operation,
            final AppLaunchCallback callback) {

        // The callbacks read appInfo at invocation time, so it must still hold the app from the
        // matching inspectOperation.
        return new AppCenterManager.OnAPPLaunchListener() {

            // Always returns true after reporting the missing install, either to the callback or
            // as a toast.
            @Override
            public boolean handleInstall() {

                if (callback != null) {

                    MXAppInfo mxAppInfo = new MXAppInfo();
                    mxAppInfo.setName(appInfo.getName());
                    mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
                    mxAppInfo.setId(appInfo.getId());
                    mxAppInfo.setAppID(appInfo.getApp_id());
                    callback.onAppNeedInstall(mxAppInfo);

                } else {
                    WBSysUtils.toast(context,
                            context.getResources().getString(R.string.mx_app_store_app_install_alert),
                            Toast.LENGTH_SHORT);
                }
                return true;
            }

            @Override
            public boolean handleUpgrade() {

                if (callback != null) {

                    MXAppInfo mxAppInfo = new MXAppInfo();
                    mxAppInfo.setName(appInfo.getName());
                    mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
                    mxAppInfo.setId(appInfo.getId());
                    mxAppInfo.setAppID(appInfo.getApp_id());
                    callback.onAppNeedUpgrade(mxAppInfo);

                } else {

                    // Without a callback, an already installed plugin makes this return false
                    // instead of showing the upgrade toast.
                    if (AppcenterUtils.isPluginAppInstalled(context, appInfo.getApp_id())) {
                        return false;
                    }

                    WBSysUtils.toast(context,
                            context.getResources().getString(R.string.mx_app_store_app_upgrade_alert),
                            Toast.LENGTH_SHORT);
                }

                return true;
            }

            @Override
            public void onStartFail() {
                if (callback != null) {
                    // The callback only gets a fixed message; no cause from the controller is
                    // passed on.
                    MXError mxerror = new MXError();
                    mxerror.setMessage("Launch Fail.");
                    callback.onFail(mxerror);
                }
            }

            @Override
            public void onStart() {

                if (callback != null) {

                    callback.onLoading();
                }

            }

            @Override
            public void handleIntent(Intent launchAppIntent) {

                String startParamsInJson = null;
                // URL params go into "mx_data" only when there are no H5 parameters and the URL
                // param map is non-empty.
                if (!TextUtils.isEmpty(operation.getH5Parameters()) || operation.getUrlParamMap().isEmpty()) {
                    // do nothing
                } else {
                    StringBuilder urlParamSb = new StringBuilder();
                    for (Map.Entry<String, String> urlParamEntry : operation.getUrlParamMap().entrySet()) {

                        // Joins entries as key=value&. For {a=1, b=2} this gives "a=1&b=2&", and
                        // the trailing "&" is cut below, giving "a=1&b=2".
                        urlParamSb.append(urlParamEntry.getKey()).append("=").append(urlParamEntry.getValue()).append("&");
                    }
                    startParamsInJson = urlParamSb.toString();
                    if (startParamsInJson.indexOf("&") != -1) {
                        startParamsInJson = startParamsInJson.substring(0, startParamsInJson.length() - 1);
                    }

                    // 直接把URL参数传进去
                    launchAppIntent.putExtra("mx_data", startParamsInJson);

                }

                if (!TextUtils.isEmpty(operation.getRouteUrl())) {
                    launchAppIntent.putExtra("mx_route_url", operation.getRouteUrl());
                }

                // Each ext param is put as its own string extra and is also appended, in its URL
                // form, to the combined parameter string.
                if (operation.getExtParamMap() != null && !operation.getExtParamMap().isEmpty()) {
                    Iterator<?> iter = operation.getExtParamMap().entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String) entry.getKey();
                        String val = (String) entry.getValue();
                        launchAppIntent.putExtra(key, val);
                    }
                    if (startParamsInJson != null && !"".equals(startParamsInJson)) {
                        startParamsInJson = startParamsInJson + "&" + operation.getExtParamForUrl();
                    } else {
                        startParamsInJson = operation.getExtParamForUrl();
                    }
                }

                // The combined URL and ext parameters are passed as a single string under this
                // key, but only when something was collected.
                if (startParamsInJson != null && !"".equals(startParamsInJson)) {
                    launchAppIntent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", startParamsInJson);
                }

                String appType = AppcenterUtils.getAPPType(context,
                        appInfo.getApp_id());

                // 当前是否是本地H5创建，如果是，则需要传递本地启动参数
                if ("html5".equalsIgnoreCase(appType)) {
                    // setFlags replaces any flags already on the Intent with NEW_TASK alone; this
                    // is only done for HTML5 apps, which also receive their local H5 parameters
                    // and launch path.
                    launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchAppIntent.putExtra("MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS",
                            operation.getH5Parameters());
                    launchAppIntent.putExtra("MXKIT_WEB_APP_LAUNCH_HOME_PATH",
                            operation.getAppLaunchPath());
                }
            }
        };
    }

    /**
     * Only onGetUpdateInfoSuccess does anything; the other progress and completion callbacks are
     * empty.
     */
    private AppCenterManager.OnAPPUpgradeListener getOnAPPUpgradeListener(final Context mContext,
            final boolean showAlertDialog, final NativeOperation operation,
            final AppLaunchCallback callback) {

        return onAPPUpgradeListener = new AppCenterManager.OnAPPUpgradeListener() {

            @Override
            public void onStart(String app_id) {
            }

            @Override
            public void onGetUpdateInfoSuccess(AppUpgradeInfo upgradeInfo) {
                if (upgradeInfo == null) {
                    return;
                }
                // The dialog is shown only for plugins already installed locally, and it gets a
                // fresh launch listener for the "launch anyway" button.
                if (AppcenterUtils.isPluginAppInstalled(mContext, upgradeInfo.getApp_id())) {
                    showWebUpgradeDialog(mContext, upgradeInfo, appInfo,
                            getOnAPPLaunchListener(mContext, operation, callback), operation);
                }
            }

            @Override
            public void onUpdateFail(String app_id, MXError error) {

            }

            @Override
            public void onProgressUpdate(int downloadProgress, String app_id) {

            }

            @Override
            public void onStartInstall(String app_id) {

            }

            @Override
            public void onInstallComplete(String app_id) {

            }

            @Override
            public void onDownloadComplete(String app_id) {

            }

        };
    }

    /**
     * 显示升级对话框
     */
    private void showWebUpgradeDialog(final Context mContext, final AppUpgradeInfo upgradeInfo, final AppInfo appInfo, final AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
            final NativeOperation operation) {
        // Builds the message from the version description, a human-readable download size and a
        // warning that names the app center. A non-mandatory upgrade adds a button that launches
        // the installed version anyway.
        Log.i("AppcenterLaunchHelper", "[showWebUpgradeDialog]context:" + mContext);

        MXDialog.Builder builder = new MXDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.mx_system_tip));

        String versionDescription = upgradeInfo.getDescription();
        long versionSize;

        // A smart (incremental) upgrade uses the smaller smart size only when the installed
        // version's package exists locally. Example: installed version 12 needs
        // "<appPath>/12.zip"; otherwise the full size is shown.
        if (upgradeInfo.isSmartUpgrade()) {
            int installedVersionCode = AppcenterUtils.getAPPVsrsionCode(mContext,
                    appInfo.getApp_id());
            String downLoadPath = AppcenterUtils.getAppPath(
                    appInfo.getApp_id()) + File.separator +
                    installedVersionCode + ".zip";

            File downloadFile = new File(downLoadPath);

            if (downloadFile.exists()) {
                versionSize = upgradeInfo.getSmart_size();
            } else {
                versionSize = upgradeInfo.getSize();
            }
        } else {
            versionSize = upgradeInfo.getSize();
        }
        // 增量升级时使用增量包大小
        String versionSizeInMemory = FileUtils.bytesToHuman(versionSize);
        int current_versonCode = AppcenterUtils.getAPPVsrsionCode(mContext,
                appInfo.getApp_id());
        String descriptionFormat = AppcenterUtils.handleDescription(mContext,
                current_versonCode, versionDescription, versionSizeInMemory,
                upgradeInfo.getVersion());

        String warning = mContext.getResources().getString(
                R.string.mx_contacts_app_update_descript_install_upgrade_warnning);

        String appCenterName = mContext.getResources().getString(
                R.string.mx_app_center);

        // The warning string is a format pattern that takes the app center's name as its argument.
        warning = String.format(warning, appCenterName);
        descriptionFormat = descriptionFormat + warning;
        String positiveBtnName = mContext.getResources().getString(
                R.string.mx_close);
        builder.setMessage(descriptionFormat);
        // The positive button only closes the dialog and starts nothing.
        builder.setPositiveButton(positiveBtnName,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // For a mandatory upgrade no second button is added, so the user can only close the
        // dialog.
        if (upgradeInfo.isMandatoryUpgrade()) {
            // 强制升级
        } else {
            String negativeBtnName = mContext.getResources().getString(
                    R.string.mx_app_store_app_upgrade_dialog_btn_forth_launch);

            builder.setNegativeButton(negativeBtnName,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Launches the currently installed plugin with the same flattened
                            // parameters that the original launch used.
                            MXUIEngine.getInstance().getAppCenterManager().launchPluginApp(mContext, appInfo, null,
                                    onAPPLaunchListener, true, getFullParametersByNativeOperation(operation));
                        }
                    });
        }
        Log.i("AppcenterLaunchHelper", "SHOW DIALOG!!!");
        // An exception while creating or showing the dialog is printed and not rethrown, so the
        // upgrade callback returns normally.
        try {
            android.app.AlertDialog dialog = builder.create();
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 拼全参数
     */
    private static String getFullParametersByNativeOperation(final NativeOperation operation) {

        String startParamsInJson = null;
        if (!TextUtils.isEmpty(operation.getH5Parameters()) || operation.getUrlParamMap().isEmpty()) {
            // do nothing
        } else {
            StringBuilder urlParamSb = new StringBuilder();
            for (Map.Entry<String, String> urlParamEntry : operation.getUrlParamMap().entrySet()) {

                urlParamSb.append(urlParamEntry.getKey()).append("=").append(urlParamEntry.getValue()).append("&");
            }
            startParamsInJson = urlParamSb.toString();
            if (startParamsInJson.indexOf("&") != -1) {
                startParamsInJson = startParamsInJson.substring(0, startParamsInJson.length() - 1);
            }

        }

        if (operation.getExtParamMap() != null && !operation.getExtParamMap().isEmpty()) {
            // Avoids a leading "&" when no URL params were collected.
            if (startParamsInJson != null && !"".equals(startParamsInJson)) {
                startParamsInJson = startParamsInJson + "&" + operation.getExtParamForUrl();
            } else {
                startParamsInJson = operation.getExtParamForUrl();
            }
        }

        // Only the first element of the param collection is used; any further elements are
        // ignored.
        if (operation.getParam() != null && !operation.getParam().isEmpty()) {
            if (startParamsInJson != null && !"".equals(startParamsInJson)) {
                startParamsInJson = startParamsInJson + "&" + operation.getParam().getString(0);
            } else {
                startParamsInJson = operation.getParam().getString(0);
            }
        }
        return startParamsInJson;
    }
}
