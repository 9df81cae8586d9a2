/*
 * Checks MXHttpClient's synchronous request against the in-process test backend, after a real
 * sign-in that must report "ready". Most tests change what the server sees before calling request.
 * Some edit the session records in the shared store, and others add a one-off route. One replaces
 * the network call with a subclass that feeds in a canned status and body. The result is then
 * checked as either an MXError or a success. token() links the two sides: it reads the access
 * token the device saved, which is the key the store's kitSessions records are found by.
 */
package com.welbefen.kit.internal.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welbefen.kit.KitLogin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MXHttpClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * The backend's data, shared with the server. Tests edit its kitSessions records directly to
     * make the device's saved token stale or unknown.
     */
    private final Store store = Backend.server().store();

    /** The session is gone at the server, so the refresh fails too: the user is put out. */
    @Test
    public void aFailedRefreshPutsTheUserOut() {
        // Sign-in comes first because token() and every request below need the saved user token.
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // Collects every conflict reported, not just the first, so the count can be checked after
        // later replies arrive.
        final List<MXError> conflicts = new ArrayList<>();
        MXKit.getInstance().setConflictListener(new MXKit.MXKitUserConflictListener() {
            @Override
            public void onUserConflict(MXError error) {
                conflicts.add(error);
            }

            @Override
            public void onUserChangePassword(MXError error) {
            }
        });
        // Deletes the whole session record matching the saved access token, so the server knows
        // neither that token nor its refresh token.
        store.remove("kitSessions", "accessToken", token());

        // Calls loading for the signed-in name; the requests it makes now meet the deleted
        // session.
        ConcreteLogin.getInstance().loading(app, "zhangsan", "", false);
        // Waits up to 10000 ms for the listener to be called at least once.
        host.until(() -> !conflicts.isEmpty(), 10000, "the conflict");
        assertEquals("refresh_token 无效，请重新登录", conflicts.get(0).getMessage());
        // The sign-out has cleared both the cached user and the saved token.
        assertNull(MXAPI.getInstance(app).currentUser());
        assertNull(MXPreferenceEngine.getInstance(app).getUserToken());
        // The sign-out's own requests (the exchange logout) get 401s now: they must not put the user out again.
        long settled = System.currentTimeMillis() + 1500;
        // There is no event to wait on here, so it just lets 1500 ms of wall time pass (capped at
        // 3000 ms) for the late replies to land.
        host.until(() -> System.currentTimeMillis() > settled, 3000, "the later replies");
        // Exactly one conflict: the later 401s added nothing.
        assertEquals(1, conflicts.size());
    }

    /** An error body whose message is empty gives the generic message for the status, not an empty one. */
    @Test
    public void anEmptyErrorMessageKeepsTheGenericOne() throws Exception {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.GET);
        params.setWbinterface(MXInterface.NO_OPERATION.insertParam("/api/v1/messages/9205"));
        // Skips the network: the override sets the inherited errorCode to 422 and returns a body
        // whose errors.message is empty, and request parses that as the server reply.
        MXHttpClient client = new MXHttpClient() {
            @Override
            protected String requestServer(RequestParams request) {
                errorCode = 422;
                return "{\"errors\":{\"message\":\"\"}}";
            }
        };

        MXError error = (MXError) client.request(app, params);
        // The expected text comes from ErrorHandler for the same status, so the test follows
        // whatever generic message it gives for 422.
        assertEquals(ErrorHandler.handleException(app, 422).getMessage(), error.getMessage());
    }

    /** A stale access token: the 401 comes back to the caller as such while the token is refreshed. */
    @Test
    public void aStaleTokenGivesTheCallerA401() throws Exception {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // Overwrites only the access token in the server's record, unlike the removal above. The
        // device's token becomes unknown while the rest of the session stays.
        store.find("kitSessions", "accessToken", token()).put("accessToken", "stale");
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.GET);
        // The silent flag is expected to carry over onto the returned error.
        params.setSilent(true);
        params.setWbinterface(MXInterface.NO_OPERATION.insertParam("/api/v1/users/identify"));

        MXError error = (MXError) new MXHttpClient().request(app, params);
        assertEquals(401, error.getErrorCode());
        assertTrue(error.isSilent());
    }

    /** A reply with no content (204) is a success, not a failure. */
    @Test
    public void aReplyWithNoContentSucceeds() throws Exception {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // A route added for this test alone; it answers with status 204 and no body.
        Backend.server().route("DELETE", "/api/v1/test/no_content", (request, response) -> response.status(204));
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.DELETE);
        params.setWbinterface(MXInterface.NO_OPERATION.insertParam("/api/v1/test/no_content"));

        Object result = new MXHttpClient().request(app, params);
        // String.valueOf(result) is the failure message, so a failing run shows what came back.
        assertFalse(String.valueOf(result), result instanceof MXError);
    }

    /** A JSON POST without params is sent, its body an empty JSON object. */
    @Test
    public void aJsonPostWithoutParamsSendsAnEmptyObject() throws Exception {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        final List<String> bodies = new ArrayList<>();
        // Records each body received. The assert below expects exactly one request, so the list
        // prints as [{}].
        Backend.server().route("POST", "/api/v1/test/json", (request, response) -> {
            bodies.add(request.body());
            response.text("{}");
        });
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.POST);
        // JSON content type with no params set at all; this is the case under test.
        params.setContentType("application/json");
        params.setWbinterface(MXInterface.NO_OPERATION.insertParam("/api/v1/test/json"));

        Object result = new MXHttpClient().request(app, params);
        assertFalse(String.valueOf(result), result instanceof MXError);
        assertEquals("[{}]", bodies.toString());
    }

    /**
     * Throws a NullPointerException if no token is saved (for example after a sign-out), so it is
     * only called after sign-in.
     */
    private String token() {
        return MXPreferenceEngine.getInstance(app).getUserToken().getAccess_token();
    }
}
