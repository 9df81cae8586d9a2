package lorravan.com.componentlibrary.log;

import java.io.File;

/**
 * Deletes files and folders on disk.
 */
public class DeleteFileUtil {

    /** Deletes one file; true when it was there and is gone. */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        return file.isFile() && file.delete();
    }

    /** Deletes a folder with everything in it; true when it was there and is gone. */
    public static boolean deleteDirectory(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.isDirectory()) {
            return false;
        }
        File[] files = dirFile.listFiles();
        if (files != null) {
            for (File file : files) {
                boolean deleted = file.isDirectory() ? deleteDirectory(file.getAbsolutePath()) : file.delete();
                if (!deleted) {
                    return false;
                }
            }
        }
        return dirFile.delete();
    }
}
