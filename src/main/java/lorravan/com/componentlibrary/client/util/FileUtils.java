/*
 * Provides file helpers built on external storage: recursive deletion, human-readable byte sizes,
 * a timestamped message log, and copying the bundled blank.pdf asset to the storage root.
 * getSDPath returns an empty string when storage is not mounted, and saveMessageLog uses that to
 * skip writing. The log lives in htmessagelog/meslog.txt and is recreated empty once it reaches 1
 * MB.
 */
package lorravan.com.componentlibrary.client.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileUtils {

    /**
     * Depth-first: children are removed before their directory, because File.delete fails on a
     * non-empty directory.
     */
    public static void deleteFileOrDirectory(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteFileOrDirectory(child);
        }
        fileOrDirectory.delete();
    }

    /**
     * Uses binary units, each step 1024 times the last, e.g. 1536 gives 1536/1024 = 1.5, so "1.5
     * Kb". Negative sizes fall into the byte branch.
     */
    public static String bytesToHuman(long size) {
        long Kb = 1 * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        if (size < Kb) {
            return floatForm((double) size) + " byte";
        } else if (size >= Kb && size < Mb) {
            return floatForm((double) size / Kb) + " Kb";
        } else if (size >= Mb && size < Gb) {
            return floatForm((double) size / Mb) + " Mb";
        } else if (size >= Gb && size < Tb) {
            return floatForm((double) size / Gb) + " Gb";
        } else if (size >= Tb && size < Pb) {
            return floatForm((double) size / Tb) + " Tb";
        } else if (size >= Pb && size < Eb) {
            return floatForm((double) size / Pb) + " Pb";
        } else if (size >= Eb) {
            return floatForm((double) size / Eb) + " Eb";
        } else {
            return "???";
        }
    }

    public static String floatForm(double d) {
        // "#.##" keeps at most two decimals and drops trailing zeros: 2.0 gives "2", 1.234 gives
        // "1.23".
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * 获得SD卡路径
     *
     * @return SD卡根目录，不存在时返回空串
     */
    public static String getSDPath() {
        File sdDir = null;
        // Only MEDIA_MOUNTED counts, so read-only or absent storage yields "".
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) { // 如果SD卡存在，则获取跟目录
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        }
        if (sdDir == null) {
            return "";
        } else {
            return sdDir.toString();
        }
    }

    /**
     * 保存日志
     *
     * @param s
     * @throws Exception
     */
    public static void saveMessageLog(String s) throws Exception {
        // An empty path means no mounted storage, and nothing is written.
        if (!"".equals(FileUtils.getSDPath())) {
            String filePathName = FileUtils.getSDPath() + File.separator + "htmessagelog" + File.separator + "meslog.txt";
            File logFile = new File(filePathName);
            // The file is kept while its directory exists and its whole-megabyte size is 0. With
            // integer division, 1,048,575 bytes gives 0 and is kept, while 1,048,576 gives 1 and
            // the file is deleted and recreated empty.
            if (logFile.getParentFile().exists() && logFile.length() / 1024 / 1024 < 1) {
                // do nothing
            } else {
                logFile.getParentFile().mkdirs();
                logFile.delete();
                logFile.createNewFile();
            }
            BufferedWriter bw = null;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String time = sdf.format(new Date(System.currentTimeMillis()));
                // Append mode adds each entry after the existing lines instead of overwriting.
                FileWriter fw = new FileWriter(new File(FileUtils.getSDPath() + File.separator + "htmessagelog" + File.separator + "meslog.txt"), true);
                bw = new BufferedWriter(fw);
                bw.write(time + " : " + s);
                bw.newLine();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Flush and close run even if writing failed. Any exception here is printed, not
                // rethrown.
                try {
                    bw.flush();
                    bw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
/**
 * 拷贝模板文件到手机
 */

    public static void copyFiles(Context context){
        try {
            // The destination is fixed to blank.pdf at the storage root. Copy errors are printed,
            // and the caller is not told.
            copyAssetsFileToSDCard("blank.pdf", Environment.getExternalStorageDirectory().getPath().toString() + "/blank.pdf", context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制asset目录下的文件到sdcard中
     *
     * @param fileName    文件名
     * @param toFilePath  拷贝到的目的地
     * @param content     上下文
     */
    private static void copyAssetsFileToSDCard(String fileName,String toFilePath,Context content) throws IOException
    {
        File desFile = new File(toFilePath);
        // 将文件输出到SD卡中
        FileOutputStream fos = new FileOutputStream(toFilePath);

        // 得到资源
        AssetManager am = content.getAssets();
        // 得到数据流
        InputStream is  = am.open(fileName);
        // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
        byte[] buffer = new byte[1024];
        int length = is.read(buffer);

        while (length > 0)
        {
            fos.write(buffer, 0, length);
            length = is.read(buffer);
        }
        fos.flush();
        is.close();
        fos.close();
    }

}
