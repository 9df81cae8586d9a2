/*
 * Starts an installed Android application described by an AppInfo. It first compares the installed
 * version code with the version the AppInfo requires. The launch listener can take over the
 * install or upgrade. Otherwise, when an upgrade listener is given, upgrade info is fetched
 * through AppCenterService and reported to that listener. When nothing is out of date, or no
 * upgrade listener is given, a password listener takes over if present. Failing that, launchApp
 * starts an explicit-component intent carrying SSO extras, using a token cached per identity and
 * app, or one fetched asynchronously.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import java.io.File;

public class NativeAppLauncher implements AppLauncher {

	@Override
	public void launch(final Context context, final AppInfo appInfo,
			AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
			AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener,
			String params) {
		// This variant forwards no params and no password listener, so the app is launched without
		// a password check.
		launchAndroidApp(context, appInfo, onAPPUpgradeListener, onAPPLaunchListener,
				null, null);
	}

	@Override
	public void launch(final Context context, final AppInfo appInfo,
			AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
			final AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener,
			String params,
			final AppCenterManager.OnPasswordVerityListener onoPasswordVerityListener) {
		launchAndroidApp(context, appInfo, onAPPUpgradeListener, onAPPLaunchListener,
				params, onoPasswordVerityListener);
	}



	private void launchAndroidApp(final Context context, final AppInfo appInfo,
								  final AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener, AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
								  String params, final AppCenterManager.OnPasswordVerityListener onoPasswordVerityListener) {

		PackageInfo packageInfo = WBSysUtils.getPackageInfo(context,
				appInfo.getPackage_name());
		// getPackageInfo returning null leaves versionCode at 0, which every later check treats as
		// not installed.
		int versionCode = 0;
		if (packageInfo != null) {
			versionCode = packageInfo.versionCode;
		}
		// a version code of 0 means the package is not installed
		boolean needInstallApk = (versionCode == 0);
		// A missing package also counts as outdated whenever the required version is above 0. For
		// example, installed 5 and required 7 gives an update only, while not installed with
		// required 7 sets both flags.
		boolean needUpdateApk = versionCode < appInfo.getVersion_code();

		// A true result from handleInstall means the listener has handled the case, so the launch
		// stops here.
		if (onAPPLaunchListener != null && needInstallApk && onAPPLaunchListener.handleInstall()) {
			return;
		}

		// If handleInstall returned false for a missing package, handleUpgrade is still asked,
		// because needUpdateApk is also true in that case.
		if (onAPPLaunchListener != null && needUpdateApk && onAPPLaunchListener.handleUpgrade()) {
			return;
		}


		// With no upgrade listener, even a missing or outdated app falls through to the launch
		// branch below.
		if (onAPPUpgradeListener != null && (needInstallApk || needUpdateApk)) {
			AppCenterService appCenterService = new AppCenterService();
			WBViewCallBack callBack;
			callBack = new WBViewCallBack(context) {
				@SuppressWarnings("static-access") @Override public void success(Object obj) {

					// The installed version is read again when the response arrives, because the
					// package may have been installed or updated during the request. If it is now
					// current, the upgrade listener gets no callback at all.
					PackageInfo packageInfo = WBSysUtils.getPackageInfo(context,
							appInfo.getPackage_name());
					if (packageInfo != null && packageInfo.versionCode >= appInfo.getVersion_code()) {
						return;
					}
					AppUpgradeInfo appUpgradeInfo = (AppUpgradeInfo) obj;
					// The cached APK is keyed by app id and the offered version, giving the
					// install root, then the app id, a separator and then 7.apk for version 7.
					String filePath = AppcenterUtils.getAndroidAppInstallRoot() + appInfo.getApp_id() + File.separator
							+ appUpgradeInfo.getVersion_code() + ".apk";

					File apkFile = new File(filePath);
					// An APK that was already downloaded is installed directly. The loading mark
					// is cleared, and the listener receives null in place of the upgrade info.
					if (apkFile.exists()) {//install
						WBSysUtils.installApk(context, filePath);
						AppcenterLaunchHelper.getInstance().removeLoadingAppID(appInfo.getApp_id());
						onAPPUpgradeListener.onGetUpdateInfoSuccess(null);
						return;
					}
					onAPPUpgradeListener.onGetUpdateInfoSuccess(appUpgradeInfo);
				}

				@Override public void failure(MXError error) {
					onAPPUpgradeListener
							.onUpdateFail(appInfo.getApp_id(), error);

				}
			};
			// The current versionCode is sent with the request, and it is 0 when the package is
			// absent.
			appCenterService
					.getAppUpgradeInfo(appInfo.getUpgrade_info_url(), versionCode,
							callBack);
		} else {
			// The password listener takes over the launch. onStart is not called and nothing is
			// started here.
			if (onoPasswordVerityListener != null) {
				onoPasswordVerityListener.onHandleVerity();
				return;
			}
			if(onAPPLaunchListener != null){
				onAPPLaunchListener.onStart();
			}
			launchApp(context, appInfo, params, onAPPLaunchListener);
		}
	}

	/**
	 * The loading mark is cleared before any early return, so the app id stops being marked even
	 * when nothing starts. The availability check runs only when both the package name and the
	 * launcher class are non-empty.
	 */
	private void launchApp(final Context context, final AppInfo appInfo,
	 final String params, AppCenterManager.OnAPPLaunchListener onAPPLaunchListener) {
		AppcenterLaunchHelper.getInstance().removeLoadingAppID(appInfo.getApp_id());
		String package_name = appInfo.getPackage_name();
		String androidLaunchClassName = appInfo.getAndroid_launcher();

		if (!TextUtils.isEmpty(package_name) && !TextUtils
				.isEmpty(androidLaunchClassName)) {
			if (!WBSysUtils.isAppAvilible(context, package_name)) {
				return;
			}
		}
		// The class name is resolved against the package. With package com.a, ".Main" becomes
		// "com.a.Main", "x.Main" stays unchanged, and "Main" becomes "com.a.Main".
		androidLaunchClassName = androidLaunchClassName.startsWith(".") ?
				package_name + androidLaunchClassName :
				androidLaunchClassName.contains(".") ?
						androidLaunchClassName :
						package_name + "." + androidLaunchClassName;

		final Intent intent = new Intent();
		// NEW_TASK is required because the context may not be an Activity when startActivity is
		// called.
		intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName componentName = new ComponentName(package_name,
				androidLaunchClassName);
		intent.setComponent(componentName);
		// The listener sees the intent before the SSO extras are added.
		if (onAPPLaunchListener != null) {
			onAPPLaunchListener.handleIntent(intent);
		}
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		// Without a logged-in user the intent is never started.
		if (userAccount == null) {
			return;
		}
		int userId = userAccount.getCurrentIdentity().getId();
		String cachedAppToken = MXCacheManager.getInstance()
				.getCachedAppSSOToken(userId, appInfo.getApp_id());
		// With a cached token the app starts at once and no network request is made.
		if (!TextUtils.isEmpty(cachedAppToken)) {
			intent.putExtra("mx_sso_token", cachedAppToken);
			intent.putExtra("mx_app_id", appInfo.getApp_id());
			UserAccount userAcount = MXCacheManager.getInstance().getCurrentUser();
			if (userAcount != null && userAcount.getCurrentIdentity() != null)
				intent.putExtra("mx_login_name", userAcount.getLogin_name());
			new AppCenterService().logAppLaunch(context, appInfo.getOid());
			context.startActivity(intent);
			return;
		}

		// With no cached token, one is requested. On success the app starts even if the returned
		// token is empty; only the token extra is left out. Failures of startActivity are caught
		// and shown as a toast.
		AppCenterService appCenterService = new AppCenterService();
		appCenterService
				.getAppSSOToken(appInfo.getApp_id(), new WBViewCallBack(context) {

					@Override public void success(Object obj) {
						String token = (String) obj;
						if (!TextUtils.isEmpty(token)) {
							intent.putExtra("mx_sso_token", token);
						}

						UserAccount userAccount = MXCacheManager.getInstance()
								.getCurrentUser();
						if (userAccount != null && userAccount.getCurrentIdentity() != null)
							intent.putExtra("mx_login_name", userAccount.getLogin_name());
						intent.putExtra("mx_app_id", appInfo.getApp_id());
						new AppCenterService()
								.logAppLaunch(context,
										appInfo.getOid());
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							WBSysUtils.toast(context, context.getResources().getString(R.string.mx_app_store_app_launch_fail),
									Toast.LENGTH_SHORT);
						}
					}
				});
	}

	@Override public void launch(Context context, AppInfo appInfo) {

	}
}
