/*
 * Checks app search: typing part of a name lists the matching store apps only, and the button on a
 * result row adds user 1001 to that app's users on the server. The finally block removes the user
 * again. The closing assert then confirms the removal, so later tests start from the store's
 * original set.
 */
package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.KitLogin;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.KitCommonTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppSearchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** Typing part of a name lists the matching apps of the store; an app not added yet can be added from the result. */
    @Test
    public void findsAnAppByNameAndAddsIt() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK because there
        // is no calling activity.
        app.startActivity(new Intent(app, AppSearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AppSearchActivity screen = host.waitFor(AppSearchActivity.class);
        ((EditText) screen.findViewById(R.id.search_input)).setText("会议");
        ListView list = screen.findViewById(R.id.mx_app_search_result_view);
        // The adapter can be null until results arrive, so it is checked before
        // KitCommonTests.position looks up the row, for up to 10 seconds.
        host.until(() -> list.getAdapter() != null && KitCommonTests.position(list, "会议室预定") >= 0, 10000, "the result");
        // The notice app's name does not contain the typed text, so its position must be -1.
        assertEquals(-1, KitCommonTests.position(list, "通知公告"));

        KitCommonTests.row(host, list, "会议室预定").findViewById(R.id.mx_handle_app_btn).performClick();
        JSONArray users = Backend.server().store().find("kitStoreApps", "app_id", "meeting").getJSONArray("users");
        try {
            // Polls the same server array the finally block cleans, so the removal acts on what
            // was checked.
            host.until(() -> users.contains("1001"), 10000, "the added app");
        } finally {
            users.remove("1001");
        }
        assertFalse(users.contains("1001"));
    }
}
