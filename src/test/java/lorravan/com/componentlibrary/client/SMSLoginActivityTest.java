/*
 * Signs in with an SMS code from the login screen's SMS link. requestCode types a mobile number,
 * asks for a code and waits until the backend has stored it; submit types a code and presses
 * login. One test submits the stored code and checks the session and saved mobile; the other
 * submits a different code and checks the failure mark and that no session was added.
 */
package lorravan.com.componentlibrary.client;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class SMSLoginActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.connect().store();

    /** From the login screen's SMS link: the code sent to the phone signs its user in and opens the main screen. */
    @Test
    public void theCodeSentToThePhoneSignsItsUserIn() {
        SMSLoginActivity sms = requestCode("13800000002");
        // The code is read from the backend's smsCodes record, standing in for what the phone
        // would receive.
        String code = store.find("smsCodes", "phone", "13800000002").getString("code");
        submit(sms, code);

        host.waitFor(ClientTabActivity.class);
        JSONObject session = store.find("officeSessions", "accessToken", PreferenceUtils.getAccessToken());
        // 1002 is lisi, the user whose phone number was used.
        assertEquals("1002", session.getString("userId"));
        assertEquals("13800000002", PreferenceUtils.getLastSuccessMobile(host.current()));
    }

    @Test
    public void aWrongCodeShowsTheFailureAndSignsNobodyIn() {
        SMSLoginActivity sms = requestCode("13800000001");
        // The session count before the submit lets the end of the test show no session was added.
        int sessions = store.list("officeSessions").size();
        String code = store.find("smsCodes", "phone", "13800000001").getString("code");
        // Picks a code sure to differ from the real one: if the real code is 000000, 111111 is
        // sent; otherwise 000000.
        submit(sms, code.equals("000000") ? "111111" : "000000");

        host.until(() -> sms.findViewById(R.id.tv_failed).getVisibility() == View.VISIBLE, 10000, "the failure mark");
        assertEquals(sessions, store.list("officeSessions").size());
    }

    private SMSLoginActivity requestCode(String mobile) {
        SignIn.toLoginScreen(host).findViewById(R.id.tv_sms_login).performClick();
        SMSLoginActivity sms = host.waitFor(SMSLoginActivity.class);
        ((EditText) sms.findViewById(R.id.user_mobile)).setText(mobile);
        sms.findViewById(R.id.tv_verification).performClick();
        // The code is on the server only once its record exists, so tests can read it right after
        // this returns.
        host.until(() -> store.find("smsCodes", "phone", mobile) != null, 10000, "the SMS code");
        return sms;
    }

    private void submit(SMSLoginActivity sms, String code) {
        ((EditText) sms.findViewById(R.id.verification)).setText(code);
        sms.findViewById(R.id.login_btn).performClick();
        // One step lets the click's work begin; callers wait for its outcome themselves.
        host.step();
    }
}
