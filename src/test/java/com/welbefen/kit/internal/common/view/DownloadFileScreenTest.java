/*
 * Tests the file picker's downloaded-files list. Each test signs in, downloads file 23 through
 * DownloaderManager into the configured download root, and waits until FileDBService records it.
 * It then opens FilePickerActivity for a result from a bare Activity, ticks rows by their shown
 * name and presses the selected-size button. The result intent carries a FilePickerParcelObject
 * whose index-aligned lists (names, paths, original types, download URLs) are checked entry by
 * entry. The second test also writes mail attachments to the app's external files and records them
 * directly in FileDBService, so three files are listed.
 */
package com.welbefen.kit.internal.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.KitCommonTests;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The picker's first tab lists the downloaded files; the chosen one is returned with its local path. */
    @Test
    public void picksADownloadedFile() {
        signInAndDownloadTheMinutes();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FilePickerActivity.startFilePickActivityForResult(caller, true, 7);
        FilePickerActivity picker = host.waitFor(FilePickerActivity.class);
        // Rows are found by their visible text, so the file name is the only handle on a row.
        KitCommonTests.click(host, picker.findViewById(R.id.overload_file_xlist), "会议纪要.txt");
        // The confirm button finishes the picker, and the result is read back through
        // Robolectric's shadow.
        picker.findViewById(R.id.file_selected_size_btn).performClick();

        // The parcel is stored under the canonical name of its own class.
        FilePickerParcelObject chosen = shadowOf(picker).getResultIntent().getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
        assertEquals(Collections.singletonList("会议纪要.txt"), chosen.fileNames);
        // The expected path is the download root with the name appended directly, matching how the
        // downloader was pointed at that root.
        assertEquals(Collections.singletonList(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + "会议纪要.txt"), chosen.filePaths);
    }

    /** Unticking one of several picked files drops that file's own name, type and address; the others stay paired. */
    @Test
    public void untickingAFileKeepsTheOthersPaired() throws Exception {
        signInAndDownloadTheMinutes();
        // The two attachments are added after the download, so the list holds three entries: the
        // minutes plus 计划.txt and 预算.txt.
        FilePO plan = mailAttachment("计划.txt");
        FilePO budget = mailAttachment("预算.txt");

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FilePickerActivity.startFilePickActivityForResult(caller, true, 7);
        FilePickerActivity picker = host.waitFor(FilePickerActivity.class);
        ListView list = picker.findViewById(R.id.overload_file_xlist);
        // Ticking order is plan, minutes, budget. The expected lists follow that order, with plan
        // first and minutes second.
        KitCommonTests.click(host, list, "计划.txt");
        KitCommonTests.click(host, list, "会议纪要.txt");
        KitCommonTests.click(host, list, "预算.txt");
        // A second click on 预算.txt unticks it. Every one of the four lists must then drop that
        // same entry and keep the rest aligned.
        KitCommonTests.click(host, list, "预算.txt");
        picker.findViewById(R.id.file_selected_size_btn).performClick();

        FilePickerParcelObject chosen = shadowOf(picker).getResultIntent().getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
        assertEquals(Arrays.asList(plan.getLocal_file_path(), MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + "会议纪要.txt"), chosen.filePaths);
        assertEquals(Arrays.asList("计划.txt", "会议纪要.txt"), chosen.fileNames);
        // "6" is the attachment's recorded original type. null belongs to the minutes, whose
        // FilePO never set one.
        assertEquals(Arrays.asList("6", null), chosen.fileOriginalTypes);
        assertEquals(Arrays.asList(plan.getDownload_url(), "/api/v1/files/23/download"), chosen.fileDownLoadUrls);
    }

    /** Signs in as zhangsan and downloads the meeting minutes (file 23) into the download folder. */
    private void signInAndDownloadTheMinutes() {
        // Shared setup for both tests. The download goes to the configured root so the picker's
        // expected path can be built from that root.
        SignIn.as(host, "zhangsan", "zs123456");
        FilePO minutes = new FilePO();
        minutes.setId(23);
        minutes.setName("会议纪要.txt");
        minutes.setDownload_url("/api/v1/files/23/download");
        DownloaderManager.getInstance(app).startDownload(minutes, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        // Waits until the file database knows the file, which is what the picker lists, not just
        // until bytes exist on disk.
        host.until(() -> FileDBService.getInstance(app).isExistTheFile(minutes), 10000, "the download");
    }

    /** A mail attachment saved to the device and recorded as the mail screen records it (original type 6). */
    private FilePO mailAttachment(String name) throws Exception {
        // Writes the file for real under a "mail" folder, so its size comes from disk. It records
        // the file straight into FileDBService, bypassing the downloader.
        File dir = new File(app.getExternalFilesDir(null), "mail");
        dir.mkdirs();
        File saved = new File(dir, name);
        // The content is the name's UTF-8 bytes, which only makes the file non-empty.
        Files.write(saved.toPath(), name.getBytes("UTF-8"));
        FilePO file = new FilePO();
        file.setName(name);
        file.setSize(saved.length());
        // The original type is stored as the string "6", the form the picker returns in
        // fileOriginalTypes.
        file.setOriginal_type(String.valueOf(6));
        file.setDownload_at(System.currentTimeMillis());
        file.setLocal_file_path(saved.getAbsolutePath());
        file.setDownload_url("content://mail/attachment/" + name);
        FileDBService.getInstance(app).saveDownloadedFile(file);
        return file;
    }
}
