package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The album folder, fixed when the JVM loads the configuration, holds the images of earlier tests too. */
    private final long started = System.currentTimeMillis();

    /** The image loader is a singleton bound to the first test's (since deleted) cache folder: the sign-in sets it up afresh. */
    @Before
    public void freshImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    /** The image that this test saved to the album, else null. */
    private File savedImage() {
        File[] saved = new File(MXKit.getInstance().getKitConfiguration().getCameraroot()).listFiles(
                f -> f.getName().startsWith("IMG_") && f.lastModified() >= started);
        return saved == null || saved.length == 0 ? null : saved[0];
    }

    /** An image opened from the favourites is loaded from the server and saved to the album, which the media scanner is told of. */
    @Test
    public void showsAFavouriteImageAndSavesItToTheAlbum() throws Exception {
        JSONObject image = KitCommonTests.image(1002, "现场照片.png");
        JSONObject item = KitCommonTests.favourite("1001", "现场照片");
        item.put("message_type", "image");
        item.put("thumbnail_url", image.getString("thumbnail_url"));
        item.put("download_url", image.getString("download_url"));
        item.put("created_at", "2023-03-03T12:00:00+08:00"); // its row shows only the sender and this date
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(app).viewFavorite();
        ListView list = host.waitFor(MXCollectionActivity.class).findViewById(R.id.list);
        KitCommonTests.click(host, list, "2023");
        ImageDetailsActivity screen = host.waitFor(ImageDetailsActivity.class);
        host.until(() -> screen.loadedImage, 10000, "the image");

        screen.findViewById(R.id.save_img_iv).performClick();
        assertArrayEquals((byte[]) image.get("data"), Files.readAllBytes(savedImage().toPath()));
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(savedImage().getAbsolutePath(), scan.getData().getPath());
    }

    /** The original is loaded on request; a server file is saved straight to the album, as the cloud drive is not licensed. */
    @Test
    public void loadsTheOriginalAndOffersNoCloudDriveWithoutALicence() {
        JSONObject image = KitCommonTests.image(1002, "原图.png");
        ImageUrl url = serverImage(image);
        url.setOrignalUrl(image.getString("download_url"));
        url.setOriginal_image(true);
        SignIn.as(host, "zhangsan", "zs123456");
        ImageDetailsActivity screen = show(url);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.load_org_btn).getVisibility());

        screen.findViewById(R.id.load_org_btn).performClick();
        host.until(() -> screen.isOriginalImageFileExist(url), 10000, "the original");
        screen.savedList.clear();
        url.setOriginal_image(false);
        screen.findViewById(R.id.save_img_iv).performClick();
        assertNull(SignIn.shownDialog());
        assertTrue(savedImage() != null);
    }

    /** With the cloud drive licensed, saving a server image asks where to: the album or the cloud drive. */
    @Test
    public void asksBetweenAlbumAndCloudDriveWhenLicensed() {
        ImageUrl url = serverImage(KitCommonTests.image(1002, "巡检图.png"));
        Backend.server().store().object("kitLicences").put("1001", new JSONArray(Collections.singletonList("cloud_drive")));
        try {
            SignIn.as(host, "zhangsan", "zs123456");
        } finally {
            Backend.server().store().object("kitLicences").remove("1001");
        }
        ImageDetailsActivity screen = show(url);

        screen.findViewById(R.id.save_img_iv).performClick();
        ListView choices = (ListView) SignIn.shownDialog().findViewById(R.id.list);
        assertEquals(2, choices.getAdapter().getCount());
        assertEquals(app.getString(R.string.mx_storage_save), choices.getAdapter().getItem(1).toString());
        assertNull(savedImage());
        choices.performItemClick(null, 0, 0);
        assertTrue(savedImage() != null);
    }

    /** The server image as the screen is handed it: its thumbnail, normal size and file id. */
    private static ImageUrl serverImage(JSONObject image) {
        ImageUrl url = new ImageUrl();
        url.setThumbnailUrl(image.getString("thumbnail_url"));
        url.setNormalUrl(image.getString("thumbnail_url") + "/1280x1280");
        url.setMxFileId(image.getIntValue("id"));
        return url;
    }

    /** Opens the image screen on the one image, once it is loaded. */
    private ImageDetailsActivity show(ImageUrl url) {
        app.startActivity(new Intent(app, ImageDetailsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("image_urls", new ArrayList<>(Collections.singletonList(url))).putExtra("image_position", 0));
        ImageDetailsActivity screen = host.waitFor(ImageDetailsActivity.class);
        host.until(() -> screen.loadedImage, 10000, "the image");
        return screen;
    }
}
