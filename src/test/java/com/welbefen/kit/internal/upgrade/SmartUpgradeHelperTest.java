package com.welbefen.kit.internal.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.KitLogin;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SmartUpgradeHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final StringBuilder events = new StringBuilder();

    /** The app store's new version is downloaded, checked against its fingerprint and handed to the installer; a second run installs the same file without downloading it again. */
    @Test
    public void theNewVersionIsDownloadedCheckedAndInstalledOnce() throws Exception {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        byte[] apk = "expense app version 2".getBytes(StandardCharsets.UTF_8);
        AppUpgradeInfo info = version2(apk);
        info.setUpgrade_url(serve("expense-2.apk", apk));

        new SmartUpgradeHelper(app, info, app301()).startDownload(false, listener());
        untilInstalled();
        assertEquals("start downloaded installed ", events.toString());
        assertEquals("application/vnd.android.package-archive", installer().getType());

        new SmartUpgradeHelper(app, info, app301()).startDownload(false, listener());
        assertEquals("start downloaded installed installed ", events.toString());
        assertEquals("application/vnd.android.package-archive", installer().getType());
    }

    /** With the installed version's package kept, the store's bsdiff patch is downloaded, applied to it, checked against the new version's fingerprint and installed. */
    @Test
    public void aPatchUpgradeBuildsTheNewVersionFromTheInstalledOne() throws Exception {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.expense";
        installed.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(installed);
        byte[] old = "expense app version 1, with its forms and its icons".getBytes(StandardCharsets.UTF_8);
        byte[] apk = "expense app version 2, with its forms, its icons and reports".getBytes(StandardCharsets.UTF_8);
        File kept = new File(AppcenterUtils.getAndroidAppInstallRoot() + "301", "1.apk");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), old);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(old, apk, patch);
        AppUpgradeInfo info = version2(apk);
        info.setSmartUpgrade(true);
        info.setSmart_url(serve("expense-1-2.patch", patch.toByteArray()));

        new SmartUpgradeHelper(app, info, app301()).startDownload(false, listener());
        untilInstalled();
        assertEquals("start downloaded installed ", events.toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(kept.getParentFile(), "2.apk").toPath()));
        assertEquals("application/vnd.android.package-archive", installer().getType());
    }

    /** A file at the stand-in; its download path. */
    private static String serve(String name, byte[] data) {
        Store store = Backend.server().store();
        JSONObject file = new JSONObject();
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
        info.setFingerprint(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        return info;
    }

    private static AppInfo app301() {
        AppInfo app301 = new AppInfo();
        app301.setApp_id("301");
        app301.setPackage_name("com.example.expense");
        app301.setVersion_code(2);
        return app301;
    }

    /** The installer is another app: the main looper runs alone here, so its intent stays recorded. */
    private void untilInstalled() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !events.toString().endsWith("installed ") && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Intent installer() {
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no installer started");
    }

    private AppCenterManager.OnAPPUpgradeListener listener() {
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
