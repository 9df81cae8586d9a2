package com.welbefen.kit.ui.widget.safeKeyboard;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptDecryptUtils {

    private static String mStrSecretKey = "YOUR_AES_KEY_16B";

    private static final String IV = "a0fe7c7c98e09e8c";

    //加密
    public static String encrypt(String passWord) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(mStrSecretKey.getBytes(), "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        IvParameterSpec mIv = new IvParameterSpec(IV.getBytes());

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, mIv);

        byte[] encrypted = cipher.doFinal(passWord.getBytes());

        return bytesToHex(encrypted);
    }

    private static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return null;
        int len = bytes.length;
        String hex = "";
        for (int i = 0; i < len; i++) {
            if ((bytes[i] & 0xFF) < 0x10) {
                hex = hex + "0" + Integer.toHexString(bytes[i] & 0xFF);
            } else {
                hex = hex + Integer.toHexString(bytes[i] & 0xFF);
            }
        }
        return hex;
    }

    //解密
    public static String decrypt(String code) {

        String outcome = null;
        if (code != null && code.length() != 0) {
            SecretKeySpec skeySpec = new SecretKeySpec(mStrSecretKey.getBytes(), "AES");
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                IvParameterSpec mIv = new IvParameterSpec(IV.getBytes());

                cipher.init(Cipher.DECRYPT_MODE, skeySpec, mIv);

                byte[] decrypted = cipher.doFinal(toByte(code));

                if (decrypted == null) {
                    return null;
                } else {
                    outcome = new String(decrypted);
                }
            } catch (Exception e) {
                // decryption failed, null is returned
            }
        }
        return outcome;
    }

    private static byte[] toByte(String hexString) {
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }




    private static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private final static String HEX = "0123456789abcdef";

    private static void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
}
