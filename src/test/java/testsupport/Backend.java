package testsupport;

import backend.BackendServer;
import backend.Store;

import lorravan.com.componentlibrary.unit.PreferenceUtils;

import java.io.IOException;

/**
 * The back-end stand-in (stubs/server), started once per JVM on free ports of 127.0.0.1, and the
 * app's server settings pointed at it through the saved preferences that the code reads.
 */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = new BackendServer(Store.seeded()).start(0).startPush(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Saves the stand-in as the office server (every ServerUrlConstant base), the kit's server
     * (client_conf_http_host) and the kit's push server; call it before the app starts its work.
     */
    public static BackendServer connect() {
        BackendServer s = server();
        PreferenceUtils.saveDebugUrl(s.baseUrl());
        PreferenceUtils.saveImUrl(s.baseUrl());
        PreferenceUtils.savePushUrl("ssl://127.0.0.1:" + s.push().port());
        return s;
    }
}
