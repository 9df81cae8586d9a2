/*
 * Lets the user search contacts by name and open a matching person's detail screen. The search
 * button reads the input box. Input that StringUtils.checkNumber accepts is refused with a toast;
 * anything else goes to ContactService.queryConact, whose callback refills personalData, the list
 * every adapter built by prepareViewData is bound to. Row clicks read the same list by position,
 * so the list and the bound adapter must stay in step. The clear icon empties both list and box,
 * and the nested Handler turns a row-index message into a dial action or a number-choice popup.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.pop.ContactCallPopMenu;
import com.welbefen.kit.internal.contact.adapter.ContactsAdapter;
import com.welbefen.kit.internal.core.service.ContactService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.contacts.ContactManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactQueryByNameActivity extends BaseActivity {

    private ListView listView = null;

    private EditText searchView = null;

    private ImageButton leftbutton = null;

    private Button rightbutton = null;

    private ImageView removeIcon = null;// 清空按钮iCON

    private TextView system_titleName = null;// 标题栏名称

    private LinearLayout nodata = null;

    private ProgressBar firstloading = null;

    /**
     * Backing list for the result adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter holding this reference sees changes after notifyDataSetChanged;
     * entries are cast to ContactPeople wherever a row is used.
     */
    private List<IContact> personalData = new ArrayList<IContact>();

    private Map<String, IContact> selectedContacts = new LinkedHashMap<String, IContact>();

    private ContactsAdapter adapter = null;

    private ContactService service = null;

    private ContactCallPopMenu popMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        service = new ContactService();
        // The cast requires every result entry to be a ContactPeople; any other IContact in the
        // list would throw ClassCastException on tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 设置listview点击事件

                    @Override
                    public void onItemClick(AdapterView<?> adapterview, View view, int position, long arg3) {
                        enterAddPersonDetail((ContactPeople) personalData.get(position));
                    }
                });
    }

    /**
     * Must run before anything in onCreate touches listView, since the views are only looked up
     * here after setContentView.
     */
    private void initView() {
        setContentView(R.layout.mx_contact_search_name);
        nodata = (LinearLayout) findViewById(R.id.nodata);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
        listView = (ListView) findViewById(R.id.contact_list);

        searchView = (EditText) findViewById(R.id.searchName);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty, so typing "   " keeps the "up" icon
                // shown.
                if (s.toString().trim().length() == 0) {
                    removeIcon.setImageResource(R.drawable.mx_comm_delete_up);
                } else {
                    removeIcon.setImageResource(R.drawable.mx_comm_delete_down);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });// 为搜索框添加输入监听事件

        // removeIcon is looked up after the watcher above is registered; the watcher only fires on
        // later edits, by which point the field is set.
        removeIcon = (ImageView) findViewById(R.id.remove_icon);
        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears results in place and refreshes the current adapter, then empties the box;
                // setText("") also fires the watcher, which sets the same "up" icon.
                if (personalData != null && personalData.size() > 0) {
                    personalData.clear();
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();// 更新列表
                }

                searchView.setText("");
                removeIcon.setImageResource(R.drawable.mx_comm_delete_up);
            }
        });// 清空输入框

        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setVisibility(View.VISIBLE);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rightbutton = (Button) findViewById(R.id.title_right_button);
        rightbutton.setVisibility(View.VISIBLE);
        rightbutton.setText(R.string.mx_search);
        rightbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchListView();
            }
        });

        system_titleName = (TextView) findViewById(R.id.title_name);
        system_titleName.setText(R.string.mx_search_name);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing ContactDetailActivity in the task,
     * finishing anything above it, instead of stacking a new one; "searched_person_detail" marks
     * the screen as opened from search.
     */
    private void enterAddPersonDetail(ContactPeople personal) {
        Intent detailActivityIntent = new Intent(this, ContactDetailActivity.class);
        detailActivityIntent.putExtra("person_id", personal.getPerson_id());
        detailActivityIntent.putExtra("searched_person_detail", true);
        detailActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(detailActivityIntent);
    }

    /**
     * Old results are cleared and shown empty before the request starts, and the search button is
     * disabled so a second request cannot overlap; both callbacks re-enable it.
     */
    private void queryPersonalData(String name) {
        personalData.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        rightbutton.setEnabled(false);
        service.queryConact(name, new WBViewCallBack(ContactQueryByNameActivity.this) {
            @Override
            public void success(Object o) {
                firstloading.setVisibility(View.GONE);
                // The raw result is cast to a list and appended to the emptied personalData; the
                // empty view is chosen from the final size, then a fresh adapter is bound.
                List<IContact> list = (List) o;
                personalData.addAll(list);
                if (personalData.isEmpty()) {
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);
                }
                prepareViewData();
                rightbutton.setEnabled(true);
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                rightbutton.setEnabled(true);
            }
        });

    }// 服务接口，获取个人数据

    /**
     * Three outcomes: blank or whitespace-only input clears results and hides the no-data view;
     * input passing checkNumber only shows a toast; any other text is sent as typed, untrimmed, to
     * queryPersonalData.
     */
    private void searchListView() {

        String searchName = searchView.getText().toString();
        if (searchName != null && searchName.trim().length() != 0) {

            boolean isNumber = StringUtils.checkNumber(searchName);
            if (isNumber) {
                WBSysUtils.toast(this, getString(R.string.mx_toast_please_input_name_to_search),
                        Toast.LENGTH_SHORT);
            } else {
                queryPersonalData(searchName);
            }

        } else {
            personalData.clear();
            prepareViewData();
            nodata.setVisibility(View.GONE);
        }
    }// 搜索方法，如果输入框为空，清空搜索结果

    /**
     * Each call builds a new ContactsAdapter over the shared personalData and replaces the list
     * view's adapter; the literal arguments are passed through unchanged.
     */
    private void prepareViewData() {
        // 绑定adapter
        adapter = new ContactsAdapter(personalData, this, 100, 200,
                false, 0, null);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }// 准备绑定数据，并且页面设置

    /**
     * Back finishes at once and returns true so the event is consumed; other keys fall through to
     * the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }// 系统硬件监听事件

    /**
     * Expects msg.what == 0 with msg.obj a String holding a row index into personalData, e.g. "3"
     * dials from the fourth result; other what values are ignored.
     */
    class ContactListHandler extends Handler {

        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ContactPeople people = (ContactPeople) personalData.get(Integer.parseInt((String) msg.obj));
                String phoneString = people.getCall_phones();
                if (phoneString != null && !"".equals(phoneString)) {
                    // Phones are split on ';' or '|', so "123;456|789" yields three numbers and
                    // takes the multi-number branch; a null or empty string does nothing.
                    String[] numberString = phoneString.split("[;|]");
                    if (numberString.length == 1) {
                        String dial_plus = getString(R.string.mx_config_dial_plus);
                        // A single number shows the popup only when the dial_plus string resource
                        // is non-empty and the number passes checkMobileNumber; otherwise it is
                        // dialed directly.
                        if (dial_plus != null && !"".equals(dial_plus) && StringUtils.checkMobileNumber(numberString[0])) {
                            // 展示双卡弹窗
                            popMenu = new ContactCallPopMenu(ContactQueryByNameActivity.this,
                                    people.getPerson_name(), people.getAvatar_url(), numberString);
                            if (!popMenu.isShowing()) {
                                popMenu.showAtLocation((View) findViewById(R.id.searchbar_and_contact_list),
                                        Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(ContactQueryByNameActivity.this));
                            }
                        } else {
                            // A dial listener registered on MXUIEngine's contact manager takes
                            // precedence; without one the system dialer is used.
                            ContactManager.ContactDialListener contactDialListener = MXUIEngine.getInstance()
                                    .getContactManager().getDialListener();
                            if (contactDialListener != null) {
                                contactDialListener.onDial(ContactQueryByNameActivity.this,
                                        people.getPerson_name(), people.getAvatar_url(), numberString[0]);
                            } else {
                                WBSysUtils.dialSystem(ContactQueryByNameActivity.this, numberString[0]);
                            }
                        }
                    } else if (numberString.length > 1) {

                        // Two or more numbers always open the popup so the user picks one; it is
                        // anchored at the bottom of the search-bar container, raised by the
                        // soft-button bar height.
                        popMenu = new ContactCallPopMenu(ContactQueryByNameActivity.this, people.getPerson_name(),
                                people.getAvatar_url(), numberString);
                        if (!popMenu.isShowing()) {
                            popMenu.showAtLocation((View) findViewById(R.id.searchbar_and_contact_list),
                                    Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(ContactQueryByNameActivity.this));
                        }
                    }
                }
            }
        }
    }// 联系人handler

}
