/*
 * A signed-in main screen is sent an intent with the "finish" action, the way a logout reaches it.
 * The test then waits for the login screen and checks that the main screen's static instance is
 * cleared and the last successful login name is kept.
 */
package lorravan.com.componentlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.client.LoginActivity;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ClientTabActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** A logout (user centre, web page, password change) ends in the main screen's "finish" action: back to the login screen. */
    @Test
    public void theLogoutActionClosesTheMainScreenAndOpensTheLoginScreen() {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        // The token is cleared first, as a real logout would do, before the finish intent arrives.
        PreferenceUtils.clearToken();
        Intent logout = new Intent(main, ClientTabActivity.class).setAction("finish")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("start_type_app2app", false).putExtra("app2app_data_type", -1);
        main.startActivity(logout);

        host.waitFor(LoginActivity.class);
        assertNull(ClientTabActivity.getInstance());
        // The remembered name still reads zhangsan even though the token was cleared at the start.
        assertEquals("zhangsan", PreferenceUtils.getLastSuccessName(app));
    }
}
