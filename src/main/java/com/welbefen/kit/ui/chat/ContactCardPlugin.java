/*
 * Renders and creates contact card chat messages whose body is a JSON object. getPluginView parses
 * the body and builds one of two card styles. Without a businessCardType it shows a phone contact;
 * tapping it opens a menu that either adds the contact to the device after a WRITE_CONTACTS
 * permission request or dials the number. With a type it shows a person card with an avatar, and
 * tapping it opens that person's profile. createPluginMessage opens the address contact picker and
 * sends one JSON message with name and mobile per picked contact, so the cards it produces take
 * the first style.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.AddressContact;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.LocalContactService;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.MXDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactCardPlugin extends MXChatPlugin {

	/**
	 * Returns null when the body fails to parse (the exception is printed and swallowed) or parses
	 * to null; otherwise it returns the inflated card view.
	 */
	@Override
	public View getPluginView(final Context context, String message, final int messageId) {
		JSONObject jsondata = null;
		try {
			jsondata = JSONObject.parseObject(message);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (jsondata != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View cardLayout = inflater.inflate(R.layout.mx_chat_plugin_card, null);
			TextView tv_name = (TextView) cardLayout.findViewById(R.id.name);
			TextView tv_phone = (TextView) cardLayout.findViewById(R.id.phone);
			TextView tv_type = (TextView) cardLayout.findViewById(R.id.type);
			ImageView iv_avatar = (ImageView) cardLayout.findViewById(R.id.avatar);

			String businessCardType = jsondata.getString("businessCardType");
			if (TextUtils.isEmpty(businessCardType)) {
				/*如果名片不包含类型这个参数，显示默认联系人样式*/
				markReadMessage(context, messageId);
				final String nameValue = jsondata.getString("name");
				final String mobileValue = jsondata.getString("mobile");
				// The context is cast to Activity, so this style needs an Activity context, or the
				// cast throws ClassCastException; one request object is created per view and
				// reused by every tap.
				final PermissionRequest permissionRequest = new PermissionRequest((Activity) (context));

				tv_name.setText(nameValue);
				tv_phone.setText(mobileValue);
				tv_type.setText(context.getString(R.string.mx_chat_card_telephone));
				tv_phone.setVisibility(View.VISIBLE);
				iv_avatar.setVisibility(View.VISIBLE);
				iv_avatar.setImageResource(R.drawable.mx_default_icon_card_telephone);
				cardLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final MXDialog.Builder builder = new MXDialog.Builder(context);
						// The order of this array must match the which checks in the listener
						// below.
						String[] arrays = {context.getString(R.string.mx_dialog_operation_item_add_to_contacts),
								context.getString(R.string.mx_dialog_operation_item_dial)};
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								// 0:添加到联系人 1:拨打电话
								if (which == 0) {
									permissionRequest.requestPermissions(new String[]{"android.permission.WRITE_CONTACTS"},new PermissionListener() {
										@Override
										public void onGranted() {
											// An empty name or mobile stops here with a toast and
											// leaves the dialog open, since dismiss is only
											// reached after a successful add.
											if ("".equals(nameValue) || "".equals(mobileValue)) {
												WBSysUtils.toast(context, context.getString(R.string.mx_toast_please_complete_contact_info), Toast.LENGTH_SHORT);
												return;
											}
											LocalContactService.getInstance().addContact(context, nameValue, mobileValue, null);
											WBSysUtils.toast(context, context.getString(R.string.mx_toast_have_been_added), Toast.LENGTH_SHORT);
											dialog.dismiss();
										}

										@Override
										public void onDenied(List<String> deniedPermission) {
											// A denial just closes the menu; the rationale case
											// below also shows a dialog naming the denied
											// permissions.
											dialog.dismiss();
										}

										@Override
										public void onShouldShowRationale(List<String> deniedPermission) {
											PermissionRequest.showDialog(context, PermissionRequest.deniedPermissionToMsg(deniedPermission));
											dialog.dismiss();
										}
									});
								} else {
									// Dialing is skipped for a null or empty number, but the menu
									// is dismissed either way.
									if (mobileValue != null && !"".equals(mobileValue)) {
										WBSysUtils.dialSystem(context, mobileValue);
									}
									dialog.dismiss();
								}
							}
						};
						builder.setItems(arrays, listener);
						builder.show();
					}
				});
			} else {
				String avatarUrl = jsondata.getString("avatar");
				String name = jsondata.getString("name");
				String phone = jsondata.getString("mobile");
				// personID is kept as a string and only parsed when the card is tapped.
				final String personIDValue = jsondata.getString("personID");
				tv_name.setText(name);
				tv_phone.setText(phone);
				tv_type.setText(context.getString(R.string.mx_chat_card_business));
				iv_avatar.setVisibility(View.VISIBLE);
				// The phone row is hidden on person cards even though its text is set above.
				tv_phone.setVisibility(View.GONE);
				// The avatar URL passes through ImageUtil.inspectUrl before the image loader
				// fetches it with the kit's avatar display options.
				ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(avatarUrl), iv_avatar, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
				cardLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A tap does nothing without a personID. A non-numeric id fails in
						// parseInt after the message has already been marked read, and the empty
						// catch makes the tap end silently.
						if (!TextUtils.isEmpty(personIDValue)) {
							try {
								markReadMessage(context, messageId);
								int personID = Integer.parseInt(personIDValue);
								WBSysUtils.viewPersonInfo(context, personID);
							} catch (Exception e) {

							}
						}
					}
				});
			}

			return cardLayout;
		}

		return null;
	}

	@Override
	public void createPluginMessage(final Context context, final MXChatPluginMessageSender sender) {
		// Only onResult acts; the success, loading and failure callbacks are empty, so a failed
		// pick sends nothing.
		MXAPI.getInstance(context).selectAddressContacts(context, context.getString(R.string.mx_title_send_business_card), new AddressContactsCallback() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onResult(List<AddressContact> result) {
				// A null or empty selection sends nothing; otherwise all picked contacts go out
				// together in one sendMultiMessage call, each tagged with this plugin's getKey()
				// and carrying no businessCardType.
				if (result != null && !result.isEmpty()) {
					List<MXChatPluginMessge> messageList = new ArrayList<MXChatPluginMessge>();
					for (AddressContact contact : result) {
						JSONObject jsondata = new JSONObject();
						jsondata.put("name", contact.getName());
						jsondata.put("mobile", contact.getPhoneNumber());
						MXChatPluginMessge message = new MXChatPluginMessge(jsondata.toJSONString(), getKey());
						messageList.add(message);
					}
					sender.sendMultiMessage(messageList);
				}
			}

			@Override
			public void onLoading() {
			}

			@Override
			public void onFail(MXError error) {
			}
		});
	}
}
