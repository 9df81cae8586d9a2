/*
 * Checks that QKWebSocketService connects again after its connection is dropped. A loopback server
 * socket accepts each connection, closes it at once and counts it on a latch of two. The user,
 * tenant, token and ScrmUrl are stored first, pointing the service at that socket, and then the
 * service is created and started. The main looper's clock is advanced a second at a time until two
 * connections arrive, so a delayed reconnect comes due without real waiting.
 */
package lorravan.com.qike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.SecuritySharedPreference;
import lorravan.com.qike.enity.QKUser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QKWebSocketServiceTest {

    /** The gateway drops the connection; the running service opens it again after a while. */
    @Test
    public void connectsAgainAfterTheConnectionFails() throws Exception {
        // Port 0 takes any free port; closing the socket at the end makes accept throw, which ends
        // the accepting thread.
        try (ServerSocket gateway = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Two connections: the first one, plus at least one more after the first is dropped.
            CountDownLatch handshakes = new CountDownLatch(2);
            new Thread(() -> {
                try {
                    while (true) {
                        gateway.accept().close();
                        handshakes.countDown();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            // as the sign-in and TennatActivity save them before the service is started
            QKUser user = new QKUser();
            user.setCorpId("3001");
            PreferenceUtils.saveQKUser(JSON.toJSONString(user));
            PreferenceUtils.saveQKTenantId("2001");
            PreferenceUtils.saveQKAccessToken("token");
            new SecuritySharedPreference(RuntimeEnvironment.getApplication(), "system_preference2", Context.MODE_PRIVATE)
                    .edit().putString("ScrmUrl", "http://127.0.0.1:" + gateway.getLocalPort()).apply();

            ServiceController<QKWebSocketService> service = Robolectric.buildService(QKWebSocketService.class).create().startCommand(0, 1);
            // Each round waits up to 50 ms of real time for the latch, then moves the looper one
            // second on; 100 rounds allow about 100 seconds of looper time.
            for (int i = 0; i < 100 && !handshakes.await(50, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // The service is destroyed before the assertion, so it also stops when the count falls
            // short.
            service.destroy();
            assertEquals("handshakes still awaited", 0, handshakes.getCount());
        }
    }
}
