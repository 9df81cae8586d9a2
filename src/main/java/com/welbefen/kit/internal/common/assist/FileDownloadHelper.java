/*
 * Downloads one URL in the background with an AsyncTask and mirrors its state in one notification
 * slot. checkAndDownload looks the URL up among the current identity's stored file records. It
 * either reports an existing record to the listener or calls startDownload, which posts a start
 * notification and runs the task. The task is also the DefaultDownloader listener: onDownloadStart
 * stores the record in downloadFile, onDownloading redraws the progress bar, and
 * onDownloadComplete posts the completion notice, saves the record and calls the listener.
 * onPostExecute then turns the result code into a toast and clears the slot on failure.
 */
package com.welbefen.kit.internal.common.assist;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.downloader.DownloadException;
import com.welbefen.kit.internal.core.service.FileDBService;

import java.io.File;
import java.util.ArrayList;

/**
 * Drives one download through DefaultDownloader and keeps a single notification slot,
 * DOWNLOAD_FILE_NOTIFICATION_ID, for the start, progress and completion states. Finished files
 * are recorded in FileDBService.
 */
public class FileDownloadHelper {
    /**
     * Result codes passed from startToDownloadUpdateFile to onPostExecute; any value other than
     * MESSAGE_DOWNLOAD_COMPLETE clears the notification slot.
     */
    private static final int MESSAGE_DOWNLOAD_COMPLETE     = 2;

    private static final int MESSAGE_DOWNLOAD_ERROR        = 3;

    private static final int MESSAGE_SDCARD_ERROR          = 4;

    private static final int MESSAGE_DOWNLOAD_CUSTOM_ERROR = 5;

    /**
     * Text of the last DownloadException, written on the background thread and shown as a toast in
     * onPostExecute for MESSAGE_DOWNLOAD_CUSTOM_ERROR.
     */
    private String           errorMsg                      = null;

    /**
     * Owner callbacks: onDuplicate when checkAndDownload finds a stored record for the URL, and
     * onComplete after a finished file has been recorded in the database.
     */
    public interface FileDownloadListener {
        public void onDuplicate(FilePO duplicatedFilePO, File duplicatedFile);

        public void onComplete(File savedFile);
    }

    private final Context        mContext;

    /**
     * Built in initInstance with the task as an argument, so downloader events reach
     * DownloadThread.
     */
    private DefaultDownloader    downloader          = null;

    private String               downloadURL         = null;

    private String               cookie              = null;

    /**
     * Record of the file being fetched; it stays null until onDownloadStart, and
     * switchCompleteNotification posts nothing while it is null.
     */
    private FilePO               downloadFile        = null;

    private NotificationManager  mNotificationManager;

    /**
     * Notification this helper last posted in DOWNLOAD_FILE_NOTIFICATION_ID; null when none is
     * posted or after it was cancelled.
     */
    private Notification         notification        = null;

    private FileDownloadListener fileDownloadListener;

    /**
     * One task per helper, and an AsyncTask can be executed only once, so a second startDownload
     * on the same helper makes execute throw IllegalStateException.
     */
    private DownloadThread       mThread             = new DownloadThread();

    public FileDownloadHelper(Context contex, String downloadURL, String cookie) {
        this.mContext = contex;
        this.downloadURL = downloadURL;
        this.cookie = cookie;

        this.mNotificationManager = (NotificationManager) contex
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs after mContext is assigned, because the downloader receives that context here.
        this.initInstance();
    }

    public void setFileDownloadListener(FileDownloadListener fileDownloadListener) {
        this.fileDownloadListener = fileDownloadListener;
    }

    /**
     * Creates the configured download root when it is missing and builds the downloader on that
     * directory with the task wired in, so each download of this helper lands under that root.
     */
    private void initInstance() {
        File downloadFileRoot = new File(MXKit.getInstance().getKitConfiguration()
                .getDownloadFileRoot());
        if (!downloadFileRoot.exists()) {
            downloadFileRoot.mkdirs();
        }
        downloader = new DefaultDownloader(downloadFileRoot, null, mThread);
        downloader.setContext(mContext);
    }

