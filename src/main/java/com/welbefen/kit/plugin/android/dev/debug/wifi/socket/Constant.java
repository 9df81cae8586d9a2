package com.welbefen.kit.plugin.android.dev.debug.wifi.socket;

/**
 * The desktop debug tool's address as typed on the Wi-Fi debug screen or sent by the tool, and the
 * kind of sync it asked for.
 */
public class Constant {

    public static String SERVER_HOST = "";

    /**
     * 0 until a port is known.
     */
    public static int SERVER_PORT = 0;

    /**
     * The "updateAll" value of a sync request that asks for every file rather than the changes
     * since the last sync.
     */
    public static final int MX_SYNC_UPDATE_TYPE = 1;

    /**
     * The "updateAll" value of the last sync request from the tool.
     */
    public static int MX_SYNC_UPDATE_ALL_TYPE = 0;
}
