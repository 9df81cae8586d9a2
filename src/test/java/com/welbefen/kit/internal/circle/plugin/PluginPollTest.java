package com.welbefen.kit.internal.circle.plugin;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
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

@RunWith(RobolectricTestRunner.class)
public class PluginPollTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** A poll in the feed takes the picked option as the user's vote. */
    @Test
    public void votesInTheFeed() {
        JSONArray options = store.find("circleMessages", "id", "9203").getJSONObject("module").getJSONArray("options");
        for (Object option : options) {
            ((JSONObject) option).put("users", new JSONArray());
        }
        voteForTheDinner(options);
    }

    /** A multiple-choice poll whose maximum is "不限" (no limit) ticks the picked option and takes it as the vote. */
    @Test
    public void votesInAPollWithoutAMaximum() {
        JSONObject module = store.find("circleMessages", "id", "9203").getJSONObject("module");
        JSONArray options = module.getJSONArray("options");
        for (Object option : options) {
            ((JSONObject) option).put("users", new JSONArray());
        }
        module.put("max_option_quantity", "不限");
        try {
            voteForTheDinner(options);
        } finally {
            module.put("max_option_quantity", "1");
        }
    }

    /** Opens the circle as zhangsan, votes for 聚餐 in the 周五团建 poll and waits for the vote among the options. */
    private void voteForTheDinner(JSONArray options) {
        CircleTab.open(host, "zhangsan", "zs123456");
        View poll = Screen.row(host, "#周五团建去哪里#");
        Screen.tapIn(host, poll, "聚餐");
        poll.findViewById(R.id.vote_button).performClick();
        host.step();
        host.until(() -> options.getJSONObject(1).getJSONArray("users").contains("1001"), 10000, "the vote");
    }
}
