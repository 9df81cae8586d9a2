package lorravan.com.componentlibrary.listener;

/**
 * Result of signing in to the chat service (ICallLogin.loading, login, prepareResource).
 */
public interface ICallLoginMXListener {

    void onMXSuccess();

    void onMXFail(String message);
}
