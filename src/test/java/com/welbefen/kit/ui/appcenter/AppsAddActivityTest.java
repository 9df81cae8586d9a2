/*
 * Checks the screen that lists store apps the user has not added. open() signs in, starts the
 * screen and waits until the meeting app is listed and the notice app is not. One test adds the
 * meeting app by checking its row and saving. The other adds it from the detail screen's button.
 * Each test then waits for user 1001 in the app's server users and for a local row. The users
 * array is read when the test object is built, and each finally block removes the user from it so
 * other tests see the original set.
 */
package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.KitLogin;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.KitCommonTests;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppsAddActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * JUnit builds a new instance for each test method, so each test gets its own reference to the
     * server's meeting users.
     */
    private final JSONArray meetingUsers = Backend.server().store().find("kitStoreApps", "app_id", "meeting").getJSONArray("users");

    /**
     * Shared start of both tests; it asserts instead of returning an error, so a failed sign-in or
     * missing row stops the test inside this helper.
     */
    private ListView open() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        app.startActivity(new Intent(app, AppsAddActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ListView list = host.waitFor(AppsAddActivity.class).findViewById(R.id.contact_list);
        // The list fills asynchronously and its adapter may still be null, hence the null check
        // inside the 10-second wait.
        host.until(() -> list.getAdapter() != null && KitCommonTests.position(list, "会议室预定") >= 0, 10000, "the apps not added");
        // The notice app is already added for this user, so a list of apps not added must not
        // contain it.
        assertEquals(-1, KitCommonTests.position(list, "通知公告"));
        return list;
    }

    /** The apps not added yet are listed; checking one and confirming adds it. */
    @Test
    public void addsTheCheckedApps() {
        ListView list = open();
        KitCommonTests.row(host, list, "会议室预定").findViewById(R.id.mx_apps_add_check).performClick();
        // Checking a box opens no new screen, so host.current() is still the add screen, and its
        // save button sends the checked apps.
        host.current().findViewById(R.id.title_right_save_button).performClick();
        try {
            host.until(() -> meetingUsers.contains("1001"), 10000, "the added app");
            // The local row is awaited after the server change, with a shorter 5-second limit.
            host.until(() -> DBStoreHelper.getInstance(app).queryAppById(1001, "meeting") != null, 5000, "the stored app");
        } finally {
            meetingUsers.remove("1001");
        }
    }

    /** A row opens the app's detail with its description; its button adds the app. */
    @Test
    public void showsAnAppsDetailAndAddsIt() {
        // Clicking the row itself, rather than its check box, opens the app's detail.
        KitCommonTests.click(host, open(), "会议室预定");
        AppDetailActivity detail = host.waitFor(AppDetailActivity.class);
        assertEquals("会议室预定", ((TextView) detail.findViewById(R.id.app_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.function)).getText().toString().contains("预定公司会议室"));
        detail.findViewById(R.id.operation_btn).performClick();
        try {
            host.until(() -> meetingUsers.contains("1001"), 10000, "the added app");
            host.until(() -> DBStoreHelper.getInstance(app).queryAppById(1001, "meeting") != null, 5000, "the stored app");
            // Repeats the lookup the wait already passed, as an explicit check of the stored row.
            assertNotNull(DBStoreHelper.getInstance(app).queryAppById(1001, "meeting"));
        } finally {
            meetingUsers.remove("1001");
        }
    }
}
