package lorravan.com.componentlibrary.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.KitCommonTests;
import com.welbefen.kit.internal.common.MXCollectionActivity;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.ChatTab;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.activity.ScheduleMainActivity;
import lorravan.com.componentlibrary.ui.applicationcenter.ApplicationCenterActivity;
import lorravan.com.componentlibrary.ui.helppage.HelpActivity;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.click;
import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.find;

/** 首页 in the list style, the 首页 tab of the main screen: the portal's apps, opening one (also a kit job), and the top-right app menu. */
@RunWith(RobolectricTestRunner.class)
public class PortalHomeFragmentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /**
     * Runs the 首页 tab's own intent as a child of the main screen, as its tab host does (Robolectric on
     * SDK 35 cannot run LocalActivityManager's child activities, so the test attaches the parent).
     */
    public static Activity homeTab(AppHost host, ClientTabActivity main) {
        Intent intent = ClientTabActivity.mTabHost.getMenuTabItemByIndex(0).getIntent();
        Class<? extends Activity> type = intent.getComponent().getClassName().endsWith("HomeGridListSysle")
                ? HomeGridListSysle.class : PortalHomeFragmentActivity.class;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setParent(main);
        Activity home = controller.create().start().resume().visible().get();
        host.step();
        if (host.current() instanceof HelpActivity) {
            // the guide shown on the first visit after login closes on a tap
            ((android.view.ViewGroup) host.current().findViewById(android.R.id.content)).getChildAt(0).performClick();
            host.until(() -> host.current() == main, 10000, "the guide closed");
        }
        return home;
    }

    @Test
    public void theHomeListOpensAPortalApp() {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        Activity home = homeTab(host, main);
        host.until(() -> find(home.getWindow().getDecorView(), "日程") != null, 10000, "the portal's apps");
        click(home.getWindow().getDecorView(), "日程");

        ScheduleMainActivity schedule = host.waitFor(ScheduleMainActivity.class);
        assertEquals("202", schedule.getIntent().getStringExtra("app_id"));
    }

    @Test
    public void theTopRightMenuOpensTheAppCentre() {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        Activity home = homeTab(host, main);
        home.findViewById(R.id.iv_daiban_more).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        click(menu.getContentView(), "应用中心");

        host.waitFor(ApplicationCenterActivity.class);
    }

    /**
     * 发起讨论组 among the portal's apps opens the kit's picker; the picked person and department go to the chat tab
     * (ChatManager.startNewChat), which makes the group at the server and opens it. The seeded portal has no 消息 tab,
     * so the chat screen is shown first, as a portal with one shows it.
     */
    @Test
    public void theStartForumAppStartsAGroupChat() {
        ChatTab.signIn(host, "zhangsan", "zs123456");
        Activity home = homeTab(host, host.waitFor(ClientTabActivity.class));
        ChatTab.show(host);
        int before = Backend.server().store().list("chatConversations").size();
        host.until(() -> find(home.getWindow().getDecorView(), "发起讨论组") != null, 10000, "the portal's apps");
        click(home.getWindow().getDecorView(), "发起讨论组");

        host.waitFor(MXContactsActivity.class);
        Screen.tap(host, "李四");
        Screen.tap(host, "全部联系人");
        Screen.tap(host, "示例公司");
        Screen.clickInRow(host, "办公室", com.welbefen.kit.R.id.selectIcon);
        Screen.click(host, com.welbefen.kit.R.id.select_finish_btn);

        host.waitFor(ConversationActivity.class);
        JSONObject created = Backend.server().store().list("chatConversations").getJSONObject(before);
        assertTrue(created.getBooleanValue("multiUser"));
        assertEquals(Arrays.asList("1001", "1002"), created.getJSONArray("userIds"));
    }

    /** 我的收藏 among the portal's apps lists the user's favourites from the server. */
    @Test
    public void theFavouritesAppListsTheFavourites() {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        Activity home = homeTab(host, main);
        host.until(() -> find(home.getWindow().getDecorView(), "我的收藏") != null, 10000, "the portal's apps");
        click(home.getWindow().getDecorView(), "我的收藏");

        MXCollectionActivity favourites = host.waitFor(MXCollectionActivity.class);
        KitCommonTests.row(host, (ListView) favourites.findViewById(com.welbefen.kit.R.id.list), "移动办公使用手册");
    }
}
