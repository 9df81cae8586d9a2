package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.graphics.Bitmap;

import lorravan.com.componentlibrary.common.CommonSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A folder of cached pictures (an instance per folder), and the file that an app update is
 * downloaded to.
 */
public class FileUtil {

    /** The update package set by createFile. */
    public static File updateFile;

    private final File folder;

    /**
     * folderName is a folder inside the app's image cache.
     */
    public FileUtil(Context context, String folderName) {
        folder = new File(CommonSettings.DEFAULT_CACHE_IMAGE_FOLDER, folderName);
        folder.mkdirs();
    }

    public String getAbsolutePath() {
        return folder.getAbsolutePath();
    }

    public boolean isBitmapExists(String filename) {
        return new File(folder, filename).exists();
    }

    public void saveBitmap(String filename, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, filename));
            bitmap.compress(filename.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Names the file for the update of the given app, "<app name>.apk" in the app's update
     * folder, and creates the folder.
     */
    public static void createFile(String appName) {
        File updateDir = new File(CommonSettings.DEFAULT_FOLDER, "update");
        updateDir.mkdirs();
        updateFile = new File(updateDir, appName + ".apk");
    }
}
