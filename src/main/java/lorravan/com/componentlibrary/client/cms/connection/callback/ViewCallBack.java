/*
 * Callback base for screens: subclasses must handle success and failure, while the start, progress
 * and finish hooks do nothing unless overridden.
 */
package lorravan.com.componentlibrary.client.cms.connection.callback;

/**
 * 请求结果交给界面：成功、失败，以及连接开始、进度和结束
 */
public abstract class ViewCallBack {

    public abstract void onSuccess();

    public abstract void onFailure(String error);

    public void onConnectionStart() {
    }

    public void onProgress(long current, long total) {
    }

    public void onConnectionFinished() {
    }
}
