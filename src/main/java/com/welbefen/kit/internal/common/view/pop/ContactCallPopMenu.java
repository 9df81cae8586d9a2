/*
 * Builds a full-width popup listing one row per phone number: each row has a call entry and, for
 * mobile numbers, an optional entry that dials with a configured prefix. Rows are inflated and
 * added to a vertical container in array order before the window itself is configured. Every dial
 * first looks for a dial listener registered with the contact manager and falls back to the system
 * dialer, then dismisses the popup. A null or empty array gives an empty list, and the window is
 * set up the same way.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.contacts.ContactManager;

public class ContactCallPopMenu extends PopupWindow {

	private LinearLayout contentView = null;
	private Context mContext;

	public ContactCallPopMenu(Context context, final String callName,
			final String callAvatar, final String[] callNumbers) {
		super(context);
		this.mContext = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = (LinearLayout) inflater.inflate(
				R.layout.mx_contact_list_menu_layout, null);

		// The call label is read once and reused as the prefix of every row's text.
		final String callLabel = mContext.getResources().getString(
				R.string.mx_contact_list_call);
		if (callNumbers != null && callNumbers.length > 0) {
			for (int i = 0; i < callNumbers.length; i++) {
				View detailView = inflater.inflate(
						R.layout.mx_contact_list_menu_item, null);
				// Held in a final local so that each row's click handlers dial that row's own
				// number.
				final String callNumber = callNumbers[i];
				// The row shows the number as returned by WBSysUtils.getEncryptCellPhone, but
				// tapping it dials the raw number.
				String encryptCellPhone = WBSysUtils
						.getEncryptCellPhone(callNumber);
				TextView calllabel = (TextView) detailView
						.findViewById(R.id.callnumber);
				TextView callPlus = (TextView) detailView
						.findViewById(R.id.callplus);
				calllabel.setText(callLabel + " " + encryptCellPhone);
				calllabel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dial listener is looked up at tap time, so one registered after the
						// menu was built is still used.
						ContactManager.ContactDialListener dialListener = MXUIEngine
								.getInstance().getContactManager()
								.getDialListener();
						if (dialListener != null) {
							dialListener.onDial(mContext, callName, callAvatar,
									callNumber);
						} else {
							WBSysUtils.dialSystem(mContext, callNumber);
						}
						dismiss();
					}
				});

				// The prefixed entry appears only for a non-blank number that passes
				// checkMobileNumber, and only when mx_config_dial_plus is non-empty; otherwise
				// callPlus keeps its layout visibility and has no click handler.
				if (callNumber != null && !"".equals(callNumber.trim())) {
					if (StringUtils.checkMobileNumber(callNumber)) {
						String configCallPlus = mContext
								.getString(R.string.mx_config_dial_plus);
						if (configCallPlus != null
								&& !"".equals(configCallPlus)) {
							callPlus.setVisibility(View.VISIBLE);
							callPlus.setText(mContext
									.getString(R.string.mx_contact_call_plus)
									+ " " + configCallPlus);
							final String finalCallPlus = configCallPlus;
							callPlus.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									ContactManager.ContactDialListener dialListener = MXUIEngine
											.getInstance().getContactManager()
											.getDialListener();
									if (dialListener != null) {
										dialListener.onDial(
												mContext,
												callName,
												callAvatar,
												finalCallPlus
														+ callNumber.trim());
									} else {
										// The prefix is joined to the trimmed number, so prefix
										// "9" and number " 555 " dial "9555".
										WBSysUtils.dialSystem(mContext,
												finalCallPlus
														+ callNumber.trim());
									}
									dismiss();
								}
							});
						}
					}

				}
				contentView.addView(detailView);
			}
		}

		setContentView(contentView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.mx_popup_animation);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());

		// A tap on the container outside any row closes the menu.
		contentView.setClickable(true);
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU) && (isShowing())) {
					dismiss();
					return true;
				}
				return false;
			}
		});
	}
}
