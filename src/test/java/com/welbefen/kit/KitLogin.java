package com.welbefen.kit;

import android.app.Application;

import com.welbefen.kit.api.bean.MXError;

import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.content.ConcreteLogin;
import lorravan.com.componentlibrary.listener.ICallLoginMXListener;
import testsupport.AppHost;
import testsupport.Backend;

/**
 * Brings the chat kit up the way the app's ConcreteLogin does, against the stand-in: its resources
 * (prepareResource), then optionally a login; each step's outcome is what ConcreteLogin reports.
 */
public final class KitLogin {
    private KitLogin() {
    }

    /** The kit's databases are open and the stand-in is its server; "ready" or the failure's message. */
    public static String prepare(AppHost host) {
        Backend.connect();
        final String[] result = new String[1];
        ConcreteLogin login = ConcreteLogin.getInstance();
        login.setICallLoginMXListener(listener(result));
        login.prepareResource(RuntimeEnvironment.getApplication(), true);
        host.until(() -> result[0] != null, 20000, "the kit's resources");
        return result[0];
    }

    /** Logs in with the name and password as ConcreteLogin.login does; "ready" or the server's message. */
    public static String as(AppHost host, String loginName, String password) {
        String prepared = prepare(host);
        if (!"ready".equals(prepared)) {
            return prepared;
        }
        final String[] result = new String[1];
        Application app = RuntimeEnvironment.getApplication();
        ConcreteLogin.getInstance().setICallLoginMXListener(listener(result));
        ConcreteLogin.getInstance().login(app, loginName, password);
        host.until(() -> result[0] != null, 20000, "the kit login");
        return result[0];
    }

    public static ICallLoginMXListener listener(final String[] result) {
        return new ICallLoginMXListener() {
            @Override
            public void onMXSuccess() {
                result[0] = "ready";
            }

            @Override
            public void onMXFail(String message) {
                result[0] = message;
            }
        };
    }

    /** A login listener of the kit that writes its outcome, as ConcreteLogin's does. */
    public static MXKit.MXKitLoginListener kitListener(final String[] result) {
        return new MXKit.MXKitLoginListener() {
            @Override
            public void onSuccess() {
                result[0] = "ready";
            }

            @Override
            public void onFail(MXError error) {
                result[0] = error == null ? "" : error.getMessage();
            }

            @Override
            public void onSMSVerify() {
                result[0] = "verify";
            }
        };
    }
}
