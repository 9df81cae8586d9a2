/*
 * Drives the cloud drive's PanMainActivity end to end under Robolectric. Before each test the
 * drive is added as a native plugin app, then opened from the app grid; the test works the file
 * list and the drive's dialogs. Each test then checks the test backend's kitPanFiles, chatMessages
 * or kitFiles lists, or files written under the kit's SD card folder. The helpers row, find and
 * click locate and tap list rows by the shown file name, pick taps an item of the list dialog
 * currently shown, and edit returns the text box of the shown dialog. Store entries a test makes
 * are taken out again, either by the test itself or, in the delete test, by the request under
 * test.
 */
package com.welbefen.kit.internal.pan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.appcenter.StoreApps;
import com.welbefen.kit.ui.chat.ChatTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** The cloud drive, opened as the program opens it: its native app plugin tapped on the app grid. */
@RunWith(RobolectricTestRunner.class)
public class PanMainActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();
    private JSONObject plugin;

    @Before
    public void addTheDriveApp() {
        // Registered before each test so that open() finds the 网盘 tile on the grid; the native
        // entry names the drive's plugin class.
        plugin = StoreApps.plugin("cloud_drive", "网盘", "native", "com.welbefen.kit.plugin.android.pan.Pan", null);
    }

    @After
    public void removeTheDriveApp() {
        StoreApps.remove(plugin);
    }

    /**
     * Waits for 周报.txt, a root file of the seed, so the activity returned has its first listing
     * loaded before any test works the list.
     */
    private PanMainActivity open() {
        StoreApps.openGrid(host);
        StoreApps.tap(host, "网盘");
        PanMainActivity pan = host.waitFor(PanMainActivity.class);
        row(pan, "周报.txt");
        return pan;
    }

    /** The root shows the user's synced folders and files; a folder opens to its own files. */
    @Test
    public void browsesTheDriveAndOpensAFolder() {
        PanMainActivity pan = open();
        row(pan, "项目资料");
        // Checked before the folder is opened: 计划.txt lives inside 项目资料, so it must not appear in
        // the root listing.
        assertNull(find(pan, "计划.txt"));
        click(pan, row(pan, "项目资料"));
        row(pan, "计划.txt");
        assertNull(find(pan, "周报.txt"));
    }

    /** A new folder is made at the server under the folder shown and appears in the list. */
    @Test
    public void makesAFolder() {
        PanMainActivity pan = open();
        pan.findViewById(R.id.add_btn).performClick();
        pick(pan.getString(R.string.mx_pan_create_new_files));
        edit().setText("合同");
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
        row(pan, "合同");
        // The new folder is read and removed from the store before the asserts, so a failing
        // assert still leaves the store without it. Parent 0 is the root, which is the folder
        // shown when the new folder was made.
        JSONObject dir = store.find("kitPanFiles", "name", "合同");
        store.list("kitPanFiles").remove(dir);
        assertEquals("dir", dir.getString("type"));
        assertEquals(0, dir.getLongValue("parent"));
    }

    /** Renaming a file keeps its suffix; the server and the list get the new name. */
    @Test
    public void renamesAFile() {
        PanMainActivity pan = open();
        row(pan, "周报.txt").findViewById(R.id.more_option).performClick();
        pick(pan.getString(R.string.mx_rename));
        // Only the base name is typed. The expected 月报.txt shows that the app adds back the .txt
        // suffix of 周报.txt.
        edit().setText("月报");
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
        // fid 5003 is the seed's 周报.txt, the same id the preview address uses further down.
        JSONObject file = store.find("kitPanFiles", "fid", "5003");
        try {
            host.until(() -> "月报.txt".equals(file.getString("name")), 10000, "the rename");
            row(pan, "月报.txt");
        } finally {
            file.put("name", "周报.txt");
        }
    }

    /** An empty new name is refused with a warning, and nothing is sent to the server. */
    @Test
    public void refusesAnEmptyName() {
        PanMainActivity pan = open();
        row(pan, "周报.txt").findViewById(R.id.more_option).performClick();
        pick(pan.getString(R.string.mx_rename));
        edit().setText("");
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
        host.step();
        // An empty text must stop the rename at the dialog: the warning toast appears and the seed
        // name stays as it was.
        assertEquals(pan.getString(R.string.mx_pan_rename_warning), ShadowToast.getTextOfLatestToast());
        assertEquals("周报.txt", store.find("kitPanFiles", "fid", "5003").getString("name"));
    }

    /** Deleting a folder asks first, then removes it with its files at the server and from the list. */
    @Test
    public void deletesAFolderWithItsFiles() {
        // entry() adds both items straight into the store before open(), so the first listing
        // already holds the folder. The parent 6101 places the file inside that folder.
        JSONObject dir = entry(6101, 0, "旧资料", "dir");
        JSONObject inner = entry(6102, 6101, "旧表.txt", "file");
        PanMainActivity pan = open();
        row(pan, "旧资料").findViewById(R.id.more_option).performClick();
        pick(pan.getString(R.string.mx_delete));
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
        host.until(() -> find(pan, "旧资料") == null, 10000, "the folder gone");
        // Compared by object with the entries that entry() added, so this check holds only once
        // the server has dropped those same objects.
        assertTrue(!store.list("kitPanFiles").contains(dir) && !store.list("kitPanFiles").contains(inner));
    }

    /** Moving a file: the move page opens at its folder, the user goes into another folder and saves there. */
    @Test
    public void movesAFileIntoAFolder() {
        PanMainActivity pan = open();
        row(pan, "周报.txt").findViewById(R.id.more_option).performClick();
        pick(pan.getString(R.string.mx_move));
        // The move page is a second PanMainActivity started on top of the first. It is taken from
        // host.current() once that is no longer the drive opened first.
        host.until(() -> host.current() != pan, 5000, "the move page");
        PanMainActivity mover = (PanMainActivity) host.current();
        click(mover, row(mover, "项目资料"));
        // Waiting for 计划.txt confirms the mover is inside 项目资料 before saving there.
        row(mover, "计划.txt");
        mover.findViewById(R.id.tv_pan_main_option_move_save).performClick();
        JSONObject file = store.find("kitPanFiles", "fid", "5003");
        try {
            // 5001 is the fid of 项目资料 in the seed, the folder entered in the mover.
            host.until(() -> file.getLongValue("parent") == 5001, 10000, "the move");
            // After the save the mover closes and the first drive screen comes back, with a
            // listing that no longer holds the file.
            host.until(() -> host.current() == pan && find(pan, "周报.txt") == null, 10000, "the list without the file");
        } finally {
            // Parent 0 puts the file back at the root, where the seed keeps it.
            file.put("parent", 0);
        }
    }

    /** The search lists the files whose names hold the words typed, from any folder. */
    @Test
    public void searchesByName() {
        PanMainActivity pan = open();
        pan.findViewById(R.id.search_btn).performClick();
        ((EditText) pan.findViewById(R.id.search_input)).setText("计划");
        row(pan, "计划.txt");
        // The search result replaces the listing, so a root file that does not match must be
        // absent.
        assertNull(find(pan, "周报.txt"));
    }

    /** Download fetches the file from the server into the drive's folder on the card. */
    @Test
    public void downloadsAFile() throws Exception {
        PanMainActivity pan = open();
        click(pan, row(pan, "周报.txt"));
        pick(pan.getString(R.string.mx_pan_download));
        // The download goes under panfiles in the SD card folder taken from the kit configuration,
        // and keeps the file's drive name.
        File file = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/", "周报.txt");
        host.until(file::exists, 10000, "the downloaded file");
        host.until(() -> file.length() > 0, 10000, "the content");
        // The expected text is the content of the seed entry for 5003, read back as UTF-8.
        assertEquals("本周完成了", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** A file two folders deep is downloaded into the same folders on the card, the outer one first. */
    @Test
    public void downloadsAFileIntoItsFolders() throws Exception {
        // Three entries make the path 部门/周会/纪要.txt, each linked to the one above it by its parent
        // fid. The file is given content so the download has bytes to check.
        JSONObject outer = entry(6201, 0, "部门", "dir");
        JSONObject inner = entry(6202, 6201, "周会", "dir");
        JSONObject notes = entry(6203, 6202, "纪要.txt", "file");
        notes.put("content", "周会纪要");
        try {
            PanMainActivity pan = open();
            click(pan, row(pan, "部门"));
            click(pan, row(pan, "周会"));
            click(pan, row(pan, "纪要.txt"));
            pick(pan.getString(R.string.mx_pan_download));
            // The local path repeats the drive folders under panfiles, with the outer folder
            // first: 部门, then 周会.
            File file = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/部门/周会", "纪要.txt");
            // File.length() is 0 for a file that does not exist, so this single wait covers both
            // the file's creation and its content.
            host.until(() -> file.length() > 0, 10000, "the downloaded file in its folders");
            assertEquals("周会纪要", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            store.list("kitPanFiles").removeAll(Arrays.asList(outer, inner, notes));
        }
    }

    /** Preview opens the server's preview address in the web container. */
    @Test
    public void previewsAFileInTheWebContainer() {
        PanMainActivity pan = open();
        click(pan, row(pan, "周报.txt"));
        pick(pan.getString(R.string.mx_pan_preview));
        MXWebActivity web = host.waitFor(MXWebActivity.class);
        // The preview address is the backend's base URL plus the content path of fid 5003, handed
        // to the web container in the MXKIT_WEB_LAUNCH_URL extra.
        assertEquals(Backend.server().baseUrl() + "/api/v1/pan/files/5003/content", web.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }

    /** The shared areas list the user's areas; an area's details show its name and membership from the server. */
    @Test
    public void showsASharedAreasDetails() {
        PanMainActivity pan = open();
        // The shared areas are shown in pan_list as well, so row() finds an area by its name
        // label.
        pan.findViewById(R.id.file_sharing_layout).performClick();
        View area = row(pan, "市场部共享");
        area.findViewById(R.id.pan_subarea_details).performClick();
        host.waitFor(PanSubareaDetailsActivity.class);
        String shown = host.texts();
        // The page's texts are passed as the assert message, so a failure shows what was on
        // screen.
        assertTrue(shown, shown.contains("市场部共享") && shown.contains("成员"));
    }

    /** "Forward" sends the file to the conversation picked: the server posts it there as a file message with its content. */
    @Test
    public void sendsAFileToAChat() {
        PanMainActivity pan = open();
        row(pan, "周报.txt").findViewById(R.id.more_option).performClick();
        pick(pan.getString(R.string.mx_pan_forward));
        ConversationSelecterActivity selecter = host.waitFor(ConversationSelecterActivity.class);
        ListView list = selecter.findViewById(R.id.list);
        host.until(() -> conversationRow(list, "财务讨论组") != null, 20000, "the conversations to pick");
        View target = conversationRow(list, "财务讨论组");
        // Position and id are asked of the list for the row found, so the click reaches the
        // adapter item that row shows.
        int at = list.getPositionForView(target);
        list.performItemClick(target, at, list.getItemIdAtPosition(at));
        host.until(() -> host.current() == pan, 20000, "the drive again");
        // The last entry of chatMessages is taken as the message just sent, which relies on
        // nothing else being posted during the forward. Its file_id leads to the kitFiles entry
        // that holds the bytes.
        JSONObject sent = (JSONObject) store.list("chatMessages").get(store.list("chatMessages").size() - 1);
        JSONObject file = store.find("kitFiles", "id", sent.getString("file_id"));
        // Both entries are removed before the asserts, so a failing assert does not leave them in
        // the store.
        store.list("chatMessages").remove(sent);
        store.list("kitFiles").remove(file);
        // 5002 is the group 财务讨论组, and 1001 is the signed-in user.
        assertEquals("5002", sent.getString("conversationId"));
        assertEquals("1001", sent.getString("senderId"));
        assertEquals("file", sent.getString("message_type"));
        assertEquals("本周完成了", new String((byte[]) file.get("data"), StandardCharsets.UTF_8));
    }

    /** A person picked from the contacts instead gets the file in their one-to-one chat, which the server finds. */
    @Test
    public void sendsAFileToAPersonPickedFromTheContacts() {
        PanMainActivity pan = open();
        row(pan, "周报.txt").findViewById(R.id.more_option).performClick();
        pick(pan.getString(R.string.mx_pan_forward));
        ConversationSelecterActivity selecter = host.waitFor(ConversationSelecterActivity.class);
        selecter.findViewById(R.id.more_contact).performClick();
        // peekNextStartedActivityForResult reads the contact picker's intent without taking it off
        // the queue. receiveResult then delivers the chosen person as if the picker had finished,
        // under the same result_for_choice key the picker uses.
        Intent picker = shadowOf(selecter).peekNextStartedActivityForResult().intent;
        ContactsResult result = new ContactsResult();
        WBPersonPO lisi = new WBPersonPO();
        lisi.setId(1002);
        result.setPersonResult(new ArrayList<>(Arrays.asList(lisi)));
        shadowOf(selecter).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_for_choice", result));
        host.until(selecter::isFinishing, 20000, "the file sent");
        JSONObject sent = (JSONObject) store.list("chatMessages").get(store.list("chatMessages").size() - 1);
        store.list("chatMessages").remove(sent);
        store.list("kitFiles").remove(store.find("kitFiles", "id", sent.getString("file_id")));
        // 5001 is the conversation the server resolved for person 1002.
        assertEquals("5001", sent.getString("conversationId"));
        assertEquals("file", sent.getString("message_type"));
    }

    /** "Upload files" opens the file picker; the local file picked is uploaded into the folder shown. */
    @Test
    public void uploadsAFilePickedOnThePhone() throws Exception {
        // Storage is marked mounted before the local file is written into the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File local = new File(Environment.getExternalStorageDirectory(), "记录.txt");
        Files.write(local.toPath(), "会议记录".getBytes(StandardCharsets.UTF_8));
        PanMainActivity pan = open();
        uploadFromThePhone(pan, local);
        host.until(() -> store.find("kitPanFiles", "name", "记录.txt") != null, 15000, "the upload");
        JSONObject uploaded = store.find("kitPanFiles", "name", "记录.txt");
        store.list("kitPanFiles").remove(uploaded);
        assertEquals("会议记录", uploaded.getString("content"));
        // Parent 0 means the upload went into the root, the folder shown when it started.
        assertEquals(0, uploaded.getLongValue("parent"));
        row(pan, "记录.txt");
    }

    /** A file uploaded two folders deep is also kept on the phone under those folders, outermost first. */
    @Test
    public void uploadsIntoANestedFolderAndKeepsTheFoldersInOrder() throws Exception {
        // 子目录 is placed inside 项目资料 (fid 5001) with fid 6201, the parent the uploaded file must
        // carry.
        JSONObject inner = entry(6201, 5001, "子目录", "dir");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File local = new File(Environment.getExternalStorageDirectory(), "纪要.txt");
        Files.write(local.toPath(), "季度纪要".getBytes(StandardCharsets.UTF_8));
        PanMainActivity pan = open();
        click(pan, row(pan, "项目资料"));
        click(pan, row(pan, "子目录"));
        uploadFromThePhone(pan, local);
        // Besides the server entry, the upload keeps a copy under panfiles with the drive folders
        // in order: 项目资料, then 子目录.
        File kept = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/项目资料/子目录", "纪要.txt");
        try {
            host.until(() -> store.find("kitPanFiles", "name", "纪要.txt") != null, 15000, "the upload");
            assertEquals(6201, store.find("kitPanFiles", "name", "纪要.txt").getLongValue("parent"));
            host.until(kept::exists, 10000, "the copy under 项目资料/子目录");
        } finally {
            store.list("kitPanFiles").remove(store.find("kitPanFiles", "name", "纪要.txt"));
            store.list("kitPanFiles").remove(inner);
        }
    }

    /** Back from a folder opened among search results, after typing another keyword, keeps the drive open. */
    @Test
    public void goesBackFromAFolderFoundBySearchAfterANewKeyword() {
        PanMainActivity pan = open();
        pan.findViewById(R.id.search_btn).performClick();
        EditText input = pan.findViewById(R.id.search_input);
        input.setText("项目");
        click(pan, row(pan, "项目资料"));
        row(pan, "计划.txt");
        // The keyword changes while the folder opened from the results is still shown. Back is
        // then sent straight to onKeyDown and must leave the drive activity open and current.
        input.setText("计划");
        host.step();
        pan.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        host.step();
        assertTrue(host.current() == pan && !pan.isFinishing());
    }

    /** Choosing photos from the album while no storage is mounted neither crashes nor opens the gallery. */
    @Test
    public void photosFromTheAlbumWithoutStorageOpenNothing() {
        PanMainActivity pan = open();
        // Storage is unmounted only after the drive is open, so it affects only the album path
        // chosen next.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        pan.findViewById(R.id.add_btn).performClick();
        pick(pan.getString(R.string.mx_pan_upload_files_from_album));
        pick(pan.getString(R.string.mx_pan_upload_photos));
        host.step();
        assertTrue(host.current() == pan);
        // Every intent AppHost recorded as started is checked. Intents with no component are
        // skipped, and no other may name a class ending in GalleryActivity.
        for (Intent started : host.started) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().endsWith("GalleryActivity"));
        }
    }

    /**
     * Returns the row view rather than a position, because the caller asks the list for the view's
     * position itself.
     */
    private static View conversationRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChatTab.find(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** "Upload files", then the local file picked on the phone's tab of the file picker and confirmed. */
    private void uploadFromThePhone(PanMainActivity pan, File local) {
        pan.findViewById(R.id.add_btn).performClick();
        pick(pan.getString(R.string.mx_pan_upload_files));
        FilePickerActivity picker = host.waitFor(FilePickerActivity.class);
        ((ViewGroup) picker.findViewById(R.id.switch_container)).getChildAt(1).findViewById(R.id.switch_item_label).performClick();
        ListView files = picker.findViewById(R.id.local_file_list);
        // The file is found by comparing each adapter item with the File itself, so the list must
        // hold File objects equal to it.
        host.until(() -> position(files, local) >= 0, 5000, "the local file");
        int at = position(files, local);
        files.performItemClick(files.getChildAt(at), at, at);
        // The selected-size button confirms the choice, and the drive then uploads into the folder
        // it shows.
        picker.findViewById(R.id.file_selected_size_btn).performClick();
    }

    /**
     * Scans every adapter item through getCount, not just the laid-out children as row() does, and
     * returns -1 when no item equals the file.
     */
    private static int position(ListView list, File file) {
        for (int i = 0; i < list.getCount(); i++) {
            if (file.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    /** A chat's file sent to the drive (launchCloudDriveApp) is saved by the server into the folder the user picks. */
    @Test
    public void savesAChatFileIntoAFolder() {
        // The chat file exists only in kitFiles, with id 7301. Launching the drive with that id
        // must bring up a drive screen carrying a pan_file_id extra, which is the save mode the
        // wait below looks for.
        JSONObject chatFile = new JSONObject();
        chatFile.put("id", 7301);
        chatFile.put("name", "扫描件.pdf");
        chatFile.put("data", "扫描内容".getBytes(StandardCharsets.UTF_8));
        store.list("kitFiles").add(chatFile);
        // open() is called for the grid tap and the first listing only; the save-mode drive is
        // told apart by its extra.
        open();
        UrlAppLaunchHelper.getInstance().launchCloudDriveApp(host.current(), 7301);
        host.until(() -> host.current() instanceof PanMainActivity && ((PanMainActivity) host.current()).getIntent().hasExtra("pan_file_id"),
                10000, "the drive in save mode");
        PanMainActivity saver = (PanMainActivity) host.current();
        click(saver, row(saver, "项目资料"));
        row(saver, "计划.txt");
        saver.findViewById(R.id.tv_pan_main_option_move_save).performClick();
        try {
            host.until(() -> store.find("kitPanFiles", "name", "扫描件.pdf") != null, 10000, "the saved file");
            JSONObject saved = store.find("kitPanFiles", "name", "扫描件.pdf");
            store.list("kitPanFiles").remove(saved);
            // 5001 is 项目资料, the folder entered before saving, and the content must be the chat
            // file's bytes as text.
            assertEquals(5001, saved.getLongValue("parent"));
            assertEquals("扫描内容", saved.getString("content"));
        } finally {
            store.list("kitFiles").remove(chatFile);
        }
    }

    /** "Upload from camera" takes a photo with the camera app (TakePhotoActivity) and uploads it. */
    @Test
    public void uploadsAPhotoTakenWithTheCamera() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PanMainActivity pan = open();
        pan.findViewById(R.id.add_btn).performClick();
        pick(pan.getString(R.string.mx_pan_upload_files_from_camera));
        // getNextStartedActivityForResult takes the camera intent. The path of its EXTRA_OUTPUT
        // uri is where the photo is read from, so a 40 by 30 JPEG is written there before the
        // result is delivered.
        Intent camera = shadowOf(pan).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A null data intent is passed, so the photo can only come from the EXTRA_OUTPUT file.
        shadowOf(pan).receiveResult(camera, Activity.RESULT_OK, null);
        host.until(() -> photo() != null, 15000, "the uploaded photo");
        JSONObject uploaded = photo();
        store.list("kitPanFiles").remove(uploaded);
        assertEquals(0, uploaded.getLongValue("parent"));
        // A positive size shows the photo's bytes reached the server, not just a name.
        assertTrue(uploaded.getLongValue("size") > 0);
    }

    /**
     * Returns the first store entry whose name ends in .jpg, or null; the tests take the seed to
     * hold no .jpg entry, so a match is the uploaded photo.
     */
    private JSONObject photo() {
        for (Object item : store.list("kitPanFiles")) {
            if (((JSONObject) item).getString("name").endsWith(".jpg")) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /**
     * Builds a drive entry owned by 1001. Folders get the folder icon and any other type gets txt,
     * with size 0 and empty content unless the caller sets content later. The entry is added to
     * kitPanFiles at once, so the caller must take it out again.
     */
    private JSONObject entry(long fid, long parent, String name, String type) {
        JSONObject e = new JSONObject();
        e.put("fid", fid);
        e.put("parent", parent);
        e.put("name", name);
        e.put("type", type);
        e.put("icon", "dir".equals(type) ? "folder" : "txt");
        e.put("size", 0);
        e.put("owner", "1001");
        e.put("content", "");
        store.list("kitPanFiles").add(e);
        return e;
    }

    /**
     * Position and id are asked of the list for the given row, so the click matches the adapter
     * item that row shows. The step lets the listing or the dialog that follows start.
     */
    private void click(PanMainActivity pan, View row) {
        XListView list = pan.findViewById(R.id.pan_list);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.step();
    }

    /** The list row showing the name, once it is there. */
    private View row(PanMainActivity pan, String name) {
        // The name doubles as the wait's description, so a timeout names the missing row.
        host.until(() -> find(pan, name) != null, 10000, name);
        return find(pan, name);
    }

    /**
     * Only shown labels count, compared with contentEquals against their text, so rows scrolled
     * off, hidden labels or rows without a file_name label give null.
     */
    private static View find(PanMainActivity pan, String name) {
        ListView list = pan.findViewById(R.id.pan_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.file_name);
            if (label != null && label.isShown() && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the item of the shown list dialog. */
    private void pick(String item) {
        // Waits for a shown dialog that holds a list. If the text is not among the items, it
        // throws instead of tapping nothing.
        host.until(() -> SignIn.shownDialog() != null && SignIn.shownDialog().findViewById(R.id.list) != null, 5000, "the menu");
        ListView list = SignIn.shownDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.contentEquals((CharSequence) list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                host.step();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the menu");
    }

    private EditText edit() {
        // Waits until the shown dialog has an EditText anywhere in its view tree, then returns the
        // first one found.
        host.until(() -> SignIn.shownDialog() != null && editIn(SignIn.shownDialog().getWindow().getDecorView()) != null, 5000, "the name box");
        return editIn(SignIn.shownDialog().getWindow().getDecorView());
    }

    /**
     * Searches depth first: the view itself, then each child in order, returning the first
     * EditText met, or null when the tree holds none.
     */
    private static EditText editIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
