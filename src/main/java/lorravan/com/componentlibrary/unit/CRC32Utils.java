/*
 * Computes a file's CRC-32 checksum by streaming it through java.util.zip.CRC32 in 8 KB chunks and
 * returns it as a decimal string; any open or read failure is printed and yields null, and the
 * stream is closed in every case.
 */
package lorravan.com.componentlibrary.unit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Describe  : CRC32工具
 */
public class CRC32Utils {

    public static String getCRC32(File file) {
        CRC32 crc32 = new CRC32();
        String md5str = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int len;
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file, and only the first len bytes of the buffer are valid
            // on each pass.
            while ((len = in.read(buffer)) != -1) {
                crc32.update(buffer, 0, len);
            }
            // getValue is the unsigned 32-bit checksum held in a long, so the text runs from "0"
            // (an empty file) to "4294967295".
            md5str = crc32.getValue() + "";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5str;
    }
}
