/*
 * Runs one network task for a BaseModel: getData stores the task body, reads its saved token from
 * preferences, starts a background cache read while the model has no result, then sends the GET or
 * POST that the body builds. The callback lets the body parse and check the reply, caches valid
 * data, reports success or failure to the model, then marks the handler idle and calls the model's
 * next. The body supplies the request, parsing, status codes and cache I/O, and this class orders
 * those steps.
 */
package lorravan.com.componentlibrary.db;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.common.AppPreferenceHelper;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.commonx.base.exception.HttpException;
import lorravan.com.componentlibrary.commonx.base.http.ResponseInfo;
import lorravan.com.componentlibrary.commonx.base.http.callback.RequestCallBack;
import lorravan.com.componentlibrary.commonx.base.http.client.HttpRequest;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;

/**
 * Description: 网络IO及缓存IO相关，对当前任务的结果信息进行解析。
 *
 */
public class BaseNetRequestHandler {

	public static final int CODE_SUCCESS = 0;// 成功
	public static final int CODE_STATUSSUCCESS = 200;// 成功
	public static final int CODE_FAIL_STATUS= 1; // 平台返回错误
	public static final int CODE_FAIL_NO_LOGIN = 2; // 未登录
	public static final int CODE_FAIL_INVALID_PARAMS = 3; // 参数错误
	public static final int CODE_FAIL_PERMISSION_DENIED = 4; // 无权限
	public static final int CODE_FAIL_SPAM = 5;
	public static final int CODE_FAIL_DELETED = 6;// 此条目不存在
	public static final int STATUSSUCCESS = 1;// 成功
	public static final int STATUSERROR = 0;// 错误

	private BaseModel mModel;
	private BaseTaskBody mTaskBody;
	/**
	 * False from getData until a callback finishes. It is volatile because the background cache
	 * task also reads it.
	 */
	private volatile boolean mTaskHasDone = true;// 阻塞当前任务

	/**
	 * Token stored under the task's preference key before this request. It is compared with the
	 * body's token to decide whether a reply must reach the model.
	 */
	private String mToken = "";
	AppPreferenceHelper mPreferenceHelper = AppPreferenceHelper.getInstance(LorravanApplication.instance());

	private NetWorkRequestCallback mNetWorkRequestCallback = new NetWorkRequestCallback();

	public BaseNetRequestHandler(BaseModel model) {
		mModel = model;
	}

	/**
	 * 执行任务：无结果时先读取缓存，再请求网络数据
	 */
	public void getData(BaseTaskBody bodyTask) {

		mTaskHasDone = false;
		// A null argument reuses the previous task body, so the first call needs a non-null one.
		if (null != bodyTask) {
			mTaskBody = bodyTask;
		}

		if (!TextUtils.isEmpty(mTaskBody.getPreferenceKey())) {
			mToken = mPreferenceHelper.getString(mTaskBody.getPreferenceKey(), "");
		}

		// The network request is still sent when the cache task starts.
		if (!mModel.hasResult()) {
			new ReadCacheFromTask().execute();
		}
		getDataFromNet();
	}

	/**
	 * 获取网络数据
	 */
	private void getDataFromNet() {
		// 网络获取最新数据时清空mTaskBody对应的SharedPreferences记录
		if (!TextUtils.isEmpty(mTaskBody.getPreferenceKey())) {
			// After this, the next getData reads an empty token until a successful reply stores a
			// new one, so a valid reply to that call always reaches the model.
			mPreferenceHelper.putString(mTaskBody.getPreferenceKey(), "");
		}

		// 构建HttpRequestEntity
		HttpRequestEntity entity = mTaskBody.buildRequestEntity();
		// With no entity nothing is sent, so no callback runs and mTaskHasDone stays false.
		if (entity == null) {
			return;
		}

		switch (mTaskBody.getRequestType()) {
			case BaseTaskBody.GET_HTTP_REQUEST_TYPE:
				mTaskBody.httpUtils.configHttpCacheSize(0);
				mTaskBody.httpUtils.send(HttpRequest.HttpMethod.GET, entity.getUrl(), entity.getRequestParams(), mNetWorkRequestCallback);
				break;
			case BaseTaskBody.POST_HTTP_REQUEST_TYPE:
				mTaskBody.httpUtils.configHttpCacheSize(0);
				mTaskBody.httpUtils.send(HttpRequest.HttpMethod.POST, entity.getUrl(), entity.getRequestParams(), mNetWorkRequestCallback);
				break;
		}

	}

