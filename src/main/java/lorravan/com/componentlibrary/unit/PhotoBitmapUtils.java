package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoBitmapUtils {

    /**
     * Turns a camera photo upright as its EXIF orientation says and saves it as a new JPEG in the
     * app's cache; returns the new path, or the original path when no turn is needed or the photo
     * cannot be read.
     */
    public static String amendRotatePhoto(String originalPath, Context context) {
        int degree = readPictureDegree(originalPath);
        if (degree == 0) {
            return originalPath;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(originalPath);
        if (bitmap == null) {
            return originalPath;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File out = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                "rotate_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return originalPath;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out.getAbsolutePath();
    }

    private static int readPictureDegree(String path) {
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
}
