/*
 * Ties the camera's life to the preview surface: surfaceCreated opens the camera and starts
 * preview, and surfaceDestroyed stops any recording and releases it. The button switches between
 * startRecording and stopRecording according to the recording flag. A stop that yields a file
 * sends its path to the preview screen. onActivityResult then either returns that path to the
 * caller or deletes the file, so rejected takes are not left in the cache folder.
 */
package lorravan.com.componentlibrary.recordVideo;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.common.CommonSettings;

import java.io.File;
import java.io.IOException;

/**
 * Records a short video with the back camera: the button starts and stops recording, then the
 * video is shown in PreviewVideoActivity. Confirming there returns RESULT_OK with the file in
 * extra "path"; going back without a video returns result 100.
 */
public class RecordVideoActivity extends BaseFragmentActivity implements SurfaceHolder.Callback {

    /**
     * Request code that identifies the preview screen's reply in onActivityResult.
     */
    private static final int PREVIEW_REQUEST = 1;
    public static final int RESULT_CANCEL_RECORD = 100;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private SurfaceHolder surfaceHolder;
    private Button recordButton;
    private String videoPath;
    /**
     * True only between a successful MediaRecorder.start and the next stopRecording. It decides
     * what a button tap does and whether surfaceDestroyed must stop recording first.
     */
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        recordButton = new Button(this);
        recordButton.setText("开始录制");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Converts a 32 dp bottom margin to pixels; at density 3.0 this is 96 px.
        params.bottomMargin = (int) (32 * getResources().getDisplayMetrics().density);
        root.addView(recordButton, params);
        setContentView(root);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        // The result is set here at the start. Leaving by back, or finishing from the camera error
        // dialog, then reports the cancel code; only a confirmed preview replaces it with
        // RESULT_OK.
        setResult(RESULT_CANCEL_RECORD);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open with no argument opens the first back-facing camera. It throws a
            // RuntimeException when the camera cannot be connected, which the catch below turns
            // into the error dialog.
            camera = Camera.open();
            // Rotates the preview 90 degrees for portrait use. setOrientationHint(90) in
            // startRecording matches this so the saved clip plays upright.
            camera.setDisplayOrientation(90);
            // The returned array is used as preview width at index 0 and height at index 1.
            int[] size = ToolUtils.getVideoSize(this, camera);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(size[0], size[1]);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // The dialog's button finishes the activity, which reports the cancel code set in
            // onCreate.
            DialogFractory.showSingleButtonDialog(this, "无法打开相机，请检查相机权限", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Recording is stopped before the camera is released. releaseRecorder frees the recorder
        // and locks the camera back to this process, and only then can releaseCamera stop the
        // preview and release the camera.
        if (recording) {
            stopRecording();
        }
        releaseCamera();
    }

    private void startRecording() {
        // A null camera means surfaceCreated failed, so the tap is ignored.
        if (camera == null) {
            return;
        }
        File folder = new File(CommonSettings.DEFAULT_CACHE_FOLDER, "video");
        folder.mkdirs();
        // The name comes from the current time in milliseconds, so each take gets its own file in
        // the video subfolder of the cache folder.
        videoPath = new File(folder, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use it.
        // releaseRecorder locks it again afterwards.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // MediaRecorder needs its sources set before setProfile, and setProfile before
        // setOutputFile and prepare. Reordering these calls makes a setter or prepare throw
        // IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
        mediaRecorder.setOrientationHint(90);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The flag and the label change only after start succeeds, so a failed start leaves
            // the button in its start state.
            recording = true;
            recordButton.setText("停止录制");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure the recorder is freed and the camera is locked again, ready for another
            // attempt.
            releaseRecorder();
            DialogFractory.showSingleButtonDialog(this, "录制失败，请检查录音权限");
        }
    }

    private void stopRecording() {
        // The flag is cleared before stop runs, so the button and surfaceDestroyed see a stopped
        // state even if stop throws.
        recording = false;
        recordButton.setText("开始录制");
        boolean saved = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when it received no valid data. In that
            // case the partial file is deleted and no preview is opened.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped at once: there is no video.
            saved = false;
            new File(videoPath).delete();
        }
        // Runs in both branches, so the recorder is always freed and the camera locked again.
        releaseRecorder();
        if (saved) {
            Intent intent = new Intent(this, PreviewVideoActivity.class);
            // The preview screen receives the path under extra filePath, while this activity's own
            // result uses the key path.
            intent.putExtra("filePath", videoPath);
            startActivityForResult(intent, PREVIEW_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any reply from the preview other than RESULT_OK, including a plain back press, deletes
        // the clip. The activity stays open so the user can record again.
        if (requestCode == PREVIEW_REQUEST && resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.putExtra("path", videoPath);
            setResult(RESULT_OK, result);
            finish();
        } else if (requestCode == PREVIEW_REQUEST) {
            new File(videoPath).delete();
        }
    }

    /**
     * The null checks let this run after a partial setup. Locking returns the camera to this
     * process once the recorder has let go of it.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    private void releaseCamera() {
        // The null check, together with setting the field to null, makes a repeat call do nothing
        // and makes startRecording ignore taps afterwards.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
