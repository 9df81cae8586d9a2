package com.welbefen.kit.internal.core.downloader;

/**
 * Progress of one file's download as its FilePO's owner sees it.
 */
public interface DownloaderListener {

    void start();

    void progress(long downloadSize, long totalSize);

    void error(String message);

    void completed();
}
