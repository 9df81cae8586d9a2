/*
 * Before each test, adds a native plugin app for the learning corner to the backend's app list,
 * and removes it after. open() taps the app on the grid and waits for a known article title, which
 * marks the page as loaded. The ordering test compares positions in the host.texts() dump. The
 * article test climbs from a title to its row and checks the address handed to MXWebActivity.
 * title searches the visible view tree depth-first.
 */
package com.welbefen.kit.ui.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.StoreApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppHost;

/** The learning corner, opened from its native app plugin (TabNewsPlugin) on the app grid. */
@RunWith(RobolectricTestRunner.class)
public class MXTabNewsActivityTest {
    private final AppHost host = new AppHost();
    private JSONObject plugin;

    @Before
    public void addTheApp() {
        plugin = StoreApps.plugin("learning", "学习园地", "native", "com.welbefen.kit.plugin.android.news.TabNewsPlugin", null);
    }

    @After
    public void removeTheApp() {
        StoreApps.remove(plugin);
    }

    private MXTabNewsActivity open() {
        StoreApps.openGrid(host);
        StoreApps.tap(host, "学习园地");
        MXTabNewsActivity screen = host.waitFor(MXTabNewsActivity.class);
        host.until(() -> title(screen.getWindow().getDecorView(), "考勤制度解读") != null, 10000, "the articles");
        return screen;
    }

    /** The page shows the app's name and the server's categories, each with its own articles, newest first. */
    @Test
    public void showsTheCategoriesWithTheirArticles() {
        open();
        String shown = host.texts();
        assertTrue(shown, shown.contains("学习园地") && shown.contains("制度学习") && shown.contains("技能培训"));
        // Each "title | department" string must appear before the next one in the page's text
        // dump, which checks newest-first order across both categories.
        assertTrue(shown, shown.indexOf("考勤制度解读 | 人事部") < shown.indexOf("报销流程说明 | 财务部")
                && shown.indexOf("报销流程说明 | 财务部") < shown.indexOf("办公软件技巧 | 信息部"));
    }

    /** An article opens its address in the web container. */
    @Test
    public void opensAnArticleInTheWebContainer() {
        MXTabNewsActivity screen = open();
        View row = title(screen.getWindow().getDecorView(), "报销流程说明");
        // Climbs parents until it reaches the row view with id list_item01; that row, not the
        // title text, is the view that gets clicked.
        while (row.getId() != R.id.list_item01) {
            row = (View) row.getParent();
        }
        row.performClick();
        MXWebActivity web = host.waitFor(MXWebActivity.class);
        // The launch URL extra must be the article's address exactly as the backend gives it.
        assertEquals("/news/8702.html", web.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }

    /** The shown article title view with that text, else null. */
    private static View title(View view, String text) {
        // An invisible view hides its whole subtree, so the search stops there and a hidden copy
        // of a title cannot match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A title can sit in either of two ids, and the view is cast to TextView only after its id
        // has matched.
        if ((view.getId() == R.id.news_title || view.getId() == R.id.news_title2) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = title(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
