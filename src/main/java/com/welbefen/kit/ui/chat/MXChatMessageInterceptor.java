/*
 * Acts as the factory the chat list calls to get one view holder per message kind. Each getter is
 * declared with the public holder type from the ui.chat.vh packages but returns a Default
 * implementation from the internal package. A replacement only has to extend that public type.
 * Kinds with a direction, such as text, share links, files, voice, images, video and plugins, have
 * separate outgoing and incoming getters. Kinds without a direction have a single getter.
 */
package com.welbefen.kit.ui.chat;

import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultAlonePluginViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultArticleMultiViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultArticleSingleViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultNotificationMessageViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveFileViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveImageViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceivePluginViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveShareLinkViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveTextViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveVideoViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveVoiceViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultRevokedMessageViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendFileViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendImageViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendPluginViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendShareLinkViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendTextViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendVideoViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendVoiceViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSystemMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.AlonePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleMultiViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleSingleViewHolder;
import com.welbefen.kit.ui.chat.vh.NotificationMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveImageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;

/**
 * Maps each chat message kind to its default view holder. A subclass may override any getter to
 * supply its own holder. Each call builds a new instance, so holders are never shared
 * between rows or callers.
 */
public class MXChatMessageInterceptor {
    /**
     * System messages have one holder for both directions.
     */
    public SystemMessageViewHolder getSystemMessageViewHolder() {
        return new DefaultSystemMessageViewHolder();
    }

    /**
     * Revoked messages also have a single holder and no send/receive split.
     */
    public RevokedMessageViewHolder getRevokedMessageViewHolder() {
        return new DefaultRevokedMessageViewHolder();
    }

    /**
     * Article messages with a single item; this is kept apart from the multi-item holder below.
     */
    public ArticleSingleViewHolder getArticleSingleViewHolder() {
        return new DefaultArticleSingleViewHolder();
    }

    /**
     * Article messages with several items; an override can change this layout without touching
     * single articles.
     */
    public ArticleMultiViewHolder getArticleMultiViewHolder() {
        return new DefaultArticleMultiViewHolder();
    }

    /**
     * Notification messages use one directionless holder.
     */
    public NotificationMessageViewHolder getNotificationMessageViewHolder() {
        return new DefaultNotificationMessageViewHolder();
    }

    /**
     * Incoming text; overriding only this getter leaves outgoing text unchanged.
     */
    public ReceiveTextViewHolder getReceiveTextViewHolder() {
        return new DefaultReceiveTextViewHolder();
    }

    /**
     * Outgoing text, the counterpart of the incoming text holder above.
     */
    public SendTextViewHolder getSendTextViewHolder() {
        return new DefaultSendTextViewHolder();
    }

    /**
     * Incoming shared links.
     */
    public ReceiveShareLinkViewHolder getReceiveShareLinkViewHolder() {
        return new DefaultReceiveShareLinkViewHolder();
    }

    /**
     * Outgoing shared links.
     */
    public SendShareLinkViewHolder getSendShareLinkViewHolder() {
        return new DefaultSendShareLinkViewHolder();
    }

    /**
     * Incoming files; the receive and send sides can be replaced independently.
     */
    public ReceiveFileViewHolder getReceiveFileViewHolder() {
        return new DefaultReceiveFileViewHolder();
    }

    /**
     * Outgoing files.
     */
    public SendFileViewHolder getSendFileViewHolder() {
        return new DefaultSendFileViewHolder();
    }

    /**
     * Incoming voice messages.
     */
    public ReceiveVoiceViewHolder getReceiveVoiceViewHolder() {
        return new DefaultReceiveVoiceViewHolder();
    }

    /**
     * Outgoing voice messages.
     */
    public SendVoiceViewHolder getSendVoiceViewHolder() {
        return new DefaultSendVoiceViewHolder();
    }

    /**
     * Incoming images.
     */
    public ReceiveImageViewHolder getReceiveImageViewHolder() {
        return new DefaultReceiveImageViewHolder();
    }

    /**
     * Outgoing images.
     */
    public SendImageViewHolder getSendImageViewHolder() {
        return new DefaultSendImageViewHolder();
    }

    /**
     * Incoming video.
     */
    public ReceiveVideoViewHolder getReceiveVideoViewHolder() {
        return new DefaultReceiveVideoViewHolder();
    }

    /**
     * Outgoing video.
     */
    public SendVideoViewHolder getSendVideoViewHolder() {
        return new DefaultSendVideoViewHolder();
    }

    /**
     * Incoming plugin messages; these differ from the alone plugin holder, which has no direction.
     */
    public ReceivePluginViewHolder getReceivePluginViewHolder() {
        return new DefaultReceivePluginViewHolder();
    }

    /**
     * Outgoing plugin messages.
     */
    public SendPluginViewHolder getSendPluginViewHolder() {
        return new DefaultSendPluginViewHolder();
    }

    /**
     * The alone plugin kind has one holder and no send/receive split.
     */
    public AlonePluginViewHolder getAlonePluginViewHolder() {
        return new DefaultAlonePluginViewHolder();
    }
}
