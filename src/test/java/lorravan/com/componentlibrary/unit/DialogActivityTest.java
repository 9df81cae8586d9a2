package lorravan.com.componentlibrary.unit;

import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import backend.BackendServer;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.qike.TennatActivity;
import lorravan.com.qike.UserCenterActivity;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** 立即升级 on the new-version dialog: the new client downloads with its progress shown, then goes to the installer. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    private final AppHost host = new AppHost();
    private final BackendServer server = Backend.connect();

    @Test
    public void theNewClientIsDownloadedWithItsProgressShownAndHandedToTheInstaller() throws Exception {
        byte[] apk = new byte[300 * 1024];
        Arrays.fill(apk, (byte) 7);
        JSONObject file = new JSONObject().fluentPut("fileId", "client-apk").fluentPut("content", Base64.getEncoder().encodeToString(apk));
        server.store().list("bigFiles").add(file);
        JSONObject newer = new JSONObject().fluentPut("version_no", 10228179).fluentPut("env_type", 2)
                .fluentPut("version_name", "1.0.228179").fluentPut("update_desc", "修复已知问题").fluentPut("mustupdated", "0")
                .fluentPut("download_url", server.baseUrl() + "/javaapi/filecontroller/download/client-apk");
        server.store().list("appclient_version").add(newer);
        try {
            ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
            main.callUserMeesageMain();
            host.waitFor(TennatActivity.class).findViewById(R.id.tv_commit).performClick();
            host.waitFor(ClientTabActivity.class).callUserMeesageMain();
            ListView list = host.waitFor(UserCenterActivity.class).findViewById(R.id.lv_portal);
            int row = ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount();
            list.performItemClick(null, row, list.getItemIdAtPosition(row));
            host.until(() -> host.texts().contains("发现新版本 1.0.228179"), 10000, "the upgrade dialog");
            click(SignIn.shownDialog().getWindow().getDecorView(), "立即升级");

            host.until(() -> !host.started.isEmpty() && "application/vnd.android.package-archive".equals(last().getType()),
                    20000, "the installer");
            assertEquals(Intent.ACTION_VIEW, last().getAction());
            assertArrayEquals(apk, Files.readAllBytes(FileUtil.updateFile.toPath()));
            DialogActivity progress = host.waitFor(DialogActivity.class);
            assertTrue(progress.pb.getProgress() > 0);
            assertEquals(progress.pb.getProgress() + "%", progress.pb_text.getText().toString());
        } finally {
            server.store().list("appclient_version").remove(newer);
            server.store().list("bigFiles").remove(file);
        }
    }

    private Intent last() {
        return host.started.get(host.started.size() - 1);
    }
}
