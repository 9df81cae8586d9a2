/*
 * Checks the push path from start to finish. After sign-in, the test waits until the MQTT client
 * is connected and its subscription hash is stored. It then publishes an app_store upgrade message
 * for user 1001 through the backend. Last, it waits for the app-store refresh broadcast that the
 * message's handler sends with the reload flag set.
 */
package com.welbefen.kit.internal.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.core.push.MXMQTTClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class PushConnectServiceTest {
    /**
     * Used both to read the kit's preferences and to read the broadcasts the shadow application
     * recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** After the login the push service connects; a message the server publishes for the user reaches its handler. */
    @Test
    public void aMessagePublishedForTheSignedInUserReachesItsPushHandler() {
        SignIn.as(host, "zhangsan", "zs123456");
        // The client subscribes (and records its hash) just after it connects; a message published before is lost.
        host.until(() -> MXMQTTClient.getInstance().isConnected() && MXSharePreferenceEngine.getMqttClientHash(app) != -1,
                20000, "the push subscription");

        JSONObject data = new JSONObject();
        data.put("app_id", "205");
        data.put("version", "1.1");
        data.put("version_code", 2);
        JSONObject message = new JSONObject();
        message.put("type", "app_store");
        message.put("method", "upgrade");
        message.put("data", data);
        // push returns whether the backend accepted the message for user 1001.
        assertTrue(Backend.server().push("1001", message));

        // The message's handling is only visible as a broadcast, so the test polls the recorded
        // ones.
        host.until(() -> refreshed(), 10000, "the app store refresh");
    }

    private boolean refreshed() {
        // Scans every broadcast recorded so far, so a matching one sent at any earlier point also
        // counts.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.welbefen.appstore.refresh".equals(intent.getAction())
                    && intent.getBooleanExtra("com.welbefen.appstore.refresh.isNeedReoload", false)) {
                return true;
            }
        }
        return false;
    }
}
