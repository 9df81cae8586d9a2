package com.welbefen.kit.internal.core;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;

/**
 * Result target of a kit request, with the context and the progress dialog settings that
 * MXHttpClientAsync uses while the request runs.
 */
public abstract class BaseCallBack {

	public Context mContext;

	public boolean isShowProgressDialog = false;

	public String dialogTitle;

	public String dialogContent;

	public BaseCallBack() {
	}

	public BaseCallBack(Context context) {
		mContext = context;
	}

	public BaseCallBack(Context context, boolean isShowProgressDialog, String dialogTitle, String dialogContent) {
		mContext = context;
		this.isShowProgressDialog = isShowProgressDialog;
		this.dialogTitle = dialogTitle;
		this.dialogContent = dialogContent;
	}

	public abstract void success(Object result);

	public abstract void failure(MXError error);

	public Context getContext() {
		return mContext;
	}

	public boolean isShowProgressDialog() {
		return isShowProgressDialog;
	}

	public String getDialogTitle() {
		return dialogTitle;
	}

	public String getDialogContent() {
		return dialogContent;
	}
}
