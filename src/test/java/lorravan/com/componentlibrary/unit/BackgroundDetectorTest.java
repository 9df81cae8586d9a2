package lorravan.com.componentlibrary.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivityTest;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.qike.TennatActivity;
import lorravan.com.qike.UserCenterActivity;
import testsupport.AppHost;
import testsupport.SignIn;

/** With a gesture set, the office screens ask for it when the app comes back from the background, and only then. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDetectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Instrumentation system = InstrumentationRegistry.getInstrumentation();

    @Test
    public void comingBackAfterTheHomeKeyAsksForTheGestureOnce() {
        UserCenterActivity centre = openUserCentre();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        host.step();
        leaveAndReturn(centre);

        GesturePasswordActivity lock = host.waitFor(GesturePasswordActivity.class);
        GesturePasswordActivityTest.draw(lock, "0124");
        assertEquals(centre, host.waitFor(UserCenterActivity.class));
        host.created.clear();
        leaveAndReturn(centre);
        host.step();
        assertFalse(host.created.contains(GesturePasswordActivity.class));
    }

    @Test
    public void anotherScreenOfTheAppCoveringItDoesNotLock() {
        UserCenterActivity centre = openUserCentre();
        host.created.clear();
        leaveAndReturn(centre);
        host.step();
        assertFalse(host.created.contains(GesturePasswordActivity.class));
    }

    /** Signs in, sets the gesture in the settings, picks the tenant and opens the user centre. */
    private UserCenterActivity openUserCentre() {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, SystemSettingGesturePasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        SystemSettingGesturePasswordActivity setting = host.waitFor(SystemSettingGesturePasswordActivity.class);
        GesturePasswordActivityTest.draw(setting, "0124");
        GesturePasswordActivityTest.draw(setting, "0124");
        host.waitFor(ClientTabActivity.class);
        main.callUserMeesageMain();
        host.waitFor(TennatActivity.class).findViewById(R.id.tv_commit).performClick();
        host.waitFor(ClientTabActivity.class).callUserMeesageMain();
        return host.waitFor(UserCenterActivity.class);
    }

    /** The screen is covered (paused, stopped) and then shown again, as the system does. */
    private void leaveAndReturn(Activity screen) {
        system.runOnMainSync(() -> {
            system.callActivityOnPause(screen);
            system.callActivityOnStop(screen);
            system.callActivityOnRestart(screen);
            system.callActivityOnStart(screen);
            system.callActivityOnResume(screen);
        });
    }
}
