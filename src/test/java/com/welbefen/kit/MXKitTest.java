/*
 * Tests of the chat kit's login and session flows, run under Robolectric against the server
 * reached through Backend. Each test first brings the kit up with KitLogin.prepare or KitLogin.as,
 * then drives MXAPI, MXKit or ConcreteLogin. It reads the outcome either from a callback that
 * writes into a one-element array or from the server's Store, looked up by collection, field and
 * value. Store records a test changes are put back in a finally block, since later tests in the
 * same JVM read the same server. The helpers request and smsLogin turn the asynchronous
 * verification-code and SMS-login calls into blocking ones that return a string.
 */
package com.welbefen.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.web.MXPopUpWebActivity;
import com.welbefen.kit.ui.chat.ChatTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.KitChatHandler;
import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class MXKitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * The server's store is read to learn the captcha and SMS codes it issued, and to check the
     * sessions, devices and messages it recorded. Tests also edit its records directly and restore
     * them afterwards.
     */
    private final Store store = Backend.server().store();

    /** Picture captcha, then the SMS code for the phone, then the login with that code. */
    @Test
    public void logsInWithTheSmsCodeRequestedBehindAPictureCaptcha() {
        // Only the resources are prepared, with no login, because this test logs in through the
        // SMS code by itself.
        assertEquals("ready", KitLogin.prepare(host));
        // request(null, null) asks for a picture captcha. The reply is JSON whose hash names the
        // captcha, and the code the server generated for it is read back from kitCaptchas by that
        // hash.
        String hash = JSON.parseObject(request(null, null)).getString("hash");
        String captcha = store.find("kitCaptchas", "hash", hash).getString("code");
        // With a hash and its code, request asks for an SMS code to the fixed phone 13800000001.
        // The server's success reply must be exactly this JSON.
        assertEquals("{\"message\":\"验证码已发送\"}", request(hash, captcha));
        // The test has no phone to receive the SMS, so the code is read from the server's
        // kitSmsCodes by phone number.
        String code = store.find("kitSmsCodes", "phone", "13800000001").getString("code");

        assertEquals("ready", smsLogin(code));
        // The SMS login resolves the phone number to the user zhangsan.
        assertEquals("zhangsan", MXAPI.getInstance(app).currentUser().getLoginName());
        String device = WBSysUtils.getUniqueIdentifierByPre(app);
        // The device record may be written after the login has already reported ready. The test
        // therefore waits for a kitDevices row keyed by the kit's device identifier rather than
        // checking at once.
        host.until(() -> store.find("kitDevices", "device_uuid", device) != null, 10000, "the device registration");
    }

    @Test
    public void aWrongCaptchaOrSmsCodeIsRefused() {
        assertEquals("ready", KitLogin.prepare(host));
        String hash = JSON.parseObject(request(null, null)).getString("hash");
        // A wrong captcha goes to onFailure, so request returns the fail: prefix followed by the
        // server's message.
        assertEquals("fail:图形验证码错误", request(hash, "wrong"));
        // A second captcha, answered correctly this time, gets an SMS code issued, so that the
        // SMS-code check itself can be tested next.
        String hash2 = JSON.parseObject(request(null, null)).getString("hash");
        request(hash2, store.find("kitCaptchas", "hash", hash2).getString("code"));
        String code = store.find("kitSmsCodes", "phone", "13800000001").getString("code");

        // Any code other than the issued one will do: if the issued code is 000000, then 111111 is
        // sent, otherwise 000000. KitLogin.kitListener stores the error's message.
        assertEquals("验证码错误", smsLogin(code.equals("000000") ? "111111" : "000000"));
        // A refused login leaves no user token in the kit's preferences.
        assertNull(MXPreferenceEngine.getInstance(app).getUserToken());
    }

    /** A later start logs in with the stored token and takes the identities the server has now. */
    @Test
    public void aStartWithTheStoredTokenLogsInAndRefreshesTheIdentities() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // User 1001 is renamed on the server, so the test can see whether the token start fetched
        // the current identities or kept the old ones.
        JSONObject user = store.find("users", "userId", "1001");
        String name = user.getString("userName");
        user.put("userName", "张三丰");
        try {
            final String[] result = new String[1];
            ConcreteLogin.getInstance().setICallLoginMXListener(KitLogin.listener(result));
            // With an empty password, loading starts from the token stored by the login just
            // before.
            ConcreteLogin.getInstance().loading(app, "zhangsan", "", false);
            // The test waits for the new name to reach the current user, because that can happen
            // after the listener has already reported.
            host.until(() -> "张三丰".equals(MXAPI.getInstance(app).currentUser().getName()), 10000, "the identities");
            assertEquals("ready", result[0]);
        } finally {
            // The name is restored in finally, so later tests that share this store see the
            // original user.
            user.put("userName", name);
        }
    }

    /** Logging out signs the device out at the server and drops the token, so a token start fails. */
    @Test
    public void logoutSignsTheDeviceOutAndForgetsTheToken() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // The token is captured before logout, so the test can check afterwards that its
        // kitSessions row is gone.
        String token = MXPreferenceEngine.getInstance(app).getUserToken().getAccess_token();
        final boolean[] loggedOut = new boolean[1];
        // The logout callback only flips the flag that the next wait polls.
        ConcreteLogin.getInstance().logout(app, () -> loggedOut[0] = true);
        host.until(() -> loggedOut[0], 10000, "the logout");
        assertNull(store.find("kitSessions", "accessToken", token));
        assertNull(MXAPI.getInstance(app).currentUser());

        final String[] result = new String[1];
        ConcreteLogin.getInstance().setICallLoginMXListener(KitLogin.listener(result));
        // This is the same token start as in the previous test, but now no token is stored.
        ConcreteLogin.getInstance().loading(app, "zhangsan", "", false);
        host.until(() -> result[0] != null, 10000, "the token login");
        // KitLogin.listener stores the failure message as given, and here that message is empty.
        assertEquals("", result[0]);
    }

    /** The app points the kit at another server: the login goes there, and the choice is kept. */
    @Test
    public void aSwitchedServerTakesTheLoginAndIsKept() throws Exception {
        assertEquals("ready", KitLogin.prepare(host));
        // The second server gets its own freshly seeded store, so the test can tell which server
        // took the login.
        BackendServer other = new BackendServer(Store.seeded()).start(0);
        try {
            ConcreteLogin.getInstance().switchHttpServerConfig(app, other.baseUrl());
            final String[] result = new String[1];
            ConcreteLogin.getInstance().setICallLoginMXListener(KitLogin.listener(result));
            // lisi (userId 1002) logs in, and then both stores are checked: only the second one
            // must hold the session.
            ConcreteLogin.getInstance().login(app, "lisi", "ls123456");
            host.until(() -> result[0] != null, 10000, "the login");
            assertEquals("ready", result[0]);
            assertNotNull(other.store().find("kitSessions", "userId", "1002"));
            assertNull(store.find("kitSessions", "userId", "1002"));
            // The switched address is kept in the kit's preferences, not only used for this one
            // login.
            assertEquals(other.baseUrl(), MXPreferenceEngine.getInstance(app).getHttpServerConfig());
        } finally {
            // The saved address is overwritten before the second server stops, so later tests use
            // the usual server.
            MXPreferenceEngine.getInstance(app).saveHttpServerConfig("");
            other.stop();
        }
    }

    /** With an identity in a second network, the API switches the user to it; a network without one is refused. */
    @Test
    public void theUserSwitchesToTheirIdentityInAnotherNetwork() {
        // A second network (emi_network_id 2) is added to the server's emp_portal list before the
        // login and removed again in finally.
        JSONObject branch = JSON.parseObject("{\"portal_id\":2,\"portal_name\":\"分公司\",\"emi_network_id\":2,"
                + "\"network_name\":\"分公司\",\"network_code\":\"branch\",\"group_corp_id\":1,\"corp_id\":10,\"status_flag\":1}");
        store.list("emp_portal").add(branch);
        try {
            assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
            assertEquals(1, MXAPI.getInstance(app).currentUser().getNetworkID());
            // No row exists for network 99, so that switch returns false. Network 2 returns true
            // and takes the network name from the added row.
            assertFalse(MXAPI.getInstance(app).switchNetwork(app, 99));
            assertTrue(MXAPI.getInstance(app).switchNetwork(app, 2));
            assertEquals("分公司", MXAPI.getInstance(app).currentUser().getNetworkName());
        } finally {
            store.list("emp_portal").remove(branch);
        }
    }

    /** A pop-up message pushed while the app is shown opens the pop-up web screen on its first article's link. */
    @Test
    public void aPopUpMessageArrivingInTheForegroundOpensItsPage() {
        // Logs zhangsan in and opens the chat tab, so the app is shown when the message arrives.
        ChatTab.open(host, "zhangsan", "zs123456");
        // The MQTT client hash leaving -1 is taken as the sign that the push subscription is up.
        // Without it, the posted message would not be pushed to the kit.
        host.until(() -> MXSharePreferenceEngine.getMqttClientHash(app) != -1, 30000, "the push subscription");
        String url = Backend.server().baseUrl() + "/notice.html";
        // The message's invalid_time lies well ahead, and its one article's url points at the
        // server's notice page. That url is what the pop-up screen must open.
        JSONObject body = JSON.parseObject("{\"article_count\":1,\"invalid_time\":\"2099-01-01T00:00:00+08:00\","
                + "\"articles\":[{\"title\":\"通知\",\"url\":\"" + url + "\"}]}");
        // A rich_content_message from sender 1002 is posted into conversation 5001 on the server.
        JSONObject message = KitChatHandler.post(Backend.server(), "5001", "1002", "rich_content_message", body, true);
        try {
            MXPopUpWebActivity popup = host.waitFor(MXPopUpWebActivity.class);
            // The pop-up screen receives the article's link in the MXKIT_WEB_LAUNCH_URL extra.
            assertEquals(url, popup.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL"));
        } finally {
            message.put("popup", false); // the other tests' syncs (in this JVM's stand-in) take it as a plain message
        }
    }

    /** Once the app's screens are all stopped (Home), the kit counts the app as in the background. */
    @Test
    public void leavingTheAppPutsTheKitInTheBackground() {
        // A screen of the app must be started for the kit to count it as in the foreground, and
        // this is checked once the kit is ready.
        host.launch();
        assertEquals("ready", KitLogin.prepare(host));
        assertTrue(MXKit.getInstance().isForeground());

        host.toBackground();
        // After toBackground, the detector and MXKit itself must both report the background.
        assertFalse(MXKit.getInstance().getForeBackgroundDetector().isForeground());
        assertFalse(MXKit.getInstance().isForeground());
    }

    /**
     * Without a hash, this asks for a picture captcha. With one, it asks for an SMS code to
     * 13800000001 using that captcha's hash and answer. Success returns the server's raw reply,
     * and failure returns the message prefixed with fail:, so callers can tell the two apart.
     */
    private String request(String hash, String captcha) {
        final String[] reply = new String[1];
        MXRequestCallBack callback = new MXRequestCallBack(app) {
            @Override
            public void onSuccess(String var) {
                reply[0] = var;
            }

            @Override
            public void onFailure(MXError errorInfo) {
                reply[0] = "fail:" + errorInfo.getMessage();
            }
        };
        if (hash == null) {
            MXAPI.getInstance(app).requestGraphicVerifyCode(callback);
        } else {
            MXAPI.getInstance(app).requestSMSVerifyCode("13800000001", hash, captcha, callback);
        }
        host.until(() -> reply[0] != null, 10000, "the server's reply");
        return reply[0];
    }

    /**
     * Logs in through MXKit with the SMS code for 13800000001. It returns ready, the error message
     * or verify, as written by KitLogin.kitListener.
     */
    private String smsLogin(String code) {
        final String[] result = new String[1];
        MXKit.getInstance().loginMXKitWithSMSCode(app, "13800000001", code, KitLogin.kitListener(result));
        host.until(() -> result[0] != null, 10000, "the SMS login");
        return result[0];
    }
}
