/*
 * Tests picking pictures from the album into the photo field of the 请假 start form. The static
 * PICTURES list feeds DeviceMedia, a content provider registered under the MediaStore authority,
 * so the album grid shows one cell per listed path. openAlbum sets the field's input code on the
 * server form, signs in, and opens the form. From there it takes + 添加 and the album option, then
 * waits for the grid to fill. Each test ticks cells, presses 完成, and reads listImgs from the
 * form's photo control. restoreField puts input back to 6001 after every test because the form
 * lives in the shared server store.
 */
package lorravan.com.componentlibrary.photoselector.ui;

import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.click;
import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.StartDetailActivity;
import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.form.SelectPhoto6001_6002_6101_6102;
import testsupport.QueryProvider;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** 相册上传 of a start form's photo field (证明材料): pictures of the device are ticked and put in the field. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorActivityTest {
    /**
     * Static because Robolectric, not the test, creates DeviceMedia, so the provider can reach the
     * list only this way; openAlbum refills it for each test.
     */
    private static final List<String> PICTURES = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The device's media store: the pictures of the test, in the camera album. */
    public static class DeviceMedia extends QueryProvider {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order are ignored, so every query returns all pictures
            // in list order; values go in by position, the path in the first requested column and
            // "Camera" in the second.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : PICTURES) {
                cursor.addRow(new Object[]{path, "Camera"});
            }
            return cursor;
        }
    }

    @After
    public void restoreField() {
        // Undoes the input code that openAlbum wrote, because later tests read the same server
        // form.
        photosOfTheForm().put("input", "6001");
    }

    @Test
    public void tickedPicturesGoIntoTheFormField() {
        // Input 6102 allows up to nine pictures; three are offered and cells 0 and 2 are ticked.
        PhotoSelectorActivity album = openAlbum("6102", 3);
        tap(album, 0);
        tap(album, 2);
        // The button label shows ticked/maximum, here 2 of 9.
        click(album.getWindow().getDecorView(), "完成(2/9)");

        StartDetailActivity start = host.waitFor(StartDetailActivity.class);
        List<PhotoModel> field = photoField(start).listImgs;
        assertEquals(2, field.size());
        // The field keeps the tick order, so picture 0 comes first and picture 2 second.
        assertEquals(PICTURES.get(0), field.get(0).getOriginalPath());
        assertEquals(PICTURES.get(2), field.get(1).getOriginalPath());
    }

    @Test
    public void noMoreThanNinePicturesCanBeTicked() {
        PhotoSelectorActivity album = openAlbum("6102", 10);
        // The tenth tap goes over the limit of nine, so it is refused with a toast and the count
        // stays at 9/9.
        for (int i = 0; i < 10; i++) {
            tap(album, i);
        }
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        click(album.getWindow().getDecorView(), "完成(9/9)");
        assertEquals(9, photoField(host.waitFor(StartDetailActivity.class)).listImgs.size());
    }

    @Test
    public void aSinglePictureFieldKeepsOnePictureAndHidesItsAddButton() {
        // Input 6002 takes one picture; the album still lets two be ticked (2/9), but the field
        // keeps only one.
        PhotoSelectorActivity album = openAlbum("6002", 2);
        tap(album, 0);
        tap(album, 1);
        click(album.getWindow().getDecorView(), "完成(2/9)");

        StartDetailActivity start = host.waitFor(StartDetailActivity.class);
        assertEquals(1, photoField(start).listImgs.size());
        // With its single picture filled, the field no longer offers the + 添加 button.
        assertNull(find(start.getWindow().getDecorView(), "+ 添加"));
    }

    /** Signs in, opens the 请假 start form and its photo field (of the given input) album choice. */
    private PhotoSelectorActivity openAlbum(String input, int pictures) {
        // Only paths IMG_0.jpg, IMG_1.jpg and so on under the cache directory are listed; no files
        // are written.
        PICTURES.clear();
        for (int i = 0; i < pictures; i++) {
            PICTURES.add(new File(app.getCacheDir(), "IMG_" + i + ".jpg").getAbsolutePath());
        }
        // Registered before the album opens so that its query reaches DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        photosOfTheForm().put("input", input); // pictures from the album: 6002 one, 6102 up to nine
        Activity main = SignIn.as(host, "zhangsan", "zs123456");
        main.startActivity(new Intent(main, StartDetailActivity.class).putExtra("app_id", "206").putExtra("appName", "请假"));
        StartDetailActivity start = host.waitFor(StartDetailActivity.class);
        host.until(() -> host.texts().contains("证明材料"), 10000, "the form");
        click(start.getWindow().getDecorView(), "+ 添加");
        // bt_send on the popup is the album choice, as opposed to the camera.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_send).performClick();
        PhotoSelectorActivity album = host.waitFor(PhotoSelectorActivity.class);
        // Ready once the adapter count equals the number of listed pictures, e.g. 3 for the first
        // test.
        host.until(() -> grid(album.getWindow().getDecorView()).getAdapter().getCount() == pictures, 10000, "the pictures");
        return album;
    }

    /** The 证明材料 field of the 请假 start form on the server. */
    private static JSONObject photosOfTheForm() {
        JSONObject form = Backend.server().store().find("workflowStartForms", "flowId", "F06");
        // Walks tabs[0].regions[0].fieldItems for the item whose key is "photos"; the loop ends in
        // an AssertionError when none matches.
        for (Object field : form.getJSONArray("tabs").getJSONObject(0).getJSONArray("regions").getJSONObject(0).getJSONArray("fieldItems")) {
            if ("photos".equals(((JSONObject) field).getString("key"))) {
                return (JSONObject) field;
            }
        }
        throw new AssertionError("no photos field");
    }

    private static void tap(PhotoSelectorActivity album, int position) {
        GridView grid = grid(album.getWindow().getDecorView());
        // Builds a fresh cell view for the position (no convertView) and clicks it, firing the
        // cell's own listener rather than the grid's item click.
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    /**
     * Depth-first search that returns the first GridView under the view, or null when there is
     * none.
     */
    private static GridView grid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static SelectPhoto6001_6002_6101_6102 photoField(StartDetailActivity start) {
        // Returns the first form control of the photo type, so the form is expected to hold one.
        for (Object control : start.formMap.values()) {
            if (control instanceof SelectPhoto6001_6002_6101_6102) {
                return (SelectPhoto6001_6002_6101_6102) control;
            }
        }
        throw new AssertionError("no photo field");
    }
}
