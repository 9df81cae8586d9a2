/*
 * Helper for deciding whether text holds a value; for example, "  NULL " counts as empty because
 * it is trimmed before the case-insensitive check.
 */
package lorravan.com.componentlibrary.client.cms.Widget;

/**
 * 文本判断工具
 */
public class YCTool {

    /**
     * null、空串、空白或文字 "null" 都算没有值
     */
    public static boolean isStringNull(String str) {
        return str == null || str.trim().isEmpty() || "null".equalsIgnoreCase(str.trim());
    }
}
