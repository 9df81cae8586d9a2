package com.welbefen.kit.internal.circle.plugin;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.ui.circle.CircleTab;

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
        event.remove("responses_yes");
        CircleTab.open(host, "zhangsan", "zs123456");
        Screen.clickInRow(host, "#季度总结会#", R.id.answer_button);
        SignIn.shownDialog().findViewById(R.id.yes).performClick();
        host.step();
        host.until(() -> event.getJSONArray("responses_yes") != null && event.getJSONArray("responses_yes").contains("1001"), 10000, "the answer");
    }
}
