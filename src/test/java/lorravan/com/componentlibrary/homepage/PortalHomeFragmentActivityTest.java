package lorravan.com.componentlibrary.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.activity.ScheduleMainActivity;
import lorravan.com.componentlibrary.ui.applicationcenter.ApplicationCenterActivity;
import lorravan.com.componentlibrary.ui.helppage.HelpActivity;
import testsupport.AppHost;
import testsupport.SignIn;

import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.click;
import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.find;

/** 首页 in the list style, the 首页 tab of the main screen: the portal's apps, opening one, and the top-right app menu. */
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
}
