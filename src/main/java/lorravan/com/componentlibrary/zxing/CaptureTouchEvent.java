/*
 * Touch hook for scan components; CaptureActivity ignores the boolean it returns.
 */
package lorravan.com.componentlibrary.zxing;

import android.view.MotionEvent;

public interface CaptureTouchEvent {
    boolean onTouchEvent(MotionEvent event);
}
