/*
 * Runs DownloaderManager against the test server. Each test signs in and builds a FilePO with an
 * id, a name, a server download path and a listener. The listener appends each event's name to the
 * shared events builder. startDownload saves into the kit's download root, and the test polls
 * events for "completed" or "error". It then checks the file on disk and the status the manager
 * reports.
 */
package com.welbefen.kit.internal.core.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.welbefen.kit.KitLogin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloaderManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * JUnit makes a new instance for each test, so events never carry over between tests.
     */
    private final StringBuilder events = new StringBuilder();

    /** A file of the server is saved in the download folder and listed as downloaded. */
    @Test
    public void aDownloadedFileIsSavedAndRecorded() throws Exception {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        FilePO file = file("21", "季度报告.txt");
        // Downloads into the folder the kit's configuration names.
        DownloaderManager.getInstance(app).startDownload(file, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        // The listener's events are the only sign that the download finished.
        host.until(() -> events.indexOf("completed") >= 0, 10000, "the download");
        // The local path is read from the FilePO after the download, where the manager is expected
        // to have recorded it.
        assertEquals("第一季度工作报告", new String(Files.readAllBytes(new File(file.getLocal_file_path()).toPath()), StandardCharsets.UTF_8));
        // After completion the manager reports the file as downloaded.
        assertEquals(FileStatus.DOWNLOADED, DownloaderManager.getInstance(app).getFileStauts(file));
    }

    /** A file the server does not have fails, leaving nothing behind. */
    @Test
    public void aMissingFileFailsWithoutALocalFile() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        FilePO file = file("99999", "不存在.txt");
        String dir = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
        DownloaderManager.getInstance(app).startDownload(file, dir);
        host.until(() -> events.indexOf("error") >= 0, 10000, "the failure");
        // No file, partial or whole, may be left under the name.
        assertFalse(new File(dir, "不存在.txt").exists());
        // A failed download keeps the file's status at UNDOWNLOAD.
        assertEquals(FileStatus.UNDOWNLOAD, DownloaderManager.getInstance(app).getFileStauts(file));
    }

    private FilePO file(String id, String name) {
        FilePO file = new FilePO();
        // The id comes in as a string and is parsed; a non-numeric id throws
        // NumberFormatException.
        file.setId(Integer.parseInt(id));
        file.setName(name);
        // A path on the server rather than a full URL.
        file.setDownload_url("/api/v1/files/" + id + "/download");
        file.setListener(new DownloaderListener() {
            @Override
            public void start() {
                // Each event ends with a space, and indexOf finds an event name anywhere in the
                // log.
                events.append("start ");
            }

            @Override
            public void progress(long size, long total) {
            }

            @Override
            public void error(String msg) {
                events.append("error ");
            }

            @Override
            public void completed() {
                events.append("completed ");
            }
        });
        return file;
    }
}
