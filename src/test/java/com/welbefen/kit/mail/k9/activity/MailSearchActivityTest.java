/*
 * Checks inbox search. Two messages are delivered before the account exists, so both arrive
 * through the first synchronization. A phrase found in only one message's body must list that
 * message alone, and tapping the hit must open it showing its subject and body.
 */
package com.welbefen.kit.mail.k9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.Mail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MailSearchActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void purge() {
        Mail.purge();
    }

    /** Words typed in the inbox's search find the synchronized messages that hold them, and a hit opens its message. */
    @Test
    public void aSearchFindsTheMatchingMessageAndOpensIt() {
        // The searched phrase appears in this message's body but not in its subject, so a match
        // must come from searching the body.
        Mail.deliver("lisi@office.test", "zhangsan@office.test", "季度预算", "请在周五前提交预算表");
        Mail.deliver("lisi@office.test", "zhangsan@office.test", "团建安排", "周六爬山");
        MessageList inbox = Mail.account(host);
        // Waiting until a delivered message is listed ensures synchronization is done before the
        // search opens.
        Mail.listShowing(host, R.id.lv_mx_mail_message_list, "团建安排");
        inbox.findViewById(R.id.btn_mx_mail_message_list_search).performClick();
        MailSearchActivity search = host.waitFor(MailSearchActivity.class);

        EditText input = search.findViewById(R.id.search_input);
        input.requestFocus();
        shadowOf(search).setCurrentFocus(input); // Robolectric's activity keeps the focus it is told of
        input.setText("预算表");
        Mail.listShowing(host, R.id.search_result_list, "季度预算");
        // The other message must not appear in any text on the current screen.
        assertFalse(host.texts().contains("团建安排"));
        Mail.tapRow(host, R.id.search_result_list, "季度预算");

        host.waitFor(MessageList.class);
        // The tapped hit opens the message view, and its subject and body must belong to the
        // matching message.
        assertEquals("季度预算", ((TextView) host.current().findViewById(R.id.tv_mx_mail_message_subject)).getText().toString());
        assertTrue(((TextView) host.current().findViewById(R.id.tv_mx_mail_message_body)).getText().toString().contains("周五前"));
    }
}
