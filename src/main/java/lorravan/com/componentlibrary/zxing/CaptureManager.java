/*
 * Gives access to a scan's camera, ambient-light, beep and inactivity-timer managers.
 */
package lorravan.com.componentlibrary.zxing;

import lorravan.com.componentlibrary.zxing.camera.CameraManager;

public interface CaptureManager {
    CameraManager getCameraManager();
    AmbientLightManager getAmbientLightManager();
    BeepManager getBeepManager();
    InactivityTimer getInactivityTimer();
}
