package lorravan.com.componentlibrary.unit;

import android.content.Context;

import java.io.File;

public class CacheDeleteUtils {

    /**
     * Clears the app's data on logout or remote wipe: its internal cache, files and databases,
     * and the given folders (e.g. the app's folder on external storage).
     */
    public static void cleanApplicationData(Context context, String... filePaths) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        deleteContents(context.getFilesDir());
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
        if (filePaths != null) {
            for (String path : filePaths) {
                deleteContents(new File(path));
            }
        }
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
