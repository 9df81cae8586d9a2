/*
 * Drives a scan screen from its activity's lifecycle. onCreate builds the camera, beep, inactivity
 * and light helpers; onResume starts a decode thread and opens the camera once the surface exists;
 * onPause tears all of that down, so onCreate must run before onResume. Preview frames are
 * requested one at a time: onPreviewFrame hands each frame to the decode thread, which posts the
 * outcome back to the main thread. There a miss requests the next frame and a hit ends scanning
 * through onResult. The volatile scanning flag, cleared on pause and on a result, makes stale
 * frames and stale results do nothing.
 */
package lorravan.com.componentlibrary.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import lorravan.com.componentlibrary.zxing.camera.CameraManager;

/**
 * Runs a scan screen: shows the camera on the surface, decodes preview frames on a worker thread
 * until a code is read, then beeps and hands the text to the OnCaptureCallback. A callback that
 * returns false (or none) lets the text go back to the caller as the result "SCAN_RESULT".
 */
public class CaptureHelper implements CaptureLifecycle, CaptureTouchEvent, CaptureManager,
        SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String SCAN_RESULT = "SCAN_RESULT";

    private final Activity activity;
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final View ivTorch;
    /**
     * Decode outcomes are posted here, so result handling and the next frame request run on the
     * main thread rather than on the decode thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraManager cameraManager;
    private AmbientLightManager ambientLightManager;
    private BeepManager beepManager;
    private InactivityTimer inactivityTimer;
    private OnCaptureCallback onCaptureCallback;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Used only inside decode, which runs only on the decode thread; it is reset after every
     * frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * True between surfaceCreated and surfaceDestroyed; decides whether onResume can open the
     * camera at once or must wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Follows the torch button; onPause resets it together with closing the camera.
     */
    private boolean torchOn;
    /**
     * Set when the preview starts and cleared on pause or on a result; checked both when a frame
     * arrives and when its decode result returns, so a result from a frame decoded before a pause
     * is dropped.
     */
    private volatile boolean scanning;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
        this.ivTorch = ivTorch;
    }

    public void setOnCaptureCallback(OnCaptureCallback onCaptureCallback) {
        this.onCaptureCallback = onCaptureCallback;
    }

    @Override
    public void onCreate() {
        cameraManager = new CameraManager();
        beepManager = new BeepManager(activity);
        inactivityTimer = new InactivityTimer(activity);
        ambientLightManager = new AmbientLightManager(activity, new AmbientLightManager.OnLightChangedListener() {
            @Override
            public void onLightChanged(boolean dark) {
                // The button is shown only in the dark, but once the torch is on it stays visible
                // so it can be switched off again.
                if (ivTorch != null && !torchOn) {
                    ivTorch.setVisibility(dark ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        if (ivTorch != null) {
            ivTorch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    torchOn = !torchOn;
                    cameraManager.setTorch(torchOn);
                    v.setSelected(torchOn);
                }
            });
        }
    }

    @Override
    public void onResume() {
        // A fresh thread on every resume, because onPause quits the previous one.
        decodeThread = new HandlerThread("capture-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (hasSurface) {
            openCamera(surfaceView.getHolder());
        } else {
            // No surface yet: surfaceCreated will open the camera when it arrives.
            surfaceView.getHolder().addCallback(this);
        }
        ambientLightManager.start();
        inactivityTimer.onActivity();
    }

    @Override
    public void onPause() {
        // Cleared first, so any decode result still on its way is ignored when it arrives.
        scanning = false;
        ambientLightManager.stop();
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        torchOn = false;
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        // With a surface present, the callback is kept so that surfaceDestroyed can still clear
        // hasSurface; otherwise it is removed, and onResume adds it again.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
    }

    /** A tap focuses the camera again. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus is requested only when the finger lifts; other actions return false so the caller
        // can handle them.
        if (event.getAction() == MotionEvent.ACTION_UP && cameraManager != null) {
            cameraManager.autoFocus();
            return true;
        }
        return false;
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
            // Set before the first frame request, so onPreviewFrame does not drop that frame.
            scanning = true;
            cameraManager.requestPreviewFrame(this);
        } catch (Exception e) {
            // No camera or no permission: the screen stays without a preview.
            cameraManager.closeDriver();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!scanning || decodeHandler == null) {
            return;
        }
        // The size is read here, while the camera is open, rather than later inside the decode
        // task.
        final int[] size = cameraManager.getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, size[0], size[1]);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!scanning) {
                            return;
                        }
                        if (result == null) {
                            // Nothing found: ask for exactly one more frame, so frames are decoded
                            // one after another instead of piling up.
                            cameraManager.requestPreviewFrame(CaptureHelper.this);
                        } else {
                            onResult(result.getText());
                        }
                    }
                });
            }
        });
    }

    private Result decode(byte[] data, int width, int height) {
        try {
            // The whole frame is treated as the scan area, with no crop to the viewfinder square
            // and no flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // Any failure, including no code being found, counts as a miss and leads to another
            // frame request.
            return null;
        } finally {
            // Reset after every attempt so that state from one frame does not carry into the next.
            reader.reset();
        }
    }

    private void onResult(String text) {
        // Stops frames before the callback runs; a callback that keeps the screen open gets no
        // more results until openCamera sets scanning again.
        scanning = false;
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        // A callback returning true has handled the text and keeps the activity open; otherwise
        // the text is returned under SCAN_RESULT and the screen closes.
        if (onCaptureCallback != null && onCaptureCallback.onResultCallback(text)) {
            return;
        }
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
        activity.finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second surfaceCreated opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public AmbientLightManager getAmbientLightManager() {
        return ambientLightManager;
    }

    @Override
    public BeepManager getBeepManager() {
        return beepManager;
    }

    @Override
    public InactivityTimer getInactivityTimer() {
        return inactivityTimer;
    }
}
