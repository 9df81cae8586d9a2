package com.welbefen.kit.internal.common.view;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.KitCommonTests;
import com.welbefen.kit.internal.contact.WorkCircleMyFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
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
        assertFalse(KitCommonTests.shows(files, "差旅制度.txt"));
    }
}
