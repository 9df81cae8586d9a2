package lorravan.com.componentlibrary.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.addressbook.InitWebView;
import lorravan.com.componentlibrary.client.LoginWebActivity;
import lorravan.com.componentlibrary.unit.OpenAppUtil;
import lorravan.com.componentlibrary.unit.PortalApps;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** 扫一扫 (app code app_platformscan): a QR code in front of the camera, and what its text opens. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.connect().store();

    @Test
    public void aPcLoginCodeOpensTheConfirmationThatAuthorisesThePc() throws WriterException {
        scan("http://pc.example/login?serialno=S-5120&deviceNo=PC-7");

        LoginWebActivity confirm = host.waitFor(LoginWebActivity.class);
        assertEquals(PreferenceUtils.getssoToken(), confirm.getIntent().getStringExtra("tokenSNO"));
        confirm.findViewById(R.id.web_login_btn).performClick();
        host.until(() -> store.find("qrLogins", "serialNo", "S-5120") != null, 10000, "the PC login");
        assertEquals("1001", store.find("qrLogins", "serialNo", "S-5120").getString("userId"));
    }

    @Test
    public void aWebAddressOpensInTheAppsBrowser() throws WriterException {
        scan("https://www.example.com/notice/42");

        InitWebView page = host.waitFor(InitWebView.class);
        assertEquals("https://www.example.com/notice/42", page.getIntent().getStringExtra("url"));
    }

    /** A video meeting's code on the app's server opens the meeting page signed with the user's single sign-on token. */
    @Test
    public void aMeetingCodeOpensTheMeetingWithTheUsersToken() throws WriterException {
        String meetingUrl = Backend.server().baseUrl() + "/join?room=88&flowId=bWVldGluZw==";
        scan(meetingUrl);

        InitWebView meeting = host.waitFor(InitWebView.class);
        String token = null;
        for (Object session : store.list("officeSessions")) {
            if ("1001".equals(((JSONObject) session).getString("userId"))) {
                token = ((JSONObject) session).getString("ssoToken");
            }
        }
        assertEquals(meetingUrl + "&ssotoken=" + token, meeting.getIntent().getStringExtra("url"));
    }

    /** A meeting code of another host than the app's server opens the meeting without the user's token. */
    @Test
    public void aMeetingCodeOfAnotherHostOpensWithoutTheUsersToken() throws WriterException {
        scan("https://meet.example/join?room=88&flowId=bWVldGluZw==");

        InitWebView meeting = host.waitFor(InitWebView.class);
        assertEquals("https://meet.example/join?room=88&flowId=bWVldGluZw==", meeting.getIntent().getStringExtra("url"));
    }

    /** An employee card code opens the card app (code scancard) with the code's query. */
    @Test
    public void anEmployeeCardCodeOpensTheCardApp() throws WriterException {
        PortalApps.add(store, 602, "scancard", "员工卡", 5, "", 1, "https://card.example/index.html");
        scan("https://card.example/show?cisCode=tscard&cardNo=E1001");

        InitWebView card = host.waitFor(InitWebView.class);
        assertEquals("https://card.example/index.html", card.getIntent().getStringExtra("url"));
        assertEquals("?cisCode=tscard&cardNo=E1001", card.getIntent().getStringExtra("addUrl"));
        assertEquals("员工卡", card.getIntent().getStringExtra("appName"));
    }

    /** Without the card app in the portal, an employee card code opens nothing and the scanner stays. */
    @Test
    public void anEmployeeCardCodeWithoutTheCardAppLeavesTheScannerOpen() throws WriterException {
        store.remove("app_info", "app_id", 602);
        store.remove("portal_app", "app_id", 602);
        store.remove("app_version", "app_id", 602);
        scan("https://card.example/show?cisCode=tscard&cardNo=E1001");

        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        host.until(() -> shadowOf(vibrator).getMilliseconds() > 0, 10000, "the scan");
        assertTrue(host.current() instanceof CaptureActivity);
    }

    /**
     * Signs in, opens the scanner as an app of the portal, lets the system create its preview surface
     * and hands the camera's next preview frame, showing the code, to the scanner.
     */
    private void scan(String text) throws WriterException {
        PortalApps.add(store, 601, "app_platformscan", "扫一扫", 1, "", 1, "");
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        OpenAppUtil.startAppByAppCode(main, "app_platformscan", null, 0, null);
        CaptureActivity capture = host.waitFor(CaptureActivity.class);
        SurfaceView surface = capture.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        int[] size = capture.getCaptureHelper().getCameraManager().getPreviewSize();
        capture.getCaptureHelper().onPreviewFrame(frame(text, size[0], size[1]), null);
    }

    /** A YUV (NV21) preview frame of the given size with the QR code of the text in its middle. */
    private static byte[] frame(String text, int width, int height) throws WriterException {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
