/*
 * Installs another package with a label and launches the kit's SSO sign-in for it through MXAPI,
 * then checks the app name and user name on the screen. With a user signed in, the login button
 * must broadcast an answer to that package. The answer's data JSON carries state success, and its
 * msg is the token the server stores for app id 301. Both tests share openSignInFromTheOtherApp,
 * and answer searches the broadcasts the shadow application recorded.
 */
package com.welbefen.kit.internal.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.KitLogin;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class SSOLoginActivityTest {
    /**
     * The package name is used both to install the package in the shadow package manager and to
     * match the answer broadcast.
     */
    private static final String OTHER = "com.example.expense";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** Another app asks to sign in with the user's account: on "login" the kit sends it the server's SSO token. */
    @Test
    public void authorisingAnotherAppSendsItTheSsoToken() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        SSOLoginActivity screen = openSignInFromTheOtherApp();
        assertEquals("报销", ((TextView) screen.findViewById(R.id.mx_sso_login_app_name)).getText().toString());
        assertEquals("张三", ((TextView) screen.findViewById(R.id.mx_app_user_name)).getText().toString());

        screen.findViewById(R.id.mx_sso_login_btn).performClick();
        // The answer is polled until it appears among the recorded broadcasts.
        host.until(() -> answer() != null, 10000, "the answer to the other app");
        JSONObject data = JSON.parseObject(answer().getStringExtra("data"));
        assertEquals("success", data.getString("state"));
        // The expected token is the server's kitSsoTokens row whose appId is 301, the same id
        // passed to startSSOLogin.
        assertEquals(Backend.server().store().find("kitSsoTokens", "appId", "301").getString("sso_token"), data.getString("msg"));
        assertTrue(screen.isFinishing());
    }

    /** Another app asks to sign in while no user is signed in to the kit: the screen opens with the app's name and no user. */
    @Test
    public void opensWhileNoUserIsSignedIn() {
        // Clearing the kit's cache leaves no signed-in user before the screen opens.
        MXCacheManager.getInstance().clearCache(app);
        SSOLoginActivity screen = openSignInFromTheOtherApp();
        assertEquals("报销", ((TextView) screen.findViewById(R.id.mx_sso_login_app_name)).getText().toString());
        // With no user, the name field must be an empty string rather than some placeholder text.
        assertEquals("", ((TextView) screen.findViewById(R.id.mx_app_user_name)).getText().toString());
    }

    private SSOLoginActivity openSignInFromTheOtherApp() {
        PackageInfo other = new PackageInfo();
        other.packageName = OTHER;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = OTHER;
        // nonLocalizedLabel gives the package a label without resources, and the screen is
        // expected to show that label as the app name.
        other.applicationInfo.nonLocalizedLabel = "报销";
        shadowOf(app.getPackageManager()).installPackage(other);

        Activity caller = Robolectric.setupActivity(Activity.class);
        // The first argument is the app id that the server token is looked up by, and the second
        // is the package the answer is addressed to.
        MXAPI.getInstance(caller).startSSOLogin(caller, "301", OTHER);
        return host.waitFor(SSOLoginActivity.class);
    }

    private Intent answer() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Both the action and the package must match. The first matching broadcast is
            // returned, and null is returned until one has been sent.
            if ("com.welbefen.kit.appcenter.sso".equals(intent.getAction()) && OTHER.equals(intent.getPackage())) {
                return intent;
            }
        }
        return null;
    }
}
