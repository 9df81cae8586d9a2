package com.welbefen.kit.mail.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.Spinner;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.Mail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.mail.ServerSettings;
import com.welbefen.kit.mail.k9.mail.Transport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountSetupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final BackendServer server = Backend.server();

    /** A domain the kit server has no servers for goes to manual settings; the typed servers pass their checks and the account opens. */
    @Test
    public void anUnknownDomainIsSetUpWithTheServersTyped() {
        server.mail().addUser("wangwu@example.test", "wangwu@example.test", "ww123456");
        AppLoadingActivity.loadApp(Mail.signInLicensed(host), null);
        Mail.submit(host, "wangwu@example.test", "ww123456");
        Activity manual = host.waitFor(AccountSetupActivity.class);
        ((Spinner) manual.findViewById(R.id.account_security_type)).setSelection(0);
        ((Spinner) manual.findViewById(R.id.smtp_account_security_type)).setSelection(0);
        host.step();
        type(manual, R.id.account_server, "127.0.0.1");
        type(manual, R.id.account_port, String.valueOf(server.mail().imapPort()));
        type(manual, R.id.account_username, "wangwu@example.test");
        type(manual, R.id.smtp_account_server, "127.0.0.1");
        type(manual, R.id.smtp_account_port, String.valueOf(server.mail().smtpPort()));
        type(manual, R.id.smtp_account_username, "wangwu@example.test");
        manual.findViewById(R.id.smtp_next_btn).performClick();

        host.waitFor(MessageList.class);
        Account[] accounts = Preferences.getPreferences(app).getAccounts();
        assertEquals(1, accounts.length);
        assertEquals("wangwu@example.test", accounts[0].getDescription());
        ServerSettings outgoing = Transport.decodeTransportUri(accounts[0].getTransportUri());
        assertEquals(server.mail().smtpPort(), outgoing.port);
        assertEquals("wangwu@example.test", outgoing.username);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
