/*
 * Submits a wrong password on the login screen and checks that the server's error text appears in
 * the error view and the login screen stays current.
 */
package lorravan.com.componentlibrary.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.R;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final AppHost host = new AppHost();

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysOnTheLoginScreen() {
        Backend.connect();
        LoginActivity login = SignIn.toLoginScreen(host);
        SignIn.submit(host, login, "zhangsan", "wrong-password");
        TextView error = login.findViewById(R.id.tv_login_error);
        // Waits until the error view has any text, since the reply from the server comes back
        // asynchronously.
        host.until(() -> error.getText().length() > 0, 10000, "the login error");

        assertEquals("用户名或密码错误", error.getText().toString());
        // No other screen was opened over the login screen.
        assertTrue(host.current() == login);
    }
}
