/*
 * A null-safe emptiness test, in which a string of only blanks counts as non-empty.
 */
package com.welbefen.kit.mail.k9.helper;

public class StringUtils {
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
