/*
 * Registers a 2000 ms media entry for a voice-note path with ShadowMediaPlayer and opens
 * MediaPlayerActivity with that path as "url". It then waits for the length label, and later the
 * current-time label, to read 00:02.
 */
package lorravan.com.componentlibrary;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import lorravan.com.componentlibrary.common.CommonSettings;
import testsupport.AppHost;

/** 音频播放: a form's voice note opened for listening (AudioSelect4002 passes its path as "url"; the player is the device's). */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void aVoiceNotePlaysToItsEndShowingItsLength() {
        String note = new File(CommonSettings.DEFAULT_CACHE_FOLDER, "record/20240501093000.amr").getPath();
        // MediaInfo(2000, 0) means a 2000 ms duration with no preparation delay. 2000 ms shows as
        // "00:02", so the length label can be matched exactly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note), new ShadowMediaPlayer.MediaInfo(2000, 0));
        app.startActivity(new Intent(app, MediaPlayerActivity.class).putExtra("url", note).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        MediaPlayerActivity player = host.waitFor(MediaPlayerActivity.class);

        host.until(() -> "00:02".equals(text(player, R.id.tv_end_time)), 5000, "the note's length");
        // The current-time label reaching the full length shows playback ran to the end; the wait
        // allows up to 10 s.
        host.until(() -> "00:02".equals(text(player, R.id.tv_current_time)), 10000, "the end of the note");
    }

    /**
     * Reads a TextView's text by id as a String, so it can be compared with equals.
     */
    private static String text(MediaPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}
