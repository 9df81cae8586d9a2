/*
 * Moves file contents to and from Base64 text. It reads and encodes a whole file, decodes text
 * into a file, or writes the text itself to a file undecoded, passing errors to the caller.
 */
package lorravan.com.componentlibrary.unit;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * base64工具类，可以进行base64处理文件
 */
public class Base64Utils {

    /**
     * 将文件转成base64 字符串
     *
     * @param path 文件路径
     */
    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        // The buffer is sized to the whole file, so it is encoded in one pass.
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * 将base64字符解码保存文件
     */
    public static void decoderBase64File(String base64Code, String targetPath) throws Exception {
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(targetPath);
        out.write(buffer);
        out.close();
    }

    /**
     * 将base64字符保存文本文件
     */
    public static void toFile(String base64Code, String targetPath) throws Exception {
        // The bytes come from the default charset, which keeps ASCII Base64 text unchanged.
        byte[] buffer = base64Code.getBytes();
        FileOutputStream out = new FileOutputStream(targetPath);
        out.write(buffer);
        out.close();
    }
}
