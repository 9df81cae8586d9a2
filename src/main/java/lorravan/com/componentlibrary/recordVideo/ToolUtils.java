/*
 * Chooses a camera preview size from the supported preview sizes by matching them against the
 * screen size with the axes swapped: preview width is compared with screen height, and preview
 * height with screen width.
 */
package lorravan.com.componentlibrary.recordVideo;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

public class ToolUtils {
    /**
     * Picks the preview width closest to the screen height and the preview height closest to the screen width.
     */
    public static int[] getVideoSize(Context context, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        int mSreenWidth;
        int mSreenHeight;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mSreenWidth = dm.widthPixels;
        mSreenHeight = dm.heightPixels;
        // The defaults are the swapped screen size, and they are returned unchanged if the camera
        // reports no preview sizes.
        int mBestPreviewWidth = mSreenHeight;
        int mBestPreviewHeight = mSreenWidth;
        int mindiff = 100000;
        int mindiff2 = 100000;
        // Width and height are matched on their own, so the pair can come from two different
        // sizes, and on a tie the earlier size is kept. Example: on a 1080x1920 screen with sizes
        // 1920x1080 and 1280x720, the result is {1920, 1080}.
        for (Camera.Size size : sizes) {
            int newdiff = Math.abs(size.width - mSreenHeight);
            int newdiff2 = Math.abs(size.height - mSreenWidth);
            if (newdiff < mindiff) {
                mindiff = newdiff;
                mBestPreviewWidth = size.width;
            }
            if (newdiff2 < mindiff2) {
                mindiff2 = newdiff2;
                mBestPreviewHeight = size.height;
            }
        }
        return new int[]{mBestPreviewWidth, mBestPreviewHeight};
    }
}
