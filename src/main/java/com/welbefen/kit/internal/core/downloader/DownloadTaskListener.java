package com.welbefen.kit.internal.core.downloader;

import com.welbefen.kit.api.bean.MXError;

/**
 * Stages of a DownloadTask, all called on the main thread.
 */
public interface DownloadTaskListener {

    void preDownload(DownloadTask task);

    void updateProcess(DownloadTask task);

    void finishDownload(DownloadTask task);

    void errorDownload(DownloadTask task, MXError error);

    void cancelDownload(DownloadTask task);
}
