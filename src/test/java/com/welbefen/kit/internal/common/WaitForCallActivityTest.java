/*
 * Tests the call-back waiting screen that WBSysUtils.dialWaitForCall opens: it shows the callee's
 * name, sends a call-back request that the test backend records in kitDialBacks with caller and
 * callee numbers, shows the server's answer as a toast and closes. The second test cancels at once
 * and lets five seconds of looper time pass. It then checks that only the later call has a record.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class WaitForCallActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The waiting screen shows the callee, asks the server to call back, shows its answer and closes. */
    @Test
    public void requestsTheCallBackAndCloses() {
        SignIn.as(host, "zhangsan", "zs123456");
        // Arguments are the callee's name, an empty second value and the callee's number.
        WBSysUtils.dialWaitForCall(host.current(), "李四", "", "13800000002");
        WaitForCallActivity screen = host.waitFor(WaitForCallActivity.class);
        assertEquals("李四", ((TextView) screen.findViewById(R.id.tv_wating_for_call)).getText().toString());

        // The screen closes after the request is answered, so closing is the signal to read the
        // store.
        host.until(screen::isFinishing, 10000, "the call-back request");
        JSONObject dial = Backend.server().store().find("kitDialBacks", "callee", "13800000002");
        // The caller number is not among the arguments, so this checks that it is filled in for
        // the signed-in zhangsan.
        assertEquals("13800000001", dial.getString("caller"));
        assertTrue(ShadowToast.showedToast("回拨请求已发送，请等待来电"));
    }

    /** Cancelled before the request goes out, the screen sends none; a later call is still requested. */
    @Test
    public void sendsNoRequestWhenCancelled() {
        SignIn.as(host, "zhangsan", "zs123456");
        WBSysUtils.dialWaitForCall(host.current(), "李四", "", "13800000002");
        WaitForCallActivity screen = host.waitFor(WaitForCallActivity.class);
        // Cancelled right after the screen appears, before the request is expected to go out.
        screen.findViewById(R.id.iv_cancel_call).performClick();
        host.until(() -> !(host.current() instanceof WaitForCallActivity), 10000, "the screen to close");
        // Five seconds of looper time run any delayed request the cancel should have stopped, so
        // the null check below is meaningful.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Started from whatever activity is in front after the first screen closed.
        WBSysUtils.dialWaitForCall(host.current(), "王五", "", "13800000003");
        WaitForCallActivity next = host.waitFor(WaitForCallActivity.class);
        host.until(next::isFinishing, 10000, "the call-back request");
        assertNotNull(Backend.server().store().find("kitDialBacks", "callee", "13800000003"));
        assertNull(Backend.server().store().find("kitDialBacks", "callee", "13800000002"));
    }
}
