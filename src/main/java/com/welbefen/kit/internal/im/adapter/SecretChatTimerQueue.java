/*
 * Runs one countdown per read secret-chat message and deletes the message when it runs out. start
 * works out the time left from when the message was marked read, a configured default lifetime
 * and, for voice messages, the clip length. The timer is stored in timerMap under the message id,
 * so a message gets one timer at a time. Each tick passes the time left to
 * SecretChatTimerViewUpdate. When the countdown ends, the timer leaves the map and the message's
 * view entry is dropped. Its downloaded media, cache entry and database row are then removed, and
 * refresh broadcasts follow. getMillisUntilFinishedByMsgId reads the time left, or -1 when no
 * timer runs.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class SecretChatTimerQueue {
    /**
     * Timers keyed by message id: added in start, removed by the timer's own onFinish; no lock
     * guards this map.
     */
    private Map<Integer, SecretChatTimer> timerMap = new HashMap<>();
    private static SecretChatTimerQueue instance;

    private SecretChatTimerQueue() {
    }

    public static SecretChatTimerQueue getInstance() {
        if (instance == null) {
            synchronized (SecretChatTimerQueue.class) {
                if (instance == null) {
                    instance = new SecretChatTimerQueue();
                }
            }
        }
        return instance;
    }

    public void start(Context context, ConversationMessage message) {
        // An unread message has no countdown yet; the countdown is measured from its mark-read
        // time once it is read.
        if (message.isUnread()) {
            return;
        }
        long markReadTime = message.getMarkReadTime();
        long currentTime = System.currentTimeMillis();
        long costTime = currentTime - markReadTime;
        // Default lifetime in milliseconds from config, 0 when the key is not set.
        long defaultDestroyTime = ResourceUtil.getConfInt(context, "mx_secret_chat_default_msg_destory_time", 0);
        long countDownDestroyTime = defaultDestroyTime;
        switch (message.getMessageMode()) {
            case SENDER_VOICE:
            case RECEIVE_VOICE:
                // Voice clips add their length, e.g. a default of 10000 ms and a 3.5 s clip give
                // 13500 ms.
                countDownDestroyTime += (long) (message.getDuration() * 1000);
                break;
            default:
                break;
        }
        // Already expired, so no timer is made; e.g. read 20000 ms ago with a 13500 ms lifetime
        // returns here. When elapsed equals the lifetime exactly, a zero-length timer still
        // starts.
        if (costTime > countDownDestroyTime) {
            return;
        }
        // An existing timer is kept, so calling start again for the same message does not restart
        // its countdown.
        SecretChatTimer timer = timerMap.get(message.getMessage_id());
        if (timer == null) {
            // Runs for the time left with one-second ticks, e.g. 13500 - 5000 = 8500 ms.
            timer = new SecretChatTimer(context, message, countDownDestroyTime - costTime, 1000);
            timer.start();
            timerMap.put(message.getMessage_id(), timer);
        }
    }

    public long getMillisUntilFinishedByMsgId(int msgId) {
        SecretChatTimer timer = timerMap.get(msgId);
        if (timer != null) {
            return timer.getCurrentMillis();
        }
        return -1;
    }

    /**
     * Inner class, so that onFinish can remove itself from the enclosing queue's timerMap.
     */
    class SecretChatTimer extends CountDownTimer {

        ConversationMessage message;
        Context context;

        /**
         * Starts at the full remaining time, follows each tick, and is 0 after finishing.
         */
        long currentMillis;

        public SecretChatTimer(Context context, ConversationMessage message, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.message = message;
            this.context = context;
            this.currentMillis = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.e("Tag", "-------倒计时时间---onTick-----" + millisUntilFinished + "--------" + message.getMessage_id());
            currentMillis = millisUntilFinished;
            // The view side decides whether anything is shown; ticks for messages without a
            // registered, enabled view are only logged there.
            SecretChatTimerViewUpdate.getInstance().updateTime(context, message.getMessage_id(), millisUntilFinished);
        }

        @Override
        public void onFinish() {
            currentMillis = 0;
            // Removed first, so queries then return -1 and a later start can make a fresh timer.
            timerMap.remove(message.getMessage_id());
            // A null view drops this message's view entry entirely.
            SecretChatTimerViewUpdate.getInstance().stopUpdate(message.getMessage_id(), null);
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            // Without a current user or identity the method ends here; the timer and view entry
            // are already gone, but the message itself is not deleted.
            if (currentUser == null) {
                return;
            }
            if (currentUser.getCurrentIdentity() == null) {
                return;
            }
            // Stops whatever the shared player is playing, not only this message's clip.
            if (AudioMediaManager.getInstance().isPlaying()) {
                AudioMediaManager.getInstance().stopAudio();
            }
            int fileId = message.getFile_id();
            MessageReadMarker.getInstance().doMarkRead(context, true, fileId + "", true);
            if (ConversationMessage.Mode.RECEIVE_VOICE.equals(message.getMessageMode())
                    || ConversationMessage.Mode.RECEIVE_IMAGE.equals(message.getMessageMode())
                    || ConversationMessage.Mode.RECEIVE_VIDEO.equals(message.getMessageMode())) {
                // Only received voice, image and video messages with a file id other than -1 have
                // their local downloaded file deleted, looked up by the message name.
                if (fileId != -1) {
                    FileDBService.getInstance(context).deletelocalDownloadedFile(message.getName());
                }
            }

            ConversationMessageCache.getInstance().removeConversationMessage(message);
            // The database row is deleted under the current identity's id.
            DBStoreHelper.getInstance(context).deleteMessage(message.getMessage_id(), currentUser.getCurrentIdentity().getId());
            Intent refresh = new Intent("com.welbefen.action.message.refresh");
            // Both broadcasts require the app signature permission, so only receivers holding it
            // get them.
            context.sendBroadcast(refresh, MXKit.getInstance().getAppSignaturePermission());
            Intent refreshConversationList = new Intent("com.welbefen.action.conversationList.refresh");
            context.sendBroadcast(refreshConversationList, MXKit.getInstance().getAppSignaturePermission());
        }

        public long getCurrentMillis() {
            return currentMillis;
        }
    }
}
