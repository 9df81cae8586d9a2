package lorravan.com.componentlibrary.listener;

/**
 * Like ObserverCallBack, but the answer also carries the request type and the request name that
 * the caller passed, so one listener can serve several requests.
 */
public interface ObserverCallBackType {

    void success(String value, int type, String requestName);

    void fail(String value, int type, String requestName);

    void notNetwork();

    void callbackMainUI(String value);
}
