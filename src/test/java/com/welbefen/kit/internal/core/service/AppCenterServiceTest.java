package com.welbefen.kit.internal.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.welbefen.kit.KitLogin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AppCenterServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The user's app list comes back after the user has signed out: the caller still gets it. */
    @Test
    public void reportsTheAppsThatArriveAfterSignOut() throws InterruptedException {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        UserIdentity identity = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity();
        final Object[] result = new Object[1];
        AppCenterController.getInstance().loadCurrentNetworkApps(app, identity.getId(), identity.getNetwork_id(), new WBViewCallBack(app) {
            @Override
            public void success(Object apps) {
                result[0] = apps;
            }

            @Override
            public void failure(MXError error) {
                result[0] = error;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        MXKit.getInstance().clear(app);

        host.until(() -> result[0] != null, 10000, "the app list");
        assertTrue(String.valueOf(result[0]), result[0] instanceof List && !((List<?>) result[0]).isEmpty());
    }
}
