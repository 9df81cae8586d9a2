/*
 * Tests the video recorder and its preview screen. record gives Robolectric a back camera and a
 * 480p camcorder profile, starts the recorder, and calls surfaceCreated on its surface callbacks
 * by hand. It then clicks start and stop, which opens the preview. Confirming the preview must
 * finish the recorder with RESULT_OK and the .mp4 path, while going back must leave the recorder
 * open with RESULT_CANCEL_RECORD set.
 */
package lorravan.com.componentlibrary.recordVideo;

import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowSurfaceView;

import lorravan.com.componentlibrary.R;
import testsupport.AppHost;

/** A short video recorded for a web page (InitWebView.recordVideo), previewed, then kept or dropped; camera and recorder are the device's. */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void aRecordedVideoIsPreviewedAndConfirmedBackToThePage() {
        RecordVideoActivity recorder = record();
        PreviewVideoActivity preview = host.waitFor(PreviewVideoActivity.class);
        String path = preview.getIntent().getStringExtra("filePath");
        assertTrue(path.endsWith(".mp4"));
        // The preview plays exactly the file it was handed in the filePath extra.
        assertEquals(path, shadowOf((VideoView) preview.findViewById(R.id.videoView)).getVideoPath());

        preview.findViewById(R.id.imgFinish).performClick();
        host.step();
        // Confirming finishes the recorder and hands the same path back under "path".
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertEquals(path, shadowOf(recorder).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void goingBackFromThePreviewKeepsTheRecorderOpenWithoutAResult() {
        RecordVideoActivity recorder = record();
        host.waitFor(PreviewVideoActivity.class).findViewById(R.id.imgBack).performClick();
        host.step();

        assertEquals(recorder, host.current());
        assertFalse(recorder.isFinishing());
        // A result code is set even though the recorder stays open.
        assertEquals(RecordVideoActivity.RESULT_CANCEL_RECORD, shadowOf(recorder).getResultCode());
    }

    /** Opens the recorder, lets the system create its preview surface, and records from start to stop. */
    private RecordVideoActivity record() {
        // the back camera and its 480p profile, as the device reports them
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as facing back.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        // A 720x480 MPEG-4/H.264 profile at 30 fps with AAC audio, filed under quality 480P for
        // camera 0.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                30, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 720, 480,
                MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1, CamcorderProfile.QUALITY_480P));
        app.startActivity(new Intent(app, RecordVideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        RecordVideoActivity recorder = host.waitFor(RecordVideoActivity.class);
        // The SurfaceView is taken to be the first child of the layout root.
        SurfaceView surface = (SurfaceView) ((ViewGroup) ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        // The callbacks are copied into an array first, so the loop does not walk the live list
        // while they run.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        View root = recorder.getWindow().getDecorView();
        click(root, "开始录制");
        click(root, "停止录制");
        return recorder;
    }
}
