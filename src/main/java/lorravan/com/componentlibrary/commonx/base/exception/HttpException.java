/*
 * Exception that carries an HTTP status code. The constructor that takes a Throwable sets the code
 * to 0, so getExceptionCode returns 0 for failures that have no HTTP status.
 */
package lorravan.com.componentlibrary.commonx.base.exception;

/**
 * 请求失败：exceptionCode 为 HTTP 状态码，连接失败时为 0
 */
public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable throwable) {
        super(throwable);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
