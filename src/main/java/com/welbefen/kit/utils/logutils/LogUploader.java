/*
 * Packs the kit's log folder into one zip and posts it as a single file upload. uploadLog first
 * deletes zero-length files under the log path. It then writes a fresh appinfo.txt with device,
 * app and user details into that folder so it is zipped with the logs, replaces any zip already at
 * the given name, and hands the zip to upload. upload sends to the caller's URL when one is given,
 * otherwise to the kit's log-report interface, and reports the result through the callback.
 */
package com.welbefen.kit.utils.logutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogUploader {

	private static LogUploader instance;

	private String defaultUrl = "https://www.logreport.example/api/v1/mobile/report";

	public static LogUploader getInstance() {
		if (instance == null) {
			instance = new LogUploader();
		}
		return instance;
	}

	/**
	 * upload log file to cloud
	 */
	public void uploadLog(Context context, String httpUrl, String zipFileName, String zipSteamName, HttpFileUploader.UploadCallback uploadCallback) {
		String logPath = LogConfigurator.getLogPath();
		removeEmptyFile(logPath);
		try {
			// A failure in any step here, including getting the current user or zipping, is only
			// printed; upload below still runs with whatever file is at zipFileName.
			String userName = MXCacheManager.getInstance().getCurrentUser().getLogin_name();
			PackageInfo packageInfo = WBSysUtils.getCurrentPackageInfo(context);
			getInstance().addAppInfo(context, packageInfo, userName);
			File zipFile = new File(zipFileName);
			if (zipFile.exists()) {
				zipFile.delete();
			}
			FileUtils.zip(logPath, zipFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		upload(context, httpUrl, zipFileName, zipSteamName, uploadCallback);
	}

	/**
	 * upload the compose zip file to cloud
	 */
	public void upload(Context context, String httpUrl, String zipFileName, String zipSteamName, HttpFileUploader.UploadCallback uploadCallback) {
		RequestParams requestParams = new RequestParams();
		requestParams.setRequestType(MXMethod.POST);

		// The zip is sent under zipSteamName, which may differ from its name on disk, and with an
		// unknown file type.
		UploadFile uploadFile = new UploadFile(new File(zipFileName));
		uploadFile.setFileName(zipSteamName);
		uploadFile.setFileType(FileType.UNKNOWN);
		UploadFileWrapper uploadFileWrapper = new UploadFileWrapper(uploadFile);
		List<UploadFileWrapper> uploadFileWrappers = new ArrayList<>();
		uploadFileWrappers.add(uploadFileWrapper);

		// An empty URL, or the literal text "null", falls back to the kit's log-report interface.
		if (!TextUtils.isEmpty(httpUrl) && !TextUtils.equals("null", httpUrl)) {
			requestParams.setHttpUrl(httpUrl);
		} else {
			requestParams.setWbinterface(MXInterface.MOBILE_LOG_REPORT);
		}

		HttpFileUploader httpFileUploader = new HttpFileUploader();
		httpFileUploader.setDisableTus(true);
		httpFileUploader.upload(context, uploadFileWrappers, requestParams, uploadCallback);
	}

	/**
	 * compose the device information
	 */
	public void addAppInfo(Context context, PackageInfo packageInfo, String username) throws IOException, PackageManager.NameNotFoundException {
		// The file is deleted and recreated so each upload carries only the current details, not
		// text appended by earlier runs.
		String filePath = LogConfigurator.getLogPath() + File.separator + "appinfo.txt";
		File logFile = new File(filePath);
		if (logFile.exists()) {
			logFile.delete();
		}
		logFile.createNewFile();
		try {
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			buf.append("UPLOAD DATE: " + SystemDateUtils.getNowDateString());
			buf.newLine();
			buf.append("MOBILE BRAND: " + Build.BRAND);
			buf.newLine();
			buf.append("PRODUCT MODEL: " + Build.MODEL);
			buf.newLine();
			buf.append("SDK VERSION: " + Build.VERSION.SDK_INT);
			buf.newLine();
			buf.append("OS VERSION: " + Build.VERSION.RELEASE);
			buf.newLine();
			buf.append("APP PACKAGE NAME: " + packageInfo.packageName);
			buf.newLine();
			// loadLabel gives the app's display label, the same value ResourceUtil.getAppName
			// reads.
			buf.append("APP  NAME: " + packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
			buf.newLine();
			buf.append("APP  VERSION NAME: " + packageInfo.versionName);
			buf.newLine();
			buf.append("APP  VERSION CODE: " + packageInfo.versionCode);
			buf.newLine();
			buf.append("LOGIN NAME: " + username);
			buf.flush();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * delete empty files
	 */
	private void removeEmptyFile(String dirPath) {
		// Walks the tree depth first: subfolders are searched recursively and zero-length files
		// are deleted, but folders are kept even when left empty. A missing path or a plain file
		// returns at once, and any exception stops the walk with a printed trace.
		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				return;
			}
			if (!dir.isDirectory()) {
				return;
			}
			String[] tempList = dir.list();
			for (int i = 0; i < tempList.length; i++) {
				File files = new File(dir.getPath(), tempList[i]);
				if (files.isDirectory()) {
					removeEmptyFile(files.getAbsolutePath());
				} else if (files.exists() && files.isFile() && files.length() == 0) {
					files.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
