/*
 * Robolectric tests of the mail service's scheduled check. An account is set up through sign-in,
 * and the test waits until a message delivered after the setup shows in the inbox. A second
 * message is then delivered, and the check is fired by sending the PendingIntent of the alarm
 * aimed at MailService. One test expects a new-mail notification with a count of one. The other
 * first mutes the account in its settings, then expects two local inbox messages, the service
 * stopped and no notification. Mail.purge runs after each test.
 */
package com.welbefen.kit.mail.k9.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.Mail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.setting.MailSettingActivity;
import com.welbefen.kit.mail.setting.MailSettingInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MailServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * Notification manager whose Robolectric shadow collects the posted notifications; both tests
     * read it through shadowOf.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void purge() {
        Mail.purge();
    }

    /** The check that the service plans once an account is set up takes in new mail and tells of it. */
    @Test
    public void thePlannedCheckTellsOfNewMail() throws Exception {
        inboxSynchronized();
        Mail.deliver("lisi@office.test", "zhangsan@office.test", "报销已批", "请查收");

        // Sending the alarm's PendingIntent starts the service at once, without advancing the
        // clock until the alarm would fire.
        plannedCheck().operation.send();
        host.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 15000, "the new-mail notification");
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The format argument 1 matches the single message delivered after the inbox was
        // synchronized; the earlier message was already listed before the check.
        assertEquals(app.getString(R.string.mx_mail_notification_new_messages_fmt, 1),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Muted in the account's settings, the check still takes in the mail but tells of nothing. */
    @Test
    public void aMutedAccountsCheckTellsOfNothing() throws Exception {
        inboxSynchronized().findViewById(R.id.btn_mx_mail_message_list_settings).performClick();
        ((ViewGroup) host.waitFor(MailSettingActivity.class).findViewById(R.id.accounts_container)).getChildAt(0).performClick();
        host.waitFor(MailSettingInfoActivity.class).findViewById(R.id.mail_setting_mute).performClick();
        Mail.deliver("lisi@office.test", "zhangsan@office.test", "报销已批", "请查收");

        plannedCheck().operation.send();
        // Both conditions are needed. Two local messages show that the mail was taken in, and the
        // service being gone shows that the check finished, so the empty notification list below
        // is not read too early.
        host.until(() -> localInbox() == 2 && host.service(MailService.class) == null, 15000, "the check done");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * The account set up and its inbox opened, once the inbox's own synchronization is done: a
     * message delivered after the setup's checks (mail is opened again once they pass) shows in the list.
     */
    private MessageList inboxSynchronized() {
        AppLoadingActivity.loadApp(Mail.signInLicensed(host), null);
        Mail.submit(host, "zhangsan@office.test", "zs123456");
        // host.created records activities in order of creation. An AppLoadingActivity created
        // after AccountSetupBasics means the setup's checks passed and the app was loaded again,
        // and only then is the first message delivered.
        host.until(() -> host.created.lastIndexOf(AppLoadingActivity.class) > host.created.indexOf(AccountSetupBasics.class),
                20000, "the setup's checks");
        Mail.deliver("lisi@office.test", "zhangsan@office.test", "旧邮件", "已读过");
        MessageList inbox = host.waitFor(MessageList.class);
        // Waiting for this message in the list shows that the inbox's own sync has run, so the
        // message each test delivers next is the only new one for the planned check.
        Mail.listShowing(host, R.id.lv_mx_mail_message_list, "旧邮件");
        return inbox;
    }

    private int localInbox() {
        try {
            Account account = Preferences.getPreferences(app).getAccounts()[0];
            LocalStore.LocalFolder inbox = account.getLocalStore().getFolder(account.getInboxFolderName());
            // The folder is opened read-only because only the count is read; MessagingException is
            // rethrown unchecked so the method can be called inside host.until's lambda.
            inbox.open(Folder.OPEN_MODE_RO);
            return inbox.getMessages().size();
        } catch (MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The mail service's planned check among the app's alarms. */
    private ScheduledAlarm plannedCheck() {
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        for (ScheduledAlarm alarm : alarms) {
            // Alarms with no PendingIntent, or whose saved intent has no explicit component, are
            // skipped; the first alarm whose component class name is MailService is returned.
            if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getComponent() != null
                    && MailService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no planned mail check");
    }
}
