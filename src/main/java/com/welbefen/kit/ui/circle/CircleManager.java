/*
 * Holds the shared state of a circle (message feed) screen: the current group, the message query
 * type, the latest pop-center data and the listeners that host code registers. The screen activity
 * attaches itself with setActivity, which also captures the application context that later config
 * and string lookups depend on. The composer launchers build intents from the current group and
 * query type. They start them for a result on the custom activity if one is set, else on the
 * attached circle activity, else on the caller's activity. Group lists and feature flags are read
 * from the MXCacheManager singleton's current user and per-account client settings, and the checks
 * fall back to false or -1 when nothing is cached.
 */
package com.welbefen.kit.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CirclePopCenter;
import com.welbefen.kit.api.bean.MXCircleGroup;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.circle.NewMessageActionActivity;
import com.welbefen.kit.internal.circle.NewMessagePollActivity;
import com.welbefen.kit.internal.circle.NewMessageTaskActivity;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleManager {
    /**
     * Sentinel id for the synthetic "all groups" entry built by getTypeAllGroup;
     * isCurrentTypeAllGroup compares the current group's id against it.
     */
    public static int ALL_GROUP_ID = -1;
    /**
     * Starts as my-attention, so isNeedGroupSelect returns true until setCurrentMessageQueryType
     * changes the type.
     */
    private MessageQueryType currentMessageQueryType = MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION;
    /**
     * When non-null, this activity takes priority over both the attached circle activity and the
     * caller's activity as the launcher of every composer screen.
     */
    private Activity customActivity;
    /**
     * Set only by setActivity with a non-null activity and kept after clearActivity; while it is
     * null, the single-circle config check is skipped and the all-group keeps no name.
     */
    private Context applicationContext;
    /**
     * Filled lazily by getCurrentGroup, replaced by onGroupupdate and reset by
     * setCurrentMessageQueryType.
     */
    private GroupPO currentGroup;
    private GroupPO typeAllGroup;
    /**
     * Pending group target written by switchToGroup and read back through getSwitchGroup.
     */
    private GroupPO switchGroup;
    private ClientSettings clientSettings;
    private CirclePopCenter circlePopCenter;
    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

    private View headerView;

    private OnCirclePopCenterUpdateListener onCirclePopCenterUpdateListener;
    private OnGroupChangeListener onGroupChangeListener;
    private ReplyMessageDeleteListener replyMessageDeleteListener;
    private OnUserCircleEventListenner userCircleEventListenner;
    private HomeScreenBackListener backListener;

    void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }


    public ReplyMessageDeleteListener getReplyMessageDeleteListener() {
        return replyMessageDeleteListener;
    }

    public void setReplyMessageDeleteListener(ReplyMessageDeleteListener replyMessageDeleteListener) {
        this.replyMessageDeleteListener = replyMessageDeleteListener;
    }

    public OnUserCircleEventListenner getUserCircleEventListenner() {
        return userCircleEventListenner;
    }

    public void setUserCircleEventListenner(OnUserCircleEventListenner userCircleEventListenner) {
        this.userCircleEventListenner = userCircleEventListenner;
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    public void setBackListener(HomeScreenBackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Clears any earlier target first, so when the current identity has no group with this id,
     * switchGroup ends up null rather than keeping the previous target.
     */
    public void switchToGroup(int groupId) {
        switchGroup = null;
        GroupPO targetGroup = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getCurrentGroup(groupId);
        if (targetGroup != null)
            this.setSwitchGroup(targetGroup);

    }


    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }


    private MXCircleActivity mCircleActivity;

    /**
     * A null activity detaches the screen but leaves the previously captured application context
     * in place.
     */
    void setActivity(MXCircleActivity activity) {
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
        }
        mCircleActivity = activity;
    }

    public Activity getActivity() {
        return mCircleActivity;
    }

    /**
     * Drops only the activity reference; the captured application context and all group state stay
     * as they are.
     */
    void clearActivity() {
        mCircleActivity = null;
    }


    public void setOnGroupChangeListener(OnGroupChangeListener listener) {
        this.onGroupChangeListener = listener;
    }


    /**
     * The parent argument is used only when neither the custom nor the circle activity is set. The
     * intent carries whether group selection is needed, the current group's id (getCurrentGroup
     * creates the default group if none is set yet) and the given user ids under
     * "SELECTED_ITEM_NAME". The result comes back with Constant.NEW_MESSAGE_REQUEST to whichever
     * activity launched it.
     */
    public void startSendText(Activity parent, String selectUserIds) {
        if (customActivity != null)
            parent = customActivity;
        else if (mCircleActivity != null)
            parent = mCircleActivity;
        Intent intent = new Intent(parent, NewMessageTextActivity.class);

        intent.putExtra("is_need_send_contact", isNeedGroupSelect());
        intent.putExtra("selected_group_id", getCurrentGroup().getId());
        intent.putExtra("SELECTED_ITEM_NAME", selectUserIds);
        parent.startActivityForResult(intent, Constant.NEW_MESSAGE_REQUEST);
    }

    /**
     * Same launcher choice and extras as startSendText, but it opens the task composer.
     */
    public void createTask(Activity parent, String selectUserIds) {
        if (customActivity != null)
            parent = customActivity;
        else if (mCircleActivity != null)
            parent = mCircleActivity;

        Intent intent = new Intent(parent, NewMessageTaskActivity.class);
        intent.putExtra("is_need_send_contact", isNeedGroupSelect());
        intent.putExtra("selected_group_id", getCurrentGroup().getId());
        intent.putExtra("SELECTED_ITEM_NAME", selectUserIds);

        parent.startActivityForResult(intent, Constant.NEW_MESSAGE_REQUEST);
    }


    /**
     * Same launcher choice and extras as startSendText, but it opens the action composer.
     */
    public void setupActivity(Activity parent, String selectUsrIds) {
        if (customActivity != null)
            parent = customActivity;
        else if (mCircleActivity != null)
            parent = mCircleActivity;

        Intent intent = new Intent(parent, NewMessageActionActivity.class);
        intent.putExtra("is_need_send_contact", isNeedGroupSelect());
        intent.putExtra("selected_group_id", getCurrentGroup().getId());
        intent.putExtra("SELECTED_ITEM_NAME", selectUsrIds);
        parent.startActivityForResult(intent, Constant.NEW_MESSAGE_REQUEST);
    }

    /**
     * Same launcher choice and extras as startSendText, but it opens the poll composer.
     */
    public void poll(Activity parent, String selectUserIds) {
        if (customActivity != null)
            parent = customActivity;
        else if (mCircleActivity != null)
            parent = mCircleActivity;
        Intent intent = new Intent(parent, NewMessagePollActivity.class);
        intent.putExtra("is_need_send_contact", isNeedGroupSelect());
        intent.putExtra("selected_group_id", getCurrentGroup().getId());
        intent.putExtra("SELECTED_ITEM_NAME", selectUserIds);
        parent.startActivityForResult(intent, Constant.NEW_MESSAGE_REQUEST);
    }

    /**
     * Forwards the code to the listener set through the package-private setter and does nothing
     * when no listener is set.
     */
    public void switchNetwork(int network_code) {
        if (networkSwitchListener != null)
            networkSwitchListener.switchNetwork(network_code);
    }

    /**
     * Unlike the other launchers, this one always asks for group selection and sends no group id.
     * The item-name extra is a localized string resolved from the caller's activity, even when
     * another activity does the launching. It also sets unReadRefresh to true.
     */
    public void shareToCircle(Activity parent) {
        Activity target = parent;
        if (customActivity != null)
            target = customActivity;
        else if (mCircleActivity != null)
            target = mCircleActivity;
        Intent intent = new Intent(target, NewMessageTextActivity.class);

        intent.putExtra("is_need_send_contact", true);
        intent.putExtra("SELECTED_ITEM_NAME", parent.getString(R.string.mx_top_right_circle_message));
        intent.putExtra("unReadRefresh", true);
        target.startActivityForResult(intent, Constant.NEW_MESSAGE_REQUEST);
    }

    public CirclePopCenter getCirclePopCenter() {
        return circlePopCenter;
    }

    public void setCustomActivity(Activity activity) {
        customActivity = activity;
    }

    public Activity getCustomActivity() {
        return customActivity;
    }

    /**
     * Stores the group as current, then builds a new MXCircleGroup for the listener. A
     * post-limited group is postable only if the current identity's id, written as a decimal
     * string, appears in can_post_user_ids; for example, id 42 is looked up as "42". Groups
     * without the limit are always postable. The main flag is not copied here, unlike in
     * getJoinedGroup.
     */
    void onGroupupdate(GroupPO group) {
        currentGroup = group;
        MXCircleGroup targetGroup = new MXCircleGroup();
        if (group.isLimit_post()) {
            String current_user_id = Integer.toString(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());

            if (group.getCan_post_user_ids().contains(current_user_id)) {
                targetGroup.setIsUnLimitPost(true);
            } else {
                targetGroup.setIsUnLimitPost(false);
            }
        } else {
            targetGroup.setIsUnLimitPost(true);
        }
        targetGroup.setName(group.getName());
        targetGroup.setGroupId(group.getId());
        targetGroup.setType(group.getGroup_type());
        if (onGroupChangeListener != null)
            onGroupChangeListener.onGroupChange(targetGroup);
    }

    GroupPO getSwitchGroup() {
        return switchGroup;
    }

    void setSwitchGroup(GroupPO group) {
        switchGroup = group;
    }

    GroupPO getTypeAllGroup() {
        // The field is rebuilt on every call, so callers each get a fresh object rather than a
        // shared one.
        typeAllGroup = new GroupPO();
        // With the single-circle flag on, the result is the joined group named after the
        // all-members string, which is null if no joined group matches.
        if (applicationContext != null && ResourceUtil.getConfBoolean(applicationContext, "mx_show_single_circle", false)) {
            typeAllGroup = getTypeAllMembersGroup();
        } else {
            // Otherwise a synthetic group with id -1 is built; it gets a localized name only when
            // the application context is known.
            typeAllGroup = new GroupPO();
            typeAllGroup.setId(ALL_GROUP_ID);
            if (applicationContext != null) {
                typeAllGroup.setName(applicationContext.getString(R.string.mx_work_circle_group_all));
            }
        }
        return typeAllGroup;
    }

    /**
     * Walks the joined group ids in order and looks each one up in the cached group map. It
     * returns the first group whose name equals the localized "all members" string, after renaming
     * that group object to the work-circles string. It returns null when there is no user or
     * identity, or when nothing matches.
     */
    public GroupPO getTypeAllMembersGroup() {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            List<String> joinedGroupIds = user.getCurrentIdentity().getJoined_groups();
            HashMap<String, GroupPO> allGroups = MXCacheManager.getInstance().cachedGroups();
            for (String id : joinedGroupIds) {
                GroupPO groupPO = allGroups.get(id);
                if (groupPO != null && groupPO.getName().equals(applicationContext.getResources().getString(R.string.circle_all_members))) {
                    String groupAllName = applicationContext.getResources().getString(R.string.mx_work_circles);
                    groupPO.setName(groupAllName);
                    return groupPO;
                }
            }
        }
        return null;
    }

    /**
     * Lazily defaults to the all-group, so a screen that never received a group update still has
     * an id to pass to the composers.
     */
    GroupPO getCurrentGroup() {
        if (currentGroup == null)
            currentGroup = getTypeAllGroup();
        return currentGroup;
    }

    /**
     * Reads the field directly rather than through getCurrentGroup, so currentGroup must already
     * be set by getCurrentGroup, onGroupupdate or setCurrentMessageQueryType.
     */
    boolean isCurrentTypeAllGroup() {
        return currentGroup.getId() == ALL_GROUP_ID;
    }

    void setCirclePopCenter(CirclePopCenter circlePopCenter) {
        this.circlePopCenter = circlePopCenter;
    }

    /**
     * Stores the new data before notifying, so a listener that calls getCirclePopCenter sees the
     * same object it was given.
     */
    void onCirclePopCenterChange(CirclePopCenter newPopCenter) {
        setCirclePopCenter(newPopCenter);
        if (onCirclePopCenterUpdateListener != null) {
            onCirclePopCenterUpdateListener.onChange(newPopCenter);
        }
    }

    MessageQueryType getCurrentMessageQueryType() {
        return currentMessageQueryType;
    }

    /**
     * With the single-circle flag on, the stored type is forced to the group message list whatever
     * is passed. The group reset below tests the argument, not the stored type: passing
     * my-attention under single-circle stores the group-list type but still resets the current
     * group to the all-group.
     */
    void setCurrentMessageQueryType(MessageQueryType currentMessageQueryType) {

        if (applicationContext != null && ResourceUtil.getConfBoolean(applicationContext, "mx_show_single_circle", false)) {
            this.currentMessageQueryType = MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST;
        } else {
            this.currentMessageQueryType = currentMessageQueryType;
        }

        if (currentMessageQueryType == MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION)
            currentGroup = getTypeAllGroup();
    }

    /**
     * 判断是否需要包含群的选择，例如发布图文是否需要区分可见群，如果是-1的话，表示所有可见
     */
    boolean isNeedGroupSelect() {
        // True only for my-attention, so under the single-circle flag every composer receives
        // false for "is_need_send_contact".
        return (currentMessageQueryType == MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
    }


    /**
     * Matches by the thread id of each message item, not by object identity. List entries without
     * an item are skipped. A message without an item, or an empty list, gives false.
     */
    public boolean containsMessage(ArrayList<MessagePO> allTradarmws, MessagePO message) {
        if (message.getMessageItemPO() == null)
            return false;
        for (MessagePO tmp : allTradarmws) {
            if (tmp.getMessageItemPO() == null)
                continue;
            if (tmp.getMessageItemPO().getThread_id() == message.getMessageItemPO().getThread_id())
                return true;
        }
        return false;
    }

    /**
     * Returns the first entry whose item has the given thread id, or null if none does; entries
     * without an item are skipped.
     */
    public MessagePO getMessageByThreadId(ArrayList<MessagePO> allThradarmws, int thread_id) {
        for (MessagePO tmp : allThradarmws) {
            if (tmp.getMessageItemPO() == null)
                continue;
            if (tmp.getMessageItemPO().getThread_id() == thread_id)
                return tmp;
        }
        return null;
    }

    /**
     * Builds a map keyed by group id from the current identity's joined group ids. Ids that are
     * missing from the group cache are skipped, and duplicate ids collapse into one entry. The map
     * is empty when there is no user or identity. Posting rights follow the same can_post_user_ids
     * rule as onGroupupdate, and the main flag is also copied.
     */
    public Map<Integer, MXCircleGroup> getJoinedGroup() {
        Map<Integer, MXCircleGroup> groups = new HashMap<>();
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            List<String> joinedGroupIds = user.getCurrentIdentity().getJoined_groups();
            HashMap<String, GroupPO> allGroups = MXCacheManager.getInstance().cachedGroups();
            for (String id : joinedGroupIds) {
                GroupPO groupPO = allGroups.get(id);
                if (groupPO != null) {
                    MXCircleGroup targetGroup = new MXCircleGroup();
                    if (groupPO.isLimit_post()) {
                        String current_user_id = Integer.toString(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());

                        if (groupPO.getCan_post_user_ids().contains(current_user_id)) {
                            targetGroup.setIsUnLimitPost(true);
                        } else {
                            targetGroup.setIsUnLimitPost(false);
                        }
                    } else {
                        targetGroup.setIsUnLimitPost(true);
                    }
                    targetGroup.setGroupId(groupPO.getId());
                    targetGroup.setName(groupPO.getName());
                    targetGroup.setMain(groupPO.isMain());
                    targetGroup.setType(groupPO.getGroup_type());
                    groups.put(groupPO.getId(), targetGroup);
                }
            }

        }
        return groups;
    }

    /**
     * Receives the new pop-center data each time onCirclePopCenterChange runs.
     */
    public interface OnCirclePopCenterUpdateListener {
        void onChange(CirclePopCenter popCenter);
    }

    /**
     * Receives a newly built group summary on every onGroupupdate call.
     */
    public interface OnGroupChangeListener {
        void onGroupChange(MXCircleGroup group);
    }

    public interface ReplyMessageDeleteListener {
        void onDelete();
    }

    public interface OnSearchClickListener {
        void onSearchClick();
    }

    /**
     * Carries a message type, a user id and a message id, all as strings.
     */
    public interface OnUserCircleEventListenner {
        void onUserEvent(String messageType, String userId, String messageId);
    }

    /**
     * Creates a text message in sourceGroupId with the link and url, passing null for every other
     * argument. The view callback is built with the warning title and in-progress strings. On
     * success it sends a broadcast with the home-refresh action through the callback's mContext,
     * then calls onSuccess. On failure the base handling runs first, then onFail. The callback
     * argument must not be null, because both paths call it.
     */
    public void shareToCircle(final Context context, int sourceGroupId, ShareLink link, String url, final MXApiCallback callback) {
        WBMessageService service = new WBMessageService();
        service.createTextMessage(sourceGroupId, null, link, url, null, null, new WBViewCallBack(context, false, context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void success(Object response) {
                Intent intent = new Intent("com.welbefen.refreshhome");
                mContext.sendBroadcast(intent);
                callback.onSuccess();
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                callback.onFail(error);
            }
        });
    }

    /**
     * The current user and identity must both exist, though only the account id is used to find
     * the per-account client settings. The local clientSettings hides the field of the same name,
     * which this method leaves unchanged. Any missing piece gives false.
     */
    public boolean isCreateGroupActionEnabled() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int currentAccountId = currentUser.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(currentAccountId);
            if (null == clientSettings) {
                return false;
            } else {
                return clientSettings.isCreate_group_action();
            }
        } else {
            return false;
        }
    }

    /**
     * Same lookup and false fallbacks as isCreateGroupActionEnabled, reading the
     * allow_create_topic setting.
     */
    public boolean isAllowCreateTopicEnabled() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int currentAccountId = currentUser.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(currentAccountId);
            if (null == clientSettings) {
                return false;
            } else {
                return clientSettings.isAllow_create_topic();
            }
        } else {
            return false;
        }
    }

    /**
     * Same lookup and false fallbacks, reading the allow_others_add_topic setting.
     */
    public boolean isAllowOthersAddTopicEnabled() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int currentAccountId = currentUser.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(currentAccountId);
            if (null == clientSettings) {
                return false;
            } else {
                return clientSettings.isAllow_others_add_topic();
            }
        } else {
            return false;
        }
    }

    /**
     * Same lookup and false fallbacks, reading the show_button_share setting.
     */
    public boolean isShowShareIcon() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int currentAccountId = currentUser.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(currentAccountId);
            if (null == clientSettings) {
                return false;
            } else {
                return clientSettings.isShow_button_share();
            }
        } else {
            return false;
        }
    }

    /**
     * Same lookup and false fallbacks, reading the show_button_topic setting.
     */
    public boolean isShowTopicIcon() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int currentAccountId = currentUser.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(currentAccountId);
            if (null == clientSettings) {
                return false;
            } else {
                return clientSettings.isShow_button_topic();
            }
        } else {
            return false;
        }
    }

    /**
     * Same lookup and false fallbacks, reading the show_button_report setting.
     */
    public boolean isShowReportIcon() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int currentAccountId = currentUser.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(currentAccountId);
            if (null == clientSettings) {
                return false;
            } else {
                return clientSettings.isShow_button_report();
            }
        } else {
            return false;
        }
    }

    /**
     * Same lookup and false fallbacks, reading the display_after_reported setting.
     */
    public boolean isDisplayReported() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int currentAccountId = currentUser.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(currentAccountId);
            if (null == clientSettings) {
                return false;
            } else {
                return clientSettings.isDisplay_after_reported();
            }
        } else {
            return false;
        }
    }

    /**
     * Same lookup and false fallbacks, reading the private_group_allow_at_all setting.
     */
    public boolean isShowGroupAllowAtAll() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int currentAccountId = currentUser.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(currentAccountId);
            if (null == clientSettings) {
                return false;
            } else {
                return clientSettings.isPrivate_group_allow_at_all();
            }
        } else {
            return false;
        }
    }


    /**
     * Only stored here and handed back by the getter; this class never invokes it.
     */
    private OnSearchClickListener searchClickListener;

    public void setSearchClickListener(OnSearchClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    public OnSearchClickListener getSearchClickListener() {
        return searchClickListener;
    }


    /**
     * Returns -1 when the user, identity or client settings are missing; otherwise it returns the
     * configured max_circle_words value unchanged.
     */
    public int getMaxCircleWords(){
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int currentAccountId = currentUser.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(currentAccountId);
            if (null == clientSettings) {
                return -1;
            } else {
                return clientSettings.getMax_circle_words();
            }
        } else {
            return -1;
        }
    }


    /**
     * Takes a context and returns a boolean; this class only stores it through setBackListener and
     * never calls it.
     */
    public interface HomeScreenBackListener {
        boolean onBack(Context context);
    }
}
