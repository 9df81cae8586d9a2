/*
 * Builds a full-width popup with one SMS row per phone number, and tapping a row opens an SMS
 * compose intent for that number. Rows show the number as returned by
 * WBSysUtils.getEncryptCellPhone, while the intent uses the raw trimmed number. A tap on the
 * background or the menu key also closes the popup.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;

public class ContactSMSPopMenu extends PopupWindow {
	private Context mContext;
	private LinearLayout contentView = null;

	public ContactSMSPopMenu(final Context context, final String[] callNumber) {
		super(context);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = (LinearLayout) inflater.inflate(R.layout.mx_contact_list_menu_layout, null);
		String sms = mContext.getResources().getString(R.string.mx_contact_list_sms);
		// A null or zero-length array adds no rows, leaving an empty menu.
		if (callNumber != null && callNumber.length > 0) {
			for (int i = 0; i < callNumber.length; i++) {
				View itemLayout = inflater.inflate(R.layout.mx_contact_list_menu_item, null);
				// Held in a final local so each row's listener sends to its own entry of the
				// array.
				final String callNumbers = callNumber[i];
				// This value is for display only; the click handler uses callNumbers, not this
				// value.
				String encryptCellPhone = WBSysUtils.getEncryptCellPhone(callNumbers);
				TextView cellPhone = (TextView) itemLayout.findViewById(R.id.callnumber);
				cellPhone.setText(sms + " " + encryptCellPhone);
				cellPhone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A null or whitespace-only entry still gets a row, but tapping it only
						// closes the menu; for example, "  " trims to "" and no intent is sent.
						if (callNumbers == null || "".equals(callNumbers.trim())) {
							dismiss();
						} else {
							// The number is trimmed first, so " 123 " becomes "smsto:123".
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + callNumbers.trim()));
							try {
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// No application can send SMS; just close the menu.
							}
							// Runs whether or not an app accepted the intent, so the menu closes
							// in both cases.
							dismiss();
						}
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
		// A non-null background lets outside touches reach the popup so it can close on a tap
		// elsewhere.
		this.setBackgroundDrawable(new BitmapDrawable());
		contentView.setClickable(true);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Focus in touch mode lets the key listener receive the menu key.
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
