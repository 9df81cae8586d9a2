/*
 * Tests the event plugin of circle posts in two ways. The first test goes through the feed and the
 * server: it clears the stored event's "yes" answers, answers through the dialog, and polls the
 * store for user 1001. The other two skip the feed and build a MessagePO, its MessageItemPO and an
 * ActivityAttachmentPO by hand. They then create a PluginAction with the circle screen as context
 * and inject it into a bare RelativeLayout, which is passed as both arguments. injectPlugin must
 * run before initPlugin, because the assertions find the plugin's views inside that layout only
 * after injection.
 */
package com.welbefen.kit.internal.circle.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.ui.circle.CircleTab;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class PluginActionTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** An event in the feed takes the user's answer ("join"). */
    @Test
    public void answersAnEventInTheFeed() {
        JSONObject event = store.find("circleMessages", "id", "9205").getJSONObject("module");
        // With the key removed, the answer list can only come back if the app's request reached
        // the server, so the final wait proves the round trip.
        event.remove("responses_yes");
        CircleTab.open(host, "zhangsan", "zs123456");
        // The row is found by the event's title text, and its answer_button is clicked.
        Screen.clickInRow(host, "#季度总结会#", R.id.answer_button);
        SignIn.shownDialog().findViewById(R.id.yes).performClick();
        host.step();
        // fastjson's getJSONArray returns null while the key is absent, hence the null check
        // before contains.
        host.until(() -> event.getJSONArray("responses_yes") != null && event.getJSONArray("responses_yes").contains("1001"), 10000, "the answer");
    }

    /** An event whose answers come without a "no" group shows that nobody declined. */
    @Test
    public void showsAnEventWithoutDeclines() {
        MXCircleActivity circle = CircleTab.open(host, "zhangsan", "zs123456");
        ActivityAttachmentPO event = new ActivityAttachmentPO();
        event.setTitle("季度总结会");
        // Far-future dates keep the start, end and confirmation deadline ahead of whenever the
        // test runs.
        event.setStart("2099-06-01T14:00:00+08:00");
        event.setEnd("2099-06-01T16:00:00+08:00");
        event.setConfirm_end_time("2099-05-31T18:00:00+08:00");
        // The answers have "yes" (one id, 1002) and "maybe" (empty) but no "no" group, so the
        // expected summary shows 1, 0, and 0 for the missing group.
        event.setResponses(JSON.parseObject("{\"yes\":{\"ids\":[1002],\"count\":1},\"maybe\":{\"ids\":[],\"count\":0}}"));
        MessageItemPO item = new MessageItemPO();
        item.setActivityVO(event);
        MessagePO message = new MessagePO();
        message.setMessageItemPO(item);
        // No second constructor argument is given; only the views and the bound message are used
        // here.
        PluginAction plugin = new PluginAction(circle, null);
        RelativeLayout row = new RelativeLayout(circle);
        plugin.injectPlugin(row, row);

        // initPlugin fills the views that injectPlugin placed in the row; the assertions read them
        // straight from the row.
        plugin.initPlugin(message, false);
        assertEquals("参加1人，待定0人，不参加0人", ((TextView) row.findViewById(R.id.action_response)).getText().toString());
        // The button text is compared with the resource string read from the same screen, so the
        // check does not depend on the locale.
        assertEquals(circle.getString(R.string.mx_confirm_now), ((TextView) row.findViewById(R.id.answer_button)).getText().toString());
    }

    /** A row that showed an event is bound to an event without answers: its button no longer opens the first event. */
    @Test
    public void rebindsARowToAnEventWithoutAnswers() {
        // One plugin and one row are bound twice in a row, first to an event with answers and then
        // to one without, to check that the first bind leaves nothing behind.
        MXCircleActivity circle = CircleTab.open(host, "zhangsan", "zs123456");
        PluginAction plugin = new PluginAction(circle, null);
        RelativeLayout row = new RelativeLayout(circle);
        plugin.injectPlugin(row, row);
        // null is the last entry, so the row's final state comes from the event without answers.
        for (String responses : new String[]{"{\"yes\":{\"ids\":[1002],\"count\":1}}", null}) {
            ActivityAttachmentPO event = new ActivityAttachmentPO();
            event.setTitle("季度总结会");
            event.setStart("2099-06-01T14:00:00+08:00");
            event.setEnd("2099-06-01T16:00:00+08:00");
            event.setConfirm_end_time("2099-05-31T18:00:00+08:00");
            // A null entry sets no responses at all, rather than an empty object.
            event.setResponses(responses == null ? null : JSON.parseObject(responses));
            MessageItemPO item = new MessageItemPO();
            item.setActivityVO(event);
            MessagePO message = new MessagePO();
            message.setMessageItemPO(item);
            plugin.initPlugin(message, false);
        }
        // After the second bind the button must be blank, not still carrying the first event's
        // label.
        assertEquals("", ((TextView) row.findViewById(R.id.answer_button)).getText().toString());
        // View.performClick returns false only when no click listener is set, so this proves the
        // first bind's listener was removed.
        assertFalse(row.findViewById(R.id.answer_button).performClick());
    }
}
