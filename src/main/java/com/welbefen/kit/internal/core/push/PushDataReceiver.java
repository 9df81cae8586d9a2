/*
 * Routes a parsed push JSON object to the first registered handler whose message type equals the
 * object's "type" field, and returns that handler's result, or false when none matches. The
 * handler list is built once in the constructor, and callers share one instance through
 * getInstance.
 */
package com.welbefen.kit.internal.core.push;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.core.push.handle.AppCenterMessageHandler;
import com.welbefen.kit.internal.core.push.handle.CircleNotificationMessageHandler;
import com.welbefen.kit.internal.core.push.handle.ConversationMessageHandler;
import com.welbefen.kit.internal.core.push.handle.PushDataHandler;
import com.welbefen.kit.internal.core.push.handle.RevokeConversationMessageHandler;
import com.welbefen.kit.internal.core.push.handle.SystemMasterClearMessageHandler;
import com.welbefen.kit.internal.core.push.handle.SystemResetTokenMessageHandler;
import com.welbefen.kit.internal.core.push.handle.SystemSyncMessageHandler;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class PushDataReceiver
{
    private static PushDataReceiver instance;

    /**
     * List order is match order: the first handler whose type matches takes the message.
     */
    private List<PushDataHandler> dataHandlerList = new ArrayList<>();
    private static Object lock = new Object();

    public static PushDataReceiver getInstance()
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new PushDataReceiver();
            }
            return instance;

        }
    }

    /**
     * Registers eight handlers; if two of them reported the same type, the earlier one would win.
     */
    public PushDataReceiver()
    {
        dataHandlerList.add(new ConversationMessageHandler());
        dataHandlerList.add(new SystemSyncMessageHandler());
        dataHandlerList.add(new SystemMasterClearMessageHandler());
        dataHandlerList.add(new SystemResetTokenMessageHandler());
        dataHandlerList.add(new CircleNotificationMessageHandler());
        dataHandlerList.add(new AppCenterMessageHandler());
        dataHandlerList.add(new RevokeConversationMessageHandler());
        dataHandlerList.add(new ActionDataHandler());
    }

    /**
     * The listener is passed straight to the chosen handler, and its return value becomes this
     * method's result.
     */
    public boolean handleMessage(Context context, JSONObject string, PushDataHandleListener listener)
    {
        for (PushDataHandler handler : dataHandlerList)
        {
            String messageType = string.getString("type");
            MXLog.log("mxmessage", "[push] [handleMessage]messageType  is {}", messageType);
            if (handler.getMessageType().equals(messageType))
            {
                return handler.handleMessage(context, string, listener);
            }
        }
        return false;
    }

    /**
     * Handed through to the handler that takes the message; when onFinish is called is up to that
     * handler.
     */
    public interface PushDataHandleListener
    {
        public void onFinish();
    }
}
