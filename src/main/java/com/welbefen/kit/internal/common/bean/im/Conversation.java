/*
 * Holds one chat conversation as a serializable, cloneable bean whose fields are filled through
 * setters, with several yes/no flags kept as strings and parsed on each read. A few methods turn
 * stored strings into richer views: convertGraphInfo parses graph_json into a ConversationGraph,
 * convertInterlocutor_user_name resolves comma-separated user ids into names through the person
 * cache, and the vip_ids helpers treat that field as a comma list. updateLastMessage copies a
 * message's fields into the last_msg_* fields and update_at, which compareTo then reads to order
 * conversations for a list. Equality depends only on the conversation id and the current user id.
 */
package com.welbefen.kit.internal.common.bean.im;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sorting with this Comparable puts conversations for which compareTo returns -1 ahead of the
 * other one, so each -1 below means "show this one first".
 */
public class Conversation implements Serializable, Cloneable, Comparable<Conversation> {

    /**
     * Fixed so that instances serialized earlier still deserialize; changing it makes those stored
     * forms unreadable.
     */
    private static final long serialVersionUID = 7278457612720439408L;
    /**
     * Candidate values for the type field; of these, compareTo checks only
     * CONVERSATION_TYPE_CUSTOM.
     */
    public static final String CONVERSATION_TYPE_NORMAL = "conversation";
    public static final String CONVERSATION_TYPE_CATALOG = "catalog_conversation";
    public static final String CONVERSATION_TYPE_CUSTOM = "custom_conversation";
    /**
     * Starts at -999 rather than Java's default 0 until a setter assigns a real value.
     */
    private int id = -999;

    private int conversation_id = -999;

    private String conversation_name;

    private int creator_id;
    private int current_user_id;
    /**
     * Comma-separated user ids; setUser_ids writes it with a trailing comma and getUser_ids splits
     * it back into an array.
     */
    private String interlocutor_user_ids;// 发给谁的

    private int last_msg_id;
    private int last_msg_row_id;
    private String last_msg_system;
    private int last_msg_sender_id;
    private String last_msg_type;
    private String last_msg_text;
    private int last_msg_att_id;
    private String last_msg_att_catalog;
    private String last_msg_att_title;
    /**
     * Kept as a string, but compareTo parses it with Long.valueOf, so once compareTo reaches a
     * time comparison it must hold a decimal integer; null or non-numeric text throws
     * NumberFormatException there.
     */
    private String update_at;
    private int msg_count;
    private int unread_messages_count;
    private String multi_user;
    private String web_url;
    private String api_url;
    private String last_msg_article_title;// graph数据的title

    private String type;

    private int feed_id;
    /**
     * With -999 or 0, isOCUConversation returns false, because it requires a value above zero.
     */
    private int ocu_id = -999;
    private int display_order;
    private String avatar_url;
    /**
     * The defaults make isDraft false and isNotify true until set; Boolean.parseBoolean treats
     * anything except a case-insensitive "true", including null, as false.
     */
    private String draft = "false"; // Boolean, 讨论组是否存为网页草稿箱
    private String notify = "true"; // Boolean, 有新消息是否通知

    /**
     * Null by default, so isInvite returns false until a value is set.
     */
    private String invite_confirm; // Boolean, 邀请人，是否需要管理员验证

    private String only_admin_change_name;// Boolean, 讨论组人名是否确认

    private String is_secret_chat;// Boolean, 私聊是否阅后即焚

    private String graph_id;
    private boolean allow_exist;
    private boolean forbid_exit;
    private String graph_json;
    private ConversationGraph graphInfo;

    private int last_msg_state = 0;// 最后一条消息的发送状态：ConversationMessage.MESSAGE_STATE_*
    /**
     * A non-empty draftText on either side makes compareTo order the pair by update_at.
     */
    private String draftText;// 草稿信息
    /**
     * isTop and compareTo treat any non-empty value as pinned; the content itself is never parsed.
     */
    private String top_at;
    private boolean needDelete;// 是否被删除，两种情况：1、用户主动从session列表删除；2、群组删除。用于当前会话界面的部分数据显示

