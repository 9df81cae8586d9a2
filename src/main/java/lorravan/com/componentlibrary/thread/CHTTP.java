/*
 * Shared constants: integer request-type codes for the requestType argument of AnsynHttpRequest,
 * one fixed sync endpoint URL and two JSON content-type strings.
 */
package lorravan.com.componentlibrary.thread;

/**
 * 请求类型与常用请求常量
 */
public class CHTTP {

    public static final int POST = 4098;
    public static final int POSTWITHHEADER = 4099;
    public static final int POSTWITHTOKEN = 4100;
    public static final int POST_LOG = 4101;
    public static final int POSTWITHTOKEN_UPLOAD = 4102;
    public static final String REQUEST_ADDRESS_BOOK = "http://203.0.113.10:8081/CZTCloudApi/api/GetMobileData/GetSyncData";
    public static final String CONTENT_TYPE_TEXT_JSON = "text/json";
    public static final String APPLICATION_JSON = "application/json";

    /**
     * GET is the lowest code, one below POST.
     */
    public static final int GET = 4097;

}
