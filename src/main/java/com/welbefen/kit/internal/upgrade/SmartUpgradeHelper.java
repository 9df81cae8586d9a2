/*
 * Downloads and installs a newer APK for an app-center app, either as a full package or as a patch
 * applied to the previously saved APK. The constructor reads the installed version. Only when that
 * version is older than the AppInfo version does it fix the file paths and pick the smart or full
 * URL. startDownload then hands a FilePO with an anonymous DownloaderListener to
 * DownloaderManager. On completion the listener rebuilds or renames the APK in the temp directory,
 * checks its MD5 against the fingerprint, moves it into the app directory and installs it. A
 * fingerprint mismatch in patch mode, or an unexpected Throwable, triggers at most one re-run of
 * startDownload on the UI thread.
 */
package com.welbefen.kit.internal.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.MD5Util;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.downloader.DownloaderListener;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;
import com.special.AndroidSmartUpdates.helper.PatchHelper;

import java.io.File;
import java.io.IOException;

public class SmartUpgradeHelper
{
	
	private PatchHelper patchHelper;
	private AppUpgradeInfo info;
	private AppInfo appInfo;
	private String downloadURL = null;
	private String appsRootPath;
	/**
	 * Last percent passed to onProgressUpdate; progress() skips repeats of it, and startDownload
	 * resets it to 0.
	 */
	private int lastPercent;
	private boolean isNeedPatchAPK = false;
	/**
	 * Set by the first retryDownload call, so each instance retries at most once.
	 */
	private boolean isRetryDownload = false;
	private String upgradeApkPath;
	private String currentAppPath;
	/**
	 * Shared download directory (root plus "tmp"); both the downloaded temp file and the rebuilt
	 * APK stay here until the move into the app directory.
	 */
	private String appDownloadTempPath;
	private String lastPatchFilePath;
	private final Context mContext;
	private AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener;
	
	public SmartUpgradeHelper(Context context, AppUpgradeInfo info, AppInfo appInfo){
		// A missing package leaves version_code at 0, so any positive AppInfo version counts as an
		// upgrade.
		PackageInfo appPackageInfo = WBSysUtils.getPackageInfo(context, appInfo.getPackage_name());
		int version_code = 0;
		if(appPackageInfo != null)
		{
			version_code = appPackageInfo.versionCode;
		}
		mContext = context;
		this.info = info;
		this.appInfo = appInfo;
		initInstance(context, appInfo, version_code);
	}
	
	private void initInstance(final Context context, AppInfo appInfo, int version_code) {
		// Up-to-date apps return here, with every path and downloadURL left null.
		if (version_code >= appInfo.getVersion_code()) {// 已经是最新版本
			return;
		}
		appsRootPath = AppcenterUtils.getAndroidAppInstallRoot();

		currentAppPath = appsRootPath + info.getApp_id();
		// 下载完成后拷贝到应用根目录
		upgradeApkPath = currentAppPath + File.separator + info.getVersion_code() + ".apk";
		File rootNewFile = new File(currentAppPath);
		if (!rootNewFile.exists()) {
			rootNewFile.mkdir();
		}
		// 缓存下保存路径
		appDownloadTempPath = appsRootPath + File.separator + "tmp";
		// Example: installed version 3 and target 5 give root+appId/5.apk as the target and
		// root+appId/3.apk as the patch base.
		lastPatchFilePath = currentAppPath + File.separator + version_code + ".apk";
		File lastPatchFile = new File(lastPatchFilePath);
		File tempFile = new File(appDownloadTempPath);
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		// Patch mode needs all three: the server allows smart upgrade, the saved APK named after
		// the installed version exists, and the installed version is below the upgrade's version.
		if (info.isSmartUpgrade() && lastPatchFile.exists() && version_code < info.getVersion_code()) // 需要智能升级
		{
			downloadURL = info.getSmart_url();
			isNeedPatchAPK = true;
			patchHelper = new PatchHelper(mContext);
		} else {
			downloadURL = info.getUpgrade_url();
			isNeedPatchAPK = false;
		}
	}
	
	private void showError(int errorResourceID)
	{
		WBSysUtils.toast(mContext, mContext.getString(errorResourceID), Toast.LENGTH_SHORT);
	}
	
