package testsupport;

import backend.BackendServer;
import backend.Store;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.SecuritySharedPreference;

import java.io.IOException;

/**
 * The back-end stand-in (stubs/server), started once per JVM on free ports of 127.0.0.1 (HTTP, MQTT,
 * GreenMail's SMTP and IMAP), and the app's server settings pointed at it through the saved
 * preferences that the code reads.
 */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = new BackendServer(Store.seeded()).start(0).startPush(0).startMail(0, 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Saves the stand-in as the office server (every ServerUrlConstant base), the kit's server
     * (client_conf_http_host), the kit's push server and the SCRM gateway (client_scrm_gateway_host);
     * call it before the app starts its work.
     */
    public static BackendServer connect() {
        BackendServer s = server();
        PreferenceUtils.saveDebugUrl(s.baseUrl());
        PreferenceUtils.saveImUrl(s.baseUrl());
        PreferenceUtils.savePushUrl("ssl://127.0.0.1:" + s.push().port());
        new SecuritySharedPreference(RuntimeEnvironment.getApplication(), "system_preference2", Context.MODE_PRIVATE)
                .edit().putString("ScrmUrl", s.baseUrl() + "/scrm").apply();
        return s;
    }
}
