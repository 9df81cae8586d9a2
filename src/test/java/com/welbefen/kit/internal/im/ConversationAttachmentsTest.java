package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import backend.KitChatHandler;
import backend.Store;
import testsupport.AppHost;
import testsupport.QueryProvider;
import testsupport.Backend;
import testsupport.SignIn;

/** Files sent from the chat: they are uploaded, then sent as the message's attachment. */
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

        openChatFiles(chat, "notes.txt");
    }

    /** A file of the chat that has neither an online view nor a download address opens nothing when tapped in the chat's files. */
    @Test
    public void tappingAFileWithoutAnAddressInTheChatsFiles() {
        String fileId = store.nextId();
        JSONObject file = new JSONObject();
        file.put("id", fileId);
        file.put("name", "待上传.txt");
        file.put("size", 12);
        file.put("content_type", "text/plain");
        store.list("kitFiles").add(file);
        KitChatHandler.post(Backend.server(), "5001", "1002", "file", "", false, fileId);
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");

        ConversationFileAndImageActivity files = openChatFiles(chat, "待上传.txt");
        View row = Chat.find(files, "待上传.txt");
        ListView list = files.findViewById(R.id.conversation_file_listview);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        host.step();

        assertNull(shadowOf(files).getNextStartedActivity());
        assertTrue(!files.isFinishing());
    }

    /** Holding the talk button for over two seconds records a voice message, which is uploaded and sent. */
    @Test
    public void sendsARecordedVoiceMessage() throws IOException {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        int before = store.list("chatMessages").size();
        chat.findViewById(R.id.message_mode_switch_btn).performClick();
        View talk = chat.findViewById(R.id.voice_record_bt);
        host.until(() -> talk.getWidth() > 0, 5000, "the talk button");
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Robolectric's recorder writes nothing: the test puts the sound in the file being recorded
        File recording = Collections.max(Arrays.asList(chat.getDir("voice", Context.MODE_PRIVATE).listFiles()));
        byte[] sound = "#!AMR\n\u0004\u0001".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(recording.toPath(), sound);
        long held = System.currentTimeMillis() + 2500;
        host.until(() -> System.currentTimeMillis() > held, 5000, "the recording");
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));

        JSONObject file = sentFile(before);
        assertTrue(file.getString("name").endsWith(".amr"));
        assertTrue(Arrays.equals(sound, (byte[]) file.get("data")));
    }

    /** A video recorded on Wi-Fi is uploaded and sent without the mobile-data prompt. */
    @Test
    public void sendsARecordedVideoOnWifi() throws IOException {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        ConnectivityManager network = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        File video = new File(chat.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[2048]);
        int before = store.list("chatMessages").size();
        Chat.panel(host, chat, "录像");
        Intent camera = shadowOf(chat).peekNextStartedActivityForResult().intent;
        assertEquals(ConversationMessageCameraActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("send_file_path", video.getPath()).putExtra("thumbail_path", video.getPath() + ".jpg"));

        assertEquals(2048, ((byte[]) sentFile(before).get("data")).length);
        assertNull(SignIn.shownDialog());
    }

    /**
     * A picture taken just now is offered when the panel opens; edited first (turned, then cropped to
     * the frame), the edited picture is what is uploaded and sent.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendsARecentImageEditedFirst() throws IOException {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        File image = new File(chat.getFilesDir(), "recent.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Recent.path = image.getPath();
        Robolectric.setupContentProvider(Recent.class, "media");
        int before = store.list("chatMessages").size();
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.message_attach_btn).performClick();
        host.step();
        PopupWindow offer = shadowOf(chat.getApplication()).getLatestPopupWindow();
        offer.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        host.step();
        host.waitFor(ConversationRecentImagePreviewActivity.class).findViewById(R.id.media_edit).performClick();
        host.step();
        host.waitFor(ConversationEditImageActivity.class).findViewById(R.id.edit_pic_crop).performClick();
        host.step();
        ConversationCropActivity crop = host.waitFor(ConversationCropActivity.class);
        crop.findViewById(R.id.btn_edit_rotate).performClick();
        View frame = crop.findViewById(R.id.cropmageView);
        host.until(() -> frame.getWidth() > 0, 10000, "the crop view laid out");
        frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
        crop.findViewById(R.id.btn_edit_save).performClick();
        host.step();
        host.waitFor(ConversationEditImageActivity.class).findViewById(R.id.title_save_button).performClick();
        host.step();
        host.waitFor(ConversationRecentImagePreviewActivity.class).findViewById(R.id.media_send).performClick();
        host.step();

        byte[] data = (byte[]) sentFile(before).get("data");
        Bitmap sent = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertTrue(sent.getWidth() + "x" + sent.getHeight(), sent.getHeight() > sent.getWidth() && sent.getHeight() < 40);
    }

    /** The device's image store, holding a picture taken just now. */
    public static class Recent extends QueryProvider {
        static String path;

        @Override
        public Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path, System.currentTimeMillis(), new File(path).length(), path});
            return cursor;
        }
    }

    /** Opens the chat's settings and there its files; returns once the file of that name is listed. */
    private ConversationFileAndImageActivity openChatFiles(ConversationActivity chat, String name) {
        chat.findViewById(R.id.right_btn_check_person_detail).performClick();
        host.step();
        host.waitFor(ConversationSettingActivity.class).findViewById(R.id.conversatin_file_image_layout).performClick();
        host.step();
        ConversationFileAndImageActivity files = host.waitFor(ConversationFileAndImageActivity.class);
        host.until(() -> Chat.find(files, name) != null, 10000, "the file among the chat's files");
        return files;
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
