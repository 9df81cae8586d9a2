package com.welbefen.kit.internal.core.downloader;

/**
 * A download that could not be finished, with the reason to show.
 */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }
}
