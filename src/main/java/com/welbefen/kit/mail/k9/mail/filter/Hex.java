package com.welbefen.kit.mail.k9.mail.filter;

public class Hex {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex digits per byte, e.g. {0x1f, 0xa0} gives "1fa0".
     */
    public static char[] encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return out;
    }
}
