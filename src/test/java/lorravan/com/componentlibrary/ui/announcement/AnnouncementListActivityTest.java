/*
 * Signs in, opens the notice list for an app id, and checks the list's text: app 201 lists its
 * notices with the newer one above the older one and no empty view, while app 205 shows 暂无公告.
 */
package lorravan.com.componentlibrary.ui.announcement;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.SignIn;

/** 通知公告 as BaseApplicationEnum.TZGG opens it: the app's notices, newest first. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /**
     * waitFor returns once the list activity is current, before its notices arrive, so each test
     * then waits for text of its own.
     */
    private void open(String appId) {
        SignIn.as(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, AnnouncementListActivity.class).putExtra("app_id", appId).putExtra("appShortName", "公告")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.waitFor(AnnouncementListActivity.class);
    }

    @Test
    public void listsTheAppsNoticesNewestFirst() {
        open("201");
        host.until(() -> host.texts().contains("关于五一放假安排的通知"), 10000, "the notices");
        String shown = host.texts();

        // The text positions in the screen text give the order: the newer notice must come earlier
        // than the older one.
        assertTrue(shown.indexOf("消防演练通知") < shown.indexOf("关于五一放假安排的通知"));
        assertFalse(shown.contains("暂无公告"));
    }

    @Test
    public void anAppWithoutNoticesShowsTheEmptyView() {
        open("205");
        host.until(() -> host.texts().contains("暂无公告"), 10000, "the empty view");
    }
}
