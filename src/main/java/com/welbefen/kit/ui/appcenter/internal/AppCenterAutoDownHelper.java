/*
 * Runs automatic upgrade downloads for app-center apps and forwards each downloader's callbacks to
 * a per-app listener registered through addDownListener. Plugin upgrades are queued in a list and
 * run one at a time: startPluginAutoDown appends an entry, and processPluginDownloading starts the
 * first unfinished one and calls itself again when that one fails or installs. Native upgrades
 * start at once, several at a time, and a second list only blocks duplicate app ids. After a
 * failure or an install, a refresh broadcast goes out once both lists are empty.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.upgrade.SmartUpgradeHelper;
import com.welbefen.kit.internal.upgrade.SmartWebUpgradeHelper;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCenterAutoDownHelper {
	/**
	 * Listeners keyed by app id, looked up on every callback rather than captured, so a listener
	 * added partway through a download still receives the later events.
	 */
	private Map<String,AppCenterManager.OnAPPUpgradeListener> appDownLoadMap = new HashMap<>();
	private static AppCenterAutoDownHelper helper;
	private List<AppUpgradeInfo> downNativeAppList = new ArrayList<>();
	/**
	 * Plugin queue in arrival order; an entry is removed when its download fails or its install
	 * completes.
	 */
	private List<AppDownloadInfo> downPluginUpgradeAppList = new ArrayList<>();
	/**
	 * Set to true only after startDownload returns, and cleared by onDownloadFinished just before
	 * the next queued entry is started.
	 */
	private boolean appDownloadingOnging = false;
	/**
	 * Keeps the AppInfo next to the upgrade info because handleAppInit needs it once the install
	 * completes.
	 */
	private class AppDownloadInfo {
		AppUpgradeInfo appUpgradeInfo;
		AppInfo appInfo;
		boolean downloaded;

		public AppDownloadInfo(AppUpgradeInfo appUpgradeInfo, AppInfo appInfo){
			this.appUpgradeInfo = appUpgradeInfo;
			this.appInfo = appInfo;
			this.downloaded = false;
		}
	}


	private AppCenterAutoDownHelper(){
	}

	/**
	 * Lazily created single shared instance that holds all queue and listener state.
	 */
	public static AppCenterAutoDownHelper getInstance(){
		if(helper == null){
			helper = new AppCenterAutoDownHelper();
		}
		return helper;
	}

	/**
	 * Does nothing when every queued entry is marked downloaded or the queue is empty, so the
	 * chain of downloads ends here.
	 */
	private void processPluginDownloading(final Context context){
		AppDownloadInfo downloadInfo = getNextDownloadInfo();
		if(downloadInfo == null){
			return;
		}
		final String appID = downloadInfo.appUpgradeInfo.getApp_id();

		// The archive path is the app path, a separator, the installed version code and ".zip";
		// for example, app path P and version 3 give P/3.zip.
		int oldVersionCode = AppcenterUtils.getAPPVsrsionCode(context, appID);
		String zipPath = AppcenterUtils.getAppPath(appID);
		StringBuilder stringBuilder = new StringBuilder(String.valueOf(zipPath));
		stringBuilder.append(File.separator).append(oldVersionCode).append(".zip");
		String smartZipPath = stringBuilder.toString();

		SmartWebUpgradeHelper swUpgradeHelper = new SmartWebUpgradeHelper(context, downloadInfo.appUpgradeInfo, smartZipPath);
		swUpgradeHelper.startDownload(false, new AppCenterManager.OnAPPUpgradeListener() {
			private int currentProgress = 0;
			// The flag is cleared and the entry marked before recursing, so getNextDownloadInfo
			// skips this entry and the next one can start.
			private void onDownloadFinished(){
				appDownloadingOnging = false;
				downloadInfo.downloaded = true;
				processPluginDownloading(context);
			}

			@Override
			public void onGetUpdateInfoSuccess(AppUpgradeInfo upgradeInfo) {

			}

			@Override
			public void onUpdateFail(String app_ID,MXError mxError) {
				// Looks up the listener by the captured app id, not by the callback's app_ID
				// argument.
				AppCenterManager.OnAPPUpgradeListener downloadListener = appDownLoadMap.get(appID);
				if(downloadListener != null){
					downloadListener.onUpdateFail(downloadInfo.appUpgradeInfo.getApp_id(), mxError);
				}
				// Removed before refreshAppCenterView so its emptiness check sees the drained
				// queue.
				pluginAppListRemove(downloadInfo.appUpgradeInfo);
				refreshAppCenterView(context);
				onDownloadFinished();
			}

			@Override
			public void onStart(String app_ID) {
				AppCenterManager.OnAPPUpgradeListener downloadListener = appDownLoadMap.get(appID);
				if(downloadListener != null){
					downloadListener.onStart(downloadInfo.appUpgradeInfo.getApp_id());
				}
			}

			@Override
			public void onProgressUpdate(int progress,String app_ID) {
				AppCenterManager.OnAPPUpgradeListener downloadListener = appDownLoadMap.get(appID);
				if(downloadListener != null){
					// Forwards progress only on a rise of more than 5 from the last forwarded value,
					// so 0, 3, 9 forwards 9 and 1, 2, ... 7 forwards 6.
					if(progress - currentProgress > 5){
						downloadListener.onProgressUpdate(progress, downloadInfo.appUpgradeInfo.getApp_id());
						currentProgress = progress;
					}
				}

			}

			@Override
			public void onDownloadComplete(String app_ID) {
				AppCenterManager.OnAPPUpgradeListener downloadListener = appDownLoadMap.get(appID);
				if(downloadListener != null){
					downloadListener.onDownloadComplete(downloadInfo.appUpgradeInfo.getApp_id());
				}
			}

			@Override
			public void onStartInstall(String app_ID) {
				AppCenterManager.OnAPPUpgradeListener downloadListener = appDownLoadMap.get(appID);
				if(downloadListener != null){
					downloadListener.onStartInstall(downloadInfo.appUpgradeInfo.getApp_id());
				}
			}

			@Override
			public void onInstallComplete(String app_ID) {
				// Removed before the listener is told, so code reacting to the callback no longer
				// sees this app as queued.
				pluginAppListRemove(downloadInfo.appUpgradeInfo);
				AppCenterManager.OnAPPUpgradeListener downloadListener = appDownLoadMap.get(appID);
				if(downloadListener != null){
					downloadListener.onInstallComplete(downloadInfo.appUpgradeInfo.getApp_id());
				}
				UserAccount user = MXCacheManager.getInstance().getCurrentUser();
				// The app configs are refreshed only when a current user with an identity exists;
				// the queue advances either way.
				if(user != null && user.getCurrentIdentity() != null){
					List<AppInfo> apps = AppCenterController.getInstance().loadAppList(context,user.getCurrentIdentity().getId());
					AppCenterController.getInstance().updateAppconfigByApps(context, apps);
					AppCenterController.getInstance().handleAppInit(context,downloadInfo.appInfo);
					refreshAppCenterView(context);
				}
				onDownloadFinished();
			}
		});

		appDownloadingOnging = true;
	}

	/**
	 * A second request for an app id already in the queue is ignored. If a download is running,
	 * the new entry waits until the running chain reaches it.
	 */
	public void startPluginAutoDown(final Context context, final AppUpgradeInfo appUpgradeInfo, final AppInfo appInfo){
		if(pluginAppListContain(appUpgradeInfo)){
			return;
		}

		downPluginUpgradeAppList.add(new AppDownloadInfo(appUpgradeInfo, appInfo));
		if(!appDownloadingOnging){
			processPluginDownloading(context);
		}
	}
	/**
	 * Starts the download at once, without waiting for other native downloads.
	 */
	public void startNativeAutoDown(final Context context, final AppUpgradeInfo appUpgradeInfo, final AppInfo appInfo){
		if(nativeAppListContain(appUpgradeInfo)){
			return;
		}

		final String appID = appUpgradeInfo.getApp_id();
		SmartUpgradeHelper upgradeHelper = new SmartUpgradeHelper(context,appUpgradeInfo, appInfo);
		// Added before the download starts, so a repeat call for the same app id made during the
		// download is rejected.
		downNativeAppList.add(appUpgradeInfo);
		upgradeHelper.startDownload(false, new AppCenterManager.OnAPPUpgradeListener() {
			@Override
			public void onGetUpdateInfoSuccess(AppUpgradeInfo listener) {

			}

			@Override
			public void onUpdateFail(String app_ID,MXError mxError) {
				nativeAppListRemove(appUpgradeInfo);
				AppCenterManager.OnAPPUpgradeListener downloadListener = appDownLoadMap.get(appID);
				if(downloadListener != null){
					downloadListener.onUpdateFail(appUpgradeInfo.getApp_id(), mxError);
				}
				refreshAppCenterView(context);
			}

			@Override
			public void onStart(String app_ID) {
				AppCenterManager.OnAPPUpgradeListener downloadListener = appDownLoadMap.get(appID);
				if(downloadListener != null){
					downloadListener.onStart(appUpgradeInfo.getApp_id());
				}
			}

			@Override
			public void onProgressUpdate(int progress,String app_ID) {
				AppCenterManager.OnAPPUpgradeListener downloadListener = appDownLoadMap.get(appID);
				if(downloadListener != null){
					// Unlike the plugin path, every progress value is forwarded without filtering.
					downloadListener.onProgressUpdate(progress, appUpgradeInfo.getApp_id());
				}
			}

			@Override
			public void onDownloadComplete(String app_ID) {
				AppCenterManager.OnAPPUpgradeListener downloadListener = appDownLoadMap.get(appID);
				if(downloadListener != null){
					downloadListener.onDownloadComplete(appUpgradeInfo.getApp_id());
				}
			}

			@Override
			public void onStartInstall(String app_ID) {
				AppCenterManager.OnAPPUpgradeListener downloadListener = appDownLoadMap.get(appID);
				if(downloadListener != null){
					downloadListener.onStartInstall(appUpgradeInfo.getApp_id());
				}
			}

			@Override
			public void onInstallComplete(String app_ID) {
				// This path starts no further download; it only clears the app id so the app can
				// be upgraded again later.
				nativeAppListRemove(appUpgradeInfo);
				AppCenterManager.OnAPPUpgradeListener downloadListener = appDownLoadMap.get(appID);
				if(downloadListener != null){
					downloadListener.onInstallComplete(appUpgradeInfo.getApp_id());
				}
				UserAccount user = MXCacheManager.getInstance().getCurrentUser();
				if(user != null && user.getCurrentIdentity() != null){
					List<AppInfo> apps = AppCenterController.getInstance().loadAppList(context,user.getCurrentIdentity().getId());
					AppCenterController.getInstance().updateAppconfigByApps(context, apps);
					AppCenterController.getInstance().handleAppInit(context,appInfo);
					refreshAppCenterView(context);
				}
			}
		});
	}
	/**
	 * The first listener for an app id wins; later ones for the same id are ignored, and the shown
	 * code never removes entries.
	 */
	public void addDownListener(String app_ID,AppCenterManager.OnAPPUpgradeListener downloadListener){
		if(!appDownLoadMap.containsKey(app_ID)){
			appDownLoadMap.put(app_ID,downloadListener);
		}
	}

	/**
	 * Returns the live list, so callers see later additions and removals.
	 */
	public List<AppUpgradeInfo> getDownNativeAppList(){
		return downNativeAppList;
	}

	/**
	 * Only empties the queue; a download already running still delivers its callbacks and then
	 * finds nothing left to start.
	 */
	public void clearDownPluginAppList(){
		downPluginUpgradeAppList.clear();
	}

	public void clearDownNativeAppList(){
		downNativeAppList.clear();
	}

	/**
	 * Matches by app id with TextUtils.equals, so two null ids count as equal.
	 */
	private boolean pluginAppListContain(AppUpgradeInfo appUpgradeInfo){
		for (AppDownloadInfo appInfo :downPluginUpgradeAppList){
			if(TextUtils.equals(appUpgradeInfo.getApp_id(),appInfo.appUpgradeInfo.getApp_id())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Stops right after the remove, so the for-each loop never steps on after the list has
	 * changed.
	 */
	private void pluginAppListRemove(AppUpgradeInfo appUpgradeInfo){
		for (AppDownloadInfo appInfo :downPluginUpgradeAppList){
			if(TextUtils.equals(appUpgradeInfo.getApp_id(),appInfo.appUpgradeInfo.getApp_id())){
				downPluginUpgradeAppList.remove(appInfo);
				break;
			}
		}
	}

	/**
	 * Returns the first entry not marked downloaded, which keeps arrival order.
	 */
	private  AppDownloadInfo getNextDownloadInfo(){
		for(AppDownloadInfo downloadInfo : downPluginUpgradeAppList){
			if(downloadInfo.downloaded == false){
				return downloadInfo;
			}
		}

		return null;
	}

	private boolean nativeAppListContain(AppUpgradeInfo appUpgradeInfo){
		for (AppUpgradeInfo appInfo :downNativeAppList){
			if(TextUtils.equals(appUpgradeInfo.getApp_id(),appInfo.getApp_id())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes at most one entry, the first with an equal app id, and breaks at once after changing
	 * the list.
	 */
	private void nativeAppListRemove(AppUpgradeInfo appUpgradeInfo){
		for (AppUpgradeInfo appInfo :downNativeAppList){
			if(TextUtils.equals(appUpgradeInfo.getApp_id(),appInfo.getApp_id())){
				downNativeAppList.remove(appInfo);
				break;
			}
		}
	}

	/**
	 * Sends the broadcast only once both plugin and native lists are empty, so a batch of upgrades
	 * produces a single refresh.
	 */
	private void refreshAppCenterView(Context context){
		if(downPluginUpgradeAppList.size() == 0 && downNativeAppList.isEmpty()){
			sendBroadReceiver(context);
		}
	}

	private void sendBroadReceiver(Context context){
		Intent intent = new Intent();
		// An Intent with only an action and no target, delivered to any receiver registered for
		// that action.
		intent.setAction("com.welbefen.appstore.refresh");
		context.sendBroadcast(intent);
	}
}
