package com.welbefen.kit.internal.common.util;

import android.util.Base64;

import com.welbefen.kit.ui.widget.safeKeyboard.EncryptDecryptUtils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for secrets sent to the server. A login sends a fresh random key ("nonce") with the secret
 * encrypted under it: AES/CBC/PKCS5Padding, key = the nonce's 16 bytes, IV = 16 zero bytes,
 * result in Base64.
 */
public class AESUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * A new random 128-bit key as 32 hex digits.
     */
    public static String getRawKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        StringBuilder builder = new StringBuilder();
        for (byte b : key) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    private static String encrypt(byte[] key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts the text under a key from getRawKey.
     */
    public static String encrypt(String rawKey, String text) {
        byte[] key = new byte[rawKey.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(rawKey.substring(2 * i, 2 * i + 2), 16);
        }
        return encrypt(key, text);
    }

    /**
     * Encrypts the text under a 256-bit key made from the seed and the salt: SHA-256(seed + salt).
     */
    public static String encrypt(String seed, String salt, String text) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest((seed + salt).getBytes(UTF8));
            return encrypt(key, text);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads back the text typed on the safe keyboard, which keeps it encrypted.
     */
    public static String decrypt(String code) {
        return EncryptDecryptUtils.decrypt(code);
    }
}
