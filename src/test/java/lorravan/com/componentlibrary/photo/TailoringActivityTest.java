/*
 * Drives a profile-picture change end to end in Robolectric. It ensures the backend store has a
 * head_type user field, signs in and opens the user's own card, and taps the avatar row. It then
 * picks the camera from the popup and fakes the camera by writing a JPEG to a fixed path before
 * returning RESULT_OK. After the crop screen has loaded the photo and saves, the test checks that
 * the bitmap held by BookInit is square, that no .png file is left on external storage, and that
 * the card's head image shows that very bitmap.
 */
package lorravan.com.componentlibrary.photo;

import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.addressbook.PeopleMessageActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.widget.ClipImageView;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** 个人设置: a new avatar from the camera, cropped and saved with my profile. */
@RunWith(RobolectricTestRunner.class)
public class TailoringActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.connect().store();

    @Test
    public void aPhotoFromTheCameraIsCroppedSavedAndShownAsMyAvatar() throws IOException {
        // The field is seeded only when absent, so a store that already holds it is not given a
        // second row; its dis_label 头像 is the text the card is later awaited and clicked by.
        if (store.find("org_userfield", "field_name", "head_type") == null) {
            store.list("org_userfield").add(new JSONObject().fluentPut("field_name", "head_type").fluentPut("dis_label", "头像")
                    .fluentPut("dis_order", 0).fluentPut("is_active", 2).fluentPut("protect_mode", "0")
                    .fluentPut("secret_flag", "0").fluentPut("action", 0).fluentPut("edit_flag", 1));
        }
        PeopleMessageActivity profile = openMyCard();
        click(profile.getWindow().getDecorView(), "头像 ：");
        // The popup's bt_call button is the choice that the assertion below proves launches the
        // camera.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_call).performClick();
        // Runs pending work so the camera intent is recorded in host.started before it is read.
        host.step();

        // The most recently started intent, which is the camera request just made.
        Intent camera = host.started.get(host.started.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        takePhoto(new File(Environment.getExternalStorageDirectory(), "filename.jpg"));
        // Passes null data, so the photo reaches the app only through the file written just above.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        TailoringActivity crop = host.waitFor(TailoringActivity.class);
        ClipImageView picture = crop.findViewById(R.id.src_pic);
        // A non-zero intrinsic width means the decoded photo is in the view; saving before then
        // would act on an empty picture.
        host.until(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() > 0, 10000, "the photo to crop");
        crop.findViewById(R.id.tv_save).performClick();

        host.until(() -> host.current() == profile, 10000, "the saved avatar");
        Bitmap avatar = BookInit.getInstance().getBitmap();
        // Being square proves the crop took place, since the source photo is 640 by 480.
        assertTrue(avatar.getWidth() > 0 && avatar.getWidth() == avatar.getHeight());
        // Scans only the top level of external storage and fails if any .png is left there after
        // the save.
        assertFalse(new File(Environment.getExternalStorageDirectory().getAbsolutePath()).listFiles(
                (dir, name) -> name.endsWith(".png")).length > 0);
        // Compares by reference: the card must show the same Bitmap instance that BookInit holds,
        // not just an equal picture.
        host.until(() -> avatarShown(profile) == avatar, 10000, "the new avatar on my card");
    }

    private PeopleMessageActivity openMyCard() {
        SignIn.as(host, "zhangsan", "zs123456");
        AppliationCenterDao dao = new AppliationCenterDao(app);
        // Waits up to 20 s until the organisation sync maps user 1001 to zhangsan, before the card
        // is opened.
        host.until(() -> "zhangsan".equals(dao.getLoginName("1001")), 20000, "the organisation sync");
        app.startActivity(new Intent(app, PeopleMessageActivity.class).putExtra("app_id", "104").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        PeopleMessageActivity profile = host.waitFor(PeopleMessageActivity.class);
        host.until(() -> host.texts().contains("头像"), 10000, "my card");
        return profile;
    }

    /** What the camera app does: writes its photo where the app asked. */
    private static void takePhoto(File file) throws IOException {
        // The photo is a uniform colour and not square, so the crop screen has to cut it.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Bitmap avatarShown(PeopleMessageActivity profile) {
        ImageView head = profile.findViewById(R.id.tv_message_head);
        // Returns null while the view is missing or holds no BitmapDrawable, so the until
        // condition keeps polling instead of throwing.
        return head == null || !(head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable) ? null
                : ((android.graphics.drawable.BitmapDrawable) head.getDrawable()).getBitmap();
    }
}
