/*
 * Callbacks through which post views report what happened to a post or one of its replies, or
 * which action the user chose on it, so the holder can update its list.
 */
package com.welbefen.kit.internal.circle.adapter;

import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;

public interface MessageChangeListener {

    void messageDataChange(Object message);

    void messageRemoved(MessagePO message);

    void messageReplyRemoved(MessagePO message, MessagePO reply);

    void onMessageAttachClick(WBNormalMessageAttachmentPO attachment, int isShowSaveToCloud, int type);

    void onScrollTo(MessagePO message);

    void messageShare(MessagePO message);

    void messageMoreOption(MessagePO message);
}
