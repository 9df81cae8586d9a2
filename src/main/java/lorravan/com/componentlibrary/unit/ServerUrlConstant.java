package lorravan.com.componentlibrary.unit;

/**
 * Base URLs of the back end's services. All of them sit on the server address that
 * PreferenceUtils keeps (a saved debug URL, else the configured client_conf_http_empapi_host),
 * each under its own path, and end with "/" so that callers append the method path.
 */
public class ServerUrlConstant {

    public static String SERVER_EMPAPI_URL() {
        return serverUrl() + "empapi/";
    }

    public static String SERVER_JAVA_URL() {
        return serverUrl() + "javaapi/";
    }

    /**
     * The OA workflow API (GetMobileData/*).
     */
    public static String SERVER_BASE_URL() {
        return serverUrl() + "oaapi/";
    }

    public static String SERVER_MESSAGE_URL() {
        return serverUrl() + "msgapi/";
    }

    private static String serverUrl() {
        String url = PreferenceUtils.getDebugUrlFromSP();
        return url.endsWith("/") ? url : url + "/";
    }
}
