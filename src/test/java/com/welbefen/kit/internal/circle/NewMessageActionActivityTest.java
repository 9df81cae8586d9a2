/*
 * Tests the circle's event composer: posting a new event, and being refused when editing one. send
 * is public and static, usable without an instance; it types the title, place and description and
 * accepts the time each of the three calendar dialogs offers. event scans the shared store for a
 * message of app_type "event" whose module has the given title and returns that module, or null
 * while none has arrived. The edit test builds a message by hand that points at message 9205's
 * modules path and checks that the server's refusal shows as a toast, not the success text.
 */
package com.welbefen.kit.internal.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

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
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class NewMessageActionActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** "Organise an event" posts the event with its place, description and the times picked in the calendars. */
    @Test
    public void postsAnEvent() {
        MXCircleActivity circle = CircleTab.open(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().setupActivity(circle, "组织活动");
        send(host, "周五读书会");

        // Waits up to 10 seconds for the stored event; the lookup after it then finds the same
        // module.
        host.until(() -> event("周五读书会") != null, 10000, "the event on the server");
        JSONObject event = event("周五读书会");
        assertEquals("二楼活动室", event.getString("location"));
        assertEquals("带一本喜欢的书", event.getString("description"));
        // Only presence is checked for start, since its value is whatever time the calendar
        // offered.
        assertNotNull(event.getString("start"));
    }

    /** Editing an event of someone else is refused by the server: its reason shows, not that the change was saved. */
    @Test
    public void aRefusedEditSaysWhy() {
        MXCircleActivity circle = CircleTab.open(host, "zhangsan", "zs123456");
        ActivityAttachmentPO event = new ActivityAttachmentPO();
        // The edit screen sends to this api_url; for message 9205 the server refuses the signed-in
        // user.
        event.setApi_url("/api/v1/messages/9205/modules");
        event.setTitle("季度总结会");
        event.setLocation("三楼会议室");
        event.setDescription("请准时参加");
        // ISO-8601 times with offsets, all in 2099, so none of them lies in the past.
        event.setStart("2099-12-15T14:00:00+08:00");
        event.setEnd("2099-12-15T16:00:00+08:00");
        event.setConfirm_end_time("2099-11-30T18:00:00+08:00");
        MessageItemPO item = new MessageItemPO();
        item.setActivityVO(event);
        MessagePO message = new MessagePO();
        message.setMessageItemPO(item);
        circle.startActivity(new Intent(circle, UpdateMessageActionActivity.class).putExtra("message", message));
        host.waitFor(UpdateMessageActionActivity.class);
        Screen.click(host, R.id.title_right_button);

        // showedToast checks every toast shown so far, not only the latest one.
        host.until(() -> ShadowToast.showedToast("只有发起人可以修改活动"), 10000, "the server's reason");
        assertFalse(ShadowToast.showedToast(host.current().getString(R.string.mx_toast_change_success)));
    }

    /** On the event screen: the title, place (二楼活动室), description (带一本喜欢的书), the times the calendars offer; sent. */
    public static void send(AppHost host, String title) {
        host.waitFor(NewMessageActionActivity.class);
        Screen.type(host, R.id.action_theme, title);
        Screen.type(host, R.id.action_location, "二楼活动室");
        Screen.type(host, R.id.action_content, "带一本喜欢的书");
        for (int item : new int[]{R.id.action_start_item, R.id.action_end_item, R.id.action_confirm_item}) {
            Screen.click(host, item);
            // Each time field opens a calendar dialog; ok takes the time it preselects, and step
            // lets the dialog close before the next field is clicked.
            SignIn.shownDialog().findViewById(R.id.ok).performClick();
            host.step();
        }
        Screen.click(host, R.id.title_right_button);
    }

    private JSONObject event(String title) {
        for (Object item : store.list("circleMessages")) {
            JSONObject module = ((JSONObject) item).getJSONObject("module");
            // Matches on app_type first, then on the module's title.
            if ("event".equals(((JSONObject) item).getString("app_type")) && title.equals(module.getString("title"))) {
                return module;
            }
        }
        return null;
    }
}
