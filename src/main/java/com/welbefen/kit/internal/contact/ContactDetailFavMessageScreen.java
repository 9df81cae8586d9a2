/*
 * Favourites message list for a contact detail: when a message changes, it is removed if the
 * current identity no longer appears among its bookmarking ids. The list is then redrawn, and
 * circle data and unread totals are marked for refresh.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;
import com.welbefen.kit.internal.core.MXContext;

public class ContactDetailFavMessageScreen extends DetailMessageScreen {

	private Context context;
	public ContactDetailFavMessageScreen(Context context,
                                         ProgressBar loading_bar,
			LinearLayout messageEmptyPrompt) {

		super(context, loading_bar, messageEmptyPrompt);
		this.context = context;
	}
	@Override
	public void messageDataChange(Object object) {
		MessagePO message = (MessagePO)object;
		MessageAttributePO bookmarked_by = message.getMessageItemPO().getBookmarked_by();
		// A message with no bookmark attribute stays; ids are compared as strings.
		if(bookmarked_by != null && !bookmarked_by.getIds().contains(String.valueOf(
				MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()))) {
			this.getMessages().remove(message);
		}
		this.getAdapter().notifyDataSetChanged();
		// Marks circle data and the unread total for refresh even when nothing was removed.
		MXContext.getInstance().saveCircleRefreshMark();
		MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(
				String.valueOf(MXCacheManager.getInstance().getCurrentUser()
						.getCurrentIdentity().getId()));
	}
}
