package lorravan.com.componentlibrary.unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import backend.BackendServer;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.activity.ScheduleMainActivity;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.db.DBCipherManager;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** Opening an app of the portal by its code or id, as web pages, news and the app lists do. */
@RunWith(RobolectricTestRunner.class)
public class OpenAppUtilTest {
    private static final byte[] PACKAGE = "meeting package v2".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final BackendServer server = Backend.connect();

    @Test
    public void anAppOpensByItsId() {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        OpenAppUtil.startAppByAppId(main, "202", null, 0);

        assertEquals("202", host.waitFor(ScheduleMainActivity.class).getIntent().getStringExtra("app_id"));
    }

    /** An Android package app that is not installed asks to download; the package is fetched and handed to the installer. */
    @Test
    public void aPackageAppNotYetInstalledIsDownloadedAndInstalled() throws Exception {
        ClientTabActivity main = signInWithMeetingApp();
        OpenAppUtil.startAppByAppCode(main, "app_meeting", null, 0, null);
        assertTrue(host.texts().contains("下载"));
        button("下载").performClick();

        File apk = new File(CommonSettings.DEFAULT_CACHE_FOLDER, "apk/app_meeting_2.apk");
        host.until(() -> !host.started.isEmpty() && "application/vnd.android.package-archive".equals(last().getType()),
                10000, "the installer");
        assertArrayEquals(PACKAGE, Files.readAllBytes(apk.toPath()));
        assertEquals(Intent.ACTION_VIEW, last().getAction());
    }

    /** With an older version installed the user may skip the upgrade and open the installed one. */
    @Test
    public void anOlderInstalledVersionOpensWhenTheUpgradeIsPutOff() {
        ClientTabActivity main = signInWithMeetingApp();
        new AppliationCenterDao(app).updateCurrentVersion(1, 603);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.meeting";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.meeting");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolveInfo("com.example.meeting", "com.example.meeting.Main"));

        OpenAppUtil.startAppByAppCode(main, "app_meeting", null, 0, null);
        assertTrue(host.texts().contains("升级"));
        button("暂不升级").performClick();
        host.step();

        assertEquals("com.example.meeting", last().getComponent().getPackageName());
    }

    /** An app the user no longer has is not opened: the workbench is to be refreshed. */
    @Test
    public void anAppNoLongerGrantedAsksToRefreshTheWorkbench() {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        OpenAppUtil.startAppByAppCode(main, "app_withdrawn", null, 0, null);

        assertTrue(host.texts().contains("该应用访问权限还未获取或已经被收回，确定后程序即将刷新工作台。"));
        assertEquals(ClientTabActivity.class, host.current().getClass());
    }

    /** An app that the portal has stopped (app id 0) is neither offered for download nor opened. */
    @Test
    public void aStoppedAppIsNotOffered() {
        ClientTabActivity main = signInWithMeetingApp();
        for (String table : new String[]{"app_info", "portal_app", "app_version"}) {
            DBCipherManager.getInstance(app).db.execSQL("update " + table + " set app_id = 0 where app_id = 603");
        }
        int started = host.started.size();
        OpenAppUtil.startAppByAppCode(main, "app_meeting", null, 0, null);
        host.step();

        assertEquals("该应用已停用", ShadowToast.getTextOfLatestToast());
        assertFalse(host.texts().contains("下载"));
        assertEquals(started, host.started.size());
    }

    /** Signs in with the portal's meeting app (version 2 of com.example.meeting, its package kept on the server). */
    private ClientTabActivity signInWithMeetingApp() {
        if (server.store().find("bigFiles", "fileId", "meeting-apk") == null) {
            server.store().list("bigFiles").add(new JSONObject().fluentPut("fileId", "meeting-apk")
                    .fluentPut("content", Base64.getEncoder().encodeToString(PACKAGE)));
        }
        PortalApps.add(server.store(), 603, "app_meeting", "会议", 4, "com.example.meeting", 2,
                server.baseUrl() + "/javaapi/filecontroller/download/meeting-apk");
        return SignIn.as(host, "zhangsan", "zs123456");
    }

    /** The button of the shown dialog with that text. */
    private static android.view.View button(String text) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(SignIn.shownDialog().getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof android.widget.Button && text.equals(((android.widget.Button) view).getText().toString())) {
                return view;
            }
            for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views.add(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        throw new AssertionError("no button " + text);
    }

    private Intent last() {
        return host.started.get(host.started.size() - 1);
    }

    private static android.content.pm.ResolveInfo resolveInfo(String packageName, String name) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }
}
