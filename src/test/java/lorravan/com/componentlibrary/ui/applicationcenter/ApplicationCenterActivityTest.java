/*
 * Tests the app centre against the store and the local database. open signs in and waits until the
 * apps are shown. Deleting takes a long press into the edit state, then ×, then 完成. Adding back
 * goes through the add screen and a message screen, whose result is handed back to the add screen
 * by hand. centreApps reads the names from the device's database, and they are compared with the
 * store's appCenterRemoved and appCenterOrder records.
 */
package lorravan.com.componentlibrary.ui.applicationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import backend.Sessions;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.click;

/** 应用中心 (BaseApplicationEnum.YYZX): delete an app, add it back from the removed apps, reorder. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationCenterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    private ApplicationCenterActivity open() {
        SignIn.as(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, ApplicationCenterActivity.class).putExtra("app_id", "205").putExtra("appShortName", "应用中心")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ApplicationCenterActivity centre = host.waitFor(ApplicationCenterActivity.class);
        host.until(() -> host.texts().contains("资料库"), 10000, "the apps");
        return centre;
    }

    /** A long press on an app puts the grid into its edit state, as the user does before deleting or dragging. */
    private void longPress(ApplicationCenterActivity centre, int position) {
        // The grid's long-click listener is called directly with the cell at position, which is
        // also passed as the id; host.step lets the grid redraw in its edit state.
        View cell = centre.gradview.getChildAt(position);
        centre.gradview.getOnItemLongClickListener().onItemLongClick(centre.gradview, cell, position, position);
        host.step();
    }

    /**
     * Names come in the order the dao returns them, which is what the order checks compare.
     */
    private List<String> centreApps() {
        List<String> names = new ArrayList<>();
        for (AppInfo info : new AppliationCenterDao(app).getApplicationCenterInfo()) {
            names.add(info.getApp_shortname());
        }
        return names;
    }

    @Test
    public void aDeletedAppIsRemovedOnTheServerAndCanBeAddedBack() {
        ApplicationCenterActivity centre = open();
        ApplicationCenterAddActivity add = deleteTheNoticeAppAndPickItAgain(centre);
        // The deletion is recorded on the server as a removed entry holding the app id 201 and the
        // user's id.
        JSONObject removed = Backend.server().store().find("appCenterRemoved", "appId", "201");
        assertEquals("1001", removed.getString("userId"));
        assertFalse(centreApps().contains("公告"));

        add.findViewById(R.id.complete).performClick();
        host.until(() -> host.current() == centre, 10000, "the app centre again");

        // Confirming on the add screen sends the add, which empties the server's removed list and
        // puts the app back in the device's database.
        assertTrue(Backend.server().store().list("appCenterRemoved").isEmpty());
        assertTrue(centreApps().contains("公告"));
        host.until(() -> host.texts().contains("公告"), 10000, "the app back in the centre");
    }

    /** An add that the server turns down (the session has ended there) leaves the app out of the centre and closes the wait. */
    @Test
    public void anAppTheServerDidNotAddIsNotKeptAsAdded() {
        ApplicationCenterAddActivity add = deleteTheNoticeAppAndPickItAgain(open());
        // A volume key sent to onKeyDown leaves the add screen open.
        add.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(add.isFinishing());

        // Deleting the session makes the server refuse the add that follows.
        Backend.server().store().remove("officeSessions", "accessToken", PreferenceUtils.getAccessToken());
        add.findViewById(R.id.complete).performClick();
        // The progress text 正在添加应用 disappears once the refused reply has been handled.
        host.until(() -> !host.texts().contains("正在添加应用"), 10000, "the wait to close");
        assertFalse(centreApps().contains("公告"));
        assertFalse(add.isFinishing());
    }

    /** Deletes 公告 from the centre, opens the add screen and picks it there, not yet confirmed. */
    private ApplicationCenterAddActivity deleteTheNoticeAppAndPickItAgain(ApplicationCenterActivity centre) {
        // Position 0 holds 公告, the first app in the default order.
        longPress(centre, 0);
        click(centre.getWindow().getDecorView(), "×");
        host.until(() -> !host.texts().contains("公告"), 10000, "the deletion");
        // 完成 ends the edit state before the menu opens the add screen.
        centre.findViewById(R.id.complete).performClick();
        centre.findViewById(R.id.iv_menu).performClick();
        ApplicationCenterAddActivity add = host.waitFor(ApplicationCenterAddActivity.class);
        host.until(() -> host.texts().contains("通知公告"), 10000, "the removed apps");
        // The add screen lists the app by its full name, 通知公告, while the centre shows the short
        // name 公告.
        click(add.getWindow().getDecorView(), "通知公告");
        AppCenterAddMessageActivity message = host.waitFor(AppCenterAddMessageActivity.class);
        Intent started = message.getIntent();
        message.findViewById(R.id.exitlogin_btn).performClick();
        // the system hands the finished screen's result back to the list
        shadowOf(add).receiveResult(started, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
        host.until(() -> host.current() == add, 10000, "the removed apps again");
        return add;
    }

    /** Dropping an app on another cell and tapping 完成 saves the new order on the server and on the device. */
    @Test
    public void aNewOrderIsSavedOnTheServerAndOnTheDevice() {
        ApplicationCenterActivity centre = open();
        assertEquals("[公告, 日程, 资料库, 简报, 发起讨论组, 我的收藏, 发布消息, 创建任务, 组织活动, 发起投票]", centreApps().toString());
        longPress(centre, 0);
        // exchange(0, 2) moves 公告 from index 0 to index 2 and shifts 日程 and 资料库 up by one, giving
        // the order checked below.
        centre.adapter.exchange(0, 2);
        centre.findViewById(R.id.complete).performClick();
        host.until(() -> centreApps().toString().equals("[日程, 资料库, 公告, 简报, 发起讨论组, 我的收藏, 发布消息, 创建任务, 组织活动, 发起投票]"), 10000, "the saved order");

        JSONObject order = Backend.server().store().find("appCenterOrder", "appId", "201");
        // 公告 now sits third, so its displayOrder is 3.
        assertEquals(3, order.getIntValue("displayOrder"));
        assertEquals("1001", order.getString("userId"));
        // App 202, which moved up, also gets an order record.
        assertNotNull(Backend.server().store().find("appCenterOrder", "appId", "202"));
    }

    /** A resort sent with an expired access token is sent again to the resort address once the token is renewed. */
    @Test
    public void aNewOrderSentWithAnExpiredTokenIsSavedAfterTheRenewal() {
        ApplicationCenterActivity centre = open();
        longPress(centre, 0);
        centre.adapter.exchange(0, 2);
        // Giving the session a new token makes the device's token stale, so the first resort
        // request fails and has to be sent again after the renewal.
        Backend.server().store().find("officeSessions", "accessToken", PreferenceUtils.getAccessToken()).put("accessToken", Sessions.newToken());
        centre.findViewById(R.id.complete).performClick();
        // Only the first three names are checked, which is enough to show the moved app's new
        // place.
        host.until(() -> centreApps().toString().startsWith("[日程, 资料库, 公告,"), 10000, "the saved order");

        assertEquals(3, Backend.server().store().find("appCenterOrder", "appId", "201").getIntValue("displayOrder"));
    }
}
