/*
 * Abstract socket callback that can wrap another callback; setViewCallBack stores the given
 * callback and copies its context into the inherited context field, and a null argument leaves
 * both unchanged.
 */
package com.welbefen.kit.internal.core.socket;

import com.welbefen.kit.internal.core.BaseCallBack;

public abstract class MXSocketCallBack extends BaseCallBack {
	public BaseCallBack mCallBack;
	public void setViewCallBack(BaseCallBack callback) {
		if (callback == null) {
			return;
		}
		mCallBack = callback;
		mContext = callback.getContext();
	}
}
