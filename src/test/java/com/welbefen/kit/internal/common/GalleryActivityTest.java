/*
 * Tests the photo picker GalleryActivity and the folder screen GalleryGroupActivity, fed by a
 * MediaStoreProvider registered under the "media" authority. @Before seeds three images: two in
 * Camera and one in Shots. open starts the picker for a result from a bare activity and waits
 * until all three cells are shown. Each test then reads the picker's result intent through
 * Robolectric, using the keys all_path, single_path, THUMBNAIL_PATH and IS_ORIGN_IMAGE_ENABLE. The
 * grid lists the photos in reverse id order, so position 0 is c, 1 is b and 2 is a, which every
 * index in these tests relies on.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.im.ConversationRecentImagePreviewActivity;

import org.junit.Before;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /**
     * The paths of the three seeded photos, compared with the paths the picker returns.
     */
    private String a;
    private String b;
    private String c;

    @Before
    public void photos() throws Exception {
        // The provider answers MediaStore queries under the "media" authority; clear drops any
        // rows left from an earlier test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.clear();
        // Ids 1, 2 and 3 make c the newest and a the oldest, which sets the grid order.
        a = photo("Camera/a.jpg", 1, "cam");
        b = photo("Camera/b.jpg", 2, "cam");
        c = photo("Shots/c.png", 3, "shots");
    }

    private String photo(String name, int id, String bucket) throws Exception {
        // Only the path is built here; the files themselves are written only by the folder tests.
        File file = new File(app.getExternalFilesDir("DCIM"), name);
        // The folder name given is the file's parent directory name, so Camera or Shots.
        MediaStoreProvider.add("images", id, file.getPath(), id * 100, bucket, file.getParentFile().getName());
        return file.getPath();
    }

    /** Opens the picker as the circle composer does, with the extras given, once the photos are shown. */
    private GridView open(Intent extras) {
        SignIn.as(host, "zhangsan", "zs123456");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // setClass changes and returns the caller's intent, so the extras given are kept; the
        // request code lets the picker return a result.
        caller.startActivityForResult(extras.setClass(caller, GalleryActivity.class), 3);
        GalleryActivity screen = host.waitFor(GalleryActivity.class);
        GridView grid = screen.findViewById(R.id.media_in_folder_gv);
        // Waiting for three cells ensures every photo is laid out before a test clicks by
        // position.
        host.until(() -> grid.getChildCount() == 3, 10000, "the photos");
        return grid;
    }

    private static CheckBox box(GridView grid, int position) {
        // getChildAt counts visible cells; this works only while the whole grid fits on screen.
        return (CheckBox) grid.getChildAt(position).findViewById(R.id.media_cbx);
    }

    /** Several photos are picked, newest first, with the original flag; their paths are returned. */
    @Test
    public void picksSeveralPhotosAsOriginals() {
        GridView grid = open(new Intent());
        GalleryActivity screen = (GalleryActivity) host.current();
        box(grid, 0).performClick();
        box(grid, 2).performClick();
        ((CheckBox) screen.findViewById(R.id.orign_send)).setChecked(true);
        screen.findViewById(R.id.media_send).performClick();

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // Positions 0 and 2 are c and a, so this order matches both the click order and the grid
        // order.
        assertArrayEquals(new String[]{c, a}, result.getStringArrayExtra("all_path"));
        assertTrue(result.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false));
    }

    /** Without editing, one tap returns that photo alone. */
    @Test
    public void picksASinglePhotoWithoutEditing() {
        // Single select with editing off makes a tap on a cell return at once with single_path.
        GridView grid = open(new Intent().putExtra("is_multi_select", false).putExtra("MX_NO_IMAGEEDIT", true));
        GalleryActivity screen = (GalleryActivity) host.current();
        grid.getChildAt(1).performClick();
        assertEquals(b, shadowOf(screen).getResultIntent().getStringExtra("single_path"));
    }

    /** The limit counts the attachments already there: with 1 of 2 used, a second pick is refused. */
    @Test
    public void refusesPicksBeyondTheLimit() {
        // A maximum of 2 with 1 attachment already used leaves room for one pick.
        GridView grid = open(new Intent().putExtra("INTENT_KEY_IMAGE_MAX_SIZE", 2).putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", 1));
        Activity screen = host.current();
        box(grid, 0).performClick();
        box(grid, 1).performClick();
        // The second pick must raise the limit toast formatted with 1, the room that was left.
        assertEquals(app.getString(R.string.mx_work_circle_image_max_alert, 1), ShadowToast.getTextOfLatestToast());
        assertFalse(box(grid, 1).isChecked());
        screen.findViewById(R.id.media_send).performClick();
        // Only the first pick is returned.
        assertEquals(1, shadowOf(screen).getResultIntent().getStringArrayExtra("all_path").length);
    }

    /** A tapped photo opens in the preview; an edited copy coming back replaces it in the picker. */
    @Test
    public void previewsAndTakesBackAnEditedPhoto() {
        GridView grid = open(new Intent());
        GalleryActivity screen = (GalleryActivity) host.current();
        // A tap on the cell, not on its check box, opens the preview, which receives the
        // GalleryItem as recent_image.
        grid.getChildAt(0).performClick();
        Activity preview = host.waitFor(ConversationRecentImagePreviewActivity.class);
        GalleryItem edited = (GalleryItem) preview.getIntent().getSerializableExtra("recent_image");
        assertEquals(c, edited.getSdcardPath());
        edited.setSdcardPath("/sdcard/edited/c.png");
        edited.setSdcardThumbnailPath("/sdcard/edited/c_thumb.png");
        // EDIT_AND_SCAN true, together with the changed item, makes the picker swap in the edited
        // copy.
        preview.setResult(Activity.RESULT_OK, new Intent().putExtra("EDIT_AND_SCAN", true).putExtra("recent_image", edited));
        preview.finish();
        // Waiting until the picker is current again means its result handling has run before the
        // box is clicked.
        host.until(() -> host.current() == screen, 10000, "the picker");

        box(grid, 0).performClick();
        screen.findViewById(R.id.media_send).performClick();
        assertArrayEquals(new String[]{"/sdcard/edited/c.png"}, shadowOf(screen).getResultIntent().getStringArrayExtra("all_path"));
        // The thumbnail path comes back under its own key, in step with all_path.
        assertArrayEquals(new String[]{"/sdcard/edited/c_thumb.png"}, shadowOf(screen).getResultIntent().getStringArrayExtra("THUMBNAIL_PATH"));
    }

    /** The folder screen lists the photo folders; the chosen one opens with only its photos, whose pick comes back. */
    @Test
    public void picksFromAChosenFolder() throws Exception {
        for (String path : new String[]{a, b, c}) { // the folder list skips missing and empty files
            new File(path).getParentFile().mkdirs();
            // 100 zero bytes make each file non-empty.
            Files.write(new File(path).toPath(), new byte[100]);
        }
        SignIn.as(host, "zhangsan", "zs123456");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(caller, GalleryGroupActivity.class), 3);
        GalleryGroupActivity folders = host.waitFor(GalleryGroupActivity.class);
        GridView list = folders.findViewById(R.id.media_gv);
        host.until(() -> KitCommonTests.shows(list, "Camera"), 10000, "the folders");
        // find returns the label view; its parent is the cell that performItemClick expects.
        View camera = (View) KitCommonTests.find(list, "Camera").getParent();
        list.performItemClick(camera, list.getPositionForView(camera), 0);

        GalleryActivity screen = host.waitFor(GalleryActivity.class);
        GridView grid = screen.findViewById(R.id.media_in_folder_gv);
        host.until(() -> grid.getChildCount() > 0, 10000, "the photos");
        host.step();
        // The Camera folder holds only a and b, so two cells are shown.
        assertEquals(2, grid.getChildCount());
        // Position 0 is b, the newer of the two.
        box(grid, 0).performClick();
        screen.findViewById(R.id.media_send).performClick();
        // The folder screen passes the picker's result on to its caller and finishes, so the
        // result is read from it.
        host.until(folders::isFinishing, 10000, "the folder screen to pass the result on");
        assertArrayEquals(new String[]{b}, shadowOf(folders).getResultIntent().getStringArrayExtra("all_path"));
    }

    /** A photo with no folder name, as one at the storage root, is left out; the named folders are listed. */
    @Test
    public void listsTheFoldersBesideAPhotoWithoutFolderName() throws Exception {
        File loose = new File(app.getExternalFilesDir(null), "loose.jpg");
        // The loose photo is registered with a null folder name.
        MediaStoreProvider.add("images", 4, loose.getPath(), 400, "root", null);
        for (String path : new String[]{a, b, c, loose.getPath()}) {
            new File(path).getParentFile().mkdirs();
            Files.write(new File(path).toPath(), new byte[100]);
        }
        SignIn.as(host, "zhangsan", "zs123456");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(caller, GalleryGroupActivity.class), 3);
        GridView list = host.waitFor(GalleryGroupActivity.class).findViewById(R.id.media_gv);
        host.until(() -> KitCommonTests.shows(list, "Camera") && KitCommonTests.shows(list, "Shots"), 10000, "the folders");
        // With the loose photo added, the folder adapter is expected to hold 3 entries; only the
        // two named folders are awaited by their text.
        assertEquals(3, list.getAdapter().getCount());
    }
}