    /**
     * Does nothing when no user is logged in. Otherwise it looks the URL up among the current
     * identity's records. If a record exists and a listener is set, it hands the record and its
     * expected local file to onDuplicate instead of downloading. Every other case starts a fresh
     * download.
     */
    public void checkAndDownload() {
        FileDBService mFileDBService = FileDBService.getInstance(this.mContext);
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (null == userAccount) {
            return;
        }

        FilePO file = mFileDBService.queryFileByURL(userAccount.getCurrentIdentity().getId(),
                downloadURL);

        File localFile = null;
        if (file != null) {
            String prefixSaveLocalDir = MXKit.getInstance().getKitConfiguration()
                    .getDownloadFileRoot();

            // The path is the root string followed directly by the stored name, e.g. root
            // "/data/dl/" and name "a.pdf" give "/data/dl/a.pdf"; whether that file exists is not
            // checked.
            String saveLocalPath = prefixSaveLocalDir + file.getName();
            localFile = new File(saveLocalPath);
        }

        // localFile is non-null whenever file is non-null, so the choice depends only on the
        // record and the listener.
        if (file == null || localFile == null || fileDownloadListener == null) {
            startDownload();
        } else {
            fileDownloadListener.onDuplicate(file, localFile);
        }
    }

    /**
     * Clears any earlier notice in the slot and posts a downloading ticker whose tap fires a plain
     * ACTION_MAIN intent. It then launches the task; the task's progress and completion notices
     * reuse the same ID and replace this one.
     */
    public void startDownload() {
        if (null != notification) {
            mNotificationManager.cancel(Constant.DOWNLOAD_FILE_NOTIFICATION_ID);
            notification = null;
        }

        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setTicker(mContext.getString(R.string.mx_notification_downloading_message));
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        Intent mIntent = new Intent(Intent.ACTION_MAIN);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, mIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        // build() exists from API 16; older versions fall back to getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        mNotificationManager.notify(Constant.DOWNLOAD_FILE_NOTIFICATION_ID, notification);
        mThread.execute();
    }

    /**
     * Cancels the previous notice, then posts the completion notice in the shared slot. When
     * fileSavePath is empty, the first notification built, with the complete icon and no tap
     * action, is posted. With a path, that notification is replaced by the builder's result, which
     * carries the done icon, the ticker and an intent that opens the file with the record's
     * content type.
     */
    private void switchCompleteNotification(String fileSavePath) {
        if (null != notification) {
            mNotificationManager.cancel(Constant.DOWNLOAD_FILE_NOTIFICATION_ID);
            notification = null;
        }

        // Returns without posting if onDownloadStart never supplied a record, leaving the slot
        // empty.
        if (null == downloadFile) {
            return;
        }

        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setTicker(downloadFile.getName()
                + mContext.getString(R.string.mx_notification_file_download_complete_message));
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);
        builder.setContentTitle(downloadFile.getName());
        builder.setContentText(mContext.getString(R.string.mx_notification_file_download_complete_message));

