/*
 * Shows a labelled mail-recipient row made of an autocomplete input and a FlowLayout with one
 * button per chosen contact. mailContactList and the buttons in contaceContainer are kept in step
 * by index, so button i stands for list entry i, and each removal path drops both at the same
 * index. init must run after the layout is inflated into this view and before the other methods,
 * because it looks up the input and container they use. getText turns the contact list back into a
 * comma-terminated address string.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.mail.OnScroolListener;
import com.welbefen.kit.internal.mail.entity.MailContact;

import java.util.ArrayList;
import java.util.List;

public class AddressBoxSimple extends LinearLayout {

	/************************* 类成员变量 **********************************/

	private MailAddressAutoCompleteSimple mailAddress;
	/**
	 * Contacts in display order. getInputContacts hands out this same list, so a caller's edits
	 * reach getText, containsMail and the validity check directly.
	 */
	private List<MailContact> mailContactList = new ArrayList<MailContact>();
	/**
	 * When true, addAddressView gives a button whose email fails StringUtils.checkEmail the error
	 * background.
	 */
	private boolean mailValidate = false;
	private OnScroolListener onScroolListener;
	private FlowLayout contaceContainer;
	private boolean scrollAble;
	/**
	 * Starts false. When false, init disables the input, the input's key listener consumes every
	 * key, and addAddressView adds buttons without the focus, delete-key and long-press handlers.
	 */
	private boolean editMode = false;
	private Context context;

	/*************************** 类公共方法 ********************************/

	public AddressBoxSimple(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AddressBoxSimple(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AddressBoxSimple(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Click handler for the whole box, attached by init only in edit mode. It focuses the input,
	 * forces the soft keyboard up for it and opens the suggestion drop-down.
	 */
	public class OnAddressBoxClicListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			mailAddress.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(mailAddress,
					InputMethodManager.SHOW_FORCED);
			mailAddress.showDropDown();
		}
	}

	// 初始化函数

	/**
	 * 
	 * @param name
	 *            邮件地址行前面的文字标示
	 * @param onScroolListener
	 *            滚动文本的触发，焦点切换的时候触发
	 * @param scrollAble
	 *            是否可以滚动
	 * @param showArrow
	 *            右侧箭头按钮的显示
	 */
	public void init(String name, OnScroolListener onScroolListener,
			boolean scrollAble, boolean showArrow) {

		// Looked up among this view's own children, so the layout must already be inflated into it
		// when init runs.
		this.mailAddress = (MailAddressAutoCompleteSimple) findViewById(R.id.to_address);
		FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(5, 5);
		mailAddress.setLayoutParams(layoutParams);
		mailAddress.setDropDownBackgroundResource(R.color.mx_transparent);
		this.onScroolListener = onScroolListener;
		this.scrollAble = scrollAble;
		mailAddress.init(this);
		this.contaceContainer = (FlowLayout) findViewById(R.id.contact_btn_container);
		ImageView mailToArrow = (ImageView) findViewById(R.id.arrow_right);
		if (!showArrow) {
			mailToArrow.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.mail_sent_to_text)).setText(name);
		// This choice is made once, at init time, so changing editMode later neither swaps the
		// click listener nor re-enables the input.
		if (editMode) {
			setOnClickListener(new OnAddressBoxClicListener());
		} else {
			mailAddress.setClickable(false);
			mailAddress.setEnabled(false);
		}
		mailAddress.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Outside edit mode every key is consumed here and never reaches the input.
				if (!editMode) {
					return true;
				}
				// Backspace in an empty input works on the last contact:
				// the first press focuses its button (which selects it), and the second press
				// removes it. With no contacts the index is -1 and nothing happens.
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& "".equals(mailAddress.getText().toString().trim())) {
					backClickOnButton(mailContactList.size() - 1);
					return true;
				}
				return false;
			}
		});

	}

	// 联系人对象

	public List<MailContact> getInputContacts() {
		return this.mailContactList;
	}

	// 检查有效性

	public boolean isMailContactContentValid() {
		// An empty list counts as valid. The first contact whose email fails checkEmail makes the
		// whole box invalid.
		for (MailContact contact : mailContactList) {
			if (!StringUtils.checkEmail(contact.getEmail())) {
				return false;
			}
		}
		return true;
	}

	// 设置从联系人中选择的触发监听器

	public void setSelectListener(
			MailAddressAutoCompleteSimple.SelectPersonFromContactListener selectPersonFromContactListener) {

		mailAddress.setSelectListener(selectPersonFromContactListener);
	}

	// 向列表上添加联系人

	public void append(String string) {
		// The text is dropped if any comma-separated part matches a listed contact's email or
		// name. Otherwise it is appended to the input's text, not added as a new button.
		if(containsMail(string)){
			return;
		}
		this.mailAddress.append(string);
	}

	// 向输入框中添加一个联系人

	public void addAddressView(final MailContact contact) {

		final Button btn;

		FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(5, 5);

		// Inflated with no parent, and the button is then detached from its wrapper group below,
		// because a view that still has a parent can't be added to contaceContainer.
		ViewGroup group = (ViewGroup) inflate(context,
				R.layout.mx_mail_address_btn, null);

		btn = (Button) group.findViewById(R.id.compose_addr_view_btn);

		if (mailValidate) {
			if (!StringUtils.checkEmail(contact.getEmail())) {
				btn.setBackgroundResource(R.drawable.mx_s_compose_addr_btn_error);
			}
		}
		group.removeView(btn);
		btn.setText(contact.getName());
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				// Raises the max width to 2000 pixels, so a name that was held back by a smaller
				// limit can lay out wider.
				btn.setMaxWidth(2000);
				v.invalidate();
			}
		});

		if (editMode) {
			btn.setFocusableInTouchMode(true);
			btn.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Selection follows focus, so the backspace that first focuses this button
					// (see backClickOnButton) also marks it for removal on the next press.
					if (hasFocus) {
						btn.setSelected(true);
					} else {
						btn.setSelected(false);
					}
				}
			});
			btn.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_DEL
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if (btn.isSelected()) {
							// Uses the button's current child index as the list index, which
							// relies on buttons and list entries staying aligned.
							int index = contaceContainer.indexOfChild(btn);
							contaceContainer.removeView(btn);
							mailContactList.remove(index);

							// move focus to addressEditor
							requestDefaultFocus();
							return true;
						}
					}
					return false;
				}
			});

			btn.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A long press removes the contact at once, with no selection step.
					int index = contaceContainer.indexOfChild(v);
					contaceContainer.removeView(v);
					mailContactList.remove(index);
					return true;
				}
			});
		}
		// Inserting at the current contact count, before adding the contact to the list, puts the
		// new button at the same index its contact gets. For example, the third contact goes to
		// child 2 and list index 2.
		contaceContainer.addView(btn, mailContactList.size(), layoutParams);
		contaceContainer.setVisibility(View.VISIBLE);
		mailContactList.add(contact);
	}

	// 输入框退格键触发事件

	public void backClickOnButton(int index) {
		if (index < 0) {
			return;
		}
		// Two presses per contact. If the button isn't selected yet, it only gets focus, and in
		// edit mode its focus listener selects it. Once it is selected, the button and the list
		// entry at the same index are removed.
		Button addressView = (Button) contaceContainer.getChildAt(index);
		if (addressView.isSelected()) {
			contaceContainer.removeView(addressView);
			mailContactList.remove(index);
		} else {
			addressView.requestFocus();
		}
	}

	// 获得焦点触发事件

	public void getFocuse() {
		// onScroolListener is used only when scrollAble is set, and it is called with this box as
		// the target.
		if (scrollAble) {
			onScroolListener.scroolTo(this);
		}
	}

	// 默认焦点触发事件

	public void requestDefaultFocus() {
		mailAddress.requestFocus();
	}

	public void aggregate() {
		mailAddress.aggregate();
	}

	// 清除方法

	public void clear() {
		// Clears only the typed text; the contacts and their buttons stay.
		mailAddress.setText("");
	}

	/**
	 * 获取输入框里的内容
	 * 
	 * @return
	 */
	public String getText() {
		List<MailContact> list = getInputContacts();
		StringBuffer buffer = new StringBuffer();
		for (MailContact contact : list) {
			String mailAdress = "";
			if ("user".equals(contact.getType())) {
				mailAdress = "\"" + contact.getName() + "\" <"
						+ contact.getEmail() + ">";
			} else {
				mailAdress = contact.getEmail();
			}
			buffer.append(mailAdress + ",");
		}
		return buffer.toString();
	}
	
	public boolean containsMail(String mails){
		if(TextUtils.isEmpty(mails)){
			return false;
		}
		String[] mailss = mails.split(",");
		for(String mail:mailss){
			if(TextUtils.isEmpty(mail)){
				continue;
			}
			for(MailContact contact:mailContactList){
				if(mail.trim().equals(contact.getEmail())||mail.trim().equals(contact.getName())){
					return true;
				}
			}
		}
		return false;
	}

}
