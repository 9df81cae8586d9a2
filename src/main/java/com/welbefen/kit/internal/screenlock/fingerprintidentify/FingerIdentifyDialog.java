/*
 * Shows a fingerprint prompt in a dialog whose title depends on the entry type, and reports the
 * outcome to a FingerIdentifyDialogListener. onCreate sizes the window and calls initView.
 * initView wires the buttons and creates the FingerprintIdentify instance. The show listener
 * resets the failure flag, redraws title and tip, and starts identification. Its callbacks update
 * the tip text and forward success or failure to the listener. Call setmCurrentType before show(),
 * since the type is read when the dialog appears and again when identification fails.
 */
package com.welbefen.kit.internal.screenlock.fingerprintidentify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.base.BaseFingerprint;

/**
 * 自定义指纹识别弹窗
 */
public class FingerIdentifyDialog extends Dialog {

	/**
	 * Must be an Activity, because onCreate casts it to reach the window manager's display.
	 */
	private Context mContext;

	private TextView dialog_identify_title;
	private TextView dialog_ientify_tip;
	private TextView dialog_identify_cancelbutton;
	private Handler mHandler;

	/* 不同指纹的入口类型标题区分 */
	public static enum DialogType {
		FROM_SETTING_OPEN, FROM_SETTING_CLOSE, FROM_LOADINGPAGE, FROM_APPCENTER, FROM_CANCEL_OPENMX, CLOSE_SECRET_CHAT, OPEN_SECRET_CHAT, CLOSE_SECRET_CHAT_PROTECTION
	}

	/**
	 * Decides the title on every show, and whether onFailed reveals the password-login option.
	 */
	private DialogType mCurrentType = DialogType.FROM_LOADINGPAGE;
	/**
	 * Once onFailed sets this, later not-match callbacks leave the failure text in place. It is
	 * cleared on every show.
	 */
	private boolean hadIdentifyFailed = false;
	/**
	 * Counts error tips shown since onCreate. It is not reset on show, so error tips in later
	 * shows of the same dialog all take the delayed path.
	 */
	private int mIdentifyNums = 0;
	private TextView dialog_usepass_login;

