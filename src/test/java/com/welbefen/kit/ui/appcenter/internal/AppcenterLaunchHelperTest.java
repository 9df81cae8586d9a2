package com.welbefen.kit.ui.appcenter.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.StoreApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** Opening an app from the grid: by its type, behind its password, with its SSO token. */
@RunWith(RobolectricTestRunner.class)
public class AppcenterLaunchHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** A web app opens its address on the kit's server in the web container, and the launch is counted. */
    @Test
    public void opensAWebAppInTheWebContainer() {
        StoreApps.openGrid(host);
        StoreApps.tap(host, "通知公告");
        MXWebActivity web = host.waitFor(MXWebActivity.class);
        assertEquals(Backend.server().baseUrl() + "/web/notice.html", web.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL"));
        host.until(() -> store.find("kitAppLaunches", "id", "9101") != null, 5000, "the launch count");
    }

    /** A plugin web app opens its installed start page, with the settings of its package. */
    @Test
    public void opensAPluginWebAppFromItsInstalledFiles() {
        StoreApps.openGrid(host);
        StoreApps.tap(host, "办公");
        host.waitFor(com.welbefen.kit.ui.appcenter.AppCenterCategoryActivity.class);
        StoreApps.tap(host, "报销");
        MXWebActivity web = host.waitFor(MXWebActivity.class);
        AppPluginConfig config = (AppPluginConfig) web.getIntent().getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
        assertEquals("file://" + AppcenterUtils.getAppPath("expense") + "/www/", config.getAppBasePath());
        assertEquals("index.html", config.getLaunchUrl());
        assertTrue(config.isHideOptionMenu());
    }

    /** A phone app is started by its component, with a fresh SSO token of the server and the login name. */
    @Test
    public void startsAPhoneAppWithItsSsoToken() {
        PackageInfo crm = new PackageInfo();
        crm.packageName = "com.office.crm";
        crm.versionCode = 20;
        shadowOf(app.getPackageManager()).installPackage(crm);
        StoreApps.openGrid(host);
        StoreApps.tap(host, "客户管理");
        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(new ComponentName("com.office.crm", "com.office.crm.MainActivity"), started.getComponent());
        assertEquals(store.find("kitSsoTokens", "appId", "crm").getString("sso_token"), started.getStringExtra("mx_sso_token"));
        assertEquals("zhangsan", started.getStringExtra("mx_login_name"));
    }

    /** An app with a password asks to set one first; once a gesture is set, the right gesture opens it. */
    @Test
    public void anAppBehindThePasswordOpensAfterTheGesture() throws InterruptedException {
        StoreApps.openGrid(host);
        StoreApps.tap(host, "工资条");
        host.until(() -> SignIn.shownDialog() != null, 5000, "the set-password question");
        assertTrue(host.texts().contains(app.getString(R.string.mx_appcenter_password_setting_dialog_description)));
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
        Gestures.set(host, "0124");

        Thread.sleep(1000); // the grid takes one tap a second
        StoreApps.tap(host, "工资条");
        Gestures.draw(host.waitFor(com.welbefen.kit.internal.screenlock.GesturePasswordActivity.class), "0124");
        MXWebActivity web = host.waitFor(MXWebActivity.class);
        assertEquals("http://127.0.0.1/salary/index.html", web.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }
}
