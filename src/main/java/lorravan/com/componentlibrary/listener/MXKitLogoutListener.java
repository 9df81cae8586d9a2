package lorravan.com.componentlibrary.listener;

/**
 * Called once the chat service has signed out (ICallLogin.logout).
 */
public interface MXKitLogoutListener {

    void onLogout();
}
