/*
 * Builds a full-width popup that lists one mail row per address and opens a mailto compose screen
 * when a row is tapped. Each row's handler builds a SENDTO intent and stops with a toast when no
 * activity can handle it. Otherwise it sends the intent to the built-in MessageCompose screen when
 * both the mail feature and in-app mail are enabled, or lets the system pick the app. The popup
 * closes after launching, on a tap on its background, and on the menu key.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;

import java.util.List;

public class ContactEmailPopMenu extends PopupWindow {
	private Context mContext;
	private LinearLayout contentView = null;

	public ContactEmailPopMenu(final Context context, final List<String> emails) {
		super(context);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = (LinearLayout) inflater.inflate(
				R.layout.mx_contact_list_menu_layout, null);
		String mail = mContext.getResources().getString(
				R.string.mx_contact_list_mail);
		// A null or empty list adds no rows, so the popup shows only the empty container layout.
		if (emails != null && !emails.isEmpty()) {
			for (int i = 0; i < emails.size(); i++) {
				View itemLayout = inflater.inflate(
						R.layout.mx_contact_list_menu_item_mail, null);
				// Copied into a final local so each row's listener keeps its own address; for
				// example, the second row always mails emails.get(1).
				final String emailAddress = emails.get(i);
				TextView email_address_View = (TextView) itemLayout
						.findViewById(R.id.email_address);
				// The row text is the localized mail label, one space, then the address.
				email_address_View.setText(mail + " " + emailAddress);
				email_address_View.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("mailto:" + emailAddress);
						PackageManager packageManager = mContext
								.getPackageManager();
						Intent intent = new Intent(
								android.content.Intent.ACTION_SENDTO, uri);
						intent.putExtra("com.android.browser.application_id",
								mContext.getPackageName());

						// This check runs before the in-app redirect, so the toast appears
						// whenever no app answers a mailto intent, even when MessageCompose would
						// have been used.
						if (packageManager.resolveActivity(intent, 0) == null) {
							WBSysUtils.toast(
									mContext,
									mContext.getString(R.string.mx_toast_please_install_mail_app),
									Toast.LENGTH_SHORT);
							return;
						}

						if (MXFeatureEngine.getInstance(mContext)
								.isMailEnable()
								&& MXMail.isMailAppEnable(mContext)) {
							// setClass keeps the SENDTO action and the mailto data but makes the
							// intent explicit, so MessageCompose receives the address instead of
							// the system choosing a target.
							intent.setClass(mContext, MessageCompose.class);
						}

						mContext.startActivity(intent);
						dismiss();
					}
				});
				contentView.addView(itemLayout);
			}
		}
		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setAnimationStyle(R.style.mx_popup_animation);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		// A non-null background lets the popup get outside touches, so setOutsideTouchable can
		// close it.
		this.setBackgroundDrawable(new BitmapDrawable());
		contentView.setClickable(true);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Focus in touch mode lets the key listener below receive the menu key while the popup is
		// open.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					dismiss();
					return true;
				}
				return false;
			}
		});
	}
}
