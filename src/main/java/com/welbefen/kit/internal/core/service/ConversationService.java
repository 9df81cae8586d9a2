/*
 * Builds one RequestParams per server call and runs it through MXHttpClientAsync, so each method
 * returns at once and its WBViewCallBack later gets success or failure on the main thread. The
 * private request helper is the common path: an optional Parser runs inside the success callback,
 * turns the JSON reply into beans and, for several calls, writes them through DBStoreHelper before
 * the view sees them. Local-only methods go straight to DBStoreHelper or MXCacheManager and answer
 * synchronously. Attachment uploads go through HttpFileUploader instead, with running uploaders
 * kept in a shared map so they can be stopped.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.parser.ConversationParser;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat service: conversations, their members and settings, messages (send, revoke, sync,
 * read marks), attachments, and the official accounts (OCU) a user follows. Server calls report
 * through the WBViewCallBack; what the local database needs from a reply is written here.
 */
public class ConversationService {

    /**
     * Uploaders of messages whose attachments are being sent, by local message id.
     */
    private static final Map<Integer, HttpFileUploader> uploaders = new HashMap<Integer, HttpFileUploader>();

    /**
     * Turns a raw reply into the value the view callback gets. Its result goes to success even
     * when it is an MXError, as in sendReplyMessage and createNewConversation, so views must check
     * the type.
     */
    private interface Parser {
        Object parse(Object response);
    }

