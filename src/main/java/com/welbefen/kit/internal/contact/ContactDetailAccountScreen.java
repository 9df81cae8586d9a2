/*
 * Renders a person's detail fields as a list of labeled rows inside a LinearLayout. The
 * constructor records the current identity id and inflates the outer layout. fillPersonInfo then
 * adds one row for each UserDetailShow except the qrcode, avatar and name columns. Dialable values
 * open a pop-up menu with call back and add-to-phone actions, email values open a mail composer,
 * and other values are shown as text with ID numbers masked. After the rows are built, a contact
 * refresh mark is saved for the current user.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.pop.ContactDetailPopMenu;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.LocalContactService;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;

import java.util.List;

public class ContactDetailAccountScreen extends LinearLayout {

	private WBPersonExtension personInfo = null;
	private View content = null;
	private LinearLayout detailContent = null;
	private Activity ctx;
	private LinearLayout detailContainer = null;
	private ContactDetailPopMenu popMenu = null;
	private LayoutInflater mInflater = null;
	/**
	 * Id of the identity that is current at construction; it is the key passed to
	 * saveContactRefreshMark.
	 */
	private int currentUserID;

	public ContactDetailAccountScreen(Activity context,
			WBPersonExtension personInfo, boolean isInPersonal, boolean isInVip) {
		super(context);
		this.ctx = context;
		this.personInfo = personInfo;
		// Requires a logged-in user in the cache when the view is created; the id is read only
		// once.
		currentUserID = MXCacheManager.getInstance().getCurrentUser()
				.getCurrentIdentity().getId();
		mInflater = LayoutInflater.from(ctx);
		// Must run before addView, since init creates the content view that is then attached.
		init(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(content, params);
	}

	private void init(Context context) {
		content = LayoutInflater.from(ctx).inflate(
				R.layout.mx_person_detail_simple, null);
		detailContent = (LinearLayout) content
				.findViewById(R.id.detail_content);
		detailContainer = (LinearLayout) content
				.findViewById(R.id.detail_content_container);
		fillPersonInfo(context);
	}

	private void fillPersonInfo(Context context) {
		// Clearing first means that filling again never duplicates rows, and the first row added
		// sees a child count of zero.
		detailContainer.removeAllViews();

		final List<UserDetailShow> detailShows = personInfo.getUserShow();
		if (detailShows != null && !detailShows.isEmpty()) {

			for (UserDetailShow show : detailShows) {
				String column = show.getColumn();
				final String value = show.getValue();
				if (!"qrcode".equals(column) && !"avatar".equals(column)
						&& !"name".equals(column)) {// 跳过二维码、头像和姓名列
					View view = null;
					// A null or blank value, for example "   ", gets the name-only row layout,
					// with no value text and no click handler.
					if (value == null || "".equals(value.trim())) {// 当对应列的值为空时
						if ("name".equals(show.getColumn())
								&& !personInfo.isActived()) {// name,未被激活
							TextView itemValueView = (TextView) view
									.findViewById(R.id.item_value_click);
							itemValueView.setVisibility(View.GONE);
							itemValueView = (TextView) view
									.findViewById(R.id.item_value);
							itemValueView.setVisibility(View.VISIBLE);
						} else {
							view = mInflater.inflate(
									R.layout.mx_person_detail_name_only_item,
									null);
						}
					} else {
						view = mInflater.inflate(
								R.layout.mx_person_detail_simple_item, null);
						TextView itemValueView = (TextView) view
								.findViewById(R.id.item_value);
						final TextView itemValueClickView = (TextView) view
								.findViewById(R.id.item_value_click);
						// Dial rows show the phone number masked by getEncryptCellPhone, while the
						// pop-up and its actions receive the raw value.
						if (show.isDial()) {
							itemValueView.setVisibility(View.GONE);
							itemValueClickView.setVisibility(View.VISIBLE);
							itemValueClickView
									.setText(WBSysUtils
											.getEncryptCellPhone(value));
							itemValueClickView
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// A new menu is built on each tap with the person's
											// name, avatar and raw number.
											popMenu = new ContactDetailPopMenu(
													ctx,
													personInfo.getName(),
													personInfo.getAvatar_url(),
													value);
											popMenu.setListener(new ContactDetailPopMenu.ContactDetailPopMenuClickListener() {

												@Override
												public void onClickDialBack(
														String tel) {
													WBSysUtils
															.dialWaitForCall(
																	ctx,
																	personInfo
																			.getName(),
																	personInfo
																			.getAvatar_url(),
																	tel);
												}

												@Override
												public void onAddToMobile(
														String tel) {
													String name = personInfo
															.getName();
													// The number is added to the phone's contacts only
													// when both the name and the number are non-empty;
													// otherwise a toast reports incomplete data.
													if (name != null
															&& !"".equals(name)
															&& tel != null
															&& !""
																	.equals(tel)) {
														LocalContactService
																.getInstance()
																.addContact(
																		ctx,
																		name,
																		tel,
																		null);
														WBSysUtils
																.toast(ctx,
																		ctx.getString(R.string.mx_toast_have_been_added),
																		Toast.LENGTH_SHORT);
													} else {
														WBSysUtils
																.toast(ctx,
																		ctx.getString(R.string.mx_toast_contact_can_not_add_info_not_complete),
																		Toast.LENGTH_SHORT);
													}

												}
											});
											if (!popMenu.isShowing()) {
												// The menu is anchored at the bottom of the detail
												// content and lifted by the soft button bar height,
												// so the navigation bar does not cover it.
												popMenu.showAtLocation(
														detailContent,
														Gravity.BOTTOM, 0,
														WBSysUtils
																.getSoftButtonsBarSizePort(ctx));
											}
										}
									});
						} else {
							if (StringUtils.checkEmail(value)) {
								itemValueView.setVisibility(View.GONE);
								itemValueClickView.setVisibility(View.VISIBLE);
								itemValueClickView
										.setText(value);
								itemValueClickView
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View view) {
												Uri uri = Uri
														.parse("mailto:"
																+ value);
												PackageManager pm = ctx
														.getPackageManager();
												Intent intent = new Intent(
														Intent.ACTION_SENDTO,
														uri);
												intent.putExtra(
														Browser.EXTRA_APPLICATION_ID,
														ctx.getPackageName());
												ResolveInfo info = pm
														.resolveActivity(
																intent, 0);
												// When no installed app resolves the mailto intent,
												// a toast asks the user to install a mail app
												// instead of starting an activity.
												if (info == null) {
													WBSysUtils
															.toast(ctx,
																	ctx.getString(R.string.mx_toast_please_install_mail_app),
																	Toast.LENGTH_SHORT);
												} else {
													MXFeatureEngine engine = MXFeatureEngine
															.getInstance(ctx);
													// Only when the mail feature and the in-app mail app
													// are both enabled is the intent redirected to
													// MessageCompose; the mailto data stays on it either
													// way.
													if (engine.isMailEnable()
															&& MXMail
																	.isMailAppEnable(ctx)) {
														intent.setClass(ctx,
																MessageCompose.class);
													}
													ctx.startActivity(intent);
												}

											}

										});
							} else {
								itemValueView.setVisibility(View.VISIBLE);
								itemValueClickView.setVisibility(View.GONE);
								if ("name".equals(show.getColumn())
										&& !personInfo.isActived()) {// name,未被激活
									if (TextUtils.isEmpty(value)
											|| "null".equals(value))
										itemValueView.setText("");
									else {// 已删除
										String deleted_desc = value
												+ "\uff08\u5df2\u5220\u9664\uff09";
										itemValueView.setText(deleted_desc);
										show.setDeleted(true);
									}

								} else {
									// The literal text "null" is treated like an empty value and
									// shows a blank.
									if (TextUtils.isEmpty(value)
											|| "null".equals(value)) {// 值为空字符串或者“null”
										itemValueView.setText("");
									} else {
										// Values in the id_number column are displayed masked
										// through setHideCardId and not as plain text.
										if (TextUtils.equals(show.getColumn(), "id_number")) {// 身份证号需隐藏显示
											WBSysUtils.setHideCardId(itemValueView, value);
										} else {
											itemValueView.setText(value);
										}

										show.setDeleted(false);
									}
								}

							}

						}
					}
					ImageView dividerView = (ImageView) view
							.findViewById(R.id.item_divider);
					// The divider is hidden only on the first row added, so no line appears above
					// the top row.
					if (detailContainer.getChildCount() == 0) {
						dividerView.setVisibility(View.GONE);
					}
					TextView itemNameView = (TextView) view
							.findViewById(R.id.item_name);
					// Concatenating "" turns a null label into the text "null" and not an empty
					// string.
					itemNameView.setText(show.getName() + "");
					detailContainer.addView(view);
				}
			}
			// The refresh mark is saved only when the detail list is non-empty; a null or empty
			// list leaves it unchanged.
			MXPreferenceEngine.getInstance(ctx).saveContactRefreshMark(
					currentUserID);
		}
	}

}
