/*
 * Cordova plugin that lets web pages read and write device settings and turn on fingerprint
 * unlock. execute dispatches on the action name. The paired set/get actions store args[0] as a
 * boolean in a preference engine and report it back as a string. For "setFingerPrint", execute
 * stores the callback, the login name and a FingerprintIdentify in fields. The result then arrives
 * later from dialog listeners, or after GesturePasswordActivity returns through onActivityResult.
 * These fields are the only state the flows share, and each new call overwrites them.
 */
package com.welbefen.kit.plugin.web.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerprintIdentify;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.base.BaseFingerprint;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MXSetting extends CordovaPlugin {
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult to recognise the
	 * return from the gesture-cancel screen.
	 */
	private static final int REQUEST_CANCEL_GESTURE_PASSWORD = 9902;// 跳转到手势密码界面的请求码
	/**
	 * Set only when "setFingerPrint" finds a current user. It stays null until then, yet the
	 * dialog listeners and onActivityResult still pass it on.
	 */
	private String loginName;
	private FingerprintIdentify fingerprintIdentify; // FingerprintIdentify对象
	/**
	 * Overwritten by every "setFingerPrint" call, so only the most recent JavaScript caller
	 * receives the fingerprint result.
	 */
	private CallbackContext fingerCallbackContext; // 指纹识别接口上下文

	@Override
	public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

		if (TextUtils.isEmpty(action)) {
			return false;
		}

		if (action.equals("setCrossDomain")) {
			// org.json getBoolean throws JSONException when args[0] is missing or is not a boolean
			// or a "true"/"false" string. The exception propagates out of execute.
			boolean isEnable = args.getBoolean(0);
			MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).saveCrossDomainEnable(isEnable);
			return true;

		} else if (action.equals("getCrossDomain")) {

			boolean isEnabled = MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isCrossDomainEnable();
			// The flag is sent as the string "true" or "false", not as a JSON boolean.
			callbackContext.success(String.valueOf(isEnabled));

			return true;
		} else if (action.equals("setLogEnable")) {

			boolean isEnabled = args.getBoolean(0);

			// The debug-log flag uses the static MXSharePreferenceEngine with the activity, unlike
			// the other flags, which go through MXPreferenceEngine with the base context.
			MXSharePreferenceEngine.setDebugEnable(cordova.getActivity(), isEnabled);

			return true;
		} else if (action.equals("getLogEnable")) {

			boolean isEnabled = MXSharePreferenceEngine.isDebugEnable(cordova.getActivity());

			callbackContext.success(String.valueOf(isEnabled));

			return true;
		} else if (action.equals("setDialWaitCallEnable")) {

			boolean isEnabled = args.getBoolean(0);

			MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).saveDialWaitCallEnable(isEnabled);

			return true;
		} else if (action.equals("getDialWaitCallEnable")) {

			boolean isEnabled = MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isDialWaitCallEnable();

			callbackContext.success(String.valueOf(isEnabled));

			return true;
		} else if (action.equals("setWebContentsDebuggingEnabled")) {

			boolean isEnabled = args.getBoolean(0);

			MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).saveWebContentDebugEnable(isEnabled);

			return true;
		} else if (action.equals("getWebContentsDebuggingEnabled")) {
			boolean isEnabled = MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isWebContentDebugEnable();

			callbackContext.success(String.valueOf(isEnabled));

			return true;
		} else if (action.equals("showAuthCenter")) {

			Intent intent = new Intent(cordova.getActivity(), SystemSettingGesturePasswordActivity.class);

			this.cordova.getActivity().startActivity(intent);

			// Success is reported as soon as startActivity returns, not when the user leaves the
			// settings screen.
			callbackContext.success("success!");

			return true;

		} else if (action.equals("setFingerPrint")) {

			fingerCallbackContext = callbackContext;

			MXCurrentUser currentUser = MXAPI.getInstance(cordova.getActivity()).currentUser();
			if (currentUser != null) {

				this.loginName = currentUser.getLoginName();

				// A new FingerprintIdentify is built on every call. Exceptions it reports are only
				// logged under MX_SETTING_FINGER.
				fingerprintIdentify = new FingerprintIdentify(this.cordova.getActivity(), new BaseFingerprint.FingerprintIdentifyExceptionListener() {
					@Override
					public void onCatchException(Throwable exception) {
						Log.d("MX_SETTING_FINGER", exception.toString());
					}
				});

				if (fingerprintIdentify.isHardwareEnable()) {
					// While the user unlocks by gesture, fingerprint is not enabled here.
					// Confirming the dialog opens GesturePasswordActivity with is_cancel_password
					// set, and the flow continues in onActivityResult. The cancel button does
					// nothing, which leaves fingerCallbackContext unanswered.
					if (PasswordEntryHelper.getInstance().getPwdEntryType(cordova.getActivity(), loginName) == PasswordEntryHelper.PASS_TYPE_GESTURE) {
						String title = cordova.getActivity().getString(R.string.mx_system_setting);
						String msg = cordova.getActivity().getString(R.string.mx_finger_pass_only);
						WBSysUtils.showSystemDialog(this.cordova.getActivity(), title, msg, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(MXSetting.this.cordova.getActivity(), GesturePasswordActivity.class);
								intent.putExtra("is_cancel_password", true);
								// Started through cordova with this plugin as the receiver, so the
								// result is routed back to this plugin's onActivityResult.
								MXSetting.this.cordova.startActivityForResult(MXSetting.this, intent, REQUEST_CANCEL_GESTURE_PASSWORD);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}, false);
					} else {
						// With no enrolled fingerprint, only an OK notice is shown. Its button
						// does nothing and the callback gets no reply.
						if (fingerprintIdentify.isRegisteredFingerprint()) {
							showFingerPrintDialog(FingerIdentifyDialog.DialogType.FROM_SETTING_OPEN);

						} else {
							String title = cordova.getActivity().getString(R.string.mx_system_setting);
							String msg = cordova.getActivity().getString(R.string.mx_fingerprint_none_tip);
							WBSysUtils.showSystemOnlyOkDialog(this.cordova.getActivity(), title, msg, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}, false);
						}
					}

					// Returns true once a dialog has been shown. The actual outcome reaches
					// JavaScript later through fingerCallbackContext.
					return true;
				} else {
					callbackContext.error("finger print identify not available!");
					return false;
				}

			} else {
				// After this error, control falls through to the final return false.
				callbackContext.error("no current user!");
			}

		}

		return false;
	}

	/**
	 * Only DialogType.FROM_SETTING_OPEN builds a dialog. Any other type returns without showing
	 * anything.
	 */
	private void showFingerPrintDialog(FingerIdentifyDialog.DialogType dialogType) {
		if (dialogType == FingerIdentifyDialog.DialogType.FROM_SETTING_OPEN) {
			final FingerIdentifyDialog fingerIdentifyDialog = new FingerIdentifyDialog(this.cordova.getActivity());
			fingerIdentifyDialog.setmCurrentType(dialogType);
			fingerIdentifyDialog.setFingerIdentifyListener(new FingerIdentifyDialog.FingerIdentifyDialogListener() {
				@Override
				public void success() {
					fingerIdentifyDialog.dismiss();
					// On success the dialog is dismissed before the preference turns fingerprint
					// on for loginName and JavaScript is told.
					MXSharePreferenceEngine.reSetFingerPrintIdentify(MXSetting.this.cordova.getActivity(), MXSetting.this.loginName, true);
					if (fingerCallbackContext != null)
						fingerCallbackContext.success("set finger success!");
				}

				@Override
				public void fail() {
					// On failure the preference is reset to false and an error is sent, but the
					// dialog is left open.
					MXSharePreferenceEngine.reSetFingerPrintIdentify(MXSetting.this.cordova.getActivity(), MXSetting.this.loginName, false);
					if (fingerCallbackContext != null)
						fingerCallbackContext.error("set finger fail!");
				}

				@Override
				public void dialogcancel() {

				}

				@Override
				public void usepasslogin() {

				}
			});
			fingerIdentifyDialog.show();

		}

	}

	// 处理Interface的回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than RESULT_OK, for example the user backing out, leaves the gesture
		// password and fingerprint settings untouched.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CANCEL_GESTURE_PASSWORD:
			// 取消了手势密码，自动开启指纹
			MXSharePreferenceEngine.disableGesturePwd(this.cordova.getActivity(), this.loginName);
			// When fingerprintIdentify is null the condition is false, so control goes to the else
			// branch and shows the fingerprint dialog.
			if (fingerprintIdentify != null && !fingerprintIdentify.isRegisteredFingerprint()) {
				String title = cordova.getActivity().getString(R.string.mx_system_setting);
				String msg = cordova.getActivity().getString(R.string.mx_fingerprint_none_tip);
				WBSysUtils.showSystemOnlyOkDialog(this.cordova.getActivity(), title, msg, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}, false);

			} else {
				showFingerPrintDialog(FingerIdentifyDialog.DialogType.FROM_SETTING_OPEN);
			}
		// The case has no break of its own; falling into default only reaches the break, so
		// nothing else runs.
		default:
			break;
		}
	}

}