        notification = new Notification.Builder(mContext).setSmallIcon(R.drawable.mx_download_file_complete)
                .setContentTitle(downloadFile.getName())
                .setContentText(mContext.getString(R.string.mx_notification_file_download_complete_message))
                .setAutoCancel(false).build();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (!TextUtils.isEmpty(fileSavePath)) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File resultFile = new File(fileSavePath);
            Uri resultUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.e("FileViewTool", "[showAttachmentFile]Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
                // The host package uses the bare "fileProvider" authority; any other package
                // prefixes its own name, e.g. "org.example.app.fileProvider".
                String authorities = "com.welbefen.client".equals(mContext.getPackageName()) ? "" : mContext.getPackageName() + ".";
                resultUri = FileProvider.getUriForFile(mContext, authorities + "fileProvider", resultFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                resultUri = Uri.parse("file://" + fileSavePath);
            }
            intent.setDataAndType(resultUri, downloadFile.getContent_type());
            PendingIntent pendingIntent = null;
            // If creating the PendingIntent throws, pendingIntent stays null and the notice is
            // posted without a tap action.
            try {
                pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
            } catch (ActivityNotFoundException e) {
                WBSysUtils.toast(mContext, mContext.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
            } catch (Exception e) {
                Log.e("FileViewTool", "[switchCompleteNotification]Exception:" + e.toString());
                e.printStackTrace();
            }
            builder.setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }
        }
        mNotificationManager.notify(Constant.DOWNLOAD_FILE_NOTIFICATION_ID, notification);
    }

    /**
     * Shows the string resource as a short toast and clears the notification slot.
     */
    private void showError(int resourece_id) {
        WBSysUtils.toast(mContext, resourece_id, Toast.LENGTH_SHORT);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(Constant.DOWNLOAD_FILE_NOTIFICATION_ID);
        }
    }

    // Runs the download and returns the resulting message code
    private int startToDownloadUpdateFile() {
        // The downloader runs to completion inside this call on the task's background thread;
        // returning without an exception counts as success.
        try {
            downloader.startDownload(downloadURL, cookie);
            return MESSAGE_DOWNLOAD_COMPLETE;
        } catch (DownloadException e) {
            e.printStackTrace();
            // isCustomError picks the code. When it returns false, the exception text is kept in
            // errorMsg and shown as is; otherwise the generic download-error string is shown.
            if (!downloader.isCustomError()) {
                errorMsg = e.getMessage();
                return MESSAGE_DOWNLOAD_CUSTOM_ERROR;
            } else {
                return MESSAGE_DOWNLOAD_ERROR;
            }
        }
    }

    /**
     * Download
     */
    private class DownloadThread extends AsyncTask<Integer, Long, Integer>
            implements DefaultDownloader.DownloadListener {
        /**
         * Runs the whole download off the UI thread and hands one of the MESSAGE_ codes to
         * onPostExecute.
         */
        @Override
        protected Integer doInBackground(Integer... arg0) {
            Log.i("DownloadThread", "[doInBackground]");
            return startToDownloadUpdateFile();
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            Log.i("DownloadThread", "[onProgressUpdate]");
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread. On success the completion notification posted by
            // onDownloadComplete stays. On any error the remaining notification is cancelled.
            Log.i("DownloadThread", "[onPostExecute]");
            if (notification != null && result != MESSAGE_DOWNLOAD_COMPLETE) {
                mNotificationManager.cancel(Constant.DOWNLOAD_FILE_NOTIFICATION_ID);
                notification = null;
            }
            if (result == MESSAGE_DOWNLOAD_ERROR) {
                showError(R.string.mx_toast_download_error);
            } else if (result == MESSAGE_DOWNLOAD_CUSTOM_ERROR) {
                WBSysUtils.toast(mContext, errorMsg, Toast.LENGTH_SHORT);
            } else if (result == MESSAGE_SDCARD_ERROR) {
                showError(R.string.mx_toast_sdcard_not_existed);
            }
        }

        @Override
        public void onDownloadStart(FilePO file) {
            Log.i("DownloadThread", "[onDownloadStart]");
            // Stores the record that later progress, completion and database calls read; those
            // calls depend on this callback having run first.
            downloadFile = file;
        }

        @Override
        public void onDownloading(long progress, boolean canProgress) {
            Log.i("DownloadThread", "[onDownloading]progress:" + progress);
            // The bar's maximum is 100, so progress is drawn against 100: a value of 42 fills 42
            // of 100. Each update posts a fresh notification in the shared slot without storing it
            // in the notification field. When canProgress is false nothing is posted and the start
            // notice stays.
            if (canProgress) {
                Notification notification = new Notification.Builder(mContext)
                        .setContentText(downloadFile.getName())
                        .setSmallIcon(R.drawable.mx_download_file)
                        .setProgress(100, (int) progress, false)
                        .setAutoCancel(false)
                        .setContentTitle(
                                mContext.getString(R.string.mx_notification_downloading_message))
                        .build();
                mNotificationManager.notify(Constant.DOWNLOAD_FILE_NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onDownloadComplete(File file) {
            Log.i("DownloadThread", "[onDownloadComplete]");
            // The completion notice is posted before the record is updated, so its title comes
            // from the name set at onDownloadStart.
            switchCompleteNotification(file.getPath());
            downloadFile.setSize(file.length());

            // The canonical path resolves links and relative parts; if it throws, the absolute
            // path is stored instead.
            try {
                downloadFile.setLocal_file_path(file.getCanonicalPath());
            } catch (Exception e) {
                e.printStackTrace();
                downloadFile.setLocal_file_path(file.getAbsolutePath());
            }

            FileDBService mFileDBService = FileDBService.getInstance(mContext);
            // saveDownloadedFile takes a list, so the single record is wrapped in a one-element
            // list.
            ArrayList<FilePO> downloadFiles = new ArrayList<FilePO>();
            downloadFiles.add(downloadFile);
            mFileDBService.saveDownloadedFile(downloadFiles);

            // The listener is told only after the record has been saved.
            if (fileDownloadListener != null) {
                fileDownloadListener.onComplete(file);
            }
        }
    }
}
