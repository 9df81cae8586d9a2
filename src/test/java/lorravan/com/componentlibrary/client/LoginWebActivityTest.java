/*
 * Signs lisi in, opens LoginWebActivity with the extras a scanned PC login code carries, confirms
 * it, and checks the backend's qrLogins record for that serial number, device and user.
 */
package lorravan.com.componentlibrary.client;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class LoginWebActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.connect().store();

    /** A scanned PC login code (the extras the scanner passes) is confirmed for the signed-in user. */
    @Test
    public void confirmingAScannedCodeAuthorisesThatPcSession() {
        SignIn.as(host, "lisi", "ls123456");
        // The scanned URL carries the serial number and device number; tokenSNO passes the SSO
        // token stored by the sign-in.
        Intent scanned = new Intent(host.current(), LoginWebActivity.class)
                .putExtra("url", "http://pc.example/login?serialno=S-7731&deviceNo=PC-42")
                .putExtra("tokenSNO", PreferenceUtils.getssoToken());
        host.current().startActivity(scanned);
        host.waitFor(LoginWebActivity.class).findViewById(R.id.web_login_btn).performClick();

        // Waits for the server's record of the PC login, created once the confirmation has been
        // sent.
        host.until(() -> store.find("qrLogins", "serialNo", "S-7731") != null, 10000, "the PC login");
        JSONObject login = store.find("qrLogins", "serialNo", "S-7731");
        assertEquals("PC-42", login.getString("deviceNo"));
        // 1002 is lisi, the user who confirmed the code.
        assertEquals("1002", login.getString("userId"));
    }
}
