/*
 * Switches portal 1 to home style 2 for a single test, so that signing in shows the tile-style
 * home. The test taps the first banner page and expects the announcement list, opened with app_id
 * 201. The old style is restored in finally.
 */
package lorravan.com.componentlibrary.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.ui.announcement.AnnouncementListActivity;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.find;

/** 首页 in the tile style (a portal with home style 2): the banner from tilecontroller/init opens its app. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridListSysleTest {
    private final AppHost host = new AppHost();

    @Test
    public void theBannerOfThePortalOpensItsApp() {
        JSONObject portal = Backend.server().store().find("emp_portal", "portal_id", "1");
        // Keeps the portal's original value, which may be null, so that the finally block can put
        // it back unchanged.
        Object style = portal.get("home_style");
        portal.put("home_style", 2);
        try {
            ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
            // homeTab picks the tile-style class because the tab's intent now names
            // HomeGridListSysle.
            Activity home = PortalHomeFragmentActivityTest.homeTab(host, main);
            assertTrue(home instanceof HomeGridListSysle);
            host.until(() -> find(home.getWindow().getDecorView(), "欢迎使用移动办公") != null, 10000, "the banner");
            ViewPager banner = home.findViewById(R.id.vp);
            // The first page of the banner pager holds the welcome banner that the test waited
            // for.
            banner.getChildAt(0).performClick();

            AnnouncementListActivity notices = host.waitFor(AnnouncementListActivity.class);
            assertEquals("201", notices.getIntent().getStringExtra("app_id"));
        } finally {
            portal.put("home_style", style);
        }
    }
}
