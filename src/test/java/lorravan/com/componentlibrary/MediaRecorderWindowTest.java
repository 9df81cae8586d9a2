/*
 * Robolectric tests that drive MediaRecorderWindow through its popup over a bare activity. open()
 * registers a listener that writes the note's path and duration into saved, shows the window over
 * the activity's content view and returns the popup's content for the taps. The first test holds
 * the tape view down, advances the main looper by 2.5 s, checks the elapsed label in the newest
 * popup, releases and taps OK. The second taps OK with nothing recorded, then the cancel button.
 */
package lorravan.com.componentlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import lorravan.com.componentlibrary.common.CommonSettings;

/** A voice note recorded in the recorder window that a form's audio field opens (MediaRecorder is the device's). */
@RunWith(RobolectricTestRunner.class)
public class MediaRecorderWindowTest {
    private final Activity form = Robolectric.buildActivity(Activity.class).setup().get();
    private final MediaRecorderWindow window = new MediaRecorderWindow(form);
    /**
     * Slot 0 holds the path and slot 1 the duration in milliseconds; both stay null until the
     * listener runs.
     */
    private final Object[] saved = new Object[2];

    @Test
    public void holdingTheTapeRecordsANoteThatSaveHandsToTheForm() {
        View content = open();
        View tape = content.findViewById(R.id.ll_tape);
        // A press at (10, 10) with event time 0 starts the hold, and the start label changes to
        // the release prompt.
        tape.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("松开保存", ((TextView) content.findViewById(R.id.tv_media_start)).getText().toString());
        // Advancing the looper by 2500 ms runs the recorder's timer ticks; the label that follows
        // reads 00:02, so the extra half second does not round up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The elapsed time sits in another popup, the latest one shown, not in the recorder's own
        // content view.
        TextView elapsed = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_recording_time);
        assertEquals("00:02", elapsed.getText().toString());
        // The release carries event time 2500 to match the 2.5 s held.
        tape.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 10, 10, 0));

        content.findViewById(R.id.bu_media_ok).performClick();
        File note = new File((String) saved[0]);
        assertEquals(new File(CommonSettings.DEFAULT_CACHE_FOLDER, "record"), note.getParentFile());
        // The name is exactly fourteen digits followed by .amr.
        assertTrue(note.getName().matches("\\d{14}\\.amr"));
        // The threshold 2400 leaves 100 ms of slack under the 2500 ms held.
        assertTrue((Long) saved[1] >= 2400);
    }

    @Test
    public void withoutARecordingSaveHandsNothingOnAndCancelCloses() {
        View content = open();
        content.findViewById(R.id.bu_media_ok).performClick();
        assertNull(saved[0]);

        content.findViewById(R.id.bt_media_opean).performClick();
        assertFalse(window.isShowing());
    }

    private View open() {
        // The listener must be set before show(), or the OK tap would have nothing to report to.
        window.setmIMediaRecorederListener((path, timer) -> {
            saved[0] = path;
            saved[1] = timer;
        });
        window.show(form.findViewById(android.R.id.content));
        return window.getPop().getContentView();
    }
}
