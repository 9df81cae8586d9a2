/*
 * A LinearLayout recipient field that pairs a MailAddressAutoComplete input with a FlowLayout
 * holding one Button per contact. init must run once the child views exist, because it finds them
 * by id and most other methods use them. mailContactList and the container's children are kept in
 * step by index. addAddressView inserts the button at mailContactList.size() and then appends the
 * contact, and each removal takes the button's child index and removes that same index from the
 * list. editMode gates deleting, selecting and the add-contact action, and getText turns the list
 * into comma-terminated address text.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.mail.OnScroolListener;
import com.welbefen.kit.internal.mail.entity.MailContact;

import java.util.ArrayList;
import java.util.List;

public class AddressBox extends LinearLayout {
	/**
	 * Entry i belongs to the button at child index i of contaceContainer; every add and remove
	 * must change both together.
	 */
	private List<MailContact>	mailContactList	= new ArrayList<MailContact>();
	private MailAddressAutoComplete	mailAddress;
	private Context	                context;
	private FlowLayout	         contaceContainer;
	private ExpandOrPackupAddressBoxListener	mExpandAddressBoxListener;
	private OnScroolListener	onScroolListener;
	private boolean	scrollAble;
	/**
	 * Starts editable; while false, buttons cannot be deleted or selected and the add-contact tap
	 * does nothing.
	 */
	private boolean	                editMode	 = true;
	/**
	 * Read when each button is created, so buttons added before a new listener is set keep the old
	 * one.
	 */
	private OnClickListener	        onAdderssItemClickListener;

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		// Checks made later read this flag, but the focusability given to existing buttons when
		// they were created is not updated.
		this.editMode = editMode;
	}

	public View.OnClickListener getOnAdderssItemClickListener() {
		return onAdderssItemClickListener;
	}

	public void setOnAdderssItemClickListener(View.OnClickListener onAdderssItemClickListener) {
		this.onAdderssItemClickListener = onAdderssItemClickListener;
	}

	public AddressBox(Context context) {
		super(context);
		this.context = context;
	}

	public AddressBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public AddressBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void init(String hintstring, OnScroolListener onScroolListener, boolean scrollAble, boolean isScalerBts) {
		mailAddress = (MailAddressAutoComplete) this.findViewById(R.id.to_address);
		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(5, 5);
		mailAddress.setLayoutParams(params);
		mailAddress.setDropDownBackgroundResource(R.color.mx_list_bg_contact_dropdown_item);
		this.onScroolListener = onScroolListener;
		this.scrollAble = scrollAble;
		mailAddress.init(this);

		contaceContainer = (FlowLayout) this.findViewById(R.id.contact_btn_container);
		ImageView navigateToRight = (ImageView) this.findViewById(R.id.arrow_right);

		// The right arrow is hidden unless the caller asks for it.
		if (!isScalerBts) {
			navigateToRight.setVisibility(View.GONE);
		}

		TextView send_to = (TextView) this.findViewById(R.id.mail_sent_to_text);
		send_to.setText(hintstring);

		LinearLayout mailContactAddrssBox = (LinearLayout) this.findViewById(R.id.ll_mx_mail_contact_address_box_to_address);
		RelativeLayout addContact = (RelativeLayout) this.findViewById(R.id.rl_add_contact);
		addContact.setOnClickListener(new OnAddressBoxClicListener());

		// Tapping anywhere on the address row moves focus to the text input.
		mailContactAddrssBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mailAddress.requestFocus();
			}
		});

		mailAddress.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				/**
				 * 输入框为空时，退格键作用于最后一个地址按钮
				 */
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) { // 监控/拦截/屏蔽退格键
					// Trim means input holding only spaces, such as after prepare, counts as
					// empty. The key is consumed, and backClickOnButton ignores the position -1
					// that an empty list gives.
					if ("".equals(mailAddress.getText().toString().trim())) {
						backClickOnButton(mailContactList.size() - 1);
						return true;
					}
				}
				return false;
			}
		});
	}

	public List<MailContact> getInputContacts() {

		return mailContactList;
	}

	public boolean isMailContactContentValid() {

		boolean valid = true;
		// Checks stop at the first bad email; an empty list, or any list while editMode is false,
		// counts as valid.
		for (MailContact contact : mailContactList) {
			if (editMode) {
				if (!StringUtils.checkEmail(contact.getEmail())) {
					valid = false;
					break;
				}
			}
		}
		return valid;
	}

	public void setSelectListener(MailAddressAutoComplete.SelectPersonFromContactListener selectListener) {
		mailAddress.setSelectListener(selectListener);
	}

	public void setmExpandAddressBoxListener(ExpandOrPackupAddressBoxListener mExpandAddressBoxListener) {
		this.mExpandAddressBoxListener = mExpandAddressBoxListener;
	}

	public class OnAddressBoxClicListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// This runs before the editMode check, so it also happens in read-only mode.
			mailAddress.setDispatchWatcher(true);
			if (!editMode) {
				return;
			}
			mailAddress.requestFocus();
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mailAddress, InputMethodManager.SHOW_FORCED);
			mailAddress.showDropDown();
			mailAddress.getmSelectListener().openContact();
		}

	}

	public void append(String address) {
		if (address != null) {// 用于异常处理
			// Spaces inside the address are removed; null is passed through unchanged.
			address = address.replace(" ", "");
		}
		mailAddress.append(address);
	}

	public void prepare() {
		mailAddress.append(" ");
	}

	public void addAddressView(MailContact contact) {

		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(5, 5);
		// 创建地址按钮
		ViewGroup fl = (ViewGroup) View.inflate(context, R.layout.mx_mail_address_btn, null);
		final Button btn = (Button) fl.findViewById(R.id.compose_addr_view_btn);
		// A contact with an invalid email is still added, only with the error background.
		if (!StringUtils.checkEmail(contact.getEmail())) {
			btn.setBackgroundResource(R.drawable.mx_s_compose_addr_btn_error);
		}
		// 在添加到添加的地址列表前需要移除掉这个按钮
		fl.removeView(btn);
		if (!editMode) {
			btn.setFocusable(false);
			btn.setFocusableInTouchMode(false);
		} else {
			btn.setFocusableInTouchMode(true);
		}
		btn.setText(contact.getName());

		btn.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!editMode) {
					return;
				}
				// Selection follows focus; the delete key removes a button only while it is
				// selected.
				if (hasFocus) {
					btn.setSelected(true);
				} else {
					btn.setSelected(false);
				}
			}
		});

		btn.setOnClickListener(onAdderssItemClickListener);

		// 监控删除按钮
		btn.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && btn.isSelected()) {
					if (!editMode) {
						return false;
					}
					// The index is read before the view is removed so that the same position can
					// be removed from the list; focus then goes back to the input.
					int childIndex = contaceContainer.indexOfChild(btn);
					contaceContainer.removeView(btn);
					mailContactList.remove(childIndex);
					requestDefaultFocus();
					return true;
				}
				return false;
			}
		});

		// The button is inserted before the contact is added to the list, so with two contacts it
		// goes to index 2 and the list then grows to three.
		contaceContainer.addView(btn, mailContactList.size(), params);

		btn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!editMode) {
					// The long press is consumed even in read-only mode, but nothing is removed.
					return true;
				}
				// 长按会将邮箱从要发送的邮箱列表中删除
				int childIndex = contaceContainer.indexOfChild(v);
				contaceContainer.removeView(v);
				mailContactList.remove(childIndex);
				return true;
			}
		});
		contaceContainer.setVisibility(View.VISIBLE);
		mailContactList.add(contact);
	}

	/**
	 * Works in two steps: the first call on an unselected button focuses it, which selects it
	 * through its focus listener, and a second call removes it. position must be below the
	 * container's child count.
	 */
	public void backClickOnButton(int position) {
		if (position < 0) {
			return;
		}

		Button btn = (Button) contaceContainer.getChildAt(position);
		if (!btn.isSelected()) {
			btn.requestFocus();
		} else {
			contaceContainer.removeView(btn);
			mailContactList.remove(position);
		}
	}

	// scrollview跳转
	public void getFocuse() {
		// Scrolls only if init was given scrollAble true, through the listener passed to init.
		if (scrollAble) {
			onScroolListener.scroolTo(this);
		}
	}

	public void requestDefaultFocus() {
		mailAddress.requestFocus();
	}

	public void aggregate() {
		mailAddress.aggregate();
	}

	/**
	 * Removes contacts and buttons together; clear below empties only the typed text and keeps the
	 * contacts.
	 */
	public void clearItems() {
		mailContactList.clear();
		contaceContainer.removeAllViews();
		mailAddress.setText("");
	}

	public void clear() {
		mailAddress.setText("");
	}

	public String getText() {
		List<MailContact> contacts = this.getInputContacts();
		StringBuffer sb = new StringBuffer();
		for (MailContact contact : contacts) {
			String tempContent = "";
			// Contacts of type "user" are written as "Name" <email>, others as the bare email;
			// every entry, the last included, ends with a comma, so one user A at a@b gives "A"
			// <a@b>, and an empty list gives "".
			if ("user".equals(contact.getType())) {
				tempContent += "\"" + contact.getName() + "\" <" + contact.getEmail() + ">";
			} else {
				tempContent += contact.getEmail();
			}
			sb.append(tempContent + ",");
		}
		return sb.toString();
	}

	public String getInputText() {
		this.clearFocus();
		return mailAddress.getmContent();
	}

	public interface ExpandOrPackupAddressBoxListener {
		public void expandOrPackup();
	}

	public void setTextChangedListener(TextWatcher mWatcher) {
		mailAddress.setTextWatcher(mWatcher);
	}
}
