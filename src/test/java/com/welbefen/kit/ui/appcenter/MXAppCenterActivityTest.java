/*
 * Exercises the main app-center grid, opened signed in through StoreApps.openGrid. It covers which
 * apps and categories show, the background install of an added plugin, and uninstall by long
 * press. It also covers opening and reordering a category page, and which receivers and install
 * listeners stay registered after such a page closes. Tests that change the server store, namely
 * the salary app's users and the emp_portal list, undo the change in finally blocks. Long presses
 * call the grid's listener directly, and drags are built from raw MotionEvents fed to
 * onTouchEvent.
 */
package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class MXAppCenterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /**
     * Each test starts here, on a freshly signed-in grid that already shows the notice app.
     */
    private MXAppCenterActivity open() {
        return StoreApps.openGrid(host);
    }

    /** The grid shows the user's apps from the server; apps inside a category show only as the category. */
    @Test
    public void showsTheAddedAppsAndCategories() {
        open();
        // host.texts() gathers the visible text; it is passed as the message so a failed assert
        // shows the whole screen.
        String shown = host.texts();
        assertTrue(shown, shown.contains("工资条") && shown.contains("客户管理") && shown.contains("办公"));
        // Apps inside a category appear only under the category, so their names must not be found
        // at the top level.
        assertFalse(shown, shown.contains("考勤打卡") || shown.contains("会议室预定"));
    }

    /** An added plugin app that is not installed is downloaded from the store and installed by itself. */
    @Test
    public void installsAddedPluginAppsByItself() {
        open();
        // Polls the installed version code of the expense plugin for up to 10 seconds, then checks
        // the type recorded for it.
        host.until(() -> AppcenterUtils.getAPPVsrsionCode(app, "expense") == 2, 10000, "the plugin's install");
        assertEquals("html5", AppcenterUtils.getAPPType(app, "expense"));
    }

    /** Long press, the delete mark and OK take the app off at the server, in the store and on the grid. */
    @Test
    public void uninstallsAnApp() {
        MXAppCenterActivity screen = open();
        GridView grid = screen.findViewById(R.id.mx_gridview);
        // The long press puts the grid into edit mode; step() lets the delete marks appear before
        // one is clicked.
        longPress(grid, "工资条");
        host.step();
        StoreApps.cell(grid, "工资条").findViewById(R.id.del_btn).performClick();
        host.until(() -> SignIn.shownDialog() != null, 5000, "the question");
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
        // Fetched before the waits, so the finally block can put user 1001 back even when a wait
        // fails.
        JSONObject salary = store.find("kitStoreApps", "app_id", "salary");
        try {
            host.until(() -> StoreApps.cell(grid, "工资条") == null, 10000, "the app gone");
            assertFalse(salary.getJSONArray("users").contains("1001"));
            // The local row stays after uninstall, and its common-use value of N marks it as
            // removed.
            assertEquals("N", DBStoreHelper.getInstance(app).queryAppById(1001, "salary").getCommonUse());
        } finally {
            // Re-adds the user, since other tests expect the salary app on the grid.
            salary.getJSONArray("users").add("1001");
        }
    }

    /** A category opens as its own page; dragging one app onto another and finishing keeps the new order. */
    @Test
    public void opensACategoryAndReordersItsApps() {
        MXAppCenterActivity screen = open();
        GridView main = screen.findViewById(R.id.mx_gridview);
        View category = StoreApps.cell(main, "办公");
        // The category opens through the grid's item click, given the cell and its own adapter
        // position.
        main.performItemClick(category, main.getPositionForView(category), 0);
        AppCenterCategoryActivity page = host.waitFor(AppCenterCategoryActivity.class);
        GridView grid = page.findViewById(R.id.mx_gridview);
        host.until(() -> StoreApps.cell(grid, "报销") != null && StoreApps.cell(grid, "考勤打卡") != null, 5000, "the category's apps");

        // The long press enters edit mode first, and only then does the drag move the first cell
        // onto the second.
        longPress(grid, "报销");
        drag(grid, StoreApps.cell(grid, "报销"), StoreApps.cell(grid, "考勤打卡"));
        page.findViewById(R.id.finish_edit_btn).performClick();
        // Read from the local table right after finishing, so the stored id list must already hold
        // the order the drop produced.
        assertEquals(Arrays.asList("9105", "9103"), DBStoreHelper.getInstance(app).queryAppById(1001, "office").getApps());
    }

    /** Coming back to the grid after the user's network changed elsewhere, the grid listens for app changes again. */
    @Test
    public void listensForAppChangesAgainAfterComingBackInAnotherNetwork() {
        // Adds a second portal for network 2 to the server before sign-in, so the user's identity
        // map holds an entry "2" to switch to.
        JSONObject branch = JSON.parseObject("{\"portal_id\":2,\"portal_name\":\"分公司\",\"emi_network_id\":2,"
                + "\"network_name\":\"分公司\",\"network_code\":\"branch\",\"group_corp_id\":1,\"corp_id\":10,\"status_flag\":1}");
        store.list("emp_portal").add(branch);
        try {
            MXAppCenterActivity screen = open();
            GridView main = screen.findViewById(R.id.mx_gridview);
            View category = StoreApps.cell(main, "办公");
            main.performItemClick(category, main.getPositionForView(category), 0);
            AppCenterCategoryActivity page = host.waitFor(AppCenterCategoryActivity.class);
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            // Switching identity and caching the user while the category page is on top changes
            // the network without the grid being in front.
            user.setCurrentIdentity(user.getIdentityMap().get("2"));
            MXCacheManager.getInstance().cacheUser(user);
            // Closing the page brings the grid back to the front, where it must register its
            // receiver again.
            page.finish();
            host.waitFor(MXAppCenterActivity.class);
            boolean listening = false;
            // Robolectric records every registered receiver; the loop looks for one registered by
            // this grid's base context whose filter has the refresh action.
            for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
                listening |= receiver.context == screen.getBaseContext() && receiver.intentFilter.hasAction("com.welbefen.appstore.refresh");
            }
            assertTrue(listening);
        } finally {
            // Removes the extra portal so later sign-ins see only the original network.
            store.list("emp_portal").remove(branch);
        }
    }

    /** A closed category page no longer listens for installed apps; the grid below still does. */
    @Test
    public void aClosedCategoryPageStopsListeningForInstalledApps() {
        MXAppCenterActivity screen = open();
        // Counted with only the grid open, before the category page can add a listener of its own.
        int listeners = AppCenterController.getInstance().getInstallListenerList().size();
        GridView main = screen.findViewById(R.id.mx_gridview);
        View category = StoreApps.cell(main, "办公");
        main.performItemClick(category, main.getPositionForView(category), 0);
        host.waitFor(AppCenterCategoryActivity.class).finish();
        host.waitFor(MXAppCenterActivity.class);
        // Equal counts mean the closed page removed what it had added, while the grid's listener
        // remained.
        assertEquals(listeners, AppCenterController.getInstance().getInstallListenerList().size());
    }

    /**
     * Calls the grid's long-click listener directly with the cell and its adapter position.
     */
    private void longPress(GridView grid, String name) {
        View cell = StoreApps.cell(grid, name);
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, grid.getPositionForView(cell), 0);
    }

    /**
     * Sends ACTION_DOWN at the centre of from, then ACTION_MOVE and ACTION_UP at the centre of to,
     * all with one timestamp. Each point is left or top plus half the size, so a 100-pixel cell at
     * left 0 is hit at x 50.
     */
    private static void drag(GridView grid, View from, View to) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        View[] at = {from, to, to};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i],
                    at[i].getLeft() + at[i].getWidth() / 2f, at[i].getTop() + at[i].getHeight() / 2f, 0);
            grid.onTouchEvent(event);
            // Events from MotionEvent.obtain come from a pool, so each is recycled once the grid
            // has handled it.
            event.recycle();
        }
    }
}
