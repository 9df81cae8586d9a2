/*
 * Callback for one request. onStart and onLoading are optional hooks with empty default bodies;
 * subclasses must implement onSuccess and onFailure.
 */
package lorravan.com.componentlibrary.commonx.base.http.callback;

import lorravan.com.componentlibrary.commonx.base.exception.HttpException;
import lorravan.com.componentlibrary.commonx.base.http.ResponseInfo;

/**
 * 请求进度和结果的回调，在主线程调用
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /**
     * @param total       总字节数
     * @param current     已传字节数
     * @param isUploading 是否上传
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /**
     * error.getExceptionCode() gives the HTTP status, or 0 when the request failed without one.
     */
    public abstract void onFailure(HttpException error, String msg);
}
