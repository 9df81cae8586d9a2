package lorravan.com.componentlibrary.unit;

public class StringUtil {

    /**
     * True for null, an empty or blank string, or the text "null".
     */
    public static boolean isStringParamEmpty(String param) {
        return param == null || param.trim().length() == 0 || "null".equalsIgnoreCase(param.trim());
    }
}
