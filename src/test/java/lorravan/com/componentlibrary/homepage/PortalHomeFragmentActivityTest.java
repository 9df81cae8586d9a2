package lorravan.com.componentlibrary.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.circle.NewMessageActionActivityTest;
import com.welbefen.kit.internal.circle.NewMessagePollActivityTest;
import com.welbefen.kit.internal.circle.NewMessageTaskActivity;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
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

/** 首页 in the list style, the 首页 tab of the main screen: the portal's apps, opening one (also a kit job or a circle post), and the top-right app menu. */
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
        KitCommonTests.row(host, favourites.findViewById(com.welbefen.kit.R.id.list), "移动办公使用手册");
    }

    /** 发布消息 among the portal's apps opens the circle's text post; the sent post reaches the server. */
    @Test
    public void theSendNoticeAppPostsAText() {
        tapHomeApp("发布消息");
        host.waitFor(NewMessageTextActivity.class);
        Screen.type(host, com.welbefen.kit.R.id.text, "门户发的消息");
        Screen.click(host, com.welbefen.kit.R.id.title_right_button);
        host.until(() -> posted("update", "门户发的消息") != null, 15000, "the post on the server");
    }

    /** 创建任务 among the portal's apps opens the circle's new task; the sent task reaches the server. */
    @Test
    public void theCreateTaskAppPostsATask() {
        tapHomeApp("创建任务");
        host.waitFor(NewMessageTaskActivity.class);
        Screen.type(host, com.welbefen.kit.R.id.task_theme, "门户建的任务");
        Screen.click(host, com.welbefen.kit.R.id.title_right_button);
        host.until(() -> posted("mini_task", "门户建的任务") != null, 15000, "the task on the server");
    }

    /** 组织活动 among the portal's apps opens the circle's new event; the sent event reaches the server. */
    @Test
    public void theStartActivityAppPostsAnEvent() {
        tapHomeApp("组织活动");
        NewMessageActionActivityTest.send(host, "门户组织的活动");
        host.until(() -> posted("event", "门户组织的活动") != null, 15000, "the event on the server");
    }

    /** 发起投票 among the portal's apps opens the circle's new poll; the sent poll reaches the server. */
    @Test
    public void theStartVotingAppPostsAPoll() {
        tapHomeApp("发起投票");
        NewMessagePollActivityTest.send(host, "门户发起的投票");
        host.until(() -> posted("poll", "门户发起的投票") != null, 15000, "the poll on the server");
    }

    /** zhangsan signed in, the list on 首页 scrolled down to the app, which is tapped. */
    private void tapHomeApp(String name) {
        Activity home = homeTab(host, SignIn.as(host, "zhangsan", "zs123456"));
        host.until(() -> find(home.getWindow().getDecorView(), "日程") != null, 10000, "the portal's apps");
        ListView list = home.findViewById(R.id.lv_portal);
        for (int i = 0; find(list, name) == null && i < list.getCount(); i++) {
            list.setSelection(i);
            host.step();
        }
        assertNotNull(name + " on 首页", find(list, name));
        click(list, name);
    }

    /** The circle post of the kind whose text or title is the one given, else null. */
    private static JSONObject posted(String kind, String text) {
        // a copy: the stand-in's thread may be adding the post while the test looks
        for (Object item : Backend.server().store().list("circleMessages").toArray()) {
            JSONObject post = (JSONObject) item;
            JSONObject module = post.getJSONObject("module");
            if (kind.equals(post.getString("app_type") == null ? "update" : post.getString("app_type"))
                    && (text.equals(post.getString("body")) || module != null && text.equals(module.getString("title")))) {
                return post;
            }
        }
        return null;
    }
}
