/*
 * Mutable static strings shared across the app: a storage path and the position header value. Both
 * are empty until assigned.
 */
package lorravan.com.componentlibrary.content;

/**
 * 组件的文件目录和定位信息
 */
public class ComponentConstant {
    public static String SDCARD_PATH = "";
    /** 请求头 position 的值 */
    public static String scheduleLocationStr = "";
}
