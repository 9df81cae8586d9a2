/*
 * Small working replacement of photoedit (cn.jarlen.photoedit), written from the project's callers: makes the mosaic layer: the picture in coarse square blocks.
 */
package cn.jarlen.photoedit.mosaic;

import android.graphics.Bitmap;

public class MosaicUtil {
    public static Bitmap getMosaic(Bitmap src) {
        int block = Math.max(4, Math.max(src.getWidth(), src.getHeight()) / 40);
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / block), Math.max(1, src.getHeight() / block), true);
        return Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), false);
    }
}
