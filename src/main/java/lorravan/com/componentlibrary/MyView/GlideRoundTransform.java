/*
 * Rounds the corners of images loaded through Glide with a fixed 5dp radius, converted to pixels
 * once in the constructor. The pixel radius also sets the transform's identity: equals, hashCode
 * and the disk cache key all combine the ID string with the radius, so transforms built on screens
 * of different density are cached separately.
 */
package lorravan.com.componentlibrary.MyView;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of app icons (5dp).
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "lorravan.com.componentlibrary.MyView.GlideRoundTransform";
    private final int radius;

    public GlideRoundTransform(Context context) {
        // Rounds 5dp to the nearest pixel: at density 2.75 this is 13.75 + 0.5, truncated to 14.
        radius = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
