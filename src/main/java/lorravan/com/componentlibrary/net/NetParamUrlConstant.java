/*
 * Names the keys of the common request fields, the same literals that HttpRequestEntity writes
 * inline in its common parameter map.
 */
package lorravan.com.componentlibrary.net;

/**
 * 网络参数常量类
 */
public class NetParamUrlConstant {
    /**
     * HttpRequestEntity uses its own literals, so changing a value here does not change what it
     * sends.
     */
    public static final String COMMON_PARAM_KEY_DEVICEID="did";
    public static final String COMMON_PARAM_KEY_MAC="mac";
    public static final String COMMON_PARAM_KEY_PLATFORM="p";
    public static final String COMMON_PARAM_KEY_OS_VERSION="ov";
    public static final String COMMON_PARAM_KEY_LONGITUDE="lng";
    public static final String COMMON_PARAM_KEY_LATITUDE="lat";
    public static final String COMMON_PARAM_KEY_APPVER="av";
    public static final String COMMON_PARAM_KEY_SCREENWIDTH="sw";
    public static final String COMMON_PARAM_KEY_SCREENHEIGHT="sh";
    public static final String COMMON_PARAM_KEY_SCREENDPI="dpi";
    public static final String COMMON_PARAM_KEY_DEVICETYPE="dt";
}
