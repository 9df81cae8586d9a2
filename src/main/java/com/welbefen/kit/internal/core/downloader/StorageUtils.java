/*
 * Static helpers for download storage: checking that external storage is mounted and has room,
 * reporting free space, formatting byte counts, deleting files recursively and taking a file
 * extension. Loading the class runs mkdir once to create the configured download root, and any
 * IOException there is only printed.
 */
package com.welbefen.kit.internal.core.downloader;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.welbefen.kit.MXKit;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class StorageUtils
{

    /**
     * 最低可用存储空间阈值
     */
    private static final long LOW_STORAGE_THRESHOLD = 1024 * 1024 * 10;

    /**
     * SD卡是否具有写的权限
     */
    public static boolean isSdCardWrittenable()
    {
        // Only MEDIA_MOUNTED counts; a read-only mount reports false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 获取外存的可使用空间
     */
    public static long getAvailableStorage()
    {

        String storageDirectory = null;
        storageDirectory = Environment.getExternalStorageDirectory().toString();

        try
        {
            StatFs stat = new StatFs(storageDirectory);
            // Both factors are widened to long before multiplying, so 1,000,000 blocks of 4096
            // bytes gives 4,096,000,000 instead of overflowing int.
            return ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
        }
        catch (RuntimeException ex)
        {
            // Any failure reading the file system reports 0 free bytes, which makes
            // checkAvailableStorage return false.
            return 0;
        }
    }

    /**
     * 获取手机内存空间大小
     */
    public static long getAvailableInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        try
        {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        }
        catch (RuntimeException ex)
        {
            return 0;
        }
    }

    /**
     * 可用空间是否不小于 LOW_STORAGE_THRESHOLD
     * 
     * @return
     */
    public static boolean checkAvailableStorage()
    {
        // The threshold is 10 × 1024 × 1024 = 10,485,760 bytes, and only external storage is
        // measured.
        if (getAvailableStorage() < LOW_STORAGE_THRESHOLD)
        { // Storage is full.
            return false;
        }
        return true;
    }

    /**
     * 判断SDCARD是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     * 
     * @return
     */
    public static boolean isSDCardPresent()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * create storage folder
     * 
     * @throws IOException
     */
    public static void mkdir() throws IOException
    {

        // Creates the configured root and any missing parents; the result of mkdirs is not
        // checked.
        File folder = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());

        if (!folder.exists() || !folder.isDirectory())
        {

            folder.mkdirs();
        }

        folder = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());

        if (!folder.exists() || !folder.isDirectory())
        {

            folder.mkdirs();
        }
    }

    static
    {

        try
        {
            mkdir();
        }
        catch (IOException e)
        {

            e.printStackTrace();
        }
    }

    /**
     * 计算存储的大小
     */
    public static String size(long size)
    {
        String result = null;
        // Example: 1,572,864 gives "1.5MB" (at most two decimals); 1536 gives "1KB" because
        // kilobytes use integer division; 1023 gives "1023B".
        if ((size / (1024 * 1024)) > 0)
        {
            float tmpSize = (float) size / (float) (1024 * 1024);
            DecimalFormat df = new DecimalFormat("#.##");
            result = "" + df.format(tmpSize) + "MB";
        }
        else if ((size / 1024) > 0)
        {
            result = "" + (size / (1024)) + "KB";
        }
        else
            result = "" + size + "B";
        return result;
    }
    
    /**
     * Deletes the children before their directory and ANDs every result, so one failure makes the
     * call return false; a missing file is logged and returns false.
     */
    public static boolean delete(File file)
    {
        boolean result = true;
        if (file.exists())
        {
            if (file.isDirectory())
            {
                for (File child : file.listFiles())
                    result &= delete(child);
                result &= file.delete();
            }
            if (file.isFile()) result &= file.delete();
            if (!result) Log.e(null, "Delete failed;");
            return result;
        }
        else
        {
            Log.e(null, "File does not exist.");
            return false;
        }
    }
    
    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz". With no dot or a trailing dot
     * ("file.") the whole name comes back, and null or empty input is returned as is.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
              int dot = filename.lastIndexOf('.');
              if ((dot >-1) && (dot < (filename.length() - 1))) {
                  return filename.substring(dot + 1);
              }
          }
          return filename;
      }

}
