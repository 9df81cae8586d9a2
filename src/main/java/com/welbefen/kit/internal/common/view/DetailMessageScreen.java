/*
 * Shows a pull-to-refresh list of circle messages for one person and query type, using an
 * XListView and a MessageAdapter inflated from a layout and fed by WBMessageService. The caller
 * passes in the loading spinner and the empty-state view, then calls init, which shows the spinner
 * and runs onRefresh; later pulls arrive through the IXListViewListener callbacks onRefresh and
 * onLoadMore. Both loads fetch ten messages, merge them into the adapter, drop messages from
 * groups the current identity has not joined, sort, and finish in onLoad, which toggles load-more
 * and the empty view. The adapter reports delete, share, option and attachment taps back through
 * MessageChangeListener, and each tap opens a pop menu anchored to the bottom of the list.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.CircleMessageEventListener;
import com.welbefen.kit.internal.circle.CircleShareSender;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.circle.adapter.MessageAdapter;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.common.view.pop.AttachClickPopMenu;
import com.welbefen.kit.internal.common.view.pop.MessageOptionPopMenu;
import com.welbefen.kit.internal.common.view.pop.SharePopMenu;
import com.welbefen.kit.internal.common.view.pop.WorkCirclePopMenu;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

public class DetailMessageScreen extends RelativeLayout implements IXListViewListener, MessageChangeListener {
    private XListView list;
    MessageAdapter adapter;
    /**
     * Adapter count taken at the start of onLoadMore; the new page is inserted at this index so it
     * follows the rows already shown.
     */
    int currentSize = 0;
    /**
     * Paging cursor holding the smallest message id seen so far; -1 means no cursor yet, and
     * onRefresh resets it to that.
     */
    int older_than = -1;
    /**
     * Group filter sent with every message request and returned by getGroupID; it starts at -1.
     */
    int groupId = -1;
    int personId;
    WBMessageService service = new WBMessageService();
    ProgressBar firstloading;
    LinearLayout nodata;
    Context context;
    private WorkCirclePopMenu popMenu;
    private SharePopMenu sharePopMenu;
    private MessageOptionPopMenu optionPopMenu;
    /**
     * Set by init and sent with every request, so init has to run before any refresh or load-more.
     */
    MessageQueryType type;

    /**
     * Draws the watermark behind the list scaled by screen density, and keeps load-more disabled
     * until onLoad finds at least one message. The spinner and the empty view belong to the
     * caller; this class only toggles their visibility.
     */
    public DetailMessageScreen(Context ctx, ProgressBar firstloading, LinearLayout nodata) {
        super(ctx);
        this.context = ctx;
        this.firstloading = firstloading;
        this.nodata = nodata;
        View view = LayoutInflater.from(ctx).inflate(R.layout.mx_contact_message_screen, null);

        list = (XListView) view.findViewById(R.id.xlist);
        DisplayMetrics mDisplayMetrics = WindowUtils.getDisplayMetrics(ctx);
        WBSysUtils.showWatermarkBackground(list, mDisplayMetrics.density);
        adapter = new MessageAdapter(ctx, this);
        list.setPullLoadEnable(false);
        list.setAdapter(adapter);
        list.setXListViewListener(this);

        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Stores the query target, shows the spinner and loads the first page; onLoad or the failure
     * path hides the spinner again.
     */
    public void init(int person_id, MessageQueryType type) {
        this.personId = person_id;
        this.type = type;
        firstloading.setVisibility(View.VISIBLE);
        onRefresh();

    }

    public MessageAdapter getAdapter() {
        return adapter;
    }

    public ArrayList<MessagePO> getMessages() {
        return adapter.getMessages();
    }

    public int getGroupID() {
        return this.groupId;
    }

    /**
     * Redraws after a change made inside the adapter, then saves the circle refresh mark and the
     * total-unread mark, keyed by the current identity id as a string.
     */
    @Override
    public void messageDataChange(Object object) {
        adapter.notifyDataSetChanged();
        MXContext.getInstance().saveCircleRefreshMark();
        //更新total unread mark time
        MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(
                String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()));
    }

    /**
     * Ends both pull states and stamps the refresh time, formatted with a string resource. The
     * empty view and load-more are updated only while this view is shown, so a hidden screen keeps
     * its previous state.
     */
    private void onLoad() {
        firstloading.setVisibility(View.GONE);
        list.stopRefresh();
        list.stopLoadMore();
        String time = WBSysUtils.getNowTime(context.getString(R.string.mx_refresh_format_m_d));
        list.setRefreshTime(time);
        if (!this.isShown()) {
            return;
        }
        if (adapter.getCount() > 0) {
            list.setPullLoadEnable(true);
            nodata.setVisibility(View.GONE);
        } else {
            list.setPullLoadEnable(false);
            nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for the newest ten messages with no cursor. On success the adapter contents are
     * replaced before filtering and sorting; on failure only the spinner and the refresh state are
     * cleared, so the old list stays on screen.
     */
    @Override
    public void onRefresh() {
        older_than = -1;
        service.getMessageList(type, groupId, personId, -1, -1, -1, null, null, 10,
                new WBViewCallBack(context) {
                    @Override
                    public void success(Object object) {
                        @SuppressWarnings("unchecked")
                        ArrayList<MessagePO> messages = (ArrayList<MessagePO>) object;
                        adapter.replaceAll(messages);
                        removeUnJoinedGroupMessage(messages);
                        adapter.sort();
                        adapter.notifyDataSetChanged();
                        onLoad();
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        firstloading.setVisibility(View.GONE);
                        list.stopRefresh();
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // The cursor comes from the last adapter row only when none is held yet; e.g. after a
        // refresh that left ten rows whose last id is 41, the request sends 41.
        currentSize = adapter.getCount();
        if (currentSize > 0 && older_than == -1) {
            older_than = ((MessagePO) adapter.getItem(currentSize - 1)).getMessageItemPO().getId();
        } else if (currentSize == 0) {
            older_than = -1;
        }

        service.getMessageList(type, groupId, personId, -1, older_than, -1, null, null, 10,
                new WBViewCallBack(context) {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void success(Object object) {
                        ArrayList<MessagePO> messages = (ArrayList<MessagePO>) object;
                        if (messages != null && !messages.isEmpty()) {
                            // Lowers the cursor to the smallest id in the page, so a page with ids
                            // 40 down to 31 moves older_than from 41 to 31 for the next call.
                            for (MessagePO m : messages) {
                                int id = m.getMessageItemPO().getId();
                                if (id < older_than) {
                                    older_than = id;
                                }
                            }
                            // Rows already loaded stay in front, then the same filter and sort as
                            // in refresh run over the whole adapter.
                            adapter.addAll(currentSize, messages);
                            removeUnJoinedGroupMessage(messages);
                            adapter.sort();
                            adapter.notifyDataSetChanged();
                            onLoad();
                        } else {
                            firstloading.setVisibility(View.GONE);
                            list.stopRefresh();
                            list.stopLoadMore();
                            list.setPullLoadEnable(false);
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        list.stopLoadMore();
                    }
                });
    }

    /**
     * Filters the adapter's whole list, not just the new page, against the current identity's
     * joined group ids, compared as strings; e.g. a message in group 7 stays only if "7" is in
     * that list. Removals are gathered first so the list is not changed while it is being
     * iterated. With no current user or identity, nothing is removed.
     */
    private void removeUnJoinedGroupMessage(ArrayList<MessagePO> messages) {
        ArrayList<MessagePO> removeMessages = new ArrayList<MessagePO>();
        ArrayList<MessagePO> currentMessages = this.adapter.getMessages();
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        List<String> group_ids = userAccount.getCurrentIdentity().getJoined_groups();
        for (MessagePO message : currentMessages) {
            if (!group_ids.contains(String.valueOf(message.getGroupPO().getId()))) {
                removeMessages.add(message);
            }
        }
        adapter.removeAll(removeMessages);
    }

    @Override
    public void messageRemoved(final MessagePO message) {
        // A new menu is built for each tap. The delete request is sent only when the menu reports
        // a change, and the row is removed locally only after the server call succeeds.
        popMenu = new WorkCirclePopMenu(context);
        popMenu.setDataChangedListener(new WorkCirclePopMenu.DataChangedListener() {
            @Override
            public void updateDataAfterChange() {
                // The callback receives the warning title and the in-progress text while the
                // delete runs.
                service.deleteMessage(message.getMessageItemPO().getId(), new WBViewCallBack(context, true,
                        context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(
                        R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object object) {
                        adapter.remove(message);
                        adapter.notifyDataSetChanged();
						MXContext.getInstance().saveCircleRefreshMark();
                        //更新total unread mark time
                        MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(
                                String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity()
                                        .getId()));
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                });
            }
        });
        // 判断是否正在显示
        if (!popMenu.isShowing()) {
            // 显示窗口
            this.popMenu.showAtLocation(list, Gravity.BOTTOM, 0,
                    WBSysUtils.getSoftButtonsBarSizePort((Activity) context));
        }
    }

    /**
     * Deletes only the reply, by its own item id. On success the reply is taken off its parent's
     * reply list and the parent's update count goes down by one.
     */
    @Override
    public void messageReplyRemoved(final MessagePO message, final MessagePO reply) {
        popMenu = new WorkCirclePopMenu(context);
        popMenu.setTitle(R.string.mx_work_circle_delete_message_reply);
        popMenu.setDataChangedListener(new WorkCirclePopMenu.DataChangedListener() {
            @Override
            public void updateDataAfterChange() {
                service.deleteMessage(reply.getMessageItemPO().getId(), new WBViewCallBack(context, true,
                        context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(
                        R.string.mx_warning_dialog_in_progress)) {

                    @Override
                    public void success(Object object) {
                        message.getReplyList().remove(reply);
                        WBThreadStatusPO status = message.getThreadVO().getStats();
                        int updates = status.getUpdates() - 1;
                        // Floors the count at zero, so a count of 0 stays 0 instead of becoming
                        // -1.
                        if (updates >= 0) {
                            status.setUpdates(updates);
                        } else {
                            status.setUpdates(0);
                        }
                        adapter.notifyDataSetChanged();
						MXContext.getInstance().saveCircleRefreshMark();
                        //更新total unread mark time
                        MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(
                                String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity()
                                        .getId()));
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                });
            }
        });

        // 判断是否正在显示
        if (!popMenu.isShowing()) {
            // 显示窗口
            this.popMenu.showAtLocation(list, Gravity.BOTTOM, 0,
                    WBSysUtils.getSoftButtonsBarSizePort((Activity) context));
        }
    }

    @Override
    public void messageShare(MessagePO message) {
        // Sharing is delegated to a CircleShareSender for this message; the context must be an
        // Activity, both for the sender and for the soft-button offset.
        sharePopMenu = new SharePopMenu(this.context);
        sharePopMenu.setShareDataListener(new CircleShareSender((Activity) context, message));
        // 判断是否正在显示
        if (!sharePopMenu.isShowing()) {
            // 显示窗口
            this.sharePopMenu.showAtLocation(list, Gravity.BOTTOM, 0,
                    WBSysUtils.getSoftButtonsBarSizePort((Activity) context));
        }
    }

    @Override
    public void messageMoreOption(final MessagePO message) {
        // The menu gets the current identity id and an event listener bound to this message and
        // back to this screen.
        optionPopMenu = new MessageOptionPopMenu(context, MXCacheManager.getInstance().getCurrentUser()
                .getCurrentIdentity().getId(), message, new CircleMessageEventListener(context, message, this));
        // 判断是否正在显示
        if (!optionPopMenu.isShowing()) {
            // 显示窗口
            this.optionPopMenu.showAtLocation(list, Gravity.BOTTOM, 0,
                    WBSysUtils.getSoftButtonsBarSizePort((Activity) context));
        }
    }

    @Override
    public void onMessageAttachClick(final WBNormalMessageAttachmentPO attachment, final int type,
                                     final int position) {
        // Passes the tapped attachment, its type and its position straight to the menu; this
        // screen keeps no reference to it.
        AttachClickPopMenu menu = new AttachClickPopMenu(context, attachment, type, position);
        // 判断是否正在显示
        if (!menu.isShowing()) {
            // 显示窗口
            menu.showAtLocation(list, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort((Activity) context));
        }
    }

    @Override
    public void onScrollTo(MessagePO mpo) {
    }
}
