/*
 * Tests what the app does with server pushes to user 1001. signIn waits, up to 20 s, for the
 * preference engine to report an MQTT client hash other than -1 before anything is pushed. push
 * has the backend deliver the message, asserts it was accepted, then runs pending work. The to-do
 * test reads the first posted notification and the intent behind it. The sync test answers the
 * dialog and watches the session's baseSyncRequest change on the server.
 */
package lorravan.com.componentlibrary.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.ui.detail.DetailActivity;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** Messages of type "msgtype" that the server pushes for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class HTPushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void aTodoMessageNotifiesAndOpensTheDocument() {
        signIn();
        push(new JSONObject().fluentPut("msgtype", "todo").fluentPut("workid", "D2002").fluentPut("title", "办公用品采购申请")
                .fluentPut("kind", "收文").fluentPut("doctype", "SW"));

        host.until(() -> notification() != null, 10000, "the to-do notification");
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("D2002", open.getStringExtra("DocId"));
        assertEquals("办公用品采购申请", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    /** A sync message asks first; agreeing syncs the portal data again. */
    @Test
    public void aSyncMessageSyncsWhenTheUserAgrees() {
        signIn();
        JSONObject session = Backend.server().store().find("officeSessions", "accessToken", PreferenceUtils.getAccessToken());
        // The sign-in sync is awaited first, so the later request can be told apart from it.
        host.until(() -> session.get("baseSyncRequest") != null, 10000, "the login sync");
        Object loginSync = session.get("baseSyncRequest");
        push(new JSONObject().fluentPut("msgtype", "sync"));

        host.until(() -> SignIn.shownDialog() != null && button(SignIn.shownDialog().getWindow().getDecorView(), "同步数据") != null,
                10000, "the sync question");
        button(SignIn.shownDialog().getWindow().getDecorView(), "同步数据").performClick();
        // Compared by reference: success needs a new request object on the server, not merely a
        // different value.
        host.until(() -> session.get("baseSyncRequest") != loginSync, 10000, "the new sync");
    }

    private void signIn() {
        SignIn.as(host, "zhangsan", "zs123456");
        host.until(() -> MXSharePreferenceEngine.getMqttClientHash(app) != -1, 20000, "the push subscription");
    }

    private void push(JSONObject data) {
        assertTrue(Backend.server().pushToApp("1001", data));
        host.step();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 0.
        return shadowOf(manager).getNotification(0);
    }

    private static View button(View view, String text) {
        // Only clickable TextViews match, so a plain label with the same text is passed over.
        if (view instanceof TextView && view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
