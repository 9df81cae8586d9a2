package lorravan.com.componentlibrary.listener;

/**
 * Handed to ICallLogin.initChatListener; told when a share to the chat service is done.
 */
public interface ShareListener {
}
