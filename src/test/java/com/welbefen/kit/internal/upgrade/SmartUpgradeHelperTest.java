/*
 * Exercises SmartUpgradeHelper in two ways. Directly, it uses upgrade info whose fingerprint is
 * the MD5 of bytes served from the test backend. Through the app center grid, a store row is
 * switched from a 1.0 entry to 2.0 with patch data, and the downloaded patch file is compared with
 * the server's copy. The events builder records listener callbacks as space-terminated words, so
 * their order can be compared as one string. serve, version2 and app301 build the inputs, while
 * untilInstalled and installer read the outcome from the main looper and the activities the shadow
 * application saw started.
 */
package com.welbefen.kit.internal.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.KitLogin;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.MXAppCenterActivity;
import com.welbefen.kit.ui.appcenter.StoreApps;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SmartUpgradeHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * Events accumulate over the whole test, so after two runs the text reads "start downloaded
     * installed installed ".
     */
    private final StringBuilder events = new StringBuilder();

    /** The app store's new version is downloaded, checked against its fingerprint and handed to the installer; a second run installs the same file without downloading it again. */
    @Test
    public void theNewVersionIsDownloadedCheckedAndInstalledOnce() throws Exception {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        byte[] apk = "expense app version 2".getBytes(StandardCharsets.UTF_8);
        // The fingerprint is computed from the same bytes that serve publishes, so the check after
        // download is expected to pass.
        AppUpgradeInfo info = version2(apk);
        info.setUpgrade_url(serve("expense-2.apk", apk));

        new SmartUpgradeHelper(app, info, app301()).startDownload(false, listener());
        untilInstalled();
        // The first run must report start, download and install in that order, and no failure.
        assertEquals("start downloaded installed ", events.toString());
        // installer consumes started activities as it searches, so this second call finds the
        // installer intent from the second run, not the first again.
        assertEquals("application/vnd.android.package-archive", installer().getType());

        new SmartUpgradeHelper(app, info, app301()).startDownload(false, listener());
        // This run is checked without waiting, so the reuse of the already downloaded file must
        // report installed before startDownload returns, with no new start or download event.
        assertEquals("start downloaded installed installed ", events.toString());
        assertEquals("application/vnd.android.package-archive", installer().getType());
    }

    /**
     * 客户管理 1.0 is installed from the grid; the store then has 2.0 with a bsdiff patch from 1.0: the grid, pulled
     * down, marks it new, and the patch (not the package) is downloaded, applied to the kept 1.0 package and, its
     * fingerprint matching 2.0's, handed to the installer.
     */
    @Test
    public void aPatchUpgradeFromTheGridBuildsTheNewVersionFromTheInstalledOne() throws Exception {
        JSONObject crm = Backend.server().store().find("kitStoreApps", "app_id", "crm");
        // The copy keeps the 2.0 fields. putAll of patch_from then overwrites the live row with
        // the 1.0 fields, so the grid first offers 1.0.
        JSONObject version2 = (JSONObject) crm.clone();
        crm.putAll(crm.getJSONObject("patch_from"));
        try {
            MXAppCenterActivity screen = StoreApps.openGrid(host);
            GridView grid = screen.findViewById(R.id.mx_gridview);
            tapAndConfirm(grid, "10.apk");
            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.office.crm";
            installed.versionCode = 10;
            shadowOf(app.getPackageManager()).installPackage(installed);

            // Putting 2.0 back into the row before the pull lets the refreshed grid see a newer
            // version than the installed versionCode 10.
            crm.putAll(version2);
            Thread.sleep(1000); // the grid takes one tap a second
            View pull = screen.findViewById(R.id.mx_app_center_content);
            long now = SystemClock.uptimeMillis();
            // The drag runs from y 0 to 1000 in steps of 100 at x 100: a down at 0, moves from 100
            // to 900 and an up at 1000, each event recycled after dispatch.
            for (int y = 0; y <= 1000; y += 100) {
                MotionEvent event = MotionEvent.obtain(now, now, y == 0 ? MotionEvent.ACTION_DOWN : y < 1000 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, y, 0);
                pull.onTouchEvent(event);
                event.recycle();
            }
            host.until(() -> StoreApps.cell(grid, "客户管理") != null
                    && StoreApps.cell(grid, "客户管理").findViewById(R.id.app_new_flag).getVisibility() == View.VISIBLE, 10000, "the new-version mark");
            tapAndConfirm(grid, "20.apk");
        } finally {
            crm.putAll(version2);
        }
        // The patch is the kitFiles entry whose download_url equals the row's smart_url. It must
        // match crm_temp.patch byte for byte in the install root's tmp folder.
        byte[] patch = (byte[]) Backend.server().store().find("kitFiles", "download_url", crm.getString("smart_url")).get("data");
        assertArrayEquals(patch, Files.readAllBytes(new File(AppcenterUtils.getAndroidAppInstallRoot() + "tmp", "crm_temp.patch").toPath()));
    }

    /** Taps the app on the grid, OKs the question and waits for the installer to get the package of that name. */
    private void tapAndConfirm(GridView grid, String apk) {
        host.until(() -> StoreApps.cell(grid, "客户管理") != null, 10000, "客户管理");
        View cell = StoreApps.cell(grid, "客户管理");
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        host.until(() -> SignIn.shownDialog() != null, 10000, "the question");
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
        // The wait ends on an ACTION_VIEW intent whose data path ends in /crm/ and the given name,
        // such as /crm/10.apk for the first install and /crm/20.apk for the upgrade.
        host.until(() -> host.started.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()) && i.getData().getPath().endsWith("/crm/" + apk)), 10000, "the installer with " + apk);
    }

    /** A file at the stand-in; its download path. */
    private static String serve(String name, byte[] data) {
        Store store = Backend.server().store();
        JSONObject file = new JSONObject();
        // The store's next id must parse as an integer, or parseInt throws. With id 7 the returned
        // path is /api/v1/files/7/download.
        file.put("id", Integer.parseInt(store.nextId()));
        file.put("name", name);
        file.put("data", data);
        store.list("kitFiles").add(file);
        return "/api/v1/files/" + file.getString("id") + "/download";
    }

    /** The store's version 2 of app 301, with the new package's fingerprint. */
    private static AppUpgradeInfo version2(byte[] apk) throws Exception {
        AppUpgradeInfo info = new AppUpgradeInfo();
        info.setApp_id("301");
        info.setVersion_code(2);
        // The MD5 digest is read as a positive BigInteger and printed as 32 hex digits. The
        // padding keeps leading zero bytes, so a digest starting with byte 0x0a prints "0a..."
        // rather than "a...".
        info.setFingerprint(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        return info;
    }

    private static AppInfo app301() {
        AppInfo app301 = new AppInfo();
        app301.setApp_id("301");
        app301.setPackage_name("com.example.expense");
        // The version code matches the upgrade info's version 2.
        app301.setVersion_code(2);
        return app301;
    }

    /** The installer is another app: the main looper runs alone here, so its intent stays recorded. */
    private void untilInstalled() throws InterruptedException {
        // The main looper is idled every 20 ms until the last event is an install or 10000 ms
        // pass. A timeout returns quietly and leaves the failure to the next assertion.
        for (long end = System.currentTimeMillis() + 10000; !events.toString().endsWith("installed ") && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Intent installer() {
        // Started activities are drained up to the first ACTION_VIEW, and other intents are
        // discarded. An AssertionError is thrown if none remains.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no installer started");
    }

    private AppCenterManager.OnAPPUpgradeListener listener() {
        // Only failure, start, download complete and install complete append words. A "failed "
        // entry would make the event string comparisons fail.
        return new AppCenterManager.OnAPPUpgradeListener() {
            @Override
            public void onGetUpdateInfoSuccess(AppUpgradeInfo upgradeInfo) {
            }

            @Override
            public void onUpdateFail(String app_id, MXError error) {
                events.append("failed ");
            }

            @Override
            public void onStart(String app_id) {
                events.append("start ");
            }

            @Override
            public void onProgressUpdate(int progress, String app_id) {
            }

            @Override
            public void onDownloadComplete(String app_id) {
                events.append("downloaded ");
            }

            @Override
            public void onStartInstall(String app_id) {
            }

            @Override
            public void onInstallComplete(String app_id) {
                events.append("installed ");
            }
        };
    }
}
