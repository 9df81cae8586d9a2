/*
 * Settings screen for password protection on secret chats, stored per login name. The switch
 * mirrors the stored flag and is re-read in onResume, so it stays current after the user sets up a
 * password in the gesture settings. Turning it on succeeds only when some password entry type is
 * configured. Turning it off first asks for the password and saves the change only when that
 * succeeds, restoring the switch if it fails. The tip under the switch shows either the "on" text
 * or the "off" text with a tappable link to gesture password setup.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

public class ConversationSecretSettingActivity extends BaseActivity {
	private Switch openPasswordProtection;
	private TextView openTips;
	/**
	 * Stays null when there is no current user, and is passed through as-is to every preference
	 * and password lookup.
	 */
	private String loginName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_conversation_secret_setting);
		ActivityManager.getActivityManager().pushActivity2Stack(this);
		ImageButton backBtn = (ImageButton) findViewById(R.id.title_left_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText(R.string.mx_conversation_secret_setting_title);
		MXCurrentUser mxCurrentUser = MXAPI.getInstance(this).currentUser();
		if (mxCurrentUser != null) {
			loginName = mxCurrentUser.getLoginName();
		}
		openPasswordProtection = (Switch) findViewById(R.id.switch_conversation_secret_setting);
		openPasswordProtection.setChecked(MXSharePreferenceEngine.isOpenSecretPasswordProtection(ConversationSecretSettingActivity.this, loginName));
		openPasswordProtection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				savePasswordState(checked);
			}
		});
		openTips = (TextView) findViewById(R.id.mx_open_password_protection_tip);
		setOpenTips();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setChecked fires the change listener when the state differs from the switch, so a stored
		// value that differs here runs savePasswordState.
		openPasswordProtection.setChecked(MXSharePreferenceEngine.isOpenSecretPasswordProtection(ConversationSecretSettingActivity.this, loginName));
		setOpenTips();
	}

	private void setOpenTips() {
		int pwdEntryType = PasswordEntryHelper.getInstance().getPwdEntryType(ConversationSecretSettingActivity.this, loginName);
		// PASS_TYPE_NONE means no password entry is set up. The tip then offers a link to the
		// gesture password setting.
		if (pwdEntryType != PasswordEntryHelper.PASS_TYPE_NONE) {
			openTips.setText(R.string.mx_conversation_secret_setting_open_tips);
		} else {
			SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.mx_conversation_secret_setting_close_tips));
			ClickableSpan clickableSpan = new TextClick();
			// The link runs from character 15 to the end of the tip string, so the resource text
			// must be longer than 15 characters, with its link part starting at that point.
			builder.setSpan(clickableSpan, 15, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			openTips.setMovementMethod(LinkMovementMethod.getInstance());
			openTips.setText(builder);
			// Transparent so that tapping the link leaves no highlight behind it.
			openTips.setHighlightColor(getResources().getColor(android.R.color.transparent));
		}
	}

	/**
	 * It is an inner class so it can use the activity's resources and start the gesture password
	 * screen from it.
	 */
	class TextClick extends ClickableSpan {

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(getResources().getColor(R.color.mx_text_blue)); // 设置字体颜色
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(ConversationSecretSettingActivity.this, SystemSettingGesturePasswordActivity.class);
			startActivity(intent);
		}
	}

	private void savePasswordState(boolean checked) {
		if (checked) {
			int pwdEntryType = PasswordEntryHelper.getInstance().getPwdEntryType(ConversationSecretSettingActivity.this, loginName);
			if (pwdEntryType == PasswordEntryHelper.PASS_TYPE_NONE) {
				// Without a configured password the switch is forced back off and nothing is
				// saved.
				openPasswordProtection.setChecked(false);
			} else {
				openPasswordProtection.setEnabled(true);
				openPasswordProtection.setChecked(true);
				MXSharePreferenceEngine.turnOnSecretPasswordProtection(ConversationSecretSettingActivity.this, loginName, true);
				openTips.setText(R.string.mx_conversation_secret_setting_open_tips);
			}
		} else {
			// Protection is switched off only after the user passes this password or fingerprint
			// check.
			PasswordEntryHelper.getInstance().showSecretChatAuthPasswordEntry(
					ConversationSecretSettingActivity.this,
					loginName,
					MXConstants.MXScreenlock.PWD_SCREEN_MODE_FREE,
					-1,
					FingerIdentifyDialog.DialogType.CLOSE_SECRET_CHAT_PROTECTION,
					new AppCenterManager.AppAuthRequestListener() {
						@Override
						public void onSuccess() {
							openPasswordProtection.setChecked(false);
							MXSharePreferenceEngine.turnOnSecretPasswordProtection(ConversationSecretSettingActivity.this, loginName, false);
							SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.mx_conversation_secret_setting_close_tips));
							ClickableSpan clickableSpan = new TextClick();
							builder.setSpan(clickableSpan, 15, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							openTips.setMovementMethod(LinkMovementMethod.getInstance());
							openTips.setText(builder);
							openTips.setHighlightColor(getResources().getColor(android.R.color.transparent));
						}

						@Override
						public void onFailure() {
							// Re-checking fires the listener with true, which runs the enable
							// branch again and saves protection as on.
							openPasswordProtection.setChecked(true);
						}
					}
			);
		}
	}
}
