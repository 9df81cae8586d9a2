/*
 * Receives decoded scan text; CaptureActivity implements it and always returns true.
 */
package lorravan.com.componentlibrary.zxing;

public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
