/*
 * Encrypts text with AES in CBC mode and writes the result as lowercase hex; decrypt turns that
 * hex back into text. The 16-byte key is drawn at random once per process, so text encrypted
 * before a restart can no longer be decrypted. Each encrypt call puts its IV, as 32 hex digits, in
 * front of the ciphertext, and decrypt reads that prefix back as the IV.
 */
package com.welbefen.kit.ui.widget.safeKeyboard;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptDecryptUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    // A key of this process alone: the text is encrypted only while it is kept in memory.
    private static final byte[] mSecretKey = new byte[16];

    static {
        // Runs at class load, so the key is filled before any encrypt or decrypt call.
        RANDOM.nextBytes(mSecretKey);
    }

    //加密
    public static String encrypt(String passWord) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(mSecretKey, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] iv = new byte[16];
        // A fresh IV on each call means encrypting the same text twice gives different hex.
        RANDOM.nextBytes(iv);
        IvParameterSpec mIv = new IvParameterSpec(iv);

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, mIv);

        // PKCS5 padding rounds up to whole 16-byte blocks: "abc" fills one block, so the output is
        // 32 IV digits plus 32 cipher digits, 64 in all. A null passWord throws
        // NullPointerException here.
        byte[] encrypted = cipher.doFinal(passWord.getBytes());

        // the IV goes in front of the encrypted bytes
        return bytesToHex(iv) + bytesToHex(encrypted);
    }

    private static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return null;
        int len = bytes.length;
        String hex = "";
        for (int i = 0; i < len; i++) {
            // Keeps two digits per byte: 0x0A gives "0a", not "a", and masking with 0xFF turns
            // byte -1 into "ff".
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
        // Null or empty input returns null, and so do malformed hex, a wrong key or bad padding,
        // because the catch below swallows every exception and outcome stays null.
        if (code != null && code.length() != 0) {
            SecretKeySpec skeySpec = new SecretKeySpec(mSecretKey, "AES");
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                byte[] data = toByte(code);

                // The first 16 bytes are the IV that encrypt wrote in front; input shorter than 16
                // bytes throws here and ends in null.
                IvParameterSpec mIv = new IvParameterSpec(data, 0, 16);

                cipher.init(Cipher.DECRYPT_MODE, skeySpec, mIv);

                byte[] decrypted = cipher.doFinal(data, 16, data.length - 16);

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
        // Two hex digits make one byte, so an odd last digit is dropped; a pair that is not hex
        // throws NumberFormatException.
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
