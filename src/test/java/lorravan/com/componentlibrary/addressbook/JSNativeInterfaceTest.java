/*
 * Calls the methods of the JavaScript bridge that InitWebView registers as JSNativeInterface,
 * without running any script. openPage signs in, chooses a tenant when asked, opens a backend
 * article page in InitWebView and takes the registered object from Robolectric's WebView shadow.
 * call then invokes a bridge method by name through reflection and steps the host so work the
 * method posted has run before the test checks it. Results are checked against PreferenceUtils,
 * the activities started, the texts and dialogs shown, and the Backend store's payOrders list.
 */
package lorravan.com.componentlibrary.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.proxy.activity.SettingActivity;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.qike.TennatActivity;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** The web page's calls to InitWebView's "JSNativeInterface" bridge, made as the page's script makes them. */
@RunWith(RobolectricTestRunner.class)
public class JSNativeInterfaceTest {
    private final AppHost host = new AppHost();
    /**
     * The store handle lets tests read server records such as payOrders directly.
     */
    private final Store store = Backend.connect().store();

    @Test
    public void getUserInfoGivesTheChosenTenantsCredentials() throws Exception {
        // A tenant is chosen first, since getUserInfo reports the tenant and corp ids.
        Object bridge = openPage(true);
        // The bridge returns a JSON string, which is parsed to read its fields.
        JSONObject info = JSON.parseObject((String) call(bridge, "getUserInfo"));

        assertEquals(PreferenceUtils.getQKAccessToken(), info.getString("QKAccessToken"));
        // Ids of the tenant that the commit button on the tenant screen picked in openPage.
        assertEquals("2001", info.getString("QKTenantId"));
        assertEquals("3001", info.getString("QKCorpId"));
        assertFalse(info.getBooleanValue("QKOpenScrm"));
    }

    /** startHTMIApp opens a portal app by its code, here the settings app, with the app's id and name. */
    @Test
    public void startHTMIAppOpensThePortalAppByItsCode() throws Exception {
        // No tenant is needed to start a portal app, so openPage skips that step.
        call(openPage(false), "startHTMIApp", "app_setting");

        SettingActivity settings = host.waitFor(SettingActivity.class);
        assertEquals("104", settings.getIntent().getStringExtra("app_id"));
        assertEquals("设置", settings.getIntent().getStringExtra("appShortName"));
    }

    @Test
    public void anUnknownAppCodeAsksToRefreshTheWorkbench() throws Exception {
        // An app code with no matching portal app makes the page ask to refresh the workbench
        // instead of opening anything.
        call(openPage(false), "startHTMIApp", "app_gone");
        host.until(() -> host.texts().contains("该应用访问权限还未获取或已经被收回，确定后程序即将刷新工作台。"), 10000, "the refresh question");
    }

    /** Paying for a product orders it from the billing gateway; WeChat is not there, so the order stays unpaid. */
    @Test
    public void wxPayOrdersTheProductWhichStaysUnpaid() throws Exception {
        // The count before the call fixes where the new order lands: with 3 orders before, the new
        // one is read from index 3.
        int orders = store.list("payOrders").size();
        // wxPay returns a Boolean, true here once the order has been requested.
        assertTrue((Boolean) call(openPage(true), "wxPay", "VIP_YEAR"));

        host.until(() -> store.list("payOrders").size() == orders + 1, 10000, "the order");
        JSONObject order = store.list("payOrders").getJSONObject(orders);
        assertEquals("1001", order.getString("userId"));
        assertEquals("NOTPAY", order.getString("status"));
        assertEquals("", PreferenceUtils.getPayOrderInfo());
    }

    /** A download that fails takes its "downloading" dialog away again. */
    @Test
    public void aFailedDownloadClosesItsDialog() {
        openPage(false);
        WebView web = host.waitFor(InitWebView.class).findViewById(R.id.myWebView);
        // Drives the download listener InitWebView installed, with a path under the backend's base
        // URL that the test treats as missing, so the fetch fails.
        shadowOf(web).getDownloadListener().onDownloadStart(Backend.server().baseUrl() + "/missing/report.pdf",
                "", "", "application/pdf", 0);
        // The dialog is already showing when the listener returns, before the failure is handled.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000, "the dialog to close");
    }

    /** Signs in (choosing the tenant when the page needs its user) and opens a web page as a scanned link is opened. */
    private Object openPage(boolean tenant) {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        if (tenant) {
            // callUserMeesageMain leads to the tenant screen; its commit button picks a tenant and
            // returns to the main screen.
            main.callUserMeesageMain();
            host.waitFor(TennatActivity.class).findViewById(R.id.tv_commit).performClick();
            host.waitFor(ClientTabActivity.class);
        }
        // Started from the main Activity, so no new-task flag is needed.
        main.startActivity(new Intent(main, InitWebView.class).putExtra("url", Backend.server().baseUrl() + "/mobile/article/A6001.html")
                .putExtra("is_next_page", "1"));
        WebView web = host.waitFor(InitWebView.class).findViewById(R.id.myWebView);
        return shadowOf(web).getJavascriptInterface("JSNativeInterface");
    }

    /**
     * Every bridge parameter is taken to be a String and matched by count: call(bridge, "wxPay",
     * "VIP_YEAR") looks up wxPay(String).
     */
    private Object call(Object bridge, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        // Lets the invoke succeed even when the bridge's class is not public, since reflection
        // checks the declaring class's access too.
        method.setAccessible(true);
        Object result = method.invoke(bridge, (Object[]) args);
        // One host step after the call lets toasts, dialogs and activity starts the method posted
        // take place before the result is checked.
        host.step();
        return result;
    }
}
