/*
 * Keeps one shared instance, created lazily on the first getInstance call, that holds the form
 * click listener. Any caller can set the listener and any other can read it; a later set replaces
 * the earlier one.
 */
package lorravan.com.componentlibrary.htnativestartformplugin;

/**
 * 提供监听类
 */
public class NativeStart {
    private static NativeStart mNativeStart;

    public static NativeStart getInstance() {
        if(mNativeStart == null){
            mNativeStart = new NativeStart();
        }
        return mNativeStart;
    }

    /**
     * Public as well as wrapped by the accessors below, and null until it is set.
     */
    public CallbackFormListener callbackFormListener;

    public CallbackFormListener getCallbackFormListener() {
        return callbackFormListener;
    }

    public void setCallbackFormListener(CallbackFormListener callbackFormListener) {
        this.callbackFormListener = callbackFormListener;
    }
}
