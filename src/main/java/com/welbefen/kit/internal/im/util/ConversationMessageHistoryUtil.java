/*
 * Remembers, in memory, which messages and revoke signals have already been received, so repeats
 * can be detected. Messages and revoke signals are keyed by message id and current user id, and
 * early revokes by message id alone. Each set is emptied completely when it reaches 10000 entries
 * before the next add. This keeps memory bounded but forgets all earlier entries at once. The sets
 * are static and created together with the first instance, so getInstace must be called before any
 * check or add.
 */
package com.welbefen.kit.internal.im.util;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.HashSet;

public class ConversationMessageHistoryUtil {

    private static HashSet<String> mReceivedMessages  = null;
    private static HashSet<String> mReceivedRevokedSignals = null;
    private static HashSet<String> mEarlyRevokedMessageIds = null;

    private static ConversationMessageHistoryUtil mInstance   = null;

    private ConversationMessageHistoryUtil() {

    }

    public static ConversationMessageHistoryUtil getInstace() {
        if (mInstance == null) {
            mInstance = new ConversationMessageHistoryUtil();
            mReceivedMessages = new HashSet<String>();
            mReceivedRevokedSignals = new HashSet<String>();
            mEarlyRevokedMessageIds = new HashSet<String>();
        }
        return mInstance;
    }

    public boolean checkMessageHistory(ConversationMessage msg) {

        // Example key: message 15 received by user 7 is stored as "15_7", so the same message id
        // for another user counts as new.
        return mReceivedMessages.contains(msg.getMessage_id() + "_" + msg.getCurrent_user_id());
    }

    public void addMessageHistory(ConversationMessage msg) {

        // Reaching 10000 entries empties the set, which then holds only the message being added.
        if (mReceivedMessages.size() >= 10000) {
            mReceivedMessages.clear();
        }
        mReceivedMessages.add(msg.getMessage_id() + "_" + msg.getCurrent_user_id());
    }

    public boolean checkRevokedSignalHistory(int message_id, int current_user_id) {

        return mReceivedRevokedSignals.contains(message_id + "_" + current_user_id);
    }

    public void addRevokedSignalHistory(int message_id, int current_user_id) {

        if (mReceivedRevokedSignals.size() >= 10000) {
            mReceivedRevokedSignals.clear();
        }
        mReceivedRevokedSignals.add(message_id + "_" + current_user_id);
    }

    /**
     * Keyed by message id alone, unlike the two sets above, so a revoke recorded here applies to
     * that id for every user.
     */
    public void addEarlyRevokedMessageHistory(int message_id) {
        if (mEarlyRevokedMessageIds.size() >= 10000) {
            mEarlyRevokedMessageIds.clear();
        }

        mEarlyRevokedMessageIds.add(String.valueOf(message_id));
    }

    public boolean checkEarlyRevokedMessageHistory(int message_id) {

        return mEarlyRevokedMessageIds.contains(String.valueOf(message_id));
    }
}