	public void startDownload(boolean showMessage, AppCenterManager.OnAPPUpgradeListener listener) {
		// Rechecked here so an app updated since construction is not downloaded again.
		PackageInfo appPackageInfo = WBSysUtils.getPackageInfo(mContext, appInfo.getPackage_name());
		int version_code = 0;
		if(appPackageInfo != null)
		{
			version_code = appPackageInfo.versionCode;
		}
		if (version_code >= appInfo.getVersion_code())
		{
			return;
		}else
		{
			lastPercent = 0;
		}
		File tempFile = new File(upgradeApkPath);
		// A target APK already on disk whose MD5 matches the fingerprint is installed directly
		// without downloading; the listener is called here before it is stored in the field.
		if (tempFile.exists() && matchesFingerprint(tempFile)) {
			WBSysUtils.installApk(mContext, upgradeApkPath);
			listener.onInstallComplete(null);
			return;
		}
		
		this.onAPPUpgradeListener = listener;
		// The same temp name is used for a patch and for a full APK; completed() turns it into
		// <version>.apk.
		final String tmpFileName = info.getApp_id() + "_temp.patch";
		final FilePO filePO = new FilePO();
		filePO.setDownload_url(downloadURL);
		filePO.setName(tmpFileName);
		filePO.setListener(new DownloaderListener() {
			@Override
			public void start() {
				filePO.setStatus(FileStatus.DOWNLOADING);
				onAPPUpgradeListener.onStart(null);
			}

			@Override
			public void progress(long totel, long size) {
				filePO.setStatus(FileStatus.DOWNLOADING);
				int percent = 0;
				if (totel == 0) {
					percent = 0;
				} else {
					// The first argument times 100, divided by the second, computed in long before
					// the int cast; for example, 50 and 200 give 25.
					percent = (int) (totel * 100 / size);
				}
				if (percent == lastPercent)
					return;
				onAPPUpgradeListener.onProgressUpdate(percent, null);
				lastPercent = percent;
			}

			@Override
			public void error(String msg) {
				filePO.setStatus(FileStatus.UNDOWNLOAD);
				MXError e = new MXError();
				e.setMessage(msg);
				onAPPUpgradeListener.onUpdateFail(appInfo.getApp_id(), e);
			}

			@Override
			public void completed() {
				PackageInfo appPackageInfo = WBSysUtils.getPackageInfo(mContext, appInfo.getPackage_name());
				int version_code = 0;
				if(appPackageInfo != null)
				{
					version_code = appPackageInfo.versionCode;
				}
				// If the installed app has already reached the target version, only download
				// completion is reported and nothing is patched or installed.
				if (version_code >= info.getVersion_code()) {
					onAPPUpgradeListener.onDownloadComplete(null);
					return;
				}
				onAPPUpgradeListener.onDownloadComplete(null);
				String fileName = info.getVersion_code() + ".apk";
				String downloadAPKPath = appDownloadTempPath + File.separator + fileName;
				try {
					if (isNeedPatchAPK) {
						String downloadPatchPath = appDownloadTempPath + File.separator + tmpFileName;
						// Rebuilds the full APK from the downloaded patch and the saved
						// previous-version APK, writing it into the temp directory.
						patchHelper.patch(downloadPatchPath, downloadAPKPath, lastPatchFilePath);
					} else {
						new File(appDownloadTempPath + File.separator + tmpFileName).renameTo(new File(downloadAPKPath));
					}
					String downloadfileMD5 = MD5Util.getFileMD5String(new File(downloadAPKPath));
					// Case-insensitive comparison with the server fingerprint; a mismatch leads to
					// a retry only in patch mode.
					if (downloadfileMD5.equalsIgnoreCase(info.getFingerprint())) {
						File appFile = new File(currentAppPath);
						if (!appFile.exists()) {
							appFile.mkdirs();
						}
						// Moves the verified APK to <appDir>/<targetVersion>.apk, which becomes
						// the patch base once this version is installed.
						boolean result = new File(downloadAPKPath).renameTo(new File(upgradeApkPath)); // 重命名文件
						MXLog.d("SmartUpgradeHelper", "move result: " + result);
						// The old base APK is removed; per java.io.File, the temp directory delete
						// succeeds only if it is empty.
						FileUtils.deleteFileOrDirectory(new File(lastPatchFilePath));
						new File(appDownloadTempPath).delete();
						WBSysUtils.installApk(mContext, upgradeApkPath);
						onAPPUpgradeListener.onInstallComplete(null);
					}else
					{// 需要镜像升级，如果下载的完整包一样无法正确安装，重新下载
						if(isNeedPatchAPK)
						{
							retryDownload();
						}
					}

				} catch (IOException e) {
					// I/O errors show a toast and report failure without a retry; any other
					// Throwable goes to retryDownload instead.
					showError(R.string.mx_toast_download_error);
					onAPPUpgradeListener.onUpdateFail(appInfo.getApp_id(), new MXError());
				}catch(Throwable error)
				{// 安装出错，重新下载
					retryDownload();
				}
			}
		});
		File apkDir = new File(appDownloadTempPath+File.separator);
		if(!apkDir.isDirectory())
		{
			apkDir.mkdirs();
		}
		// The temp directory is the download destination, so the file arrives at
		// appDownloadTempPath/tmpFileName as completed() expects.
		DownloaderManager.getInstance(mContext).startDownload(filePO, appDownloadTempPath, true, false, showMessage);
	}

	public void startDownload(AppCenterManager.OnAPPUpgradeListener listener)
	{
		startDownload(true, listener);
	}

	private boolean matchesFingerprint(File file)
	{
		try {
			String fileMD5 = MD5Util.getFileMD5String(file);
			// A null hash, or any exception while hashing, counts as no match.
			return fileMD5 != null && fileMD5.equalsIgnoreCase(info.getFingerprint());
		} catch (Exception e) {
			return false;
		}
	}
	
	private void retryDownload()
	{
		// Precondition: mContext must be an Activity, since the restart is posted to its UI
		// thread.
		if(isRetryDownload)return;
		isRetryDownload = true;
		((Activity) mContext).runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				startDownload(onAPPUpgradeListener);
			}
		});
		
	}
	public static interface SmartUpgradeListener {
		public void onChatNotify(Context context, final ChatMessage message);
		
		public void dismissNotification(Context context, int new_notifyId);
	}
}
