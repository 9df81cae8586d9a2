/*
 * Tracks network-storage uploads in memory and runs each one on a shared pool of five threads.
 * startUpload records the file id with progress 0, then submits an UploadRunnable. That runnable's
 * callbacks write into the same static map: progress values while sending, -1 on failure, and
 * removal on completion. On completion the uploaded file is also copied into a local folder tree,
 * and its path is written back through the content provider. getFileUploadStatus combines a status
 * stored in the database with this map, because the map only lives as long as the process.
 */
package com.welbefen.kit.internal.pan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.core.service.PanService;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.internal.pan.inter.PanUploadFileFinishListener;
import com.welbefen.kit.internal.pan.object.PanUploadFinishInfo;
import com.welbefen.kit.internal.pan.utils.PanUtils;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PanUploadQueue {

	/**
	 * File id to progress: 0 when queued, the uploader's progress while sending, -1 after a
	 * failure; the entry is removed on completion. It is static and synchronized because pool
	 * threads write it while UI code reads it.
	 */
	private static Map<String, Integer> uploadQueue = Collections.synchronizedMap(new HashMap<String, Integer>());
	
	/**
	 * Filled and emptied only through setHttpFileUploaderMap and removeHttpFileUploader; nothing
	 * in this class reads it on its own.
	 */
	private static Map<String, HttpFileUploader> httpFileUploaderMap = Collections.synchronizedMap(new HashMap<String, HttpFileUploader>());
	
	private static PanUploadQueue instance;
	
	public static final String PAN_UPLOAD_COMPLETE = "upload_complete";
	
	public static final String PAN_UPLOAD_STOP = "upload_stop";
	
	public static final String PAN_UPLOAD_ERROR = "upload_error";
	
	public static final String PAN_UPLOAD_LOADING = "uploading";
	
	/**
	 * At most five uploads run at once; further runnables wait in the pool's queue.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);
	
	/**
	 * A plain list: listeners are added and iterated without locking and are never removed.
	 */
	private List<PanUploadFileFinishListener> uploadFileFinishListeners = new ArrayList<>();
	
	public static PanUploadQueue getInstance() {
		if (null == instance) {
			synchronized (PanUploadQueue.class) {
				if (null == instance) {
					instance = new PanUploadQueue();
				}
			}
		}
		return instance;
	}
	
	private PanUploadQueue(){}
	
	public void startUpload(Context context, String fileId, long parent_id, String fileName, String filePath) {
		startUpload(context, fileId, parent_id, fileName, filePath, null);
	}
	
	/**
	 * The entry must exist before the runnable starts, because every callback ignores ids not
	 * already in uploadQueue.
	 */
	public void startUpload(Context context, String fileId, long parent_id, String fileName, String filePath, String uniqueness) {
		uploadQueue.put(fileId, 0);
		fixedThreadPool.execute(new UploadRunnable(context, fileId, parent_id, fileName, filePath, uniqueness));
	}
	
	/**
	 * Example: a stored status of "uploading" with a map value of 40 stays "uploading". With no
	 * entry, as after a restart, or with -1, it becomes "upload_error". Any other stored status,
	 * such as "upload_complete", is returned unchanged.
	 */
	public String getFileUploadStatus(String fileId, String dbStatus) {
		if(TextUtils.equals(dbStatus, PAN_UPLOAD_LOADING)) {
			Integer progress = uploadQueue.get(fileId);
			if(progress != null && progress != -1) {
				return PAN_UPLOAD_LOADING;
			}
			
			return PAN_UPLOAD_ERROR;
		}
		
		return dbStatus;
	}
	
	/**
	 * Returns -1 both for an unknown id and after a failure, so this value alone cannot tell the
	 * two apart.
	 */
	public int getUploadProgress(String fileId) {
		Integer progress = uploadQueue.get(fileId);
		if(progress != null) {
			return progress;
		}
		
		return -1;
	}
	
	public void setHttpFileUploaderMap(String fileId, HttpFileUploader httpFileUploader) {
		httpFileUploaderMap.put(fileId, httpFileUploader);
	}
	
	public HttpFileUploader getHttpFileUploader(String fileId) {
		return httpFileUploaderMap.get(fileId);
	}
	
	public void removeHttpFileUploader(String fileId) {
		httpFileUploaderMap.remove(fileId);
	}
	
	/**
	 * Static, so it holds no reference to the queue object; it reaches the shared maps through the
	 * static fields.
	 */
	static class UploadRunnable implements Runnable {

		Context context;
		
		String fileId;
		
		long parent_id;
		
		String fileName;
		
		String filePath;
		
		String uniqueness;
		
		public UploadRunnable(Context context, String fileId, long parent_id, String fileName, String filePath, String uniqueness) {
			this.context = context;
			this.parent_id = parent_id;
			this.fileName = fileName;
			this.filePath = filePath;
			this.fileId = fileId;
			this.uniqueness = uniqueness;
		}
		
		@Override
		public void run() {
			// Each callback keys on fileInfo.getUploadedFileId() rather than the captured fileId,
			// so that id must match the one given to startUpload for any update to land.
			new PanService().uploadFile(context, fileId, parent_id, fileName, filePath, uniqueness, new HttpFileUploader.UploadCallback() {
				
				@Override
				public void onSingleComplete(UploadFileWrapper fileInfo, String result) {
				}
				
				@Override
				public void onReupload(UploadFileWrapper fileInfo) {
				}
				
				@Override
				public void onProgress(UploadFileWrapper fileInfo) {
					String tempFileId = fileInfo.getUploadedFileId();
					if(!TextUtils.isEmpty(tempFileId) && uploadQueue.containsKey(tempFileId)) {
						uploadQueue.put(tempFileId, fileInfo.getProgress());
						PanUploadProgressUpdateHelper.getInstance().update(context, tempFileId, fileInfo.getProgress());
					}
				}
				
				@Override
				public void onFail(UploadFileWrapper fileInfo, MXError error) {
					String tempFileId = fileInfo.getUploadedFileId();
					if(!TextUtils.isEmpty(tempFileId) && uploadQueue.containsKey(tempFileId)) {
						// Set to -1 rather than removed, so getFileUploadStatus can report
						// "upload_error" for a row still stored as uploading.
						uploadQueue.put(tempFileId, -1);
						
						PanUploadProgressUpdateHelper.getInstance().stop(tempFileId);
						
						PanUtils.PanUiChangeListener panUiChangeListener = PanUtils.getInstance().getPanUiChangeListener();
						if(null != panUiChangeListener) {
							panUiChangeListener.refreshData();
						}
					}
				}
				
				@Override
				public void onComplete(UploadFileWrapper fileInfo) {
					String tempFileId = fileInfo.getUploadedFileId();
					if(!TextUtils.isEmpty(tempFileId) && uploadQueue.containsKey(tempFileId)) {
						uploadQueue.remove(tempFileId);
						// Runs before the UI refresh, so a reloaded listing can already see
						// file_pan_local_path.
						copyFileToPanDir(context, tempFileId, parent_id, fileName, filePath);
						
						PanUploadProgressUpdateHelper.getInstance().stop(tempFileId);
						
						PanUtils.PanUiChangeListener panUiChangeListener = PanUtils.getInstance().getPanUiChangeListener();
						if(null != panUiChangeListener) {
							panUiChangeListener.refreshData();
						}
					}
				}
			});
		}
		
	}
	
	/**
	 * Copies a finished upload into panfiles under the SD-card folder, mirroring the remote folder
	 * chain. It then stores the copy's absolute path in the row whose _id is the last segment of
	 * fileId. Nothing happens when there is no current user or identity.
	 */
	public static void copyFileToPanDir(Context context, String fileId, long parent_id, String fileName, String filePath) {
		String panParentFileDir = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/";
		File panBaseDir = new File(panParentFileDir);

		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (null != userAccount && null != userAccount.getCurrentIdentity()) {
			long tempParentId = parent_id;
			String panRelativeDir = "";
			// Walk up the folder chain to build the local directory path
			while (tempParentId != 0) {
				String[] selectionArgs = { String.valueOf(userAccount.getCurrentIdentity().getId()),
						String.valueOf(tempParentId), "Y" };
				Cursor cursor = context.getContentResolver().query(PanStoreContract.PanEntry.getPanStoreUri(context),
						null, "current_user_id = ? and fid = ? and exist_status = ? ", selectionArgs, null);
				boolean found = false;
				if (null != cursor) {
					if(cursor.moveToFirst()) {
						String tempFileName = cursor.getString(cursor.getColumnIndex("name"));
						tempParentId = cursor.getLong(cursor.getColumnIndex("parent"));
						// Prepended because the walk goes from the file's folder up toward the
						// root.
						panRelativeDir = tempFileName + File.separator + panRelativeDir;
						found = true;
					}
					cursor.close();
				}
				// Stop when the parent folder is not stored locally
				if (!found) {
					break;
				}
			}
			
			panParentFileDir = panParentFileDir + panRelativeDir;
			File localFile = new File(panParentFileDir + fileName);
			// Folder names come from stored rows and fileName from the caller; resolving
			// canonically rejects anything that lands outside panfiles, such as a name containing
			// "..".
			if (!isInsideDir(panBaseDir, localFile)) {
				return;
			}
			
			File panParentDir = new File(panParentFileDir);
			if (!panParentDir.exists()) {
				panParentDir.mkdirs();
			}
			
			File originFile = new File(filePath);
			try {
				// A failed copy is only printed; the database update below runs either way.
				FileUtils.copyFile(originFile, localFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Example: "a/b/42" gives idKey "42", matched against the _id column.
			String[] keyValues = fileId.split("/");
			if(keyValues.length > 0) {
				String idKey = keyValues[keyValues.length -1];
				
				String[] args = { String.valueOf(userAccount.getCurrentIdentity().getId()),
						idKey, "Y" };
				ContentValues contentValues = new ContentValues();
				contentValues.put("file_pan_local_path",localFile.getAbsolutePath());
				context.getContentResolver().update(PanStoreContract.PanEntry.getPanStoreUri(context), contentValues, "current_user_id = ? and _id = ? and exist_status = ? ", args);
			}
		}
	}
	
	/**
	 * The separator is appended so "/sd/panfiles" does not count as containing "/sd/panfilesX/a".
	 * An IOException from canonicalising counts as outside, which skips the copy.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void addUploadFinishListener(PanUploadFileFinishListener listener) {
		if(null != listener) {
			uploadFileFinishListeners.add(listener);
		}
	}
	
	/**
	 * Runs on the caller's thread, in the order the listeners were added.
	 */
	public void callUploadFinish(PanUploadFinishInfo panUploadFinishInfo) {
		for(PanUploadFileFinishListener listener: uploadFileFinishListeners) {
			listener.onUploadFinish(panUploadFinishInfo);
		}
	}
}
