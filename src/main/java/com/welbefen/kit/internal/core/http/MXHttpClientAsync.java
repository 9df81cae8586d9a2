package com.welbefen.kit.internal.core.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.BaseCallBack;
import com.welbefen.kit.internal.core.RequestParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one request off the main thread (MXGzipHttpClient when the request asks for gzip, else
 * MXHttpClient) and reports on the main thread: failure for an MXError or an exception, success
 * otherwise. The callback's progress dialog, if asked for, shows while the request runs.
 */
public class MXHttpClientAsync {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final BaseCallBack callBack;

	public MXHttpClientAsync(BaseCallBack callBack) {
		this.callBack = callBack;
	}

	public void execute(final RequestParams params) {
		final Context context = callBack.getContext();
		final ProgressDialog dialog;
		if (callBack.isShowProgressDialog() && context instanceof Activity) {
			dialog = ProgressDialog.show(context, callBack.getDialogTitle(), callBack.getDialogContent());
		} else {
			dialog = null;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			Object result;
			try {
				MXHttpClient client = params.isGzipEnable() ? new MXGzipHttpClient() : new MXHttpClient();
				result = client.request(context, params);
			} catch (Exception e) {
				e.printStackTrace();
				MXError error = ErrorHandler.handleException(context, e);
				error.setSilent(params.isSilent());
				result = error;
			}
			final Object response = result;
			handler.post(() -> {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (response instanceof MXError) {
					callBack.failure((MXError) response);
				} else {
					callBack.success(response);
				}
			});
		});
	}
}
