/*
 * Wraps a view callback: setViewCallBack stores it and copies its context and progress-dialog
 * settings into the inherited fields. A null argument is ignored, leaving earlier values in place.
 */
package com.welbefen.kit.internal.core.http;

import com.welbefen.kit.internal.core.BaseCallBack;

public abstract class MXHttpCallBack extends BaseCallBack {
	
	public BaseCallBack mCallBack;
	
	public void setViewCallBack(BaseCallBack callBack){
		if(callBack == null){
			return;
		}
		mCallBack = callBack;
		mContext = callBack.getContext();
		isShowProgressDialog = callBack.isShowProgressDialog();
		dialogTitle = callBack.getDialogTitle();
		dialogContent = callBack.getDialogContent();
		
	}

	public BaseCallBack getCallBack() {
		return mCallBack;
	}

}
