package com.welbefen.kit.internal.core.downloader;

public interface DownloaderListener {
}
