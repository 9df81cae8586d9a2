package com.welbefen.kit.internal.common.util;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * First letters of the pinyin of Chinese text, from the GB2312 code of each character, and the
 * name ordering built on them.
 */
public class GetPYUntl {

    /** The first GB2312 code (section * 100 + position) of each initial, in the order of LETTERS. */
    private static final int[] BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();
    private static final Charset GB2312 = Charset.forName("GB2312");

    /**
     * The pinyin initial of a character, in lower case; other characters are returned unchanged.
     */
    private static char firstLetter(char c) {
        if (c < 0x80) {
            return Character.toLowerCase(c);
        }
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length < 2) {
            return c;
        }
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                return LETTERS[i];
            }
        }
        return c;
    }

    /**
     * The upper-case pinyin initial of the first character of a name, e.g. "张三" gives "Z".
     */
    public static String getFristWord(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        return String.valueOf(firstLetter(name.charAt(0))).toUpperCase(Locale.ENGLISH);
    }

    private static String initials(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(firstLetter(text.charAt(i)));
        }
        return builder.toString();
    }

    /**
     * Orders names by their pinyin initials, with runs of digits compared as numbers, so that
     * "app2" comes before "app10".
     */
    public static int compareDistinguishNumbers(String left, String right) {
        String a = initials(left == null ? "" : left);
        String b = initials(right == null ? "" : right);
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int ei = i;
                while (ei < a.length() && Character.isDigit(a.charAt(ei))) {
                    ei++;
                }
                int ej = j;
                while (ej < b.length() && Character.isDigit(b.charAt(ej))) {
                    ej++;
                }
                int result = new java.math.BigInteger(a.substring(i, ei)).compareTo(new java.math.BigInteger(b.substring(j, ej)));
                if (result != 0) {
                    return result;
                }
                i = ei;
                j = ej;
            } else {
                if (ca != cb) {
                    return ca - cb;
                }
                i++;
                j++;
            }
        }
        return (a.length() - i) - (b.length() - j);
    }
}
