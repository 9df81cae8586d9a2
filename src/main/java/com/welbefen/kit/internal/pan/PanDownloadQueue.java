/*
 * Starts, tracks and cancels drive downloads, one DownloadTask per key, where the key is a content
 * URI whose last segment is the row's _id. startDownload registers the task and runs it. Progress
 * callbacks feed PanDownloadProgressUpdateHelper. Completion or failure goes through finish, which
 * drops the task, stops the row's ring, writes the status and any local path to the current user's
 * row, and asks the drive screen to refresh. List rows read this state through getDownloadStatus
 * and getDownloadProgress.
 */
package com.welbefen.kit.internal.pan;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloadTaskListener;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.internal.pan.utils.PanUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The drive downloads running in this process, keyed by the content URI of the file's row. A
 * finished download records its local path on the row; the row status is "download_loading" while
 * it runs, "download_complete" after, and "" when it failed or was stopped.
 */
public class PanDownloadQueue {

    public static final String PAN_DOWNLOAD_COMPLETE = "download_complete";

    public static final String PAN_DOWNLOAD_LOADING = "download_loading";

    private static PanDownloadQueue instance;

    /**
     * Holds only tasks that are started and not yet finished, failed or cancelled. A key's
     * presence here is what makes a stored "download_loading" count.
     */
    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

    public static synchronized PanDownloadQueue getInstance() {
        if (instance == null) {
            instance = new PanDownloadQueue();
        }
        return instance;
    }

    private PanDownloadQueue() {
    }

    /**
     * A stored "download_loading" holds only while this process runs the download; otherwise the
     * file counts as not downloaded.
     */
    public String getDownloadStatus(String key, String dbStatus) {
        // A row left at "download_loading" with no running task, for example after the process
        // restarts, reads as not downloaded.
        if (TextUtils.equals(dbStatus, PAN_DOWNLOAD_LOADING) && !tasks.containsKey(key)) {
            return "";
        }
        return dbStatus;
    }

    public int getDownloadProgress(String key) {
        DownloadTask task = tasks.get(key);
        // 0 when no task runs for the key. PanDownloadProgressUpdateHelper.start shows this value
        // as the ring's starting point.
        return task == null ? 0 : task.getDownloadPercent();
    }

    /**
     * Downloads url into targetDir/newName. Must be called on the main thread.
     */
    public void startDownload(Context context, final String key, String newName, String targetDir, String url) {
        // The application context is what the callbacks capture, and they outlive this call.
        final Context appContext = context.getApplicationContext();
        // A FilePO built only for this task, carrying the file name and URL it downloads.
        FilePO filePO = new FilePO();
        filePO.setName(newName);
        filePO.setDownload_url(url);
        try {
            DownloadTask task = new DownloadTask(appContext, filePO, targetDir, new DownloadTaskListener() {
                @Override
                public void preDownload(DownloadTask task) {
                }

                @Override
                public void updateProcess(DownloadTask task) {
                    PanDownloadProgressUpdateHelper.getInstance().update(key, task.getDownloadPercent());
                }

                @Override
                public void finishDownload(DownloadTask task) {
                    // The local path is read from the task's FilePO once the download has
                    // finished.
                    finish(appContext, key, PAN_DOWNLOAD_COMPLETE, task.getFilePO().getLocal_file_path());
                }

                @Override
                public void errorDownload(DownloadTask task, MXError error) {
                    if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                        WBSysUtils.toast(appContext, error.getMessage(), Toast.LENGTH_SHORT);
                    }
                    // The status "" with no path resets the row to not downloaded.
                    finish(appContext, key, "", null);
                }

                @Override
                public void cancelDownload(DownloadTask task) {
                    // Cancellation does not go through finish, so the row keeps its stored status.
                    // Once cancelDownloadTask has removed the task, getDownloadStatus reads that
                    // status as "".
                    PanDownloadProgressUpdateHelper.getInstance().stop(key);
                }
            });
            // Registered before execute, so getDownloadStatus and getDownloadProgress see the task
            // from its start.
            tasks.put(key, task);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // If the task cannot be created or started, the row's status is still cleared and the
            // screen refreshed.
            finish(appContext, key, "", null);
        }
    }

    public void cancelDownloadTask(String key) {
        // The task is removed before it is cancelled, so its status reads as "" at once.
        DownloadTask task = tasks.remove(key);
        if (task != null) {
            task.cancel(true);
        }
    }

    private void finish(Context context, String key, String status, String localPath) {
        tasks.remove(key);
        PanDownloadProgressUpdateHelper.getInstance().stop(key);
        // Without a current identity the row is left as it is, but the task is still dropped and
        // the screen still refreshed.
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            ContentValues values = new ContentValues();
            values.put("file_download_status", status);
            if (localPath != null) {
                values.put("file_pan_local_path", localPath);
            }
            // The row's _id is the key's last path segment: a key ending in "/42" updates row 42
            // of the current user.
            context.getContentResolver().update(PanStoreContract.PanEntry.getPanStoreUri(context), values,
                    "current_user_id = ? and _id = ? ", new String[]{
                            String.valueOf(user.getCurrentIdentity().getId()), Uri.parse(key).getLastPathSegment()});
        }
        // The open drive screen, if any, reloads so the row shows its new status.
        PanUtils.PanUiChangeListener listener = PanUtils.getInstance().getPanUiChangeListener();
        if (listener != null) {
            listener.refreshData();
        }
    }
}
