package com.welbefen.kit.internal.common.util;

/**
 * The local download state of a file.
 */
public enum FileStatus {
    UNDOWNLOAD, DOWNLOADING, DOWNLOADED
}
