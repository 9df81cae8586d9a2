package lorravan.com.componentlibrary.listener;

/**
 * Handed to ICallLogin.setMXShareLink; opens links shared in the chat service.
 */
public interface MXShareLinkListener {
}
