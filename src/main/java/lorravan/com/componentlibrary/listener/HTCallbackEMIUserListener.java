package lorravan.com.componentlibrary.listener;

/**
 * Tells the form controls whether a user can be reached in the chat service.
 */
public interface HTCallbackEMIUserListener {

    boolean isEMIUser(String userId);
}
