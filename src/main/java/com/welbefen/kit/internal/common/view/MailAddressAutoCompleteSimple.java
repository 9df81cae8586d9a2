/*
 * Lighter recipient field that turns comma-terminated input into MailContact objects for an
 * AddressBoxSimple and forwards no text events. Its suggestion adapter is seeded with the current
 * user's recent mail contacts. The text watcher turns trailing separators into commas, commits
 * entries, resizes the field and makes the parent FlowLayout lay out again. Losing focus or
 * choosing the contact-picker entry commits leftover text through aggregate.
 * init(AddressBoxSimple) must be called before an entry is committed.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.mail.adapter.MailAddressAdapterSimple;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.mail.k9.mail.Address;

import java.util.ArrayList;
import java.util.List;

public class MailAddressAutoCompleteSimple extends AutoCompleteTextView {

	private Context mContext;

	private SelectPersonFromContactListener mSelectListener;

	/**
	 * Reused buffer for getLocationInWindow; index 0 receives the view's x position in its window.
	 */
	private int[] windowLocation = new int[2];

	/**
	 * setText calls made while a change is handled re-enter this watcher with the new text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			String text = s.toString();
			// Each check replaces every occurrence of that character, so "a b " becomes "a,b," and
			// yields two entries. Only the local copy changes; the field is cleared on commit.
			if (text.endsWith("；")) {
				text = text.replace("；", ",");
			}
			if (text.endsWith(";")) {
				text = text.replace(";", ",");
			}
			if (text.endsWith(" ")) {
				text = text.replace(" ", ",");
			}
			if (text.endsWith("，")) {
				text = text.replace("，", ",");
			}

			if (!TextUtils.isEmpty(text.trim())) {
				getSelectionEnd();

				if (text.endsWith(",")) {
					// The commit clears the field, but text is not read again, so the width below
					// is measured from the committed string.
					addOrCheckSpannable(text);
				}
			}

			TextPaint paint = getPaint();
			// Resizes only when the change starts past the first character; the width is the
			// measured width truncated plus two pixels, so 40.3 gives 42.
			if (start > 0) {
				float width = Layout.getDesiredWidth(text, paint);
				int intwidth = (int) width + 2;
				MailAddressAutoCompleteSimple.this.setWidth(intwidth);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {
			// Adding and removing a hidden view forces the parent FlowLayout to lay out again
			View view = new View(mContext);
			// Both getParent calls need a FlowLayout parent whenever text changes; with no parent
			// or another type, this throws.
			view.setVisibility(View.GONE);
			((FlowLayout) MailAddressAutoCompleteSimple.this.getParent()).addView(view);
			((FlowLayout) MailAddressAutoCompleteSimple.this.getParent())
					.removeView(view);
		}
	};
	private AddressBoxSimple addressBox;

	@Override
	public final void showDropDown() {
		// Returning early means the horizontal offset is computed only when the popup opens.
		if (isPopupShowing()) {
			return;
		}
		resizeDropDown();

		super.showDropDown();
	}

	public interface SelectPersonFromContactListener {
		public void openContact();
	}

	public MailAddressAutoCompleteSimple(Context context) {
		super(context);
		init(context);
	}

	public MailAddressAutoCompleteSimple(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MailAddressAutoCompleteSimple(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		mContext = context;

		addTextChangedListener(textWatcher);

		setThreshold(0);

		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only the contact-picker entry is handled here, and aggregate commits any typed
				// text before the picker opens.
				MailContact address = (MailContact) parent.getItemAtPosition(position);

				// -1001 marks the entry that opens the contact picker
				if (address.getId() == -1001 && mSelectListener != null) {
					aggregate();
					mSelectListener.openContact();
				}
			}
		});
		// The list stays empty when there is no current user or the query throws, because the
		// assignment never happens.
		List<MailContact> addresses = new ArrayList<MailContact>();
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount != null) {
			try {

				addresses = DBStoreHelper.getInstance(mContext).queryRecentMailContacts(
						userAccount.getCurrentIdentity().getId(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		setAdapter(new MailAddressAdapterSimple(mContext, addresses, MailAddressAutoCompleteSimple.this));

		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});

	}

	private void resizeDropDown() {
		// Shifting the popup left by the view's x position aligns it with the window's left edge;
		// x 80 gives offset -80.
		getLocationInWindow(windowLocation);

		setDropDownHorizontalOffset(-windowLocation[0]);
	}

	/**
	 * Accepted token forms are "address", "name|email" and "name|email|id". A non-numeric id
	 * is dropped and the token keeps only its name and email. Text without a comma is left in
	 * the field.
	 */
	private void addOrCheckSpannable(String overallString) {
		if (overallString == null) {
			return;
		}
		if (overallString.length() > 0) {
			if (!overallString.contains(",")) {
				return;
			}
			// split drops trailing empty strings and empty middle tokens are skipped, so "a,,b,"
			// gives two entries.
			String addresses[] = overallString.split(",");
			for (int i = 0; i < addresses.length; i++) {
				if (addresses[i] != null && !"".equals(addresses[i])) {
					String addressStr = addresses[i];
					MailContact mailAddress = new MailContact();
					if (addressStr != null && !"".equals(addressStr)) {
						String infos[] = addressStr.split("\\|");
						if (infos != null && infos.length > 0) {
							// Four or more parts, or a single part that yields no address, sets no
							// field, but the contact is still passed on below.
							switch (infos.length) {
								case 1:
									// Only the first parsed address is used; the display name
									// falls back to the bare address.
									Address address[] = Address
											.parseUnencoded(addressStr.trim());
									if (address != null && address.length > 0) {
										Address addressInfo = address[0];
										String personStr = addressInfo
												.getPersonal();
										if (TextUtils
												.isEmpty(personStr)) {
											mailAddress.setName(addressInfo
													.getAddress());
										} else {
											mailAddress
													.setName(personStr);
										}
										mailAddress.setEmail(addressInfo
												.getAddress());
									}

									break;

								case 2:
									// Name and email are taken as typed, without trimming.
									mailAddress.setName(infos[0]);
									mailAddress.setEmail(infos[1]);

									break;

								case 3:
									mailAddress.setName(infos[0]);
									mailAddress.setEmail(infos[1]);

									try {
										// The id is trimmed first, so "a|b| 42" still sets user id
										// 42 and type "user".
										mailAddress.setUser_id(Integer
												.parseInt(infos[2].trim()));
										mailAddress.setType("user");
									} catch (NumberFormatException e) {
										// A non-numeric id leaves only the name and email set.
									}

									break;
							}

						}

						// Tokens reach the box in input order; addressBox must already be set
						// through init(AddressBoxSimple).
						setSpannableText(mailAddress);

					}
				}
			}
		}

		// Clearing re-enters the watcher with empty text, which commits nothing.
		setText("");
	}

	private void setSpannableText(final MailContact address) {
		addressBox.addAddressView(address);

	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if (!focused) {
			// Leaving the field appends a comma, which makes the watcher commit the remaining
			// text.
			aggregate();
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	public void setSelectListener(SelectPersonFromContactListener selectListener) {
		this.mSelectListener = selectListener;
	}


	/**
	 * Sets the box that receives committed contacts; call it before the user can finish an entry.
	 */
	public void init(AddressBoxSimple addressBox) {
		this.addressBox = addressBox;
	}


	/**
	 * setText runs the watcher, which sees the trailing comma and commits the text; blank text is
	 * left as it is.
	 */
	public void aggregate() {
		String item = getText().toString().trim();
		if (!"".equals(item)) {
			setText(getText().toString() + ",");
		}
	}
}
