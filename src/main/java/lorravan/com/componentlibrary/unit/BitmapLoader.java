package lorravan.com.componentlibrary.unit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    /**
     * Loads a picture from an http(s) address or a local file path; null when it cannot be read.
     * A download must not run on the main thread.
     */
    public static Bitmap loadBitmap(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return BitmapFactory.decodeFile(path);
        }
        InputStream in = HTTPService.getInstance().getStream(path);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
