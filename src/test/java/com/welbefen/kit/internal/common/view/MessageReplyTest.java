/*
 * Tests that MessageReply builds one row per real reply and skips a null entry. The circle screen,
 * opened through CircleTab.open, supplies the signed-in context.
 */
package com.welbefen.kit.internal.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBTextBodyPO;
import com.welbefen.kit.ui.circle.CircleTab;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MessageReplyTest {
    private final AppHost host = new AppHost();

    /** A null entry in the reply list is skipped: the other replies still show, one row each. */
    @Test
    public void skipsANullReply() {
        // The opened circle activity serves only as the context for the view.
        MXCircleActivity circle = CircleTab.open(host, "zhangsan", "zs123456");
        WBTextBodyPO body = new WBTextBodyPO();
        body.setPlain("收到");
        body.setRich("收到");
        MessageItemPO item = new MessageItemPO();
        item.setSender_id(1002);
        item.setBody(body);
        // The one real reply: text "收到" from sender 1002.
        MessagePO reply = new MessagePO();
        reply.setMessageItemPO(item);
        MessageReply view = new MessageReply(circle, null);

        // The reply list has two entries, null first. Exactly one child afterwards shows that the
        // null made no row and did not stop the real reply.
        view.init(new MessagePO(), Arrays.asList(null, reply), null);
        assertEquals(1, view.getChildCount());
        // The row's text is read from its SpannableTextView. The text doubles as the failure
        // message so a mismatch shows what appeared.
        String shown = ((SpannableTextView) view.getChildAt(0).findViewById(R.id.name)).getText().toString();
        assertTrue(shown, shown.contains("收到"));
    }
}
