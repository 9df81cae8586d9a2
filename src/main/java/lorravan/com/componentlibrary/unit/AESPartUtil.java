/*
 * Encrypts or decrypts only the head of a file in place with AES in ECB mode and PKCS5 padding,
 * and leaves the rest of the bytes as they are. encryptFile reads the whole file, splits off the
 * first 128 bytes, encrypts them, and writes the ciphertext followed by the tail back over the
 * same path. decryptFile does the reverse, splitting at 144 bytes because padding grows a 128-byte
 * block by 16. Neither records whether a file is already encrypted, so calls on one file must
 * alternate. A null or empty key falls back to AES_KEY.
 */
package lorravan.com.componentlibrary.unit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESPartUtil {
    /**
     * Blocks instantiation, since every member is static.
     */
    private AESPartUtil() {
        throw new IllegalStateException("Utility class");
    }

    private static final String AES_KEY = "YOUR_AES_KEY_16B";
    private static final String ALGORITHM_STR = "AES/ECB/PKCS5Padding";
    private static final String ALGORITHM = "AES";
    /**
     * Length of the plaintext head that gets encrypted. getEntyptByteInfo uses the literal 128 and
     * getDecryptByteInfo uses this constant plus 16, so both must change together.
     */
    private static final int ENCRYPT_BYTE_LENGTH = 128;

    public static void encryptFile(final String filepath) throws Exception {
        byte[] fileByte = getFileByte(filepath, 0);

        Map<String, byte[]> map = getEntyptByteInfo(fileByte);

        // With a null key, encrypt uses AES_KEY; a 128-byte head comes out as 144 bytes of
        // ciphertext.
        byte[] encryptFileByte = encrypt(map.get("preByte"), null);

        System.out.println("map.get(\"preByte\").length:" + map.get("preByte").length + " encryptFileByte " + encryptFileByte.length);

        // Overwrites the file with the ciphertext, then the tail; the tail is null and skipped
        // when the file was 128 bytes or less.
        writeFileByte(filepath, encryptFileByte, map.get("sufByte"));
    }

    public static void decryptFile(final String filepath) throws Exception {
        byte[] fileByte = getFileByte(filepath, 0);

        Map<String, byte[]> map = getDecryptByteInfo(fileByte);

        // If the head is not a whole number of 16-byte blocks, doFinal throws before writeFileByte
        // runs, so the file is left as it was.
        byte[] decryptFileByte = decrypt(map.get("preByte"), null);

        System.out.println("map.get(\"preByte\").length:" + map.get("preByte").length + " decryptFileByte " + decryptFileByte.length);

        writeFileByte(filepath, decryptFileByte, map.get("sufByte"));
    }

    public static Map<String, byte[]> getEntyptByteInfo(byte[] fileByte) {
        Map<String, byte[]> map = new HashMap<>();
        byte[] preByte = null;
        byte[] sufByte = null;
        // Example: a 1000-byte file gives a 128-byte head and an 872-byte tail. A file of 128
        // bytes or less is encrypted whole, and its tail stays null.
        if (fileByte.length > 128) {
            preByte = new byte[128];
            sufByte = new byte[fileByte.length - 128];
            System.arraycopy(fileByte, 0, preByte, 0, 128);
            System.arraycopy(fileByte, 128, sufByte, 0, fileByte.length - 128);
        } else {
            preByte = fileByte;
        }

        map.put("preByte", preByte);// 加密的文件
        map.put("sufByte", sufByte);// 剩余的文件
        return map;
    }

    public static Map<String, byte[]> getDecryptByteInfo(byte[] fileByte) {
        Map<String, byte[]> map = new HashMap<>();
        byte[] preByte = null;
        byte[] sufByte = null;
        // Splits at 144 because the 128-byte head is a multiple of the 16-byte block size, so it
        // gains a full padding block. For example, a 1016-byte encrypted file gives 144 + 872.
        // Files of 144 bytes or less came from plaintext of at most 128 bytes and are decrypted
        // whole.
        if (fileByte.length > (ENCRYPT_BYTE_LENGTH + 16)) {
            preByte = new byte[ENCRYPT_BYTE_LENGTH + 16];
            sufByte = new byte[fileByte.length - (ENCRYPT_BYTE_LENGTH + 16)];
            System.arraycopy(fileByte, 0, preByte, 0, ENCRYPT_BYTE_LENGTH + 16);
            System.arraycopy(fileByte, ENCRYPT_BYTE_LENGTH + 16, sufByte, 0, fileByte.length - (ENCRYPT_BYTE_LENGTH + 16));
        } else {
            preByte = fileByte;
        }

        map.put("preByte", preByte);// 加密的文件
        map.put("sufByte", sufByte);// 剩余的文件
        return map;
    }

    public static byte[] decrypt(byte[] encryptData, String decryptKey) throws Exception {
        if (decryptKey == null || "".equals(decryptKey)) {
            decryptKey = AES_KEY;
        }

        // getBytes uses the platform default charset; the resulting key must be 16, 24 or 32 bytes
        // long, or cipher.init throws.
        byte[] raw = decryptKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHM_STR);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encryptData);
    }

    public static byte[] encrypt(byte[] decryptData, String encryptKey) throws Exception {
        if (encryptKey == null || "".equals(encryptKey)) {
            encryptKey = AES_KEY;
        }
        // Same key derivation as decrypt, so the same key string must be passed to both for a
        // round trip to work.
        byte[] raw = encryptKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHM_STR);//"算法/模式/补码方式"
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(decryptData);
    }

    /**
     * 根据文件路径读取byte[] 数组
     */
    public static byte[] getFileByte(String filePath, int s) {


        BufferedInputStream bis = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            bis = new BufferedInputStream(fis);
            bis.available();
            if (null != bis) {

                byte[] buffer = null;
                // With s of 0 the buffer is sized by available(); any other s fixes the buffer at
                // s bytes.
                if (s == 0) {
                    buffer = new byte[bis.available()];
                } else {
                    buffer = new byte[s];
                }
                int n = -1;
                // Returns after the first read that does not report end of stream, without
                // looping; null comes back only when that first read reports end of stream.
                while ((n = bis.read(buffer)) != -1) {
                    return buffer;
                }
            }
            return null;
        } catch (Exception e) {
            // Checked failures, such as a file that cannot be opened, are rethrown unchecked.
            throw new RuntimeException(e);
        } finally {

            try {
                if (null != bis) {
                    bis.close();
                }
                if (null != fis) {
                    fis.close();
                }

            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * byte数组写入文件
     */
    public static void writeFileByte(final String filePath, byte[] byteA, byte[] byteB) {
        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            // The target must already exist; it is truncated and rewritten rather than created.
            if (file.exists()) {
                fos = new FileOutputStream(file);
                fos.write(byteA);
                // A null tail, from a file at or under the split size, means only the processed
                // head is written.
                if (byteB != null) {
                    fos.write(byteB);
                }
            } else {
                throw new RuntimeException("文件不存在");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }


    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // A missing source returns without creating the target.
            if (oldfile.exists()) {//文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                // Copies in 1444-byte chunks and prints the running byte total after each one.
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;
                    //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            // Failures are printed, not thrown, so callers cannot tell a failed copy from a
            // successful one.
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }

    }


    /**
     * Round-trips one fixed file through encryptFile and then decryptFile, printing its length at
     * each stage. A 1000-byte file would print 1000, 1016, 1016, 1000.
     */
    public static void main(String[] args) throws Exception {
        System.out.println("加密前:" + getFileByte("D:\\db\\google软件测试之道1.pdf", 0).length);
        encryptFile("D:\\db\\google软件测试之道1.pdf");
        System.out.println("加密后:" + getFileByte("D:\\db\\google软件测试之道1.pdf", 0).length);
        System.out.println("解密前:" + getFileByte("D:\\db\\google软件测试之道1.pdf", 0).length);
        decryptFile("D:\\db\\google软件测试之道1.pdf");
        System.out.println("解密后:" + getFileByte("D:\\db\\google软件测试之道1.pdf", 0).length);
    }
}
