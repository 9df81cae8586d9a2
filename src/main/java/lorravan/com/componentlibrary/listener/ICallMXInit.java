package lorravan.com.componentlibrary.listener;

/**
 * Handed to ICallLogin.setICallMXInit; told when the chat service has been set up.
 */
public interface ICallMXInit {
}
