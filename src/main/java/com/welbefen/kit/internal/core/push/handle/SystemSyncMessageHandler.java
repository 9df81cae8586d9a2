/*
 * Turns server sync signals into local cache, database and UI updates. handleMessage accepts
 * envelopes whose type matches getMessageType and passes their data object to handleSyncMessage,
 * which branches on the signal's "object" field. Most branches walk an "attrs" list of operations,
 * each with a method, an attribute and a value array, and apply them to the cached account,
 * identity, person or group, or to conversation rows through DBStoreHelper. Attributes without
 * special handling go through ReflectUtil.update. The private helpers rewrite stored conversations
 * that mention a changed user, and refreshConversation marks and reloads the conversation list.
 * Every signal is dropped when no current user is cached.
 */
package com.welbefen.kit.internal.core.push.handle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserGroupCategory;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.parser.ContactParser;
import com.welbefen.kit.internal.common.parser.UserInfoParser;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.ReflectUtil;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.push.PushDataReceiver;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步信号数据处理器
 *
 */
public class SystemSyncMessageHandler implements PushDataHandler {

    /**
     * Operation method names compared with each operation's "method" field. "add" drives group
     * joins, identity additions and the new-member refetch; the fields are public, static and not
     * final, so reassigning one changes matching throughout this class.
     */
    public static String METHOD_NAME_ADD = "add";

    /**
     * "delete" selects member removal, group leaving, identity removal and OCU removal in the
     * branches below.
     */
    public static String METHOD_NAME_DELETE = "delete";

    public static String METHOD_NAME_MERGE = "merge";

    /**
     * The group branch applies only operations whose method equals this value and ignores all
     * others.
     */
    public static String METHOD_NAME_CHANGE = "change";


    /**
     * 处理同步信号
     * @param context
     * @param message
     * @param handleListener
     * @return
     */
    @Override
    public boolean handleMessage(Context context, JSONObject message, PushDataReceiver.PushDataHandleListener handleListener) {
        // Only envelopes whose "type" equals getMessageType() are consumed; any other type returns
        // false without touching the payload or calling the listener.
        String datatType = message.getString("type");
        if (getMessageType().equals(datatType)) {
            JSONObject data = message.getJSONObject("data");
            handleSyncMessage(context, data);
            // The listener runs only after handleSyncMessage returns normally. Nothing here
            // catches its exceptions, such as a failed integer parse, so a throwing signal skips
            // onFinish.
            handleListener.onFinish();
            return true;
        }
        return false;
    }


