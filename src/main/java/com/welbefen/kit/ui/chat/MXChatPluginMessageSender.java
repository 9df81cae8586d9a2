package com.welbefen.kit.ui.chat;

import java.util.List;

/**
 * Given to a chat plugin so that it can put its messages into the open conversation.
 */
public interface MXChatPluginMessageSender {

    void sendSingleMessage(MXChatPluginMessge msg);

    void sendMultiMessage(List<MXChatPluginMessge> msgList);
}
