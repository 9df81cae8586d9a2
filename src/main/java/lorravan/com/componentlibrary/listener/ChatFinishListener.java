package lorravan.com.componentlibrary.listener;

/**
 * Handed to ICallLogin.initChatListener; called back by the chat service when a chat screen closes.
 */
public interface ChatFinishListener {
}
