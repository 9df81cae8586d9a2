/*
 * Launches app-center plugins that are identified by app id and tracked by AppcenterUtils rather
 * than by an installed package. It runs the same install or upgrade interception and upgrade-info
 * request as for native apps, but skips the request for hidden apps. Otherwise it clears the
 * loading mark and defers to a password listener if one is given. Without one, it dispatches on
 * the plugin type: html5 opens MXWebActivity with the plugin's config, and native is handed to
 * NativePluginExcutor.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.NativePluginExcutor;

public class PluginAppLauncher implements AppLauncher {

	@Override
	public void launch(Context context, AppInfo appInfo,
			AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
			AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener,
			String params) {

		launchApp(context, appInfo, onAPPUpgradeListener, onAPPLaunchListener,
				params, null);
	}

	@Override
	public void launch(Context context, AppInfo appInfo,
			AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
			AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener,
			String params,
			AppCenterManager.OnPasswordVerityListener onoPasswordVerityListener) {

		launchApp(context, appInfo, onAPPUpgradeListener, onAPPLaunchListener,
				params, onoPasswordVerityListener);
	}

	private void launchApp(final Context context, final AppInfo appInfo,
			final AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener, AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
			final String params, final AppCenterManager.OnPasswordVerityListener onoPasswordVerityListener) {
		final String appID = appInfo.getApp_id();
		// An empty app id is reported as an update failure carrying a blank MXError, and nothing
		// is launched.
		if (TextUtils.isEmpty(appID)) {
			if (onAPPUpgradeListener != null) {
				onAPPUpgradeListener.onUpdateFail(appID, new MXError());
			}
			return;
		}

		int versionCode = AppcenterUtils.getAPPVsrsionCode(context, appID);

		// a version code of 0 means the app is not installed
		boolean needInstallApk = (versionCode == 0);
		boolean needUpdateApk = versionCode < appInfo.getVersion_code();
		
		// The launch listener is consulted only when needUpdateApk is set. A missing app reaches
		// it only because 0 is below a required version above 0.
		if(needUpdateApk && onAPPLaunchListener != null) {
			//App没有安装
			if(needInstallApk && onAPPLaunchListener.handleInstall()) {
				return;
			}
			if(needUpdateApk && onAPPLaunchListener.handleUpgrade()) {
				return;
			}
		}
		//没有安装或者有更新
		if (onAPPUpgradeListener != null && (needUpdateApk || needInstallApk) && !appInfo.isHidden()) {
			AppCenterService appCenterService = new AppCenterService();
			WBViewCallBack callBack;
			callBack = new WBViewCallBack(context) {
				@Override public void success(Object obj) {

					AppUpgradeInfo appUpgradeInfo = (AppUpgradeInfo) obj;
					// The info is passed on as is, with no recheck of the installed version and no
					// check for a local file.
					onAPPUpgradeListener.onGetUpdateInfoSuccess(appUpgradeInfo);
				}


				@Override public void failure(MXError error) {
					onAPPUpgradeListener
							.onUpdateFail(appID,error);

				}
			};
			appCenterService
					.getAppUpgradeInfo(appInfo.getUpgrade_info_url(),
							versionCode, callBack);

			return;
		}else {
			// The loading mark is cleared only on the path that goes on to launch.
			AppcenterLaunchHelper.getInstance().removeLoadingAppID(appID);
		}
		if (onoPasswordVerityListener != null) {
			onoPasswordVerityListener.onHandleVerity();
			return;
		}

		String appType = AppcenterUtils.getAPPType(context, appID);

		if ("html5".equalsIgnoreCase(appType)) {
			if(onAPPLaunchListener != null){
				onAPPLaunchListener.onStart();
			}
			Intent webIntent = new Intent(context, MXWebActivity.class);
			boolean isAsset = AppcenterUtils.isAssetApp(context, appID);
			String url = AppcenterUtils
					.getWebPluginLaunchBasePath(context, appInfo.getApp_id(),isAsset);
			AppConfig appconfig = null;
			UserAccount userAccount =  MXCacheManager.getInstance().getCurrentUser();
			// Missing user, identity or config returns after onStart has already fired, so the
			// listener sees a start without any activity being opened.
			if(userAccount == null || userAccount.getCurrentIdentity() == null)return;
			// The config is looked up per app and identity id. If that yields nothing, it is
			// parsed from the AppInfo.
			appconfig = AppCenterController.getInstance().getAppconfig(context,appInfo.getApp_id(),userAccount.getCurrentIdentity().getId());

			if(appconfig == null){
				AppConfigParser configParser = new AppConfigParser();
				appconfig = configParser.parse(context,appInfo);
				if(appconfig == null)return;
			}
			AppPluginConfig appPluginConfig = appconfig.getAppPluginConfig();
			// The base path comes from the plugin's location, which changes depending on whether
			// it is an asset app.
			appPluginConfig.setAppBasePath(url);
			appPluginConfig.setLaunchUrl(appPluginConfig.getLaunchUrl());
			appPluginConfig.setAppID(appID);
			webIntent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", appPluginConfig);
			if(onAPPLaunchListener != null){
				onAPPLaunchListener.handleIntent(webIntent);
			}
			new AppCenterService().logAppLaunch(context, appInfo.getOid());
			context.startActivity(webIntent);
		}else if ("native".equalsIgnoreCase(appType)) {
			if (onAPPLaunchListener != null) {
				onAPPLaunchListener.onStart();
			}
			NativePluginExcutor.getInstance().launch(context, appInfo, onAPPLaunchListener, params);
		}
		else if ("APICloud".equalsIgnoreCase(appType)) {
		} else if ("weex".equalsIgnoreCase(appType)) {
		}
	}

	@Override
	public void launch(Context context, AppInfo appInfo) {
		// Null listeners and params mean no interception, no upgrade request and no password
		// check.
		launch(context, appInfo, null, null, null);
	}
}
