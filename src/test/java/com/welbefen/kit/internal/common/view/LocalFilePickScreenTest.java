/*
 * Tests the picker's local-files tab. The test writes 周报.txt into a "docs" folder under the app's
 * external files dir and starts FilePickerActivity with "StartDirectory" pointing at that folder's
 * parent. It switches to the local tab by its label, opens "docs", ticks the file, and checks that
 * the returned path is the file's absolute path.
 */
package com.welbefen.kit.internal.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.KitCommonTests;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class LocalFilePickScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The picker's second tab browses the device's folders; a file chosen in a sub-folder is returned. */
    @Test
    public void browsesIntoAFolderAndPicksAFile() throws Exception {
        File docs = new File(app.getExternalFilesDir(null), "docs");
        docs.mkdirs();
        File report = new File(docs, "周报.txt");
        Files.write(report.toPath(), "本周工作".getBytes("UTF-8"));
        SignIn.as(host, "zhangsan", "zs123456");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // StartDirectory is the parent of docs, so the first listing must show "docs" as a row to
        // click into.
        caller.startActivityForResult(new Intent(caller, FilePickerActivity.class)
                .putExtra("StartDirectory", docs.getParent()), 7);
        FilePickerActivity picker = host.waitFor(FilePickerActivity.class);

        // The tab is found by its string-resource text inside file_pick_switcher, then clicked.
        KitCommonTests.find(picker.findViewById(R.id.file_pick_switcher), app.getString(R.string.mx_file_pick_tab_local)).performClick();
        // One host step is taken before reading local_file_list, so the tab switch has taken
        // effect.
        host.step();
        ListView files = picker.findViewById(R.id.local_file_list);
        // Clicking the folder row opens it. The next click relies on the folder's own listing.
        KitCommonTests.click(host, files, "docs");
        KitCommonTests.click(host, files, "周报.txt");
        picker.findViewById(R.id.file_selected_size_btn).performClick();

        FilePickerParcelObject chosen = shadowOf(picker).getResultIntent().getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
        // The returned path must equal the absolute path of the file written above.
        assertEquals(Collections.singletonList(report.getAbsolutePath()), chosen.filePaths);
    }
}
