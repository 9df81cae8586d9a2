/*
 * A WBViewCallBack that also holds a search condition string for its handler to read back.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;

public class SearchCallBack extends WBViewCallBack {

	private String condition;

	/**
	 * This constructor leaves condition null.
	 */
	public SearchCallBack(Context context, boolean showProgress,
			String msgTitle, String msgBody) {
		super(context, showProgress, msgTitle, msgBody);

	}

	public SearchCallBack(Context context, String condition) {
		super(context);
		this.condition = condition;
	}

	public String getCondition() {
		return condition;
	}

}
