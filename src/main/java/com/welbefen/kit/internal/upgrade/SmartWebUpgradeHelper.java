/*
 * Downloads a web app package as a zip, either whole or as a patch against the previously
 * installed package file given to the constructor, then installs it through
 * FileUtils.installAppPackage. initInstance picks the smart or full URL once. startDownload clears
 * any stale temp file and starts DownloaderManager with a FilePO whose listener does the rebuild,
 * MD5 check and install. When the patched package fails the fingerprint check, retryDownload
 * switches to the full upgrade URL and restarts once; a second mismatch reports failure.
 */
package com.welbefen.kit.internal.upgrade;

import android.app.Activity;
import android.content.Context;

import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.MD5Util;
import com.welbefen.kit.internal.core.downloader.DownloaderListener;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.special.AndroidSmartUpdates.helper.PatchHelper;

import java.io.File;

public class SmartWebUpgradeHelper
{
	
	private PatchHelper patchHelper;
	private AppUpgradeInfo appInfo;
	private String downloadURL = null;
	private String appsRootPath;
	private boolean isNeedPatchAPK = false;
	private boolean isDownloadRetryed = false;
	private final Context mContext;
	private AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener;
	/**
	 * Whether this file exists decides patch mode in initInstance.
	 */
	private String lastUpgradefilePath;	//上次升级文件的本地路径
	private String appDownloadTempPath;
	
	public SmartWebUpgradeHelper(Context context, AppUpgradeInfo appUpgradeInfo, String lastUpgradefilePath){
		this.lastUpgradefilePath = lastUpgradefilePath;
		mContext = context;
		this.appInfo = appUpgradeInfo;
		initInstance();
	}
	
	private void initInstance() {

		appsRootPath = AppcenterUtils.getWebAppInstallRoot();
		// Per-app temp directory (root plus "tmp" plus the app id), created here if missing.
		appDownloadTempPath = appsRootPath + "tmp" + File.separator + appInfo.getApp_id();
		File lastPatchFile = new File(lastUpgradefilePath);
		File tempFile = new File(appDownloadTempPath);
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		// No installed version is compared; the smart URL is used whenever the server allows it
		// and the base file exists.
		if (appInfo.isSmartUpgrade() && lastPatchFile.exists()) // 需要智能升级
		{
			downloadURL = appInfo.getSmart_url();
			isNeedPatchAPK = true;
			patchHelper = new PatchHelper(mContext);
		} else {
			downloadURL = appInfo.getUpgrade_url();
			isNeedPatchAPK = false;
		}
	}
	
	public void startDownload(boolean showMessage, AppCenterManager.OnAPPUpgradeListener listener) {
		this.onAPPUpgradeListener = listener;
		// For example, version 7 gives 7_temp.zip, which completed() later turns into 7.zip.
		final String tmpFileName = appInfo.getVersion_code() + "_temp.zip";
		final FilePO filePO = new FilePO();
		filePO.setDownload_url(downloadURL);
		filePO.setName(tmpFileName);
		filePO.setListener(new DownloaderListener() {
			@Override
			public void start() {
				onAPPUpgradeListener.onStart(null);
				filePO.setStatus(FileStatus.DOWNLOADING);
			}

			@Override
			public void progress(long totel, long size) {
				filePO.setStatus(FileStatus.DOWNLOADING);
				int percent = 0;
				if (totel == 0) {
					percent = 0;
				} else {
					// The first argument times 100, divided by the second; every callback is
					// forwarded, including repeats of the same percent.
					percent = (int) (totel * 100 / size);
				}
				onAPPUpgradeListener.onProgressUpdate(percent, null);
			}

			@Override
			public void error(String msg) {
				filePO.setStatus(FileStatus.UNDOWNLOAD);
				onAPPUpgradeListener.onUpdateFail(appInfo.getApp_id(), new MXError());
			}

			@Override
			public void completed() {
				try{
					onAPPUpgradeListener.onDownloadComplete(null);
					filePO.setStatus(FileStatus.DOWNLOADED);
					String fileName = appInfo.getVersion_code() + ".zip";
					String downloadfilePath = appDownloadTempPath + File.separator + fileName;
					// Listener order on success is onDownloadComplete, onStartInstall, then
					// onInstallComplete.
					onAPPUpgradeListener.onStartInstall(null);
					if (isNeedPatchAPK) {
						String downloadPatchPath = appDownloadTempPath + File.separator + tmpFileName;
						// The patch call returns the rebuilt file's path, which replaces the
						// expected path for the MD5 check.
						downloadfilePath = patchHelper.patch(downloadPatchPath, downloadfilePath, lastUpgradefilePath);
					} else {
						File oldfile = new File(appDownloadTempPath + File.separator + tmpFileName);
						File newFile = new File(downloadfilePath);
						// Full packages are copied to <version>.zip and the temp file is then
						// deleted.
						FileUtils.copyFileOrDir(oldfile, newFile);
						FileUtils.deleteFileOrDirectory(oldfile);
					}
					String downloadfileMD5 = MD5Util.getFileMD5String(new File(downloadfilePath));
					if (downloadfileMD5.equalsIgnoreCase(appInfo.getFingerprint())) {
						FileUtils.installAppPackage(downloadfilePath, appDownloadTempPath,appInfo.getApp_id(),appInfo.getVersion_code());
					}else
					{// 需要镜像升级，如果下载的完整包一样无法正确安装，重新下载
						if(isNeedPatchAPK)
						{
							retryDownload();
							// Returning skips onInstallComplete; the retried download reports its
							// own outcome.
							return;
						}
					}
					onAPPUpgradeListener.onInstallComplete(null);
				}catch (Exception e) {
					e.printStackTrace();
					onAPPUpgradeListener.onUpdateFail(appInfo.getApp_id(), new MXError());
				}
				
			}
		});
		File apkDir = new File(appDownloadTempPath+File.separator);
		if(!apkDir.isDirectory())
		{
			apkDir.mkdirs();
		}
		File temRootPath = new File(appDownloadTempPath+File.separator +filePO.getName());
		// A leftover temp file with the same name is deleted before the download starts.
		if(temRootPath.exists())
		{
			temRootPath.delete();
		}
		DownloaderManager.getInstance(mContext).startDownload(filePO, appDownloadTempPath, true, false, showMessage);
	}

	public void startDownload(AppCenterManager.OnAPPUpgradeListener listener)
	{
		startDownload(true, listener);
	}
	
	private void retryDownload()
	{
		// A second call reports failure instead of restarting, so each instance retries at most
		// once.
		if(isDownloadRetryed)
		{
			onAPPUpgradeListener.onUpdateFail(appInfo.getApp_id(), new MXError());
			return;
		}
		// From here on, startDownload uses the full package URL; mContext must be an Activity for
		// the UI-thread post below.
		downloadURL = appInfo.getUpgrade_url();//只下载完整包
		isDownloadRetryed = true;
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