    /**
     * 处理同步信号数据
     * @param context
     * @param syncObject
     */
    public void handleSyncMessage(Context context, JSONObject syncObject) {
        // A missing data object is ignored, but handleMessage still reports the envelope as
        // handled and calls onFinish.
        if (syncObject == null)
            return;
        // Every branch depends on the cached account, so with no signed-in user the signal is
        // dropped before "object" is read.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) return;
        // The literal-first equals checks below tolerate a null "object". An unknown or missing
        // value matches no branch, and the method does nothing.
        String object = syncObject.getString("object");
        DBStoreHelper dbHelper = DBStoreHelper.getInstance(context);
        if ("conversation".equals(object)) {
            // Both ids are later parsed as integers, so a non-numeric object_id or network_id
            // throws out of the handler.
            String target_id = syncObject.getString("object_id");
            String source_id = syncObject.getString("network_id");
            // 获取会话更新版本
            int version = 0;
            // A missing "version" makes getInteger return null, and unboxing it throws; the
            // exception is logged and version stays 0. With version 0, the refetch test below
            // never passes for a stored version of zero or more.
            try {
                version = syncObject.getInteger("version");
            } catch (Exception e) {
                e.printStackTrace();
                MXLog.log("mxpush", "[SystemSyncMessageHandler] object {} error is {} ", object, e);
            }
            UserIdentity currentIdentity = userAccount.getCurrentIdentity();
            // This starting value is always replaced: the signal is dropped unless its network is
            // in the account's network map, and the user id for that network is then read from the
            // map.
            int userId = currentIdentity.getId();
            if (!userAccount.getNetworkIdentifyMap().containsKey(source_id))
                return;
            // The map stores user ids as strings keyed by network id, so the value is parsed back
            // to an int for the database queries.
            userId = Integer.parseInt(userAccount.getNetworkIdentifyMap().get(source_id));

            // 查询会话
            Conversation conversation = dbHelper.queryConversationByID(Integer.valueOf(target_id), userId);

            // A full refetch happens only when the pushed version is more than one ahead. Stored 5
            // and pushed 6 gives 1, so only the attrs below are applied; pushed 7 gives 2, so the
            // server copy is also requested. An unknown conversation is never fetched here.
            if ((conversation != null) && ((version - conversation.getVersion()) > 1)) {
                ConversationService cs = new ConversationService();
                // On success a returned Conversation has its interlocutor user names rewritten in
                // the database, and the list is refreshed whatever the result type. Failure is
                // left to the base callback.
                cs.getConversationInfo(Integer.valueOf(target_id), Integer.valueOf(source_id), new WBViewCallBack(context) {

                    @Override
                    public void success(Object data) {
                        //更新Conversation
                        if (data instanceof Conversation) {
                            DBStoreHelper.getInstance(mContext).updateConversationInterlocutorUserName((Conversation)data);
                        }
                        refreshConversation(context);
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                });
            }

            // attrs is read before the references loop because that loop checks it for an "add"
            // operation.
            JSONArray operations = syncObject.getJSONArray("attrs");
            // 刷新缓存
            JSONArray items = syncObject.getJSONArray("references");
            // References carry snapshots of users and groups. Users are saved to the person cache
            // one at a time, while groups are collected and cached in one call after the loop.
            if ((items != null) && (items.size() > 0)) {
                String type = "";
                CachePerson ccPerson = null;
                GroupPO groupPO = null;
                HashMap<String, GroupPO> groups = new HashMap<>();
                // 缓存person、group
                for (int i = 0; i < items.size(); i++) {
                    // Each reference must be a JSON object with a non-null "type"; a null type
                    // throws at the equals call. Types other than user and group are skipped.
                    JSONObject jo = (JSONObject) items.get(i);
                    type = jo.getString("type");
                    if (type.equals("user")) {
                        ccPerson = new CachePerson().parseJson(jo);
                        // A person from references who is the current user, combined with any
                        // "add" operation in attrs, triggers a conversation refetch. Missing
                        // attrs count as no "add" operation.
                        if ((userId == ccPerson.getPersonID()) && (operations != null) && isAddUser(operations)) {
                            // The refetch result is handled by EmptyWBViewCallBack, which
                            // refreshes the conversation list on success and ignores failure. The
                            // person is still cached on the next line, whether or not the request
                            // succeeds.
                            ConversationService cs = new ConversationService();
                            cs.getConversationInfo(Integer.parseInt(target_id), Integer.parseInt(source_id), new EmptyWBViewCallBack(context));
                        }
                        MXCacheEngine.getInstance(context).saveCachePerson(ccPerson);
                    } else if (type.equals("group")) {
                        groupPO = new GroupPO();
                        // mapToBean's result replaces the fresh instance, and groups are keyed by
                        // id string, so when a group id appears twice in references the later
                        // entry wins.
                        groupPO = (GroupPO) groupPO.mapToBean(jo);
                        groups.put(String.valueOf(groupPO.getId()), groupPO);
                    }
                }

                if (!groups.isEmpty()) {
                    // 写入缓存中；
                    MXCacheManager.getInstance().cacheGroups(groups);
                }
            }

            // References are cached before this return, so their users and groups are stored even
            // when there are no attrs or when the conversation is unknown or a draft.
            if ((operations == null) || (operations.size() <= 0)) return;

            // 会话不存在或会话为草稿，不做处理
            if ((conversation == null) || conversation.isDraft()) return;

            // 是否更新陌信成员，成员更新后再写入缓存中
            boolean interlocutorDataChange = false;
            // 是否清楚陌信图标缓存
            boolean interlocutorAvatarChange = true;
            JSONObject operation = null;
            String method = "";
            String attribute = "";
            JSONArray value = null;
            // Each operation is first matched by attribute for special handling and then, except
            // for an advancing last_read_message_id, is also handed to ReflectUtil.update with the
            // same method, attribute and value. Every special case reads index 0 of value, so it
            // must be present.
            for (int i = 0; i < operations.size(); i++) {
                operation = (JSONObject) operations.get(i);
                method = operation.getString("method");
                attribute = operation.getString("attribute");
                value = operation.getJSONArray("value");

                if ("unread_messages_count".equals(attribute)) {
                    // 会话未读数减少，则去除通知栏中的通知
                    if (conversation.getUnread_messages_count() > 0 && value.getIntValue(0) == 0) {
                        MXKit.MXChatNotificationListener listener = MXKit.getInstance().getChatNotifyListener();
                        if (listener != null) {
                            listener.dismissNotification(context, conversation.getConversation_id());
                        }
                    }
                } else if ("user_ids".equals(attribute)) {
                    // 标记陌信成员变化
                    if (value.getIntValue(0) == userId && TextUtils.equals(method, METHOD_NAME_DELETE))
                        interlocutorAvatarChange = false;
                    // Every user_ids operation marks member data as changed. Avatar cache clearing
                    // is turned off only when a delete operation's first id is the current network
                    // user, meaning that user was removed.
                    interlocutorDataChange = true;
                } else if ("creator_id".equals(attribute)) {
                    // 创建者变化修改会话创建者信息
                    int creatorId = value.getIntValue(0);
                    // The new creator id is stored on the in-memory conversation and written by
                    // updateConversation after the loop.
                    conversation.setCreator_id(creatorId);
                    // 调整用户Id顺序，将创建者放到首位
                    String interlocutor_user_ids = conversation.getInterlocutor_user_ids();
                    if (interlocutor_user_ids != null && !"".equals(interlocutor_user_ids)) {
                        String[] userSplits = interlocutor_user_ids.split(",");
                        int index = 0;
                        // position stays 0 when the creator is not in the list, so the swap below
                        // becomes swap(0, 0) and leaves the order unchanged.
                        int position = 0;
                        for (index = 0; index < userSplits.length; index++) {
                            if (userSplits[index].equals(Integer.toString(creatorId))) {
                                position = index;
                                break;
                            }
                        }
                        List<String> list = StringUtils.stringToList(userSplits);
                        // This is a swap, not a move to the front. For ids "7,3,9" and creator 9,
                        // position is 2, and the result is "9,3,7": the old first member takes the
                        // creator's old slot.
                        Collections.swap(list, 0, position);
                        interlocutor_user_ids = StringUtils.listToString(list);
                        conversation.setInterlocutor_user_ids(interlocutor_user_ids);
                    }
                } else if ("invite_confirm".equals(attribute)) {
                    // The flag is stored as the string "true" or "false" and written at once by
                    // its own database call, separately from the full update after the loop.
                    conversation.setInvite_confirm(String.valueOf(value.getBooleanValue(0)));
                    DBStoreHelper.getInstance(context).updateConversationInvite(conversation);
                } else if ("only_admin_change_name".equals(attribute)) {
                    conversation.setOnly_admin_change_name(String.valueOf(value.getBooleanValue(0)));
                    // This flag is stored as a "true" or "false" string and persisted right away
                    // by its own update call, as invite_confirm is.
                    DBStoreHelper.getInstance(context).updateConversationNameModify(conversation);
                } else if ("last_read_message_id".equals(attribute)) {
                    // Only a forward move is applied, and continue then skips the generic update.
                    // Stored 120 and pushed 130 sets 130; pushed 110 changes nothing here and
                    // falls through to ReflectUtil.update.
                    if (value.getIntValue(0) > conversation.getLast_msg_id()) {
                        conversation.setLast_msg_id(value.getIntValue(0));
                        continue;
                    }
                } else if ("remind".equals(attribute)) {
                    // The remind flag is kept in the conversation's notify field as a "true" or
                    // "false" string.
                    conversation.setNotify(String.valueOf(value.getBooleanValue(0)));
                } else if ("close_friends".equals(attribute)) {
                    try {
                        // The value's first element is itself an array of ids. If it is null, the
                        // whole handler returns, so the remaining operations, the database update
                        // and the list refresh are all skipped. Other exceptions in this block are
                        // printed and swallowed.
                        JSONArray mVipIDs = value.getJSONArray(0);
                        if (mVipIDs == null)
                            return;
                        StringBuffer vips = new StringBuffer();
                        int vipId = 0;
                        for (int k = 0; k < mVipIDs.size(); k++) {
                            // Ids are kept only for multi-user conversations. For a one-to-one
                            // conversation, nothing is appended and vip_ids is set to an empty
                            // string. [4, 8] in a group conversation gives "4,8,", which is
                            // trimmed below.
                            if (conversation.isMultiUser()) {
                                vipId = mVipIDs.getIntValue(k);

                                vips.append(vipId);
                                vips.append(",");
                            }
                        }
                        String res = vips.toString();
                        // The trailing comma is removed only when at least one id was appended, so
                        // an empty result stays empty.
                        if (res.indexOf(",") != -1) {
                            res = res.substring(0, res.length() - 1);
                        }
                        conversation.setVip_ids(res);
                    } catch (Exception E) {
                        E.printStackTrace();
                    }
                } else if ("save_to_contacts".equals(attribute)) {
                    // The save flag is mapped onto the numeric conversation state: true sets 3,
                    // false sets 1.
                    if (value.getBooleanValue(0)) {
                        conversation.setState(3);
                    } else {
                        conversation.setState(1);
                    }
                }

                // 属性更新
                ReflectUtil.update(method, conversation, Conversation.class, attribute, value);
            }

            // 处理多人会话解散、用户被从群聊中删除、会话更新时，不同的处理方式
            if (conversation.isMultiUser()) {
                // Membership is checked after all operations have run, so it uses
                // interlocutor_user_ids as updated by them.
                String interlocutor_user_ids = conversation.getInterlocutor_user_ids();
                // 该会话的参与者中不包含自己, 需要做会话被移除/陌信被删掉的显示
                if (interlocutor_user_ids == null || "".equals(interlocutor_user_ids)) {
                    conversation.setNotify("false");
                    // With no members left, only conversations in state 2 are deleted and nulled;
                    // any other state keeps the row with notifications switched off.
                    if (conversation.getState() == 2) {
                        dbHelper.deleteConversation(conversation);
                        conversation = null;
                    }
                } else if (Arrays.asList(interlocutor_user_ids.split(",")).contains(String.valueOf(userId))) {
                    //参与者中还有自己，清除群头像缓存
                    WBSysUtils.clearImageloaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                } else {
                    // 该会话的参与者中不包含自己, 需要做会话被移除/陌信被删掉的显示
                    conversation.setNotify("false");
                    // The current user is no longer a member. The same state-2 rule applies: the
                    // row is deleted and nulled, or else kept with notify set to "false".
                    if (conversation.getState() == 2) {
                        dbHelper.deleteConversation(conversation);
                        conversation = null;
                    }
                }
            }

            // This update runs before the deletion check, so after a deletion above it is called
            // with null. The false flag differs from the true that deleteUserFromConversation
            // passes.
            dbHelper.updateConversation(conversation, false);

            // 会话已删除，只刷新会话列表
            if (conversation == null) {
                refreshConversation(context);
                return;
            }

            // 缓存陌信成员信息、同时刷新会话列表头像
            if (interlocutorDataChange) {
                // Interlocutor names are rewritten only when a user_ids operation occurred. The
                // avatar cache for the server host plus the conversation avatar URL is cleared
                // unless the current user was the member removed.
                dbHelper.updateConversationInterlocutorUserName(conversation);
                // 图标变化刷新陌信成员图标
                if (interlocutorAvatarChange) {
                    ImageUtil.clearImageloaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url(), userId);
                }
            }

            int currentConversationId = MXContext.getInstance().getCurrentConversationID();
            boolean isCurrentConversation = false;
            // The -999 value is excluded before comparing, so the update broadcast is sent only
            // when the open chat is this conversation.
            if(currentConversationId != -999 && conversation.getConversation_id() == currentConversationId) {
                isCurrentConversation = true;
            }

            if(isCurrentConversation) {
                //更新会话标题或会话状态后（如去除未读消息时）更新界面
                Intent intent = new Intent("com.welbefen.action.conversation.update");
                // The whole updated conversation travels as an extra, so Conversation must be
                // Serializable or Parcelable for this putExtra call to compile.
                intent.putExtra("updatedConversation", conversation);
                // Passing the app signature permission limits delivery to receivers that hold it.
                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
            }

            // 通知界面更新会话列表
            refreshConversation(context);
        } else if ("user".equals(object)) {
            String target_id = syncObject.getString("object_id");
            // The cached person may be absent. In that case the person cache and the conversation
            // helpers are skipped, and only identity and contact updates happen.
            CachePerson cp = MXPersonCacheHolder.getInstance().getCachePersonByID(context, target_id);
            String source_id = syncObject.getString("network_id");
            UserIdentity currentIdentity = userAccount.getCurrentIdentity();
            int userId = currentIdentity.getId();
            if (!userAccount.getNetworkIdentifyMap().containsKey(source_id))
                return;
            // userId becomes the user id for the signal's network and is passed to the
            // conversation helpers and contact queries below.
            userId = Integer.parseInt(userAccount.getNetworkIdentifyMap().get(source_id));
            // 刷新缓存
            JSONArray operations = syncObject.getJSONArray("attrs");
            // Unlike the conversation branch, attrs is not null-checked here, so a user signal
            // without attrs throws.
            if (operations.size() > 0) {
                //添加用户信息的修改
                UserIdentity userIdentity = null;
                // The target is checked against each of the account's own identities; if several
                // match, the last one iterated wins. A match means the signal concerns the
                // signed-in account itself.
                for (Map.Entry<String, UserIdentity> entry : userAccount.getIdentityMap().entrySet()) {
                    UserIdentity ui = entry.getValue();
                    if (ui.getId() == Integer.parseInt(target_id)) {
                        userIdentity = ui;
                    }
                }

                String method = "";
                String attribute = "";
                JSONArray value = null;
                for (int i = 0; i < operations.size(); i++) {
                    JSONObject operation = (JSONObject) operations.get(i);
                    method = operation.getString("method");
                    attribute = operation.getString("attribute");
                    value = operation.getJSONArray("value");
                    //属性更新
                    if (userIdentity != null) {

                        // Email and login name live on the account rather than the identity, so
                        // they bypass the reflective update.
                        if (attribute.equals("email")) {
                            userAccount.setEmail(value.getString(0));
                        } else if (attribute.equals("login_name")) {
                            userAccount.setLogin_name(value.getString(0));
                        } else {
                            ReflectUtil.update(method, userIdentity, UserIdentity.class, attribute, value);
                        }
                    }

                    //属性更新
                    if (cp != null) {
                        // The cached person is updated first. Avatar and name changes are then
                        // copied into stored conversations that list this user.
                        ReflectUtil.update(method, cp, CachePerson.class, attribute, value);
                        if (attribute.equals("avatar_url")) {
                            updateConversationAvatar(context, Integer.parseInt(target_id), dbHelper, value.getString(0), userId);
                        } else if (attribute.equals("name")) {
                            updateConversationInterlocutorName(context, Integer.parseInt(target_id), value.getString(0), dbHelper);
                        }

                        // Any operation with method delete, whatever its attribute, removes the
                        // user from all of the network user's conversations, and this runs again
                        // for each such operation.
                        if (!TextUtils.isEmpty(method) && "delete".equals(method)) {
                            deleteUserFromConversation(context, Integer.parseInt(target_id), dbHelper, userId);
                        }
                    }
                }

                if (cp != null) {
                    // The person is saved once, after every operation has been applied to it.
                    MXCacheEngine.getInstance(context).saveCachePerson(cp);
                }

                // A signal about one of the account's own identities updates the cached account; a
                // signal about anyone else updates that person's stored contact rows.
                if (userIdentity != null) {
                    MXCacheManager.getInstance().cacheUser(userAccount);
                } else {
                    // 本地联系人列表头像刷新
                    if (!userAccount.getNetworkIdentifyMap().containsKey(source_id))
                        return;
                    userId = Integer.parseInt(userAccount.getNetworkIdentifyMap().get(source_id));
                    // 查询联系人，需要判断是否vip用户
                    ContactPeople cpContact = dbHelper.queryPersonalPeopleConact(userId, Integer.parseInt(target_id));
                    ContactPeople vipContact = dbHelper.queryVipPeopleConact(userId, Integer.parseInt(target_id));
                    for (int i = 0; i < operations.size(); i++) {
                        JSONObject operation = (JSONObject) operations.get(i);
                        attribute = operation.getString("attribute");
                        value = operation.getJSONArray("value");
                        // The contact mail address is updated even when the person has no personal
                        // or VIP contact row.
                        if (attribute != null && attribute.equals("email")) {
                            DBStoreHelper.getInstance(context).updateContactMailAddress(Integer.parseInt(target_id), userId, value.getString(0));
                        }
                        if (cpContact != null) {
                            if (attribute.equals("name")) {
                                cpContact.setPerson_name(value.getString(0));
                            } else if (attribute.equals("cellvoice1")) {
                                cpContact.setMobile_number(value.getString(0));
                            } else if (attribute.equals("preferred_mobile")) {
                                cpContact.setPreferred_mobile(value.getString(0));
                            } else if (attribute.equals("pinyin")) {
                                cpContact.setPinyin(value.getString(0));
                            } else if (attribute.equals("short_pinyin")) {
                                cpContact.setShort_pinyin(value.getString(0));
                            } else if (attribute.equals("avatar_url")) {
                                cpContact.setAvatar_url(value.getString(0));
                            } else if (attribute.equals("department")) {
                                cpContact.setDept_name(value.getString(0));
                            } else if (attribute.equals("email")) {
                                cpContact.setEmail(value.getString(0));
                            } else if (attribute.equals("workvoice")) {
                                cpContact.setWork_number(value.getString(0));
                            } else if (attribute.equals("call_phones")) {
                                cpContact.setCall_phones(value.getString(0));
                            } else if (attribute.equals("email_exts")) {
                                cpContact.setEmail_exts(value.getString(0));
                            } else if (attribute.equals("title")) {
                                cpContact.setTitle(value.getString(0));
                            }
                        }
                        // The VIP contact gets the same field mapping as the personal contact
                        // except title, which is not copied here.
                        if (vipContact != null) {
                            if (attribute.equals("name")) {
                                vipContact.setPerson_name(value.getString(0));
                            } else if (attribute.equals("cellvoice1")) {
                                vipContact.setMobile_number(value.getString(0));
                            } else if (attribute.equals("preferred_mobile")) {
                                vipContact.setPreferred_mobile(value.getString(0));
                            } else if (attribute.equals("pinyin")) {
                                vipContact.setPinyin(value.getString(0));
                            } else if (attribute.equals("short_pinyin")) {
                                vipContact.setShort_pinyin(value.getString(0));
                            } else if (attribute.equals("avatar_url")) {
                                vipContact.setAvatar_url(value.getString(0));
                            } else if (attribute.equals("department")) {
                                vipContact.setDept_name(value.getString(0));
                            } else if (attribute.equals("email")) {
                                vipContact.setEmail(value.getString(0));
                            } else if (attribute.equals("workvoice")) {
                                vipContact.setWork_number(value.getString(0));
                            } else if (attribute.equals("call_phones")) {
                                vipContact.setCall_phones(value.getString(0));
                            } else if (attribute.equals("email_exts")) {
                                vipContact.setEmail_exts(value.getString(0));
                            }
                        }
                    }
                    if (cpContact != null) {
                        dbHelper.updateContactInfo(cpContact);
                        // The contact refresh mark is saved only when a personal contact row was
                        // updated, not for a VIP-only contact.
                        MXPreferenceEngine.getInstance(context).saveContactRefreshMark(userId);
                    }
                    if (vipContact != null) {
                        dbHelper.updateVipContactInfo(vipContact);
                    }
                }

                //通知界面更新会话列表
                refreshConversation(context);
                //通知聊天界面更新消息列表头像
                context.sendBroadcast(new Intent("com.welbefen.action.message.refresh"), MXKit.getInstance().getAppSignaturePermission());
                // 通知联系人列表刷新
                context.sendBroadcast(new Intent("com.welbefen.refresh.contact"),MXKit.getInstance().getAppSignaturePermission());
            }
        } else if ("current_user".equals(object)) {
            String target_id = syncObject.getString("object_id");
            // identityMap is held so that the identity deletion and the final put below act on the
            // account's own map.
            Map<String, UserIdentity> identityMap = userAccount.getIdentityMap();
            UserIdentity userIdentity = null;
            for (Map.Entry<String, UserIdentity> entry : identityMap.entrySet()) {
                UserIdentity ui = entry.getValue();
                if (ui.getId() == Integer.parseInt(target_id)) {
                    userIdentity = ui;
                }
            }

            JSONArray attrs = syncObject.getJSONArray("attrs");
            // attrs must be present; a null value throws here, and an empty list ends the signal
            // before the account is cached or any broadcast is sent.
            if (attrs.size() <= 0) return;

            for (int i = 0; i < attrs.size(); i++) {
                JSONObject operation = (JSONObject) attrs.get(i);
                String method = operation.getString("method");
                JSONArray value = operation.getJSONArray("value");
                String attribute = operation.getString("attribute");
                // When no identity matches the target, only "users" operations are processed, and
                // the first operation of any other kind ends the whole signal without caching. For
                // example, [users add, remind] adds the identity to the in-memory account, then
                // returns at remind, so cacheUser is never called.
                if (userIdentity == null) {
                    if (attribute.equals("joined_groups")) {
                        return;
                    }
                    if (!attribute.equals("users")) {
                        return;
                    }
                }

                if (attribute.equals("joined_groups")) {
                    // Each entry in value is either a category, marked by a non-null category_type
                    // and holding its own groups, or a single group added to the display groups.
                    if (method.equals(METHOD_NAME_ADD)) {// 增加群
                        List<UserGroupCategory> categories = userIdentity.getDisplayGroupCategories();
                        HashMap<String, GroupPO> cacheGroups = MXCacheManager.getInstance().cachedGroups();
                        for (int j = 0; j < value.size(); j++) {
                            JSONObject category = ((JSONObject) value.get(j));
                            if (category.getString("category_type") != null) {
                                String id = category.getString("id");
                                // A category with the same id is reused; otherwise a new one is
                                // appended. Its name, type and category type are overwritten only
                                // when the keys are present.
                                UserGroupCategory ugc = getUserGroupCategoryByID(categories, Integer.parseInt(id));
                                if (ugc == null) {
                                    ugc = new UserGroupCategory();
                                    categories.add(ugc);
                                }

                                ugc.setId(Integer.parseInt(id));

                                if (category.containsKey("name")) {
                                    ugc.setName(category.getString("name"));
                                }
                                if (category.containsKey("category_type")) {
                                    ugc.setCategory_type(Integer.parseInt(category.getString("category_type")));
                                }
                                if (category.containsKey("type")) {
                                    ugc.setType(category.getString("type"));
                                }

                                if (category.containsKey("groups")) {
                                    JSONArray groups = category.getJSONArray("groups");
                                    for (int k = 0; k < groups.size(); k++) {
                                        JSONObject group = ((JSONObject) groups.get(k));
                                        String id1 = group.getString("id");
                                        // Group ids are appended as given. Unlike the single-group
                                        // path below, no contains check is made before adding them
                                        // to the category or to joined_groups.
                                        ugc.getGroups().add(id1);
                                        // 群添加到缓存中
                                        userIdentity.getJoined_groups().add(id1);
                                        GroupPO g = cacheGroups.get(id1);
                                        if (g == null) {
                                            g = new GroupPO();
                                        }
                                        g = (GroupPO) g.mapToBean(group);
                                        // An existing cached group is merged with the pushed
                                        // fields through mapToBean, and the string "true" marks
                                        // the account as a member.
                                        g.setHas_joined("true");
                                        cacheGroups.put(id1, g);
                                    }
                                }

                            } else {
                                String id1 = category.getString("id");
                                // A single group is added only when the display groups list exists
                                // and lacks its id, so repeated adds of the same id are ignored.
                                if (userIdentity.getDisplayGroups() != null && !userIdentity.getDisplayGroups().contains(id1)) {
                                    userIdentity.getDisplayGroups().add(id1);
                                    // 群添加到缓存中
                                    userIdentity.getJoined_groups().add(id1);
                                    GroupPO g = cacheGroups.get(id1);
                                    if (g == null) {
                                        g = new GroupPO();
                                    }
                                    g = (GroupPO) g.mapToBean(category);
                                    g.setHas_joined("true");
                                    cacheGroups.put(id1, g);
                                }
                            }


                        }
                        // The whole cached group map, with every new and merged entry, is written
                        // back once after all entries are processed.
                        MXCacheManager.getInstance().cacheGroups(cacheGroups);
                    } else if (method.equals(METHOD_NAME_DELETE)) {// 删除群
                        List<UserGroupCategory> categories = userIdentity.getDisplayGroupCategories();
                        List<String> groups = userIdentity.getDisplayGroups();
                        for (int j = 0; j < value.size(); j++) {
                            // String.valueOf turns numeric JSON ids into strings so they can match
                            // the string ids held in the lists.
                            String id1 = String.valueOf(value.get(j));
                            if (groups.contains(id1)) {
                                groups.remove(id1);
                            }
                            if (categories != null) {
                                for (UserGroupCategory userGroupCategory : categories) {
                                    List<String> categoryGroups = userGroupCategory.getGroups();
                                    if (categoryGroups.contains(id1)) {
                                        categoryGroups.remove(id1);
                                    }
                                }
                            }

                            if (userIdentity.getJoined_groups().contains(id1)) {
                                userIdentity.getJoined_groups().remove(id1);
                            }

                            // 清除会话
                            String group_conversation_id = userIdentity.getId() + "group" + id1;
                            // The cached message list key joins the identity id, the literal
                            // "group" and the group id. Identity 12 leaving group 345 gives
                            // "12group345".
                            MXCacheManager.getInstance().removeCachedMessageList(group_conversation_id);

                        }
                    }
                } else if (attribute.equals("users")) {
                    if (method.equals(METHOD_NAME_DELETE)) {//删除网络
                        // Only the first value is used: the id of the identity to remove.
                        String id = String.valueOf(value.get(0));

                        // The identity being removed is looked up separately, so the put after
                        // the loop never uses it.
                        UserIdentity removedIdentity = null;
                        for (Map.Entry<String, UserIdentity> entry : identityMap.entrySet()) {
                            UserIdentity ui = entry.getValue();
                            if (ui.getId() == Integer.parseInt(id)) {
                                removedIdentity = ui;
                            }
                        }
                        // If the id matches no identity, the operation is skipped when an identity
                        // matched the target; otherwise the whole signal ends.
                        if (removedIdentity == null) {
                            if (userIdentity == null) {
                                return;
                            }
                            continue;
                        }
                        // Both the identity and its network record are removed by network id, so
                        // the account drops the network entirely.
                        userAccount.removeUserIdentify(removedIdentity.getNetwork_id());
                        userAccount.removeNetworkInfo(removedIdentity.getNetwork_id());
                        // Clearing the matched identity also means any later non-"users" operation
                        // in the same signal takes the early-return path at the top of the loop.
                        if (removedIdentity == userIdentity) {
                            userIdentity = null;
                        }
                    } else if (method.equals(METHOD_NAME_ADD)) {// 添加网络
                        // The new identity is parsed from the first value, and a network record
                        // built from its network id, name, external flag and user id is registered
                        // with it.
                        UserIdentity ui = new UserInfoParser().parseUserIdentity(context, value.getJSONObject(0));
                        userAccount.addUserIdentify(ui);

                        WBNetworkPO tempNetwork = new WBNetworkPO();
                        tempNetwork.setId(ui.getNetwork_id());
                        tempNetwork.setName(ui.getNetwork_name());
                        tempNetwork.setIs_external(ui.isExternal_network());
                        tempNetwork.setWith_user_id(ui.getId());

                        userAccount.addNetworkInfo(tempNetwork);
                    }
                } else if (attribute.equals("ocu_ids")) {
                    if (method.equals(METHOD_NAME_DELETE)) {
                        String id = String.valueOf(value.get(0));
                        if (id != null && !"".equals(id)) {
                            // The OCU owner link is removed first, and then any conversations
                            // still tied to that OCU for this identity are deleted. The list is
                            // refreshed only when some were found.
                            dbHelper.removeConversationOCUOwnerInfo(userIdentity.getId(), Integer.parseInt(id));

                            // 会话是否需要删除
                            List<Conversation> conversations = dbHelper.queryOcuConversation(userIdentity.getId(), Integer.parseInt(id));
                            if (conversations != null && !conversations.isEmpty()) {
                                for (Conversation conversation : conversations) {
                                    dbHelper.deleteConversation(conversation);
                                }
                                refreshConversation(context);
                            }
                            Intent intent = new Intent("com.welbefen.refresh.ocuinfos");
                            // The reload flag is sent under the key spelled "isNeedReoload", so
                            // receivers must read that exact key.
                            intent.putExtra("isNeedReoload", true);
                            context.sendBroadcast(intent,MXKit.getInstance().getAppSignaturePermission());
                        }
                    }
                } else {
                    // Any other attribute is applied reflectively to the matched identity.
                    ReflectUtil.update(method, userIdentity, UserIdentity.class, attribute, value);
                }
            }
            if (userIdentity != null) {
                // The updated identity is stored again under its network id as a string, replacing
                // the entry read at the start.
                userAccount.getIdentityMap().put(String.valueOf(userIdentity.getNetwork_id()), userIdentity);
            }

            // The account is cached and the user-info broadcast sent even when no identity
            // matched, as long as no early return occurred.
            MXCacheManager.getInstance().cacheUser(userAccount);
            context.sendBroadcast(new Intent("com.welbefen.refreshUserInfo"), MXKit.getInstance().getAppSignaturePermission());
        } else if ("group".equals(object)) {
            String target_id = syncObject.getString("object_id");
            JSONArray operations = syncObject.getJSONArray("attrs");
            // 刷新缓存
            GroupPO group = MXCacheManager.getInstance().cachedGroups().get(target_id);
            // Group signals apply only to groups already cached; an unknown group or an empty
            // attrs list is ignored. A null attrs throws.
            if (operations.size() <= 0 || null == group) {
                return;
            }
            for (int i = 0; i < operations.size(); i++) {
                JSONObject operation = (JSONObject) operations.get(i);
                String method = operation.getString("method");
                // Only "change" operations are applied. Each is handled by attribute and then also
                // passed to ReflectUtil.update.
                if (method.equals(METHOD_NAME_CHANGE)) {
                    JSONArray value = operation.getJSONArray("value");
                    String attribute = operation.getString("attribute");
                    if (attribute.equals("limit_post")) {
                        group.setLimit_post(value.getBoolean(0));
                    } else if (attribute.equals("limit_post_reply")) {
                        group.setLimit_post_reply(value.getBoolean(0));
                    } else if (attribute.equals("can_post_user_ids")) {
                        List<String> can_post_user_ids = new ArrayList<>();
                        for (int j = 0; j < value.size(); j++) {
                            // Every id is turned into a string with toString, so numeric and
                            // string ids end up in the same form.
                            final String v = value.get(j).toString();
                            can_post_user_ids.add(v);
                        }
                        group.setCan_post_user_ids(can_post_user_ids);
                    }

                    //属性更新
                    ReflectUtil.update(method, group, GroupPO.class, attribute, value);
                }
            }

            // Only this group is written back to the cache, followed by the same user-info
            // broadcast used for current_user.
            MXCacheManager.getInstance().cacheGroup(group);
            context.sendBroadcast(new Intent("com.welbefen.refreshUserInfo"), MXKit.getInstance().getAppSignaturePermission());
        } else if ("ocu_sync_signal".equals(object)) {
            String source_id = syncObject.getString("network_id");
            UserIdentity currentIdentity = userAccount.getCurrentIdentity();
            int user_id = currentIdentity.getId();
            if (!userAccount.getNetworkIdentifyMap().containsKey(source_id))
                return;
            // As in the other network-scoped branches, the signal is dropped unless the account
            // belongs to the network, and the network user id from the map is passed on.
            user_id = Integer.parseInt(userAccount.getNetworkIdentifyMap().get(source_id));
            ConversationService cs = new ConversationService();
            // The OCU refresh receives the network user id, the network id and the argument "1".
            cs.refreshOCUData(context, user_id, Integer.parseInt(source_id), "1");
        } else if ("app_sync_signal".equals(object)) {
            String source_id = syncObject.getString("network_id");
            UserIdentity currentUserIdentity = userAccount.getCurrentIdentity();
            int user_id = currentUserIdentity.getId();
            if (!userAccount.getNetworkIdentifyMap().containsKey(source_id))
                return;
            user_id = Integer.parseInt(userAccount.getNetworkIdentifyMap().get(source_id));
            // Apps are reloaded for the signal's network, using that network's user id and no
            // callback.
            AppCenterController.getInstance().loadCurrentNetworkApps(context, user_id, Integer.parseInt(source_id), null);
        } else if ("tunnel_white_list_sync_signal".equals(object)) {
            // The white list is synced again from the server; nothing in the payload is read.
            new WBUserService().syncTunnelWhiteList();
        } else if ("add_friend_signal".equals(object)) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            // The user is read from the cache again, and the signal also needs a current identity,
            // because contacts are stored under that identity's id.
            if (user == null || user.getCurrentIdentity() == null) {
                return;
            }

            JSONObject userDatas = syncObject.getJSONObject("user_data");
            JSONArray items = userDatas.getJSONArray("items");
            // Each parsed contact is cast to ContactPeople below, so any other IContact type
            // returned by the parser would throw.
            List<IContact> users = new ContactParser().parseContactList(items, -999);
            if (users != null && !users.isEmpty()) {
                List<ContactPeople> contactUsers = new ArrayList<>();
                for (IContact l : users) {
                    contactUsers.add((ContactPeople) l);
                }
                // New contacts are inserted under the current identity, not under a user looked up
                // from a network id.
                dbHelper.insertPersonalContact(contactUsers, user.getCurrentIdentity().getId());
            }

            context.sendBroadcast(new Intent("com.welbefen.action.message.refresh"), MXKit.getInstance().getAppSignaturePermission());
            //通知联系人插页面更新
            context.sendBroadcast(new Intent("com.welbefen.refresh.contact"), MXKit.getInstance().getAppSignaturePermission());

        } else if ("network_sync_signal".equals(object)) {
            String source_id = syncObject.getString("network_id");
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            // When the account already knows the network, nothing happens. Only an unknown network
            // triggers a fetch of all identities.
            if (user.getNetworkIdentifyMap().containsKey(String.valueOf(source_id)))
                return;

            WBUserService wbUserService = new WBUserService();
            // Both callbacks are empty, so nothing in this branch stores the fetched identities or
            // refreshes any view.
            wbUserService.getUserAllIdentify(new WBViewCallBack(context) {

                @Override
                public void failure(MXError error) {

                }

                @Override
                public void success(Object data) {

                }
            });

        } else if ("online_status".equals(object)) {
            // client_type 0 updates the web flag and any other value updates the PC flag; a status
            // of 0 counts as offline and anything else as online.
            int client_type = syncObject.getIntValue("client_type");
            int status = syncObject.getIntValue("status");
            // userAccount was already checked for null at the top, so the account id is always the
            // one used here.
            int account_id = userAccount != null ? userAccount.getAccount_id() : 0;
            PCOnlineStatus pcOnlineStatus = MXCacheManager.getInstance().getPCOnlineStatus(account_id);
            if (pcOnlineStatus == null) {
                return;
            }
            // 一端离线而另一端仍在线时，不进行任何操作
            if (pcOnlineStatus.isPc_online() && client_type == 0 && status == 0) {
                return;
            }
            if (pcOnlineStatus.isWeb_online() && client_type == 1 && status == 0) {
                return;
            }

            // Only the flag for the reporting client is set on the new status; the other online
            // flag is not copied from the cached status. The mute setting is carried over.
            PCOnlineStatus newPcOnlineStatus = new PCOnlineStatus();
            if (client_type == 0) {
                newPcOnlineStatus.setWeb_online(status != 0);
            } else {
                newPcOnlineStatus.setPc_online(status != 0);
            }
            newPcOnlineStatus.setMute_if_desktop_login(pcOnlineStatus.isMute_if_desktop_login());

            // Going offline always passes true. Coming online passes the negated mute setting, so
            // mute true with status 1 passes false.
            if (status == 0) {
                MXAPI.getInstance(context).setDesktopLoginStatus(context, account_id, true);
            } else {
                MXAPI.getInstance(context).setDesktopLoginStatus(context, account_id, !pcOnlineStatus.isMute_if_desktop_login());
            }

            MXCacheManager.getInstance().setPCOnlineStatus(newPcOnlineStatus, account_id);
            ChatManager.OnlineStatusChangeListener onlineStatusChangeListener = MXUIEngine.getInstance().getChatManager().getOnlineStatusChangeListener();
            if (onlineStatusChangeListener != null) {
                // The listener receives the mute setting from the previously cached status, the
                // same value copied into the new one.
                onlineStatusChangeListener.muteNewMessageNotification(pcOnlineStatus.isMute_if_desktop_login());
            }
        } else if ("message".equals(object)) {
            Log.e("Tag", "----------收到已读推送-----------");
            // message_ids must be present; only the "read" action is handled, and others are
            // ignored.
            JSONArray messageIds = syncObject.getJSONArray("message_ids");
            String action = syncObject.getString("action");
            if ("read".equals(action)) {
                final List<Integer> listIds = new ArrayList<>();
                for (int i = 0; i < messageIds.size(); i++) {
                    listIds.add(messageIds.getIntValue(i));
                    MXLog.i("MessageReadMarker", "[push][message]receive id " + i + " is:" + listIds.get(i));
                }

                // All listed messages are marked read in the database first; the in-memory cache
                // and UI are updated below only for some of them.
                dbHelper.markReadLocalMessage(listIds);

                int currentConversationId = MXContext.getInstance().getCurrentConversationID();
                // The -999 value is excluded before comparing. With a conversation open, only ids
                // that belong to it update the message cache, followed by a single refresh
                // broadcast.
                if(currentConversationId != -999) {
                    //当前消息列表（群组或单聊会话）显示
                    List<Integer> conversationMessageIds = new ArrayList<>();
                    boolean updateConversation = false;
                    for(int i=0; i < messageIds.size(); i++) {
                        // Messages are looked up under the current identity; ids not found locally
                        // are skipped.
                        ConversationMessage conversationMessage = dbHelper.queryMessageByID(String.valueOf(messageIds.getIntValue(i)), userAccount.getCurrentIdentity().getId());
                        if(conversationMessage != null) {
                            if(currentConversationId == conversationMessage.getConversation_id()) {
                                conversationMessageIds.add(messageIds.getIntValue(i));
                                updateConversation = true;
                            }
                        }
                    }
                    if(updateConversation) {
                        ConversationMessageCache.getInstance().updateMessageReadStatus(context, currentConversationId,conversationMessageIds);
                        MXLog.i("MessageReadMarker", "[push][message]sendBroadcast");
                        final Intent intent = new Intent("com.welbefen.action.message.refresh");
                        intent.putExtra("updateUnreadStatus", true);
                        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                    }
                } else {
                    //非当前消息列表
                    List<Integer> secretChatMessageIds = new ArrayList<>();
                    for(int i=0; i<messageIds.size(); i++) {
                        ConversationMessage conversationMessage = dbHelper.queryMessageByID(String.valueOf(messageIds.getIntValue(i)), userAccount.getCurrentIdentity().getId());
                        if(conversationMessage != null) {
                            if(conversationMessage.isSecretChat()) {
                                int conversationId = conversationMessage.getConversation_id();
                                secretChatMessageIds.add(messageIds.getIntValue(i));
                                if(conversationId != -999) {
                                    ConversationMessageCache.getInstance().updateMessageReadStatus(context, conversationId, secretChatMessageIds);
                                    final Intent intent = new Intent("com.welbefen.action.message.refresh");
                                    intent.putExtra("updateUnreadStatus", true);
                                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Callback for the fire-and-forget conversation refetch: failures are ignored, and success
     * refreshes the conversation list before the base success handling. It is an inner class so it
     * can call refreshConversation.
     */
    class EmptyWBViewCallBack extends WBViewCallBack {

        public EmptyWBViewCallBack(Context context) {
            super(context);
        }

        @Override
        public void failure(MXError error) {
        }

        @Override
        public void success(Object data) {
            refreshConversation(mContext);
            super.success(data);
        }
    }

    /**
     * 是否是建群
     * @param array
     * @return
     */
    private boolean isAddUser(JSONArray array) {
        // Returns true when any operation's method is "add", whatever its attribute, and false for
        // an empty array. A null method throws.
        for (int i = 0; i < array.size(); i++) {
            JSONObject operation = (JSONObject) array.get(i);
            String method = operation.getString("method");
            if (method.equals(METHOD_NAME_ADD)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 查询用户分组
     * @param categories
     * @param categoryId
     * @return
     */
    private UserGroupCategory getUserGroupCategoryByID(List<UserGroupCategory> categories, int categoryId) {
        // Linear search returning the first category with the id, or null when none matches;
        // categories must not be null.
        for (UserGroupCategory tempUgc : categories) {
            if (tempUgc.getId() == categoryId) {
                return tempUgc;
            }
        }
        return null;
    }

    /**
     * 更新会话头像
     * @param context
     * @param target_id
     * @param dbHelper
     * @param avatar_url
     * @param currentUserId
     */
    private void updateConversationAvatar(Context context, int target_id, DBStoreHelper dbHelper, String avatar_url, int currentUserId) {
        // Conversations are read for the current identity, not for currentUserId, which is used
        // only for clearing the image cache. For every conversation listing the user, both image
        // caches are cleared for the old avatar. Mail conversations stop there, multi-user ones
        // keep their avatar, and only one-to-one conversations get the new URL saved.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        int userId = currentUser.getCurrentIdentity().getId();
        List<Conversation> conversations = dbHelper.queryConversationList(userId);
        for (Conversation conversation : conversations) {
            String interlocutor_user_ids = conversation.getInterlocutor_user_ids();
            // Membership is an exact match on the split ids: "12,345" contains 12 but not 1 or 34.
            if (interlocutor_user_ids != null && !"".equals(interlocutor_user_ids) && Arrays.asList(interlocutor_user_ids.split(",")).contains(String.valueOf(target_id))) {
                WBSysUtils.clearImageloaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                ImageUtil.clearImageloaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url(), currentUserId);
                if(isMailMessage(conversation)) {
                    continue;
                }
                if (!conversation.isMultiUser()) {
                    conversation.setAvatar_url(avatar_url);
                    dbHelper.updateConversation(conversation, false);
                }
            }
        }
    }

    private boolean isMailMessage(Conversation c) {
        String customKey = c.getCustom_key();
        if(TextUtils.isEmpty(customKey)) {
            return false;
        } else {
            if(customKey.startsWith("mxmail://")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 更新对方人员信息
     * @param context
     * @param target_id
     * @param person_name
     * @param dbHelper
     */
    private void updateConversationInterlocutorName(Context context, int target_id, String person_name, DBStoreHelper dbHelper) {
        // Only one-to-one conversations take the person's name, but every matching conversation,
        // multi-user ones included, is written back with updateConversation.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        int userId = currentUser.getCurrentIdentity().getId();
        List<Conversation> conversations = dbHelper.queryConversationList(userId);
        for (Conversation conversation : conversations) {
            String interlocutor_user_ids = conversation.getInterlocutor_user_ids();
            if (interlocutor_user_ids != null && !"".equals(interlocutor_user_ids) && Arrays.asList(interlocutor_user_ids.split(",")).contains(String.valueOf(target_id))) {
                if (!conversation.isMultiUser()) {
                    conversation.setConversation_name(person_name);
                }
                dbHelper.updateConversation(conversation, false);
            }
        }
    }

    /**
     * 从陌信群组中删除用户或删除陌信
     * @param context
     * @param target_id
     * @param dbHelper
     * @param currentUserId
     */
    private void deleteUserFromConversation(Context context, int target_id, DBStoreHelper dbHelper, int currentUserId) {
        // The flag records whether any conversation changed, so the update broadcast and unseen
        // dispatch happen at most once. The list refresh at the end always runs.
        boolean trigger_vibrate = false;
        List<Conversation> conversations = dbHelper.queryConversationList(currentUserId);
        for (Conversation conversation : conversations) {
            String interlocutor_user_ids = conversation.getInterlocutor_user_ids();
            if (interlocutor_user_ids == null || "".equals(interlocutor_user_ids)) {
                continue;
            }

            // Each id is later parsed as an int, so a non-numeric entry in a matching conversation
            // throws.
            String[] userSplits = interlocutor_user_ids.split(",");
            if (Arrays.asList(userSplits).contains(String.valueOf(target_id))) {

                if (conversation.isMultiUser()) {
                    int vipId = 0;
                    StringBuffer vips = new StringBuffer();
                    // For multi-user conversations the member list is rebuilt without the target.
                    // "5,9,12" with target 9 becomes "5,12", and member names are recomputed.
                    // One-to-one conversations keep their ids but are still updated.
                    for (int i = 0; i < userSplits.length; i++) {
                        vipId = Integer.parseInt(userSplits[i]);
                        if (target_id != vipId) {
                            vips.append(userSplits[i]);
                            vips.append(",");
                        }
                    }

                    String res = vips.toString();
                    if (res.indexOf(",") != -1) {
                        res = res.substring(0, res.length() - 1);
                    }
                    conversation.setInterlocutor_user_ids(res);
                    conversation.convertInterlocutor_user_name(context);
                }

                ImageUtil.clearImageloaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url(), currentUserId);
                // The true flag passed here differs from the false used elsewhere in this class.
                // The interlocutor names are then rewritten from the updated member list.
                dbHelper.updateConversation(conversation, true);
                dbHelper.updateConversationInterlocutorUserName(conversation);
                trigger_vibrate = true;
            }
        }

        if (trigger_vibrate) {
            // Unlike the other broadcasts in this class, this one is sent without the app
            // signature permission.
            context.sendBroadcast(new Intent("com.welbefen.action.conversation.update"));
            WBSysUtils.sendDispatchUnseen(context, false);
        }
        refreshConversation(context);
    }


    /**
     * 刷新视图
     * @param context
     */
    private void refreshConversation(Context context) {
        // The refresh mark is saved before the chat list reloads, and the same unseen dispatch
        // runs each time, so callers that also dispatch unseen send it twice.
        MXContext.getInstance().saveConversationRefreshMark();
        ChatController.getInstance().refreshChatList(context);
        // 通过与配置未读数，通知MXUI
        WBSysUtils.sendDispatchUnseen(context, false);
    }

    /**
     * The envelope type accepted by handleMessage; only envelopes of type "sync" reach
     * handleSyncMessage.
     */
    @Override
    public String getMessageType() {
        return "sync";
    }
}
