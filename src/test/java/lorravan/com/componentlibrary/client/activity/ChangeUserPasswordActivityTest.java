/*
 * Opens the change-password screen over lisi's main screen and submits old and new passwords. One
 * test checks that the server saves the new password and the user is sent back to the login
 * screen; the other submits three wrong old passwords and checks the refusal each time and when
 * the image code row appears. Each test puts lisi's password back or leaves it unchanged, so later
 * tests can sign in with the seeded one.
 */
package lorravan.com.componentlibrary.client.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.client.LoginActivity;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** Nothing in the program opens this screen; the tests open it over the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangeUserPasswordActivityTest {
    private final AppHost host = new AppHost();
    /**
     * lisi's user record, read once per test; its password is checked and put back directly.
     */
    private final JSONObject lisi = Backend.connect().store().find("users", "loginName", "lisi");

    @Test
    public void theNewPasswordIsSavedAndTheUserIsLoggedOut() {
        try {
            submit(open(), "ls123456", "Ls@123456");

            // The login screen appearing shows the user was logged out after the change.
            host.waitFor(LoginActivity.class);
            assertEquals("Ls@123456", lisi.getString("password"));
        } finally {
            // Puts the seeded password back even when an assertion fails.
            lisi.put("password", "ls123456");
        }
    }

    /** A wrong old password is refused by the server; from the third failure on the image code is asked too. */
    @Test
    public void aWrongOldPasswordIsRefusedAndThirdFailureAsksForTheImageCode() {
        ChangeUserPasswordActivity screen = open();
        for (int i = 1; i <= 3; i++) {
            // Cleared each round so the wait below sees this round's refusal, not the one before
            // it.
            ShadowToast.reset();
            submit(screen, "wrong-" + i, "Ls@123456");
            host.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000, "the refusal");
            // Rounds 1 and 2 keep the image code row GONE; round 3 shows it.
            assertEquals(i < 3 ? View.GONE : View.VISIBLE, screen.findViewById(R.id.ll_verification_code).getVisibility());
        }
        // Every failed attempt left the server's password unchanged.
        assertEquals("ls123456", lisi.getString("password"));
    }

    private ChangeUserPasswordActivity open() {
        SignIn.as(host, "lisi", "ls123456");
        host.current().startActivity(new Intent(host.current(), ChangeUserPasswordActivity.class));
        return host.waitFor(ChangeUserPasswordActivity.class);
    }

    /**
     * Fills both password fields, presses confirm and steps once so the request starts; callers
     * wait for its result.
     */
    private void submit(ChangeUserPasswordActivity screen, String oldPassword, String newPassword) {
        ((EditText) screen.findViewById(R.id.et_change_user_password_oldpass)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.et_change_user_password_newpass)).setText(newPassword);
        screen.findViewById(R.id.bt_change_user_password_ensure).performClick();
        host.step();
    }
}
