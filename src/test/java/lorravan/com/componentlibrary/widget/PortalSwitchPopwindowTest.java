/*
 * Seeds the backend store with the portal-switch app and a second portal copied from portal 1,
 * with two tabs copied from tabs 1 and 3. It then signs in, starts the switch app, picks "综合门户"
 * from its popup and checks three things: the same main screen returns, the portal id in memory
 * and the default portal in the local database both become 2, and the tab bar goes from 6 items to
 * 2. The seeded rows are removed in a finally block whatever the outcome.
 */
package lorravan.com.componentlibrary.widget;

import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.proxy.activity.PortalSwitchActivity;
import lorravan.com.componentlibrary.unit.OpenAppUtil;
import lorravan.com.componentlibrary.unit.PortalApps;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** 门户切换: the user's second portal is chosen from the list, and the main screen takes its tabs. */
@RunWith(RobolectricTestRunner.class)
public class PortalSwitchPopwindowTest {
    /**
     * Used to reach the latest popup window through its shadow and to open the local database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.connect().store();

    @Test
    public void choosingAnotherPortalShowsItsTabs() {
        PortalApps.add(store, 264, "app_convertportal", "门户切换", 1, "", 1, "");
        // The found row is cloned before fluentPut, so the copy takes the new values while portal
        // 1 keeps its own; is_default 0 leaves portal 1 the default until the switch.
        JSONObject portal = ((JSONObject) store.find("emp_portal", "portal_id", 1).clone()).fluentPut("portal_id", 2)
                .fluentPut("portal_name", "综合门户").fluentPut("is_default", 0).fluentPut("display_order", 2);
        // its tabs: 首页 and 通讯录 only
        JSONObject tab = ((JSONObject) store.find("portal_tab", "tab_item_id", 1).clone()).fluentPut("tab_item_id", 21).fluentPut("portal_id", 2);
        // New ids 21 and 23 under portal 2 give that portal exactly two tabs, the count awaited at
        // the end.
        JSONObject tab2 = ((JSONObject) store.find("portal_tab", "tab_item_id", 3).clone()).fluentPut("tab_item_id", 23).fluentPut("portal_id", 2);
        store.list("emp_portal").add(portal);
        store.list("portal_tab").add(tab);
        store.list("portal_tab").add(tab2);
        try {
            ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
            // The default portal shows six tabs before the switch, so the later count of two can
            // only come from the switch.
            assertEquals(6, ClientTabActivity.mTabHost.getMenuTabItem().size());
            OpenAppUtil.startAppByAppCode(main, "app_convertportal", null, 0, null);
            host.waitFor(PortalSwitchActivity.class);
            // The portal list is a popup shown after PortalSwitchActivity is up, so it is polled
            // for up to 10 seconds.
            host.until(() -> shadowOf(app).getLatestPopupWindow() != null, 10000, "the portal list");
            click(shadowOf(app).getLatestPopupWindow().getContentView(), "综合门户");

            // The switch returns to the existing main screen rather than creating a new one.
            assertEquals(main, host.waitFor(ClientTabActivity.class));
            assertEquals("2", BookInit.getInstance().getPortalId());
            // Reads the database directly so the new default is proven stored, not only held in
            // memory.
            net.sqlcipher.Cursor stored = DBCipherManager.getInstance(app).db.rawQuery("select portal_id from emp_portal where is_default > 0", null);
            // Only the first row with is_default above 0 is checked.
            assertEquals(true, stored.moveToNext());
            assertEquals("2", stored.getString(0));
            stored.close();
            // The new tabs may arrive after the main screen is back, so their count is polled
            // instead of asserted at once.
            host.until(() -> ClientTabActivity.mTabHost.getMenuTabItem().size() == 2, 10000, "the second portal's tabs");
        } finally {
            store.list("emp_portal").remove(portal);
            store.list("portal_tab").remove(tab);
            store.list("portal_tab").remove(tab2);
        }
    }
}
