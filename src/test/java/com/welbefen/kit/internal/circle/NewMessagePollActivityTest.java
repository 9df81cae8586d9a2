/*
 * Tests the poll composer: send fills in the question, adds two options through the option screen
 * and sets the stop year in the calendar dialog, and postsAPoll checks what the server stored.
 * poll looks in the shared store for a message of app_type "poll" with the given title and returns
 * its module, or null before the post arrives. The options are expected back in the order they
 * were added.
 */
package com.welbefen.kit.internal.circle;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.cal.WheelView;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.ui.circle.CircleTab;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class NewMessagePollActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** "Start a poll" posts the question with its options and the stop time picked in the calendar. */
    @Test
    public void postsAPoll() {
        MXCircleActivity circle = CircleTab.open(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().poll(circle, "发起投票");
        send(host, "午餐吃什么");

        host.until(() -> poll("午餐吃什么") != null, 10000, "the poll on the server");
        JSONObject poll = poll("午餐吃什么");
        assertEquals("面条", poll.getJSONArray("options").getJSONObject(0).getString("name"));
        assertEquals("米饭", poll.getJSONArray("options").getJSONObject(1).getString("name"));
        // endDate starts with the four-digit year, so its first four characters are parsed and
        // compared with 2099.
        assertEquals(2099, Integer.parseInt(poll.getString("endDate").substring(0, 4)));
    }

    /** On the poll screen: the question, the options 面条 and 米饭, a stop time in 2099; sent. */
    public static void send(AppHost host, String title) {
        host.waitFor(NewMessagePollActivity.class);
        Screen.type(host, R.id.poll_theme, title);
        for (String option : new String[]{"面条", "米饭"}) {
            // a moment between the two adds (a second start of a screen within a second is taken as a double tap)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            // Each option is typed on its own screen, which returns to the poll form; the form
            // must be on top again before the next add.
            Screen.click(host, R.id.click_add);
            host.waitFor(NewMessagePollItemActivity.class);
            Screen.type(host, R.id.poll_item_content, option);
            Screen.click(host, R.id.title_right_button);
            host.waitFor(NewMessagePollActivity.class);
        }
        Screen.click(host, R.id.poll_confirm_item);
        Dialog calendar = SignIn.shownDialog();
        ((WheelView) calendar.findViewById(R.id.year)).setCurrentItem(199);
        // The test relies on wheel index 199 being the year 2099, which the endDate check then
        // confirms.
        calendar.findViewById(R.id.ok).performClick();
        host.step();
        Screen.click(host, R.id.title_right_button);
    }

    private JSONObject poll(String title) {
        for (Object item : store.list("circleMessages")) {
            JSONObject module = ((JSONObject) item).getJSONObject("module");
            if ("poll".equals(((JSONObject) item).getString("app_type")) && title.equals(module.getString("title"))) {
                return module;
            }
        }
        return null;
    }
}
