/*
 * Turns server JSON into Conversation, ConversationCatalog and ConversationMessage beans, and
 * reads a send error out of a message response. parseConversation finds the current user's
 * identity for the conversation's network from the cached UserAccount in MXCacheManager. It then
 * fills the plain fields and hands the nested objects to handleInterlocutors, handleVips and
 * handleLastMsg, checking the local DBStoreHelper store for the last message and the unread count.
 * parseMessage finds the user id the same way, branches on message_type to fill the body, and
 * writes any embedded base64 image or voice data to local files. Both parsers read the current
 * user from MXCacheManager, so one must be cached before they are called.
 */
package com.welbefen.kit.internal.common.parser;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * parser for conversation, messages.
 */
public class ConversationParser {
    /**
     * Error code that makes parseMessage return null instead of a message, and that
     * parseConversationMsgError can report back with its description.
     */
    public final static int CONVERSATION_MSG_SEND_FAIL_IS_NOT_FRIEND = 10001;

    /**
     * Builds a comma-separated id string from user_ids.ids. A multi-user conversation keeps every
     * id, including the current user's. A one-to-one conversation drops the current user, so ids
     * [5,7] with current user 5 give "7", while the multi-user result is "5,7".
     */
    private void handleInterlocutors(Conversation conv, JSONObject user_ids, int current_user_id) {
        JSONArray jsonArrayIds = user_ids.getJSONArray("ids");
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < jsonArrayIds.size(); i++){
            if(conv.isMultiUser()){
                sb.append(jsonArrayIds.getIntValue(i));
                sb.append(",");
            } else {
                if(current_user_id != jsonArrayIds.getIntValue(i)){
                    sb.append(jsonArrayIds.getIntValue(i));
                    sb.append(",");
                }
            }
        }
        String user_ids_str = sb.toString();
        // Every appended id is followed by a comma, so any comma means the last character is a
        // trailing one to cut: "5,7," becomes "5,7".
        if(user_ids_str.indexOf(",") != -1){
            user_ids_str = user_ids_str.substring(0, user_ids_str.length()-1);
        }
        // When nothing is left, as in a one-to-one list [5] that holds only the current user 5,
        // the current user's own id is stored, giving "5".
        user_ids_str = user_ids_str.equals("") ? String.valueOf(current_user_id) : user_ids_str;
        conv.setInterlocutor_user_ids(user_ids_str);
    }

    /**
     * Fills the vip id string from close_friends, but only for multi-user conversations. When the
     * key is absent the vip ids are left unset. A one-to-one conversation appends nothing, so its
     * vip ids become "".
     */
    private void handleVips(Conversation conv, JSONObject json){
        JSONArray close_friends = json.getJSONArray("close_friends");
        if(close_friends==null){
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (int i=0; i < close_friends.size() ; i++){
            if(conv.isMultiUser()){
                sb.append(close_friends.getIntValue(i));
                sb.append(",");
            }
        }
        String close_friends_str = sb.toString();
        // Same trailing-comma trim as in handleInterlocutors: "3,9," becomes "3,9".
        if(close_friends_str.indexOf(",") != -1){
            close_friends_str = close_friends_str.substring(0, close_friends_str.length()-1);
        }
        conv.setVip_ids(close_friends_str);
    }

    /**
     * Copies the server's last message onto the conversation's last_msg fields. It skips this when
     * the message is missing, or when the same id is stored locally with deleted status.
     */
    private void handleLastMsg(Context context,int current_user_id,Conversation conv, JSONObject last_message) {
        if(last_message==null){
            return;
        }
        int message_id = last_message.getIntValue("id");
        // A missing id reads as 0, so the local lookup only runs for positive ids.
        if(message_id > 0){
            ConversationMessage message = DBStoreHelper.getInstance(context).queryMessageByID(String.valueOf(message_id),current_user_id);
            // a locally stored last message that is deleted leaves the conversation's last message untouched
            if(message!=null&&message.getStatus()==ConversationMessage.MESSAGE_STATUS_DELETED){
                return;
            }
        }
        conv.setLast_msg_id(last_message.getIntValue("id"));
        conv.setLast_msg_system(last_message.getString("system"));
        conv.setLast_msg_type(last_message.getString("type"));
        conv.setLast_msg_sender_id(last_message.getIntValue("sender_id"));
        conv.setLast_msg_att_id(last_message.getIntValue("file_id"));
        conv.setLast_msg_att_title(last_message.getString("name"));
        String message_type = last_message.getString("message_type");
        // Rich content and notification bodies are HTML. They are reduced to plain text through
        // Html.fromHtml and stored as the article title. Other types keep the raw body as the last
        // message text. Either way the message_type is recorded as the attachment catalog.
        if ("rich_content_message".equals(message_type)
                || "notification".equals(message_type)) {
            conv.setLast_msg_article_title(Html.fromHtml(last_message.getString("body")).toString());
        } else {
            conv.setLast_msg_text(last_message.getString("body"));
        }
        conv.setLast_msg_att_catalog(message_type);
    }

    /**
     * Returns null when the JSON is null or no current user is cached. Otherwise it returns a
     * fully filled Conversation, with the helper methods run in the order shown.
     */
    public Conversation parseConversation(Context context, JSONObject json) {
        if (json == null) {
            return null;
        }

        Conversation conv = new Conversation();

        int conversation_network_id = json.getIntValue("network_id");

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();

        if(userAccount==null) return null;
        Map<String, String> network_identify_map = userAccount.getNetworkIdentifyMap();
        int current_user_id = userAccount.getCurrentIdentity().getId();
        // The map is keyed by network id as a string and holds that network's user id as a string.
        // A match overrides the default identity: with map {"3":"88"} and network_id 3,
        // current_user_id becomes 88.
        if (network_identify_map.containsKey(String.valueOf(conversation_network_id))) {
            current_user_id = Integer.parseInt(userAccount.getNetworkIdentifyMap().get(String.valueOf(conversation_network_id)));
        }

        conv.setConversation_id(json.getIntValue("id"));
        String conversation_name = json.getString("name");
        conv.setConversation_name(conversation_name);
        // A non-empty name, or a name and default_name that are both empty, lets the conversation
        // derive the interlocutor name itself. default_name is used only when the name is empty
        // and default_name is present.
        if (!TextUtils.isEmpty(conversation_name)
                || TextUtils.isEmpty(json.getString("default_name"))) {
            conv.convertInterlocutor_user_name(context);
        } else {
            conv.setInterlocutor_user_name(json.getString("default_name"));
        }
        conv.setCreator_id(json.getIntValue("creator_id"));
        conv.setCurrent_user_id(current_user_id);
        conv.setMulti_user(json.getString("is_multi_user"));
        conv.setNotify(json.getString("remind"));
        handleInterlocutors(conv, json.getJSONObject("user_ids"), current_user_id);
        handleVips(conv, json);
        handleLastMsg(context,current_user_id,conv, json.getJSONObject("last_message"));
        // Reads the server's unread count from the nested stats object.
        int unread_messages_count = json.getJSONObject("stats").getIntValue("unread_messages_count");
        // never raise the unread count above the locally stored one
        Conversation oldConv = DBStoreHelper.getInstance(context).queryConversationByID(conv.getConversation_id(),current_user_id);
        // Takes the smaller of the server and local counts when a local row exists. Server 5 with
        // local 2 gives 2, server 1 with local 2 gives 1, and with no local row the server value
        // is used.
        conv.setUnread_messages_count((oldConv != null && unread_messages_count>oldConv.getUnread_messages_count())?oldConv.getUnread_messages_count():unread_messages_count);
        conv.setOcu_id(json.getIntValue("ocu_id"));
        conv.setUpdate_at(SystemDateUtils.iso8601ToCustomerDate(json.getString("updated_at"), null));
        conv.setType(json.getString("type"));
        conv.setWeb_url(json.getString("web_url"));
        conv.setApi_url(json.getString("api_url"));
        conv.setAvatar_url(json.getString("avatar_url"));
        conv.setFeed_id(json.getIntValue("feed_id"));
        conv.setGraph_id(json.getString("graph_id"));
        conv.setDisplay_order(json.getIntValue("display_order"));
        conv.setVersion(json.getIntValue("version"));
        // The top marker is always reset to empty here, whatever the server sends.
        conv.setTop_at("");
        conv.setInvite_confirm(json.getString("invite_confirm"));
        conv.setOnly_admin_change_name(json.getString("only_admin_change_name"));
        conv.setForbid_exit(json.getBooleanValue("forbid_exit"));
        conv.setIs_secret_chat(String.valueOf(json.getBooleanValue("is_secret_chat")));
        // category_id is copied only when it is non-empty, so a missing or blank value leaves the
        // Conversation's own default in place.
        if(json.getString("category_id")!=null&&!"".equals(json.getString("category_id"))){
            conv.setCategory_id(json.getString("category_id"));
        }
        // A missing or empty order falls back to "asc".
        String message_order = json.getString("message_order");
        if(message_order==null || "".equals(message_order)){
            message_order = "asc";
        }
        conv.setMessage_order(message_order);
        return conv;
    }

    /**
     * Maps catalog JSON field by field, and returns null for null input.
     */
    public ConversationCatalog parseConversationCatalog(JSONObject json) {
        if (json == null) {
            return null;
        }
        ConversationCatalog catalog = new ConversationCatalog();
        catalog.setId(json.getIntValue("id"));
        catalog.setName(json.getString("name"));
        catalog.setDisplay_type(json.getIntValue("display_type"));
        catalog.setAvatar_url(json.getString("avatar_url"));
        return catalog;
    }

    /**
     * Returns null for null JSON, for the not-friend error code, and for a network the current
     * user has no identity in. Otherwise it returns a message whose body handling depends on
     * message_type.
     */
    public ConversationMessage parseMessage(JSONObject json) {
        if (json == null) {
            return null;
        }

        if(json.containsKey("code")){
            int error_code = json.getIntValue("code");
            if(error_code==CONVERSATION_MSG_SEND_FAIL_IS_NOT_FRIEND){
                return null;
            }
        }

        ConversationMessage msg = new ConversationMessage();
        int current_network_id = json.getIntValue("network_id");
        msg.setNetwork_id(current_network_id);
        Map<String, String> network_identify_map = MXCacheManager.getInstance().getCurrentUser().getNetworkIdentifyMap();
        // Only messages from one of the user's networks are parsed. The mapped id becomes the
        // message's current_user_id.
        if(network_identify_map.containsKey(String.valueOf(current_network_id))){
            int current_user_id = Integer.parseInt(network_identify_map.get(String.valueOf(current_network_id)));
            msg.setMessage_id(json.getIntValue("id"));
            msg.setConversation_id(json.getIntValue("conversation_id"));
            msg.setCurrent_user_id(current_user_id);
            msg.setType(json.getString("type"));
            msg.setCreated_at(SystemDateUtils.iso8601ToCustomerDate(json.getString("created_at"), null));
            msg.setOriginal_image(json.getBooleanValue("original_image"));
            String message_type = json.getString("message_type");
            // For these types the body should be a JSON object. If reading it as one throws, the
            // exception is caught and jsonObject stays null. The message is then kept as plain
            // text and its message_type is rewritten to text_message.
            if ("rich_content_message".equals(message_type)
                    || "notification".equals(message_type)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = json.getJSONObject("body");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    msg.setArticle_count(jsonObject
                            .getIntValue("article_count"));
                    msg.setInvalid_time(jsonObject
                            .getString("invalid_time"));
                    boolean secret = jsonObject.getBooleanValue("secret");
                    JSONArray articles = jsonObject.getJSONArray("articles");
                    if (articles != null) {
                        // Copies the message-level secret flag into each article object before it
                        // is serialized, so convertArticleList sees it per article.
                        for (Object article : articles) {
                            ((JSONObject) article).put("secret", secret);
                        }
                        msg.setArticles_json(articles.toJSONString());
                    }
                    // Runs even when articles is absent, after article_count and invalid_time are
                    // set.
                    msg.convertArticleList();
                } else {
                    msg.setBody_text(json.getString("body"));
                    message_type = "text_message";
                }

            } else if("share_link".equals(message_type)){
                // Share links carry their fields at the top level of the message JSON, not inside
                // body. They are gathered into a ShareLink and then converted by the message.
                ShareLink shareLink = new ShareLink();
                shareLink.setDesc(json.getString("description"));
                shareLink.setTitle(json.getString("title"));
                shareLink.setUrl(json.getString("url"));
                shareLink.setThumbnail(json.getString("thumbnail_url"));
                shareLink.setAppUrl(json.getString("app_url"));
                shareLink.setSource_id(json.getString("source_id"));
                shareLink.setSource_type(json.getString("source_type"));
                msg.setShareLink(shareLink);
                msg.convertShareGraphJson();
            } else if("app_message".equals(message_type)){
                JSONObject jsonObject = null;
                try {
                    jsonObject = json.getJSONObject("body");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For app messages the body is stored as its JSON string only when it parses as an
                // object. Otherwise body_text stays unset.
                if(jsonObject!=null){
                    msg.setBody_text(json.getString("body"));
                }
            } else  if("plugin_message".equals(message_type)){
                JSONObject jsonObject = null;
                try{
                    jsonObject = json.getJSONObject("body");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Plugin messages follow the same rule as app messages: the body is stored only
                // when it is an object.
                if(jsonObject!=null){
                    msg.setBody_text(json.getString("body"));
                }
            } else {
                // Every other type stores the body directly as text.
                msg.setBody_text(json.getString("body"));
            }
            msg.setSender_id(json.getIntValue("sender_id"));
            // Stores the possibly rewritten type, so a rich content message with a non-object body
            // is saved as text_message.
            msg.setMessage_type(message_type);
            msg.setContent_type(json.getString("content_type"));
            msg.setFile_id(json.getIntValue("file_id"));
            msg.setOwa_url(json.getString("owa_url"));
            msg.setIcon(json.getString("icon"));
            msg.setName(json.getString("name"));
            msg.setSize(json.getIntValue("size"));
            // Fractional seconds are rounded up: 2.1 becomes 3.
            msg.setDuration((int) Math.ceil(json.getDoubleValue("duration")));
            msg.setDownload_url(json.getString("download_url"));
            msg.setPreview(json.getString("preview"));
            msg.setPreview_url(json.getString("preview_url"));
            msg.setThumbnail_url(json.getString("thumbnail_url"));
            // The full-size preview URL is the thumbnail URL with a size segment appended:
            // ".../thumb" becomes ".../thumb/1280x1280".
            msg.setOpen_preview_url(json.getString("thumbnail_url") + "/" + "1280x1280");

            msg.setSystem(json.getString("system"));
            msg.setDirect_to_user_id(json.getIntValue("direct_to_user_id"));
            msg.setGraph_id(json.getString("graph_id"));
            if(json.containsKey("mark_read_time")){
                msg.setMarkReadTime(json.getLongValue("mark_read_time"));
            }
            if(json.containsKey("is_secret_chat")){
                msg.setIs_secret_chat(json.getString("is_secret_chat"));
            }

            // A successfully written inline image replaces the thumbnail URL set above with a
            // local file URL.
            handleBase64Image(msg, json.getString("image_base64"));
            handleBase64Voice(msg,json.getString("voice_base64"));
            msg.setSeq(json.getIntValue("seq"));
            // unread is set only when the key is present, so an absent key leaves the message's
            // default.
            if(json.containsKey("unread")){
                msg.setUnread(json.getBoolean("unread"));
            }
            return msg;
        }else{
            return null;
        }

    }


    /**
     * Decodes the base64 image and writes it under the image engine path, named by the current
     * time in milliseconds. It does nothing for null or empty input, and write errors are only
     * printed.
     */
    public void handleBase64Image(ConversationMessage msg, String image_base64) {
        if (image_base64 == null || "".equals(image_base64))
            return;
        byte[] data = Base64.decode(image_base64,Base64.DEFAULT);
        File imgFile = null;
        try {
            imgFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath()+ "/" + System.currentTimeMillis());
            FileOutputStream fos = new FileOutputStream(imgFile);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The thumbnail is pointed at the file only when a non-empty file exists. A failed or
        // empty write leaves the server thumbnail URL in place.
        if (imgFile != null && imgFile.length() > 0) {
            msg.setThumbnail_url("file://" + imgFile.getAbsolutePath());
        }
    }

    /**
     * Decodes inline voice data into a file in the conversation voice temp directory. Only a file
     * is written; the message object is not changed.
     */
    private void handleBase64Voice(ConversationMessage msg, String voice_base64) {
        if (voice_base64 == null || "".equals(voice_base64))
            return;
        String name = msg.getName();
        // The extension keeps its dot, so "a.amr" gives ".amr"; a name without a dot also gives
        // ".amr", the name the chat plays from. The file is then named file_id plus extension, for
        // example "42.amr".
        int dotIndex = name.lastIndexOf(".");
        String voiceFormat = dotIndex >= 0 ? name.substring(dotIndex,name.length()) : ".amr";
        // An extension holding a path separator is rejected before decoding, so the file name
        // stays inside the voice temp directory and no file is written.
        if (voiceFormat.indexOf('/') >= 0 || voiceFormat.indexOf('\\') >= 0
                || voiceFormat.indexOf(File.separatorChar) >= 0) {
            return;
        }
        byte[] data = Base64.decode(voice_base64,Base64.DEFAULT);
        try {
            // The name is file_id followed by the extension, so a player can find the audio again
            // from the message's file id.
            File voiceFile = new File(ConversationCacheUtil.getConversationVoiceTemp() + File.separator + msg.getFile_id()+voiceFormat);
            FileOutputStream fos = new FileOutputStream(voiceFile);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an MXError with the response's code and desc only when status is 200 and a code key
     * is present. An absent code reads as 0, which never equals the not-friend code, so every
     * other case returns null.
     */
    public MXError parseConversationMsgError(JSONObject json){
        MXError mxError = new MXError();
        if(json.containsKey("status") && json.getIntValue("status") == 200){
            if(json.containsKey("code") || json.getIntValue("code")==CONVERSATION_MSG_SEND_FAIL_IS_NOT_FRIEND){
                mxError.setErrorCode(json.getIntValue("code"));
                mxError.setMessage(json.getString("desc"));
                return mxError;
            }
        }else{
            return null;
        }
        return null;
    }

}
