package com.welbefen.yrrcb.safekeyboard;

/**
 * Base64 text of the secure keyboard (server random, key material) to bytes.
 */
public class Base64 {

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
