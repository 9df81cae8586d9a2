package com.welbefen.kit.internal.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.ui.circle.CircleTab;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        host.until(() -> event("周五读书会") != null, 10000, "the event on the server");
        JSONObject event = event("周五读书会");
        assertEquals("二楼活动室", event.getString("location"));
        assertEquals("带一本喜欢的书", event.getString("description"));
        assertNotNull(event.getString("start"));
    }

    /** On the event screen: the title, place (二楼活动室), description (带一本喜欢的书), the times the calendars offer; sent. */
    public static void send(AppHost host, String title) {
        host.waitFor(NewMessageActionActivity.class);
        Screen.type(host, R.id.action_theme, title);
        Screen.type(host, R.id.action_location, "二楼活动室");
        Screen.type(host, R.id.action_content, "带一本喜欢的书");
        for (int item : new int[]{R.id.action_start_item, R.id.action_end_item, R.id.action_confirm_item}) {
            Screen.click(host, item);
            SignIn.shownDialog().findViewById(R.id.ok).performClick();
            host.step();
        }
        Screen.click(host, R.id.title_right_button);
    }

    private JSONObject event(String title) {
        for (Object item : store.list("circleMessages")) {
            JSONObject module = ((JSONObject) item).getJSONObject("module");
            if ("event".equals(((JSONObject) item).getString("app_type")) && title.equals(module.getString("title"))) {
                return module;
            }
        }
        return null;
    }
}
