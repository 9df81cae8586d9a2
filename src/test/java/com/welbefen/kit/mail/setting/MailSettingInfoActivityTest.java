/*
 * Robolectric tests of an account's settings screen, reached from the inbox through the settings
 * list. In the first test, the outgoing port is changed to a second SMTP server started for the
 * test; the change must pass the check, be saved in the transport URI and carry the next sent
 * mail. In the second, a port with no listener must be refused, the outgoing screen must stay, and
 * the old port must stay both saved and in use. In the third, removing the account must empty the
 * preferences and drop its registration in the backend store. send composes and sends a mail from
 * the inbox.
 */
package com.welbefen.kit.mail.setting;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welbefen.kit.R;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.Mail;
import com.welbefen.kit.mail.StringFilterShadow;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupOutgoing;
import com.welbefen.kit.mail.k9.mail.Transport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StringFilterShadow.class)
public class MailSettingInfoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The outgoing entry opens the SMTP settings as the account holds them; a changed port that passes the check is saved and sends the next mail. */
    @Test
    public void aChangedOutgoingPortIsSaved() {
        // Port 0 lets the OS pick a free port, which is read back later through
        // getSmtp().getPort(); the user is added so that the account's credentials also
        // authenticate on this server.
        GreenMail moved = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        moved.start();
        moved.setUser("zhangsan@office.test", "zhangsan@office.test", "zs123456");
        // The finally block stops this extra server even when an assertion or a wait fails.
        try {
            MessageList inbox = Mail.account(host);
            inbox.findViewById(R.id.btn_mx_mail_message_list_settings).performClick();
            MailSettingActivity settings = host.waitFor(MailSettingActivity.class);
            ((LinearLayout) settings.findViewById(R.id.accounts_container)).getChildAt(0).performClick();
            host.waitFor(MailSettingInfoActivity.class).findViewById(R.id.mx_mail_account_settings_outgoing).performClick();
            AccountSetupOutgoing outgoing = host.waitFor(AccountSetupOutgoing.class);
            EditText port = outgoing.findViewById(R.id.account_port);
            // Before the port is changed, the screen must show the port the account currently
            // holds, which is the backend's SMTP port.
            assertEquals(String.valueOf(Backend.server().mail().smtpPort()), port.getText().toString());
            port.setText(String.valueOf(moved.getSmtp().getPort()));
            outgoing.findViewById(R.id.next_btn).performClick();

            // Being back on the same inbox is not enough alone; the app must also have been loaded
            // again after the outgoing screen was created, which happens once the check passes.
            host.until(() -> host.current() == inbox && host.created.lastIndexOf(AppLoadingActivity.class)
                    > host.created.indexOf(AccountSetupOutgoing.class), 15000, "the checked account opened again");
            String saved = Preferences.getPreferences(app).getAccounts()[0].getTransportUri();
            // The saved transport URI is decoded so that the port is compared as a number.
            assertEquals(moved.getSmtp().getPort(), Transport.decodeTransportUri(saved).port);
            send(inbox, "新端口");
            // Receipt at the moved server shows that the account actually sends through the new
            // port, not only that the setting was written.
            host.until(() -> moved.getReceivedMessages().length > 0, 15000, "the mail at the new port");
        } finally {
            moved.stop();
        }
    }

    /** A port where nothing listens is refused by the check: the outgoing screen stays, and the account still sends through its old port. */
    @Test
    public void aRefusedOutgoingPortLeavesTheOldOneInUse() throws Exception {
        int closed;
        // Binding port 0 and then closing the socket at once gives a port that was free a moment
        // ago and now has no listener, so the check's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        MessageList inbox = Mail.account(host);
        inbox.findViewById(R.id.btn_mx_mail_message_list_settings).performClick();
        MailSettingActivity settings = host.waitFor(MailSettingActivity.class);
        ((LinearLayout) settings.findViewById(R.id.accounts_container)).getChildAt(0).performClick();
        MailSettingInfoActivity info = host.waitFor(MailSettingInfoActivity.class);
        info.findViewById(R.id.mx_mail_account_settings_outgoing).performClick();
        AccountSetupOutgoing outgoing = host.waitFor(AccountSetupOutgoing.class);
        ((EditText) outgoing.findViewById(R.id.account_port)).setText(String.valueOf(closed));
        outgoing.findViewById(R.id.next_btn).performClick();

        host.waitFor(AccountSetupCheckSettings.class);
        // The check first shows a progress dialog; refusal() returns non-null only once the latest
        // dialog is a showing AlertDialog that is not a ProgressDialog.
        host.until(() -> refusal() != null, 15000, "the check's refusal");
        ((AlertDialog) refusal()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(outgoing, host.waitFor(AccountSetupOutgoing.class));
        // Backing out through three screens leaves the edit unsaved and returns to the original
        // inbox.
        outgoing.onBackPressed();
        host.waitFor(MailSettingInfoActivity.class).onBackPressed();
        host.waitFor(MailSettingActivity.class).onBackPressed();
        host.until(() -> host.current() == inbox, 10000, "the inbox");
        send(inbox, "旧端口");
        // The sent mail is looked for by subject in the recipient's server inbox; the checked
        // exception of getSubject is rethrown unchecked because the predicate cannot throw it.
        host.until(() -> Mail.folder("lisi@office.test", "INBOX").getMessages().stream().anyMatch(m -> {
            try {
                return "旧端口".equals(m.getMimeMessage().getSubject());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }), 15000, "the mail at the old port");
        String saved = Preferences.getPreferences(app).getAccounts()[0].getTransportUri();
        // After the refused check, the stored port must still be the backend's SMTP port.
        assertEquals(Backend.server().mail().smtpPort(), Transport.decodeTransportUri(saved).port);
    }

    /** The check's error dialog, once shown (its waiting dialog is a ProgressDialog). */
    private static Dialog refusal() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is excluded explicitly; a dialog that is not
        // showing also gives null, so host.until keeps waiting.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? dialog : null;
    }

    /** From the inbox: a mail to lisi with the subject, sent. */
    private void send(MessageList inbox, String subject) {
        // Only the recipient and the subject are filled in; the body is left as the compose screen
        // sets it.
        inbox.findViewById(R.id.btn_mx_mail_message_list_compose).performClick();
        MessageCompose compose = host.waitFor(MessageCompose.class);
        ((EditText) compose.findViewById(R.id.to_address)).setText("lisi@office.test");
        ((EditText) compose.findViewById(R.id.et_mx_mail_message_compose_subject)).setText(subject);
        compose.findViewById(R.id.btn_mx_mail_message_compose_send).performClick();
    }

    /** Removing the account from the inbox's settings: it is gone, and its new-mail registration at the kit server is dropped. */
    @Test
    public void aRemovedAccountIsGoneWithItsRegistration() {
        Mail.account(host).findViewById(R.id.btn_mx_mail_message_list_settings).performClick();
        MailSettingActivity settings = host.waitFor(MailSettingActivity.class);
        ((LinearLayout) settings.findViewById(R.id.accounts_container)).getChildAt(0).performClick();
        host.waitFor(MailSettingInfoActivity.class).findViewById(R.id.mail_setting_account_remove).performClick();
        // host.step lets the confirmation dialog be created before the latest dialog is taken from
        // ShadowDialog.
        host.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Removing the account and dropping its registration are awaited separately, each with its
        // own timeout.
        host.until(() -> Preferences.getPreferences(app).getAccounts().length == 0, 10000, "the account removed");
        host.until(() -> Backend.server().store().find("kitExchangeRegistrations", "email", "zhangsan@office.test") == null,
                10000, "the registration dropped");
    }
}
