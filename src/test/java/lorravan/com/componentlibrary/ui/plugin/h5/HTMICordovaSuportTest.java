package lorravan.com.componentlibrary.ui.plugin.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.client.LoginActivity;
import lorravan.com.componentlibrary.proxy.activity.H5UniversalActivity;
import lorravan.com.componentlibrary.unit.OpenAppUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.qike.TennatActivity;
import org.apache.cordova.CordovaBridge;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** The H5 app's calls to the "HTMICordovaSuport" service, made through Cordova's JavaScript bridge as cordova.exec makes them. */
@RunWith(RobolectricTestRunner.class)
public class HTMICordovaSuportTest {
    private final AppHost host = new AppHost();
    private H5UniversalActivity h5;

    @Test
    public void getUserInfoAnswersTheChosenTenantsCredentials() throws Exception {
        open();
        String messages = exec("getUserInfo", "[]");

        JSONObject info = JSONObject.parseObject(messages.substring(messages.indexOf('{'), messages.lastIndexOf('}') + 1));
        assertEquals("2001", info.getString("QKTenantId"));
        assertEquals(PreferenceUtils.getQKAccessToken(), info.getString("QKAccessToken"));
    }

    @Test
    public void webLoginOutReturnsToTheLoginScreen() throws Exception {
        open();
        exec("webLoginOut", "[]");

        host.waitFor(LoginActivity.class);
        assertEquals("", PreferenceUtils.getssoToken());
    }

    /** refreshUserToken trades the refresh token that the office login issued for new tokens, kept by the app and the server. */
    @Test
    public void refreshUserTokenLeavesANewTokenInTheAppAndTheServer() throws Exception {
        open();
        String before = PreferenceUtils.getAccessToken();
        String messages = exec("refreshUserToken", "[]");

        String after = PreferenceUtils.getAccessToken();
        assertNotEquals(before, after);
        assertTrue(messages.contains(after));
        JSONObject session = Backend.server().store().find("officeSessions", "accessToken", after);
        assertEquals(PreferenceUtils.getRefreshToken(), session.getString("refreshToken"));
    }

    /** With the server out of reach, refreshUserToken still answers the page: with an error, not with nothing. */
    @Test
    public void refreshUserTokenAnswersAnErrorWhenTheServerIsOutOfReach() throws Exception {
        open();
        PreferenceUtils.saveDebugUrl("http://127.0.0.1:1");
        String messages = exec("refreshUserToken", "[]");

        assertNotNull(messages);
        assertTrue(messages, messages.contains("网络请求失败"));
    }

    /** Signs in, chooses the tenant and opens the H5 app by its code, as the app centre does. */
    private void open() {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        main.callUserMeesageMain();
        host.waitFor(TennatActivity.class).findViewById(R.id.tv_commit).performClick();
        host.waitFor(ClientTabActivity.class);
        OpenAppUtil.startAppByAppCode(main, "app_h5demo", null, 0, null);
        h5 = host.waitFor(H5UniversalActivity.class);
    }

    /** cordova.exec(…, "HTMICordovaSuport", action, args): the bridge secret first, then the call; answers the queued replies (null: none). */
    private String exec(String action, String args) throws Exception {
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        CordovaBridge bridge = (CordovaBridge) field.get(h5.appView.getEngine());
        WebView page = (WebView) h5.appView.getView();
        int secret = Integer.parseInt(bridge.promptOnJsPrompt(page.getUrl(), "", "gap_init:0"));
        Object js = shadowOf(page).getJavascriptInterface("_cordovaNative");
        Method exec = js.getClass().getMethod("exec", int.class, String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        String messages = (String) exec.invoke(js, secret, "HTMICordovaSuport", action, "HTMICordovaSuport1", args);
        host.step();
        return messages;
    }
}
