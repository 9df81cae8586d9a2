/*
 * Drives account setup for a domain with no known servers through the manual incoming and outgoing
 * screens, pointed at the test backend's local IMAP and SMTP ports. The test adds a mailbox at the
 * backend, signs in licensed, and submits the address. It fills server, port and user name for
 * both protocols and checks that the outgoing screen carries the SMTP values over. It then checks
 * that exactly one account is saved and that mail composed from it reaches another mailbox.
 * StringFilterShadow hands filters a String constraint, which the recipient field's address
 * completion casts to.
 */
package com.welbefen.kit.mail.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.Spinner;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.Mail;
import com.welbefen.kit.mail.StringFilterShadow;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupOutgoing;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import javax.mail.internet.InternetAddress;

import backend.BackendServer;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StringFilterShadow.class)
public class AccountSetupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * The shared backend instance; its mail ports are read when the port fields are filled.
     */
    private final BackendServer server = Backend.server();

    @After
    public void purge() {
        // Backend mailboxes outlive each test, so every test empties them afterwards.
        Mail.purge();
    }

    /**
     * A domain the kit server has no servers for goes to manual settings: the incoming screen, then the
     * outgoing screen with the account's SMTP server, which closes once its check passes; the account is saved and opens at its inbox, and a
     * mail sent from it reaches the other mailbox.
     */
    @Test
    public void anUnknownDomainIsSetUpOnTheIncomingAndOutgoingScreens() throws Exception {
        // Creates the mailbox with the address as its login name, using the same credentials that
        // are typed into setup below.
        server.mail().addUser("wangwu@example.test", "wangwu@example.test", "ww123456");
        AppLoadingActivity.loadApp(Mail.signInLicensed(host), null);
        Mail.submit(host, "wangwu@example.test", "ww123456");
        // Because the domain has no known servers, submitting leads to the manual settings screen
        // instead of the inbox.
        Activity incoming = host.waitFor(AccountSetupActivity.class);
        ((Spinner) incoming.findViewById(R.id.account_security_type)).setSelection(0);
        ((Spinner) incoming.findViewById(R.id.smtp_account_security_type)).setSelection(0);
        // Lets both spinner selections apply before the text fields are filled.
        host.step();
        // The backend listens on the loopback address, and both ports are read from the running
        // server instead of being fixed.
        type(incoming, R.id.account_server, "127.0.0.1");
        type(incoming, R.id.account_port, String.valueOf(server.mail().imapPort()));
        type(incoming, R.id.account_username, "wangwu@example.test");
        type(incoming, R.id.smtp_account_server, "127.0.0.1");
        type(incoming, R.id.smtp_account_port, String.valueOf(server.mail().smtpPort()));
        type(incoming, R.id.smtp_account_username, "wangwu@example.test");
        // One button on the incoming screen carries both the IMAP and the SMTP values forward.
        incoming.findViewById(R.id.smtp_next_btn).performClick();

        AccountSetupOutgoing outgoing = host.waitFor(AccountSetupOutgoing.class);
        // The outgoing screen must be prefilled from the SMTP fields typed on the previous screen.
        assertEquals("127.0.0.1", text(outgoing, R.id.account_server));
        assertEquals(String.valueOf(server.mail().smtpPort()), text(outgoing, R.id.account_port));
        assertEquals("wangwu@example.test", text(outgoing, R.id.account_username));
        ((Spinner) outgoing.findViewById(R.id.account_security_type)).setSelection(ConnectionSecurity.NONE.ordinal());
        outgoing.findViewById(R.id.next_btn).performClick();

        MessageList inbox = host.waitFor(MessageList.class);
        Account[] accounts = Preferences.getPreferences(app).getAccounts();
        // Exactly one saved account, described by its address, proves setup saved the new account
        // once.
        assertEquals(1, accounts.length);
        assertEquals("wangwu@example.test", accounts[0].getDescription());
        // The outgoing screen finishing shows that its server check passed; the test waits up to
        // 5000 ms for it.
        host.until(outgoing::isFinishing, 5000, "the outgoing screen to close once its check passed");
        inbox.findViewById(R.id.btn_mx_mail_message_list_compose).performClick();
        MessageCompose compose = host.waitFor(MessageCompose.class);
        type(compose, R.id.to_address, "lisi@office.test");
        type(compose, R.id.et_mx_mail_message_compose_subject, "你好");
        compose.findViewById(R.id.btn_mx_mail_message_compose_send).performClick();
        // Sending happens in the background, so the recipient's INBOX is polled for up to 15000
        // ms.
        host.until(() -> Mail.folder("lisi@office.test", "INBOX").getMessageCount() > 0, 15000, "the mail in lisi's mailbox");
        // The sender of the first message shows that it went out through the new account's SMTP
        // settings.
        InternetAddress from = (InternetAddress) Mail.folder("lisi@office.test", "INBOX").getMessages().get(0).getMimeMessage().getFrom()[0];
        assertEquals("wangwu@example.test", from.getAddress());
    }

    /**
     * setText skips the keyboard but still fires the field's text watchers.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
