/*
 * Immutable holder of a response's status code and typed result.
 */
package lorravan.com.componentlibrary.commonx.base.http;

/**
 * 请求的返回：状态码和结果
 */
public class ResponseInfo<T> {
    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
