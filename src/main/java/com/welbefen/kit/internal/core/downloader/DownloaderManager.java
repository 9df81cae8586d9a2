/*
 * Coordinates file downloads through one shared manager. It decides from the database and an
 * in-memory task list whether a file is downloaded, downloading or not yet fetched, and starts a
 * DownloadTask only when needed. Each task reports through a DownloadTaskListener: preDownload
 * adds the task to the list, and the finish, error and cancel callbacks remove it, so a file
 * counts as downloading only between those calls. Finished files may be saved through
 * FileDBService, and the caller's DownloaderListener on the FilePO hears progress, start,
 * completion and errors.
 */
package com.welbefen.kit.internal.core.downloader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.utils.ResourceUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 *  The Manager of file downloader <br>
 */
public class DownloaderManager
{
    /**
     * Single shared instance, created by the first getInstance call.
     */
    private static DownloaderManager manager = null;

    private Context mContext;

    private FileDBService fileService;

    private DownloaderManager()
    {
    }

    private DownloaderManager(Context context)
    {
        mContext = context;
        this.fileService = FileDBService.getInstance(context);
    }

    /**
     * Returns the shared manager. Later calls keep the same task list but replace the context and
     * file service, so toasts and database saves use the most recent caller's context.
     */
    public static DownloaderManager getInstance(Context context)
    {
        if (manager == null)
        {
            manager = new DownloaderManager(context);
        }
        else
        {
            manager.reInit(context);
        }
        return manager;
    }

    /**
     * Shared by every download started through executeOnExecutor, so at most ten of those run at
     * once.
     */
    private static ExecutorService scheduledTaskExecutor = Executors.newScheduledThreadPool(10);

    private void reInit(Context context)
    {
        mContext = context;
        this.fileService = FileDBService.getInstance(context);
    }

    /**
     * Holds tasks between their preDownload and their finish, error or cancel callback; the
     * membership checks and cancelTask match entries by download URL.
     */
    private List<DownloadTask> taskQueue = new ArrayList<DownloadTask>();

    /**
     * Matches by download URL and, on a match, also shows an "already in the queue" toast, so any
     * status check that reaches here can show that toast.
     */
    private boolean isInQueue(FilePO file)
    {
        for (DownloadTask task : taskQueue)
        {
            if (task.getFilePO().getDownload_url().equals(file.getDownload_url()))
            {
                WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_file_have_been_added_to_download_queue), Toast.LENGTH_SHORT);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when isIntroduced is true and a queued task has the URL; with isIntroduced
     * false it always returns false, so the caller sees the file as not downloading.
     */
    private boolean isInQueue(String downloadURL, boolean isIntroduced)
    {
        for (DownloadTask task : taskQueue)
        {
            if (task.getFilePO().getDownload_url().equals(downloadURL) && isIntroduced == true)
            {
                WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_file_have_been_added_to_download_queue), Toast.LENGTH_SHORT);
                return true;
            }
        }

