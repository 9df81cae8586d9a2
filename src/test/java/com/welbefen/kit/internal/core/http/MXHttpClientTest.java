package com.welbefen.kit.internal.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.welbefen.kit.KitLogin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class MXHttpClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** The session is gone at the server, so the refresh fails too: the user is put out. */
    @Test
    public void aFailedRefreshPutsTheUserOut() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        final MXError[] conflict = new MXError[1];
        MXKit.getInstance().setConflictListener(new MXKit.MXKitUserConflictListener() {
            @Override
            public void onUserConflict(MXError error) {
                if (conflict[0] == null) {
                    conflict[0] = error;
                }
            }

            @Override
            public void onUserChangePassword(MXError error) {
            }
        });
        store.remove("kitSessions", "accessToken", token());

        ConcreteLogin.getInstance().loading(app, "zhangsan", "", false);
        host.until(() -> conflict[0] != null, 10000, "the conflict");
        assertEquals("refresh_token 无效，请重新登录", conflict[0].getMessage());
        assertNull(MXAPI.getInstance(app).currentUser());
        assertNull(MXPreferenceEngine.getInstance(app).getUserToken());
    }

    private String token() {
        return MXPreferenceEngine.getInstance(app).getUserToken().getAccess_token();
    }
}
