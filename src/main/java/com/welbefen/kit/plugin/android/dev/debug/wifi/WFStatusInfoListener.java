package com.welbefen.kit.plugin.android.dev.debug.wifi;

/**
 * The Wi-Fi debug screen's view of the debug connection: its state changes and the log lines to
 * show.
 */
public interface WFStatusInfoListener {

    void connected();

    void disconnect();

    /**
     * The connection was lost or could not be made, and a new attempt is under way.
     */
    void reconnect();

    void printLog(String log);
}
