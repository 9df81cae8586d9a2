/*
 * Detects gaps in conversation message sequence numbers as messages arrive and starts a
 * conversation refresh to fill them. lastSeq, the highest seq seen, is loaded lazily from
 * preferences and updated under the static lock by both onNewMessage and onNewMessageRecovered.
 * Missing seqs are recorded in and removed from the database through DBStoreHelper.
 * asyncRepairerInprogress stops a second pull from starting while one runs, and either outcome of
 * the pull marks the from-last-seen sync finished, which MXMQTTClient.isReadyToMqttConnect reads.
 */
package com.welbefen.kit.internal.core.push;

import android.content.Context;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageRepairer
{

    /**
     * True from the start of pullMissingMessage until its refresh reports success or failure.
     */
    private boolean asyncRepairerInprogress = false;
    private ExecutorService mSenderExecutor = null;
    private static MessageRepairer instance;
    private static Object lock = new Object();

    /**
     * -1 means not loaded yet; doRepaire then reads the stored last seq for the current account.
     */
    private int lastSeq = -1;

    public MessageRepairer()
    {

        mSenderExecutor = Executors.newCachedThreadPool();
    }

    public static MessageRepairer getInstance()
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new MessageRepairer();
            }
            return instance;
        }
    }

    /**
     * Returns without doing anything when there is no current user or identity.
     */
    private void doRepaire(Context context, ConversationMessage message)
    {
        MXLog.log("mxpush", "[doRepaire]");
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null)
            return;

        DBStoreHelper cipherHelper = DBStoreHelper.getInstance(context);

        int seq = message.getSeq();
        int deleteSeq = seq;
        synchronized (lock)
        {
            // If the stored value is also negative, gap checks stay off until an arriving seq
            // raises lastSeq.
            if (lastSeq < 0)
            {

                lastSeq = MXPreferenceEngine.getInstance(context).getConversationLastMessageSeq(userAccount.getAccount_id());
            }
            MXLog.log("mxpush", "[doRepaire]seq is {} and lastSeq is {}", seq, lastSeq);
            List<Integer> middleNumberList = new ArrayList<>();
            // With lastSeq 10 and seq 14 the candidates are 11, 12 and 13; any of them with no
            // stored message for the current identity counts as missing and triggers the pull
            // below.
            if (seq - this.lastSeq > 1 && this.lastSeq > -1)
            {
                List<Integer> numberList = getMiddleNumber(this.lastSeq, seq);
                for (int number : numberList)
                {
                    if (DBStoreHelper.getInstance(context).queryMessageBySeq(number, userAccount.getCurrentIdentity().getId()) == null)
                    {
                        middleNumberList.add(number);
                    }
                }
                if (!middleNumberList.isEmpty())
                {
                    MXLog.log("mxpush", "[MessageRepairer][onNewMessage]middleNumberList is {}", numberList);
                    cipherHelper.insertMissingMessageSeqs(userAccount.getAccount_id(), numberList);
                }
            }
            // lastSeq never goes down, so an older seq such as 8 after 14 only clears 8 from the
            // missing list.
            if (seq > this.lastSeq)
                this.lastSeq = seq;

            cipherHelper.removeMissingMessageSeq(userAccount.getAccount_id(), deleteSeq);
            // The pull starts only when a gap has absent messages and no pull is already running.
            if (!asyncRepairerInprogress && !middleNumberList.isEmpty())
            {
                pullMissingMessage(context, message);
            }

        }
    }

    public void onNewMessage(final Context context, final ConversationMessage message)
    {
        doRepaire(context, message);
    }

    /**
     * Returns the integers strictly between the bounds, so 5 and 9 give 6, 7 and 8; adjacent,
     * equal or reversed bounds give an empty list.
     */
    private static List<Integer> getMiddleNumber(int leftNumber, int rightNumber)
    {
        List<Integer> middleNumberList = new ArrayList<>();
        int diff = rightNumber - leftNumber;
        if (diff <= 1)
        {
            return middleNumberList;
        }
        for (int i = 0; i < diff - 1; i++)
        {
            middleNumberList.add(leftNumber + 1 + i);
        }
        return middleNumberList;
    }

    /**
     * Raises lastSeq to the highest seq in the recovered list and never lowers it; an empty list
     * changes nothing.
     */
    public void onNewMessageRecovered(Context context, List<ConversationMessage> messageList)
    {
        ConversationMessage maxMessage = null;
        for (ConversationMessage message : messageList)
        {
            if (maxMessage == null || message.getSeq() > maxMessage.getSeq())
            {
                maxMessage = message;
            }
        }
        if (maxMessage == null)
        {
            return;
        }
        synchronized (lock)
        {
            if (maxMessage.getSeq() > lastSeq)
                lastSeq = maxMessage.getSeq();
        }

    }

    /**
     * Both callbacks clear the in-progress flag, call the base callback, mark the from-last-seen
     * sync finished and log the elapsed milliseconds.
     */
    public void pullMissingMessage(final Context context, ConversationMessage message)
    {
        MXLog.log("mxpush", "[MessageRepairer][pullMissingMessage]");
        asyncRepairerInprogress = true;
        final long timeStart = System.currentTimeMillis();

        MXKit.getInstance().refreshConversations(context, new WBViewCallBack(context)
        {
            @Override
            public void success(Object o)
            {
                asyncRepairerInprogress = false;
                super.success(o);
                MXPreferenceEngine.getInstance(context).setFromLastSeenFinished(true);
                MXLog.log("mxmessage", "[MessageRepairer][pullMissingMessage] android.os.Debug.stopMethodTracing  timeDifis {} ", System.currentTimeMillis() - timeStart);
            }

            @Override
            public void failure(MXError error)
            {
                asyncRepairerInprogress = false;
                super.failure(error);
                MXLog.log("mxpush", "[MessageRepairer][pullMissingMessage] error is {} ", error);
                MXLog.log("mxpush", "[MessageRepairer][syncConversationMessage fail and  setFromLastSeenFinished true");
                MXPreferenceEngine.getInstance(context).setFromLastSeenFinished(true);
                MXLog.log("mxmessage", "[MessageRepairer][failure] android.os.Debug.stopMethodTracing  timeDifis {} ", System.currentTimeMillis() - timeStart);

            }
        }, false);
    }

}
