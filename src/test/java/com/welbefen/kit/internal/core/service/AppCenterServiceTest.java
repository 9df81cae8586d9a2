/*
 * Checks that the app-list reply for the current identity still reaches the caller when the user
 * signs out between the reply being queued and being run. The order is forced by polling the main
 * looper's message queue through reflection until MXHttpClientAsync's posted reply for this
 * request is found. Only then does the test call MXKit.clear and wait for the callback.
 * replyWaiting identifies the reply by the method in which the wrapped caller callback's class was
 * declared.
 */
package com.welbefen.kit.internal.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.welbefen.kit.KitLogin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.BaseCallBack;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AppCenterServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The user's app list comes back after the user has signed out: the caller still gets it. */
    @Test
    public void reportsTheAppsThatArriveAfterSignOut() throws InterruptedException, ReflectiveOperationException {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // The identity's id and network id are read before the sign-out clears the cache.
        UserIdentity identity = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity();
        // A one-element array lets the anonymous callback store its result; it holds either the
        // list or the MXError.
        final Object[] result = new Object[1];
        // replyWaiting will not match this callback, whose class is declared in the test method.
        // It matches a callback declared inside a method named loadCurrentNetworkApps.
        AppCenterController.getInstance().loadCurrentNetworkApps(app, identity.getId(), identity.getNetwork_id(), new WBViewCallBack(app) {
            @Override
            public void success(Object apps) {
                result[0] = apps;
            }

            @Override
            public void failure(MXError error) {
                result[0] = error;
            }
        });
        // The login's own requests reply too: sign out only once this request's reply waits on the main thread.
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms. If the reply is never seen within 10 s, the loop ends and the
        // sign-out still runs.
        while (!replyWaiting("loadCurrentNetworkApps") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Signing out while the reply still waits in the queue makes it run after the sign-out.
        MXKit.getInstance().clear(app);

        host.until(() -> result[0] != null, 10000, "the app list");
        // Passes only for a non-empty List. An MXError fails the test, with its text as the
        // message.
        assertTrue(String.valueOf(result[0]), result[0] instanceof List && !((List<?>) result[0]).isEmpty());
    }

    /**
     * Whether the main looper holds, not yet run, the reply that MXHttpClientAsync posts for a request
     * whose caller's callback was made in the named method.
     */
    private static boolean replyWaiting(String requestMethod) throws ReflectiveOperationException {
        // Reads private fields: MessageQueue.mMessages is the head of the pending chain, and
        // Message.next links each message to the one after it.
        Field next = Message.class.getDeclaredField("next");
        Field callBack = MXHttpClientAsync.class.getDeclaredField("callBack");
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        next.setAccessible(true);
        callBack.setAccessible(true);
        head.setAccessible(true);
        // MessageQueue locks on itself while adding messages, so holding the same lock keeps the
        // chain from changing mid-walk.
        synchronized (Looper.getMainLooper().getQueue()) {
            for (Object message = head.get(Looper.getMainLooper().getQueue()); message != null; message = next.get(message)) {
                // Only messages posted as Runnables have a callback. Others get an empty field
                // array and are skipped.
                Runnable reply = ((Message) message).getCallback();
                // The runnable's declared fields hold what it captured, which is where the
                // MXHttpClientAsync instance that posted it sits.
                for (Field captured : reply == null ? new Field[0] : reply.getClass().getDeclaredFields()) {
                    captured.setAccessible(true);
                    Object value = captured.get(reply);
                    if (value instanceof MXHttpClientAsync && callBack.get(value) instanceof MXHttpCallBack) {
                        BaseCallBack caller = ((MXHttpCallBack) callBack.get(value)).getCallBack();
                        // getEnclosingMethod is null for classes not declared inside a method. For
                        // an anonymous class declared in loadCurrentNetworkApps, it returns that
                        // method, whose name is what gets compared.
                        Method made = caller == null ? null : caller.getClass().getEnclosingMethod();
                        if (made != null && made.getName().equals(requestMethod)) {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached when the queue is empty or no queued reply matches.
        return false;
    }
}
