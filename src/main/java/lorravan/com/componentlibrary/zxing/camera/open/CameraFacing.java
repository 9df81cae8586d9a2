package lorravan.com.componentlibrary.zxing.camera.open;

/**
 * Represents which camera to use on a device that has multiple cameras.
 */
public enum CameraFacing {

    /**
     * Declaration order fixes the ordinals: BACK is 0 and FRONT is 1.
     */
    BACK, FRONT

}
