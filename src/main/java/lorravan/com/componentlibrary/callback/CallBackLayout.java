/*
 * Declares a single no-argument callback used to trigger a layout reload.
 */
package lorravan.com.componentlibrary.callback;

/**
 * 回调重新加载
 */
public interface CallBackLayout {
    public void callBackLayout();
}
