/*
 * Drives the user centre screen for a signed-in user, reached by committing the first tenant and
 * then tapping the main screen's user icon. The tests check the unopened and the paid membership
 * views, and the version entry's toast and upgrade dialog against rows added to appclient_version.
 * They also check that a failing version check keeps the single sign-on token, and that logging
 * out returns to the login screen and ends the server session. Each row a test adds to the store
 * is removed in a finally block.
 */
package lorravan.com.qike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BillingHandler;
import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.client.LoginActivity;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.connect().store();

    @Test
    public void aTenantWithoutAPaidOrderIsShownUnopened() {
        // No membership is set up here for this user's tenant.
        UserCenterActivity centre = open("zhangsan", "zs123456");

        // texts() joins every visible text of the top screen and its dialog, so this checks a
        // substring of that line.
        assertTrue(host.texts().contains("张三"));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.iv_unopen).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.iv_open).getVisibility());
    }

    /** Behind the billing check: the test's own call gives the tenant a membership, whose end date is shown. */
    @Test
    public void aPaidMembershipShowsItsExpiry() {
        // The membership is stored before lisi signs in, so the centre's first load can already
        // read it.
        BillingHandler.setMembership(store, "2002", "个人用户(13800000002)", 200, "2027-06-30");
        UserCenterActivity centre = open("lisi", "ls123456");

        TextView expiry = centre.findViewById(R.id.tv_orderInfo);
        // The expiry text is filled in only after the server replies, so it is polled.
        host.until(() -> "会员有效期：2027-06-30".equals(expiry.getText().toString()), 10000, "the membership expiry");
        assertEquals(View.VISIBLE, centre.findViewById(R.id.iv_open).getVisibility());
    }

    @Test
    public void theVersionEntryReportsNoNewVersionOrOffersTheNewerOne() {
        UserCenterActivity centre = open("zhangsan", "zs123456");
        tapVersionEntry(centre);
        // No newer record is in appclient_version yet, so the first tap only reports the current
        // version.
        host.until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000, "the up-to-date toast");

        JSONObject newer = new JSONObject();
        newer.put("version_no", 10228179);
        newer.put("env_type", 2);
        newer.put("version_name", "1.0.228179");
        newer.put("update_desc", "修复已知问题");
        newer.put("download_url", "");
        newer.put("mustupdated", "0");
        store.list("appclient_version").add(newer);
        try {
            // The same centre is tapped again without being reopened.
            tapVersionEntry(centre);
            host.until(() -> host.texts().contains("发现新版本 1.0.228179"), 10000, "the upgrade dialog");
        } finally {
            store.list("appclient_version").remove(newer);
        }
    }

    /** A version check that the server fails (here a broken version record) leaves the user signed in. */
    @Test
    public void aFailedVersionCheckKeepsTheUserSignedIn() {
        UserCenterActivity centre = open("zhangsan", "zs123456");
        // Saved before the check so the token afterwards can be compared with it.
        String ssoToken = PreferenceUtils.getssoToken();
        JSONObject broken = new JSONObject();
        // Text where the other record holds a number.
        broken.put("version_no", "unknown");
        broken.put("env_type", 2);
        store.list("appclient_version").add(broken);
        try {
            tapVersionEntry(centre);
            // Waits until OkHttpUtils has no call running, that is until the version reply has
            // come back; step then runs the callback it posted.
            host.until(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0, 10000, "the version check");
            host.step();
        } finally {
            store.list("appclient_version").remove(broken);
        }
        assertEquals(ssoToken, PreferenceUtils.getssoToken());
    }

    @Test
    public void loggingOutEndsTheSessionAndReturnsToTheLoginScreen() {
        UserCenterActivity centre = open("zhangsan", "zs123456");
        // Saved so the server session can still be looked up after the local sign-out.
        String accessToken = PreferenceUtils.getAccessToken();
        centre.findViewById(R.id.exitlogin_btn).performClick();
        host.until(() -> SignIn.shownDialog() != null, 10000, "the logout dialog");
        SignIn.shownDialog().findViewById(R.id.tv_confirm).performClick();

        host.waitFor(LoginActivity.class);
        // The server session ends separately from the screen change, so it is polled by the saved
        // access token.
        host.until(() -> store.find("officeSessions", "accessToken", accessToken) == null, 10000, "the server logout");
        // An empty string shows the local token was cleared.
        assertEquals("", PreferenceUtils.getssoToken());
    }

    /**
     * The tenant must be committed first, since the user icon first leads to the tenant choice;
     * the second tap then opens the centre.
     */
    private UserCenterActivity open(String loginName, String password) {
        ClientTabActivity main = SignIn.as(host, loginName, password);
        TennatActivityTest.chooseTenant(host, main);
        main.callUserMeesageMain();
        return host.waitFor(UserCenterActivity.class);
    }

    private void tapVersionEntry(UserCenterActivity centre) {
        ListView list = centre.findViewById(R.id.lv_portal);
        // performItemClick counts header rows, so the first row after the headers is at headers
        // count, for example position 1 with one header.
        int row = ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount();
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        // Runs what the click posted before the caller starts waiting.
        host.step();
    }
}
