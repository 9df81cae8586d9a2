package com.welbefen.kit.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.health.setting.HealthSettingActivity;
import com.welbefen.kit.health.setting.HealthSettingPrivacyRemind;
import com.welbefen.kit.health.utils.DateUtils;
import com.welbefen.kit.ui.appcenter.StoreApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

/** The health app, opened from its native plugin on the app grid: the day's ranking, likes and settings. */
@RunWith(RobolectricTestRunner.class)
public class RankingsActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();
    private final String today = LocalDate.now().toString();
    private JSONObject plugin;

    @Before
    public void arrange() {
        plugin = StoreApps.plugin("health", "健康", "native", "com.welbefen.kit.plugin.android.health.Health", null);
        store.list("kitHealthSteps").add(steps("1002", 8000));
        // the phone has counted 3000 steps today (as the step counter stores them)
        RuntimeEnvironment.getApplication().getSharedPreferences("mx_health_sp", Context.MODE_PRIVATE).edit()
                .putString("health_sp_today_step1001", DateUtils.getcurrentDay() + ",3000").commit();
    }

    @After
    public void cleanUp() {
        StoreApps.remove(plugin);
        store.list("kitHealthSteps").clear();
        store.list("kitHealthPraises").clear();
        store.list("kitHealthSettings").clear();
    }

    private RankingsActivity open() {
        StoreApps.openGrid(host);
        StoreApps.tap(host, "健康");
        RankingsActivity screen = host.waitFor(RankingsActivity.class);
        host.until(() -> host.texts().contains("李四"), 10000, "the ranking");
        return screen;
    }

    /** The ranking lists the day's walkers by steps, with the phone's own count sent with the request. */
    @Test
    public void showsTheDaysRankingWithTheOwnSteps() {
        RankingsActivity screen = open();
        assertEquals(3000, store.find("kitHealthSteps", "key", "1001@" + today).getIntValue("steps"));
        ViewGroup ranking = screen.findViewById(R.id.mx_health_rankings_layout);
        assertEquals(2, ranking.getChildCount());
        assertEquals("李四", name(ranking.getChildAt(0)));
        assertEquals("8000", ((TextView) ranking.getChildAt(0).findViewById(R.id.mx_health_rankings_item_step_count)).getText().toString());
        assertEquals("张三", name(ranking.getChildAt(1)));
    }

    /** A like on another walker is stored at the server and the row shows the new count; a second tap sends nothing. */
    @Test
    public void likesAnotherWalker() {
        RankingsActivity screen = open();
        View li = ((ViewGroup) screen.findViewById(R.id.mx_health_rankings_layout)).getChildAt(0);
        li.findViewById(R.id.mx_health_rankings_item_praise_layout).performClick();
        TextView count = li.findViewById(R.id.mx_health_rankings_item_praise_num);
        host.until(() -> "1".contentEquals(count.getText()), 10000, "the like count");
        li.findViewById(R.id.mx_health_rankings_item_praise_layout).performClick();
        host.step();
        assertEquals(1, store.list("kitHealthPraises").size());
        JSONObject praise = store.list("kitHealthPraises").getJSONObject(0);
        assertEquals("1001", praise.getString("from"));
        assertEquals("1002", praise.getString("to"));
    }

    /** The own row's likes open the list of who liked the user that day. */
    @Test
    public void showsWhoLikedMe() {
        JSONObject praise = new JSONObject();
        praise.put("from", "1002");
        praise.put("to", "1001");
        praise.put("date", today);
        praise.put("time", System.currentTimeMillis());
        store.list("kitHealthPraises").add(praise);
        RankingsActivity screen = open();
        View me = ((ViewGroup) screen.findViewById(R.id.mx_health_oneself_layout)).getChildAt(0);
        me.findViewById(R.id.mx_health_rankings_item_praise_layout).performClick();
        host.waitFor(HealthPraiseActivity.class);
        host.until(() -> host.texts().contains("李四"), 10000, "the liker");
    }

    /** Leaving the ranking in the privacy settings is saved at the server; the next ranking no longer lists the user. */
    @Test
    public void leavesTheRankingInThePrivacySettings() {
        RankingsActivity screen = open();
        screen.findViewById(R.id.mx_health_header_right).performClick();
        HealthSettingActivity settings = host.waitFor(HealthSettingActivity.class);
        host.until(() -> {
            settings.findViewById(R.id.mx_health_privacy_setting_layout).performClick();
            host.step();
            return host.current() instanceof HealthSettingPrivacyRemind;
        }, 10000, "the privacy settings");
        HealthSettingPrivacyRemind privacy = (HealthSettingPrivacyRemind) host.current();
        privacy.findViewById(R.id.mx_health_join_ranking_layout).performClick();
        JSONObject saved = store.find("kitHealthSettings", "userId", "1001");
        host.until(() -> !saved.getBooleanValue("join_ranking"), 10000, "the setting saved");
        assertTrue(saved.getBooleanValue("rev_like"));
    }

    /** The settings' "my main page" launches the app again by its launchApp:// address, which opens the user's own page. */
    @Test
    public void opensTheOwnMainPageFromTheSettings() {
        open().findViewById(R.id.mx_health_header_right).performClick();
        host.waitFor(HealthSettingActivity.class).findViewById(R.id.mx_health_come_in_main_layout).performClick();
        MainPageActivity page = host.waitFor(MainPageActivity.class);
        host.until(() -> host.texts().contains(page.getString(R.string.mx_chat_health_my_home_page)), 10000, "the own page");
    }

    /** A walker's row opens the walker's main page with the week's steps from the server. */
    @Test
    public void opensAWalkersMainPage() {
        RankingsActivity screen = open();
        ((ViewGroup) screen.findViewById(R.id.mx_health_rankings_layout)).getChildAt(0).performClick();
        host.waitFor(MainPageActivity.class);
        host.until(() -> host.texts().contains("8000"), 10000, "the day's steps");
        assertFalse(host.texts().contains("3000"));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.mx_health_rankings_item_name)).getText().toString();
    }

    private JSONObject steps(String userId, int count) {
        JSONObject row = new JSONObject();
        row.put("key", userId + "@" + today);
        row.put("userId", userId);
        row.put("date", today);
        row.put("steps", count);
        return row;
    }
}
