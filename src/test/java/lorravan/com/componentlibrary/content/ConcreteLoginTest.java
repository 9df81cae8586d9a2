/*
 * Drives the ConcreteLogin singleton against the test server in two steps that run in order.
 * prepareResource is reported through onMXSuccess, and then a login with a wrong password reports
 * its message through onMXFail.
 */
package lorravan.com.componentlibrary.content;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.listener.ICallLoginMXListener;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class ConcreteLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * A one-element array lets the anonymous listener write the outcome that the test reads.
     */
    private final String[] result = new String[1];

    /** The kit's server refuses a wrong password, and its message reaches the app's listener. */
    @Test
    public void theKitLoginReportsTheServersRefusal() {
        Backend.connect();
        ConcreteLogin login = ConcreteLogin.getInstance();
        login.setICallLoginMXListener(listener());
        login.prepareResource(app, true);
        host.until(() -> result[0] != null, 20000, "the kit's resources");
        assertEquals("ready", result[0]);

        // Cleared so that the wait below ends on the login's own outcome, not on the earlier
        // "ready".
        result[0] = null;
        login.login(app, "zhangsan", "wrong-password");
        host.until(() -> result[0] != null, 20000, "the kit login");
        assertEquals("用户名或密码错误", result[0]);
    }

    private ICallLoginMXListener listener() {
        return new ICallLoginMXListener() {
            @Override
            public void onMXSuccess() {
                // "ready" stands for success, while a failure stores the server's message instead.
                result[0] = "ready";
            }

            @Override
            public void onMXFail(String message) {
                result[0] = message;
            }
        };
    }
}
