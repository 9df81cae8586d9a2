/*
 * Tests DownloadedFileActivity in its two modes. viewUploadedFile lists files from the server, and
 * viewDownloadedFile lists files recorded locally. Downloads go through DownloaderManager into the
 * kit's download root, and FileDBService holds the record of each one, so tests wait on that
 * record before looking at files. KitCommonTests creates server files and finds, clicks and
 * long-presses list rows by name. Opened files are checked from the intents Robolectric records,
 * through getNextStartedActivity or the host's started list. The delete paths are confirmed on the
 * server store or in the local records.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.FileDBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadedFileActivityTest {
    /**
     * The Robolectric application, used as the context for the kit's singletons and for reading
     * started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /**
     * Reads a whole file as UTF-8, so downloaded content can be compared with the text the server
     * was given.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** "My files" lists the user's uploads from the server; a tap downloads one, a long press deletes one on the server. */
    @Test
    public void myUploadedFilesDownloadAndDelete() throws Exception {
        // A spare upload owned by user 1001 is created for deletion, so the seeded files stay
        // untouched; its returned JSON gives the id for the final store check.
        JSONObject spare = KitCommonTests.file(1001, "旧草稿.txt", "草稿");
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(app).viewUploadedFile();
        DownloadedFileActivity screen = host.waitFor(DownloadedFileActivity.class);
        ListView list = screen.findViewById(R.id.xlist);
        KitCommonTests.row(host, list, "季度报告.txt");
        // position returns -1 for a name not among the list's rows, so 差旅制度.txt must not appear in
        // this list.
        assertEquals(-1, KitCommonTests.position(list, "差旅制度.txt"));

        // The row must show the mx_my_loadup_circle string filled with the group name "办公室群".
        assertTrue(KitCommonTests.shows(KitCommonTests.row(host, list, "季度报告.txt"),
                app.getString(R.string.mx_my_loadup_circle, "办公室群")));
        KitCommonTests.click(host, list, "季度报告.txt");
        // The click raises a confirmation, and ok accepts it before the download starts.
        KitCommonTests.ok();
        // The local path is built by plain concatenation, so the download root is expected to end
        // with a separator.
        File local = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + "季度报告.txt");
        // Here the download record is looked up by its download URL; the other tests look it up by
        // the FilePO.
        host.until(() -> FileDBService.getInstance(app).isExistTheFile("/api/v1/files/21/download"), 10000, "the download");
        assertEquals("第一季度工作报告", read(local));

        // A long press opens a pop-up whose delete_btn removes the upload.
        KitCommonTests.longClick(host, list, "旧草稿.txt");
        host.step();
        KitCommonTests.popup().findViewById(R.id.delete_btn).performClick();
        host.until(() -> KitCommonTests.position(list, "旧草稿.txt") < 0, 10000, "the file to go");
        // The record must be gone from the server store, not just from the list.
        assertNull(Backend.server().store().find("kitFiles", "id", spare.get("id")));
    }

    /** Downloaded files are listed from the local store, searched by name, opened by type and deleted. */
    @Test
    public void downloadedFilesListSearchOpenAndDelete() throws Exception {
        SignIn.as(host, "zhangsan", "zs123456");
        FilePO minutes = new FilePO();
        minutes.setId(23);
        minutes.setName("会议纪要.txt");
        minutes.setContent_type("text/plain");
        minutes.setCreator_id(1002);
        minutes.setDownload_url("/api/v1/files/23/download");
        // The download is started directly through DownloaderManager, so the list is filled from
        // local records rather than from the server.
        DownloaderManager.getInstance(app).startDownload(minutes, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        host.until(() -> FileDBService.getInstance(app).isExistTheFile(minutes), 10000, "the download");

        MXAPI.getInstance(app).viewDownloadedFile();
        DownloadedFileActivity screen = host.waitFor(DownloadedFileActivity.class);
        ListView list = screen.findViewById(R.id.xlist);
        KitCommonTests.row(host, list, "会议纪要.txt");

        ((EditText) screen.findViewById(R.id.searchName)).setText("季度");
        // No downloaded name contains "季度", so the nodata view must appear.
        host.until(() -> screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE, 10000, "no match");
        ((EditText) screen.findViewById(R.id.searchName)).setText("纪要");
        KitCommonTests.click(host, list, "会议纪要.txt");
        // A text file opens in an outside viewer; the intent is taken from Robolectric's record of
        // started activities.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().toString().startsWith("content://"));

        KitCommonTests.longClick(host, list, "会议纪要.txt");
        host.step();
        KitCommonTests.popup().findViewById(R.id.delete_btn).performClick();
        host.until(() -> KitCommonTests.position(list, "会议纪要.txt") < 0, 10000, "the file to go");
        // The records are listed by user 1001 even though the file's creator is 1002, so the list
        // holds what the signed-in account downloaded; it must now be empty.
        assertTrue(FileDBService.getInstance(app).getDownloadedFileByUser(1001).isEmpty());
    }

    /** A downloaded image opens full screen from its local copy; a downloaded video goes to a video player. */
    @Test
    public void opensDownloadedImagesAndVideosByType() {
        ImageLoader.getInstance().destroy(); // bound to an earlier test's cache folder
        JSONObject image = KitCommonTests.image(1002, "现场.png");
        JSONObject video = KitCommonTests.file(1002, "巡检.mp4", "视频");
        SignIn.as(host, "zhangsan", "zs123456");
        String root = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
        // Both files are downloaded one after the other, each waited for before the next; the
        // reference comparison with image picks the catalog and content type.
        for (JSONObject served : new JSONObject[]{image, video}) {
            FilePO file = new FilePO();
            file.setId(served.getIntValue("id"));
            file.setName(served.getString("name"));
            file.setCatalog(served == image ? "image" : "video");
            file.setContent_type(served == image ? "image/png" : "video/mp4");
            file.setCreator_id(1002);
            file.setDownload_url(served.getString("download_url"));
            DownloaderManager.getInstance(app).startDownload(file, root);
            host.until(() -> FileDBService.getInstance(app).isExistTheFile(file), 10000, "the download");
        }

        MXAPI.getInstance(app).viewDownloadedFile();
        ListView list = host.waitFor(DownloadedFileActivity.class).findViewById(R.id.xlist);
        KitCommonTests.click(host, list, "巡检.mp4");
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertTrue(player.getData().getPath().endsWith("巡检.mp4"));

        // An image instead opens in the kit's own ImageDetailsActivity.
        KitCommonTests.click(host, list, "现场.png");
        ImageDetailsActivity screen = host.waitFor(ImageDetailsActivity.class);
        ImageUrl shown = ((java.util.List<ImageUrl>) screen.getIntent().getSerializableExtra("image_urls")).get(0);
        assertEquals("file://" + root + "现场.png", shown.getOrignalUrl());
    }

    /** A listed download whose local copy was removed is fetched again, after the user agrees, and then opened. */
    @Test
    public void downloadsAgainAFileGoneFromTheDisk() throws Exception {
        SignIn.as(host, "zhangsan", "zs123456");
        FilePO minutes = new FilePO();
        minutes.setId(23);
        minutes.setName("会议纪要.txt");
        minutes.setContent_type("text/plain");
        minutes.setDownload_url("/api/v1/files/23/download");
        File local = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + "会议纪要.txt");
        DownloaderManager.getInstance(app).startDownload(minutes, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        host.until(() -> FileDBService.getInstance(app).isExistTheFile(minutes), 10000, "the download");
        // delete returning true proves the copy existed, and it leaves a record that points at a
        // missing file.
        assertTrue(local.delete());

        MXAPI.getInstance(app).viewDownloadedFile();
        ListView list = host.waitFor(DownloadedFileActivity.class).findViewById(R.id.xlist);
        KitCommonTests.click(host, list, "会议纪要.txt");
        // The user agrees to the download again; the file is then opened once it arrives.
        KitCommonTests.ok();
        // Intents are read from the host's started list, and the last one must be an ACTION_VIEW.
        host.until(() -> !host.started.isEmpty() && Intent.ACTION_VIEW.equals(host.started.get(host.started.size() - 1).getAction()), 10000, "the opened file");
        assertEquals("text/plain", host.started.get(host.started.size() - 1).getType());
        // The file must be back on disk and non-empty.
        assertTrue(read(local).length() > 0);
    }

    /** "My files" shows 20 files a page; scrolling to the end loads the next page, which holds the older ones. */
    @Test
    public void myFilesComeInPages() {
        // Twenty new uploads by user 1002 are added to the seeded ones, which fills one page of
        // 20.
        for (int i = 1; i <= 20; i++) {
            KitCommonTests.file(1002, "报表" + i + ".txt", "数据" + i);
        }
        SignIn.as(host, "lisi", "ls123456");
        MXAPI.getInstance(app).viewUploadedFile();
        DownloadedFileActivity screen = host.waitFor(DownloadedFileActivity.class);
        ListView list = screen.findViewById(R.id.xlist);
        KitCommonTests.row(host, list, "报表20.txt");
        // The list wraps its adapter in a HeaderViewListAdapter, so the count is read from the
        // wrapped one: exactly 20 rows before any further page.
        assertEquals(20, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals(-1, KitCommonTests.position(list, "差旅制度.txt"));

        KitCommonTests.row(host, list, "报表1.txt");
        // 差旅制度.txt, older than the twenty new files, only appears once the next page has loaded.
        KitCommonTests.row(host, list, "差旅制度.txt");
    }
}