	public FingerIdentifyDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isShowing()) {
			cancel();
		}
		int orientation = mContext.getResources().getConfiguration().orientation;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mx_fingerprint_dialog2);
		this.setCanceledOnTouchOutside(false);
		mHandler = new Handler();
		Window dialogWindow = getWindow();
		// Throws ClassCastException if the dialog was built with a non-Activity context.
		Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// In portrait the window gets 35% of the display height and 80% of its width. In landscape
		// the axes swap. For example, a 1920x1080 landscape display gives height 1920*0.35=672 and
		// width 1080*0.8=864.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			lp.height = (int) (d.getHeight() * 0.35);
			lp.width = (int) (d.getWidth() * 0.8);
		} else {
			lp.height = (int) (d.getWidth() * 0.35);
			lp.width = (int) (d.getHeight() * 0.8);
		}
		dialogWindow.setAttributes(lp);
		initView();
		hadIdentifyFailed = false;
		mIdentifyNums = 0;
	}

	private void initView() {
		dialog_identify_title = (TextView) findViewById(R.id.dialog_identify_title);
		dialog_identify_cancelbutton = (TextView) findViewById(R.id.dialog_identify_cacelbuton);
		dialog_identify_cancelbutton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				// cancel() first fires the OnCancelListener, which calls dialogcancel.
				// Identification is stopped after that.
				if (isShowing()) {
					cancel();
					cancelFingerPrintIdentify();
				}
			}
		});
		dialog_usepass_login = (TextView) findViewById(R.id.dialog_userpass_login);
		dialog_usepass_login.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {
						// Unlike the other callbacks there is no null check, so a listener must be
						// set before this button can be tapped.
						mFingerIdentifyDialogListener.usepasslogin();
					}
				});
		dialog_ientify_tip = (TextView) findViewById(R.id.dialog_identify_tip);

		// Created once per onCreate and reused on each show. Identification exceptions are only
		// logged.
		mFingerprintIdentify = new FingerprintIdentify(mContext, new BaseFingerprint.FingerprintIdentifyExceptionListener() {

			@Override public void onCatchException(Throwable exception) {
				Log.d("MX_FINGER_LOG", exception.toString());
			}
		});
		setTitleAndTips(mCurrentType);
		setOnCancelListener(new OnCancelListener() {

			@Override public void onCancel(DialogInterface dialog) {
				if (mFingerIdentifyDialogListener != null) {
					mFingerIdentifyDialogListener.dialogcancel();
				}
			}
		});
		// Runs on every show, so a type changed through setmCurrentType between shows takes effect
		// here.
		setOnShowListener(new OnShowListener() {
			@Override public void onShow(DialogInterface dialog) {
				hadIdentifyFailed = false;
				setTitleAndTips(mCurrentType);
				startFingerPrintIdentify();
			}
		});
	}

	/**
	 * Restores the default icon and the default tip text. It does not touch the error counter.
	 */
	public void setTitleAndTips(DialogType type) {
		setTitleByFromWhere(type);
		setIdentifyTip(false, mContext.getString(R.string.mx_finger_identify_tip2));
	}

	private void setTitleByFromWhere(DialogType type) {
		switch (type) {
			case FROM_LOADINGPAGE:
				setIdentifyTitle(String.format(mContext.getString(R.string.mx_fingerprint_login),
						mContext.getString(R.string.mx_app_name)));
				break;
			case FROM_SETTING_OPEN:
				setIdentifyTitle(mContext.getString(R.string.mx_fingerprint_identify_open));
				break;
			case FROM_SETTING_CLOSE:
				setIdentifyTitle(mContext.getString(R.string.mx_fingerprint_identify_close));
				break;
			case FROM_APPCENTER:
				setIdentifyTitle(mContext.getString(R.string.mx_fingerprint_identify_app));
				break;
			case FROM_CANCEL_OPENMX:
				setIdentifyTitle(mContext.getString(R.string.mx_fingerprint_identify_cancel_mx));
				break;
			case OPEN_SECRET_CHAT:
				setIdentifyTitle(mContext.getString(R.string.mx_fingerprint_identify_open_secret));
				break;
			case CLOSE_SECRET_CHAT:
				setIdentifyTitle(mContext.getString(R.string.mx_fingerprint_identify_close_secret));
				break;
			case CLOSE_SECRET_CHAT_PROTECTION:
				setIdentifyTitle(mContext.getString(R.string.mx_fingerprint_identify_close_secret_protection));
				break;
		}
	}

	public void setmCurrentType(DialogType mCurrentType) {
		this.mCurrentType = mCurrentType;
	}

	private FingerprintIdentify mFingerprintIdentify;

	private void setIdentifyTitle(String identifyTitle) {
		dialog_identify_title.setText(identifyTitle);
	}

	/**
	 * With isTip false the tip is set at once with the normal icon. With isTip true the counter is
	 * bumped and the update is posted to the Handler made in onCreate, so it runs on that thread's
	 * looper.
	 */
	private void setIdentifyTip(boolean isTip, final String identifyTip) {

		if (!isTip) {
			Drawable dis = mContext.getResources().getDrawable(R.drawable.mx_finger_identify_icon);
			dis.setBounds(0, 0, dis.getMinimumWidth(), dis.getMinimumHeight());
			dialog_ientify_tip.setCompoundDrawables(dis, null, null, null);

			dialog_ientify_tip.setText(identifyTip);
			dialog_ientify_tip.setText(identifyTip);
		} else {
			mIdentifyNums++;
			mHandler.post(new Runnable() {

				@Override public void run() {

					Drawable dis = mContext.getResources().getDrawable(R.drawable.mx_finger_identify_tip_icon);
					dis.setBounds(0, 0, dis.getMinimumWidth(), dis.getMinimumHeight());
					dialog_ientify_tip.setCompoundDrawables(dis, null, null, null);
					// On the first error (count 1) the text is set directly. On the second and
					// later ones it is cleared and rewritten 200 ms later, so a repeated message
					// still visibly changes.
					if (mIdentifyNums > 1) {
						dialog_ientify_tip.setText("");
						/**
						 * 先清空提示，延迟后再重新显示。
						 */
						mHandler.postDelayed(new Runnable() {

							@Override public void run() {
								dialog_ientify_tip.setText(identifyTip);
							}
						}, 200);
					} else {
						dialog_ientify_tip.setText(identifyTip);
					}

				}
			});

		}
	}

	private void startFingerPrintIdentify() {
		mFingerprintIdentify.startIdentify(new BaseFingerprint.FingerprintIdentifyListener() {

			@Override public void onSucceed() {
				if (mFingerIdentifyDialogListener != null) {
					mFingerIdentifyDialogListener.success();
				}
			}

			@Override public void onNotMatch() {
				// After a hard failure, a not-match only notifies the listener and keeps the
				// failure text on screen.
				if (!hadIdentifyFailed) {
					setIdentifyTip(true, mContext.getString(R.string.mx_finger_dialog_tip_notmatch));
				}
				if (mFingerIdentifyDialogListener != null) {
					mFingerIdentifyDialogListener.fail();
				}
			}

			@Override public void onFailed() {
				// Set before the tip is written, so any not-match callbacks that follow cannot
				// overwrite the failure message.
				hadIdentifyFailed = true;
				setIdentifyTip(true, mContext.getString(R.string.mx_finger_dialog_tip_failure));
				if (mFingerIdentifyDialogListener != null) {
					mFingerIdentifyDialogListener.fail();
				}
				// The password-login option appears only for the loading-page entry, and only
				// after a failure.
				if (mCurrentType == DialogType.FROM_LOADINGPAGE) {
					dialog_usepass_login.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void cancelFingerPrintIdentify() {
		// The identify object exists only after onCreate, so this is a no-op before the dialog is
		// first created.
		if (mFingerprintIdentify != null) {
			mFingerprintIdentify.cancelIdentify();
		}
	}

	private void resumeFingerPrintIdentify() {

	}

	public boolean isFingerPrintAvailable(Context ctx) {
		// Uses its own FingerprintIdentify with exceptions ignored, so it works without the dialog
		// having been created.
		FingerprintIdentify fingerprintIdentify =
				new FingerprintIdentify(ctx, new BaseFingerprint.FingerprintIdentifyExceptionListener() {

					@Override public void onCatchException(Throwable exception) {}
				});
		return fingerprintIdentify.isRegisteredFingerprint();
	}

	public void setFingerIdentifyListener(FingerIdentifyDialogListener fingeridentifyListener) {
		this.mFingerIdentifyDialogListener = fingeridentifyListener;
	}

	private FingerIdentifyDialogListener mFingerIdentifyDialogListener;

	public interface FingerIdentifyDialogListener {
		public void success();

		public void fail();

		public void dialogcancel();

		void usepasslogin();
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancels the dialog, which notifies dialogcancel, then stops identification. The key is
		// still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
			cancel();
			cancelFingerPrintIdentify();
		}
		return super.onKeyDown(keyCode, event);
	}
}
