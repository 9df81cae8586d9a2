package lorravan.com.componentlibrary.callback;

/**
 * Receives request results; type tells which request finished, so one listener can serve several.
 */
public interface IBaseCallback
{
	/**
	 * 请求接口成功
	 * @param type 请求类型
	 * @param object  返回值
	 */
	public void onSuccess(final int type, Object object);

	/**
	 * 请求接口失败
	 * @param type 请求类型
	 * @param errorCode  error code
	 * @param message  message
	 */
	public void onFail(final int type, final int errorCode, final String message, Object object);

}
