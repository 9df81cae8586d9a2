/*
 * Tests the device-safety screen for user lisi, whose phone SN-PHONE-1 is bound in the backend
 * store. open signs in, starts the screen with app id 263 and an optional settings extra, and
 * waits for "1台". unbind expands the first device row and taps its 解绑 text, which leads to the
 * password screen. The phone field is the store's own record, so the tests read bindStatus from it
 * directly, and the successful unbind restores it in a finally block so the other tests still see
 * one bound device.
 */
package lorravan.com.componentlibrary.proxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Sessions;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.DeviceSafeConfigResult;
import okhttp3.Response;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** Nothing in the program opens the device-safety screen; the tests open it as an app (app id). */
@RunWith(RobolectricTestRunner.class)
public class DeviceSafeMainActivityTest {
    private final AppHost host = new AppHost();
    /**
     * The record the backend itself updates, so an unbind on the server shows up here without a
     * fresh lookup.
     */
    private final JSONObject phone = Backend.connect().store().find("deviceBinds", "deviceSn", "SN-PHONE-1");

    /** Unbinding a bound device asks for the password; once verified the device is unbound and the count drops. */
    @Test
    public void unbindingADeviceAfterThePasswordCheck() {
        try {
            DeviceVerifyPasswordActivity verify = unbind(open());
            ((EditText) verify.findViewById(R.id.et_device_password)).setText("ls123456");
            verify.findViewById(R.id.btn_device_ensure).performClick();

            DeviceSafeMainActivity safe = host.waitFor(DeviceSafeMainActivity.class);
            // Waits for the bound-device count to drop from 1台 to 0台.
            host.until(() -> "0台".equals(((TextView) safe.findViewById(R.id.tv_has_bind_value)).getText().toString()), 10000, "the new count");
            assertEquals(0, phone.getIntValue("bindStatus"));
        } finally {
            // Rebinds the phone whatever the outcome, since every test starts by waiting for 1台.
            phone.put("bindStatus", 1);
        }
    }

    @Test
    public void aWrongPasswordChangesNothing() {
        DeviceVerifyPasswordActivity verify = unbind(open());
        ((EditText) verify.findViewById(R.id.et_device_password)).setText("wrong");
        verify.findViewById(R.id.btn_device_ensure).performClick();

        host.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000, "the refusal");
        // A refused password keeps the user on the verification screen.
        assertEquals(verify, host.current());
        assertEquals(1, phone.getIntValue("bindStatus"));
    }

    /** An access token that expires just after the password check is refreshed and the unbind applied for again. */
    @Test
    public void anApplicationRefusedForAnExpiredTokenIsSentAgain() {
        // With auditRemoveBinding set, a verified unbind becomes an audit application (the photo
        // screen and a deviceApplies record) and the phone stays bound.
        DeviceSafeConfigResult config = new DeviceSafeConfigResult();
        config.userBindingDeviceLimit = 3;
        config.auditRemoveBinding = 1;
        DeviceVerifyPasswordActivity verify = unbind(open(config));
        // After the userAuthentication reply has arrived, the interceptor swaps the session's
        // token on the server, so the client's next call carries a stale token; the application
        // record proves the client renewed it and sent the request again.
        OkHttpUtils.initClient(OkHttpUtils.getOkHttpClient().newBuilder().addInterceptor(chain -> {
            Response reply = chain.proceed(chain.request());
            if (chain.request().url().encodedPath().contains("userAuthentication")) {
                Backend.server().store().find("officeSessions", "accessToken", chain.request().header("accessToken"))
                        .put("accessToken", Sessions.newToken());
            }
            return reply;
        }).build());
        ((EditText) verify.findViewById(R.id.et_device_password)).setText("ls123456");
        verify.findViewById(R.id.btn_device_ensure).performClick();

        host.waitFor(DeviceAuditPhotoActivity.class);
        assertNotNull(Backend.server().store().find("deviceApplies", "deviceSn", "SN-PHONE-1"));
        assertEquals(1, phone.getIntValue("bindStatus"));
    }

    private DeviceSafeMainActivity open() {
        // No settings extra: the screen gets a null "result".
        return open(null);
    }

    /** Opens the screen as a caller does that hands it the safety settings (none when null). */
    private DeviceSafeMainActivity open(DeviceSafeConfigResult config) {
        SignIn.as(host, "lisi", "ls123456");
        host.current().startActivity(new Intent(host.current(), DeviceSafeMainActivity.class).putExtra("app_id", "263")
                .putExtra("result", config));
        DeviceSafeMainActivity safe = host.waitFor(DeviceSafeMainActivity.class);
        host.until(() -> "1台".equals(((TextView) safe.findViewById(R.id.tv_has_bind_value)).getText().toString()), 10000, "the devices");
        return safe;
    }

    /** Opens the device's row and picks its unbind action. */
    private DeviceVerifyPasswordActivity unbind(DeviceSafeMainActivity safe) {
        ListView devices = safe.findViewById(R.id.lv_device_list);
        // Item click on row 0 with no view expands it; host.step lets the list redraw before row 0
        // is built again to find its 解绑 action.
        devices.performItemClick(null, 0, 0);
        host.step();
        View row = devices.getAdapter().getView(0, null, devices);
        text(row, "解绑").performClick();
        return host.waitFor(DeviceVerifyPasswordActivity.class);
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly; returns null
     * when none does.
     */
    private static View text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