    /**
     * compareTo splits conversations by whether this is empty; two conversations that both have a
     * category skip all the pin and display_order rules.
     */
    private String category_id;// 讨论组的category平台没有
    private String interlocutor_user_name;// 可能为空的，但是为空的时候getter的时候需要转换一次

    private boolean searchResult;
    private String searchHitName;

    private String mStrConversationAnnounce;
    private String mStrConversationUpdatedAt;
    private int mConversationAnnounceId;

    private int state; // Map UI Model State 0 default 1 chat state 2 contact
                       // state 3 both state

    private String message_order = "asc";

    private String custom_key;

    /**
     * Comma-separated ids read by getVipIDList and checkVip and extended by addVip.
     */
    private String vip_ids;

    /**
     * Written only by setName; getName returns conversation_name instead, so this field is never
     * read back here.
     */
    private String name;

    private boolean isSomeoneAtMe = false;

    public String getIs_secret_chat() {
        return is_secret_chat;
    }

    public void setIs_secret_chat(String is_secret_chat) {
        this.is_secret_chat = is_secret_chat;
    }

    public boolean isSecretChat() {
        // Null or any text other than "true" gives false, so an unset flag means not secret.
        return Boolean.parseBoolean(is_secret_chat);
    }

    public int getId() {
        return id;
    }

    // 1=原有conversation, 2=卡片conversation, 3=原有conversation与卡片conversation
    public final static int CONVERSATION_STATE_CHAT = 1;
    public final static int CONVERSATION_STATE_CONTACT = 2;
    public final static int CONVERSATION_STATE_CHAT_AND_CONTACT = 3;

    public void setId(int id) {
        this.id = id;
    }

    public int getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getConversation_name() {
        return conversation_name;
    }

    public void setConversation_name(String conversation_name) {
        this.conversation_name = conversation_name;
    }

    public String getmStrConversationAnnounce() {
        return mStrConversationAnnounce;
    }

    public void setmStrConversationAnnounce(String mStrConversationAnnounce) {
        this.mStrConversationAnnounce = mStrConversationAnnounce;
    }

    public String getmStrConversationUpdatedAt() {
        return mStrConversationUpdatedAt;
    }

    public void setmStrConversationUpdatedAt(String mStrConversationUpdatedAt) {
        this.mStrConversationUpdatedAt = mStrConversationUpdatedAt;
    }

    public int getmConversationAnnounceId() {
        return mConversationAnnounceId;
    }

    public void setmConversationAnnounceId(int mConversationAnnounceId) {
        this.mConversationAnnounceId = mConversationAnnounceId;
    }

