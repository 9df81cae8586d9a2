/*
 * Lets the user pick members of one group to mention, or the whole group at once, and returns the
 * choice to the caller as a ContactsResult under "result_for_choice". onCreate reads the group
 * from the intent, builds the views and the search debounce Handler, then loads the first page of
 * members; scrolling to the bottom pulls more pages while no search is active. The list always
 * shows allData, which prepareViewData rebuilds either from the option row plus loaded members or
 * from search results. Selection lives in three collections keyed by the person id string, which
 * handleSelectedView keeps in step; the adapter reads selectedIDs to draw its checkboxes.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.adapter.CircleAtPersonAdapter;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.core.service.ContactService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CircleAtPersonActivity extends BaseActivity {

  /**
   * Intent extra key whose value must be a Serializable GroupPO; without it currentGroup stays
   * null, currentGroupID stays -1 and the whole-group row is not offered.
   */
  public static final String GROUP_DATA_KEY = "group_object";

  /**
   * 每一页显示的个数
   */
  private final static int PAGE_SIZE = 15;

  /**
   * Upper bound on how many matches one search request asks the service for.
   */
  private final static int SEARCH_LIMIT = 30;

  /**
   * Static, so every instance shares one worker thread; the tasks it runs only post back to the UI
   * thread, so the search request itself is issued on the main thread.
   */
  private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();

  // 已经被选中的ID列表
  private List<String> selectedIDs = new ArrayList<String>();

  // 已经选中的人，使用LinkedHashMap记录顺序，用于返回result的时候顺序是对的
  private Map<String, ContactPeople> selectedPersons = new LinkedHashMap<String, ContactPeople>();

  // 因 已选择列表 ，所绘制的view集合。用于move时候元素的定位。
  private Map<String, View> selectedViews = new HashMap<String, View>();

  // 列表中展示的数据（选项和群成员，或搜索结果）
  private List<IContact> allData = new ArrayList<IContact>();
  /**
   * Holds at most one OPTION_AT row, which is placed ahead of the members in the list.
   */
  private List<ContactOption> optionData = new ArrayList<ContactOption>();
  /**
   * Accumulates every loaded page; its size decides which page number getPages requests next.
   */
  private List<IContact> groupPersonData = new ArrayList<IContact>();
  private List<IContact> searchData = new ArrayList<IContact>();
  private ListView listView = null;
  private EditText searchView = null;
  private ImageButton leftbutton = null;
  private Button address_select_finish_btn = null;
  private ImageView removeIcon = null;
  private ImageView nodata = null;
  private ProgressBar firstloading = null;
  private LinearLayout contact_select_layout = null;
  private LinearLayout address_selectd_avatar = null;
  private ImageView selecedPlaceHolderIcon;
  private ImageButton mx_search_btn;
  private ImageButton select_all_btn;
  private HorizontalScrollView address_selectd_scroll = null;
  /**
   * Stays 0 (RESULT_CANCELED) unless a selection sets it to RESULT_OK before finishing.
   */
  private int resultCode = 0;
  private Intent resultIntent = new Intent();

  //入口
  private ContactService service = null;
  // 列表adapter
  private CircleAtPersonAdapter adapter = null;

  private GroupPO currentGroup = null;

  /**
   * -1 when the intent carried no group; it is passed as is to the load and search calls.
   */
  private int currentGroupID = -1;

  /**
   * True only after a page came back full, meaning another page may exist; cleared on an empty,
   * short or failed load.
   */
  private boolean isNeedContinueLoad = false;

  /**
   * While true, paging is blocked and late search responses are kept; clearing it makes a pending
   * search response be dropped.
   */
  private boolean isSearching = false;

  /**
   * Cleared on the first tap of the finish button and never set again, so only one result is sent.
   */
  private boolean isSelectBtnEnable = true;

  private Handler searchHandler = null;
  /**
   * Time of the last non-empty keystroke, used to drop a still-pending delayed search.
   */
  private long searchTimestamp = 0L;
  private boolean isNeedPerformSearch = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    handleIntentData();
    initView();
    service = new ContactService();
    // The adapter is given allData and selectedIDs themselves, so it shows changes to these lists
    // once notifyDataSetChanged is called.
    adapter = new CircleAtPersonAdapter(CircleAtPersonActivity.this, allData, selectedIDs);

    View footerView = LayoutInflater.from(this).inflate(R.layout.mx_list_divider_footer, null);
    // The footer sits after the data rows, at position allData.size(), which the click listener
    // skips.
    listView.addFooterView(footerView);

    listView.setAdapter(adapter);
    initData();

    addListClickListener();
  }

  private void addListClickListener() {
    listView.setLongClickable(false);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // With 16 data rows the footer is at position 16, so a tap there maps to no contact.
        if (position == allData.size()) { //处理点击footer
          return;
        }

        IContact contact = allData.get(position);
        switch (contact.getContactType()) {
          // Picking the whole group returns one WBPersonPO that carries only the group name and
          // ignores any members already selected.
          case OPTION_AT:
            List<WBPersonPO> persons = new ArrayList<WBPersonPO>();
            WBPersonPO po = new WBPersonPO();
            po.setName(CircleAtPersonActivity.this.currentGroup.getName());
            persons.add(po);
            ContactsResult result = new ContactsResult();
            result.setPersonResult(persons);

            resultIntent.putExtra("result_for_choice", result);
            resultCode = RESULT_OK;
            setResult(resultCode, resultIntent);
            finish();
            break;
          case PEOPLE:
            // The checkbox is taken from the tapped row so its icon changes at once, without
            // waiting for an adapter refresh.
            final ImageView checker = (ImageView) view.findViewById(R.id.selectIcon);

            final ContactPeople people = (ContactPeople) contact;
            if (!selectedIDs.contains(String.valueOf(people.getPerson_id()))) {// 选择时
              handleSelectedView(true, people, checker);
            } else { // 点击删除按钮时
              handleSelectedView(false, people, checker);
            }
            break;
        }
      }
    });

    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
          // getCount includes the footer, so this holds when the footer row is visible, that is,
          // the list is at its bottom.
          if (listView.getLastVisiblePosition() == listView.getCount() - 1) { // Last position
            if (isNeedContinueLoad && !isSearching) {
              continueLoadData(); // 判断是否需要滚动加载数据
              // Cleared at once so further idle events at the bottom do not start more requests;
              // the load callback sets it again only after a full page.
              isNeedContinueLoad = false;
            }
          }
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      }
    });

  }

  /**
   * Reads the group handed in by the caller; the id is copied only when the group is present.
   */
  private void handleIntentData() {
    Intent i = this.getIntent();
    GroupPO group = (GroupPO) i.getSerializableExtra(GROUP_DATA_KEY);
    currentGroup = group;
    if (group != null) {
      currentGroupID = group.getId();
    }
  }

  private void initView() {
    this.setContentView(R.layout.mx_circle_at_people);

    nodata = (ImageView) findViewById(R.id.nodata);
    firstloading = (ProgressBar) findViewById(R.id.firstloading);
    listView = (ListView) findViewById(R.id.contact_list);

    contact_select_layout = (LinearLayout) findViewById(R.id.contact_select_layout);
    address_selectd_avatar = (LinearLayout) findViewById(R.id.address_selectd_avatar);
    selecedPlaceHolderIcon = (ImageView) findViewById(R.id.seleced_place_holder_icon);
    address_selectd_scroll = (HorizontalScrollView) findViewById(R.id.address_selectd_scroll);
    searchView = (EditText) findViewById(R.id.searchName);
    mx_search_btn = (ImageButton) findViewById(R.id.mx_search_btn);
    select_all_btn = (ImageButton) findViewById(R.id.select_all_btn);

    mx_search_btn.setVisibility(View.GONE); //组@不用搜索功能
    select_all_btn.setVisibility(View.GONE);

    searchView.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text ends search mode, cancels any pending delayed search and posts an empty
        // message right away so the handler restores the full list.
        if (s.toString().trim().length() == 0) {
          removeIcon.setVisibility(View.GONE);
          isSearching = false;
          searchHandler.removeMessages(0);

          if (isNeedPerformSearch) {
            Message msg = searchHandler.obtainMessage(0, s.toString());
            searchHandler.sendMessage(msg);
          }
        } else {
          removeIcon.setVisibility(View.VISIBLE);

          // 500毫秒内的连续输入只触发最后一次搜索
          long currentTimestamp = System.currentTimeMillis();
          // Keys typed at 0 ms and 300 ms: the second removes the first pending message and the
          // search runs once at 800 ms; a gap of 500 ms or more leaves the earlier search queued.
          if (currentTimestamp - searchTimestamp < 500) {
            searchHandler.removeMessages(0);
          }

          searchTimestamp = currentTimestamp;
          Message msg = searchHandler.obtainMessage(0, s.toString());
          // The message text is only used to tell empty from non-empty; the query itself reads the
          // field again when the search runs.
          searchHandler.sendMessageDelayed(msg, 500);
        }

        isNeedPerformSearch = true;
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    // The watcher only fires on later text changes, so removeIcon and searchHandler are assigned
    // before it can use them.
    removeIcon = (ImageView) findViewById(R.id.remove_icon);
    removeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Setting empty text fires the watcher, which posts an empty message and brings back the
        // member list.
        searchView.setText("");
        isSearching = false;
        nodata.setVisibility(View.GONE);
      }
    });

    // Created without a Looper argument, so it binds to the looper of the thread running onCreate,
    // the UI thread.
    searchHandler = new Handler() {
      @Override
      public void handleMessage(final Message msg) {
        final String searchContent = (String) msg.obj;
        if (searchContent == null || searchContent.trim().length() == 0) {
          prepareViewData(false);
        } else {
          // The worker thread at once posts back to the UI thread, so the views, searchData and
          // the service call are all handled on the main thread.
          mExecutor.submit(new Runnable() {
            @Override
            public void run() {
              try {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    isSearching = true;
                    // Cleared before the request so the results of an earlier search are not mixed
                    // into the new ones.
                    searchData.clear();
                    firstloading.setVisibility(View.VISIBLE);
                    service.searchGroupPeopleData(currentGroupID, SEARCH_LIMIT, searchView.getText().toString().trim(), new WBViewCallBack(CircleAtPersonActivity.this) {
                      @Override
                      public void success(Object data) {
                        firstloading.setVisibility(View.GONE);
                        // The user cleared the field before this response arrived, so it is
                        // dropped and the member list shown stays as it is.
                        if (!isSearching) {
                          return;
                        }
                        // Results are added after the clear above; an empty or null list leaves
                        // searchData empty and shows the no-data image.
                        List<ContactPeople> alist = (List<ContactPeople>) data;
                        if (alist != null && !alist.isEmpty()) {
                          searchData.addAll(alist);
                        }

                        if (searchData.isEmpty()) {
                          nodata.setVisibility(View.VISIBLE);
                        } else {
                          nodata.setVisibility(View.GONE);
                        }

                        prepareViewData(true);
                      }

                      @Override
                      public void failure(MXError data) {
                        super.failure(data);
                        firstloading.setVisibility(View.GONE);
                      }
                    });
                  }
                });
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
        }
      }
    };

    initSystemTitle();
  }

  /**
   * Sets up the title bar; both the left button and the hardware back key go through
   * handleBackKey.
   */
  private void initSystemTitle() {
    TextView titleText = (TextView) findViewById(R.id.title);
    titleText.setText(R.string.mx_conversation_at_person);

    leftbutton = (ImageButton) findViewById(R.id.title_left_button);
    leftbutton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        handleBackKey();
      }
    });

    // Called at this point with nothing selected, so the bar below starts hidden and the button
    // disabled.
    address_select_finish_btn = (Button) findViewById(R.id.address_select_finish_btn);
    // 初始时的状态
    refreshContactSelectedButton();
    address_select_finish_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Nothing is sent while the selection is empty, but the guard is still cleared, so later
        // taps do nothing.
        if (isSelectBtnEnable) {
          isSelectBtnEnable = false;
          if (!selectedPersons.isEmpty()) {
            resultCode = RESULT_OK;

            sendMultiResult(selectedPersons);
          }
        }
      }
    });
  }

  /**
   * Adds or removes one person: flips the row checkbox, adds or drops a chip in the strip of
   * selected avatars, and updates selectedIDs, selectedPersons and selectedViews together, then
   * hides the keyboard and refreshes the finish button.
   */
  private void handleSelectedView(boolean isAdd, final ContactPeople people, final ImageView checker) {
    if (isAdd) {
      checker.setImageResource(R.drawable.mx_icon_checkbox_selected);
      LinearLayout itemLayout = (LinearLayout) View.inflate(this, R.layout.mx_contact_list_selected_item, null);
      ImageView avatar = (ImageView) itemLayout.findViewById(R.id.seleced_avatar);
      TextView name = (TextView) itemLayout.findViewById(R.id.seleced_name);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      // The first chip gets no left margin; each later one gets 10 on both sides.
      if (selectedPersons.size() > 0) {
        params.setMargins(10, 0, 10, 0);
      } else {
        params.setMargins(0, 0, 10, 0);
      }
      itemLayout.setLayoutParams(params);
      ImageLoader.getInstance().displayImage(people.getAvatar_url(), avatar, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
      name.setText(people.getPerson_name());
      // The index is the number of chips already present, read before the person is put into
      // selectedPersons, so the new chip goes right after them.
      address_selectd_avatar.addView(itemLayout, selectedPersons.size());
      // Tapping a chip deselects the person through the same method, using the checkbox captured
      // when it was added.
      itemLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          handleSelectedView(false, people, checker);
        }
      });
      selectedIDs.add(String.valueOf(people.getPerson_id()));
      selectedPersons.put(String.valueOf(people.getPerson_id()), people);
      selectedViews.put(String.valueOf(people.getPerson_id()), itemLayout);
      scrollToEnd();
    } else {
      checker.setImageResource(R.drawable.mx_icon_checkbox_normal);
      selectedIDs.remove(String.valueOf(people.getPerson_id()));
      selectedPersons.remove(String.valueOf(people.getPerson_id()));
      // A person with no stored chip is still removed from the id and person collections; only the
      // view removal is skipped.
      View view = selectedViews.get(String.valueOf(people.getPerson_id()));
      if (view != null) {
        address_selectd_avatar.removeView(view);
        selectedViews.remove(String.valueOf(people.getPerson_id()));
      }
    }

    // Hides the keyboard only when some view has focus, since the call needs that view's window
    // token.
    if (CircleAtPersonActivity.this.getCurrentFocus() != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(CircleAtPersonActivity.this.getCurrentFocus().getWindowToken(), 0);
    }
    refreshContactSelectedButton();
  }

  /**
   * Scrolls the chip strip to its right end after a 10 ms delay, giving the new chip time to be
   * measured; content 700 wide in a 500 wide viewport scrolls to 225, the extra 25 added only when
   * there is overflow.
   */
  private void scrollToEnd() {
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          int scrollW = address_selectd_avatar.getMeasuredWidth() - address_selectd_scroll.getWidth();
          if (scrollW < 0) {
            scrollW = 0;
          } else if (scrollW > 0) {
            scrollW = scrollW + 25;
          }
          address_selectd_scroll.smoothScrollTo(scrollW, 0);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, 10);
  }

  /**
   * The bar of selected chips is shown and the finish button enabled only while at least one
   * person is selected; the button text includes the count.
   */
  private void refreshContactSelectedButton() {
    int num = selectedPersons.size();
    if (num > 0) {
      contact_select_layout.setVisibility(View.VISIBLE);
    } else {
      contact_select_layout.setVisibility(View.GONE);
    }
    address_select_finish_btn.setText(String.format(getString(R.string.mx_common_ok_number), selectedPersons.size()));

    if (num == 0) {
      address_select_finish_btn.setEnabled(false);
    } else {
      address_select_finish_btn.setEnabled(true);
    }
  }

  /**
   * The option row is built first and shown right away by prepareViewData while the first member
   * page is still loading.
   */
  private void initData() {
    nodata.setVisibility(View.GONE);
    initOptionData();
    initPersonData();
    prepareViewData(false);
  }

  private void initOptionData() {
    optionData.clear();
    // The whole-group row appears only when a group was passed and the circle manager allows
    // mentioning the whole group.
    boolean canAtALL = MXUIEngine.getInstance().getCircleManager().isShowGroupAllowAtAll();
    if (this.currentGroup != null && canAtALL) {
      ContactOption currentGroupOption = new ContactOption(IContact.ContactType.OPTION_AT);
      currentGroupOption.setName("@" + getString(R.string.mx_at_current_group));
      // The avatar URL is the server host with the group's avatar path appended directly after it.
      currentGroupOption.setAvatarUrl(MXKit.getInstance().getKitConfiguration().getServerHost() + currentGroup.getAvatar_url());
      optionData.add(currentGroupOption);
    }
  }

  /**
   * Next page number, counting from 1: 0 loaded gives 1, 15 gives 2, 30 gives 3; a short page
   * would also give the current page again, but a short page also clears isNeedContinueLoad.
   */
  private int getPages() {
    return (this.groupPersonData.size() / PAGE_SIZE + 1);
  }

  private void initPersonData() {
    firstloading.setVisibility(View.VISIBLE);

    // groupPersonData is empty on the first call, so this asks for page 1.
    service.loadGroupPeopleData(currentGroupID, PAGE_SIZE, getPages(), new WBViewCallBack(this) {
      @Override
      public void success(Object data) {
        firstloading.setVisibility(View.GONE);
        if (data != null) {
          List<ContactPeople> dataList = (List<ContactPeople>) data;
          if (dataList == null || dataList.isEmpty()) {
            prepareViewData(false);
            isNeedContinueLoad = false;
          } else {
            // Replaces rather than appends, and the list is scrolled back to its top.
            groupPersonData.clear();
            groupPersonData.addAll(dataList);
            prepareViewData(false);
            listView.setSelection(0);

            // Exactly PAGE_SIZE results suggests more members may exist, so scrolling to the
            // bottom may request the next page.
            if (dataList.size() == CircleAtPersonActivity.PAGE_SIZE) {
              isNeedContinueLoad = true;
            } else {
              isNeedContinueLoad = false;
            }
          }
        } else {
          groupPersonData.clear();
          prepareViewData(false);
          isNeedContinueLoad = false;
        }
      }

      @Override
      public void failure(MXError data) {
        isNeedContinueLoad = false;
        super.failure(data);
        firstloading.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Appends the next page to groupPersonData; the page number comes from getPages at the moment of
   * the call.
   */
  private synchronized void continueLoadData() {
    if (isSearching) { //如果是在搜索时候拖动列表，不再触发分页
      return;
    }

    firstloading.setVisibility(View.VISIBLE);

    service.loadGroupPeopleData(currentGroupID, PAGE_SIZE, getPages(), new WBViewCallBack(this) {
      @Override
      public void success(Object data) {
        firstloading.setVisibility(View.GONE);
        // A page arriving while a search is active is dropped and paging stops until a later
        // initial load.
        if (data != null && !isSearching) {
          List<ContactPeople> dataList = (List<ContactPeople>) data;
          if (dataList == null || dataList.isEmpty()) {
            isNeedContinueLoad = false;
          } else {
            groupPersonData.addAll(dataList);
            prepareViewData(false);

            if (dataList.size() == CircleAtPersonActivity.PAGE_SIZE) {
              isNeedContinueLoad = true;
            } else {
              isNeedContinueLoad = false;
            }
          }
        } else {
          isNeedContinueLoad = false;
        }
      }

      @Override
      public void failure(MXError data) {
        isNeedContinueLoad = false;
        super.failure(data);
        firstloading.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Rebuilds the shared allData from search results or from the option row plus members, toggles
   * the no-data image on emptiness and tells the adapter to redraw.
   */
  private void prepareViewData(boolean isForSearch) {
    allData.clear();
    if (isForSearch) {
      allData.addAll(searchData);
    } else {
      allData.addAll(optionData);
      allData.addAll(groupPersonData);
    }

    // 如果数据为空
    if (allData.isEmpty()) {
      nodata.setVisibility(View.VISIBLE);
    } else {
      nodata.setVisibility(View.GONE);
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * ContactPeople转换为WBPersonPO
   */
  private void cloneContactToWBPerson(ContactPeople people, WBPersonPO person) {

    // Copies fields one by one; the avatar comes from getAvatar_urlForDB and the department id
    // from getParentDeptID.
    person.setId(people.getPerson_id());
    person.setName(people.getPerson_name());
    person.setAvatar_url(people.getAvatar_urlForDB());
    person.setPinyin(people.getPinyin());
    person.setRole_code(people.getRole_code());
    person.setShort_pinyin(people.getShort_pinyin());
    person.setEmail(people.getEmail());
    person.setLogin_name(people.getLogin_name());
    person.setDept_id(people.getParentDeptID());
    person.setDept_name(people.getDept_name());

    person.setDept_code(people.getDept_code());

  }

  /**
   * 返回选择的结果值
   */
  private void sendMultiResult(Map<String, ContactPeople> selectedPersons) {
    // selectedPersons is a LinkedHashMap, so people come out in the order they were picked;
    // someone removed and picked again moves to the end.
    List<WBPersonPO> persons = new ArrayList<WBPersonPO>();
    for (Iterator<Map.Entry<String, ContactPeople>> it = selectedPersons.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<String, ContactPeople> entry = it.next();
      ContactPeople people = entry.getValue();

      WBPersonPO person = new WBPersonPO();
      cloneContactToWBPerson(people, person);
      persons.add(person);
    }
    ContactsResult result = new ContactsResult();
    result.setPersonResult(persons);
    resultIntent.putExtra("result_for_choice", result);
    // resultCode was set to RESULT_OK by the finish button before this call.
    setResult(resultCode, resultIntent);
    finish();
  }

  // 监听back键
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // The back key is always consumed through handleBackKey; other keys keep their default
    // handling.
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        return handleBackKey();
      default:
        return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Back first clears any search text, which through the watcher restores the member list; only
   * with an empty field does it close the screen, returning true in both cases so the system does
   * not act on the key as well.
   */
  private boolean handleBackKey() {
    //如果搜索栏有搜索文字，那么此时回退时候，应该把文字清除。
    if (searchView.getText().toString() == null || "".equals(searchView.getText().toString().trim())) {
      finish();
    } else {
      searchView.setText("");
      nodata.setVisibility(View.GONE);
    }

    return true;
  }
}
