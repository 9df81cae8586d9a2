/*
 * Drives the signed-in user's own profile screen, reached through the org tree, against the
 * backend store. One test edits a field and reads it back from the user's kitProfile. The avatar
 * tests walk through the profile, large avatar, album, gallery and crop screens, supplying each
 * screen's result by hand. The QR test waits for the card's bitmap to load.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.welbefen.kit.R;
import com.alibaba.fastjson.JSONObject;
import com.soundcloud.android.crop.CropImageActivity;
import com.welbefen.kit.internal.common.EditAccountChangeItemActivity;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailMeActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** My own row in the org tree opens my profile; an edited field is saved on the server and shown. */
    @Test
    public void editsAFieldOfMyProfile() {
        // Starts with no saved profile, so the only title on the server afterwards is the one this
        // test writes.
        store.find("users", "userId", "1001").remove("kitProfile");
        openMyProfile();
        // Tapping the current title opens its edit screen.
        Screen.tap(host, "主任");
        host.waitFor(EditAccountChangeItemActivity.class);
        Screen.type(host, R.id.changed_name, "副主任");
        Screen.click(host, R.id.title_right_button);

        host.waitFor(ContactDetailMeActivity.class);
        Screen.waitText(host, "副主任");
        assertEquals("副主任", store.find("users", "userId", "1001").getJSONObject("kitProfile").getString("title"));
        // Removes the edit again, so later tests see the seeded title.
        store.find("users", "userId", "1001").remove("kitProfile");
    }

    /** My large avatar is replaced by a picture from the album, cropped square and uploaded; the server keeps it as my avatar. */
    @Test
    public void replacesMyAvatarWithAPictureFromTheAlbum() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getFilesDir(), "me.png");
        // The album picture is written as a real 64×64 PNG file, so the flow has an actual image
        // to work with.
        Files.write(picture.toPath(), png(64));
        // The crop result is a separate 32×32 PNG, so the uploaded bytes can be told apart from
        // the album picture.
        byte[] cropped = png(32);
        Activity crop = chooseMyAvatarFromTheAlbum(picture);
        // The crop screen is answered by hand: its own output URI is read from its intent, the
        // cropped bytes are written there, and RESULT_OK is returned with that URI.
        Uri output = crop.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), cropped);
        crop.setResult(Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        crop.finish();

        JSONObject me = store.find("users", "userId", "1001");
        // The avatar field turns into a /api/v1/files/ path once the upload and the profile update
        // have finished.
        host.until(() -> me.getString("avatar").startsWith("/api/v1/files/"), 15000, "the avatar on the server");
        // Extracts the file id from a path such as /api/v1/files/abc123/x, which gives abc123, to
        // look up the stored bytes.
        String id = me.getString("avatar").replaceAll(".*/files/(\\w+)/.*", "$1");
        assertArrayEquals(cropped, (byte[]) store.find("kitFiles", "id", id).get("data"));
        host.waitFor(ContactDetailMeActivity.class);
        // Clears the avatar, so other tests start without one.
        me.put("avatar", "");
    }

    /** Picking a picture from the album for my avatar leaves that picture in the album as it was. */
    @Test
    public void leavesTheAlbumPictureAsItWas() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getFilesDir(), "album.png");
        byte[] original = png(64);
        Files.write(picture.toPath(), original);
        chooseMyAvatarFromTheAlbum(picture);

        // The album file must hold the same bytes after the crop screen has opened, so nothing
        // along the way wrote over it.
        assertArrayEquals(original, Files.readAllBytes(picture.toPath()));
    }

    /** My QR card is fetched from the kit's server with my token and shown. */
    @Test
    public void showsMyQrCard() {
        openMyProfile();
        Screen.tap(host, "二维码名片");
        ContactDetailMeQRActivity card = host.waitFor(ContactDetailMeQRActivity.class);
        ImageView qr = card.findViewById(R.id.user_qr_image);
        // Polls for up to 15 s until the view's drawable is a BitmapDrawable.
        host.until(() -> qr.getDrawable() instanceof BitmapDrawable, 15000, "the QR card image");
    }

    /**
     * Sets the storage permission and mounted external storage before the profile opens. It
     * returns the crop activity that the gallery result leads to, still open, so the caller
     * decides its result.
     */
    private Activity chooseMyAvatarFromTheAlbum(File picture) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openMyProfile();
        Screen.tap(host, "头像");
        host.waitFor(LargeAvatarActivity.class);
        Screen.click(host, R.id.title_right_more);
        Screen.tap(host, "从相册选择");
        Activity gallery = host.waitFor(GalleryActivity.class);
        // The gallery returns the chosen file's path in the single_path extra.
        gallery.setResult(Activity.RESULT_OK, new Intent().putExtra("single_path", picture.getPath()));
        gallery.finish();
        return host.waitFor(CropImageActivity.class);
    }

    /**
     * Encodes a blank size×size RGB image as PNG bytes with ImageIO, so a test can get image files
     * of known dimensions.
     */
    private static byte[] png(int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Signs in and walks the org tree down to the user's own row; the user's own e-mail appearing
     * confirms that the profile has loaded.
     */
    private void openMyProfile() {
        SignIn.as(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().startMXContactsActivity(host.current());
        host.waitFor(MXContactsActivity.class);
        Screen.tap(host, "全部联系人");
        Screen.tap(host, "示例公司");
        Screen.tap(host, "办公室");
        Screen.tap(host, "张三");
        host.waitFor(ContactDetailMeActivity.class);
        Screen.waitText(host, "zhangsan@office.test");
    }
}