    public int getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(int creator_id) {
        this.creator_id = creator_id;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public String getInterlocutor_user_ids() {
        return interlocutor_user_ids;
    }

    public void setInterlocutor_user_ids(String interlocutor_user_ids) {
        this.interlocutor_user_ids = interlocutor_user_ids;
    }

    /**
     * 如果是群聊则是最后一条消息的id
     */
    public int getLast_msg_id() {
        return last_msg_id;
    }

    public void setLast_msg_id(int last_msg_id) {
        this.last_msg_id = last_msg_id;
    }

    /**
     * 私聊对应的是上一条消息在db中存储的rowID如果是群聊则为0
     */
    public int getLast_msg_row_id() {
        return last_msg_row_id;
    }

    public void setLast_msg_row_id(int last_msg_row_id) {
        this.last_msg_row_id = last_msg_row_id;
    }

    public String getLast_msg_system() {
        return last_msg_system;
    }

    public void setLast_msg_system(String last_msg_system) {
        this.last_msg_system = last_msg_system;
    }

    public int getLast_msg_sender_id() {
        return last_msg_sender_id;
    }

    public void setLast_msg_sender_id(int last_msg_sender_id) {
        this.last_msg_sender_id = last_msg_sender_id;
    }

    public String getLast_msg_type() {
        return last_msg_type;
    }

    public void setLast_msg_type(String last_msg_type) {
        this.last_msg_type = last_msg_type;
    }

    public String getLast_msg_text() {
        return last_msg_text;
    }

    public void setLast_msg_text(String last_msg_text) {
        this.last_msg_text = last_msg_text;
    }

    public int getLast_msg_att_id() {
        return last_msg_att_id;
    }

    public void setLast_msg_att_id(int last_msg_att_id) {
        this.last_msg_att_id = last_msg_att_id;
    }

    public String getLast_msg_att_catalog() {
        return last_msg_att_catalog;
    }

    public void setLast_msg_att_catalog(String last_msg_att_catalog) {
        this.last_msg_att_catalog = last_msg_att_catalog;
    }

    public String getLast_msg_att_title() {
        return last_msg_att_title;
    }

    public void setLast_msg_att_title(String last_msg_att_title) {
        this.last_msg_att_title = last_msg_att_title;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public int getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    public int getUnread_messages_count() {
        return unread_messages_count;
    }

    public void setUnread_messages_count(int unread_messages_count) {
        this.unread_messages_count = unread_messages_count;
    }

    public boolean isMultiUser() {
        return Boolean.parseBoolean(multi_user);
    }

    public void setMulti_user(String multi_user) {
        this.multi_user = multi_user;
    }

    public String getMulti_user() {
        return this.multi_user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getLast_msg_article_title() {
        return last_msg_article_title;
    }

    public void setLast_msg_article_title(String last_msg_article_title) {
        this.last_msg_article_title = last_msg_article_title;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    public boolean isNeedDelete() {
        return needDelete;
    }

    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }

    public String getTop_at() {
        return top_at;
    }

    public void setTop_at(String top_at) {
        this.top_at = top_at;
    }

    public boolean isTop() {
        // Any non-empty string counts as pinned; only null and "" do not.
        if (top_at == null || "".equals(top_at)) {
            return false;
        } else {
            return true;
        }
    }

    public int getOcu_id() {
        return ocu_id;
    }

    public void setOcu_id(int ocu_id) {
        this.ocu_id = ocu_id;
    }

    public boolean isOCUConversation() {
        // The default of -999 and a value of 0 both fall outside this check.
        return ocu_id > 0;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getGraph_id() {
        return graph_id;
    }

    public void setGraph_id(String graph_id) {
        this.graph_id = graph_id;
    }

    public boolean isDraft() {
        return Boolean.parseBoolean(draft);
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public boolean isNotify() {
        return Boolean.parseBoolean(notify);
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getInvite_confirm() {
        return invite_confirm;
    }

    public void setInvite_confirm(String invite_confirm) {
        this.invite_confirm = invite_confirm;
    }

    public boolean isInvite() {
        return Boolean.parseBoolean(invite_confirm);
    }

    public String getOnly_admin_change_name() {
        return only_admin_change_name;
    }

    public void setOnly_admin_change_name(String only_admin_change_name) {
        this.only_admin_change_name = only_admin_change_name;
    }

    public boolean isOnlyAdminChangeName() {
        return Boolean.parseBoolean(only_admin_change_name);
    }

    public String getGraph_json() {
        return graph_json;
    }

    public void setGraph_json(String graph_json) {
        this.graph_json = graph_json;
    }

    public ConversationGraph getGraphInfo() {
        return graphInfo;
    }

    public void setGraphInfo(ConversationGraph graphInfo) {
        this.graphInfo = graphInfo;
    }

    public void convertGraphInfo() {
        // With null or empty JSON, nothing happens and any previous graphInfo stays; otherwise a
        // new object replaces it.
        if (graph_json != null && !"".equals(graph_json)) {
            JSONObject jsonObject = JSONObject.parseObject(graph_json);
            graphInfo = new ConversationGraph();
            // fastjson's getIntValue yields 0 when "id" is absent, and the thumbnail_url key feeds
            // the image property.
            graphInfo.setId(jsonObject.getIntValue("id"));
            graphInfo.setTitle(jsonObject.getString("title"));
            graphInfo.setDescription(jsonObject.getString("description"));
            graphInfo.setApp_url(jsonObject.getString("app_url"));
            graphInfo.setImage(jsonObject.getString("thumbnail_url"));
            graphInfo.setUrl(jsonObject.getString("url"));
            graphInfo.setType(jsonObject.getString("type"));
        }
    }

    public int getLast_msg_state() {
        return last_msg_state;
    }

    public void setLast_msg_state(int last_msg_state) {
        this.last_msg_state = last_msg_state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String[] getUser_ids() {
        // Splits on every call and overwrites the cached array; String.split drops trailing empty
        // strings, so "4,7," gives ["4","7"], and a null interlocutor_user_ids throws
        // NullPointerException.
        user_ids = interlocutor_user_ids.split(",");
        return user_ids;
    }

    /**
     * Overwritten by each getUser_ids call, so it reflects the last split of
     * interlocutor_user_ids, not only what setUser_ids stored.
     */
    private String[] user_ids;

    /**
     * Rebuilds interlocutor_user_ids as each id followed by a comma, so ["4","7"] becomes "4,7,";
     * an empty array gives "", and a null array throws from Arrays.asList.
     */
    public void setUser_ids(String[] user_ids) {
        this.user_ids = user_ids;
        List<String> strNameList = Arrays.asList(user_ids);
        StringBuffer toStringID = new StringBuffer();
        for (String IDstr : strNameList) {
            toStringID.append(IDstr + ",");
        }
        this.interlocutor_user_ids = toStringID.toString();
    }

    public String getName() {
        return conversation_name;
    }

    public void setName(String name) {
        // Writes both fields so that getName, which reads conversation_name, returns the new name.
        this.name = name;
        this.conversation_name = name;
    }

    public String getDraftText() {
        return draftText;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getInterlocutor_user_name() {
        return interlocutor_user_name;
    }

    public void setInterlocutor_user_name(String interlocutor_user_name) {
        this.interlocutor_user_name = interlocutor_user_name;
    }

    /**
     * Resolves each id through the person cache and joins the found names with commas, storing the
     * result in interlocutor_user_name as well as returning it. With null or empty ids, the field
     * is returned unchanged.
     */
    public String convertInterlocutor_user_name(Context context) {
        StringBuilder interlocutorName = new StringBuilder();
        if (interlocutor_user_ids != null && !"".equals(interlocutor_user_ids)) {
            String[] ids = interlocutor_user_ids.split(",");
            for (int i = 0; i < ids.length; i++) {
                // Skips empty pieces, and ids without a cached person are left out, so if none
                // resolve the stored name becomes "".
                if (ids[i] != null && !"".equals(ids[i])) {
                    MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                    CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, ids[i]);
                    if (person != null) {
                        interlocutorName.append(person.getName() + ",");
                    }
                }
            }
            String tempName = interlocutorName.toString();
            // Every appended name ends with a comma, so a comma means at least one name was added
            // and the last character is that trailing comma; for example "A,B," becomes "A,B".
            if (tempName.indexOf(",") != -1) {
                interlocutor_user_name = tempName.substring(0, tempName.length() - 1);
            } else {
                interlocutor_user_name = tempName;
            }
        }
        return interlocutor_user_name;
    }

    public boolean isSearchResult() {
        return searchResult;
    }

    public void setSearchResult(boolean searchResult) {
        this.searchResult = searchResult;
    }

    public String getSearchHitName() {
        return searchHitName;
    }

    public void setSearchHitName(String searchHitName) {
        this.searchHitName = searchHitName;
    }

    public String getMessage_order() {
        return message_order;
    }

    public void setMessage_order(String message_order) {
        this.message_order = message_order;
    }

    public String getCustom_key() {
        return custom_key;
    }

    public void setCustom_key(String custom_key) {
        this.custom_key = custom_key;
    }

    public String getVip_ids() {
        return vip_ids;
    }

    public List<String> getVipIDList() {
        // Returns a new, mutable list on each call, or null rather than an empty list when no ids
        // are stored.
        if (vip_ids != null && !"".equals(vip_ids))
            return new ArrayList<String>(Arrays.asList(vip_ids.split(",")));
        else
            return null;
    }

    public void setVip_ids(String vip_ids) {
        this.vip_ids = vip_ids;
    }

    /**
     * Writes each id followed by a comma, so ["1","2"] becomes "1,2,"; a following addVip("3")
     * then gives "1,2,,3", and splitting that yields ["1","2","","3"].
     */
    public void setClose_friends(String[] ids) {
        List<String> strNameList = Arrays.asList(ids);
        StringBuffer toStringID = new StringBuffer();
        for (String IDstr : strNameList) {
            toStringID.append(IDstr + ",");
        }
        this.vip_ids = toStringID.toString();
    }

    /**
     * 新增联系人时，进行添加
     * 
     * @param temp_id
     */
    public void addVip(String temp_id) {
        // Appends without checking for duplicates, so adding the same id twice stores it twice.
        if (this.vip_ids != null && !"".equals(this.vip_ids)) {
            this.vip_ids = this.vip_ids + "," + temp_id;
        } else {
            this.vip_ids = temp_id;
        }

    }

    /**
     * 判断输入的用户是不是当前用户的好友
     * 
     * @param checkID
     */
    public boolean checkVip(String checkID) {
        // Uses exact string matching after splitting on commas, so ids with surrounding spaces
        // will not match.
        if (vip_ids != null && !"".equals(vip_ids)) {
            List<String> vipIDList = Arrays.asList(vip_ids.split(","));
            return vipIDList.contains(checkID);
        } else
            return false;
    }

    public boolean isSomeoneAtMe() {
        return isSomeoneAtMe;
    }

    public void setSomeoneAtMe(boolean atMe) {
        isSomeoneAtMe = atMe;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only conversation_id and current_user_id, so two objects with different names
        // or last messages are still equal when these two fields agree.
        if (obj instanceof Conversation) {
            return (this.conversation_id == ((Conversation) obj).getConversation_id() && this.current_user_id == ((Conversation) obj)
                    .getCurrent_user_id());
        } else {
            return false;
        }
    }

    @Override
    public Object clone() {
        // Object.clone makes a shallow copy: graphInfo, user_ids and other references are shared
        // with the original. The catch cannot run, because this class implements Cloneable.
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    private int version; // 确认关系时，这里会是1

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isForbid_exit() {
        return forbid_exit;
    }

    public void setForbid_exit(boolean forbid_exit) {
        this.forbid_exit = forbid_exit;
    }

    @Override
    public int compareTo(Conversation conversation) {
        // A null argument compares as equal instead of throwing.
        if(conversation == null){
            return 0;
        }
        // When exactly one side has a category, the side without one comes first if it has a
        // positive display_order.
        if (TextUtils.isEmpty(this.getCategory_id()) && !TextUtils.isEmpty(conversation.getCategory_id())) {
            if (this.display_order > 0)
                return -1;
        }
        if (!TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(conversation.getCategory_id())) {
            if (conversation.getDisplay_order() > 0)
                return 1;
        }
        // When exactly one side has a category, a pinned side without one also comes first.
        if (TextUtils.isEmpty(this.getCategory_id()) && !TextUtils.isEmpty(conversation.getCategory_id())) {
            if (!TextUtils.isEmpty(this.top_at))
                return -1;
        }
        if (!TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(conversation.getCategory_id())) {
            if (!TextUtils.isEmpty(conversation.getTop_at()))
                return 1;
        }
        // Between two conversations without a category, the higher display_order wins; for example
        // 5 against 2 gives -1, and equal orders fall through.
        if (TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(conversation.getCategory_id())) {
            if (this.display_order > conversation.getDisplay_order())
                return -1;
        }
        if (TextUtils.isEmpty(this.category_id) && TextUtils.isEmpty(conversation.getCategory_id())) {
            if (this.display_order < conversation.getDisplay_order())
                return 1;
        }
        // With equal display_order and no categories, a pinned conversation beats an unpinned one.
        if (TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(conversation.getCategory_id())) {
            if (!TextUtils.isEmpty(this.top_at) && TextUtils.isEmpty(conversation.getTop_at()))
                return -1;
        }
        if (TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(conversation.getCategory_id())) {
            if (TextUtils.isEmpty(this.top_at) && !TextUtils.isEmpty(conversation.getTop_at()))
                return 1;
        }
        // 按时间顺序排
        if (this.last_msg_state != ConversationMessage.MESSAGE_STATE_NORMAL || conversation.getLast_msg_state() != ConversationMessage.MESSAGE_STATE_NORMAL) {
            if (Long.valueOf(update_at) > Long.valueOf(conversation.getUpdate_at()))
                return -1;
            else if (Long.valueOf(update_at) < Long.valueOf(conversation.getUpdate_at())) {
                return 1;
            }
        }
        // A draft on either side also orders by update_at, and equal times again fall through.
        if (!TextUtils.isEmpty(this.draftText) || !TextUtils.isEmpty(conversation.getDraftText())) {
            if (Long.valueOf(update_at) > Long.valueOf(conversation.getUpdate_at()))
                return -1;
            else if (Long.valueOf(update_at) < Long.valueOf(conversation.getUpdate_at())) {
                return 1;
            }
        }
        // When both are secret chats, a pinned one comes first, then the newer update_at when
        // neither is pinned; if both are pinned, the comparison continues below.
        if (isSecretChat() && conversation.isSecretChat()) {
            if (!TextUtils.isEmpty(this.top_at) && TextUtils.isEmpty(conversation.top_at)) {
                return -1;
            } else if (TextUtils.isEmpty(this.top_at) && !TextUtils.isEmpty(conversation.top_at)) {
                return 1;
            } else if (TextUtils.isEmpty(this.top_at) && TextUtils.isEmpty(conversation.top_at)) {
                if (Long.valueOf(update_at) > Long.valueOf(conversation.getUpdate_at()))
                    return -1;
                else if (Long.valueOf(update_at) < Long.valueOf(conversation.getUpdate_at())) {
                    return 1;
                }
            }
        }
        // If either side is a custom conversation, update_at alone decides, and equal times give
        // 0.
        if (Conversation.CONVERSATION_TYPE_CUSTOM.equals(this.type) || Conversation.CONVERSATION_TYPE_CUSTOM.equals(conversation.getType())) {
            if (Long.valueOf(update_at) > Long.valueOf(conversation.getUpdate_at()))
                return -1;
            else if (Long.valueOf(update_at) < Long.valueOf(conversation.getUpdate_at())) {
                return 1;
            } else
                return 0;
        } else {
            // Row ids are used only when both are non-zero; otherwise last_msg_id decides. For
            // example, row ids 40 and 12 give -1. A tie on either falls through to update_at.
            if (this.last_msg_row_id != 0 && conversation.getLast_msg_row_id() != 0) {
                if (this.last_msg_row_id > conversation.getLast_msg_row_id())
                    return -1;
                else if (this.last_msg_row_id < conversation.getLast_msg_row_id()) {
                    return 1;
                }
            } else {
                if (this.last_msg_id > conversation.getLast_msg_id())
                    return -1;
                else if (this.last_msg_id < conversation.getLast_msg_id()) {
                    return 1;
                }
            }
            if (Long.valueOf(update_at) > Long.valueOf(conversation.getUpdate_at()))
                return -1;
            else if (Long.valueOf(update_at) < Long.valueOf(conversation.getUpdate_at())) {
                return 1;
            } else
                return 0;
        }
    }

    public void updateLastMessage(ConversationMessage mMessage) {
        // The message's id becomes last_msg_row_id and its created_at becomes update_at, so
        // compareTo afterwards orders by this message; last_msg_text, last_msg_state and the
        // counts are left unchanged.
        this.setLast_msg_id(mMessage.getMessage_id());
        this.setLast_msg_system(mMessage.getSystem());
        this.setLast_msg_sender_id(mMessage.getSender_id());
        this.setLast_msg_type(mMessage.getType());
        this.setLast_msg_att_id(mMessage.getFile_id());
        this.setLast_msg_att_catalog(mMessage.getMessage_type());
        this.setLast_msg_att_title(mMessage.getName());
        this.setUpdate_at(mMessage.getCreated_at());
        this.setLast_msg_row_id(mMessage.getId());
    }
}
