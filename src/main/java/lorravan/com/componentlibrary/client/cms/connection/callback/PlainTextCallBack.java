/*
 * Callback that receives a response body as raw text on success, or a failure signal with no
 * detail.
 */
package lorravan.com.componentlibrary.client.cms.connection.callback;

/**
 * 返回原始文本的请求回调
 */
public interface PlainTextCallBack {

    void onSuccess(String resultStr);

    void onFailure();
}
