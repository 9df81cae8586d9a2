/*
 * Tests the AppCenterAutoDownHelper singleton, which downloads and installs plugin packages one
 * after another. Each test registers an OnAPPUpgradeListener for each app id. It then starts a
 * download with an AppUpgradeInfo that names the package URL and an AppInfo of plugin type. The
 * listeners append words to the shared events buffer, and the tests poll that buffer for install
 * and progress marks. One test signs out inside the first plugin's install to check that the next
 * download still runs. The other serves a package slowly from a local HttpServer to check that
 * progress is reported.
 */
package com.welbefen.kit.ui.appcenter.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.welbefen.kit.KitLogin;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.StoreApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The app center's plugin downloads, one after the other. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterAutoDownHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * A synchronized StringBuffer, since listener callbacks and the polling test thread both use
     * it.
     */
    private final StringBuffer events = new StringBuffer();

    /** A plugin whose install ends after the user signed out does not hold up the next plugin's download. */
    @Test
    public void aPluginInstalledAfterSigningOutLetsTheNextOneDownload() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // Both plugins are added to the server store as html5 packages so their package paths
        // resolve; the finally block removes them.
        JSONObject notes = StoreApps.plugin("notes", "笔记", "html5", null, null);
        JSONObject todo = StoreApps.plugin("todo", "待办", "html5", null, null);
        try {
            AppCenterAutoDownHelper helper = AppCenterAutoDownHelper.getInstance();
            // Only the notes listener signs out, when its install begins.
            helper.addDownListener("notes", listener("notes", true));
            helper.addDownListener("todo", listener("todo", false));
            helper.startPluginAutoDown(app, upgrade("notes"), plugin("notes"));
            // The first install must still finish and report installed, even though the user
            // signed out during it.
            host.until(() -> events.toString().contains("notes installed"), 10000, "the first plugin");

            // Signs in again after the cache was cleared, so the second download runs for a
            // signed-in user.
            assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
            helper.startPluginAutoDown(app, upgrade("todo"), plugin("todo"));
            // The second plugin's install mark must arrive within 10 seconds, which fails if the
            // first plugin's ending left the helper busy.
            host.until(() -> events.toString().contains("todo installed"), 10000, "the second plugin");
        } finally {
            StoreApps.remove(notes);
            StoreApps.remove(todo);
        }
    }

    /** A package that arrives one percent at a time still has its progress shown now and then. */
    @Test
    public void aPackageArrivingSlowlyReportsProgress() throws IOException {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // Port 0 lets the system choose a free port, which is read back from getAddress for the
        // URL.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/album.zip", exchange -> {
            // Declares 100 × 1024 = 102400 bytes up front, so each 1024-byte write below is one
            // percent of the total.
            exchange.sendResponseHeaders(200, 100 * 1024);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    // At 50 ms per kilobyte the whole body takes about 5 seconds, inside the
                    // 20-second wait.
                    Thread.sleep(50);
                }
            } catch (InterruptedException e) {
                // The exchange handler may throw only IOException, so the interrupt is wrapped in
                // one.
                throw new IOException(e);
            }
        });
        slow.start();
        try {
            AppUpgradeInfo upgrade = upgrade("album");
            // Replaces the store-relative path with the full URL of the slow local server.
            upgrade.setUpgrade_url("http://127.0.0.1:" + slow.getAddress().getPort() + "/album.zip");
            AppCenterAutoDownHelper.getInstance().addDownListener("album", listener("album", false));
            AppCenterAutoDownHelper.getInstance().startPluginAutoDown(app, upgrade, plugin("album"));
            host.until(() -> events.toString().contains("album installed"), 20000, "the download");
            // Checked after the install; a single progress call anywhere in the buffer is enough.
            assertTrue(events.toString(), events.toString().contains("album progress"));
        } finally {
            // stop(0) closes the server at once, without a delay for open exchanges.
            slow.stop(0);
        }
    }

    /** The store's version 1 of the plugin, as its package. */
    private static AppUpgradeInfo upgrade(String appId) {
        // Version code 1 matches the version_code that StoreApps.plugin writes for each plugin.
        AppUpgradeInfo info = new AppUpgradeInfo();
        info.setApp_id(appId);
        info.setVersion_code(1);
        // A path relative to the server, used unchanged in the first test and replaced in the
        // second.
        info.setUpgrade_url("/api/v1/appstore/apps/" + appId + "/package");
        return info;
    }

    private static AppInfo plugin(String appId) {
        AppInfo info = new AppInfo();
        info.setApp_id(appId);
        info.setType(MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN);
        return info;
    }

    /** Writes the plugin's start and install; signsOut: the user signs out as the install begins. */
    private AppCenterManager.OnAPPUpgradeListener listener(final String appId, final boolean signsOut) {
        return new AppCenterManager.OnAPPUpgradeListener() {
            @Override
            public void onGetUpdateInfoSuccess(AppUpgradeInfo upgradeInfo) {
            }

            @Override
            public void onUpdateFail(String app_id, MXError error) {
                // Failures are recorded as well, so a failed download shows in the buffer the
                // asserts print.
                events.append(appId).append(" failed ");
            }

            @Override
            public void onStart(String app_id) {
                events.append(appId).append(" start ");
            }

            @Override
            public void onProgressUpdate(int progress, String app_id) {
                events.append(appId).append(" progress ");
            }

            @Override
            public void onDownloadComplete(String app_id) {
            }

            @Override
            public void onStartInstall(String app_id) {
                if (signsOut) {
                    // Clearing the cache signs the user out in the middle of the install, which is
                    // the case the first test is about.
                    MXCacheManager.getInstance().clearCache(app);
                }
            }

            @Override
            public void onInstallComplete(String app_id) {
                events.append(appId).append(" installed ");
            }
        };
    }
}
