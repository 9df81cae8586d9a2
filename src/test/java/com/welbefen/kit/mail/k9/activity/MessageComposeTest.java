/*
 * Covers sending from the compose screen against the test backend. The cases are a plain send with
 * its Sent copy, a shared file as an attachment, a start from a contact's mail menu, and parsing
 * of a typed entry. They also cover a send with no recipient, a refused login, and recipient
 * suggestions. Each test sets up an account with Mail.account and drives MessageCompose's fields
 * and send button. It reads the result from the recipient's backend INBOX through the inbox
 * helper, or from the local store. The shadow passes String constraints to the address completion,
 * and the @After hook empties every backend mailbox.
 */
package com.welbefen.kit.mail.k9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.AddressBox;
import com.welbefen.kit.internal.common.view.pop.ContactEmailPopMenu;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.mail.Mail;
import com.welbefen.kit.mail.StringFilterShadow;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StringFilterShadow.class)
public class MessageComposeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @After
    public void purge() {
        Mail.purge();
    }

    /** Written from the inbox and sent: it reaches the recipient's mailbox, and a copy is filed in the sender's Sent folder. */
    @Test
    public void aWrittenMessageReachesTheRecipientAndIsFiledInSent() throws Exception {
        // Mail.account returns on the inbox, and its compose button opens MessageCompose.
        Mail.account(host).findViewById(R.id.btn_mx_mail_message_list_compose).performClick();
        MessageCompose compose = host.waitFor(MessageCompose.class);
        type(compose, R.id.to_address, "lisi@office.test");
        type(compose, R.id.et_mx_mail_message_compose_subject, "出差申请");
        type(compose, R.id.et_mx_mail_message_compose_body, "下周去上海出差三天");
        compose.findViewById(R.id.btn_mx_mail_message_compose_send).performClick();

        // The compose screen finishing marks a completed send; the toast text is checked next.
        host.until(compose::isFinishing, 15000, "the message sent");
        assertEquals(app.getString(R.string.mx_mail_message_compose_sent), ShadowToast.getTextOfLatestToast());
        MimeMessage received = inbox("lisi@office.test").get(0);
        assertEquals("出差申请", received.getSubject());
        assertEquals("zhangsan@office.test", ((InternetAddress) received.getFrom()[0]).getAddress());
        // The typed body arrives as the first part of a multipart message.
        assertEquals("下周去上海出差三天", ((MimeMultipart) received.getContent()).getBodyPart(0).getContent());
        Account account = Preferences.getPreferences(app).getAccounts()[0];
        // The Sent copy is read from the account's local store, so this checks filing on the
        // device rather than on the server.
        LocalStore.LocalFolder sent = account.getLocalStore().getFolder(account.getSentFolderName());
        // Opened read-only because the test only reads the folder.
        sent.open(Folder.OPEN_MODE_RO);
        assertEquals("出差申请", sent.getMessages().get(0).getSubject());
    }

    /** A file shared to mail is attached; the recipient receives it with the message. */
    @Test
    public void aSharedFileIsSentAsAnAttachment() throws Exception {
        Activity inbox = Mail.account(host);
        // The file is written to the app's own files directory so that a file: URI for it can be
        // shared.
        File file = new File(app.getFilesDir(), "plan.txt");
        Files.write(file.toPath(), "三季度计划".getBytes(StandardCharsets.UTF_8));
        // The share opens compose; the wait below confirms the attachment's name is shown before
        // sending.
        ConcreteLogin.getInstance().shareToMail(inbox, Uri.fromFile(file));
        MessageCompose compose = host.waitFor(MessageCompose.class);
        host.until(() -> host.texts().contains("plan.txt"), 5000, "the attachment");
        type(compose, R.id.to_address, "lisi@office.test");
        type(compose, R.id.et_mx_mail_message_compose_subject, "计划");
        compose.findViewById(R.id.btn_mx_mail_message_compose_send).performClick();

        host.until(compose::isFinishing, 15000, "the message sent");
        MimeMultipart parts = (MimeMultipart) inbox("lisi@office.test").get(0).getContent();
        // Two parts, with the shared file as the second one at index 1.
        assertEquals(2, parts.getCount());
        assertEquals("plan.txt", parts.getBodyPart(1).getFileName());
        // The attachment's bytes must decode back to the UTF-8 text that was written.
        assertEquals("三季度计划", IOUtils.toString(parts.getBodyPart(1).getInputStream(), StandardCharsets.UTF_8));
    }

    /** A contact's mail menu opens a message to the contact (a mailto: link), which is sent to that address. */
    @Test
    public void aContactsMailMenuOpensAMessageToTheContact() throws Exception {
        Activity inbox = Mail.account(host);
        // The menu is built with a single address, and its address row is clicked directly without
        // showing the popup.
        new ContactEmailPopMenu(inbox, Collections.singletonList("lisi@office.test")).getContentView()
                .findViewById(R.id.email_address).performClick();
        MessageCompose compose = host.waitFor(MessageCompose.class);
        // The address box ends each recipient with a comma, so one recipient reads as the address
        // plus a trailing comma.
        assertEquals("lisi@office.test,", ((AddressBox) compose.findViewById(R.id.address_box_to)).getText());
        type(compose, R.id.et_mx_mail_message_compose_subject, "名片");
        compose.findViewById(R.id.btn_mx_mail_message_compose_send).performClick();

        host.until(compose::isFinishing, 15000, "the message sent");
        assertEquals("名片", inbox("lisi@office.test").get(0).getSubject());
    }

    /** A typed "name|address|id" entry whose id is not a number is still taken as the address, with no crash. */
    @Test
    public void aTypedEntryWithANonNumericIdIsTakenAsItsAddress() {
        Mail.account(host).findViewById(R.id.btn_mx_mail_message_list_compose).performClick();
        MessageCompose compose = host.waitFor(MessageCompose.class);
        // The trailing comma ends the entry; the entry is split on '|', the middle field is the
        // address, and "x" is the non-numeric id.
        type(compose, R.id.to_address, "李四|lisi@office.test|x,");

        assertEquals("lisi@office.test,", ((AddressBox) compose.findViewById(R.id.address_box_to)).getText());
        // Once the entry is taken into the box, the typed field is left empty.
        assertEquals("", ((EditText) compose.findViewById(R.id.to_address)).getText().toString());
    }

    /** Without a recipient nothing is sent: the user is told and the message stays open. */
    @Test
    public void withoutARecipientNothingIsSent() {
        Mail.account(host).findViewById(R.id.btn_mx_mail_message_list_compose).performClick();
        MessageCompose compose = host.waitFor(MessageCompose.class);
        type(compose, R.id.et_mx_mail_message_compose_subject, "无收件人");
        compose.findViewById(R.id.btn_mx_mail_message_compose_send).performClick();
        // Lets the click's handling and its toast run before the checks.
        host.step();

        assertEquals(app.getString(R.string.mx_mail_message_compose_error_no_recipients), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() == compose);
        // The recipient's INBOX stays empty; Mail.folder creates it if it is missing, so the count
        // can be read.
        assertEquals(0, Mail.folder("lisi@office.test", "INBOX").getMessageCount());
    }

    /** The server refuses the sender (the password changed since setup): the failure is shown and the message stays open, unsent. */
    @Test
    public void aRefusedSendIsShownAndTheMessageStaysOpen() {
        Mail.account(host).findViewById(R.id.btn_mx_mail_message_list_compose).performClick();
        MessageCompose compose = host.waitFor(MessageCompose.class);
        type(compose, R.id.to_address, "lisi@office.test");
        type(compose, R.id.et_mx_mail_message_compose_subject, "出差申请");
        // Re-adding the user with another password changes the backend's credentials, so the
        // password stored at setup is refused.
        Backend.server().mail().addUser("zhangsan@office.test", "zhangsan@office.test", "changed-password");
        try {
            compose.findViewById(R.id.btn_mx_mail_message_compose_send).performClick();
            // Formatting with an empty argument yields the message's fixed prefix; the toast is
            // then matched with startsWith because the real argument carries the error text.
            String failed = app.getString(R.string.mx_mail_message_compose_send_failed_fmt, "");
            host.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(failed),
                    15000, "the failure");
        } finally {
            // Restores the original password even if the wait fails, because later tests share the
            // same backend users.
            Backend.server().mail().addUser("zhangsan@office.test", "zhangsan@office.test", "zs123456");
        }
        assertTrue(host.current() == compose);
        assertEquals(0, Mail.folder("lisi@office.test", "INBOX").getMessageCount());
    }

    /** An address written to once is offered from the recent mail contacts when part of it is typed in a new message. */
    @Test
    public void aRecipientIsOfferedAgainWhenPartOfItIsTyped() {
        // Creates the recipient's mailbox so the first send has a mailbox to deliver to.
        Backend.server().mail().addUser("wangwu@example.test", "wangwu@example.test", "ww123456");
        MessageList inbox = Mail.account(host);
        inbox.findViewById(R.id.btn_mx_mail_message_list_compose).performClick();
        MessageCompose first = host.waitFor(MessageCompose.class);
        type(first, R.id.to_address, "wangwu@example.test");
        first.findViewById(R.id.btn_mx_mail_message_compose_send).performClick();
        host.until(first::isFinishing, 15000, "the message sent");
        long sent = System.currentTimeMillis();
        // Waits until more than 1000 ms have passed since the first send, with a 2000 ms limit,
        // because a compose start repeated too soon is dropped.
        host.until(() -> System.currentTimeMillis() > sent + 1000, 2000, "a second (a repeated start is dropped)");

        inbox.findViewById(R.id.btn_mx_mail_message_list_compose).performClick();
        AutoCompleteTextView to = host.waitFor(MessageCompose.class).findViewById(R.id.to_address);
        // Typing a prefix of the earlier address triggers the completion filter.
        to.setText("wangwu");
        // The first suggestion, read from the adapter as a MailContact, must be the address
        // written to before.
        host.until(() -> to.getAdapter().getCount() > 0
                && "wangwu@example.test".equals(((MailContact) to.getAdapter().getItem(0)).getEmail()), 10000, "the offered address");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits up to 10000 ms for at least one message, then converts every stored message to a
     * MimeMessage; callers read index 0, which after a single delivery is that message.
     */
    private List<MimeMessage> inbox(String email) {
        host.until(() -> Mail.folder(email, "INBOX").getMessageCount() > 0, 10000, "mail for " + email);
        List<MimeMessage> messages = new java.util.ArrayList<>();
        Mail.folder(email, "INBOX").getMessages().forEach(m -> messages.add(m.getMimeMessage()));
        return messages;
    }
}
