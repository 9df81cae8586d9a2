/*
 * Declares a success-or-failure callback carrying a status code and an untyped payload, where 0
 * means success.
 */
package lorravan.com.componentlibrary.commonx.base.app;

public interface ICallback {
    public static int STATUS_CODE_SUCCESS = 0;
    public static int STATUS_CODE_DEFAULT_ERROR = -1;

    public void onSuccess(final int statusCode, Object data);

    public void onFail(final int statusCode, Object data);
}
