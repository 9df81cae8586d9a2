/*
 * Wraps android.util.Base64: encoding emits one unbroken line, while decoding with DEFAULT also
 * accepts input containing line breaks.
 */
package lorravan.com.componentlibrary.unit;

/**
 * Base64 of byte arrays, without line breaks.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] source) {
        return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
    }
}
