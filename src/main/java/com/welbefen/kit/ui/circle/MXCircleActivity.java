/*
 * Shows a scrolling feed of circle message threads for the signed-in user, filtered to one group
 * or to all groups, and handles the actions taken on that feed. onCreate takes the group and query
 * type from the shared CircleManager, builds the group-switch pop, and fills the list through
 * initMessageList: cached items first, then the network. Pull-to-refresh runs onRefresh, which
 * derives cursors from the adapter's items, merges the reply and marks one thread as new.
 * Load-more runs onLoadMore, which appends older pages. Broadcasts, group switches, activity
 * results and network switches re-enter these same paths. Each network callback first checks that
 * the identity has not changed, and each change is written back through cacheMessageList.
 */
package com.welbefen.kit.ui.circle;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CirclePopCenter;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.CircleMessageEventListener;
import com.welbefen.kit.internal.circle.CircleShareSender;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.circle.adapter.MessageAdapter;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserGroupCategory;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.common.view.pop.AttachClickPopMenu;
import com.welbefen.kit.internal.common.view.pop.MessageOptionPopMenu;
import com.welbefen.kit.internal.common.view.pop.SharePopMenu;
import com.welbefen.kit.internal.common.view.pop.WorkCirclePopMenu;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.WBGroupService;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.mail.widget.SlidingMenu;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the listener for the list's refresh and load-more gestures and for the adapter's
 * message events. The adapter, the manager's current group and query type, and currentUserInfo are
 * shared by every path below.
 */
public class MXCircleActivity extends BaseActivity implements IXListViewListener, MessageChangeListener {

	/**
	 * On RESULT_OK, onActivityResult creates a group from the returned "group_name" and the chosen
	 * contacts.
	 */
	public static final int REQUEST_NEW_GROUP_CODE = 10001;

	/**
	 * On RESULT_OK with "need_reload" set, onActivityResult drops the quit group from the user and
	 * reloads the all-groups feed.
	 */
	public static final int REQUEST_CHANGE_GROUP_CODE = 10002;

	/**
	 * Handled together with the message request codes: the result is passed to
	 * WBSysUtils.messageChange, then the list is redrawn and cached.
	 */
	public static final int REQUEST_POST_ERROR = 10003;

	private XListView xlist;

	private MessageAdapter adapter;

	/**
	 * Message id of the adapter's first item, recomputed on every refresh that is not in thread
	 * mode.
	 */
	private int mFirstMessageId;

	/**
	 * Adapter count when load-more was requested. The returned page is inserted at this index.
	 */
	private int currentSize = 0;

    /**
     * Message id of the adapter's last item, sent as the older-than cursor. It is -1 when the list
     * is empty.
     */
    private int older_than = -1;

	private LinearLayout search_btn;

	private WBMessageService messageService;

	private UserAccount currentUserInfo;

	private CircleManager circleManager;

	private ImageView nodata;
	
	private ImageView circle_delete;

	private WorkCirclePopMenu popMenu;

	private MessageOptionPopMenu optionPopMenu;

	private SharePopMenu sharePopMenu;

	private BroadcastReceiver refreshBroadcastReceiver;

    private RelativeLayout headerContainer;

	/**
	 * Network id of the identity the feed was loaded for. onResume compares it with the cached
	 * user to detect a network switch.
	 */
	private int currentNetId = 0;
    
    /**
     * The single item onRefresh last flagged as new. Its flag is cleared when a message-related
     * activity result comes back.
     */
    private MessagePO markNewMessage=null;
	
    private RelativeLayout rootLayout;

	private SlidingMenu slidingMenu;

	private DrawerLayout drawerLayout;

	/**
	 * Time of the last configuration change that was acted on, used for the one-second debounce.
	 */
	private long lastTimeClick = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches super.onKeyDown. The manager's back listener decides, and without one
		// the key is reported as not handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			CircleManager.HomeScreenBackListener backListener = circleManager
					.getBackListener();
			if (backListener != null) {
				return backListener.onBack(this);
			} else {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        circleManager = MXUIEngine.getInstance().getCircleManager();
        if(circleManager!=null){
            circleManager.setActivity(this);
        }

		currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

		rootLayout =(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_tab_circle, null);
		setContentView(rootLayout);

		// A pending switch group is consumed once: it is cleared, and the feed opens on that
		// group's message list. Otherwise the "my attention" feed opens on the manager's current
		// group.
		GroupPO switchGroup = circleManager.getSwitchGroup();
		if (switchGroup != null) {
			circleManager.setSwitchGroup(null);
			circleManager.setCurrentMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST);
			circleManager.onGroupupdate(switchGroup);
		} else {
			circleManager.setCurrentMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
			circleManager.onGroupupdate(circleManager.getCurrentGroup());
		}

		nodata = (ImageView) rootLayout.findViewById(R.id.nodata);
		circle_delete=(ImageView) rootLayout.findViewById(R.id.circle_delete);
		currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();

