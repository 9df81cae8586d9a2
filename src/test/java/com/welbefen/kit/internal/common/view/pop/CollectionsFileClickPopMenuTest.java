/*
 * Tests downloading a favourite file from the favourites screen. The test seeds a server file and
 * a favourite pointing at it, signs in, and opens favourites through MXAPI.viewFavorite. It clicks
 * the file's row and presses download in the popup, then checks the downloaded content, the
 * FileDBService record and the completion notification.
 */
package com.welbefen.kit.internal.common.view.pop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.KitCommonTests;
import com.welbefen.kit.internal.common.MXCollectionActivity;
import com.welbefen.kit.internal.core.service.FileDBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class CollectionsFileClickPopMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** A favourite file's download is fetched by URL into the download folder, with a notification, and recorded. */
    @Test
    public void downloadsAFavouriteFileWithANotification() throws Exception {
        // The third argument is the file's content, as the assertion on the saved bytes shows.
        JSONObject file = KitCommonTests.file(1002, "预算表.xlsx", "预算");
        JSONObject item = KitCommonTests.favourite("1001", "预算表");
        // These fields turn the favourite into a file item pointing at the seeded file's id, name
        // and URLs.
        item.put("message_type", "file");
        item.put("file_id", file.get("id"));
        item.put("file_name", "预算表.xlsx");
        item.put("download_url", file.getString("download_url"));
        item.put("owa_url", "/owa/view/" + file.getString("id"));
        // Permission and a mounted external-storage state are set before the download starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(app).viewFavorite();
        ListView list = host.waitFor(MXCollectionActivity.class).findViewById(R.id.list);
        KitCommonTests.click(host, list, "预算表.xlsx");
        KitCommonTests.popup().findViewById(R.id.download_btn).performClick();

        // The file is expected directly under the download root, named as in the favourite.
        File saved = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), "预算表.xlsx");
        // Waits for exactly one record for user 1001 whose name matches 预算.
        host.until(() -> FileDBService.getInstance(app).fuzzyQueryFileByName(1001, "预算表").size() == 1, 10000, "the download");
        assertEquals("预算", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is polled until it has a title, then read once it is final.
        host.until(() -> shadowOf(notifications).getNotification(998876).extras.getString(Notification.EXTRA_TITLE) != null, 10000, "the notification");
        Notification done = shadowOf(notifications).getNotification(998876);
        assertEquals("预算表.xlsx", done.extras.getString(Notification.EXTRA_TITLE));
        // The completed notification shows the file name as title and the completion message as
        // text.
        assertEquals(app.getString(R.string.mx_notification_file_download_complete_message), done.extras.getString(Notification.EXTRA_TEXT));
    }
}
