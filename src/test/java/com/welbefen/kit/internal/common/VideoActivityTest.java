/*
 * Tests the video pickers against MediaStoreProvider, the fake provider registered here under
 * authority "media". Before each test, three 100-byte files are written, two in a Camera folder
 * (bucket cam) and one in Movies (bucket mov), and rows with ids 1 to 3 are added. A bare activity
 * built by Robolectric is the caller, so the result the picker sets can be read from its shadow.
 * The tests cover a multi-select from the plain grid, a single pick through the folder screen, and
 * a folder list that must leave out a video whose folder name is null.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.welbefen.kit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private String[] videos;

    @Before
    public void videos() throws Exception {
        // The provider keeps its rows in a static list that every test in the JVM shares, so it is
        // cleared before this test's rows go in.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.clear();
        // Entry i holds the path of the video with id i + 1.
        videos = new String[]{video("Camera/v1.mp4", 1, "cam"), video("Camera/v2.mp4", 2, "cam"), video("Movies/v3.mp4", 3, "mov")};
    }

    /**
     * Writes a real file under the app's external DCIM folder; the bucket name is the parent
     * folder's name, Camera or Movies, and the provider reports date_added as 1700000000 + id, so
     * a larger id is newer.
     */
    private String video(String name, int id, String bucket) throws Exception {
        File file = new File(app.getExternalFilesDir("DCIM"), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[100]);
        MediaStoreProvider.add("video", id, file.getPath(), 100, bucket, file.getParentFile().getName());
        return file.getPath();
    }

    private Activity caller() {
        SignIn.as(host, "zhangsan", "zs123456");
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Several videos are picked as the chat screen asks; their paths come back, newest first. */
    @Test
    public void picksSeveralVideos() {
        Activity caller = caller();
        caller.startActivityForResult(new Intent(caller, VideoActivity.class), 5);
        VideoActivity screen = host.waitFor(VideoActivity.class);
        GridView grid = screen.findViewById(R.id.media_in_folder_gv);
        // The grid fills asynchronously; three children means every video of every bucket is
        // shown.
        host.until(() -> grid.getChildCount() == 3, 10000, "the videos");
        // The provider returns rows last added first because it walks its list backwards, so
        // position 0 is v3 and position 2 is v1.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        screen.findViewById(R.id.media_send).performClick();
        // Paths come back in the order of the grid, v3 then v1, so videos[2] comes before
        // videos[0].
        assertArrayEquals(new String[]{videos[2], videos[0]}, shadowOf(screen).getResultIntent().getStringArrayExtra("all_path"));
    }

    /** The folder screen opens the chosen folder's videos only; a single pick comes back through it. */
    @Test
    public void picksOneVideoFromAChosenFolder() {
        Activity caller = caller();
        // With is_multi_select false, one tap on a video ends the pick with no send button.
        caller.startActivityForResult(new Intent(caller, VideoGroupActivity.class).putExtra("is_multi_select", false), 5);
        VideoGroupActivity folders = host.waitFor(VideoGroupActivity.class);
        GridView list = folders.findViewById(R.id.media_gv);
        host.until(() -> KitCommonTests.shows(list, "Camera"), 10000, "the folders");
        View camera = KitCommonTests.find(list, "Camera");
        // performItemClick needs the adapter position, so it is taken from the Camera view instead
        // of assumed.
        list.performItemClick(camera, list.getPositionForView(camera), 0);

        VideoActivity screen = host.waitFor(VideoActivity.class);
        GridView grid = screen.findViewById(R.id.media_in_folder_gv);
        host.until(() -> grid.getChildCount() > 0, 10000, "the videos");
        // One more step after the first children appear lets the grid settle; Camera holds only
        // ids 1 and 2, so a count of 2 shows the Movies video was left out.
        host.step();
        assertEquals(2, grid.getChildCount());
        // In newest-first order position 0 is v2 and position 1 is v1, the path in videos[0].
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        // The picked path goes back through the folder screen, so that screen's result intent is
        // checked.
        host.until(folders::isFinishing, 10000, "the folder screen to pass the result on");
        assertEquals(videos[0], shadowOf(folders).getResultIntent().getStringExtra("single_path"));
    }

    /** A video with no folder name, as one at the storage root, is left out; the named folders are listed. */
    @Test
    public void listsTheFoldersBesideAVideoWithoutFolderName() throws Exception {
        File loose = new File(app.getExternalFilesDir(null), "loose.mp4");
        Files.write(loose.toPath(), new byte[100]);
        // Bucket id "root" with a null bucket name, the case the folder list must skip.
        MediaStoreProvider.add("video", 4, loose.getPath(), 100, "root", null);
        Activity caller = caller();
        caller.startActivityForResult(new Intent(caller, VideoGroupActivity.class), 5);
        GridView list = host.waitFor(VideoGroupActivity.class).findViewById(R.id.media_gv);
        host.until(() -> KitCommonTests.shows(list, "Camera") && KitCommonTests.shows(list, "Movies"), 10000, "the folders");
        // Two entries only: Camera and Movies, without the unnamed bucket.
        assertEquals(2, list.getAdapter().getCount());
    }
}
