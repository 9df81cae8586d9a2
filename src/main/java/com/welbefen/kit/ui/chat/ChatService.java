/*
 * Converts the kit's internal chat records into the web plugin's model objects: a Conversation
 * becomes an MXConversation and a ConversationMessage becomes an MXMessage. Conversation
 * conversion copies the plain fields, turns a relative avatar path into a URL on the configured
 * server host and derives a type label. It also builds the person list from the person cache,
 * putting the current user first when they are not among the conversation's user ids.
 * convertMXPerson serves both the member and creator lookups and yields a blank MXPerson when the
 * cache has no entry.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.plugin.web.model.MXMessage;
import com.welbefen.kit.plugin.web.model.MXPerson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatService {

    private static ChatService instance;

    /**
     * Lazily creates the shared instance on the first call; later calls return that same object.
     */
    public static ChatService getInstance() {
        if (instance == null) {
            synchronized (ChatService.class) {
                instance = new ChatService();
            }
        }
        return instance;
    }

    public MXConversation convertMXConversation(Context context, Conversation conversation) {
        MXConversation mxConversation = new MXConversation();
        String avatarUrl = conversation.getAvatar_url();
        if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("http")) {
            if (avatarUrl.startsWith(File.separator)) {
                avatarUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + avatarUrl;
            } else {
                avatarUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + avatarUrl;
            }
        }
        mxConversation.setAvatar_url(avatarUrl);
        mxConversation.setChatID(conversation.getConversation_id());
        mxConversation.setMultiUser(conversation.isMultiUser());
        mxConversation.setDraft(conversation.isDraft());
        mxConversation.setDisplay_order(conversation.getDisplay_order());
        mxConversation.setTop(conversation.isTop());
        mxConversation.setDraftText(conversation.getDraftText());
        mxConversation.setLast_msg_text(conversation.getLast_msg_text());
        mxConversation.setLast_msg_att_catalog(conversation.getLast_msg_att_catalog());
        mxConversation.setLast_msg_article_title(conversation.getLast_msg_article_title());
        mxConversation.setUnread_messages_count(conversation.getUnread_messages_count());
        mxConversation.setNotify(conversation.isNotify());
        // update_at is parsed as a long before SystemDateUtils formats it for display, so a null
        // or non-numeric value throws NumberFormatException and aborts the whole conversion.
        mxConversation.setUpdate_at(SystemDateUtils.formateTime(context,
                Long.parseLong(conversation.getUpdate_at())));
        mxConversation.setInterlocutor_user_ids(conversation.getInterlocutor_user_ids());
        String[] userIDList = conversation.getUser_ids();
        String conversationName = conversation.getConversation_name();
        // A null or empty name is stored as an empty string, so the web model never carries null
        // here.
        mxConversation.setName(TextUtils.isEmpty(conversationName) ? "" : conversationName);

        // The checks run in priority order: an official account id above zero wins even for a
        // multi-user conversation, then multi, then the custom type string, and single otherwise.
        if (conversation.getOcu_id() > 0) {
            //系统号
            mxConversation.setType("ocu");
        } else if (conversation.isMultiUser()) {
            //群聊
            mxConversation.setType("multi");
        } else if ("custom_conversation".equals(conversation.getType())) {
            //自定义
            mxConversation.setType("custom");
        } else {
            mxConversation.setType("single");
        }


        // The resulting order is the current user first (only when absent from user_ids), then
        // every entry of user_ids in array order, duplicates included.
        List<MXPerson> persons = new ArrayList<MXPerson>();
        UserAccount current = MXCacheManager.getInstance().getCurrentUser();
        if (current != null) {
            int userID = current.getCurrentIdentity().getId();
            boolean self = false;
            if (userIDList != null) {
                for (String id : userIDList) {
                    // Empty ids are skipped, but a non-numeric id makes Integer.valueOf throw
                    // NumberFormatException, which ends the conversion.
                    if (!TextUtils.isEmpty(id) && Integer.valueOf(id) == userID) {
                        self = true;
                        break;
                    }
                }
            }
            // the current user is always part of the person list
            if (!self) {
                // The current user is fetched from the person cache by numeric id, unlike the
                // members below, which are looked up by their string id.
                CachePerson currentPerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, userID);
                persons.add(convertMXPerson(currentPerson));
            }
        }
        if (userIDList != null) {
            for (String id : userIDList) {
                // Empty ids are not skipped in this loop; every lookup result becomes an entry,
                // and a missing person becomes a blank MXPerson, so the list keeps one entry per
                // user id.
                CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, id);
                persons.add(convertMXPerson(person));
            }
        }
        mxConversation.setPersons(persons);
        // The administrator is only set for a positive creator id; otherwise MXConversation keeps
        // its default.
        if (conversation.getCreator_id() > 0) {
            MXPerson administrator = convertMXPerson(MXPersonCacheHolder.getInstance().getCachePersonByID(context, conversation.getCreator_id()));
            mxConversation.setAdministrator(administrator);
        }
        return mxConversation;
    }

    /**
     * Returns a blank MXPerson rather than null for a missing cache entry, so callers can add the
     * result to lists without a check.
     */
    private MXPerson convertMXPerson(CachePerson cachePerson) {
        MXPerson mxPerson = new MXPerson();
        if (cachePerson == null) {
            return mxPerson;
        }
        mxPerson.setAvatar_url(cachePerson.getAvatar_url());
        mxPerson.setId(cachePerson.getPersonID());
        mxPerson.setLogin_name(cachePerson.getLogin_name());
        mxPerson.setName(cachePerson.getName());
        return mxPerson;
    }

    /**
     * A null message yields an empty MXMessage. created_at is parsed as a long and rewritten as an
     * ISO 8601 string, so a non-numeric value throws NumberFormatException.
     */
    public MXMessage convertMXMessage(Context context, ConversationMessage conversationMessage) {
        MXMessage mxMessage = new MXMessage();
        if (conversationMessage == null)
            return mxMessage;
        mxMessage.setMessage_id(conversationMessage.getMessage_id());
        mxMessage.setSender_id(conversationMessage.getSender_id());
        mxMessage.setCreated_at(SystemDateUtils.dateLongToiso8601(Long.parseLong(conversationMessage.getCreated_at())));
        mxMessage.setContent_type(conversationMessage.getContent_type());
        mxMessage.setBody_text(conversationMessage.getBody_text());
        mxMessage.setSize(conversationMessage.getSize());
        mxMessage.setDownload_url(conversationMessage.getDownload_url());
        mxMessage.setThumbnail_url(conversationMessage.getThumbnail_url());
        return mxMessage;
    }
}
