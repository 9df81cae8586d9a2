/*
 * Feeds a list view with mail search hits, one row per SearchResult, and highlights the query text
 * in the subject, sender name, preview or attachment name. getView inflates a row only when no
 * recycled view is offered, caches its child views in a ViewHolder kept as the view's tag, then
 * fills them from the result at that position. Packed address strings are unpacked and compared
 * with the account found by mStrAccountUuid to choose the to-me or cc-me sigil and whether the
 * unread flag shows. The forwarded state is read from preferences by message uid, so each row also
 * loads its message from the account's local store through its folder id. The query words are read
 * by every row, so setmStrQueryWords has to be called before rows are drawn.
 */
package com.welbefen.kit.mail.k9.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.FontSizes;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.helper.MessageHelper;
import com.welbefen.kit.mail.k9.helper.StringUtils;
import com.welbefen.kit.mail.k9.helper.Utility;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.search.SearchResult;
import com.welbefen.kit.mail.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class MailSearchAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the list it is given rather than a copy, so clear() also empties the caller's list.
	 */
	private List<SearchResult> mSearchResult = new ArrayList<SearchResult>();
	/**
	 * Every row, whatever its position, is resolved against this one account.
	 */
	String mStrAccountUuid;
	/**
	 * When false, thread counts are treated as 0, which hides the count badge and leaves subjects
	 * unstripped.
	 */
	private boolean mThreadedList;
	private int mTab;
	/**
	 * Read once when the adapter is built; 0 leaves the preview text empty, though the view still
	 * gets at least one line.
	 */
	private int mPreviewLines = MXMail.messageListPreviewLines();
	private FontSizes mFontSizes = MXMail.getFontSizes();
	private String mStrFolderName;
	private String mStrQueryWords;
	private AdapterView.OnItemClickListener onContentClicklListener;

	/**
	 * The drawable for the {@code ImageView} used to indicate that a message
	 * has been answered but not forwarded.
	 */
	private Drawable mAnsweredIcon;

	/**
	 * The drawable used to indicate that a message has been forwarded
	 * but not answered
	 */
	private Drawable mForwardedIcon;

	/**
	 * The drawable used to indicate that a message has been answered
	 * and forwarded.
	 */
	private Drawable mForwardedAnsweredIcon;

	public void setmStrQueryWords(String mStrQueryWords) {
		this.mStrQueryWords = mStrQueryWords;
	}

	public void setmThreadedList(boolean mThreadedList) {
		this.mThreadedList = mThreadedList;
	}

	public int getmTab() {
		return mTab;
	}

	public void setmTab(int mTab) {
		this.mTab = mTab;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller has to refresh the list after swapping
	 * results.
	 */
	public void setmSearchResult(List<SearchResult> mSearchResult) {
		this.mSearchResult = mSearchResult;
	}

	/**
	 * Loads the three status drawables once so getView can reuse them for every row.
	 */
	public MailSearchAdapter(Context context, List<SearchResult> sr,
			String strAccountUuid, String strFolderName) {
		this.mContext = context;
		this.mStrFolderName = strFolderName;
		this.mSearchResult = sr;
		this.mStrAccountUuid = strAccountUuid;
		this.mAnsweredIcon = context.getResources().getDrawable(
				R.drawable.mx_mail_ic_email_answered_small);
		this.mForwardedIcon = context.getResources().getDrawable(
				R.drawable.mx_mail_ic_email_forwarded_small);
		this.mForwardedAnsweredIcon = context
				.getResources()
				.getDrawable(R.drawable.mx_mail_ic_email_forwarded_answered_small);
	}

	@Override
	public int getCount() {
		return mSearchResult.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		final ViewHolder viewHolder;

		// Font sizes and preview line count are applied only here, at inflation, and recycled rows
		// keep them.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mx_mail_messages_list_item, null);
			final View view = convertView;
			view.setId(R.layout.mx_mail_messages_list_item);

			viewHolder.date = (TextView) view.findViewById(R.id.date);
			mFontSizes.setViewTextSize(viewHolder.date,
					mFontSizes.getMessageListDate());
			viewHolder.attachmentFlag = (ImageView) view
					.findViewById(R.id.mx_mail_attachment_flag);
			viewHolder.mail_flag_container = (LinearLayout) view
					.findViewById(R.id.mail_flag_container);
			viewHolder.subject_unread_flag = (TextView) view
					.findViewById(R.id.subject_unread_flag);
			viewHolder.mail_status_flag = (TextView) view
					.findViewById(R.id.mail_status_flag);
			viewHolder.from = (TextView) view.findViewById(R.id.from);
			mFontSizes.setViewTextSize(viewHolder.from,
					mFontSizes.getMessageListSender());
			viewHolder.threadCount = (TextView) view
					.findViewById(R.id.thread_count);
			mFontSizes.setViewTextSize(viewHolder.threadCount,
					mFontSizes.getMessageListSubject());

			viewHolder.preview = (TextView) view.findViewById(R.id.preview);
			viewHolder.preview.setLines(Math.max(mPreviewLines, 1));
			mFontSizes.setViewTextSize(viewHolder.preview,
					mFontSizes.getMessageListPreview());

			viewHolder.subject = (TextView) view.findViewById(R.id.subject);

			viewHolder.selectedCheckbox = (CheckBox) view
					.findViewById(R.id.selected_checkbox);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The account gives both the to-me and cc-me checks and the store that
		// getMessageAtPosition reads from.
		final Account account = getAccountFromCursor(position);
		String fromList = mSearchResult.get(position).getSender_list();
		String toList = mSearchResult.get(position).getTo_list();
		String ccList = mSearchResult.get(position).getCc_list();
		Address[] fromAddrs = Address.unpack(fromList);
		Address[] toAddrs = Address.unpack(toList);
		Address[] ccAddrs = Address.unpack(ccList);
		// toMe applied to the sender list tells whether the account sent the message, which later
		// suppresses the unread flag.
		boolean fromMe = MessageHelper.getInstance(mContext).toMe(account,
				fromAddrs);
		boolean toMe = MessageHelper.getInstance(mContext).toMe(account,
				toAddrs);
		boolean ccMe = MessageHelper.getInstance(mContext).toMe(account,
				ccAddrs);

		CharSequence displayName = MessageHelper.getInstance(mContext)
				.getDisplayName(account, fromAddrs, toAddrs);
		long dateInl = mSearchResult.get(position).getData();
		String date = SystemDateUtils.formateTime(mContext, dateInl);

		int threadCount = mSearchResult.get(position).getThread_count();
		if (mThreadedList == false) {
			threadCount = 0;
		}
		String subject = mSearchResult.get(position).getSubject();
		// An empty subject becomes the placeholder string; only a real subject of a thread of more
		// than one message is stripped.
		if (StringUtils.isNullOrEmpty(subject)) {
			subject = mContext.getString(R.string.mx_mail_general_no_subject);
		} else if (threadCount > 1) {
			subject = Utility.stripSubject(subject);
		}
		boolean read = mSearchResult.get(position).getRead() == 1;
		boolean answered;
		if (mSearchResult.get(position).getAnswer() == 1) {
			answered = true;
		} else {
			answered = false;
		}

		// The message is loaded only for its uid, which keys the forwarded flag; a null message
		// gives a null uid.
		Message message = getMessageAtPosition(position);
		String uid;
		if (message != null) {
			uid = message.getUid();
		} else {
			uid = null;
		}
		boolean forwarded = PreferenceUtils.isHasForwardedFlag(mContext, uid);
		boolean hasAttachments = mSearchResult.get(position)
				.getAttachment_count() > 0;

		viewHolder.position = position;

		// Search rows never show the selection checkbox, and the flag container is forced visible
		// because rows are recycled.
		viewHolder.selectedCheckbox.setVisibility(View.GONE);
		viewHolder.mail_flag_container.setVisibility(View.VISIBLE);

		SpannableStringBuilder messageText = null;
		// The preview text starts with the sigil, then a space and the preview; with an empty
		// sigil and preview "Hi" it is " Hi", which the trim below turns into "Hi".
		String sigil = recipientSigil(toMe, ccMe);
		messageText = new SpannableStringBuilder(sigil);

		if (mPreviewLines > 0) {
			String preview = mSearchResult.get(position).getPreview();
			String previewLink = mContext.getResources().getString(
					R.string.mx_mail_preview_link);
			String previewLinkButtom = mContext.getResources().getString(
					R.string.mx_mail_preview_link_button);
			if (!TextUtils.isEmpty(preview)) {
				// Removes both preview link strings before the text is searched and shown.
				preview = preview.replace(previewLink, "");
				preview = preview.replace(previewLinkButtom, "");
			}
			if (preview != null) {
				messageText.append(" ").append(preview);
			}
		}
		// Only the first case-insensitive occurrence is coloured, with the span length taken from
		// the query; subject "Weekly Report" and query "report" give start 7 and a span of 7 to
		// 13.
		if (subject.toLowerCase().contains(mStrQueryWords.toLowerCase())) {
			SpannableString ss2 = new SpannableString(subject);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext
					.getResources().getColor(R.color.mx_text_blue));
			int start = subject.toLowerCase().indexOf(
					mStrQueryWords.toLowerCase());
			ss2.setSpan(colorSpan, start, mStrQueryWords.length() + start,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.subject.setText(ss2);
		} else
			viewHolder.subject.setText(subject);
		if (displayName.toString().toLowerCase()
				.contains(mStrQueryWords.toLowerCase())) {
			SpannableString ss2 = new SpannableString(displayName);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext
					.getResources().getColor(R.color.mx_text_blue));
			int start = displayName.toString().toLowerCase()
					.indexOf(mStrQueryWords.toLowerCase());
			ss2.setSpan(colorSpan, start, mStrQueryWords.length() + start,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.from.setText(ss2);
		} else {
			viewHolder.from.setText(displayName);
		}
		// The match test uses the untrimmed text, but the match index is taken in the trimmed
		// string so it lines up with what is shown.
		String str = messageText.toString().trim();
		if (messageText.toString().toLowerCase()
				.contains(mStrQueryWords.toLowerCase())) // content
		{

			int start = str.toLowerCase().indexOf(mStrQueryWords.toLowerCase());
			// A match past character 50 could fall outside the visible lines, so the preview is
			// cut to "..." plus the text from the match on; the match then sits at index 3 unless
			// the query itself occurs in the dots.
			if (start > 50) {
				// Match lies far into the text: show it from the match on
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.mx_text_blue));
				StringBuilder shortened = new StringBuilder();
				shortened.append("...");
				shortened.append(str.substring(start, str.length()));
				SpannableString ss2 = new SpannableString(shortened
						.toString().trim());

				int start1 = shortened.toString().trim().toLowerCase()
						.indexOf(mStrQueryWords.toLowerCase());
				ss2.setSpan(colorSpan, start1, mStrQueryWords.length()
						+ start1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.preview.setText(ss2);
			} else {
				SpannableString ss2 = new SpannableString(str);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.mx_text_blue));
				int start1 = str.toLowerCase().indexOf(
						mStrQueryWords.toLowerCase());
				ss2.setSpan(colorSpan, start1, mStrQueryWords.length()
						+ start1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.preview.setText(ss2);
			}
		} else {
			// With no match the trimmed text is shown uncoloured.
			viewHolder.preview.setText(str, TextView.BufferType.SPANNABLE);
		}

		// A matching attachment name takes precedence in the preview line
		String attachmentName = mSearchResult.get(position).getAttachment_name();
		// Overrides any preview set above; because "..." is prepended, the highlight index
		// includes those three characters, so name "notes.pdf" and query "notes" give a span of 3
		// to 8.
		if (!TextUtils.isEmpty(attachmentName)
				&& attachmentName.toLowerCase()
						.contains(mStrQueryWords.toLowerCase())) {
			String attachmentText = "..."
					+ mSearchResult.get(position).getAttachment_name();
			SpannableString ss2 = new SpannableString(attachmentText);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext
					.getResources().getColor(R.color.mx_text_blue));
			int start = attachmentText.toLowerCase()
					.indexOf(mStrQueryWords.toLowerCase());
			ss2.setSpan(colorSpan, start, mStrQueryWords.length() + start,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.preview.setText(ss2);
		}

		// The badge appears only for threads of two or more messages.
		if (threadCount > 1) {
			viewHolder.threadCount.setText(Integer.toString(threadCount));
			viewHolder.threadCount.setVisibility(View.VISIBLE);
		} else {
			viewHolder.threadCount.setVisibility(View.GONE);
		}

		viewHolder.date.setText(date);

		if (hasAttachments) {
			viewHolder.attachmentFlag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.attachmentFlag.setVisibility(View.GONE);
		}

		// The unread flag needs an unread message not sent by this account, and is hidden in a
		// folder named exactly "Draft".
		if (!read && !fromMe) {
			if (mStrFolderName == null || !mStrFolderName.equals("Draft")) {
				viewHolder.subject_unread_flag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.subject_unread_flag.setVisibility(View.GONE);
			}
		} else {
			viewHolder.subject_unread_flag.setVisibility(View.GONE);
		}

		Drawable statusHolder = null;
		// The combined case is tested first; otherwise the answered-only branch would catch a
		// message that is both.
		if (forwarded && answered) {
			statusHolder = this.mForwardedAnsweredIcon;
		} else if (answered) {
			statusHolder = this.mAnsweredIcon;
		} else if (forwarded) {
			statusHolder = this.mForwardedIcon;
		}

		// Clearing the drawable is needed because a recycled row would otherwise keep the previous
		// row's icon.
		if (statusHolder != null) {
			viewHolder.mail_status_flag
					.setCompoundDrawablesWithIntrinsicBounds(statusHolder,
							null, null, null);
		} else {
			viewHolder.mail_status_flag
					.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);
		}

		return convertView;
	}

	/**
	 * To-me wins over cc-me; a message addressed to neither gets an empty sigil.
	 */
	private String recipientSigil(boolean toMe, boolean ccMe) {
		if (toMe) {
			return mContext.getString(R.string.mx_mail_messagelist_sent_to_me_sigil);
		} else if (ccMe) {
			return mContext.getString(R.string.mx_mail_messagelist_sent_cc_me_sigil);
		} else {
			return "";
		}
	}

	/**
	 * Returns null for position -1 or an empty list; otherwise it takes the uid and folder id of
	 * the result, opens that folder read-only and asks it for the message, logging a
	 * MessagingException and returning null.
	 */
	public Message getMessageAtPosition(int position) {

		if (position == -1) {
			return null;
		}
		if (mSearchResult != null && mSearchResult.size() == 0) {
			return null;
		}
		String uid = mSearchResult.get(position).getUid();
		long folderId = this.mSearchResult.get(position).getFolder_id();
		Folder folder = getFolderById(getAccountFromCursor(position), folderId);

		try {
			return folder.getMessage(uid);
		} catch (MessagingException e) {
			Log.e("MXMail", "Something went wrong while fetching a message", e);
			return null;
		}
	}

	/**
	 * The position is not used; each call looks the account up again by the adapter's uuid.
	 */
	private Account getAccountFromCursor(int position) {
		Preferences preferences = Preferences.getPreferences(mContext);
		return preferences.getAccount(mStrAccountUuid);
	}

	/**
	 * Opens the folder read-only before returning it; any exception is logged and null returned.
	 */
	private Folder getFolderById(Account account, long id) {
		try {
			LocalStore.LocalFolder localFolder = account.getLocalStore()
					.getFolderById(id);
			localFolder.open(Folder.OPEN_MODE_RO);
			return localFolder;
		} catch (Exception e) {
			Log.e("MXMail", "getFolderNameById() failed.", e);
		}
		return null;
	}

	/**
	 * Caches a row's child views so getView skips repeated findViewById calls; position is -1
	 * until the row is first bound.
	 */
	class ViewHolder {
		public TextView time;
		public TextView date;
		public TextView from;
		public TextView preview;
		public TextView subject;
		public ImageView attachmentFlag;
		public LinearLayout mail_flag_container;
		public TextView subject_unread_flag;
		public TextView mail_status_flag;
		public TextView threadCount;
		public CheckBox selectedCheckbox;
		public LinearLayout mLlBg;
		public int position = -1;
	}

	/**
	 * Empties the held list and tells the list view to redraw with zero rows.
	 */
	public void clear() {
		mSearchResult.clear();
		this.notifyDataSetChanged();
	}
}
