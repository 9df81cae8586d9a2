/*
 * Declares a developer-mode flag set to false and a strictMode method with an empty body.
 */
package lorravan.com.componentlibrary.unit;

public class CodeDetectUtil {
    private static final boolean DEVELOPER_MODE = false;

    public static void strictMode() {
    }
}
