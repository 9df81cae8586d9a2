/*
 * Lazily creates one shared manager and, on request, starts a background WFDownFileTask for a file
 * path and app id. It does this only when Constant holds a server host and a nonzero port.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.download;

import android.text.TextUtils;

import com.welbefen.kit.plugin.android.dev.debug.wifi.socket.Constant;

public class WFDebugDownLoadManager {
    private static WFDebugDownLoadManager instance;

    private WFDebugDownLoadManager() {
    }

    public static WFDebugDownLoadManager getInstance() {
        if (instance == null) {
            instance = new WFDebugDownLoadManager();
        }
        return instance;
    }

    /**
     * 文件下载链接
     *
     * @param filePath 下载文件路径
     * @param appId    Application ID
     */
    public void startDownloadFile(String filePath, String appId) {
        // If either value is unset, the request is dropped without any callback.
        if (!TextUtils.isEmpty(Constant.SERVER_HOST) && Constant.SERVER_PORT != 0) {
            new WFDownFileTask(filePath, appId).execute();
        }
    }
}
