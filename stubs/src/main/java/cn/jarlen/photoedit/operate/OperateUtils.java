/*
 * Small working replacement of photoedit (cn.jarlen.photoedit), written from the project's callers: loads the picture scaled down to fit the screen, and makes text objects for the operate view.
 */
package cn.jarlen.photoedit.operate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class OperateUtils {
    private final Activity activity;

    public OperateUtils(Activity activity) {
        this.activity = activity;
    }

    /** The picture at the path, scaled down (never up) to fit the screen; null if it cannot be read. */
    public Bitmap compressionFiller(String path) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= dm.widthPixels && opts.outHeight / (sample * 2) >= dm.heightPixels) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min(dm.widthPixels / (float) bitmap.getWidth(), dm.heightPixels / (float) bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    /**
     * A text for the view, its baseline at (x, y) measured from a corner of the view: quadrant 1 top
     * left, 2 top right, 3 bottom right, 4 bottom left; any other value from the top left.
     */
    public TextObject getTextObject(String text, OperateView operateView, int quadrant, int x, int y) {
        int w = operateView.getLayoutParams() != null && operateView.getLayoutParams().width > 0
                ? operateView.getLayoutParams().width : operateView.getWidth();
        int h = operateView.getLayoutParams() != null && operateView.getLayoutParams().height > 0
                ? operateView.getLayoutParams().height : operateView.getHeight();
        float px = quadrant == 2 || quadrant == 3 ? w - x : x;
        float py = quadrant == 3 || quadrant == 4 ? h - y : y;
        return new TextObject(text, px, py, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, activity.getResources().getDisplayMetrics()));
    }
}
