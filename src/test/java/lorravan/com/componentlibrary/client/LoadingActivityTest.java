/*
 * Runs the program from its launcher. The first test goes through the privacy dialog and the login
 * screen, then checks what sign-in stored on the device and the server, the synced portal's tabs
 * and their order, and saves screenshots. The second starts again with the saved token and checks
 * that the login screen is skipped and a new session is issued. The third sets a gesture in the
 * kit's settings and checks that the next start asks for it before the tabs open. AppHost's
 * created list records which activities each start made, and is cleared before each restart so
 * only that start's activities count.
 */
package lorravan.com.componentlibrary.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivityTest;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.activity.ScheduleMainActivityTest;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.homepage.PortalHomeFragmentActivityTest;
import lorravan.com.componentlibrary.tab.MenuTabItem;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode lets host.screenshot draw the real views into its PNG files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The program's start: launcher, privacy dialog, no one-key sign-in, login screen, login, sync, main screen and its 首页 tab's page. */
    @Test
    public void firstStartSignsInThroughTheLoginScreenAndOpensTheTabsOfTheSyncedPortal() {
        // The backend is connected before the launch so the login and the sync reach it.
        Backend.connect();
        host.launch();
        // The launcher screen is the current activity right after the launch, before any wait.
        assertTrue(host.current() instanceof LoadingActivity);
        host.until(() -> SignIn.shownDialog() != null, 10000, "the privacy dialog");
        // Prints the visible texts at each stage so a run's log shows what the screens held.
        System.out.println("start: " + host.texts());
        assertTrue(host.texts().contains("服务协议及隐私保护"));
        // Accepting the privacy dialog lets the start go on to the login screen.
        SignIn.shownDialog().findViewById(R.id.tv_confirm).performClick();

        LoginActivity login = host.waitFor(LoginActivity.class);
        System.out.println("start: " + host.texts());
        SignIn.submit(host, login, "zhangsan", "zs123456");
        ClientTabActivity main = host.waitFor(ClientTabActivity.class);
        System.out.println("start: " + host.texts());
        // The screenshot is written under target, next to the build output.
        host.screenshot(main, new java.io.File("target/start-screen.png"));
        // homeTab returns the activity behind the 首页 tab, whose view tree holds the home page's
        // apps.
        Activity home = PortalHomeFragmentActivityTest.homeTab(host, main);
        // The 日程 app showing means the home page has loaded its synced apps.
        host.until(() -> ScheduleMainActivityTest.find(home.getWindow().getDecorView(), "日程") != null, 10000, "the home page's apps");
        host.screenshot(home, new java.io.File("target/start-home.png"));

        assertEquals("zhangsan", PreferenceUtils.getLastSuccessName(app));
        assertEquals("1001", PreferenceUtils.getEMPUserID(app));
        // The session the server created for the saved access token belongs to user 1001.
        assertEquals("1001", Backend.server().store().find("officeSessions", "accessToken", PreferenceUtils.getAccessToken())
                .getString("userId"));
        assertEquals("1", BookInit.getInstance().getPortalId());
        assertNotNull(MXAPI.getInstance(app).currentUser());
        List<String> tabs = new ArrayList<>();
        // The tab host is a static field of ClientTabActivity, read here after the main screen is
        // up.
        for (MenuTabItem item : ClientTabActivity.mTabHost.getMenuTabItem()) {
            tabs.add(item.getmAppInfo().getApp_shortname());
        }
        // Tab names in the order the portal's sync set them up.
        assertEquals(Arrays.asList("首页", "消息", "待办", "通讯录", "工作圈", "设置"), tabs);
        // The activity waited for is the one the static getInstance returns.
        assertTrue(main == ClientTabActivity.getInstance());
    }

    @Test
    public void aSecondStartWithTheSavedTokenSkipsTheLoginScreen() {
        SignIn.as(host, "zhangsan", "zs123456");
        String firstToken = PreferenceUtils.getAccessToken();
        // Finishing the current activity and stepping the host closes the program before the
        // second launch.
        host.current().finish();
        host.step();

        // Cleared so the check below sees only activities created by the second start.
        host.created.clear();
        host.launch();
        host.waitFor(ClientTabActivity.class);

        assertFalse(host.created.contains(LoginActivity.class));
        // A different token shows the second start signed in again with the saved credentials
        // rather than reusing the old session.
        assertNotEquals(firstToken, PreferenceUtils.getAccessToken());
        assertEquals("1001", Backend.server().store().find("officeSessions", "accessToken", PreferenceUtils.getAccessToken())
                .getString("userId"));
    }

    /** A gesture set in the kit's settings is asked for at the next start, and the right one opens the tabs. */
    @Test
    public void aStartAfterAGestureIsSetAsksForItBeforeTheTabs() {
        SignIn.as(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, SystemSettingGesturePasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        SystemSettingGesturePasswordActivity setting = host.waitFor(SystemSettingGesturePasswordActivity.class);
        // The same pattern is drawn twice, once to enter it and once to confirm it.
        GesturePasswordActivityTest.draw(setting, "0124");
        GesturePasswordActivityTest.draw(setting, "0124");
        host.step();

        host.created.clear();
        host.launch();
        GesturePasswordActivity lock = host.waitFor(GesturePasswordActivity.class);
        // The tabs are not created while the lock screen waits for the gesture.
        assertFalse(host.created.contains(ClientTabActivity.class));
        // Drawing the pattern that was set opens the main screen.
        GesturePasswordActivityTest.draw(lock, "0124");
        host.waitFor(ClientTabActivity.class);
    }
}
