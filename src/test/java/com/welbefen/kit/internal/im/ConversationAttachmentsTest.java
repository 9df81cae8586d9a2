package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** Files sent from the chat's panel: they are uploaded, then sent as the message's attachment. */
@RunWith(RobolectricTestRunner.class)
public class ConversationAttachmentsTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** An image picked in the gallery (original size) is uploaded and sent. */
    @Test
    public void sendsAPickedImage() throws IOException {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        File image = new File(chat.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        int before = store.list("chatMessages").size();
        Chat.panel(host, chat, chat.getString(R.string.mx_app_panel_item_picture));
        Intent gallery = shadowOf(chat).peekNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{image.getPath()}).putExtra("IS_ORIGN_IMAGE_ENABLE", true));

        JSONObject file = sentFile(before);
        assertEquals(image.length(), ((byte[]) file.get("data")).length);
    }

    /** A document picked off Wi-Fi is sent once the user confirms the mobile-data prompt, and is listed among the chat's files. */
    @Test
    public void sendsAPickedFileAfterTheMobileDataPrompt() throws IOException {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        File doc = new File(chat.getFilesDir(), "notes.txt");
        Files.write(doc.toPath(), "会议纪要".getBytes(StandardCharsets.UTF_8));
        int before = store.list("chatMessages").size();
        Chat.panel(host, chat, chat.getString(R.string.mx_toast_file));
        Intent picker = shadowOf(chat).peekNextStartedActivityForResult().intent;
        FilePickerParcelObject picked = new FilePickerParcelObject(Collections.singletonList(doc.getPath()),
                Collections.singletonList("notes.txt"), Collections.singletonList("text/plain"), Collections.singletonList(""),
                new boolean[]{false}, new boolean[]{false}, 1);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(), picked));
        host.until(() -> SignIn.shownDialog() != null, 10000, "the mobile-data prompt");
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();

        JSONObject file = sentFile(before);
        assertEquals("notes.txt", file.getString("name"));
        assertTrue(Arrays.equals(Files.readAllBytes(doc.toPath()), (byte[]) file.get("data")));

        chat.findViewById(R.id.right_btn_check_person_detail).performClick();
        host.step();
        host.waitFor(ConversationSettingActivity.class).findViewById(R.id.conversatin_file_image_layout).performClick();
        host.step();
        ConversationFileAndImageActivity files = host.waitFor(ConversationFileAndImageActivity.class);
        host.until(() -> Chat.find(files, "notes.txt") != null, 10000, "the file among the chat's files");
    }

    /** The uploaded file of the first message with an attachment that the user sent after the first "before". */
    private JSONObject sentFile(int before) {
        final JSONObject[] file = new JSONObject[1];
        host.until(() -> {
            for (int i = before; i < store.list("chatMessages").size(); i++) {
                JSONObject message = store.list("chatMessages").getJSONObject(i);
                if ("1001".equals(message.getString("senderId")) && message.getString("file_id") != null) {
                    file[0] = store.find("kitFiles", "id", message.getString("file_id"));
                    return file[0] != null;
                }
            }
            return false;
        }, 20000, "the message with its uploaded file");
        return file[0];
    }
}
