/*
 * Builds a full-width popup of actions for a single phone number: call, SMS, call with a
 * configured prefix, an optional dial-back, and add to device contacts. Calls go to the contact
 * manager's dial listener if one is registered, otherwise to the system dialer. Dial-back and
 * add-to-contacts cannot be completed here, so they are forwarded to a
 * ContactDetailPopMenuClickListener. That listener is read at tap time and can be supplied through
 * setListener after construction. The context must be an Activity because of the PermissionRequest
 * cast.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.ContactManager;

import java.util.List;

public class ContactDetailPopMenu extends PopupWindow {

	private View contentView = null;
	/**
	 * Null until setListener is called; while it is null, dial-back and add-to-contacts only
	 * dismiss the menu.
	 */
	private ContactDetailPopMenuClickListener listener = null;

	private Context mContext;

	private TextView call_btn = null;
	private TextView sms_btn = null;
	private TextView call_plus_btn = null;
	private TextView wait_call_btn = null;
	private TextView add_to_mobile_btn = null;

	private PermissionRequest permissionRequest = null;

	public ContactDetailPopMenu(Context context, final String callName,
			final String callAvatar, final String mobileNumber) {
		super(context);
		this.mContext = context;

		LayoutInflater inflater = LayoutInflater.from(context);

		contentView = inflater.inflate(R.layout.mx_contact_detail_menu_layout,
				null);
		call_btn = (TextView) contentView.findViewById(R.id.call_btn);
		sms_btn = (TextView) contentView.findViewById(R.id.sms_btn);
		call_plus_btn = (TextView) contentView.findViewById(R.id.call_plus_btn);
		wait_call_btn = (TextView) contentView.findViewById(R.id.wait_call_btn);
		// The label is built by formatting mx_menu_call_with_free with the app name.
		wait_call_btn
				.setText(String.format(
						mContext.getString(R.string.mx_menu_call_with_free),
						mContext.getString(R.string.mx_app_name)));
		// Casts the context to Activity, so constructing this menu with any other context throws
		// ClassCastException.
		permissionRequest = new PermissionRequest((Activity) mContext);

		add_to_mobile_btn = (TextView) contentView
				.findViewById(R.id.add_to_mobile_btn);

		setContentView(contentView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.mx_popup_animation);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());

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

		call_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or blank number makes the call button only dismiss the menu.
				if (mobileNumber != null && !"".equals(mobileNumber.trim())) {
					ContactManager.ContactDialListener dialListener = MXUIEngine
							.getInstance().getContactManager().getDialListener();
					if (dialListener != null) {
						dialListener.onDial(mContext, callName, callAvatar,
								mobileNumber);
					} else {
						WBSysUtils.dialSystem(mContext, mobileNumber);
					}

				}
				dismiss();
			}
		});

		// The prefix button is shown and wired only for a non-blank number that passes
		// checkMobileNumber and a non-empty mx_config_dial_plus; otherwise it keeps its layout
		// visibility and does nothing when tapped.
		if (mobileNumber != null && !"".equals(mobileNumber.trim())) {
			if (StringUtils.checkMobileNumber(mobileNumber)) {
				String callPlus = mContext
						.getString(R.string.mx_config_dial_plus);
				if (callPlus != null && !"".equals(callPlus)) {
					call_plus_btn.setVisibility(View.VISIBLE);
					call_plus_btn.setText(mContext
							.getString(R.string.mx_contact_call_plus)
							+ " "
							+ callPlus);
					call_plus_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// This handler dismisses before dialing, while the plain call button
							// dismisses after.
							dismiss();
							ContactManager.ContactDialListener dialListener = MXUIEngine
									.getInstance().getContactManager()
									.getDialListener();
							if (dialListener != null) {
								// The prefix is joined to the trimmed number, so prefix "9" and
								// number " 555 " dial "9555".
								dialListener.onDial(mContext, callName,
										callAvatar, callPlus
												+ mobileNumber.trim());
							} else {
								WBSysUtils.dialSystem(mContext, callPlus
										+ mobileNumber.trim());
							}
						}
					});

				}
			}
		}

		sms_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mobileNumber != null && !"".equals(mobileNumber.trim())) {
					// The SMS intent targets the trimmed number, so " 555 " opens a message to
					// "smsto:555".
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
							.parse("smsto:" + mobileNumber.trim()));
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No application can send SMS; just close the menu.
					}
				}
				dismiss();
			}
		});

		// The dial-back entry exists only when the stored preference enables it; otherwise it is
		// hidden and gets no click handler.
		boolean supportDialWaitCall = MXPreferenceEngine.getInstance(mContext)
				.isDialWaitCallEnable();
		if (supportDialWaitCall) {
			wait_call_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The number is forwarded exactly as given, with no blank check, unlike
						// the call and SMS actions.
						listener.onClickDialBack(mobileNumber);
					}
					dismiss();
				}
			});
		} else {
			wait_call_btn.setVisibility(View.GONE);
		}

		add_to_mobile_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu closes before WRITE_CONTACTS is requested; only a grant reaches the
				// listener, a denial is silent, and a rationale request shows a dialog.
				dismiss();
				permissionRequest.requestPermissions(
						new String[] { Manifest.permission.WRITE_CONTACTS },
						new PermissionListener() {

							@Override
							public void onGranted() {
								if (listener != null) {
									listener.onAddToMobile(mobileNumber);
								}
							}

							@Override
							public void onDenied(List<String> deniedPermission) {

							}

							@Override
							public void onShouldShowRationale(
									List<String> deniedPermission) {
								PermissionRequest.showDialog(mContext,
										PermissionRequest
												.deniedPermissionToMsg(deniedPermission));
							}
						});

			}
		});
	}

	public void setListener(ContactDetailPopMenuClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for the actions this popup leaves to its owner; each receives the untrimmed number
	 * passed to the constructor.
	 */
	public interface ContactDetailPopMenuClickListener {

		public void onAddToMobile(String mobileNumber);

		public void onClickDialBack(String mobileNumber);
	}
}
