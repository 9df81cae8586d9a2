package com.welbefen.kit.ui.appcenter.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.plugin.test.ShowParamsActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.MXAppCenterActivity;
import com.welbefen.kit.ui.appcenter.StoreApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppHost;

/** Opening apps by "launchApp://" addresses, as the chat, circle and web pages do. */
@RunWith(RobolectricTestRunner.class)
public class UrlAppLaunchHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** An app id with parameters opens the web app, the parameters handed on as its data. */
    @Test
    public void opensAWebAppByItsIdWithTheParameters() {
        MXAppCenterActivity grid = StoreApps.openGrid(host);
        // The part after '?' is expected verbatim, "dept=110", as the web screen's data.
        MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(grid, "launchApp://notice?dept=110");
        MXWebActivity web = host.waitFor(MXWebActivity.class);
        assertEquals("dept=110", web.getIntent().getStringExtra("mx_data"));
    }

    /** An installed native plugin gets its configured parameters and the address's parameters. */
    @Test
    public void runsANativePluginWithTheAddressParameters() {
        // Adds a native plugin entry to the backend store with configured parameters "g=1". The
        // finally block removes it so later tests don't see it.
        JSONObject plugin = StoreApps.plugin("paramtest", "参数测试", "native", "com.welbefen.kit.plugin.test.TestPlugin", "g=1");
        try {
            MXAppCenterActivity grid = StoreApps.openGrid(host);
            // The launch is only tried once the plugin counts as installed, waiting up to 10
            // seconds.
            host.until(() -> AppcenterUtils.isPluginAppInstalled(app, "paramtest"), 10000, "the plugin installed");
            MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(grid, "launchApp://paramtest?x=1");
            ShowParamsActivity shown = host.waitFor(ShowParamsActivity.class);
            // The three text views keep the two parameter sources apart: tv_params holds the
            // plugin's configured "g=1", tv_extparams holds the address's "x=1".
            assertEquals("paramtest", ((TextView) shown.findViewById(R.id.tv_appid)).getText().toString());
            assertEquals("g=1", ((TextView) shown.findViewById(R.id.tv_params)).getText().toString());
            assertEquals("x=1", ((TextView) shown.findViewById(R.id.tv_extparams)).getText().toString());
        } finally {
            StoreApps.remove(plugin);
        }
    }

    /** An app the user has not added is not opened: the caller hears of the failure and the user is told to add it. */
    @Test
    public void anAppNotAddedFailsTheLaunch() {
        MXAppCenterActivity grid = StoreApps.openGrid(host);
        MXAppInfo meeting = new MXAppInfo();
        meeting.setAppID("meeting");
        // A one-element array lets the anonymous callback hand its result back, since a captured
        // local must be effectively final.
        final String[] failure = new String[1];
        MXUIEngine.getInstance().getAppCenterManager().launchAppInfo(grid, meeting, null, new AppLaunchCallback() {
            @Override
            public void onAppNeedInstall(MXAppInfo appInfo) {
            }

            @Override
            public void onAppNeedUpgrade(MXAppInfo appInfo) {
            }

            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(MXError error) {
                failure[0] = error.getMessage();
            }
        });
        // Checked right after the call with no waiting, so the failure has to be reported before
        // launchAppInfo returns.
        assertEquals("Launch Fail.", failure[0]);
        assertEquals(app.getString(R.string.mx_app_store_app_install_alert), ShadowToast.getTextOfLatestToast());
    }
}
