/*
 * A RelativeLayout that shows a contact list of departments, people and option entries, which can
 * be browsed level by level or searched. Each loaded level is a ContactsPO pushed onto
 * contactStack. The top of the stack is always what refreshCurrentData draws, through one lazily
 * created ContactsAdapter. Loads from the server or custom departments come back through
 * WBViewCallBack or SearchCallBack, while the company list and local search are read from the
 * local store in the same call. setParams must run before initView, because initView and every
 * load read params; initView wires the views but loads nothing, so a caller then starts with
 * prepareNewData. Navigation results are reported to an optional ContactViewStateChangeListener.
 */
package com.welbefen.kit.internal.contact.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.PinyinComparator;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.contact.adapter.ContactsAdapter;
import com.welbefen.kit.internal.contact.service.ContactsDataHelper;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.SearchCallBack;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.contacts.ContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The view is its own XListView listener, so a pull-up on the list calls onLoadMore, which pages
 * the top stack level; onRefresh does nothing because initView turns pull-refresh off.
 */
public class BaseContactView extends RelativeLayout implements
		IXListViewListener {

	/**
	 * Page size assumed for department loads: a reply shorter than 20 rows is treated as the last
	 * page and pull-load is turned off, so 19 rows disables it and 20 keeps it on.
	 */
	public static final int LIMIT = 20;

	/**
	 * Threshold compared with the size of a server search result.
	 */
	public static final int SEARCH_LIMIT = 50;

	/**
	 * Id of the current identity of the cached account; it keys the local person table, the
	 * refresh mark and local search, and is re-read in initView, requestMainData and
	 * netWorkChange.
	 */
	protected int currentUserID;

	private BroadcastReceiver refreshBroadcastReceiver;

	/**
	 * Becomes true after one successful server sync in requestMainData, which stops later main
	 * loads from syncing again; netWorkChange and setInitLoaded can set it back to false.
	 */
	protected boolean isInitLoaded;

	/**
	 * Department scope handed to every search call and used as the id of the level that holds
	 * search results; it stays 0 until setParent_id is called.
	 */
	private int parent_id;

	/**
	 * Navigation levels, with the shown level on top. Department loads push deeper levels, while
	 * requestMainData and the search paths clear the stack first; backToParent and backToRoot pop
	 * through stackPop.
	 */
	protected Stack<ContactsPO> contactStack = new Stack<ContactsPO>();

	/**
	 * Holds at most the one latest non-empty keyword. Server search callbacks drop their reply
	 * when their condition is no longer in this list, so a slow reply for an older keyword cannot
	 * replace newer results.
	 */
	private List<String> searchCondition = new ArrayList<String>();

	public Context mContext;

	public ContactsParams params;

	protected ContactsAdapter adapter;

	public ContactManager contactManager;

	public EditText searchEdit;

	public LinearLayout searchDafalutTip;

	public XListView contactLitView;

	public LinearLayout selectedParent;

	public HorizontalScrollView addresSelectdScroll;

	public LinearLayout selectedAvatarLayout;

	public Button selectedConfirm;

	public ProgressBar firstLoading;

	public ImageView nodata;

	public LinearLayout indexBar = null;

	public LinearLayout indexContainer = null;

	public TextView show_head_toast_text = null;

	/**
	 * First-letter index of the company list, rebuilt only by requestMainData.
	 */
	public Map<String, Integer> indexSelector = new HashMap<String, Integer>();

	private TextView defaultTips;

	private TextView defaultContent;

	public TextView deptTitle;

	/**
	 * May be null; every notification checks it first.
	 */
	protected ContactViewStateChangeListener stateChangeListener;

	/**
	 * goChildDept, backToParent and backToRoot are called from this class with the level that is
	 * on top after the move.
	 */
	public static interface ContactViewStateChangeListener {

		void goChildDept(ContactsPO child);

		void backToParent(ContactsPO parentState);

		void backToRoot(ContactsPO rootState);

		void selectConfirm(ContactsResult result);

		void searchCancel();
	}

	public BaseContactView(Context context) {
		super(context);
		this.mContext = context;
		contactManager = MXUIEngine.getInstance().getContactManager();
	}

	public BaseContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		contactManager = MXUIEngine.getInstance().getContactManager();
	}

	/**
	 * Only this constructor sets searchEdit; with the other two it stays null, so
	 * addSearchListener and all keyboard show or hide calls are skipped.
	 */
	public BaseContactView(Context context, EditText searchText) {
		super(context);
		this.mContext = context;
		this.searchEdit = searchText;
		contactManager = MXUIEngine.getInstance().getContactManager();

	}

	/**
	 * Inflates the screen, looks up the child views and picks the starting mode from params;
	 * params must already be set. No data is loaded here. When there is no current account, it
	 * returns before the list's scroll listener is attached.
	 */
	public void initView() {
		View contentView = View.inflate(mContext, R.layout.mx_contacts_screen,
				null);
		contactLitView = (XListView) contentView
				.findViewById(R.id.mx_contact_list);
		searchDafalutTip = (LinearLayout) contentView
				.findViewById(R.id.mx_contact_search_default_tips);
		selectedParent = (LinearLayout) contentView
				.findViewById(R.id.contact_select_layout);

		addresSelectdScroll = (HorizontalScrollView) contentView
				.findViewById(R.id.selectd_scroll);// 选中人员滚动布局
		selectedAvatarLayout = (LinearLayout) contentView
				.findViewById(R.id.selectd_avatar);// 选中人的头像item布局，多人模式时使用
		selectedConfirm = (Button) contentView
				.findViewById(R.id.select_finish_btn);// 多人选择模式确定按钮

		firstLoading = (ProgressBar) contentView.findViewById(R.id.firstloading);
		nodata = (ImageView) contentView.findViewById(R.id.nodata);
		defaultTips = (TextView) contentView
				.findViewById(R.id.tv_contacts_screen_default_tips_title);
		defaultContent = (TextView) contentView
				.findViewById(R.id.tv_contacts_screen_default_tips_content);
		// Department-only selection shows department tips; every other mode shows the general
		// search tips.
		if (params.isOnlySelectDeptments()) {
			defaultTips.setText(mContext.getResources().getString(
					R.string.mx_contact_search_dept_tips_title));
			defaultContent.setText(mContext.getResources().getString(
					R.string.mx_contact_search_dept_tips_content));
		} else {
			defaultTips.setText(mContext.getResources().getString(
					R.string.mx_contact_search_default_tips_title));
			defaultContent.setText(mContext.getResources().getString(
					R.string.mx_contact_search_default_tips_content));
		}
		firstLoading.setVisibility(View.GONE);
		nodata.setVisibility(View.GONE);
		indexBar = (LinearLayout) contentView.findViewById(R.id.index_bar);
		indexContainer = (LinearLayout) contentView.findViewById(R.id.index);
		show_head_toast_text = (TextView) contentView
				.findViewById(R.id.show_head_toast_text);
		deptTitle = (TextView) contentView.findViewById(R.id.deptTitle);

		this.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		contactLitView.setXListViewListener(this);
		// Pull-to-refresh stays off for the life of the view; only pull-up paging is toggled
		// later.
		contactLitView.setPullRefreshEnable(false);
		// In search mode the tips replace the list until a keyword is entered.
		if (params.isNeedSearch()) {
			searchDafalutTip.setVisibility(View.VISIBLE);
			contactLitView.setVisibility(View.GONE);
			if (searchEdit != null) {
				// The keyboard call is posted to the main looper and runs 200 ms later instead of
				// inside initView.
				Handler handler = new Handler(mContext.getMainLooper());
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						WBSysUtils.showSoftInput(mContext, searchEdit);
					}
				}, 200);
			}
		} else {
			searchDafalutTip.setVisibility(View.GONE);
			contactLitView.setVisibility(View.VISIBLE);

			if (searchEdit != null) {
				Handler handler = new Handler(mContext.getMainLooper());
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						WBSysUtils.hideSoftInput(mContext, searchEdit);
					}
				}, 200);
			}

		}
		if (params.isNeedSearch()) {
			addSearchListener();
		}
		// Without a signed-in identity there is no user id to load with, so setup ends here.
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if (account != null && account.getCurrentIdentity() != null) {
			currentUserID = account.getCurrentIdentity().getId();

		} else {
			return;
		}
		// Any change of scroll state hides the keyboard, so the list can be scrolled without it in
		// the way.
		contactLitView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (searchEdit != null) {
					WBSysUtils.hideSoftInput(mContext, searchEdit);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Sets two triggers that run the same steps: the IME search action and every text change. A
	 * non-empty trimmed keyword replaces searchCondition and runs a local database search when
	 * adding new friends is enabled, or a server search otherwise. An empty keyword returns to the
	 * tips.
	 */
	private void addSearchListener() {
		if (searchEdit == null) {
			return;
		}
		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the search action is handled; other editor actions fall through to
						// the false return.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							WBSysUtils.hideSoftInput(mContext, searchEdit);
							String keyword = v.getText().toString().trim();
							if (!TextUtils.isEmpty(keyword)) {
								searchDafalutTip.setVisibility(View.GONE);
								searchCondition.clear();
								searchCondition.add(keyword);
								if (MXUIEngine.getInstance()
										.getContactManager()
										.isAddNewFriendEnabled(mContext)) {
									blurQueryLocalPerson(keyword, parent_id);
								} else {
									blurRequesetData(keyword, parent_id);
								}

							} else {
								if (params.isNeedSearch()) {
									searchCondition.clear();
									searchDafalutTip
											.setVisibility(View.VISIBLE);
									contactLitView.setVisibility(View.GONE);
									nodata.setVisibility(View.GONE);
								}
							}
						}

						// Returning false leaves the editor's own handling of the action in place.
						return false;
					}
				});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimming makes a keyword of only spaces count as empty, which shows the tips
				// again instead of searching.
				String keyword = s.toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					searchDafalutTip.setVisibility(View.GONE);
					searchCondition.clear();
					searchCondition.add(keyword);
					if (MXUIEngine.getInstance().getContactManager()
							.isAddNewFriendEnabled(mContext)) {
						blurQueryLocalPerson(keyword, parent_id);
					} else {
						blurRequesetData(keyword, parent_id);
					}
				} else {
					if (params.isNeedSearch()) {
						searchCondition.clear();
						// Clearing the text also empties the navigation stack, which the
						// editor-action path does not do.
						contactStack.clear();
						searchDafalutTip.setVisibility(View.VISIBLE);
						contactLitView.setVisibility(View.GONE);
						nodata.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Same as the two-argument form with no department full name, so the title text is left
	 * unchanged.
	 */
	public void prepareNewData(int deptID) {
		prepareNewData(deptID, null);
	}

	/**
	 * Chooses a loader from the department id. Outside custom mode, -1 builds the company list
	 * from local data and any other id fetches that department from the server. In custom mode, -2
	 * loads the custom root from params.getCustomDeptIDs(). For example, custom mode with id 5
	 * calls requestCustomDeptData(5, name).
	 */
	public void prepareNewData(int deptID, String deptFullName) {
		if (!params.isCustomDept()) {
			if (deptID == -1) {// 请求公司列表
				requestMainData(deptID);
			} else {// 请求部门列表
				requestDeptData(deptID, deptFullName);
			}
		} else {
			if (deptID == -2) {
				requestCustomMainData(params.getCustomDeptIDs());
			} else {
				requestCustomDeptData(deptID, deptFullName);
			}
		}

	}

	/**
	 * Reloads the shown level by popping it and loading its id again; the loader pushes the fresh
	 * copy. On an empty stack it loads the start department from params instead.
	 */
	public void prepareCurrentData() {
		if (!contactStack.isEmpty()) {
			ContactsPO cp = stackPop();
			prepareNewData(cp.getDepartID());
		} else {
			prepareNewData(params.getStartDeptID());// 重新拉取起始部门数据
		}

	}

	/**
	 * Acts only when there is a level to return to. After the pop, a return to the single root
	 * level in normal mode, with the default start department and no search, refetches the root;
	 * any other case redraws the cached list of the new top without scrolling. The listener then
	 * receives the new top level.
	 */
	public void backToParent() {
		if (contactStack.size() > 1) {
			stackPop();
			if (contactStack.size() == 1 && params.getMode() == ContactsParams.CONTACT_NORMAL_MODE
					&& params.getStartDeptID() == ContactsParams.DEFLAUT_START_DEPT_ID && !params.isNeedSearch()) {
				prepareCurrentData();
			} else {
				refreshCurrentData(false);
			}

			if (stateChangeListener != null && contactStack != null) {
				stateChangeListener.backToParent(contactStack.peek());
			}
		}
	}

	/**
	 * Pops down to one level, or does nothing when only one is left, then applies the same
	 * reload-or-redraw rule as backToParent before telling the listener.
	 */
	public void backToRoot() {
		while (contactStack.size() > 1) {
			stackPop();
		}
		if (contactStack.size() == 1 && params.getMode() == ContactsParams.CONTACT_NORMAL_MODE
				&& params.getStartDeptID() == ContactsParams.DEFLAUT_START_DEPT_ID && !params.isNeedSearch()) {
			prepareCurrentData();
		} else {
			refreshCurrentData(false);
		}
		if (stateChangeListener != null) {
			stateChangeListener.backToRoot(contactStack.peek());
		}
	}

	/**
	 * Draws the top level without changing the stack. The adapter is built on the first call from
	 * params and reused afterwards by swapping in the new list. Pull-load stays off for the
	 * company list (-1) and the custom root (-2). For id 0 and for real departments it is on only
	 * with at least LIMIT rows, so department 7 with 20 rows can page and one with 12 cannot. The
	 * title is hidden for -1, 0 and -2.
	 */
	protected void refreshCurrentData(boolean scrollTop) {
		if (contactStack.isEmpty()) {
			return;
		}
		List<IContact> list = contactStack.peek().getList();
		int depart_id = contactStack.peek().getDepartID();
		String deptFullName = contactStack.peek().getDeptFullName();

		// An empty level shows the no-data image instead of an empty list.
		if (list.isEmpty()) {
			nodata.setVisibility(View.VISIBLE);
			contactLitView.setVisibility(View.GONE);
		} else {
			nodata.setVisibility(View.GONE);
			contactLitView.setVisibility(View.VISIBLE);
		}

		if (adapter == null) {
			adapter = new ContactsAdapter(list, mContext, params.getMode(),
					params.getPersonInfo(), params.isDeptSelectAble(),
					params.getStartDeptID(), params.getSelectedPersons());
			adapter.setParams(params);
			contactLitView.setAdapter(adapter);
		} else {
			adapter.setContactList(list);
			adapter.notifyDataSetChanged();
		}
		if (scrollTop) {
			contactLitView.setSelection(0);
		}
		// A null or empty full name keeps whatever title was shown before.
		if (!TextUtils.isEmpty(deptFullName)) {
			deptTitle.setText(deptFullName);
		}
		if (depart_id == -1) {
			// 在拉取公司列表时，不需要支持上拉加载更多
			contactLitView.setPullLoadEnable(false);
			deptTitle.setVisibility(View.GONE);

		} else {
			if (depart_id == 0) {
				deptTitle.setVisibility(View.GONE);
				if (list.size() < LIMIT) {
					contactLitView.setPullLoadEnable(false);
				} else {
					contactLitView.setPullLoadEnable(true);

				}
			} else if (depart_id == -2) {
				deptTitle.setVisibility(View.GONE);
				contactLitView.setPullLoadEnable(false);
				// 自定义部门，
			} else {
				if (list.size() < LIMIT) {
					contactLitView.setPullLoadEnable(false);
				} else {
					contactLitView.setPullLoadEnable(true);
				}
			}
		}

	}

	/**
	 * Builds the company list from local data and makes it the only level: option entries from
	 * params come first, then the local people sorted by pinyin. On the first load with network
	 * and a pending sync, it also starts a server sync. The local list is still shown at once, and
	 * a successful sync runs this method again so the list is rebuilt from the updated table.
	 */
	protected void requestMainData(final int deptID) {
		// 获取部门或者人员列表时 重新刷新父栈
		contactStack.clear();
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if (account != null && account.getCurrentIdentity() != null) {
			currentUserID = account.getCurrentIdentity().getId();

		} else {
			return;
		}
		nodata.setVisibility(View.GONE);
		contactLitView.setVisibility(View.VISIBLE);
		// The sync mark is cleared after a successful sync and set again by netWorkChange through
		// resetContactSyncMark.
		boolean isSync = MXContext.getInstance().isContactSync();

		// 公司列表 sdk 有内置的固定通讯录列表
		List<IContact> contactList = new ArrayList<IContact>();
		contactList.addAll(params.getOptionList());
		List<ContactPeople> peoplePOList = ContactsDataHelper.getInstance()
				.getDBPersonList(mContext, currentUserID);
		if (!isInitLoaded && WBSysUtils.isNetworkConnected(mContext) && isSync) {
			// 本地存储的用户ID列表传给服务端比对，同步本地人员数据
			List<String> personIdList = new ArrayList<String>();
			if (peoplePOList != null && !peoplePOList.isEmpty()) {
				for (ContactPeople po : peoplePOList) {
					String personID = String.valueOf(po.getPerson_id());
					personIdList.add(personID);
				}
			}
			firstLoading.setVisibility(View.VISIBLE);
			boolean isShowAllSyncPerson = MXKit.getInstance()
					.getKitConfiguration().isShowAllSyncPersonalContact();
			ContactsDataHelper.getInstance().syncDBPersonDataFromServer(
					currentUserID, personIdList, isShowAllSyncPerson,
					new WBViewCallBack(mContext) {
						@Override
						public void success(Object object) {
							super.success(object);
							firstLoading.setVisibility(View.GONE);
							// Success clears this user's refresh mark, while a failed or skipped
							// sync saves it.
							MXPreferenceEngine.getInstance(mContext)
									.clearContactRefreshMark(currentUserID);
							MXContext.getInstance().clearContactSyncMark();
							// Set before the reload so the second call takes the no-sync branch
							// instead of starting another sync.
							isInitLoaded = true;
							requestMainData(deptID);
						}

						@Override
						public void failure(MXError error) {
							super.failure(error);
							firstLoading.setVisibility(View.GONE);
							MXPreferenceEngine.getInstance(mContext)
									.saveContactRefreshMark(currentUserID);
						}
					});
		} else {
			// 无需同步或网络不可用
			MXPreferenceEngine.getInstance(mContext).saveContactRefreshMark(
					currentUserID);
		}

		// In department-only mode, people are removed from the local list. They are collected
		// first and removed together, so the list is not changed while it is being iterated.
		if (params.isOnlySelectDeptments()) {
			if (peoplePOList != null && !peoplePOList.isEmpty()) {
				List<IContact> needRemoveList = new ArrayList<IContact>();
				for (int i = 0; i < peoplePOList.size(); i++) {
					IContact people = peoplePOList.get(i);
					switch (people.getContactType()) {
					case PEOPLE:
						needRemoveList.add(people);
						break;
					default:
						break;
					}
				}
				peoplePOList.removeAll(needRemoveList);
			}
		}

		// Only the local people are sorted; the option entries keep their own order at the top.
		Collections.sort(peoplePOList, new PinyinComparator());
		contactList.addAll(peoplePOList);

		indexSelector.clear();
		for (int i = 0; i < contactList.size(); i++) {
			IContact contact = contactList.get(i);
			String index = null;
			String shortpinyin = null;
			// Only people produce an index letter from their short pinyin; other entries leave it
			// null.
			switch (contact.getContactType()) {
			case PEOPLE:
				shortpinyin = ((ContactPeople) contact).getShort_pinyin();
				index = StringUtils.getFirstLetterForContact(shortpinyin);
				break;
			default:
				break;
			}
			// indexSelector maps a first letter to the position of its first row in contactList.
			// Entries that are not people use a null key. Example: two option entries at 0 and 1
			// put null→0, and the first person at 2 puts its letter→2. The map is cleared before
			// this pass, so a reload keeps no position of an earlier list.
			if (!indexSelector.keySet().contains(index)) {
				indexSelector.put(index, i);
			}
		}
		// The level keeps the id that was requested, and the list scrolls to the top.
		contactStack.push(new ContactsPO(deptID, contactList));
		refreshCurrentData(true);
	}

	/**
	 * Fetches the first page of one department from the server and pushes it on top of the current
	 * stack, which makes it a child level. The load time is reported as the "mx_contacts_loading"
	 * duration event. A null reply shows no-data without pushing. A failure only hides the
	 * spinner, so the stack stays as it was.
	 */
	protected void requestDeptData(final int deptID, final String deptFullName) {
		final long beginTime = System.currentTimeMillis();
		firstLoading.setVisibility(View.VISIBLE);
		ContactsDataHelper.getInstance().getServerDepartData(deptID,
				params.isAllDept(), params.isOnlySelectDeptments(),
				new WBViewCallBack(mContext) {

					@Override
					public void success(Object object) {
						super.success(object);
						long endTime = System.currentTimeMillis();
						HashMap<String, String> attributes = new HashMap<String, String>();
						int duration = SystemDateUtils.msecDiffer(endTime,
								beginTime);
						MXKit.getInstance().callBackCountDurationEvent(context,
								"mx_contacts_loading", attributes, duration);
						firstLoading.setVisibility(View.GONE);
						if (object != null) {
							nodata.setVisibility(View.GONE);
							contactLitView.setVisibility(View.VISIBLE);
							List<IContact> contactList = (List<IContact>) object;
							ContactsPO parentPO = new ContactsPO(deptID,
									contactList);
							// The check is skipped for an empty list, because allSelected returns
							// true when there is nothing to compare.
							if (!contactList.isEmpty()) {
								if (allSelected(contactList)) {
									parentPO.setAllSelected(true);
								}
							}
							if (!TextUtils.isEmpty(deptFullName)) {
								parentPO.setDeptFullName(deptFullName);
							}
							contactStack.push(parentPO);
							if (contactList.size() < LIMIT) {
								contactLitView.setPullLoadEnable(false);
								contactLitView.setPullRefreshEnable(false);
							} else {
								contactLitView.setPullLoadEnable(true);
							}
							refreshCurrentData(true);
							if (stateChangeListener != null) {

								stateChangeListener.goChildDept(parentPO);
							}
						} else {
							nodata.setVisibility(View.VISIBLE);
							contactLitView.setVisibility(View.GONE);
						}
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);
						firstLoading.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Loads the custom root, passing -1 as the paging cursors and parent and sending the custom id
	 * string. The level gets the fixed id -2, so refreshCurrentData hides the title and turns
	 * paging off. No listener is called.
	 */
	protected void requestCustomMainData(String customDeptID) {
		firstLoading.setVisibility(View.VISIBLE);
		ContactsDataHelper.getInstance().loadCustomDepPeopleData(-1, -1, -1,
				customDeptID, params.isAllDept(),
				params.isCustomPersonalContactEnable(),
				new WBViewCallBack(mContext) {

					@Override
					public void success(Object object) {
						super.success(object);
						firstLoading.setVisibility(View.GONE);
						if (object != null) {
							List<IContact> data = (List<IContact>) object;
							nodata.setVisibility(View.GONE);
							contactLitView.setVisibility(View.VISIBLE);

							contactStack.push(new ContactsPO(-2, data));
							refreshCurrentData(true);
						} else {
							nodata.setVisibility(View.VISIBLE);
							contactLitView.setVisibility(View.GONE);
						}
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);

						firstLoading.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Loads one department inside the custom tree, without the custom id string and with personal
	 * contacts off. It then pushes the level and reports it through goChildDept.
	 */
	protected void requestCustomDeptData(final int deptID,
			final String deptFullName) {
		firstLoading.setVisibility(View.VISIBLE);
		ContactsDataHelper.getInstance().loadCustomDepPeopleData(-1, -1,
				deptID, null, params.isAllDept(), false,
				new WBViewCallBack(mContext) {

					@Override
					public void success(Object object) {
						super.success(object);
						firstLoading.setVisibility(View.GONE);
						if (object != null) {
							List<IContact> data = (List<IContact>) object;
							nodata.setVisibility(View.GONE);
							contactLitView.setVisibility(View.VISIBLE);
							ContactsPO parentPO = new ContactsPO(deptID, data);
							if (!TextUtils.isEmpty(deptFullName)) {
								parentPO.setDeptFullName(deptFullName);
							}
							contactStack.push(parentPO);
							if (data.size() < LIMIT) {
								contactLitView.setPullLoadEnable(false);
								contactLitView.setPullRefreshEnable(false);
							} else {
								contactLitView.setPullLoadEnable(true);
							}
							refreshCurrentData(true);
							if (stateChangeListener != null) {

								stateChangeListener.goChildDept(parentPO);
							}
						} else {
							nodata.setVisibility(View.VISIBLE);
							contactLitView.setVisibility(View.GONE);
						}
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);

						firstLoading.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Fetches the next page after the given last department and last person under the parent. The
	 * rows are added in place to the list of the top level and passed to the adapter again. An
	 * empty reply, a null reply or a page shorter than LIMIT ends paging.
	 */
	protected void requestMoreDeptData(int lastDeptId, int lastUserId,
			int parentDeptId) {

		ContactsDataHelper.getInstance().getServerDepartData(lastDeptId,
				lastUserId, parentDeptId, params.isAllDept(),
				params.isOnlySelectDeptments(), new WBViewCallBack(mContext) {
					@Override
					public void success(Object object) {
						super.success(object);
						contactLitView.stopLoadMore();
						if (object != null) {
							List<IContact> list = (List<IContact>) object;
							if (!list.isEmpty()) {
								contactStack.peek().getList().addAll(list);
								if (list.size() < LIMIT) {
									contactLitView.setPullLoadEnable(false);
								} else {
									contactLitView.setPullLoadEnable(true);
								}
								if (adapter != null) {
									adapter.setContactList(contactStack.peek()
											.getList());
									adapter.notifyDataSetChanged();
								}
							} else {
								contactLitView.setPullLoadEnable(false);
							}
						} else {
							contactLitView.setPullLoadEnable(false);
						}
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);

					}
				});
	}

	/**
	 * The custom id string is sent only when the parent is the custom root (-2); pages of other
	 * custom departments are found by parent id alone.
	 */
	protected void requestMoreCustomDeptData(int last_dept_id,
			int last_user_id, int parent_id) {

		ContactsDataHelper.getInstance().loadCustomDepPeopleData(
				last_dept_id,
				last_user_id,
				parent_id,
				parent_id == -2 ? params.getCustomDeptIDs() : null,
				params.isAllDept(), false, new WBViewCallBack(mContext) {
					@Override
					public void success(Object object) {
						super.success(object);
						contactLitView.stopLoadMore();

						if (object != null) {
							List<IContact> list = (List<IContact>) object;
							if (!list.isEmpty()) {
								contactStack.peek().getList().addAll(list);
								if (list.size() < LIMIT) {
									contactLitView.setPullLoadEnable(false);
								} else {
									contactLitView.setPullLoadEnable(true);
								}
								if (adapter != null) {
									adapter.setContactList(contactStack.peek()
											.getList());
									adapter.notifyDataSetChanged();
								}
							} else {
								contactLitView.setPullLoadEnable(false);
							}
						} else {
							contactLitView.setPullLoadEnable(false);
						}
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);

					}
				});
	}

	/**
	 * Runs a server search, either in custom departments or in the normal tree. Results replace
	 * the whole stack with one level keyed by the parent id, and the time taken is reported as the
	 * "mx_contacts_search" event. An empty or null reply shows no-data and leaves the stack
	 * unchanged.
	 */
	protected void blurRequesetData(final String query, final int parent) {
		// 搜索时 不断更新父栈
		firstLoading.setVisibility(View.VISIBLE);
		final long beginTime = System.currentTimeMillis();
		if (params.isCustomDept()) {
			ContactsDataHelper.getInstance().searchContactConstum(query,
					parent, params.getCustomDeptIDs(),
					new SearchCallBack(mContext, query) {
						@Override
						public void success(Object object) {
							super.success(object);
							long endTime = System.currentTimeMillis();
							HashMap<String, String> attributes = new HashMap<String, String>();
							int duration = SystemDateUtils.msecDiffer(endTime,
									beginTime);
							MXKit.getInstance().callBackCountDurationEvent(
									context, "mx_contacts_search", attributes,
									duration);
							firstLoading.setVisibility(View.GONE);
							// Drops a stale reply after the spinner is hidden. For example, if
							// "li" is typed and then "lin", a reply for "li" that arrives when
							// searchCondition holds only "lin" is ignored.
							if (!searchCondition.contains(getCondition())) {
								return;
							}
							if (object != null) {
								List<IContact> list = (List<IContact>) object;

								if (!list.isEmpty()) {
									contactLitView.setVisibility(View.VISIBLE);
									nodata.setVisibility(View.GONE);
									contactStack.clear();
									contactStack.push(new ContactsPO(parent,
											list));
									refreshCurrentData(true);

									if (list.size() < SEARCH_LIMIT) {
										contactLitView.setPullLoadEnable(false);
									} else {
										contactLitView.setPullLoadEnable(false);
									}

								} else {
									contactLitView.setVisibility(View.GONE);
									nodata.setVisibility(View.VISIBLE);
								}
							} else {
								contactLitView.setVisibility(View.GONE);
								nodata.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void failure(MXError error) {
							super.failure(error);
							firstLoading.setVisibility(View.GONE);
						}
					});
		} else {
			ContactsDataHelper.getInstance().searchContact(query, parent, true,
					new SearchCallBack(mContext, query) {
						@Override
						public void success(Object object) {
							super.success(object);
							long endTime = System.currentTimeMillis();
							HashMap<String, String> attributes = new HashMap<String, String>();
							int duration = SystemDateUtils.msecDiffer(endTime,
									beginTime);
							MXKit.getInstance().callBackCountDurationEvent(
									context, "mx_contacts_search", attributes,
									duration);
							firstLoading.setVisibility(View.GONE);
							if (!searchCondition.contains(getCondition())) {
								return;
							}
							if (object != null) {
								List<IContact> list = (List<IContact>) object;

								if (!list.isEmpty()) {
									contactLitView.setVisibility(View.VISIBLE);
									nodata.setVisibility(View.GONE);
									contactStack.clear();
									contactStack.push(new ContactsPO(parent,
											list));
									refreshCurrentData(true);

									if (list.size() < SEARCH_LIMIT) {
										contactLitView.setPullLoadEnable(false);
									} else {
										contactLitView.setPullLoadEnable(false);
									}

								} else {
									contactLitView.setVisibility(View.GONE);
									nodata.setVisibility(View.VISIBLE);
								}
							} else {
								contactLitView.setVisibility(View.GONE);
								nodata.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void failure(MXError error) {
							super.failure(error);
							firstLoading.setVisibility(View.GONE);
						}
					});
		}

	}

	/**
	 * Searches the local store and finishes within this call, so no staleness check is needed. The
	 * parent id is only used as the id of the result level; it does not filter the search. Matches
	 * replace the stack, no match shows no-data, and paging is always turned off.
	 */
	private void blurQueryLocalPerson(String condition, int parentDeptId) {
		firstLoading.setVisibility(View.VISIBLE);
		long beginTime = System.currentTimeMillis();
		List<IContact> listData = ContactsDataHelper.getInstance()
				.searchLocalContact(mContext, currentUserID, condition);
		long endTime = System.currentTimeMillis();
		HashMap<String, String> attributes = new HashMap<String, String>();
		int duration = SystemDateUtils.msecDiffer(endTime, beginTime);
		MXKit.getInstance().callBackCountDurationEvent(mContext,
				"mx_contacts_search", attributes, duration);
		firstLoading.setVisibility(View.GONE);
		if (listData != null && !listData.isEmpty()) {
			contactLitView.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
			contactStack.clear();
			contactStack.push(new ContactsPO(parentDeptId, listData));
			refreshCurrentData(true);

		} else {
			contactLitView.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		}
		contactLitView.setPullLoadEnable(false);
	}

	/**
	 * Copies the fields of a contact into a person bean. The department id comes from
	 * getParentDeptID, and the mobile number is stored as cellvoice1.
	 */
	protected void cloneContactToWBPerson(ContactPeople po, WBPersonPO newPO) {
		newPO.setId(po.getPerson_id());
		newPO.setName(po.getPerson_name());
		newPO.setAvatar_url(po.getAvatar_urlForDB());
		newPO.setPinyin(po.getPinyin());
		newPO.setRole_code(po.getRole_code());
		newPO.setShort_pinyin(po.getShort_pinyin());
		newPO.setEmail(po.getEmail());
		newPO.setLogin_name(po.getLogin_name());

		newPO.setDept_id(po.getParentDeptID());
		newPO.setDept_name(po.getDept_name());
		newPO.setDept_code(po.getDept_code());
		newPO.setCellvoice1(po.getMobile_number());
	}

	/**
	 * Uses the last row of the top level as the paging cursor. Its type decides which id is filled
	 * in, and the other stays -1; for example, a last row that is department 12 sends lastDeptId
	 * 12 and lastPersonId -1. The parent is the id of the top level, and the request goes to the
	 * custom or the normal pager depending on params.
	 */
	@Override
	public void onLoadMore() {
		List<IContact> contactList = contactStack.peek().getList();
		int parentDeptId = contactStack.peek().getDepartID();
		int lastPersonId = -1;
		int lastDeptId = -1;
		IContact last = contactList.get(contactList.size() - 1);
		if (last instanceof ContactPeople) {
			lastPersonId = ((ContactPeople) last).getPerson_id();
		} else if (last instanceof ContactDepartment) {
			lastDeptId = ((ContactDepartment) last).getDept_id();
		}
		if (!params.isCustomDept()) {
			requestMoreDeptData(lastDeptId, lastPersonId, parentDeptId);
		} else {
			requestMoreCustomDeptData(lastDeptId, lastPersonId, parentDeptId);
		}

	}

	/**
	 * Returns true when every person and department in the list is in the shared selection map.
	 * People use the key "user<id>" when getAtMost() is 0, and "user<id>-<dept>" otherwise, so
	 * person 15 in department 3 with a limit of 5 gives "user15-3". Departments use
	 * "department<id>", and other entry types are ignored. The loop stops at the first miss, and
	 * an empty list gives true.
	 */
	private boolean allSelected(List<IContact> incontactList) {
		boolean isSelectAll = true;
		Map<String, IContact> selectedPersonsMap = ContactsDataHelper
				.getInstance().getSelectedContactsMap();
		for (IContact contact : incontactList) {
			if (contact instanceof ContactPeople) {
				ContactPeople po = (ContactPeople) contact;
				int personID = po.getPerson_id();
				int deptID = po.getDept_id();
				String key = null;
				if (params.getAtMost() == 0) {
					key = "user" + String.valueOf(personID);
				} else {
					key = "user" + String.valueOf(personID) + "-"
							+ String.valueOf(deptID);
				}
				if (!selectedPersonsMap.keySet().contains(key)) {
					isSelectAll = false;
					break;
				}
			} else if (contact instanceof ContactDepartment) {
				int deptID = ((ContactDepartment) contact).getDept_id();
				if (!selectedPersonsMap.keySet().contains(
						"department" + String.valueOf(deptID))) {
					isSelectAll = false;
					break;
				}
			}

		}
		return isSelectAll;
	}

	/**
	 * Pull-load is turned off on every pop, so the paging state of the removed level is not
	 * carried over; refreshCurrentData turns it back on when the new top allows it. Stack.pop
	 * throws on an empty stack, so callers check the size first.
	 */
	private ContactsPO stackPop() {
		contactLitView.setPullLoadEnable(false);
		return contactStack.pop();

	}

	/**
	 * Reloads the shown level when the refresh action is broadcast. Registration requires the
	 * permission from getAppSignaturePermission, so only senders holding it can deliver the
	 * broadcast. Each call creates and registers a new receiver, which unRegistBroadCastReceiver
	 * later removes.
	 */
	public void registBroadCastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welbefen.refresh.contact");
		refreshBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				if (intent.getAction().equals(
						"com.welbefen.refresh.contact")) {
					prepareCurrentData();
				}
			}
		};
		mContext.registerReceiver(refreshBroadcastReceiver, filter, MXKit
				.getInstance().getAppSignaturePermission(), null);
	}

	/**
	 * With a signed-in identity, starts over: it clears the loaded flag, re-arms the sync mark,
	 * empties the stack and loads the start department, so the next company-list load syncs with
	 * the server again.
	 */
	public void netWorkChange() {
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if (account != null && account.getCurrentIdentity() != null) {
			isInitLoaded = false;
			currentUserID = account.getCurrentIdentity().getId();
			MXContext.getInstance().resetContactSyncMark();
			contactStack.clear();
			prepareNewData(params.getStartDeptID());

		}
	}

	/**
	 * Android throws IllegalArgumentException when the receiver is not registered, so this belongs
	 * after registBroadCastReceiver.
	 */
	public void unRegistBroadCastReceiver() {
		mContext.unregisterReceiver(refreshBroadcastReceiver);
	}

	public void setOnContactViewStateChangeListener(
			ContactViewStateChangeListener listener) {
		stateChangeListener = listener;
	}

	public void setInitLoaded(boolean isInitLoaded) {
		this.isInitLoaded = isInitLoaded;
	}

	/**
	 * Returns the live stack, so any change made by the caller changes what navigation and paging
	 * work on.
	 */
	public Stack<ContactsPO> getContactStack() {
		return contactStack;
	}

	/**
	 * Must be set before initView and before any load, since both read it.
	 */
	public void setParams(ContactsParams params) {
		this.params = params;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	/**
	 * Starts the named class only when it resolves to an Activity subclass, passing params as a
	 * string in the "params" extra. It returns false for an empty name, a class that is not an
	 * activity, or any exception, such as a class that cannot be found.
	 */
	public boolean isStartCustomActivity(Context context, String activityName) {
		if (TextUtils.isEmpty(activityName)) {
			return false;
		}
		try {
			Class<?> clazz = Class.forName(activityName);
			if (clazz != null & (Activity.class.isAssignableFrom(clazz))) {
				Intent intent = new Intent(context, clazz);
				String paramsString = ContactsDataHelper.getInstance()
						.param2String(params);
				intent.putExtra("params", paramsString);
				context.startActivity(intent);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The same as isStartCustomActivity but started for a result. The context must be an Activity;
	 * otherwise the cast throws, the exception is caught, and the method returns false.
	 */
	public boolean isSingleStartCustomActivityForResult(Context context,
			String activityName, int requestCode) {
		if (TextUtils.isEmpty(activityName)) {
			return false;
		}
		try {
			Class<?> clazz = Class.forName(activityName);
			if (clazz != null & (Activity.class.isAssignableFrom(clazz))) {
				Intent intent = new Intent(context, clazz);
				String paramsString = ContactsDataHelper.getInstance()
						.param2String(params);
				intent.putExtra("params", paramsString);
				((Activity) context).startActivityForResult(intent, requestCode);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Follows exactly the same steps as isSingleStartCustomActivityForResult.
	 */
	public boolean isMultiStartCustomActivityForResult(Context context,
			String activityName, int requestCode) {
		if (TextUtils.isEmpty(activityName)) {
			return false;
		}
		try {
			Class<?> clazz = Class.forName(activityName);
			if (clazz != null & (Activity.class.isAssignableFrom(clazz))) {
				Intent intent = new Intent(context, clazz);
				String paramsString = ContactsDataHelper.getInstance()
						.param2String(params);
				intent.putExtra("params", paramsString);
				((Activity) context).startActivityForResult(intent, requestCode);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
