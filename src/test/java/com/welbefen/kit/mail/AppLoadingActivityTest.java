/*
 * Exercises the mail entry point in four cases: with no account, with an account and new mail,
 * from the chat list's mail conversation with the licence, and from that conversation after the
 * licence is withdrawn. Each test builds its state through the shared Mail helpers and the test
 * backend and drives screens through AppHost. It then asserts on the activity reached, using the
 * creation order in host.created. The @After hook empties every backend mailbox so that delivered
 * mail does not carry into the next test.
 */
package com.welbefen.kit.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.welbefen.kit.KitLogin;
import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.ui.appcenter.MXAppCenterActivity;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.chat.ChatTab;
import com.welbefen.kit.ui.chat.MXChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppLoadingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @After
    public void purge() {
        Mail.purge();
    }

    /** With no account yet, mail opens the account setup with the user's own address filled in. */
    @Test
    public void withoutAnAccountMailOpensTheSetupWithTheUsersAddress() {
        // The main screen returned by the licensed sign-in is the launching activity; no account
        // exists yet, so the setup screen is expected.
        AppLoadingActivity.loadApp(Mail.signInLicensed(host), null);

        AccountSetupBasics setup = host.waitFor(AccountSetupBasics.class);
        assertEquals("zhangsan@office.test", ((EditText) setup.findViewById(R.id.account_email)).getText().toString());
    }

    /** With an account, mail opens the default account's inbox, synchronized with the server. */
    @Test
    public void mailOpensTheDefaultAccountsInboxWithTheNewMail() {
        // Closing the inbox reached after setup means the next load starts from the tab screen,
        // which the following wait confirms.
        Mail.account(host).finish();
        host.waitFor(ClientTabActivity.class);
        // The mail is delivered after the account exists, so the inbox can list it only by
        // synchronizing when it opens.
        Mail.deliver("lisi@office.test", "zhangsan@office.test", "新的审批", "请审批差旅申请");

        AppLoadingActivity.loadApp(host.current(), null);
        host.waitFor(MessageList.class);
        Mail.listShowing(host, R.id.lv_mx_mail_message_list, "新的审批");
    }

    /** With the licence, the account's conversation in the chat list opens its inbox through the user's mail app. */
    @Test
    public void theMailConversationOpensTheInbox() {
        Mail.account(host).finish();
        app.startActivity(new Intent(app, MXAppCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.waitFor(MXAppCenterActivity.class);
        // The conversation is tapped only after the app center reports the mail plugin installed,
        // waiting up to 15000 ms.
        host.until(() -> AppcenterUtils.isPluginAppInstalled(app, "mail"), 15000, "the mail app installed");

        MXChatActivity tab = ChatTab.show(host);
        host.until(() -> ChatTab.row(tab, "zhangsan@office.test") != null, 10000, "the mail conversation");
        ChatTab.tap(host, tab, "zhangsan@office.test");
        host.waitFor(MessageList.class);
        // The creation order proves the loading activity was created after the chat screen, so the
        // tap went through the mail loader.
        assertTrue(host.created.lastIndexOf(AppLoadingActivity.class) > host.created.lastIndexOf(MXChatActivity.class));
    }

    /** Once the licence is withdrawn, the account's conversation in the chat list no longer opens mail. */
    @Test
    public void withoutTheLicenceTheMailConversationIsRefused() {
        // No finish() here, so the setup's inbox stays open while the licence is withdrawn.
        Mail.account(host);
        // "1001" is the key under which Mail.signInLicensed granted the mail module, so removing
        // it withdraws the grant.
        Backend.server().store().object("kitLicences").remove("1001");
        final String[] login = new String[1];
        // A new login pass reports into login[0] through this listener and stands for the next app
        // start, so the withdrawn licence takes effect.
        ConcreteLogin.getInstance().setICallLoginMXListener(KitLogin.listener(login));
        ConcreteLogin.getInstance().loading(app, "zhangsan", "", false);
        host.until(() -> login[0] != null, 10000, "the next start's login");

        MXChatActivity tab = ChatTab.show(host);
        host.until(() -> ChatTab.row(tab, "zhangsan@office.test") != null, 10000, "the mail conversation");
        ChatTab.tap(host, tab, "zhangsan@office.test");
        // The refusal shows the licence text as a toast and leaves the chat screen current.
        assertEquals(app.getString(R.string.mx_license_content), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof MXChatActivity);
        // Passes if no MessageList was ever created, or if the last one was created before the
        // chat screen, that is, the one left over from setup.
        assertFalse(host.created.contains(MessageList.class) && host.created.lastIndexOf(MessageList.class) > host.created.lastIndexOf(MXChatActivity.class));
    }
}
