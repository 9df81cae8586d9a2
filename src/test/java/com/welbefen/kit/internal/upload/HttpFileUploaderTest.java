/*
 * Checks that a file uploaded through LogUploader by a logged-in user is stored at the test
 * backend under the given display name with its exact bytes. The test logs in, writes random bytes
 * to a temp file, and starts the upload with a callback that appends each event to a list. It then
 * polls that list until "complete" appears. The first recorded entry is parsed as a JSON array,
 * and the id of its first object finds the stored record.
 */
package com.welbefen.kit.internal.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.KitLogin;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.utils.logutils.LogUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.Backend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class HttpFileUploaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** A file of several 20 KB segments goes up one segment after another and arrives whole. */
    @Test
    public void aFileOfSeveralSegmentsArrivesWhole() throws Exception {
        // If the login does not reach the ready state, this assertion stops the test before any
        // upload starts.
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // 50 * 1024 + 7 = 51207 bytes, which is not a whole multiple of 1024; split into 20 KB
        // segments, that is two full 20480-byte segments and a 10247-byte tail.
        byte[] content = new byte[50 * 1024 + 7];
        // A fixed seed gives the same content on every run, so a failure can be reproduced.
        new Random(7).nextBytes(content);
        File file = File.createTempFile("device", ".zip");
        Files.write(file.toPath(), content);
        final List<String> events = new ArrayList<>();
        // The stored name is expected to be the display name passed here, not the temp file's
        // random name.
        LogUploader.getInstance().upload(app, null, file.getAbsolutePath(), "device-logs.zip", new HttpFileUploader.UploadCallback() {
            @Override
            public void onProgress(UploadFileWrapper fileInfo) {
            }

            @Override
            public void onSingleComplete(UploadFileWrapper fileInfo, String fileKey) {
                // Records the key from a single completion; the lookup below parses the first
                // recorded entry as a JSON array of file objects.
                events.add(fileKey);
            }

            @Override
            public void onComplete(UploadFileWrapper fileInfo) {
                events.add("complete");
            }

            @Override
            public void onFail(UploadFileWrapper fileInfo, MXError err) {
                // A failure is recorded but does not end the wait, so a failed upload shows up as
                // the 20000 ms timeout below.
                events.add("fail " + err.getMessage());
            }

            @Override
            public void onReupload(UploadFileWrapper fileInfo) {
                events.add("reupload");
            }
        });
        host.until(() -> events.contains("complete"), 20000, "the upload");
        // events.get(0) is a file key only if no fail or reupload event was recorded before it.
        JSONObject stored = Backend.server().store().find("kitFiles", "id",
                com.alibaba.fastjson.JSON.parseArray(events.get(0)).getJSONObject(0).getString("id"));
        assertEquals("device-logs.zip", stored.getString("name"));
        assertArrayEquals(content, (byte[]) stored.get("data"));
    }
}