        return false;
    }

    /**
     * get file status
     * 
     * @param file
     * @return
     */
    public FileStatus getFileStauts(final FilePO file)
    {
        // The database record is checked before the queue, so a file stored there reports
        // DOWNLOADED even if a task for the same URL is still queued.
        if (fileService.isExistTheFile(file))
        {
            return FileStatus.DOWNLOADED;
        }

        if (isInQueue(file))
        {
            return FileStatus.DOWNLOADING;
        }

        return FileStatus.UNDOWNLOAD;
    }

    /**
     * Variant for callers without a stored record: it judges existence from the file on disk at
     * downloadPath rather than from the database.
     */
    private FileStatus getFileStauts(String downloadPath, String downloadURL, boolean introducFlag)
    {
        if (checkFileExist(downloadPath))
        {
            return FileStatus.DOWNLOADED;
        }

        if (isInQueue(downloadURL, introducFlag))
        {
            return FileStatus.DOWNLOADING;
        }

        return FileStatus.UNDOWNLOAD;
    }

    private boolean checkFileExist(String path)
    {
        File file = new File(path);
        if (file.exists())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void startDownload(final FilePO file, String downloadDir)
    {
        startDownload(file, downloadDir, false, true);
    }

    /**
     * 
     * @Title: startDownload
     * @param file
     * @param downloadDir
     * @param cover
     *            true,is cover old file.
     * @param isNeedSaveDB true,need save to db
     */
    public void startDownload(final FilePO file, String downloadDir, boolean cover, boolean isNeedSaveDB)
    {
        startDownload(file, downloadDir, cover, isNeedSaveDB, true);
    }

    public void startDownload(final FilePO fileObj, String downloadDir, boolean cover, boolean isNeedSaveDB, final boolean needToast)
    {

        FileStatus status = getFileStauts(fileObj);
        // Reads as cover || (not downloaded and not downloading). With cover true the download
        // starts whatever the status; otherwise only UNDOWNLOAD starts a task. The status is still
        // computed first, so the queue toast can appear even when cover is true.
        if (cover || !status.equals(FileStatus.DOWNLOADED) && !status.equals(FileStatus.DOWNLOADING))
        {
            // The listener captures fileObj and needToast and looks up fileObj's
            // DownloaderListener at each callback, so a listener set after the download starts is
            // still notified.
            DownloadTaskListener listListener = new DownloadTaskListener()
            {
                @Override
                public void updateProcess(DownloadTask task)
                {
                    DownloaderListener downloaderListener = fileObj.getListener();
                    if (downloaderListener != null)
                    {
                        downloaderListener.progress(task.getDownloadSize(), task.getTotalSize());
                    }
                }

                @Override
                public void preDownload(DownloadTask task)
                {
                    DownloaderListener downloaderListener = fileObj.getListener();

                    if (needToast)
                        WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_file_will_be_download), Toast.LENGTH_SHORT);
                    // The task is registered here rather than at creation, so a file reports
                    // DOWNLOADING only once its task has begun.
                    addTask(task);
                    if (downloaderListener != null)
                    {
                        downloaderListener.start();
                    }
                }

                @Override
                public void finishDownload(DownloadTask task)
                {
                    DownloaderListener downloaderListener = fileObj.getListener();
                    if (downloaderListener != null)
                    {
                        downloaderListener.completed();
                    }

                    // 记录文件到数据库
                    if (task.isNeedSaveDB())
                    {
                        // Only tasks created with isNeedSaveDB true write the record, stamped with
                        // the current time in milliseconds just before the save.
                        FileDBService service = FileDBService.getInstance(mContext);
                        List<FilePO> filePOs = new ArrayList<FilePO>();
                        fileObj.setThumbnail_url(fileObj.getThumbnail_url());
                        fileObj.setDownload_at(System.currentTimeMillis());
                        filePOs.add(fileObj);
                        service.saveDownloadedFile(filePOs);
                    }

                    // Removal comes last, after the caller is notified and the record saved.
                    removeTask(task);
                }

                @Override
                public void errorDownload(DownloadTask task, MXError error)
                {
                    DownloaderListener downloaderListener = fileObj.getListener();
                    // The error's own message is preferred for the toast; without an error object
                    // the file name plus a generic failure text is shown.
                    if (error != null)
                    {
                        if (needToast)
                            WBSysUtils.toast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        if (needToast)
                            WBSysUtils.toast(mContext, task.getFilePO().getName() + mContext.getString(R.string.mx_toast_download_fail),
                                    Toast.LENGTH_SHORT);
                    }
                    removeTask(task);
                    if (downloaderListener != null)
                    {
                        downloaderListener.error("");
                    }
                }

                @Override
                public void cancelDownload(DownloadTask task)
                {
                    // A cancel only removes the task and may toast; the caller's
                    // DownloaderListener is not told.
                    removeTask(task);
                    if (needToast)
                        WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_download_canceled), Toast.LENGTH_SHORT);
                }
            };

            try
            {
                DownloadTask download = new DownloadTask(mContext, fileObj, downloadDir, listListener);
                download.setNeedSaveDB(isNeedSaveDB);
                // Before Honeycomb the task runs through execute() instead of the shared pool.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {

                    download.executeOnExecutor(scheduledTaskExecutor);
                }
                else
                {
                    download.execute();
                }
            }
            catch (MalformedURLException e)
            {
                // A malformed URL is only logged: no task runs and no listener is called.
                e.printStackTrace();
            }

        }

    }

    public void startDownloadConfirm(final FilePO fileObj, final String downloadDir)
    {
        startDownloadConfirm(fileObj, downloadDir, true, null);
    }

    public void startDownloadConfirm(final FilePO fileObj, final String downloadDir, final boolean isNeedSaveDb,
            final DialogListener dialogPositiveListener)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (WBSysUtils.isNetworkConnected(mContext))
        {
            // Wi-Fi counts only when its network info exists, is available and is fully CONNECTED;
            // any other connection goes through the size check below.
            boolean isWifi = (null != info) && (info.isAvailable())
                    && (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);

            // An absent or empty setting leaves the limit at 0, so off Wi-Fi every file with a
            // positive size asks for confirmation; a non-numeric value makes parseInt throw
            // NumberFormatException.
            String downFileSizeLimitStr = ResourceUtil.getConfString(mContext, "mx_down_file_size_limit");
            int downFileSizeLimit = 0;
            if (!TextUtils.isEmpty(downFileSizeLimitStr))
            {
                downFileSizeLimit = Integer.parseInt(downFileSizeLimitStr);
            }

            // Example: with a limit of 1048576, a file of size 2000000 off Wi-Fi shows the dialog,
            // while one of size 500000 starts at once. On Wi-Fi the size is never checked.
            if (!isWifi && fileObj.getSize() > downFileSizeLimit)
            {
                Resources resource = mContext.getResources();
                WBSysUtils.showSystemDialog(
                        mContext,
                        resource.getString(R.string.mx_system_tip),
                        resource.getString(R.string.mx_file_to_server_no_wifi_confirm),
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Confirmed downloads always use cover false together with the
                                // caller's database flag.
                                startDownload(fileObj, downloadDir, false, isNeedSaveDb);
                                if (dialogPositiveListener != null)
                                {
                                    dialogPositiveListener.positive();
                                }
                            }
                        }, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (dialogPositiveListener != null)
                                {
                                    dialogPositiveListener.cancel();
                                }
                            }
                        }, true);
            }
            else
            {
                startDownload(fileObj, downloadDir, false, isNeedSaveDb);
            }
        }
        else
        {
            // With no network only a toast appears; neither startDownload nor the dialog listener
            // is called.
            WBSysUtils.toast(mContext, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Scans the downloaded records in order and returns the name of the first one whose download
     * URL equals downloadURL, or null if none does. Null entries and null URLs are skipped.
     */
    public String getFileName(String downloadURL)
    {
        // 迭代遍历匹配
        for (FilePO file : fileService.getDownloadedFile())
        {
            if (file != null && file.getDownload_url() != null)
            {
                if (file.getDownload_url().equals(downloadURL))
                {
                    return file.getName();
                }
            }
        }

        return null;
    }

    public void startDownload(String downloadURL, String fileName, String downloadPath, boolean introducFlag,
            DownloadTaskListener listListener)
    {
        // downloadPath and fileName are joined directly, so "/sdcard/dl" with "a.pdf" checks
        // "/sdcard/dla.pdf"; the path needs its trailing separator. With introducFlag false and no
        // file on disk the status is UNDOWNLOAD even while the URL is queued, so a second task
        // starts.
        FileStatus status = getFileStauts(downloadPath + fileName, downloadURL, introducFlag);

        if (!status.equals(FileStatus.DOWNLOADED) && !status.equals(FileStatus.DOWNLOADING))
        {
            try
            {
                FilePO file = new FilePO();
                file.setDownload_url(downloadURL);
                file.setName(fileName);
                DownloadTask down = new DownloadTask(mContext, file, downloadPath, listListener);
                // This overload always uses execute() rather than the shared pool, never calls
                // setNeedSaveDB, and adds nothing to the queue itself; only the supplied
                // listener's preDownload can do that.
                down.execute();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels only the first queued task with this URL; the list itself is not changed here.
     */
    public void cancelTask(String downloadURL)
    {

        for (DownloadTask task : taskQueue)
        {
            if (task.getFilePO().getDownload_url().equals(downloadURL))
            {
                task.cancel(true);
                break;
            }
        }
    }

    public void addTask(DownloadTask task)
    {
        this.taskQueue.add(task);
    }

    public void removeTask(DownloadTask task)
    {
        this.taskQueue.remove(task);
    }

    /**
     * Callback for startDownloadConfirm's dialog. positive runs after the download has been
     * started; cancel runs when the user declines.
     */
    public static interface DialogListener
    {
        public void positive();

        public void cancel();
    }

}