		search_btn = (LinearLayout) rootLayout
				.findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MXCircleActivity.this,
						CircleSearchActivity.class);
				startActivity(i);
			}
		});

		// With the mx_tab_search_show_header config flag true, the inline button is hidden. The
		// listener registered with the manager below opens the same search screen.
		if (ResourceUtil.getConfBoolean(this, "mx_tab_search_show_header",
				false)) {
			search_btn.setVisibility(View.GONE);
		} else {
			search_btn.setVisibility(View.VISIBLE);
		}

		circleManager
				.setSearchClickListener(new CircleManager.OnSearchClickListener() {
					@Override
					public void onSearchClick() {
						Intent i = new Intent(MXCircleActivity.this,
								CircleSearchActivity.class);
						startActivity(i);
					}
				});

		messageService = new WBMessageService();

        // The pop is built on the manager's custom activity when one is set, otherwise on this
        // activity. It is stored in the manager, which initMePop reads later.
        Activity customActivity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
           CirclePopCenter circlePop = null;
           if (customActivity != null) {
               circlePop = new CirclePopCenter(customActivity, LayoutInflater.from(MXCircleActivity.this).inflate(R.layout.mx_pop_work_circle, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
           } else {
               circlePop = new CirclePopCenter(MXCircleActivity.this, LayoutInflater.from(MXCircleActivity.this).inflate(R.layout.mx_pop_work_circle, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
           }
        circleManager.setCirclePopCenter(circlePop);

		xlist = (XListView) rootLayout.findViewById(R.id.xlist);
		// Load-more stays off until onLoad finds at least one item.
		xlist.setPullLoadEnable(false);
		adapter = new MessageAdapter(this, this);
		xlist.stopRefresh();
		xlist.setAdapter(adapter);
		xlist.setXListViewListener(this);

		WBSysUtils.showWatermarkBackground(xlist, WindowUtils.getDisplayMetrics(this).density);

		// The cache key and the stale-response checks both depend on the current identity's id.
		if (currentUserInfo != null)
			initMessageList(currentUserInfo.getCurrentIdentity().getId());

		initMePop();

		// Three actions drive reloads: a forced refresh, a home refresh, and a user-info change
		// that reconciles the current group with the user's memberships.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welbefen.refreshhome");
		intentFilter.addAction("com.welbefen.refreshUserInfo");
		intentFilter.addAction("com.welbefen.forcerefresh");

		refreshBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(
						"com.welbefen.forcerefresh")) {
					xlist.setSelection(0);
					onRefresh();
				} else if (intent.getAction().equals(
						"com.welbefen.refreshhome")) {

					// A pending switch group is left for onResume to apply, so no refresh happens
					// here.
					if(circleManager!=null&&circleManager.getSwitchGroup()!=null){
						return;
					}

					xlist.setSelection(0);
					onRefresh();

				} else if (intent.getAction().equals(
						"com.welbefen.refreshUserInfo")) {

					currentUserInfo = MXCacheManager.getInstance()
							.getCurrentUser();

					CirclePopCenter circlePop = circleManager
							.getCirclePopCenter();

					if (circlePop != null) {
						if (circlePop.isShowing()) {
							circlePop.dismiss();
						}
					}

                    Activity customActivity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
                    if (customActivity != null) {
                        new CirclePopCenter(customActivity, LayoutInflater.from(MXCircleActivity.this).inflate(R.layout.mx_pop_work_circle, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    } else {
                        new CirclePopCenter(MXCircleActivity.this, LayoutInflater.from(MXCircleActivity.this).inflate(R.layout.mx_pop_work_circle, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    }

					initMePop();

					// All-groups feed: only local pruning is done. Single group: a joined group is
					// pruned and then updated from the cached groups, and a public group is only
					// pruned. A private group the user no longer belongs to is emptied and shows
					// circle_delete instead of the no-data image.
					if (circleManager.isCurrentTypeAllGroup()) {
						refreshCurrentMessages();
					} else {
						List<String> groups = currentUserInfo
								.getCurrentIdentity().getJoined_groups();
						GroupPO currentGroup = circleManager.getCurrentGroup();

						if (groups != null
								&& !groups.isEmpty()
								&& groups.contains(String.valueOf(currentGroup
										.getId()))) {

							refreshCurrentMessages();

                            GroupPO temGroup = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(currentGroup.getId()));
                            if(temGroup!=null){
                                circleManager.onGroupupdate(temGroup);
                            }

						} else {

							if (currentGroup.isPublic_group()) {
								refreshCurrentMessages();
							} else {

								// No request is sent here. The spinners are stopped by hand and
								// load-more is turned off for the emptied list.
								adapter.clear();
						        adapter.notifyDataSetChanged();

								xlist.stopRefresh();
								xlist.stopLoadMore();

								String nowTime = WBSysUtils.getNowTime(
										MXCircleActivity.this.getString(R.string.mx_refresh_format_m_d));
								xlist.setRefreshTime(nowTime);
								xlist.setPullLoadEnable(false);
								nodata.setVisibility(View.GONE);
								circle_delete.setVisibility(View.VISIBLE);
							}
						}
					}

				}
			}
		};

        // Passing a broadcast permission means only senders holding that permission can deliver
        // these actions.
        registerReceiver(refreshBroadcastReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);
        // The feed was just loaded, so the refresh mark is cleared. onResume refreshes only when
        // this mark and the unread mark are both set.
        MXContext.getInstance().clearCircleRefreshMark();

               initHeaderView();
	}
	
              /**
               * The manager may supply a header view. It is detached from any earlier parent
               * first, because Android throws when a view that already has a parent is added
               * again.
               */
              private void initHeaderView(){
                   headerContainer = (RelativeLayout) rootLayout.findViewById(R.id.view_header);
                   View headerView = circleManager.getHeaderView();
		
			if(headerView!=null){
				headerContainer.removeAllViews();
				ViewGroup.LayoutParams headerParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if(headerView.getParent()!=null){
                    ((ViewGroup)headerView.getParent()).removeView(headerView);
				}
				headerContainer.addView(headerView, headerParam);
			}
		}

	/**
	 * Ends both spinners and stamps the refresh time. It then uses the adapter count to toggle
	 * load-more and the no-data image, and always hides circle_delete.
	 */
	private void onLoad() {
		xlist.stopRefresh();
		xlist.stopLoadMore();
		String nowTime = WBSysUtils.getNowTime(MXCircleActivity.this.getString(R.string.mx_refresh_format_m_d));
		xlist.setRefreshTime(nowTime);

		if (adapter.getCount() > 0) {
			xlist.setPullLoadEnable(true);
			nodata.setVisibility(View.GONE);
			circle_delete.setVisibility(View.GONE);
		} else {
			xlist.setPullLoadEnable(false);
			nodata.setVisibility(View.VISIBLE);
			circle_delete.setVisibility(View.GONE);
		}
	}

    /**
     * Acts only when the unread mark for the current identity is set: it clears the mark and
     * dispatches an unseen update with false.
     */
    public void clearUnreadMessageCount(){
        if (MXPreferenceEngine.getInstance(MXCircleActivity.this).checkCircleTotalUnreadMark(String.valueOf(currentUserInfo.getCurrentIdentity().getId())))  {
            MXPreferenceEngine.getInstance(MXCircleActivity.this).clearCircleTotalUnreadMark(String.valueOf(currentUserInfo.getCurrentIdentity().getId()));
            WBSysUtils.sendDispatchUnseen(MXCircleActivity.this, false);
        }
    }

	/**
	 * The cache key is the user id, "group", then the group id, so user 7 in group 42 gives
	 * "7group42". A non-empty cache is shown at once and followed by onRefresh for changes.
	 * Otherwise the list is emptied, and either the empty state is shown (offline) or the 10
	 * latest items are fetched with every cursor at -1.
	 */
	private void initMessageList(final int userID) {

		String cacheName = userID + "group" + circleManager.getCurrentGroup()
				.getId();

		if (MXCacheManager.getInstance().cachedMessageList(cacheName) != null
				&& MXCacheManager.getInstance().cachedMessageList(cacheName)
						.size() > 0) {

			circle_delete.setVisibility(View.GONE);
			nodata.setVisibility(View.GONE);

			List<MessagePO> messages = MXCacheManager.getInstance()
					.cachedMessageList(cacheName);
			adapter.replaceAll(messages);
			adapter.notifyDataSetChanged();
			xlist.setSelection(0);
			onRefresh();
		} else {
			adapter.clear();
			adapter.notifyDataSetChanged();

			if (!WBSysUtils.isNetworkConnected(this)) {
				onLoad();
				return;
			}

			xlist.forcePollLoad();
			messageService.getMessageList(
					circleManager.getCurrentMessageQueryType(), circleManager
							.getCurrentGroup().getId(), -1, -1, -1, -1, null,
					null, 10,new WBViewCallBack(this) {
						@Override
						public void success(Object obj) {

							// The response is dropped if the user switched identity while the
							// request was running.
							if (currentUserInfo.getCurrentIdentity().getId() != userID) {
								return;
							}

                            markNewMessage=null;

							ArrayList<MessagePO> messageList = (ArrayList<MessagePO>) obj;
							adapter.replaceAll(messageList);
							List<String> groups = currentUserInfo
									.getCurrentIdentity().getJoined_groups();
							ArrayList<MessagePO> removeItems = new ArrayList<MessagePO>();
							// Items from private groups the user has not joined are dropped. Every
							// kept item loses its new mark.
							for (MessagePO item : adapter.getMessages()) {
								if (!groups.contains(String.valueOf(item
										.getGroupPO().getId()))
										&& !item.getGroupPO().isPublic_group()) {
									removeItems.add(item);
								} else {
									item.setNewsMarkItem(false);
								}
							}
							adapter.removeAll(removeItems);
							adapter.sort();
							cacheMessageList(userID);
							MXCircleActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									adapter.notifyDataSetChanged();
									xlist.setSelection(0);
									onLoad();
								}
							});

                            clearUnreadMessageCount();

						}
						@Override
						public void failure(MXError error) {
							// Only the refresh spinner is stopped. Load-more keeps its previous
							// state.
							super.failure(error);
							xlist.stopRefresh();
						}
					});
		}
	}

	/**
	 * At most 21 items are cached. With more than 20 items, the first 21 are copied, since
	 * subList's end index is exclusive: 35 items cache 21, while 20 items cache all 20 through the
	 * list getMessages returns. The cache key is built exactly as in initMessageList.
	 */
	private void cacheMessageList(int userID) {

		String cacheName = userID + "group"
				+ circleManager.getCurrentGroup().getId();
		ArrayList<MessagePO> cacheMessageList = null;
		if (adapter.getCount() > 20) {
			ArrayList<MessagePO> messages = adapter.getMessages();
			List<MessagePO> subMessages = messages.subList(0, 21);
			cacheMessageList = new ArrayList<MessagePO>(subMessages);
		} else {
			cacheMessageList = adapter.getMessages();
		}
		MXCacheManager.getInstance().cacheMessageList(cacheName,cacheMessageList);
	}

	@Override
	public void onRefresh() {

		// Start time for the "mx_circles_refresh" duration event sent when the reply arrives.
		final long beforeTime = System.currentTimeMillis();

		if (!WBSysUtils.isNetworkConnected(this)) {
			onLoad();
			return;
		}
		if (currentUserInfo == null) {
			return;
		}

		final int userID = currentUserInfo.getCurrentIdentity().getId();

		int dispatchNum = -1;
		int oldId = -1;
		StringBuilder builder = new StringBuilder();

			long allId = 0;
		String lastModify = null;
		String circleOrder = MXPreferenceEngine.getInstance(this).getCircleOrder(currentUserInfo.getAccount_id());

		// Any circle order other than "thread", null and empty included, uses the time-based
		// cursors. "thread" sends a list of thread ids instead.
		if (circleOrder == null || "".equals(circleOrder) || !"thread".equals(circleOrder)) {

			if (adapter.getCount() > 0) {
				MessagePO latestItem = adapter.getMessages().get(0);
				mFirstMessageId = latestItem.getMessageItemPO().getId();
				for (MessagePO messageItem : adapter.getMessages()) {

					// Matches only the first item. If the current user sent it, it is flagged as a
					// draft, so the cursor search below skips it.
					if (mFirstMessageId == messageItem.getMessageItemPO()
							.getId()) {
						if (messageItem.getMessageItemPO().getSender_id() == currentUserInfo
								.getCurrentIdentity().getId()) {
							messageItem.setDraftItem(true);
						}
					}

					// oldId becomes the first non-draft item's latest reply id, or its own message
					// id when it has no replies. Example: the top item is the user's own post, so
					// the second item supplies the cursor.
					if (!messageItem.isDraftItem()) {
						List<MessagePO> replies = messageItem.getReplyList();
						if (replies != null && !replies.isEmpty()) {
							oldId = replies.get(replies.size() - 1)
									.getMessageItemPO().getId();
						} else {
							oldId = messageItem.getMessageItemPO().getId();
						}
						break;
					}
			}

				// allId is the top item's update time. updated_time is used when it is non-zero;
				// otherwise updated_at is converted, and allId stays 0 if that conversion gives
				// null or an empty string. onRefresh later compares it against each item to decide
				// which items are new.
				String updatedTimeString = latestItem.getThreadVO()
						.getUpdated_at();
				if (latestItem.getThreadVO().getUpdated_time() != 0) {
					allId = latestItem.getThreadVO().getUpdated_time();
			} else {
					String temUpdatedTime = SystemDateUtils.iso8601ToCustomerDate(updatedTimeString,null);
					if (temUpdatedTime != null && !"".equals(temUpdatedTime)) {
						allId = Long.parseLong(temUpdatedTime);
					}
				}

				// Sorts by last_modified_at, newest first, only to find the latest non-draft
				// modification time. The adapter's own order is restored below.
				adapter.sort(new Comparator<MessagePO>() {
					@Override
					public int compare(final MessagePO lhs, final MessagePO rhs) {

						return (int) (rhs.getThreadVO().getLast_modified_at() - lhs
								.getThreadVO().getLast_modified_at());
					}
				});

				for (MessagePO item : adapter.getMessages()) {
					if (!item.isDraftItem()) {
						lastModify = String.valueOf(item.getThreadVO()
								.getLast_modified_at());
						break;
					}
		}

				adapter.sort();
			}
		} else {

			// Thread mode: oldId and lastModify come from the first non-draft item in the current
			// order.
			if (adapter.getCount() > 0) {

			for (MessagePO item : adapter.getMessages()) {
				if (!item.isDraftItem()) {
					oldId = item.getMessageItemPO().getId();
					lastModify = String.valueOf(item.getThreadVO()
							.getLast_modified_at());
					break;
					}
				}

				// Each thread is represented by its latest reply, or by itself when it has none
				for (MessagePO item : adapter.getMessages()) {
					List<MessagePO> replies = item.getReplyList();
					if (replies != null && !replies.isEmpty()) {
						builder.append(replies.get(replies.size() - 1)
								.getMessageItemPO().getId());
					} else {
						builder.append(item.getMessageItemPO().getId());
					}
					// Every id, the last included, is followed by a comma: ids 12 and 15 give
					// "12,15,".
					builder.append(",");
				}
			}
		}

		xlist.forcePollLoad();
		// Captured as final so the callback can compare item update times with the pre-refresh
		// top.
		final long firstTime = allId;

		// Up to 20 items are requested. dispatchNum is always -1 on this path.
		messageService.getMessageList(
				circleManager.getCurrentMessageQueryType(), circleManager
						.getCurrentGroup().getId(), -1, dispatchNum, -1, oldId,
				lastModify, builder.toString(), 20, new WBViewCallBack(this) {
					@Override
					public void success(Object obj) {

						final long afterTime = System.currentTimeMillis();
						final HashMap<String, String> value = new HashMap<String, String>();
						MXKit.getInstance().callBackCountDurationEvent(
								context, "mx_circles_refresh",
								value,
								SystemDateUtils.msecDiffer(afterTime,
										beforeTime));

						if (currentUserInfo.getCurrentIdentity().getId() != userID) {
							return;
						}
						ArrayList<MessagePO> serverList = (ArrayList<MessagePO>) obj;

                              List<String> groupId;

							// Live items only. This copy is used only when a full page replaces
							// the list.
							ArrayList<MessagePO> temServerList = new ArrayList<MessagePO>();
							for (int i = 0; i < serverList.size(); i++) {
								if (!serverList.get(i).isDeleted()) {
									temServerList.add(serverList.get(i));
								}
							}

                            int currentMaxThreadID=-1;

							boolean threadMode = false;
							String circleOrder = MXPreferenceEngine.getInstance(MXCircleActivity.this).getCircleOrder(currentUserInfo.getAccount_id());

                            // The order preference is read again at reply time to choose how the
                            // new mark is picked.
                            if (circleOrder != null&& !"".equals(circleOrder) && "thread".equals(circleOrder)) {
                                threadMode = true;
                            }

							// A full page of 20 or more live items replaces the whole list, which
							// is then pruned and sorted. No new mark is chosen here, and
							// markNewMessage is left unchanged.
							if (temServerList.size() >= 20) {
									adapter.replaceAll(temServerList);

                                   groupId = currentUserInfo.getCurrentIdentity().getJoined_groups();
                                   ArrayList<MessagePO> removeItems = new ArrayList<MessagePO>();
                                   for (int i = 0; i < adapter.getCount(); i++) {

                                       MessagePO item = (MessagePO) adapter.getItem(i);
                                       if (!groupId.contains(String.valueOf(item.getGroupPO().getId())) && !item.getGroupPO().isPublic_group()) {
                                           removeItems.add(item);
                                       }
                                   }

                                   adapter.removeAll(removeItems);

                                   adapter.sort();

							} else {

                                 // The top thread id before the merge, or -1 for an empty list.
                                 // Thread mode treats any higher id as new.
                                 if(!adapter.isEmpty()){
                                     currentMaxThreadID=((MessagePO) adapter.getItem(0)).getThreadVO().getId();
                                }

								// Deleted messages still replace the local copy of their thread
								for (MessagePO newMessage : serverList) {
									// Server items without a message item are skipped. For each
									// other item, the local item with the same thread id is
									// removed, and the server copy is added unless it is deleted.
									if (newMessage.getMessageItemPO() != null) {
										MessagePO oldMessagePO = circleManager
												.getMessageByThreadId(adapter
														.getMessages(),newMessage.getMessageItemPO().getThread_id());
										adapter.remove(oldMessagePO);
										if(!newMessage.isDeleted()){
											adapter.add(newMessage);
										}
									}
								}

								adapter.sort();

								groupId = currentUserInfo
										.getCurrentIdentity()
										.getJoined_groups();
                                   // Overwritten on every qualifying item, so the last one in
                                   // sorted order is the one marked.
                                   MessagePO needMarkMessage = null;

								ArrayList<MessagePO> removeItems = new ArrayList<MessagePO>();
								for (int i = 0; i < adapter
										.getCount(); i++) {

									MessagePO item = (MessagePO) adapter
											.getItem(i);
									if (!groupId.contains(String
											.valueOf(item.getGroupPO()
													.getId()))
											&& !item.getGroupPO()
													.isPublic_group()) {
										removeItems.add(item);
                                       } else {

										// An item updated after firstTime is marked new unless the
										// latest activity is the user's own. That covers an own
										// post with no replies and a last reply by the user.
										// Example: firstTime 1000 and an update at 1500 by another
										// user with no replies is new, but the same item whose
										// last reply is the user's is not.
										if (!threadMode) {
											long time = 0;

                                               if (item.getThreadVO()
                                                    .getUpdated_time() != 0) {
                                                time = item
														.getThreadVO()
                                                        .getUpdated_time();
											} else {
                                                String temUpdatedTime = SystemDateUtils.iso8601ToCustomerDate(item.getThreadVO().getUpdated_at(), null);
												if (temUpdatedTime != null
                                                       && !"".equals(temUpdatedTime)) {
                                                    time = Long.parseLong(temUpdatedTime);
												}
											}
											if (time <= firstTime) {
												item.setNewsMarkItem(false);
												continue;
											} else {
													List<MessagePO> replies = item.getReplyList();
												if (item.getMessageItemPO().getSender_id() == currentUserInfo.getCurrentIdentity().getId()
                                                     || (replies != null && !replies.isEmpty())) {
													if (replies != null) {
                                                           if (replies.size() > 0) {
                                                            MessagePO lastPO = replies.get(replies.size() - 1);
														if (lastPO.getMessageItemPO().getSender_id() == currentUserInfo.getCurrentIdentity().getId()) {
														item.setNewsMarkItem(false);
														continue;
														}
													} else {
														item.setNewsMarkItem(false);
														continue;
													}
												} else {
													item.setNewsMarkItem(false);
													continue;
												}
												}
											}

                                               needMarkMessage = item;

									} else {
											// Thread mode: a thread is new only if its id is above
											// the previous top. Example: the top was 50 and
											// threads 51 and 53 arrive, so 53, which sorts later,
											// is marked if it comes after 51.
											if (item.getThreadVO().getId() <= currentMaxThreadID) {
											item.setNewsMarkItem(false);
                                           } else {
                                               needMarkMessage = item;
                                           }
                                       }

									}
								}

								adapter.removeAll(removeItems);
                                // Reset before the new pick, so only the chosen item is tracked
                                // for clearing in onActivityResult.
                                markNewMessage=null;

                                if(needMarkMessage!=null){
                                   needMarkMessage.setNewsMarkItem(true);
                                   markNewMessage=needMarkMessage;
                               }

							}

							// Saves the merged list before the UI update and before the unread
							// mark is cleared.
							cacheMessageList(userID);

							MXCircleActivity.this
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											adapter.notifyDataSetChanged();
											xlist.setSelection(0);
											onLoad();
										}
									});

                            clearUnreadMessageCount();

					}
					@Override
					public void failure(MXError error) {
						super.failure(error);
						// Stops both spinners and resets the empty state on failure.
						onLoad();
					}
				});
	}

	/**
	 * Local only, with no request: prunes private groups the user has not joined, clears every new
	 * mark, then caches and redraws.
	 */
	private void refreshCurrentMessages() {
		List<String> groups = currentUserInfo.getCurrentIdentity()
				.getJoined_groups();
		ArrayList<MessagePO> removeItems = new ArrayList<MessagePO>();
		for (MessagePO item : adapter.getMessages()) {
			if (!groups.contains(String.valueOf(item.getGroupPO().getId()))
					&& !item.getGroupPO().isPublic_group()) {
				removeItems.add(item);
			} else {
				item.setNewsMarkItem(false);
			}
		}
		adapter.removeAll(removeItems);
		cacheMessageList(currentUserInfo.getCurrentIdentity().getId());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {

		if (!WBSysUtils.isNetworkConnected(this)) {
			onLoad();
			return;
		}

		// Example: 30 items whose last message id is 880 fetch up to 10 items older than 880,
		// insert them at index 30, then resort.
		final int userID = currentUserInfo.getCurrentIdentity().getId();
		currentSize = adapter.getCount();
        older_than = -1;
		if (currentSize > 0) {
            older_than = ((MessagePO) adapter.getItem(currentSize - 1)).getMessageItemPO().getId();
		}
		messageService.getMessageList(circleManager.getCurrentMessageQueryType(), circleManager.getCurrentGroup().getId(), -1,-1, older_than,-1,null, null, 10, new WBViewCallBack(this) {
					@Override
					public void success(Object obj) {

						// The user or identity may be gone by the time the page arrives.
						if (currentUserInfo == null
								|| currentUserInfo.getCurrentIdentity() == null) {
							return;
						}

						if (currentUserInfo.getCurrentIdentity().getId() != userID) {
							return;
						}

						ArrayList<MessagePO> serverList = (ArrayList<MessagePO>) obj;

						if (serverList != null && !serverList.isEmpty()) {
							adapter.addAll(currentSize, serverList);
							adapter.sort();
							cacheMessageList(userID);

							MXCircleActivity.this
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											adapter.notifyDataSetChanged();
											onLoad();
										}
									});

						} else {
							// An empty page ends paging. initMePop's switch handler sets hasMore
							// back to true.
							xlist.setHasMore(false);
							xlist.stopRefresh();
							xlist.stopLoadMore();
							xlist.setPullLoadEnable(false);
						}
					}

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
							// Only the load-more spinner is stopped.
							xlist.stopLoadMore();
                    }
				});
	}

	/**
	 * Must run after the manager holds a pop center, because that pop is dereferenced below. The
	 * handler runs whenever the pop posts a switch: what 0 selects the all-groups "my attention"
	 * feed, and what 1 selects the group in msg.obj. The steps after the switch run for any value
	 * of what: the pop is dismissed, paging is re-enabled and the list reloads for the new group.
	 */
	public void initMePop() {

		Handler switchPopHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0: {

					circleManager
							.setCurrentMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
					GroupPO g = circleManager.getTypeAllGroup();
					circleManager.onGroupupdate(g);
					xlist.setHasMore(true);

				}
					break;
				case 1: {
					GroupPO g = (GroupPO) msg.obj;
					circleManager
							.setCurrentMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST);
					circleManager.onGroupupdate(g);
					xlist.setHasMore(true);

				}
					break;
				}
				circleManager.getCirclePopCenter().dismiss();
				xlist.setHasMore(true);
				initMessageList(currentUserInfo.getCurrentIdentity().getId());
			}

		};

		CirclePopCenter circlePopCenter = circleManager.getCirclePopCenter();

		circlePopCenter.setswitchPopHandler(switchPopHandler);

		circlePopCenter.init();

	}

	/**
	 * Called by the adapter after it changes an item. The list is cached again and redrawn.
	 */
	@Override
	public void messageDataChange(Object obj) {
		cacheMessageList(currentUserInfo.getCurrentIdentity().getId());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true for the all-groups feed, for a public group, or for a joined group. Otherwise
	 * it also switches the manager to the all-groups feed before returning false, so callers must
	 * reload.
	 */
	private boolean isCurrentGroupJoined() {
		List<String> groups = currentUserInfo.getCurrentIdentity()
				.getJoined_groups();
		if (circleManager.isCurrentTypeAllGroup()) {
			return true;
		} else {
			GroupPO currentGroup = circleManager.getCurrentGroup();
			if (currentGroup.isPublic_group()) {
				return true;
			}
            if (groups != null&& !groups.isEmpty()&& groups.contains(String.valueOf(currentGroup.getId()))) {
				return true;
			} else {
				circleManager
						.setCurrentMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
				GroupPO g = circleManager.getTypeAllGroup();
				circleManager.onGroupupdate(g);
				return false;
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constant.NEW_MESSAGE_REQUEST
				|| requestCode == Constant.MESSAGE_REPLY_UPDATE
				|| requestCode == Constant.MESSAGE_IF_UPDATE
				|| requestCode == Constant.MESSAGE_SHARE
				|| requestCode == REQUEST_POST_ERROR) {
            
            // Cleared first so an edited or new item does not keep the new mark.
            if(markNewMessage!=null){
                markNewMessage.setNewsMarkItem(false);
            }

			WBSysUtils.messageChange(this, adapter.getMessages(), adapter,
					requestCode, resultCode, data, circleManager
							.getCurrentGroup().getId());
			onLoad();

			if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
				return;
			}
			cacheMessageList(currentUserInfo.getCurrentIdentity().getId());
		} else if (requestCode == REQUEST_NEW_GROUP_CODE) {
			if (resultCode != RESULT_OK) {
				return;
			}
			CirclePopCenter circlePop = circleManager.getCirclePopCenter();
			if (circlePop != null) {
				if (circlePop.isShowing()) {
					circlePop.dismiss();
				}
			}
			// The name and chosen contacts come from the group-creation result. The ids string
			// comes from handleNewGroupUsers.
			final String newGroupName = data.getStringExtra("group_name");
			ContactsResult res = (ContactsResult) data
					.getSerializableExtra("result_for_choice");
			final List<WBPersonPO> newUsers = res.getPersonResult();
			String strNewUsers = handleNewGroupUsers(newUsers);

			WBGroupService groupService = new WBGroupService();

			groupService.creatNewGroup(
					newGroupName,
					strNewUsers,
					new WBViewCallBack(this, true, MXCircleActivity.this
							.getResources().getString(
									R.string.mx_warning_dialog_title),
							MXCircleActivity.this.getResources().getString(
									R.string.mx_warning_dialog_in_progress)) {

						@Override
						public void success(Object obj) {
							WBSysUtils.toast(MXCircleActivity.this,
									R.string.mx_message_group_created,
									Toast.LENGTH_SHORT);
							Activity customActivity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
							CirclePopCenter circlePop = null;
							if (customActivity != null) {
								circlePop = new CirclePopCenter(customActivity, LayoutInflater.from(MXCircleActivity.this).inflate(R.layout.mx_pop_work_circle, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							} else {
								circlePop = new CirclePopCenter(MXCircleActivity.this, LayoutInflater.from(MXCircleActivity.this).inflate(R.layout.mx_pop_work_circle, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							}

							// On success the manager receives a new pop center, and initMePop
							// wires its switch handler.
							circleManager.onCirclePopCenterChange(circlePop);
							initMePop();
						}

						@Override
						public void failure(MXError error) {
							super.failure(error);

						}
					});

		} else if (requestCode == REQUEST_CHANGE_GROUP_CODE) {
			if (resultCode != RESULT_OK) {
				return;
			}
			if (data == null) {
				return;
			}
			CirclePopCenter circlePop = circleManager.getCirclePopCenter();
			if (circlePop != null) {
				if (circlePop.isShowing()) {
					circlePop.dismiss();
				}
			}
			Intent dataIntent = data;
			final boolean isQuitGroup = dataIntent.getBooleanExtra(
					"need_reload", false);
			// need_reload true means the user left a group. The id is removed from the identity
			// when present, and the feed is then moved to all groups and reloaded.
			if (isQuitGroup) {
				int removeGroupID = dataIntent.getIntExtra("group_id", -1);
				if (removeGroupID != -1) {
					handleRemoveGroup(removeGroupID);
				}
                Activity customActivity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
                if (customActivity != null) {
                    new CirclePopCenter(customActivity, LayoutInflater.from(this).inflate(R.layout.mx_pop_work_circle, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                } else {
                    new CirclePopCenter(this, LayoutInflater.from(this).inflate(R.layout.mx_pop_work_circle, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }

				initMePop();

                   isCurrentGroupJoined();

				if (currentUserInfo != null&& currentUserInfo.getCurrentIdentity() != null) {

					circleManager
							.setCurrentMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
					GroupPO g = circleManager.getTypeAllGroup();
					circleManager.onGroupupdate(g);

					initMessageList(currentUserInfo.getCurrentIdentity()
							.getId());
				}
                   refreshCurrentMessages();
			}
		}
	}

	/**
	 * Removes the group id as a string, for example "42", from the joined list, the displayed
	 * groups and every display category. It then writes the identity back into the map under its
	 * network id and caches the user.
	 */
	private void handleRemoveGroup(int removeGroupID) {

		UserIdentity currentUserIdentity = currentUserInfo
				.getCurrentIdentity();
		List<UserGroupCategory> dispayCategories = currentUserIdentity
				.getDisplayGroupCategories();

		currentUserIdentity.getJoined_groups().remove(
				String.valueOf(removeGroupID));
		currentUserIdentity.getDisplayGroups().remove(
				String.valueOf(removeGroupID));

		if (dispayCategories != null && !dispayCategories.isEmpty()) {
			for (UserGroupCategory category : dispayCategories) {
				List<String> groups = category.getGroups();
				groups.remove(String.valueOf(removeGroupID));
			}

			currentUserIdentity
					.setDisplayGroupCategories(dispayCategories);

		}

		currentUserInfo.getIdentityMap().put(
				String.valueOf(currentUserIdentity.getNetwork_id()), currentUserIdentity);
		MXCacheManager.getInstance().cacheUser(currentUserInfo);

	}


	/**
	 * Returns null for a null or empty list. With exactly two people, the current user is dropped,
	 * and only the first match is removed; longer lists are left as is. This mutates the caller's
	 * list. Example: ids 7 and 12 with the user 7 give "12", and 3, 5, 9 give "3,5,9".
	 */
	private String handleNewGroupUsers(List<WBPersonPO> newUsers) {

		if (newUsers == null || newUsers.isEmpty()) {
			return null;
		}

		if (newUsers.size() == 2) {
			if (newUsers.get(0).getId() == currentUserInfo
					.getCurrentIdentity().getId()) {
				newUsers.remove(0);
			} else if (newUsers.get(1).getId() == currentUserInfo
					.getCurrentIdentity().getId()) {
				newUsers.remove(1);
			}
		}

		StringBuffer userIds = new StringBuffer();
		for (WBPersonPO wbPersonPO : newUsers) {
			userIds.append(wbPersonPO.getId());
			userIds.append(",");
		}

		String returnString = userIds.toString();

		// Strips the single trailing comma the loop always leaves.
		if (returnString.indexOf(",") != -1) {
			returnString = returnString.substring(0, returnString.length() - 1);
		}

		return returnString;
      }

     @Override
 	protected void onResume() {
		super.onResume();

        // Re-registers with the manager on each resume, and onPause undoes this, so only a resumed
        // activity gets network switches.
        if(circleManager!=null){
            circleManager.setActivity(this);
		circleManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {
			@Override
			public void switchNetwork(int netWorkId) {
 	    			netWorkChange(netWorkId);
 	    		}
 	    	});
        }

		currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

        if(currentUserInfo==null || currentUserInfo.getCurrentIdentity() == null){
            return;
        }

			// A network id differing from the last load reloads the feed unless
			// mx_show_single_circle is set. netWorkChange ignores its argument and reads the id
			// from the cached user.
			if (currentNetId != currentUserInfo.getCurrentIdentity().getNetwork_id()) {
				if (!ResourceUtil.getConfBoolean(this,"mx_show_single_circle", false)) {
					netWorkChange(currentNetId);
				}
			}

		GroupPO switchGroup = circleManager.getSwitchGroup();
		if (switchGroup != null) {

            GroupPO currentGroup = circleManager.getCurrentGroup();

            // A pending switch to the group already shown returns early and leaves the switch
            // group set.
            if(currentGroup!=null && switchGroup.getId() == currentGroup.getId()){
                return;
            }

			circleManager.setSwitchGroup(null);
			circleManager.setCurrentMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST);

			circleManager.onGroupupdate(switchGroup);
			initMessageList(currentUserInfo.getCurrentIdentity().getId());
		} else {
               boolean unreadMark = MXPreferenceEngine.getInstance(MXCircleActivity.this).checkCircleTotalUnreadMark(String.valueOf(currentUserInfo.getCurrentIdentity().getId()));
               boolean refreshMark = MXContext.getInstance().checkCircleRefreshMark();

               // Refreshes only when both the unread mark and the refresh mark are set. It also
               // refreshes when isCurrentGroupJoined has just moved the feed to all groups.
               if ((unreadMark && refreshMark) || !isCurrentGroupJoined()){
                 xlist.setSelection(0);
                 onRefresh();
                 MXContext.getInstance().clearCircleRefreshMark();
               }else{

                   circleManager.isCurrentTypeAllGroup();
		}
	}
      }

	@Override
	protected void onPause() {
        // Detaches from the manager so a paused activity is no longer its target.
        if(circleManager!=null){
            circleManager.clearActivity();
		circleManager.setNetworkSwitchListener(null);
        }
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// Balances the registration made in onCreate.
		if (refreshBroadcastReceiver != null) {
			unregisterReceiver(refreshBroadcastReceiver);
		}

		super.onDestroy();
	}

	@Override
	public void messageRemoved(final MessagePO message) {

		// A new confirmation menu is built on each call, and the delete request is sent only from
		// its confirm callback.
		popMenu = new WorkCirclePopMenu(this);
		popMenu.setDataChangedListener(new WorkCirclePopMenu.DataChangedListener() {

			@Override
			public void updateDataAfterChange() {

				messageService
						.deleteMessage(
								message.getMessageItemPO().getId(),
										new WBViewCallBack(MXCircleActivity.this,
												true,MXCircleActivity.this.getString(R.string.mx_warning_dialog_title),
														MXCircleActivity.this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

									@Override
									public void success(Object obj) {

										ArrayList<MessagePO> temPOs = adapter
												.getMessages();
										// Any item that shares the deleted message has its shared
										// body replaced with the "message deleted" text, both the
										// plain and rich forms.
										for (int i = 0; i < temPOs.size(); i++) {
											MessagePO po = temPOs.get(i);
											MessageItemPO mixxingMessagePO = po
													.getSharedMessagePO();
											if (mixxingMessagePO != null) {
												if (mixxingMessagePO
														.getId() == message
														.getMessageItemPO()
														.getId()) {

													mixxingMessagePO
															.getBody()
															.setPlain(
																	getString(R.string.mx_warnning_message_have_been_deleted));
													mixxingMessagePO
															.getBody()
															.setRich(
																	getString(R.string.mx_warnning_message_have_been_deleted));
												}
											}
										}

										adapter.remove(message);

										cacheMessageList(currentUserInfo
												.getCurrentIdentity().getId());

										// The cache for the deleted message's own group is also
										// edited, since the shown group may differ.
										String cacheName = currentUserInfo
												.getCurrentIdentity()
												.getId()
												+ "group"
												+ message.getMessageItemPO()
														.getGroup_id();

										List<MessagePO> cachedList = MXCacheManager
												.getInstance()
												.cachedMessageList(cacheName);

										if (cachedList != null
												&& cachedList.size() > 0) {
											for (int i = 0; i < cachedList
													.size(); i++) {
												MessagePO tempMessage = cachedList
														.get(i);
												if (message.getGroupPO()
														.getId() == tempMessage
														.getGroupPO().getId()) {
													cachedList
															.remove(i);
													break;
												}

											}
											MXCacheManager.getInstance()
													.cacheMessageList(
															cacheName,
															cachedList);
										}

										adapter.notifyDataSetChanged();
									}

									@Override
									public void failure(MXError error) {
										super.failure(error);

									}
								});
			}
		});

		if (!popMenu.isShowing()) {
			popMenu.showAtLocation(xlist, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(MXCircleActivity.this));
		}
	}

	@Override
	public void messageReplyRemoved(final MessagePO message, final MessagePO reply) {

		messageService.deleteMessage(reply.getMessageItemPO().getId(),new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title),getResources().getString(R.string.mx_warning_dialog_in_progress)) {

						@Override
						public void success(Object obj) {

							// Removes the reply locally and lowers the thread's update count,
							// never below zero: 3 becomes 2 and 0 stays 0.
							message.getReplyList().remove(reply);

							WBThreadStatusPO totalReplySamples = message
									.getThreadVO().getStats();

							int total = totalReplySamples.getUpdates() - 1;
							if (total >= 0) {
								totalReplySamples.setUpdates(total);
							} else {
								totalReplySamples.setUpdates(0);
							}

							cacheMessageList(currentUserInfo
									.getCurrentIdentity().getId());

							adapter.notifyDataSetChanged();
						}

						@Override
						public void failure(MXError error) {
							super.failure(error);

						}
					});
	}

	@Override
	public void onMessageAttachClick(WBNormalMessageAttachmentPO attachment,int isShowSaveToCloud,int type) {
		// Without the permission the request goes through the parent
		// activity only on API 23 and up. Otherwise nothing happens and no menu is shown.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			// Request code 2 is used for this permission request.
			if (getParent() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getParent().requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, 2);
			}
		} else {
			AttachClickPopMenu attachClickPopMenu = new AttachClickPopMenu(this, attachment,isShowSaveToCloud,type);
			if (!attachClickPopMenu.isShowing()) {

				attachClickPopMenu.showAtLocation(xlist, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(MXCircleActivity.this));
			}
		}
	}

	@Override
	public void onScrollTo(MessagePO msg) {

		if (xlist == null || adapter == null) {
			return;
		}

		ArrayList<MessagePO> messages = adapter.getMessages();

		if (messages.isEmpty()) {
			return;
		}
		int position = messages.indexOf(msg);
		if (position == -1) {
			return;
		}
		// The list's first row is the header, so item positions are shifted by one
		position++;
		// Acts only when the target row is the first visible one and is partly scrolled off the
		// top. The row is then snapped fully into view.
		int first = xlist.getFirstVisiblePosition();
		if (first == position) {
			if (xlist.getChildAt(0).getTop() < 0) {
				xlist.setSelection(position);
			}
		}
	}

	@Override
	public void messageShare(MessagePO message) {

		// Each share builds a new menu whose sender carries the chosen message.
		sharePopMenu = new SharePopMenu(this);
		sharePopMenu
				.setShareDataListener(new CircleShareSender(this, message));

		if (!sharePopMenu.isShowing()) {
			sharePopMenu.showAtLocation(xlist, Gravity.BOTTOM, 0, WBSysUtils
					.getSoftButtonsBarSizePort(MXCircleActivity.this));
		}

	}

     @Override
 	public void messageMoreOption(final MessagePO message) {

         // The option menu receives the current identity id along with an event listener built on
         // this activity and the message.
         optionPopMenu = new MessageOptionPopMenu(this, currentUserInfo
				.getCurrentIdentity().getId(), message,
				new CircleMessageEventListener(this, message, this));
		if (!optionPopMenu.isShowing()) {
			optionPopMenu.showAtLocation(xlist, Gravity.BOTTOM, 0, WBSysUtils
					.getSoftButtonsBarSizePort(MXCircleActivity.this));
		}
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so getIntent returns the latest intent.
        setIntent(intent);
    }

 	protected void netWorkChange(int netWorkId) {
		currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
 	     
 		if(currentUserInfo==null || currentUserInfo.getCurrentIdentity() == null){
 	    			return;
 	    		}
 	     
 	    	   	// Records the new network id so onResume stops seeing a change. The feed then
 	    	   	// resets to all groups, the pop is re-wired and the list reloads.
 	    	   	currentNetId=currentUserInfo.getCurrentIdentity().getNetwork_id();
 	     
		circleManager.setCurrentMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
		GroupPO g = circleManager.getTypeAllGroup();
		circleManager.onGroupupdate(g);
 	     
		initMePop();
 	     
		initMessageList(currentUserInfo.getCurrentIdentity().getId());
 	    	}
 	
 	@Override
 	public boolean onContextItemSelected(MenuItem item) {

		// The copy item copies the pressed link's text. The delete item forwards a reply delete
		// to the manager's listener.
		if(item.getGroupId()==Constant.Menu.CIRCLE_GROUP_ID_CONTENT&&item.getItemId()==Constant.Menu.CIRCLE_ITEM_COPY){
			SpannableTextView.SpannableTextViewContextMenuInfo menuInfo = (SpannableTextView.SpannableTextViewContextMenuInfo) item.getMenuInfo();
			String linkedAddress=menuInfo.targetView.getLinkPlainText();
			ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);

 			clipboard.setText(linkedAddress);
 			WBSysUtils.toast(this, this.getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
		} else if (item.getGroupId() == Constant.Menu.CIRCLE_GROUP_ID_CONTENT && item.getItemId() == Constant.Menu.CIRCLE_ITEM_DELETE) {
			CircleManager.ReplyMessageDeleteListener replyMessageDeleteListener = MXUIEngine.getInstance().getCircleManager().getReplyMessageDeleteListener();
			if (replyMessageDeleteListener != null) {
				replyMessageDeleteListener.onDelete();
			}
			// Every path returns false, including the copy and delete branches.
			return false;
 		}

 	    	return false;
 	}

 	/**
 	 * Calls the lifecycle method directly, which detaches from the manager. invisibleOnScreen
 	 * calls onResume, which re-attaches it.
 	 */
 	public void goneOnScreen() {
		onPause();
	}

	public void invisibleOnScreen() {
		onResume();
	}

	/**
	 * Lets other code forward results into onActivityResult.
	 */
	public void fakeOnActivityResult(int requestCode, int resultCode, Intent data){
		onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        long clickTime = System.currentTimeMillis();

        long sinceLastChange=clickTime-lastTimeClick;

        // Changes within 1000 ms of the last handled one are ignored. With the last handled at
        // 5000 ms, a change at 5600 is skipped and one at 6200 resets the pop heights.
        if(sinceLastChange<1000)
            return;

        lastTimeClick=clickTime;

        CirclePopCenter circlePop = circleManager.getCirclePopCenter();
        if(circlePop!= null){
            circlePop.resetAllGroupHeight(MXCircleActivity.this);
        }
             }

     @Override
     protected void onStart() {
         super.onStart();

         // Write-storage permission is requested through the parent only on API 23 and up, with
         // request code 2001.
         if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
             if (getParent() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                 getParent().requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2001);
             }
         }
     }
	
}
