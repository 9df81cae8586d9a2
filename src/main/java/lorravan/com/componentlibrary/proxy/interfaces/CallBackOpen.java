/*
 * A single no-argument callback that signals an open event.
 */
package lorravan.com.componentlibrary.proxy.interfaces;

public interface CallBackOpen {
    void callBackOpen();
}
