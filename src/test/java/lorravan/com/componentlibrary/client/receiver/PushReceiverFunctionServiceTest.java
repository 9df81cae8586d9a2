/*
 * Sends push messages through the test server to user 1001 and checks what the app does with each
 * push_code. Code 0 syncs the portal's apps and returns a receipt, 1 offers an upgrade, 5 posts a
 * notification when is_need_alert is set, and 6 naming this device signs out. Codes 101 and 1010
 * post notifications whose intents open a document or the to-do list, and 201 sets a reminder
 * alarm. Each test calls signIn before pushing; payloads are built by message, adjusted with
 * fluentPut and sent by push. Posted notifications are found by their EXTRA_TEXT through
 * Robolectric's shadow NotificationManager, and tests that add server rows remove them in finally
 * blocks.
 */
package lorravan.com.componentlibrary.client.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Store;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.client.LoginActivity;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** Office pushes published by the server for the signed-in user, handed on by the chat kit's push connection. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverFunctionServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.connect().store();

    /** Code 0: the receipt goes back, the changed portal data is synced into the local database and the user is told. */
    @Test
    public void aSyncPushLoadsTheChangedAppsAndIsAcknowledged() {
        signIn();
        // This local app shadows the Application field, which is why the check below uses
        // this.app.
        JSONObject app = new JSONObject();
        app.put("app_id", 262);
        app.put("app_code", "com_newapp");
        app.put("app_name", "新增应用");
        app.put("app_shortname", "新增应用");
        app.put("app_type", 1);
        app.put("comp_code", "com_newapp");
        app.put("status_flag", 1);
        // Links app 262 to portal 1; together with the app_info row it forms the changed portal
        // data the sync is expected to bring into the local database.
        JSONObject inPortal = new JSONObject().fluentPut("portal_id", 1).fluentPut("app_id", 262).fluentPut("status_flag", 1)
                .fluentPut("display_title", "新增应用");
        store.list("app_info").add(app);
        store.list("portal_app").add(inPortal);
        try {
            // is_need_receipt 1 asks for the receipt that is looked up below by push_id.
            push(message("0", "P-SYNC").fluentPut("is_need_receipt", 1));

            host.until(() -> host.texts().contains("应用信息发生变化"), 10000, "the change dialog");
            host.until(() -> new AppliationCenterDao(this.app).getAppInfoByAppCode("com_newapp") != null, 20000, "the synced app");
            JSONObject receipt = store.find("pushReceipts", "push_id", "P-SYNC");
            // 1001 is the user id the pushes are sent to, so the receipt is expected to be
            // recorded for that user.
            assertEquals("1001", receipt.getString("user_id"));
        } finally {
            store.list("app_info").remove(app);
            store.list("portal_app").remove(inPortal);
        }
    }

    @Test
    public void anUpgradePushOffersTheNewVersion() {
        signIn();
        JSONObject newer = new JSONObject();
        newer.put("version_no", 10228190);
        newer.put("env_type", 2);
        newer.put("version_name", "1.0.228190");
        newer.put("update_desc", "新版本");
        newer.put("download_url", "");
        newer.put("mustupdated", "0");
        store.list("appclient_version").add(newer);
        try {
            push(message("1", "P-UP"));
            // The dialog shows version_name, so this is the row the upgrade push offers.
            host.until(() -> host.texts().contains("发现新版本 1.0.228190"), 10000, "the upgrade dialog");
        } finally {
            store.list("appclient_version").remove(newer);
        }
    }

    /** Code 6 naming this device: the session and saved login are cleared and the login screen opens. */
    @Test
    public void aLostDevicePushForThisDeviceSignsOut() {
        // The same string goes out as device_sn below; setting it before signIn lets the push name
        // this device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        signIn();
        // push_info travels as a JSON string, not as a nested object, like the default "{}" that
        // message sets.
        push(message("6", "P-LOST").fluentPut("push_info", new JSONObject().fluentPut("device_sn", "a1b2c3d4e5f60708").toJSONString()));

        host.waitFor(LoginActivity.class);
        // An empty last successful login name shows that the saved login was cleared.
        assertEquals("", PreferenceUtils.getLastSuccessName(app));
    }

    @Test
    public void aTilesPushAskingForAnAlertNotifiesIt() {
        signIn();
        // fluentPut replaces the empty push_title that message set.
        push(message("5", "P-TILES").fluentPut("is_need_alert", 1).fluentPut("push_title", "首页磁贴已更新"));
        host.until(() -> notification("首页磁贴已更新") != null, 10000, "the notification");
    }

    /** Code 201 for a schedule the user takes part in: the reminder alarm is set and the notification opens the schedule. */
    @Test
    public void aNewSchedulePushSetsTheReminder() {
        signIn();
        // The begin time is one day ahead (86400000 ms), in yyyy-MM-dd HH:mm form, so the reminder
        // time lies in the future.
        String begin = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
        // participation lists 1001, the user the push is sent to, so the schedule is one that user
        // takes part in.
        JSONObject info = new JSONObject().fluentPut("schId", "9").fluentPut("appId", "202").fluentPut("schTitle", "项目评审")
                .fluentPut("schBeginTime", begin).fluentPut("firstRemind", "3").fluentPut("participation", "1001,1002")
                .fluentPut("title", "项目评审");
        push(message("201", "P-SCH").fluentPut("comp_code", "com_schedule").fluentPut("push_info", info.toJSONString()));

        host.until(() -> notification("项目评审") != null, 10000, "the schedule notification");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Robolectric's shadow AlarmManager keeps the scheduled alarms, and any alarm at all
        // passes this check.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // The notification's title is the fixed reminder text, while its text is the schedule
        // title that notification() matches.
        assertEquals("日程成立提醒", notification("项目评审").extras.getString(Notification.EXTRA_TITLE));
    }

    /** Code 101 of an app the user holds: the notification opens the document's detail. */
    @Test
    public void anApprovalPushOpensTheDocument() {
        signIn();
        JSONObject info = new JSONObject().fluentPut("app_code", "com_workflow").fluentPut("DocId", "D2001")
                .fluentPut("title", "关于召开年度工作会议的请示").fluentPut("DocType", "FW").fluentPut("Kind", "发文");
        push(message("101", "P-DOC").fluentPut("comp_code", "com_workflow").fluentPut("push_info", info.toJSONString()));

        host.until(() -> notification("关于召开年度工作会议的请示") != null, 10000, "the approval notification");
        Notification shown = notification("关于召开年度工作会议的请示");
        // The shadow PendingIntent gives back the Intent it wraps, whose DocId must be the
        // document's id.
        assertEquals("D2001", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("DocId"));
    }

    /** Code 101 of an app the user does not hold: nothing is shown (the later to-do message shows the first was handled). */
    @Test
    public void anApprovalPushOfAnAppNotHeldIsIgnored() {
        signIn();
        push(message("101", "P-NOAPP").fluentPut("comp_code", "com_other")
                .fluentPut("push_info", new JSONObject().fluentPut("app_code", "com_other").fluentPut("title", "不相关").toJSONString()));
        // This push has no push_code, and its title is the text awaited below.
        push(new JSONObject().fluentPut("msgtype", "todo").fluentPut("workid", "D2002").fluentPut("title", "随后的推送"));

        host.until(() -> notification("随后的推送") != null, 10000, "the later push");
        assertEquals(null, notification("不相关"));
    }

    /** Code 1010: the to-do list notification opens the to-do app. */
    @Test
    public void aTodoListPushOpensTheTodoList() {
        signIn();
        push(message("1010", "P-TODO").fluentPut("comp_code", "com_workflow")
                .fluentPut("push_info", new JSONObject().fluentPut("app_code", "com_workflow").fluentPut("title", "您有3条待办").toJSONString()));

        host.until(() -> notification("您有3条待办") != null, 10000, "the to-do notification");
        // The to-do list's intent must carry Type true, since false is the default when the extra
        // is missing.
        assertTrue(shadowOf(notification("您有3条待办").contentIntent).getSavedIntent().getBooleanExtra("Type", false));
    }

    /** A push of another type that follows does not take the place of the earlier notification. */
    @Test
    public void pushesOfDifferentTypesKeepBothNotifications() {
        signIn();
        // The two pushes are code 5 and then code 1010, each with its own push_id.
        push(message("5", "P-TILES2").fluentPut("is_need_alert", 1).fluentPut("push_title", "首页磁贴已更新"));
        host.until(() -> notification("首页磁贴已更新") != null, 10000, "the first notification");
        push(message("1010", "P-TODO2").fluentPut("comp_code", "com_workflow")
                .fluentPut("push_info", new JSONObject().fluentPut("app_code", "com_workflow").fluentPut("title", "您有2条待办").toJSONString()));

        host.until(() -> notification("您有2条待办") != null, 10000, "the second notification");
        assertNotNull(notification("首页磁贴已更新"));
    }

    private void signIn() {
        SignIn.as(host, "zhangsan", "zs123456");
        // Waits until the stored push client hash is no longer -1, the value this check treats as
        // unset, so no test pushes before the subscription exists.
        host.until(() -> MXSharePreferenceEngine.getMqttClientHash(app) != -1, 20000, "the push subscription");
        // Tests push only once the main tab screen is up.
        host.waitFor(ClientTabActivity.class);
    }

    /**
     * Sets the defaults for every push: comp_code com_clientbase, an empty title and empty JSON
     * info. Callers override fields with fluentPut, which returns the same object.
     */
    private static JSONObject message(String code, String id) {
        return new JSONObject().fluentPut("push_code", code).fluentPut("push_id", id).fluentPut("comp_code", "com_clientbase")
                .fluentPut("push_title", "").fluentPut("push_info", "{}");
    }

    private void push(JSONObject data) {
        // pushToApp must return true, and host.step runs once afterwards, before the test checks
        // anything.
        assertTrue(Backend.server().pushToApp("1001", data));
        host.step();
    }

    private Notification notification(String text) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so a notification without
            // EXTRA_TEXT never matches a real title; the first match is returned.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }
}
