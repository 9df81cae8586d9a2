/*
 * Hashes a file with MD5 by reading it in 8 KiB blocks, so memory use does not grow with the
 * file's size. Any read failure, including a missing file, gives "".
 */
package lorravan.com.componentlibrary.uploadfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * The file's MD5 as 32 lower-case hex digits, or "" when it cannot be read.
     */
    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xFF and %02x gives two digits per byte: 0x0A prints "0a" and byte
                // -1 prints "ff"; the 16 bytes make 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } finally {
            // A failure to close is only logged and does not change the returned hash.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
