/*
 * Tests the change-password screen against the test backend: a shared helper signs zhangsan in,
 * opens the screen through the API, fills its three fields and taps save. Assertions read the
 * password from the user record that the store lookup returned, so they see what the server took.
 * The After hook writes the original password back into that record, so each test starts from the
 * same sign-in.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class SystemChangePasswordActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * JUnit builds a new instance for each test, so this lookup runs once per test; the checks on
     * its password work only while this record reflects the server's changes.
     */
    private final JSONObject zhangsan = Backend.server().store().find("users", "loginName", "zhangsan");

    @After
    public void restorePassword() {
        // Runs after each test, failed or not, so a test that changed the password cannot break
        // the next sign-in with zs123456.
        zhangsan.put("password", "zs123456");
    }

    /**
     * Signs in again on each call so every test starts the same way; the screen is returned so a
     * test can change fields and save again on the same instance.
     */
    private SystemChangePasswordActivity submit(String old, String next, String confirm) {
        SignIn.as(host, "zhangsan", "zs123456");
        // The API opens the screen from whichever activity is in front; waitFor returns once the
        // new screen is there.
        MXAPI.getInstance(app).changePassword(host.current());
        SystemChangePasswordActivity screen = host.waitFor(SystemChangePasswordActivity.class);
        ((EditText) screen.findViewById(R.id.oldPwd)).setText(old);
        ((EditText) screen.findViewById(R.id.newPwd)).setText(next);
        ((EditText) screen.findViewById(R.id.newPwdConfirm)).setText(confirm);
        screen.findViewById(R.id.title_right_save_button).performClick();
        return screen;
    }

    /** The old and the new password go to the server, which takes the new one; the screen closes. */
    @Test
    public void changesTheLoginPassword() {
        SystemChangePasswordActivity screen = submit("zs123456", "zs654321", "zs654321");
        // The save goes to the server and back, so the test polls for the screen closing, for up
        // to 10000 ms, before it reads the stored password.
        host.until(screen::isFinishing, 10000, "the screen to close");
        assertEquals("zs654321", zhangsan.getString("password"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.mx_toast_please_pwd_change_success)));
    }

    /** A confirmation that differs is refused on the screen; a wrong old password is refused by the server. */
    @Test
    public void refusesAMismatchAndAWrongOldPassword() {
        SystemChangePasswordActivity screen = submit("zs123456", "zs654321", "zs000000");
        // No wait is needed: zs654321 and zs000000 differ, so the screen refuses before any
        // request and the toast is already there after the click.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.mx_toast_please_input_pwd_not_same)));

        ((EditText) screen.findViewById(R.id.oldPwd)).setText("wrong");
        ((EditText) screen.findViewById(R.id.newPwdConfirm)).setText("zs654321");
        screen.findViewById(R.id.title_right_save_button).performClick();
        // Old password wrong and both new fields zs654321, so the screen's own check passes and
        // only the server can refuse; the test polls until the server's message appears as a
        // toast.
        host.until(() -> ShadowToast.showedToast("原密码错误"), 10000, "the server's refusal");
        assertFalse(screen.isFinishing());
        // The stored password is unchanged after both refusals.
        assertEquals("zs123456", zhangsan.getString("password"));
    }
}
