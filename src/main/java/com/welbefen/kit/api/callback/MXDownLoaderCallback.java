package com.welbefen.kit.api.callback;

/**
 * Progress of a download started by the kit.
 */
public interface MXDownLoaderCallback {

    void onStart();

    void onCompelte();

    void onError(String error);

    void onProgress(long progress, long totle);
}