	public boolean isIdle() {
		return mTaskHasDone;
	}

	private final class NetWorkRequestCallback extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {

			if (null != responseInfo && null != responseInfo.result && responseInfo.result.length() > 0) {

				String result = responseInfo.result;

				final boolean useCache = mTaskBody.hasDataEntity();
				Object dataObj = mTaskBody.parseJson(result);

				String msg ;
				try {
					msg =mTaskBody.getErrorMsg();
				} catch (Exception e) {
					e.printStackTrace();
					msg = null;
				}
				// A null message or unparsed data gets a generic read-error text, and the raw body
				// is logged.
				if (msg == null || dataObj == null) {
					msg = "数据读取错误";
					MyLogUtil.e(BaseNetRequestHandler.class.getSimpleName(), result);
				}
				// Success needs status code 200, status 1 and parsed data. Otherwise notifyFail
				// receives the body's status code and the raw reply.
				if(mTaskBody.getStatusCode()==BaseNetRequestHandler.CODE_STATUSSUCCESS && mTaskBody.getStatus()==BaseNetRequestHandler.STATUSSUCCESS && dataObj!=null){
					// 请求到的数据时最新或者本地没有缓存时，更新页面
					if (TextUtils.isEmpty(mToken) || mToken != mTaskBody.getToken() || !useCache) {
						// 请求到的数据有效时才存在disk
						mTaskBody.writeCache2Disk(dataObj);
						// 请求到的数据有效
						mModel.notifySuccess(mTaskBody.taskType, dataObj);
						mPreferenceHelper.putString(mTaskBody.getPreferenceKey(), mTaskBody.getToken());

					}
				} else {// 服务器错误码
					if (mModel != null) {
						mModel.notifyFail(mTaskBody.taskType, mTaskBody.getStatusCode(), msg, result);
					}
				}
			} else {// 网络接口问题
				mModel.notifyFail(mTaskBody.taskType, CODE_FAIL_STATUS, "数据返回异常", null);
			}
			} catch (Exception e) {
				// Errors are only logged, so the idle flag and next() below still run.
				MyLogUtil.e("BaseNetRequestHandler  error");
			}

			// Set before next() so the model can start another task on this handler.
			mTaskHasDone = true;
			if (mModel != null) {
				mModel.next(mTaskBody);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {

			String errorMsg = "服务不可用请稍后再试";
			if (CommonSettings.DEBUG
					&& !TextUtils.isEmpty(msg)) {
				errorMsg = "Message:" + msg;
			}
			mModel.notifyFail(mTaskBody.taskType, mTaskBody.getStatusCode(), "" + errorMsg, null);


			mTaskHasDone = true;
			if (mModel != null) {
				mModel.next(mTaskBody);
			}
		}
	}

	private class ReadCacheFromTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread. Once a network callback has set mTaskHasDone, cached data
			// is no longer delivered.
			Object cacheEntity = mTaskBody.readCacheFromDisk();
			if (!mTaskHasDone) {
				if (cacheEntity != null) {
					if (mModel != null) {
						// Cached data is reported with task type 0, not the body's taskType.
						mModel.notifySuccess(0, cacheEntity);
					}
				} else {
					mPreferenceHelper.putString(mTaskBody.getPreferenceKey(), "");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}
}
