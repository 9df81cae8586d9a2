package com.welbefen.kit.plugin.android.dev.debug.wifi;

/**
 * Events of the debug session with the desktop tool: the socket state and the syncing of an app's
 * files.
 */
public interface WFSyncListener {

    void onConnect();

    void onClosed();

    void onConnectError();

    /**
     * The app's files are downloaded and unpacked, so it can be started.
     */
    void onSyncComplete(String appId);

    void onSyncError();

    /**
     * @param total bytes of the whole download
     */
    void startSync(int total);

    void onProgress(int progress, String fileName);

    /**
     * Sends a message (JSON text) back to the desktop tool.
     */
    void sendLog(String message);
}
