package com.lorravan.download;

/**
 * 下载监听
 */

public interface DownloadListner {
    /**
     * 下载进度回调
     */
    void onProgress(float progress);

    /**
     * 暂停回调
     */
    void onPause();

    /**
     * 取消回调
     */
    void onCancel();

    /**
     * 结束回调
     */
    void onFinished();

}
