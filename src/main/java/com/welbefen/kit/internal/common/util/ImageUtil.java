package com.welbefen.kit.internal.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.welbefen.kit.MXKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers of the kit: server addresses, orientation, scaling and the per-identity avatars.
 */
public class ImageUtil {

    /**
     * A relative image path gets the server host; full addresses are returned as they are.
     */
    public static String inspectUrl(String url) {
        if (url == null || "".equals(url) || url.contains("://")) {
            return url;
        }
        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
        return url.startsWith("/") ? host + url : host + "/" + url;
    }

    /**
     * The address of a conversation avatar as the given identity sees it.
     */
    private static String avatarUrlForIdentity(String fullUrl, int identityId) {
        if (fullUrl == null) {
            return null;
        }
        return fullUrl + (fullUrl.contains("?") ? "&" : "?") + "user_id=" + identityId;
    }

    /**
     * Shows a conversation avatar (a path on the server) for the given identity.
     */
    public static void showAvatarWithUids(ImageView view, String avatarUrl, int identityId) {
        ImageLoader.getInstance().displayImage(avatarUrlForIdentity(inspectUrl(avatarUrl), identityId), view,
                MXKit.getInstance().getAvatarDisplayImageOptions());
    }

    /**
     * Drops the cached copies of a conversation avatar shown for the given identity.
     */
    public static void clearImageloaderCache(String fullUrl, int identityId) {
        String url = avatarUrlForIdentity(fullUrl, identityId);
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            return;
        }
        MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
    }

    /**
     * Decodes an image at 1/sampleSize of its size, e.g. 2 gives half the width and height.
     */
    public static Bitmap compressImageFromFile(String path, float sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, (int) sampleSize);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The rotation stored in the image's EXIF data: 0, 90, 180 or 270.
     */
    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG file, replacing it.
     */
    public static void compressBmpToFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(path));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
