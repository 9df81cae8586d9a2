package lorravan.com.componentlibrary.listener;

/**
 * Answer of a request or file job run off the main thread (AnsynHttpRequest, RequestThread,
 * FileThread), delivered on the main thread.
 */
public interface ObserverCallBack {

    void success(String value);

    void fail(String value);

    void notNetwork();

    void callbackMainUI(String value);
}
