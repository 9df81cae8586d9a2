/*
 * Tests the file list embedded in WorkCircleMyFileActivity, taken as the first child of its
 * contact_detail_content container. The first test checks that a file of the signed-in person
 * shows and another file does not. The second adds 20 files for owner 1001 to the backend's
 * kitFiles list, so that 20 loaded files count as the first page. It makes one load-more fail with
 * no active network, then checks that the next load-more still brings in 季度报告.txt.
 */
package com.welbefen.kit.internal.common.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.KitCommonTests;
import com.welbefen.kit.internal.contact.WorkCircleMyFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class DetailFileListScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The embedded file list of a person shows that person's files from the server only. */
    @Test
    public void listsThePersonsFiles() {
        SignIn.as(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, WorkCircleMyFileActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        WorkCircleMyFileActivity screen = host.waitFor(WorkCircleMyFileActivity.class);
        DetailFileListScreen files = (DetailFileListScreen) ((ViewGroup) screen.findViewById(R.id.contact_detail_content)).getChildAt(0);
        host.until(() -> KitCommonTests.shows(files, "季度报告.txt"), 10000, "the files");
        // Checked after the list has loaded, so the file's absence is not only a page not yet
        // shown.
        assertFalse(KitCommonTests.shows(files, "差旅制度.txt"));
    }

    /** A page that fails to load (no network) is asked for again by the next load-more, so none of the person's files is skipped. */
    @Test
    public void aPageThatFailedToLoadIsLoadedNextTime() {
        List<JSONObject> added = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            added.add(KitCommonTests.file(1001, "记录" + i + ".txt", "第" + i + "份"));
        }
        // finally removes the added records from the store's list even when an assertion fails, so
        // later tests see the store without them.
        try {
            SignIn.as(host, "zhangsan", "zs123456");
            app.startActivity(new Intent(app, WorkCircleMyFileActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            WorkCircleMyFileActivity screen = host.waitFor(WorkCircleMyFileActivity.class);
            DetailFileListScreen files = (DetailFileListScreen) ((ViewGroup) screen.findViewById(R.id.contact_detail_content)).getChildAt(0);
            // The test treats 20 loaded files as the full first page.
            host.until(() -> files.getFiles().size() == 20, 10000, "the first page");
            XListView list = files.findViewById(R.id.xlist);

            ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is kept so it can be put back after the failing load-more.
            NetworkInfo online = network.getActiveNetworkInfo();
            // With no active network the next load-more fails.
            shadowOf(network).setActiveNetworkInfo(null);
            KitCommonTests.loadMore(host, list);
            shadowOf(network).setActiveNetworkInfo(online);
            KitCommonTests.loadMore(host, list);

            // 季度报告.txt is found only if the page that failed was requested again rather than
            // skipped.
            assertTrue(files.getFiles().stream().anyMatch(f -> "季度报告.txt".equals(f.getName())));
        } finally {
            Backend.server().store().list("kitFiles").removeAll(added);
        }
    }
}
