/*
 * Fetches a download address for the address-book bulk data, downloads that file and hands it to a
 * parser, then notifies the UI by EventBus or broadcast depending on how the service was started.
 * onStartCommand reads the isSys, isback and from extras, and syncBook posts the
 * token-authenticated request. success passes the raw reply through the token-refresh helper, then
 * calls noSync when the result is empty and dowmZip otherwise. isSys, isback and from are instance
 * fields read by every callback, so a later start overwrites the values that an earlier in-flight
 * request will see.
 */
package lorravan.com.componentlibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.Task.DownLoaderTask;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.entity.DataCrabSyncDataParameter;
import lorravan.com.componentlibrary.entity.DataCrabSyncDataResultInfo;
import lorravan.com.componentlibrary.entity.SyncDataResultInfo;
import lorravan.com.componentlibrary.listener.ObserverCallBack;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.listener.WatcherBook;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtils;

import org.greenrobot.eventbus.EventBus;

//用于将地址本基本数据下载到本地并解析
public class BigDataBookService extends Service implements
		IBaseCallback, ObserverCallBackType {
	private static final String TAG = "Spider";
	private Handler mHandler;
	private Gson mGson = new Gson();
	/**
	 * Static, so it is built once when the class loads, from the server base URL at that time.
	 */
	private static String getDataSync = ServerUrlConstant.SERVER_EMPAPI_URL()
			+ "syncdatacontroller/getBigSyncData";
	private String loginName;
	/**
	 * Kept so success can hand the same request body, together with the URL, to
	 * GetFinalRefreshTokenAfterRequestValue.
	 */
	private String stringToJson;
	public static final int STOP = 0x0000;
	public static String DOWNPATH;
	public boolean isSys = false;
	public boolean isback = false;

	private Bundle bundle;
	/**
	 * Request name echoed back to success and fail; only callbacks carrying this name are handled
	 * there.
	 */
	private static final String HTTPSYNCDATA = "syncdata";
	private String from = "";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Without a logged-in user id nothing is synced: the method returns before reading extras
		// or sending a request.
		if (OAConText.getInstance(LorravanApplication.instance()) == null
				|| OAConText.getInstance(LorravanApplication.instance()).UserID == null
				|| OAConText.getInstance(LorravanApplication.instance()).UserID
						.length() <= 0) {
			return super.onStartCommand(intent, flags, startId);
		}
		if (intent != null) {
			bundle = intent.getExtras();
		}
		// If the intent is null, bundle keeps the previous start's value, so the flags from that
		// earlier start remain in force.
		if (bundle != null) {
			isSys = bundle.getBoolean("isSys", false);
			isback = bundle.getBoolean("isback", false);
			if (bundle.getString("from") != null) {
				from = bundle.getString("from");
			} else {
				from = "";
			}
		}
		loginName = OAConText.getInstance(LorravanApplication.instance()).UserID;

		syncBook();
		return super.onStartCommand(intent, flags, startId);
	}

	public void syncBook() {

		DataCrabSyncDataParameter mSyncDataParameter = new DataCrabSyncDataParameter();
		mSyncDataParameter.userId = OAConText
				.getInstance(LorravanApplication.instance()).UserID;
		mSyncDataParameter.lastSyncTime = PreferenceUtils.getBigDataLastTime();
		mSyncDataParameter.groupCorpId = OAConText
				.getInstance(LorravanApplication.instance()).group_corp_id;
		// corpId is left unset when BookInit's corp id is null or blank.
		if (BookInit.getInstance().getCorp_id() != null
				&& !BookInit.getInstance().getCorp_id().trim().equals("")) {
			mSyncDataParameter.corpId = BookInit.getInstance().getCorp_id();
		}
		stringToJson = mGson.toJson(mSyncDataParameter);
		// This object is passed as both the context and the callback, so the reply comes back
		// through success or fail with requestName HTTPSYNCDATA.
		AnsynHttpRequest.requestByPostWithToken(this, stringToJson,
				getDataSync, CHTTP.POSTWITHTOKEN, BigDataBookService.this, HTTPSYNCDATA,
				LogManagerEnum.GGENERAL.functionCode);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onSuccess(int requestTypeId, Object result) {
		// Only a SyncDataResultInfo starts a download; its getResult() is used as the download
		// URL.
		if (result != null && result instanceof SyncDataResultInfo) {
			SyncDataResultInfo mSyncDataJsonObject = (SyncDataResultInfo) result;
			String downURL = mSyncDataJsonObject.getResult();
			new DownLoaderTask(downURL,
					Constant.SDCARD_PATH, BigDataBookService.this,
					new WatcherBook() {

						private Handler downLoadFail;

						@Override
						public void update(boolean b, final String str) {

							// 解析完文件
							AnsynHttpRequest.fileParsing(BigDataBookService.this, str,
									true, new ObserverCallBack() {
										@Override
										public void success(String requestValue) {

										}

										@Override
										public void notNetwork() {

										}

										@Override
										public void fail(
												String exceptionMessage) {
											// Silent in sync mode. Otherwise it shows a toast and
											// broadcasts value 1, adding isSuccess false and from
											// only when the start came from login.
											if (isSys) {
												return;
											}
											ToastUtils
													.showToast(
															BigDataBookService.this,
															exceptionMessage);
											Intent intent = new Intent(
													"lorravan.com.componentlibrary.fragment.AddressFragment");
											intent.putExtra("value", 1);
											if (from != null
													&& from.equals("login")) {
												intent.putExtra("isSuccess",
														false);
												intent.putExtra("from", from);
											}
											sendBroadcast(intent);
										}

										@Override
										public void callbackMainUI(
												String exceptionMessage) {
											// isback takes precedence over isSys. It posts the
											// "ynchronizeData" event and also broadcasts value 1,
											// whereas isSys only posts the event. Neither branch
											// adds isSuccess.
											if (isback) {
												ClassEvent mClassEvent = new ClassEvent();
												mClassEvent.msg = "ynchronizeData";
												EventBus.getDefault().post(
														mClassEvent);
												Intent intent = new Intent(
														"lorravan.com.componentlibrary.fragment.AddressFragment");
												intent.putExtra("value", 1);
												sendBroadcast(intent);
												return;
											}
											if (isSys) {
												// 发送广播
												ClassEvent mClassEvent = new ClassEvent();
												mClassEvent.msg = "ynchronizeData";
												EventBus.getDefault().post(
														mClassEvent);
												return;
											}
											Log.d("BookService", exceptionMessage
													+ "------------");
											Intent intent = new Intent(
													"lorravan.com.componentlibrary.fragment.AddressFragment");
											intent.putExtra("value", 1);
											Log.d("hzw",
													"onSuccess -onSuccess-update-callbackMainUI");
											if (from != null
													&& from.equals("login")) {
												intent.putExtra("isSuccess",
														true);
												intent.putExtra("from", from);
											}
											sendBroadcast(intent);
										}

									});
						}

						@Override
						public void DownLoadFail() {

							if (downLoadFail == null) {
								downLoadFail = new Handler(Looper
										.getMainLooper());
							}
							downLoadFail.postDelayed(new Runnable() {
								@Override
								public void run() {

								}
							}, 60 * 1000);

							// Only a login-started run reports a download failure, by broadcasting
							// value 1 with isSuccess false.
							if (from != null && from.equals("login")) {
								Log.d("hzw",
										"onSuccess -onSuccess-update-DownLoadFail");
								Intent intent = new Intent(
										"lorravan.com.componentlibrary.fragment.AddressFragment");
								intent.putExtra("value", 1);
								intent.putExtra("isSuccess", false);
								intent.putExtra("from", from);
								sendBroadcast(intent);
							}
						}

					});
		}
	}

	/**
	 * Performs the same download and parse as onSuccess, but a parse failure only shows a toast
	 * (skipped when isSys is set), and a completed parse is reported only through EventBus when
	 * isback or isSys is set. Nothing is broadcast to AddressFragment on this path, so a
	 * login-started run gets no completion broadcast from it.
	 */
	private void dowmZip(DataCrabSyncDataResultInfo mSyncDataResult) {
		String downURL = mSyncDataResult.getResult();
		new DownLoaderTask(downURL,
				Constant.SDCARD_PATH, BigDataBookService.this,
				new WatcherBook() {

					private Handler downLoadFail;

					@Override
					public void update(boolean b, final String str) {

						// 解析完文件
						AnsynHttpRequest.fileParsing(BigDataBookService.this, str,
								true, new ObserverCallBack() {
									@Override
									public void success(String requestValue) {

									}

									@Override
									public void notNetwork() {

									}

									@Override
									public void fail(String exceptionMessage) {
										if (isSys) {
											return;
										}
										ToastUtils.showToast(BigDataBookService.this,
												exceptionMessage);
									}

									@Override
									public void callbackMainUI(
											String exceptionMessage) {
										if (isback) {
											// 发送广播
											ClassEvent mClassEvent = new ClassEvent();
											mClassEvent.msg = "ynchronizeData";
											EventBus.getDefault().post(
													mClassEvent);
											return;
										}
										if (isSys) {
											// 发送广播
											ClassEvent mClassEvent = new ClassEvent();
											mClassEvent.msg = "ynchronizeData";
											EventBus.getDefault().post(
													mClassEvent);
										}
									}

								});
					}

					@Override
					public void DownLoadFail() {

						if (downLoadFail == null) {
							downLoadFail = new Handler(Looper.getMainLooper());
						}
						downLoadFail.postDelayed(new Runnable() {
							@Override
							public void run() {

							}
						}, 60 * 1000);
					}

				});
	}

	@Override
	public void onFail(int requestTypeId, int statusCode, String errorMsg,
			Object result) {
		// In sync mode request failures are ignored entirely; otherwise only requestTypeId 2 is
		// handled.
		if (isSys) {
			return;
		}
		if (requestTypeId == 2) {
			if (mHandler == null) {
				mHandler = new Handler();
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

				}
			}, 60 * 1000);
		}
	}

	@Override
	public void success(String requestValue, int type, String requestName) {
		if (HTTPSYNCDATA.equals(requestName)) {
			// The helper's result replaces the raw reply. A null or empty value ends handling
			// here, and no event or broadcast is sent.
			requestValue = GetFinalRefreshTokenAfterRequestValue
					.getFinalRequestValue(
							BigDataBookService.this,
							requestValue,
							type,
							getDataSync,
							stringToJson,
							BigDataBookService.this,
							requestName,
							LogManagerEnum.GGENERAL.functionCode);
			if (requestValue == null || requestValue.equals("")) {
				return;
			}

			DataCrabSyncDataResultInfo mSyncDataResult = mGson.fromJson(
					requestValue.toString(),
					DataCrabSyncDataResultInfo.class);
			// An empty result means there is no file to download. Example: result "" leads to
			// noSync, which posts the event only when isback or isSys is set; any other string is
			// treated as a download URL.
			if (mSyncDataResult.getResult().equals("")) {
				noSync();
			} else {
				dowmZip(mSyncDataResult);// 数据同步
			}
		}
	}

	/**
	 * When neither flag is set nothing is sent, so a plain or login start receives no notice when
	 * there is nothing to download.
	 */
	private void noSync() {
		if (isback) {
			// 发送广播
			ClassEvent mClassEvent = new ClassEvent();
			mClassEvent.msg = "ynchronizeData";
			EventBus.getDefault().post(mClassEvent);
			return;
		}
		if (isSys) {
			// 发送广播
			ClassEvent mClassEvent = new ClassEvent();
			mClassEvent.msg = "ynchronizeData";
			EventBus.getDefault().post(mClassEvent);
		}

	}

	@Override
	public void fail(String exceptionMessage, int type, String requestName) {
		if (HTTPSYNCDATA.equals(requestName)) {
			if (isSys) {
				return;
			}
			Intent intent = new Intent(
					"lorravan.com.componentlibrary.fragment.AddressFragment");
			// Value 11 marks a failure of the sync request itself, as opposed to the value 1 sent
			// after the download or parse step.
			intent.putExtra("value", 11);
			Log.d("hzw", "dowmZip -fail-11");
			if (from != null && from.equals("login")) {
				intent.putExtra("isSuccess", false);
				intent.putExtra("from", from);
			}
			sendBroadcast(intent);
		}
	}

	@Override
	public void callbackMainUI(String exceptionMessage) {

	}

	@Override
	public void notNetwork() {

	}
}
