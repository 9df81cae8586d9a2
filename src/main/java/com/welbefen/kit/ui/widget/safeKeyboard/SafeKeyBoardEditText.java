/*
 * An EditText that opens a keyboard dialog whenever it gains focus or is clicked. Every
 * constructor saves the context and calls init, which builds one dialog helper for this view and
 * attaches both listeners. getSafeText asks that helper for this view's value and runs it through
 * AESUtil.decrypt. Show and hide events are forwarded to an optional listener set from outside.
 */
package com.welbefen.kit.ui.widget.safeKeyboard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.welbefen.kit.internal.common.util.AESUtil;

public class SafeKeyBoardEditText extends EditText {

	private KeyBoardDialogUtils mKeyBoardDialogUtils;

	private SafeKeyBoardEventsListener mSafeKeyBoardEventsListener;

	private Context mContext;

	public SafeKeyBoardEditText(Context context) {
		super(context);
		mContext = context;

		init();
	}

	public SafeKeyBoardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		init();
	}

	public SafeKeyBoardEditText(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		mContext = context;

		init();
	}

	private void init() {
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException while the view is being constructed.
		mKeyBoardDialogUtils = new KeyBoardDialogUtils((Activity) mContext);
		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					mKeyBoardDialogUtils.show(SafeKeyBoardEditText.this);
				}

			}

		});

		// A click reopens the dialog when the field already has focus, since the focus listener
		// only fires when focus is gained.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mKeyBoardDialogUtils.show(SafeKeyBoardEditText.this);

			}
		});

	}

	public String getSafeText() {

		return AESUtil.decrypt(mKeyBoardDialogUtils.getSafeText(this));
	}

	public void showSafeKeyBoardEvent() {
		// With no listener set, the event is dropped.
		if (null != mSafeKeyBoardEventsListener) {
			mSafeKeyBoardEventsListener.showSafeKeyBoard();
		}
	}

	public void hideSafeKeyBoardEvent() {
		if (null != mSafeKeyBoardEventsListener) {
			mSafeKeyBoardEventsListener.HideSafeKeyBoard();
		}
	}

	public void setmSafeKeyBoardEventsListener(SafeKeyBoardEventsListener mSafeKeyBoardEventsListener) {
		this.mSafeKeyBoardEventsListener = mSafeKeyBoardEventsListener;
	}

	public static interface SafeKeyBoardEventsListener {

		public void showSafeKeyBoard();

		public void HideSafeKeyBoard();

	}

}
