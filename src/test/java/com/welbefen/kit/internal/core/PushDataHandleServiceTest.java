/*
 * Covers how the kit reacts to each push message type. @Before signs zhangsan in and waits for the
 * push subscription. Most tests then publish through push(), which wraps a type and data for user
 * 1001. The others use the backend's app route, or HTTP calls made as a second user through
 * post(). The tests then poll the place where the kit's reaction lands: the store's sessions or
 * files, the message database, the cached current user, preferences, or the application's recorded
 * broadcasts. uploaded(), entry() and outside() read those results back.
 */
package com.welbefen.kit.internal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.KitLogin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Each kind of message the push server publishes for the signed-in user, as the kit handles it. */
@RunWith(RobolectricTestRunner.class)
public class PushDataHandleServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    @Before
    public void signIn() {
        // Sign-in must report "ready", and the stored client hash must leave its unset value -1,
        // before any test publishes.
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        host.until(() -> MXSharePreferenceEngine.getMqttClientHash(app) != -1, 20000, "the push subscription");
    }

    /** The server reset the token and says so: the kit pings, gets a 401 and refreshes its token. */
    @Test
    public void aResetTokenMessageMakesTheKitRefreshItsToken() {
        // Finds the server's session by the token the kit holds, then changes it on the server
        // only, so the kit's next ping is refused.
        JSONObject session = store.find("kitSessions", "accessToken", token());
        session.put("accessToken", "reset");
        push("reset_token", new JSONObject());
        // Passes once the server holds a new token other than "reset" and the kit holds that same
        // token.
        host.until(() -> !"reset".equals(session.getString("accessToken")) && session.getString("accessToken").equals(token()),
                10000, "the new token");
    }

    /** A remote wipe for another device leaves this one alone; one naming this device wipes the kit's data. */
    @Test
    public void aRemoteWipeClearsOnlyTheDeviceItNames() {
        // A one-element array, because the listener lambda cannot assign a local variable.
        final boolean[] wiped = new boolean[1];
        MXKit.getInstance().setMasterClearListener(() -> wiped[0] = true);
        push("master_clear", JSON.parseObject("{\"object\":\"device\",\"object_id\":\"another-device\"}"));
        // The wipe for another device leaves no trace, so a notification is pushed after it.
        // Seeing that notification's unread count shows the kit went on handling messages.
        push("notification", JSON.parseArray("[1]"));
        host.until(() -> MXAPI.getInstance(app).checkNetworkCircleUnread(1), 10000, "the message after the wipe");
        assertTrue(!wiped[0] && MXAPI.getInstance(app).currentUser() != null);

        JSONObject wipe = new JSONObject();
        wipe.put("object", "device");
        // Names the id the kit computes for this device, which the wipe must match.
        wipe.put("object_id", WBSysUtils.getUniqueIdentifierByPre(app));
        push("master_clear", wipe);
        host.until(() -> wiped[0], 10000, "the wipe");
        assertNull(MXAPI.getInstance(app).currentUser());
        // A wipe clears both the cached current user and the stored user token.
        assertNull(MXPreferenceEngine.getInstance(app).getUserToken());
    }

    /** A sync of the user's own attribute changes the identity the kit shows. */
    @Test
    public void aUserSyncChangesTheIdentity() {
        // Sent for object "user" with the signed-in id 1001; a change of the name attribute to
        // 张三丰.
        push("sync", JSON.parseObject("{\"object\":\"user\",\"object_id\":\"1001\",\"network_id\":\"1\","
                + "\"attrs\":[{\"method\":\"change\",\"attribute\":\"name\",\"value\":[\"张三丰\"]}]}"));
        host.until(() -> "张三丰".equals(MXAPI.getInstance(app).currentUser().getName()), 10000, "the new name");
    }

    /** A network the user joins and then leaves, as the user's syncs tell: its identity goes and the home identity stays. */
    @Test
    public void aUserSyncRemovesTheIdentityOfANetworkLeft() {
        // Adds user 2001 in network 2 to the current user's identities.
        push("sync", JSON.parseObject("{\"object\":\"current_user\",\"object_id\":\"1001\",\"attrs\":[{\"method\":\"add\","
                + "\"attribute\":\"users\",\"value\":[{\"id\":2001,\"name\":\"张三\",\"network_id\":2,\"network_name\":\"合作公司\"}]}]}"));
        // The identity map is keyed by network id as a string.
        host.until(() -> MXCacheManager.getInstance().getCurrentUser().getIdentityMap().containsKey("2"), 10000, "the new network's identity");
        // Deletion names the user id 2001, not the network.
        push("sync", JSON.parseObject("{\"object\":\"current_user\",\"object_id\":\"1001\",\"attrs\":[{\"method\":\"delete\","
                + "\"attribute\":\"users\",\"value\":[2001]}]}"));
        host.until(() -> !MXCacheManager.getInstance().getCurrentUser().getIdentityMap().containsKey("2"), 10000, "the identity gone");
        // The home identity in network "1" keeps id 1001.
        assertEquals(1001, MXCacheManager.getInstance().getCurrentUser().getIdentityMap().get("1").getId());
    }

    /** The server asks this device for its logs: the kit zips them with its app info and uploads them. */
    @Test
    public void anUploadLogsRequestSendsTheDeviceLogs() throws Exception {
        JSONObject action = new JSONObject();
        action.put("object_id", WBSysUtils.getUniqueIdentifierByPre(app));
        action.put("action_type", "upload_logs");
        // A new value on every run.
        action.put("timestamp", String.valueOf(System.nanoTime()));
        push("action", action);
        // The kit names the upload after the package and the login name.
        String name = app.getPackageName() + "_zhangsan.zip";
        host.until(() -> uploaded(name) != null, 20000, "the log upload");
        // entry() matches by name suffix, so the text file counts wherever it sits inside the zip.
        assertTrue(entry(uploaded(name), "appinfo.txt").contains("LOGIN NAME: zhangsan"));
        // The handling service must stop after the upload.
        host.until(() -> host.service(PushDataHandleService.class) == null, 10000, "the handling service to stop");
    }

    /** A message for the app itself ("push") reaches the app's receivers with its data decoded. */
    @Test
    public void anOutsideMessageIsHandedToTheApp() {
        JSONObject data = JSON.parseObject("{\"event\":\"upgrade\",\"version_code\":1}");
        // A separate backend route from push(), aimed at the app's own receivers.
        assertTrue(Backend.server().pushToApp("1001", data));
        host.until(() -> outside() != null, 10000, "the app's broadcast");
        // Compares parsed objects, so key order and spacing in the broadcast's string do not
        // matter.
        assertEquals(data, JSON.parseObject(outside()));
    }

    /** A message another user sends is stored in the chat; their revoke then marks it revoked. */
    @Test
    public void aMessageFromAColleagueIsStoredAndItsRevokeMarksIt() throws Exception {
        // Adds a session for user 1002 straight into the store, so post() can call as that user
        // without a second sign-in.
        JSONObject lisi = new JSONObject();
        lisi.put("userId", "1002");
        lisi.put("accessToken", "lisi-" + System.nanoTime());
        store.list("kitSessions").add(lisi);
        // Sends a message as 1002 into conversation 5001; the id in the reply is the one looked up
        // below.
        String id = JSON.parseObject(post("/api/v1/conversations/5001/messages", "body=%E4%B8%8B%E5%8D%88%E5%BC%80%E4%BC%9A",
                lisi.getString("accessToken"))).getString("id");
        // Looked up in user 1001's message database, where the pushed message must land.
        host.until(() -> DBStoreHelper.getInstance(app).queryMessageByID(id, 1001) != null, 10000, "the message");
        assertEquals("下午开会", DBStoreHelper.getInstance(app).queryMessageByID(id, 1001).getBody_text());

        // The same sender revokes it with an empty form body.
        post("/api/v1/conversations/5001/messages/" + id + "/revoke", "", lisi.getString("accessToken"));
        // The revoked message stays in the database with its type changed.
        host.until(() -> "revoked_message".equals(DBStoreHelper.getInstance(app).queryMessageByID(id, 1001).getMessage_type()),
                10000, "the revoke");
    }

    /** A form POST of another client of the server. */
    private static String post(String path, String form, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Backend.server().baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written before getInputStream, which sends the request; a 4xx or 5xx reply
        // makes getInputStream throw, which fails the test.
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1; with a non-empty buffer it never returns 0.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private void push(String type, Object data) {
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("data", data);
        assertTrue(Backend.server().push("1001", message));
    }

    private String token() {
        return MXPreferenceEngine.getInstance(app).getUserToken().getAccess_token();
    }

    private byte[] uploaded(String name) {
        JSONObject file = store.find("kitFiles", "name", name);
        // Only a file stored under the log-report path counts; any other file, or none, gives
        // null.
        return file == null || !"/api/v1/mobile/log_report".equals(file.getString("path")) ? null : (byte[]) file.get("data");
    }

    private static String entry(byte[] zip, String name) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // The suffix match also finds entries stored under a folder.
                if (e.getName().endsWith(name)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    return new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            }
        }
        // An empty string when no entry matches, so a contains check fails without a null pointer.
        return "";
    }

    private String outside() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Returns the extra of the first matching broadcast recorded.
            if ("com.welbefen.kit.outside.push.message".equals(intent.getAction())) {
                return intent.getStringExtra("outside_push_message_key");
            }
        }
        return null;
    }
}
