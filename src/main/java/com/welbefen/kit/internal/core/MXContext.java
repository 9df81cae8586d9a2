/*
 * Holds per-process UI state in one shared instance, created on first use by getInstance under the
 * class lock. destory swaps in a fresh instance, which returns every field to its initial value.
 * Code must therefore fetch the instance through getInstance again after a logout, not keep an old
 * reference. Screens raise and lower the marks with the save, clear and reset methods and read
 * them with the check and is methods; nothing in this class acts on them.
 */
package com.welbefen.kit.internal.core;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.ui.widget.FontStyle;

/**
 * In-memory state of the kit's UI for this process: the open conversation, content held for a
 * share screen, the picture path a crop returns to, the font-size style, and the marks telling
 * screens to refresh or to sync with the server. destory puts everything back (logout).
 */
public class MXContext {

	/**
	 * destory replaces this object rather than clearing its fields.
	 */
	private static MXContext mInstance;

	/**
	 * The value -999 means no conversation is open; both resetCurrentConversationID and a new
	 * instance restore it.
	 */
	private int currentConversationID = -999;

	private String currentDraftConversationID;

	private Object holdedShareContent;

	private String conversationPicPath;

	/**
	 * Stays null until it is loaded or set; see getCurrentFontSizeStyle.
	 */
	private FontStyle currentFontSizeStyle;

	private boolean conversationRefreshMark;

	private boolean circleRefreshMark;

	/**
	 * Starts true, and only clearAppForceRefreshMark changes it. It is therefore true exactly once
	 * per instance: after creation and after each destory.
	 */
	private boolean appForceRefreshMark = true;

	/**
	 * contactSync and multiConversationSync also start true, so a fresh instance reports both
	 * syncs as pending until they are cleared. Their reset methods set them back to true.
	 */
	private boolean contactSync = true;

	private boolean multiConversationSync = true;

	public static synchronized MXContext getInstance() {
		if (mInstance == null) {
			mInstance = new MXContext();
		}
		return mInstance;
	}

	/**
	 * Locks MXContext.class, the same lock the static synchronized getInstance uses. A getInstance
	 * call running at the same time therefore returns either the old instance or the new one,
	 * never a half-built one.
	 */
	public void destory() {
		synchronized (MXContext.class) {
			mInstance = new MXContext();
		}
	}

	public int getCurrentConversationID() {
		return currentConversationID;
	}

	public void setCurrentConversationID(int currentConversationID) {
		this.currentConversationID = currentConversationID;
	}

	public void resetCurrentConversationID() {
		currentConversationID = -999;
	}

	public void saveCurrentDraftConversationID(String interlocutorUserIds) {
		currentDraftConversationID = interlocutorUserIds;
	}

	public void resetCurrentDraftConversationID() {
		currentDraftConversationID = null;
	}

	public Object getHoldedShareContent() {
		return holdedShareContent;
	}

	public void setHoldedShareContent(Object holdedShareContent) {
		this.holdedShareContent = holdedShareContent;
	}

	public void resetHoldedShareContent() {
		holdedShareContent = null;
	}

	public String getConversationPicPath() {
		return conversationPicPath;
	}

	public void saveConversationPicPath(String conversationPicPath) {
		this.conversationPicPath = conversationPicPath;
	}

	/**
	 * Loads the saved style of the cached user on first use; null while no style is known.
	 */
	public FontStyle getCurrentFontSizeStyle(Context context) {
		// When no user is cached, nothing is stored and the lookup runs again on the next call.
		// The same happens when the preference engine returns null, so a style is cached only once
		// one is actually found.
		if (currentFontSizeStyle == null) {
			UserAccount account = MXCacheManager.getInstance().getCurrentUser();
			if (account != null) {
				currentFontSizeStyle = MXPreferenceEngine.getInstance(context).getFontSize(account.getAccount_id());
			}
		}
		return currentFontSizeStyle;
	}

	public void setCurrentFontSizeStyle(FontStyle currentFontSizeStyle) {
		this.currentFontSizeStyle = currentFontSizeStyle;
	}

	/**
	 * The conversation and circle marks start false. Reading one with its check method does not
	 * clear it; the matching clear method must be called.
	 */
	public void saveConversationRefreshMark() {
		conversationRefreshMark = true;
	}

	public boolean checkConversationRefreshMark() {
		return conversationRefreshMark;
	}

	public void clearConversationRefreshMark() {
		conversationRefreshMark = false;
	}

	public void saveCircleRefreshMark() {
		circleRefreshMark = true;
	}

	public boolean checkCircleRefreshMark() {
		return circleRefreshMark;
	}

	public void clearCircleRefreshMark() {
		circleRefreshMark = false;
	}

	public boolean checkAppForceRefreshMark() {
		return appForceRefreshMark;
	}

	public void clearAppForceRefreshMark() {
		appForceRefreshMark = false;
	}

	public boolean isContactSync() {
		return contactSync;
	}

	public void resetContactSyncMark() {
		contactSync = true;
	}

	public void clearContactSyncMark() {
		contactSync = false;
	}

	public boolean isMultiConversationSync() {
		return multiConversationSync;
	}

	public void resetMultiConversationSyncMark() {
		multiConversationSync = true;
	}

	public void clearMultiConversationSyncMark() {
		multiConversationSync = false;
	}
}
