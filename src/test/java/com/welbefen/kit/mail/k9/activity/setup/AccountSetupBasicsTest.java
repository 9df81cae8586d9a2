/*
 * Two Robolectric tests of account setup from the sign-in screen. The first runs the full setup
 * through Mail.account, then checks the stored account, its decoded incoming settings, the opened
 * inbox's title and the registration record in the backend store. The second submits a wrong
 * password, then checks that the setup screen stays and that no account is stored.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.Mail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.mail.ServerSettings;
import com.welbefen.kit.mail.k9.mail.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountSetupBasicsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * The shared backend whose IMAP port and stored registrations the first test compares the
     * saved account against.
     */
    private final BackendServer server = Backend.server();

    /** The address's domain finds its servers at the kit server; both pass their checks, the account is kept and its inbox opens. */
    @Test
    public void addsTheAccountWithTheServersTheProviderLookupGives() {
        MessageList inbox = Mail.account(host);

        Account[] accounts = Preferences.getPreferences(app).getAccounts();
        assertEquals(1, accounts.length);
        assertEquals("zhangsan@office.test", accounts[0].getEmail());
        // The store URI is decoded back into ServerSettings, so the port and the username are
        // compared as fields rather than inside an encoded string.
        ServerSettings incoming = Store.decodeStoreUri(accounts[0].getStoreUri());
        assertEquals(server.mail().imapPort(), incoming.port);
        assertEquals("zhangsan@office.test", incoming.username);
        assertEquals("INBOX", ((android.widget.TextView) inbox.findViewById(R.id.tv_mx_mail_message_list_title)).getText().toString());
        assertNotNull(server.store().find("kitExchangeRegistrations", "email", "zhangsan@office.test"));
    }

    /** A wrong password fails the incoming check: the failure is shown and no account is kept. */
    @Test
    public void aWrongPasswordIsRefusedAndNoAccountIsKept() {
        AppLoadingActivity.loadApp(Mail.signInLicensed(host), null);
        Mail.submit(host, "zhangsan@office.test", "wrong-password");

        // The failure text is built by formatting the auth-failure resource with an empty argument
        // and is then looked for among the screen's texts; the wait allows 20 seconds for the
        // server round trip.
        host.until(() -> host.texts().contains(app.getString(R.string.mx_mail_account_setup_failed_dlg_auth_message_fmt, "")),
                20000, "the failure");
        assertTrue(host.current() instanceof AccountSetupBasics);
        // This runs only after the failure is shown, so an account stored before the refusal would
        // still fail the test.
        assertEquals(0, Preferences.getPreferences(app).getAccounts().length);
    }
}
