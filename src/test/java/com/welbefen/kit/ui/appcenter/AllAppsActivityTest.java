/*
 * Checks the all-apps screen that the app center manager opens. After sign-in, the grid lists the
 * store's apps, including ones already added. An add made in edit mode must then be saved both in
 * the server's kitStoreApps record for the meeting app and in the local app table. The test
 * changes the server's users array, so its finally block takes user 1001 back out for later tests.
 */
package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.KitLogin;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class AllAppsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** All the store's apps show; in edit mode adding one and finishing saves the added set at the server and locally. */
    @Test
    public void addsAnAppToTheAddedSet() {
        // The sign-in must report ready before the manager is asked to open the screen.
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        MXUIEngine.getInstance().getAppCenterManager().addApp(app);
        AllAppsActivity screen = host.waitFor(AllAppsActivity.class);
        GridView grid = screen.findViewById(R.id.mx_all_apps);
        host.until(() -> StoreApps.cell(grid, "会议室预定") != null, 10000, "all apps");
        // The notice app is already added, yet it must also be listed, since this screen is not
        // limited to apps not yet added.
        assertTrue(StoreApps.cell(grid, "通知公告") != null);

        // The same title button enters edit mode and, when pressed again, finishes it; host.step()
        // between taps lets each click's UI change settle before the next view is touched.
        screen.findViewById(R.id.title_right_cancel_button).performClick();
        host.step();
        StoreApps.cell(grid, "会议室预定").findViewById(R.id.add_btn).performClick();
        host.step();
        screen.findViewById(R.id.title_right_cancel_button).performClick();
        // The users array is fetched once and polled by reference, so the wait sees the change
        // when it is made to this list.
        JSONArray users = Backend.server().store().find("kitStoreApps", "app_id", "meeting").getJSONArray("users");
        try {
            host.until(() -> users.contains("1001"), 10000, "the saved set");
            // The notice app must still list user 1001, which shows that finishing saved the whole
            // added set and not only the new app.
            assertTrue(Backend.server().store().find("kitStoreApps", "app_id", "notice").getJSONArray("users").contains("1001"));
            host.until(() -> DBStoreHelper.getInstance(app).queryAppById(1001, "meeting") != null, 5000, "the stored app");
            // The uninstall test expects N after removal, so any other common-use value means the
            // local row counts the app as added.
            assertFalse("N".equals(DBStoreHelper.getInstance(app).queryAppById(1001, "meeting").getCommonUse()));
        } finally {
            // Restores the shared server list even if a wait above times out.
            users.remove("1001");
        }
    }
}