    /**
     * Builds form pairs from alternating names and values, skipping pairs whose value is null so
     * optional fields are simply not sent; params("a", "1", "b", null) gives only a=1.
     */
    private static List<NameValuePair> params(String... namesAndValues) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // Stepping by two and stopping when no value follows means an odd trailing name is
        // ignored.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                list.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
            }
        }
        return list;
    }

    /**
     * Sends one request; the callback gets the reply turned by the parser (or as parsed by the
     * endpoint when there is none). networkId -999 uses the current identity's network.
     */
    private void request(MXMethod method, MXInterface face, List<NameValuePair> params, int networkId,
                         final Parser parser, WBViewCallBack viewCallBack) {
        // A fresh RequestParams per call; headers and files stay unset and gzip stays false, so
        // these calls send only form fields.
        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(method);
        requestParams.setWbinterface(face);
        requestParams.setParams(params);
        requestParams.setRequestNetWorkID(networkId);
        // Adapts the HTTP result to the view callback: success applies the parser, failure
        // forwards the error as is.
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object response) {
                if (mCallBack != null) {
                    // The parser runs here, inside the success callback on the main thread, and is
                    // skipped for a null reply, so database writes placed in a parser only happen
                    // when the server returns a body.
                    mCallBack.success(parser == null || response == null ? response : parser.parse(response));
                }
            }

            @Override
            public void failure(MXError error) {
                // Failures pass through unchanged; no parser runs and nothing is written locally.
                if (mCallBack != null) {
                    mCallBack.failure(error);
                }
            }
        };
        callBack.setViewCallBack(viewCallBack);
        // Each call gets its own MXHttpClientAsync, but all share its static thread pool, so
        // several requests can run at once with no ordering between their replies.
        new MXHttpClientAsync(callBack).execute(requestParams);
    }

    /**
     * Shortcut for calls that use the current network and hand the reply to the view unparsed.
     */
    private void request(MXMethod method, MXInterface face, List<NameValuePair> params, WBViewCallBack viewCallBack) {
        request(method, face, params, -999, null, viewCallBack);
    }

    private Parser conversationParser(final Context context) {
        // Expects the reply to be a JSON object describing one conversation.
        return response -> new ConversationParser().parseConversation(context, (JSONObject) response);
    }

    private static int currentUserId() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        // Gives the same -999 sentinel when no user is cached or the user has no current identity.
        return account == null || account.getCurrentIdentity() == null ? -999 : account.getCurrentIdentity().getId();
    }

    // ---------------------------------------------------------------- conversations

    public void getConversationInfo(int conversationId, int networkId, WBViewCallBack viewCallBack) {
        // A network id of 0 or below falls back to -999, the current identity's network.
        request(MXMethod.GET, MXInterface.CONVERSATION_INFO.insertParam(conversationId), null,
                networkId > 0 ? networkId : -999, conversationParser(viewCallBack.getContext()), viewCallBack);
    }

    public void createNewConversationWithOutMessage(String interlocutorUserIds, WBViewCallBack viewCallBack) {
        // Only user_ids is sent, so the server creates the conversation without a first message.
        request(MXMethod.POST, MXInterface.CONVERSATION_CREATE, params("user_ids", interlocutorUserIds), -999,
                conversationParser(viewCallBack.getContext()), viewCallBack);
    }

    public void createNewMultiConversation(String userIds, String deptIds, WBViewCallBack viewCallBack) {
        // multi_user is always sent as true here; a null deptIds is left out by params.
        request(MXMethod.POST, MXInterface.CONVERSATION_CREATE,
                params("user_ids", userIds, "dept_ids", deptIds, "multi_user", "true"), -999,
                conversationParser(viewCallBack.getContext()), viewCallBack);
    }

    /**
     * Creates the secret conversation with these users (or finds the existing one) and stores it.
     */
    public void getSecretConversationInfo(final Context context, String userIds, WBViewCallBack viewCallBack) {
        // The parsed conversation is written with updateConversation before the view receives it;
        // a null parse stores nothing and the view gets null.
        request(MXMethod.POST, MXInterface.CONVERSATION_CREATE_SECRET, params("user_ids", userIds), -999, response -> {
            Conversation conversation = new ConversationParser().parseConversation(context, (JSONObject) response);
            if (conversation != null) {
                DBStoreHelper.getInstance(context).updateConversation(conversation, true);
            }
            return conversation;
        }, viewCallBack);
    }

    /**
     * Creates the conversation with the users and its first message in one call. The reply is the
     * conversation, or an MXError when the server refused the message; the sent message takes the
     * server's id and state.
     */
    public void createNewConversation(boolean isText, final ConversationMessage message, String interlocutorUserIds,
                                      String deptIds, final WBViewCallBack viewCallBack) {
        // messageParams with system false supplies the message fields; the user and dept ids are
        // appended, nulls dropped.
        List<NameValuePair> list = messageParams(message, false);
        list.addAll(params("user_ids", interlocutorUserIds, "dept_ids", deptIds));
        final Context context = viewCallBack.getContext();
        request(MXMethod.POST, MXInterface.CONVERSATION_CREATE, list, -999, response -> {
            JSONObject json = (JSONObject) response;
            // A refusal is detected before the conversation is parsed and is returned through
            // success as an MXError, leaving the local message untouched.
            MXError error = new ConversationParser().parseConversationMsgError(json);
            if (error != null) {
                return error;
            }
            Conversation conversation = new ConversationParser().parseConversation(context, json);
            if (conversation != null && json.getJSONObject("last_message") != null) {
                // The conversation id is set first because applySentMessage uses it to update the
                // conversation's last message.
                message.setConversation_id(conversation.getConversation_id());
                applySentMessage(context, message, json.getJSONObject("last_message"));
            }
            return conversation;
        }, viewCallBack);
    }

    public void inviteNewPeople(int conversationId, List<String> userIds, WBViewCallBack viewCallBack) {
        // The ids are joined with commas, so ["3", "7"] is sent as user_ids=3,7.
        request(MXMethod.POST, MXInterface.CONVERSATION_USERS.insertParam(conversationId),
                params("user_ids", TextUtils.join(",", userIds)), -999, conversationParser(viewCallBack.getContext()), viewCallBack);
    }

    public void deletePeople(int conversationId, int personId, WBViewCallBack viewCallBack) {
        // No parser: the view gets the raw reply and no local member list is changed here.
        request(MXMethod.DELETE, MXInterface.CONVERSATION_USER.insertParam(conversationId, personId), null, viewCallBack);
    }

    public void changeConversationName(int conversationId, String name, WBViewCallBack viewCallBack) {
        // A null name is dropped by params, so the PUT then carries no fields.
        request(MXMethod.PUT, MXInterface.CONVERSATION_NAME.insertParam(conversationId), params("name", name), viewCallBack);
    }

    public void addConversationVip(int conversationId, int personId, WBViewCallBack viewCallBack) {
        // POST adds and DELETE removes the VIP mark on the same person endpoint.
        request(MXMethod.POST, MXInterface.CONVERSATION_VIP.insertParam(conversationId, personId), null, viewCallBack);
    }

    public void deleteConversationVip(int conversationId, int personId, WBViewCallBack viewCallBack) {
        request(MXMethod.DELETE, MXInterface.CONVERSATION_VIP.insertParam(conversationId, personId), null, viewCallBack);
    }

    /**
     * The admin dissolves the group for every member.
     */
    public void disssoveConversation(int conversationId, WBViewCallBack viewCallBack) {
        // Uses the same endpoint as getConversationInfo with DELETE; nothing is removed locally
        // here.
        request(MXMethod.DELETE, MXInterface.CONVERSATION_INFO.insertParam(conversationId), null, viewCallBack);
    }

    /**
     * The user leaves the conversation; the local copy and its messages go once the server agrees.
     */
    public void deleteConversation(final Conversation conversation, WBViewCallBack viewCallBack) {
        final Context context = viewCallBack.getContext();
        request(MXMethod.DELETE, MXInterface.CONVERSATION_QUIT.insertParam(conversation.getConversation_id()), null, -999,
                response -> {
                    // Runs only after a successful non-null reply, so a failed quit keeps the
                    // conversation and its messages on the device.
                    DBStoreHelper.getInstance(context).deleteConversation(conversation);
                    return response;
                }, viewCallBack);
    }

    public void setConversationNewAdmin(int conversationId, String adminId, WBViewCallBack viewCallBack) {
        // The new admin's id is sent as text; the reply goes to the view unparsed.
        request(MXMethod.PUT, MXInterface.CONVERSATION_ADMIN.insertParam(conversationId), params("admin_id", adminId), viewCallBack);
    }

    public void getConversationAnnounce(int conversationId, WBViewCallBack viewCallBack) {
        request(MXMethod.GET, MXInterface.CONVERSATION_ANNOUNCE.insertParam(conversationId), null, viewCallBack);
    }

    /**
     * The reply is the notice message the server posted in the conversation.
     */
    public void setConversationAnnounce(int conversationId, String body, WBViewCallBack viewCallBack) {
        // POST on the announce endpoint sets it; GET in getConversationAnnounce reads it.
        request(MXMethod.POST, MXInterface.CONVERSATION_ANNOUNCE.insertParam(conversationId), params("body", body), viewCallBack);
    }

    public void syncConversationNotifyToServer(String notify, int conversationId, WBViewCallBack viewCallBack) {
        // The three settings calls share one endpoint and each PUT carries only its own field.
        request(MXMethod.PUT, MXInterface.CONVERSATION_SETTINGS.insertParam(conversationId), params("notify", notify), viewCallBack);
    }

    public void syncConversationInviteToServer(String onlyAdminInvite, int conversationId, WBViewCallBack viewCallBack) {
        request(MXMethod.PUT, MXInterface.CONVERSATION_SETTINGS.insertParam(conversationId),
                params("only_admin_invite", onlyAdminInvite), viewCallBack);
    }

    public void syncConversationNameModifyToServer(String onlyAdminChangeName, int conversationId, WBViewCallBack viewCallBack) {
        request(MXMethod.PUT, MXInterface.CONVERSATION_SETTINGS.insertParam(conversationId),
                params("only_admin_change_name", onlyAdminChangeName), viewCallBack);
    }

    /**
     * Adds the group to (or removes it from) the user's saved groups in contacts.
     */
    public void syncMultiConversationToServer(boolean add, int conversationId, WBViewCallBack viewCallBack) {
        // add true sends POST and false sends DELETE to the same contact endpoint; the reply is
        // not parsed.
        request(add ? MXMethod.POST : MXMethod.DELETE, MXInterface.CONVERSATION_CONTACT.insertParam(conversationId), null, viewCallBack);
    }

    /**
     * Fetches the user's saved groups and stores them; the reply is the list of conversations.
     */
    public void syncMultiConversationFromServer(WBViewCallBack viewCallBack) {
        final Context context = viewCallBack.getContext();
        request(MXMethod.GET, MXInterface.CONVERSATION_CONTACTS, null, -999, response -> {
            // Casts the reply to a JSON array; conversations that fail to parse are dropped by
            // parseConversations.
            List<Conversation> conversations = parseConversations(context, (JSONArray) response);
            DBStoreHelper db = DBStoreHelper.getInstance(context);
            for (Conversation conversation : conversations) {
                // A saved group is a contact row: state 2, or 3 when it is also on the chat list.
                Conversation stored = db.queryConversationByID(conversation.getConversation_id(), conversation.getCurrent_user_id());
                if (stored != null) {
                    // Example: stored with state 1 becomes 3; stored with 2 or 3 keeps its state;
                    // a conversation not stored at all is inserted below with 2.
                    conversation.setState(stored.getState() >= 2 ? stored.getState() : 3);
                    db.updateConversation(conversation, false);
                } else {
                    conversation.setState(2);
                    db.insertContactConversationList(java.util.Collections.singletonList(conversation));
                }
            }
            return conversations;
        }, viewCallBack);
    }

    /**
     * The group conversations of an organisation graph; the reply is the list of conversations.
     */
    public void syncGraphConversationFromServer(WBViewCallBack viewCallBack, int graphId) {
        final Context context = viewCallBack.getContext();
        // Unlike syncMultiConversationFromServer, nothing is written to the database.
        request(MXMethod.GET, MXInterface.CONVERSATION_GRAPH.insertParam(graphId), null, -999,
                response -> parseConversations(context, (JSONArray) response), viewCallBack);
    }

    /**
     * Keeps the server's order and skips any element the parser returns null for.
     */
    private List<Conversation> parseConversations(Context context, JSONArray array) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        ConversationParser parser = new ConversationParser();
        for (int i = 0; i < array.size(); i++) {
            Conversation conversation = parser.parseConversation(context, array.getJSONObject(i));
            if (conversation != null) {
                conversations.add(conversation);
            }
        }
        return conversations;
    }

    /**
     * Takes the conversation off the chat list (a saved group stays in contacts); local only.
     */
    public void removeLocalConversation(Context context, Conversation conversation, WBViewCallBack viewCallBack) {
        // Local only and synchronous: the view callback is called on the caller's thread before
        // the method returns, with the same conversation object.
        DBStoreHelper.getInstance(context).deleteConversationInChat(conversation);
        viewCallBack.success(conversation);
    }

    public void removeLocalConversations(Context context, List<Conversation> conversations, WBViewCallBack viewCallBack) {
        // Each conversation is removed in turn; the callback runs once, after the loop, with the
        // whole list.
        for (Conversation conversation : conversations) {
            DBStoreHelper.getInstance(context).deleteConversationInChat(conversation);
        }
        viewCallBack.success(conversations);
    }

    /**
     * Deletes the conversations and all their messages from this device.
     */
    public void forceRemoveLocalConversations(Context context, List<Conversation> conversations, WBViewCallBack viewCallBack) {
        for (Conversation conversation : conversations) {
            DBStoreHelper.getInstance(context).deleteConversation(conversation);
        }
        viewCallBack.success(conversations);
    }

    public ConversationMessage getLastMessageByConversationId(Context context, int conversationId) {
        // Looks up by the current identity; with nobody logged in the id is -999.
        return DBStoreHelper.getInstance(context).queryLastMessageByConversation(conversationId, currentUserId());
    }

    /**
     * The newest message id stored for any identity of the account, or -1.
     */
    public int getlocalLastMessageId(Context context, UserAccount account) {
        int last = -1;
        List<String> identityIds = new ArrayList<String>();
        // The network identity map, when present, wins over the current identity; an empty map
        // therefore yields -1 even when a current identity exists.
        if (account.getNetworkIdentifyMap() != null) {
            identityIds.addAll(account.getNetworkIdentifyMap().values());
        } else if (account.getCurrentIdentity() != null) {
            identityIds.add(String.valueOf(account.getCurrentIdentity().getId()));
        }
        for (String identityId : identityIds) {
            // Example: identities 12 and 40 with newest ids 300 and 512 give 512; each map value
            // is parsed as an int.
            last = Math.max(last, DBStoreHelper.getInstance(context).getlocalLastMessageId(1, Integer.parseInt(identityId)));
        }
        return last;
    }

    // ---------------------------------------------------------------- messages

    private List<NameValuePair> messageParams(ConversationMessage message, boolean system) {
        // system is always sent as true or false; body, type, plugin and graph fields are sent
        // only when not null.
        List<NameValuePair> list = params("body", message.getBody_text(), "message_type", message.getMessage_type(),
                "system", String.valueOf(system), "plugin_key", message.getPluginKey(), "plugin_data", message.getPluginData(),
                "graph_id", message.getGraph_id());
        if (message.getFile_id() > 0) {
            // File id 88 becomes original_image:88 for an original image, else uploaded_file:88;
            // ids of 0 or below send no attachment.
            list.add(new BasicNameValuePair("attachment", (message.isOriginal_image() ? "original_image:" : "uploaded_file:")
                    + message.getFile_id()));
        }
        // -999 marks a message not directed at one user.
        if (message.getDirect_to_user_id() != -999) {
            list.add(new BasicNameValuePair("direct_to_user_id", String.valueOf(message.getDirect_to_user_id())));
        }
        if (message.getShareLink() != null) {
            // Share-link fields go through params too, so any null part of the link is omitted.
            list.addAll(params("title", message.getShareLink().getTitle(), "description", message.getShareLink().getDesc(),
                    "url", message.getShareLink().getUrl(), "thumbnail_url", message.getShareLink().getThumbnail(),
                    "app_url", message.getShareLink().getAppUrl(), "source_id", message.getShareLink().getSource_id(),
                    "source_type", message.getShareLink().getSource_type()));
        }
        return list;
    }

    /**
     * Copies the server's copy of a sent message onto the local one and stores it as sent.
     */
    private void applySentMessage(Context context, ConversationMessage message, JSONObject json) {
        ConversationMessage sent = new ConversationParser().parseMessage(json);
        // Nothing parsed means the local message keeps its id and send state unchanged.
        if (sent == null) {
            return;
        }
        message.setMessage_id(sent.getMessage_id());
        message.setCreated_at(sent.getCreated_at());
        message.setSeq(sent.getSeq());
        // File fields are copied only when the server's copy has a file, so a text message's local
        // values stay.
        if (sent.getFile_id() > 0) {
            message.setFile_id(sent.getFile_id());
            message.setDownload_url(sent.getDownload_url());
            message.setThumbnail_url(sent.getThumbnail_url());
        }
        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_NORMAL);
        DBStoreHelper db = DBStoreHelper.getInstance(context);
        // The fields are set before the two database writes so both store the server's id, time
        // and sequence.
        db.updateLocalMessage(message);
        db.updateConversationLastMessage(message, message.getConversation_id(), message.getCurrent_user_id());
    }

    public void sendReplyMessage(boolean isText, boolean isSecretChat, ConversationMessage message, WBViewCallBack viewCallBack) {
        // Same as the full overload with isSystem false.
        sendReplyMessage(isText, isSecretChat, false, message, viewCallBack);
    }

    /**
     * Posts the message to its conversation. The reply is the message with the server's id, or
     * an MXError when the server refused it (for example a non-friend).
     */
    public void sendReplyMessage(boolean isText, boolean isSecretChat, boolean isSystem, final ConversationMessage message,
                                 WBViewCallBack viewCallBack) {
        List<NameValuePair> list = messageParams(message, isSystem);
        // is_secret_chat is always sent, unlike the optional fields dropped by params.
        list.add(new BasicNameValuePair("is_secret_chat", String.valueOf(isSecretChat)));
        final Context context = viewCallBack.getContext();
        // The endpoint needs the message's conversation id, so the conversation must already
        // exist; createNewConversation covers a new one.
        request(MXMethod.POST, MXInterface.CONVERSATION_MESSAGES.insertParam(message.getConversation_id()), list, -999, response -> {
            JSONObject json = (JSONObject) response;
            MXError error = new ConversationParser().parseConversationMsgError(json);
            if (error != null) {
                return error;
            }
            applySentMessage(context, message, json);
            return message;
        }, viewCallBack);
    }

    public void revokeConversationMessage(int conversationId, int messageId, WBViewCallBack viewCallBack) {
        // Only the server is told; the local message row is not changed by this call.
        request(MXMethod.POST, MXInterface.CONVERSATION_MESSAGE_REVOKE.insertParam(conversationId, messageId), null, viewCallBack);
    }

    /**
     * The reply is the list of message ids the server marked read.
     */
    public void markMessageRead(String messageIds, String fileIds, boolean needSyncDestroy, boolean isSecretChat,
                                WBViewCallBack viewCallBack) {
        // The reply is cast to a JSON array and converted to a list of Integer ids; destroy and
        // is_secret_chat are always sent.
        request(MXMethod.POST, MXInterface.CONVERSATION_MESSAGE_MARK_READ,
                params("message_ids", messageIds, "file_ids", fileIds, "destroy", String.valueOf(needSyncDestroy),
                        "is_secret_chat", String.valueOf(isSecretChat)), -999,
                response -> ((JSONArray) response).toJavaList(Integer.class), viewCallBack);
    }

    /**
     * Tells the server the user has read the conversation up to this message.
     */
    public void markReadedMessage(int messageId, WBViewCallBack viewCallBack) {
        // The message id goes in the path; nothing is stored locally.
        request(MXMethod.POST, MXInterface.CONVERSATION_MESSAGE_READ_MARK.insertParam(messageId), null, viewCallBack);
    }

    /**
     * The reply is {"unread": [ids]}: the user's messages since the given one that are unread.
     */
    public void pullUnredMessage(int lastUnreadMessageId, boolean isSecretChat, WBViewCallBack viewCallBack) {
        request(MXMethod.GET, MXInterface.CONVERSATION_MESSAGE_UNREAD,
                params("since_id", String.valueOf(lastUnreadMessageId), "is_secret_chat", String.valueOf(isSecretChat)), viewCallBack);
    }

    /**
     * One page of the account's messages after (or, with isDirection false, before) the given id
     * and sequence, plus the missing sequences asked for; the reply is a JSON array of messages.
     */
    public void syncConversationMessage(int sinceMessageId, int sinceSeq, List<Integer> missingSeqList, boolean isDirection,
                                        WBViewCallBack viewCallBack) {
        // missing_seqs is joined with commas, [4, 5, 9] becoming 4,5,9, and left out when the list
        // is null; direction is sent as forward or backward.
        request(MXMethod.GET, MXInterface.CONVERSATION_MESSAGE_SYNC,
                params("since_id", String.valueOf(sinceMessageId), "since_seq", String.valueOf(sinceSeq),
                        "missing_seqs", missingSeqList == null ? null : TextUtils.join(",", missingSeqList),
                        "direction", isDirection ? "forward" : "backward"), viewCallBack);
    }

    /**
     * An official account's API menu (type 2) was tapped in the conversation.
     */
    public void handleConversationAPIEvent(int conversationId, int menuId, WBViewCallBack viewCallBack) {
        // The menu id is part of the endpoint path; no form fields are sent.
        request(MXMethod.POST, MXInterface.CONVERSATION_OCU_MENU_EVENT.insertParam(conversationId, menuId), null, viewCallBack);
    }

    public void kickOffDesktop(WBViewCallBack viewCallBack) {
        request(MXMethod.POST, MXInterface.DESKTOP_KICK_OFF, null, viewCallBack);
    }

    public void muteIfDesktopLogin(boolean mute, WBViewCallBack viewCallBack) {
        // The flag is sent as true or false; the reply is not parsed.
        request(MXMethod.PUT, MXInterface.DESKTOP_MUTE, params("mute_if_desktop_login", String.valueOf(mute)), viewCallBack);
    }

    // ---------------------------------------------------------------- files

    public void uploadAttachments(Context context, ConversationMessage message, HttpFileUploader.UploadCallback callback) {
        // Attachments and voice files take the same upload path.
        upload(context, message, callback);
    }

    public void uploadVoiceFile(Context context, ConversationMessage message, HttpFileUploader.UploadCallback callback) {
        upload(context, message, callback);
    }

    /**
     * Uploads the message's file; once done the message carries the uploaded file's id, which
     * sendReplyMessage sends as its attachment.
     */
    private void upload(Context context, final ConversationMessage message, final HttpFileUploader.UploadCallback callback) {
        List<UploadFileWrapper> files = new ArrayList<UploadFileWrapper>();
        // Only the first upload file is sent; a message with none hands the uploader an empty
        // list.
        if (message.getUploadFiles() != null && !message.getUploadFiles().isEmpty()) {
            UploadFileWrapper wrapper = new UploadFileWrapper(message.getUploadFiles().get(0));
            wrapper.setStartIndex(message.getFile_upload_start_index());
            wrapper.setContextID(String.valueOf(message.getConversation_id()));
            files.add(wrapper);
        }
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.POST);
        // Only verb and endpoint are set; the files travel through the wrappers handed to the
        // uploader.
        params.setWbinterface(MXInterface.CONVERSATION_UPLOAD_FILE);
        final HttpFileUploader uploader = new HttpFileUploader();
        // Registered under the local message id before the upload starts, so removeUploadFile can
        // stop it at once; a second upload for the same message replaces the entry.
        synchronized (uploaders) {
            uploaders.put(message.getId(), uploader);
        }
        // Wraps the caller's callback so ids are recorded and the uploader map cleaned up before
        // the caller hears of each stage.
        uploader.upload(context, files, params, new HttpFileUploader.UploadCallback() {
            @Override
            public void onProgress(UploadFileWrapper fileInfo) {
                callback.onProgress(fileInfo);
            }

            @Override
            public void onSingleComplete(UploadFileWrapper fileInfo, String fileKey) {
                if (!TextUtils.isEmpty(fileKey)) {
                    // The key is JSON describing uploaded files; each becomes a FilePO and the
                    // last one's id ends up on the message, for example id 501 giving
                    // uploaded_file:501.
                    List<?> uploaded = new FilePO().collectionConvert(JSON.parseObject(fileKey, Object.class), FilePO.class);
                    for (Object po : uploaded) {
                        message.setFile_id(((FilePO) po).getId());
                        fileInfo.setUploadedFileId("uploaded_file:" + ((FilePO) po).getId());
                    }
                } else if (fileInfo.getDownloadFile() != null) {
                    // a tus upload reports no key: the file is the one its pre-upload created
                    message.setFile_id(fileInfo.getDownloadFile().getId());
                    fileInfo.setUploadedFileId("uploaded_file:" + fileInfo.getDownloadFile().getId());
                }
                // The caller is told after the ids are set, so its handler already sees the
                // message's file id.
                callback.onSingleComplete(fileInfo, fileKey);
            }

            @Override
            public void onComplete(UploadFileWrapper fileInfo) {
                // Removed on completion and on failure so the map holds only uploads still
                // running.
                removeUploader(message);
                callback.onComplete(fileInfo);
            }

            @Override
            public void onFail(UploadFileWrapper fileInfo, MXError err) {
                removeUploader(message);
                callback.onFail(fileInfo, err);
            }

            @Override
            public void onReupload(UploadFileWrapper fileInfo) {
                // A re-upload keeps the uploader registered, so it can still be stopped.
                callback.onReupload(fileInfo);
            }
        });
    }

    private void removeUploader(ConversationMessage message) {
        synchronized (uploaders) {
            uploaders.remove(message.getId());
        }
    }

    /**
     * Stops the upload of the message's file, if one runs.
     */
    public void removeUploadFile(ConversationMessage message) {
        HttpFileUploader uploader;
        synchronized (uploaders) {
            // Removed under the lock but stopped outside it, so stopUpload runs without holding
            // the map.
            uploader = uploaders.remove(message.getId());
        }
        if (uploader != null) {
            uploader.stopUpload();
        }
    }

    /**
     * Saves a file of this device to the user's cloud disk.
     */
    public void storeFileTocloud(String path, String name, WBViewCallBack viewCallBack) {
        // Built by hand rather than through request because it carries a file list.
        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.POST);
        requestParams.setWbinterface(MXInterface.PAN_STORE_FILE);
        List<UploadFile> files = new ArrayList<UploadFile>();
        files.add(new UploadFile(name, new java.io.File(path)));
        requestParams.setFiles(files);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object response) {
                // No parser and no database write: the server's reply reaches the view as
                // returned.
                mCallBack.success(response);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callBack.setViewCallBack(viewCallBack);
        new MXHttpClientAsync(callBack).execute(requestParams);
    }

    /**
     * Starts the online view of a file sent in the conversation; the reply is {code, uri}, code 0
     * when the view is ready at the server host plus uri.
     */
    public void startSendOnlineDoc(String conversationId, String fileId, WBViewCallBack viewCallBack) {
        // Both ids are strings here and go into the endpoint as given.
        request(MXMethod.POST, MXInterface.CONVERSATION_DOC_VIEW.insertParam(conversationId, fileId), null, viewCallBack);
    }

    // ---------------------------------------------------------------- official accounts (OCU)

    private ConversationOCUOwner parseOcuOwner(JSONObject json, int userId) {
        ConversationOCUOwner owner = new ConversationOCUOwner();
        owner.setCurrent_user_id(userId);
        // fastjson's getIntValue and getBooleanValue give 0 and false for missing keys, so a
        // sparse reply still yields an owner.
        owner.setPublic_person_id(json.getIntValue("id"));
        owner.setPerson_name(json.getString("name"));
        owner.setAvatar_url(json.getString("avatar_url"));
        owner.setSignature(json.getString("signature"));
        owner.setFollowing(json.getBooleanValue("following"));
        owner.setFollowed_by_current(json.getBooleanValue("followed_by_current"));
        JSONObject ocuJson = json.getJSONObject("ocu_info");
        // Without ocu_info the owner keeps no ocu id or type and nothing is cached.
        if (ocuJson != null) {
            ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
            ocuInfo.construct(ocuJson);
            ocuInfo.setOcuUserID(owner.getPublic_person_id());
            // Each parse writes the account info into MXCacheManager twice, under the user id, as
            // a side effect of reading the reply.
            MXCacheManager.getInstance().cacheOcu(ocuInfo, userId);
            MXCacheManager.getInstance().cacheOcuinfo(ocuInfo, userId);
            owner.setOcuID(String.valueOf(ocuInfo.getId()));
            owner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
        }
        return owner;
    }

    private List<ConversationOCUOwner> parseOcuOwners(JSONArray array, int userId) {
        List<ConversationOCUOwner> owners = new ArrayList<ConversationOCUOwner>();
        for (int i = 0; i < array.size(); i++) {
            // One owner per array element, in server order; every element also updates the caches.
            owners.add(parseOcuOwner(array.getJSONObject(i), userId));
        }
        return owners;
    }

    public ConversationOcuInfo getOcuInfoByOcuId(Context context, int ocuId, int userId) {
        for (Map.Entry<String, ConversationOcuInfo> entry : MXCacheManager.getInstance().cachedOcuinfos().entrySet()) {
            // Matches keys that start with the user id and a colon; the colon keeps user 12 from
            // matching keys of user 120. Returns the first matching entry found, or null.
            if (entry.getKey().startsWith(userId + ":") && entry.getValue().getId() == ocuId) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * The app that the official account's messages launch, or null.
     */
    public String getLaunchAppId(Context context, int ocuId, int userId) {
        ConversationOcuInfo ocuInfo = getOcuInfoByOcuId(context, ocuId, userId);
        // null when the account info is not cached for this user.
        return ocuInfo == null ? null : ocuInfo.getLaunch_app_id();
    }

    public boolean checkOcuSubscribed(Context context, int userId, int publicPersonId) {
        // Answered from the local database only.
        return DBStoreHelper.getInstance(context).checkConversationOCUOwnerSubscribed(userId, publicPersonId);
    }

    public List<ConversationOCUOwner> loadOCUOwnerlList(Context context, int userId) {
        return DBStoreHelper.getInstance(context).queryConversationOCUOwnerList(userId);
    }

    public void removeOcuOwnerInfo(Context context, int userId, int publicPersonId) {
        DBStoreHelper.getInstance(context).removeConversationOCUOwnerInfo(userId, publicPersonId);
    }

    /**
     * The user's conversation with the official account (created by the server when new).
     */
    public void requestConversationByOcu(int publicPersonId, WBViewCallBack viewCallBack) {
        // The reply is parsed as one conversation but not stored.
        request(MXMethod.POST, MXInterface.OCU_CONVERSATION.insertParam(publicPersonId), null, -999,
                conversationParser(viewCallBack.getContext()), viewCallBack);
    }

    public void requestOCUOwnerDetail(int publicPersonId, final int userId, WBViewCallBack viewCallBack) {
        // The userId given is stamped on the owner and used for caching; it is not read from the
        // reply.
        request(MXMethod.GET, MXInterface.OCU_OWNER.insertParam(publicPersonId), null, -999,
                response -> parseOcuOwner((JSONObject) response, userId), viewCallBack);
    }

    public void requestOCUOwnerDetailByOcuID(String ocuId, final int userId, WBViewCallBack viewCallBack) {
        request(MXMethod.GET, MXInterface.OCU_OWNER_BY_OCU_ID.insertParam(ocuId), null, -999,
                response -> parseOcuOwner((JSONObject) response, userId), viewCallBack);
    }

    /**
     * Fetches the official accounts the user follows (in a category when categoryId is above 0)
     * and makes the local list match: new and changed ones are stored, the given local ones the
     * server no longer lists are removed. The reply is the server's list.
     */
    public void requestOCUOwnerList(final int userId, int networkId, int categoryId, final List<ConversationOCUOwner> localOcus,
                                    WBViewCallBack viewCallBack) {
        final Context context = viewCallBack.getContext();
        // category_id is sent only for ids above 0; a network id of 0 or below means the current
        // network.
        request(MXMethod.GET, MXInterface.OCU_OWNERS, params("category_id", categoryId > 0 ? String.valueOf(categoryId) : null),
                networkId > 0 ? networkId : -999, response -> {
                    List<ConversationOCUOwner> owners = parseOcuOwners((JSONArray) response, userId);
                    DBStoreHelper db = DBStoreHelper.getInstance(context);
                    // Server entries are stored first; removals are worked out afterwards against
                    // the caller's list.
                    db.syncConversationOCUOwnerList(owners);
                    // A null localOcus skips removals entirely.
                    if (localOcus != null) {
                        List<ConversationOCUOwner> gone = new ArrayList<ConversationOCUOwner>();
                        for (ConversationOCUOwner local : localOcus) {
                            boolean listed = false;
                            for (ConversationOCUOwner owner : owners) {
                                // Matches by public person id; example: local 1, 2, 3 against
                                // server 2, 3, 4 removes only 1.
                                listed |= owner.getPublic_person_id() == local.getPublic_person_id();
                            }
                            if (!listed) {
                                gone.add(local);
                            }
                        }
                        // Called even when nothing is gone, with an empty list.
                        db.removeConversationOCUOwnerList(gone);
                    }
                    return owners;
                }, viewCallBack);
    }

    /**
     * Re-reads the official accounts of the identity in that network after the server said they
     * changed.
     */
    public void refreshOCUData(Context context, int userId, int networkId, String categoryId) {
        // A non-numeric categoryId throws NumberFormatException here, before any request is sent.
        int category = Integer.parseInt(categoryId);
        // When the fetch is limited to a category above 0 no local list is passed, so nothing is
        // removed; the result goes to a new WBViewCallBack made from the context.
        requestOCUOwnerList(userId, networkId, category, category > 0 ? null : loadOCUOwnerlList(context, userId),
                new WBViewCallBack(context));
    }

    /**
     * The official accounts the user can still follow; the reply is the list.
     */
    public void requestUnSubOCUList(final int userId, int categoryId, WBViewCallBack viewCallBack) {
        // Always asks in the current network; the reply is parsed into owners but not stored.
        request(MXMethod.GET, MXInterface.OCU_UNSUBSCRIBED, params("category_id", categoryId > 0 ? String.valueOf(categoryId) : null),
                -999, response -> parseOcuOwners((JSONArray) response, userId), viewCallBack);
    }

    /**
     * Follows (or unfollows) the official account.
     */
    public void syncOCUOwnerToServer(boolean subscribe, int publicPersonId, WBViewCallBack viewCallBack) {
        // subscribe true sends POST and false sends DELETE; local subscription rows are not
        // changed here.
        request(subscribe ? MXMethod.POST : MXMethod.DELETE, MXInterface.OCU_SUBSCRIPTION.insertParam(publicPersonId), null, viewCallBack);
    }
}
