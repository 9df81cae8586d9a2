/*
 * Computes MD5 digests of text or of a file's bytes and renders them as 32 lower-case hex digits.
 * Each call takes a fresh MessageDigest from newDigest, so calls share no state, and both paths
 * end in toHex.
 */
package com.welbefen.kit.internal.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text.
 */
public class MD5Util {

    private static MessageDigest newDigest() {
        // A failure here becomes an unchecked exception, so callers only declare IOException.
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // "& 0xff" removes sign extension, so byte -1 prints "ff" rather than "ffffffff";
            // "%02x" pads 0x0a to "0a".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * The MD5 of the UTF-8 bytes of the text; null gives null.
     */
    public static String getMD5String(String text) {
        if (text == null) {
            return null;
        }
        // UTF-8 is fixed so the same text hashes alike on every device.
        return toHex(newDigest().digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * The MD5 of a file's content.
     */
    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest = newDigest();
        InputStream in = new FileInputStream(file);
        try {
            // The file is fed to the digest in 8 KB chunks, so memory use does not grow with its
            // size.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    public static String getFileMD5String(String path) throws IOException {
        return getFileMD5String(new File(path));
    }
}
