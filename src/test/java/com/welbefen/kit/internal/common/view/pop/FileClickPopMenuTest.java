/*
 * Checks the file pop menu in the kit's uploaded-files list under Robolectric. A seeded file is
 * given a relative online-view path, the user signs in, the list opens, and a tap on the file
 * raises its pop menu. The test then checks that the cloud-save button is hidden and that the
 * online-view button starts the web activity, pointed at the server's base URL joined to that
 * path.
 */
package com.welbefen.kit.internal.common.view.pop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.DownloadedFileActivity;
import com.welbefen.kit.internal.common.KitCommonTests;
import com.welbefen.kit.plugin.web.MXWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class FileClickPopMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** A previewable file in "my files" offers the online view, which opens its preview page; no cloud drive without a licence. */
    @Test
    public void opensTheOnlinePreviewOfAFile() {
        JSONObject file = KitCommonTests.file(1001, "方案.docx", "方案");
        file.put("owa_url", "/owa/view/" + file.getString("id"));
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(app).viewUploadedFile();
        DownloadedFileActivity screen = host.waitFor(DownloadedFileActivity.class);
        KitCommonTests.click(host, screen.findViewById(R.id.xlist), "方案.docx");

        View menu = KitCommonTests.popup();
        assertEquals(View.GONE, menu.findViewById(R.id.btn_storage_save).getVisibility());
        menu.findViewById(R.id.remote_view_btn).performClick();
        // Takes the next intent the app recorded as started, so the click must have started the
        // web page by the time performClick returns.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(MXWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Backend.server().baseUrl() + "/owa/view/" + file.getString("id"), web.getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }
}
