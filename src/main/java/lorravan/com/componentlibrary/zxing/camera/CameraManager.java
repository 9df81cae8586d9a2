package lorravan.com.componentlibrary.zxing.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera used for scanning: opened on a surface in portrait, handing preview frames to
 * the decoder one request at a time, with the torch switchable.
 */
public class CameraManager {

    private Camera camera;
    private boolean previewing;

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** Opens the camera and shows its preview on holder; throws if there is no camera. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            autoFocus();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The next preview frame goes to callback (once). */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public synchronized void autoFocus() {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                // Cameras without auto focus refuse; the preview keeps its fixed focus.
            }
        }
    }

    /** Size of the preview frames, width then height. */
    public synchronized int[] getPreviewSize() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new int[]{size.width, size.height};
    }

    public synchronized void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }
}
