/*
 * Text field for entering mail recipients one at a time: a trailing semicolon, space or full-width
 * comma is turned into a comma, and each comma-terminated entry is parsed into MailContact
 * objects. Those objects are handed to the AddressBox, and then the field is cleared. The inner
 * text watcher drives this path, resizes the field to fit its text and makes the parent FlowLayout
 * lay out again. Losing focus or picking the contact-picker entry calls aggregate, which appends a
 * comma and so commits leftover text through the same watcher. init(AddressBox) has to be called
 * before any entry is committed.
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

import com.welbefen.kit.internal.mail.adapter.MailAddressAdapter;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.mail.k9.mail.Address;

import java.util.ArrayList;

public class MailAddressAutoComplete extends AutoCompleteTextView {

	private Context mContext;

	private SelectPersonFromContactListener mSelectListener;

	/**
	 * Reused buffer for getLocationInWindow; index 0 receives the view's x position in its window.
	 */
	private int[] windowLocation = new int[2];

	/**
	 * Optional external watcher, fed only while dispatchWatcher is true.
	 */
	private TextWatcher watcher;

	/**
	 * Off by default, so the external watcher gets no events until setDispatchWatcher(true) is
	 * called.
	 */
	private boolean dispatchWatcher = false;
	/**
	 * setText calls made while a change is handled re-enter this watcher with the new text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			String text = s.toString();
			// The external watcher sees the raw text, before separators become commas, and never
			// sees blank text.
			if (dispatchWatcher && watcher != null && !TextUtils.isEmpty(text.trim())) {
				watcher.onTextChanged(s, start, before, count);
			}

			// Each check replaces every occurrence of that character, not only the trailing one:
			// "a;b;" becomes "a,b," and yields two entries. Only the local copy changes; the field
			// keeps the typed text until it is cleared.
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
					// The commit clears the field, so the field is read again and holds the
					// post-commit text from here on.
					addOrCheckSpannable(text);
					text = getText().toString();
				}
			}

			TextPaint paint = getPaint();
			// Width is the measured text width truncated plus two pixels, so 57.6 gives 59. A lone
			// first character (start 0, length 1) keeps the current width.
			if (start > 0 || text.length() > 1) {
				float width = Layout.getDesiredWidth(text, paint);
				int intwidth = (int) width + 2;
				MailAddressAutoComplete.this.setWidth(intwidth);
			}
			// getmContent returns this processed text; after a commit it is the cleared field
			// text.
			setmContent(text);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {

			// Adding and removing a hidden view forces the parent FlowLayout to lay out again
			View view = new View(mContext);
			view.setVisibility(View.GONE);
			// The parent must be a FlowLayout or null; any other parent type fails this cast.
			FlowLayout parent = (FlowLayout) MailAddressAutoComplete.this.getParent();
			if (parent != null) {
				parent.addView(view);
				parent.removeView(view);
			}
		}
	};
	private String mContent;
	private AddressBox addressBox;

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

	public MailAddressAutoComplete(Context context) {
		super(context);
		init(context);
	}

	public MailAddressAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MailAddressAutoComplete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setDispatchWatcher(boolean dispatchWatcher) {

		this.dispatchWatcher = dispatchWatcher;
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
		// The adapter starts with an empty list and also receives this view.
		ArrayList<MailContact> addresses = new ArrayList<MailContact>();

		setAdapter(new MailAddressAdapter(mContext, addresses, MailAddressAutoComplete.this));

		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});

	}

	private void resizeDropDown() {
		// Shifting the popup left by the view's x position aligns it with the window's left edge;
		// a field at x 120 gets offset -120.
		getLocationInWindow(windowLocation);

		setDropDownHorizontalOffset(-windowLocation[0]);
	}

	/**
	 * Accepted token forms are "address", "name|email" and "name|email|id". For example, "a|b|42"
	 * gives name a, email b, type "user" and user id 42. A non-numeric id is dropped and the token
	 * keeps only its name and email. Text without a comma is left in the field.
	 */
	private void addOrCheckSpannable(String overallString) {
		if (overallString == null) {
			return;
		}
		if (overallString.length() > 0) {
			if (!overallString.contains(",")) {
				return;
			}
			// split drops trailing empty strings and empty middle tokens are skipped below, so
			// "a,,b," gives two entries.
			String addresses[] = overallString.split(",");
			for (int i = 0; i < addresses.length; i++) {
				if (addresses[i] != null && !"".equals(addresses[i])) {
					String addressStr = addresses[i];
					MailContact mailAddress = new MailContact();
					if (addressStr != null && !"".equals(addressStr)) {
						String infos[] = addressStr.split("\\|");
						if (infos != null && infos.length > 0) {
							// A token with four or more parts, or a single part that yields no
							// address, sets no field but is still passed on below.
							switch (infos.length) {
							case 1:
								// Only the first parsed address is used; its display name falls
								// back to the bare address when it has none.
								Address address[] = Address.parseUnencoded(addressStr.trim());
								if (address != null && address.length > 0) {
									Address addressInfo = address[0];
									String personStr = addressInfo.getPersonal();
									if (TextUtils.isEmpty(personStr)) {
										mailAddress.setName(addressInfo.getAddress());
									} else {
										mailAddress.setName(personStr);
									}
									mailAddress.setEmail(addressInfo.getAddress());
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
									mailAddress.setUser_id(Integer.parseInt(infos[2]));
									mailAddress.setType("user");
								} catch (NumberFormatException e) {
									// A non-numeric id leaves only the name and email set.
								}

								break;
							}

						}

						// Tokens reach the AddressBox in input order; addressBox must already be
						// set through init(AddressBox).
						setSpannableText(mailAddress);

					}
				}
			}
		}

		// Clearing re-enters the watcher with empty text, which commits nothing and does not
		// resize.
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

	public SelectPersonFromContactListener getmSelectListener() {
		return mSelectListener;
	}

	public void setmSelectListener(SelectPersonFromContactListener mSelectListener) {
		this.mSelectListener = mSelectListener;
	}

	/**
	 * Sets the box that receives committed contacts; call it before the user can finish an entry.
	 */
	public void init(AddressBox addressBox) {
		this.addressBox = addressBox;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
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

	public void setTextWatcher(TextWatcher watcher) {

		this.watcher = watcher;
	}

}
