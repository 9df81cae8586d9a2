/*
 * Declares two fixed integer result codes as public static constants.
 */
package lorravan.com.componentlibrary.ui;

public class ActivityResultConstant {
    public static final int SAVEOCUS_RESULT_OK = 19;
    public static final int DOACTION_RESULT_OK = 30;
}
