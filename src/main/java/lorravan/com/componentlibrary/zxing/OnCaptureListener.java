/*
 * Receives a decoded ZXing Result together with its barcode Bitmap and a scale factor.
 */
package lorravan.com.componentlibrary.zxing;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface OnCaptureListener {
    void onHandleDecode(Result result, Bitmap barcode, float scaleFactor);
}
