/*
 * Shows every member of a group conversation as a searchable list, lets an admin remove members by
 * long press, and lets the user invite new members through the contact picker. Members arrive as a
 * serialized list in the launching intent and fill orgData, orgPeopleID, dataMap and searchResult;
 * prepareViewData copies searchResult into the adapter's list. Typing sends the keyword to
 * SearchHandler, which filters dataMap on a thread pool and posts matches to SearchResultHandler.
 * Removal and invite results change those same collections and mConversation, and the back key
 * returns the updated conversation only when something changed.
 */
package com.welbefen.kit.internal.im;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationAtPersonAdapter;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 会话全部成员界面
 *
 */
public class ConversationSettingAllUserActivity extends BaseActivity {

    /**
     * Intent keys: CONVERSATION_KEY carries the Conversation, CONVERSATION_ADMIN_KEY a boolean
     * that turns on long-press removal, CONVERSATION_ALL_USER_KEY a serialized List of
     * ContactPeople, and RESULT_CONVERSATION_KEY returns the updated Conversation to the caller.
     */
    public static final String CONVERSATION_KEY      = "conversation_key";
    public static final String CONVERSATION_ADMIN_KEY = "conversation_is_admin";
    public static final String CONVERSATION_ALL_USER_KEY    = "conversation_users_key";
    public static final String RESULT_CONVERSATION_KEY   = "conversation_result_key";//结果集
    private static final int REQUEST_CODE_INVITE_NEW_PEOPLE=1010;//邀请人员请求码


    private Conversation                                mConversation = null;
    /**
     * Set after a successful removal or invite; handleBackKey uses it to decide whether to return
     * RESULT_OK with the conversation.
     */
    private boolean isNeedRefresh                               = false;
    private boolean isConversationAdmin                               = false;
    /**
     * This same list instance is handed to the adapter and is only refilled in place by
     * prepareViewData, so replacing it would detach the adapter from the data.
     */
    private List<ContactPeople> adapterData                     = new ArrayList<ContactPeople>();//adapter的data数据源
    /**
     * The click listeners index into this list by row position, so it must hold the same items in
     * the same order as adapterData.
     */
    private List<ContactPeople> searchResult                    = new ArrayList<ContactPeople>();//查询后的结果集
    private List<ContactPeople>                       orgData   = new ArrayList<ContactPeople>();//初始化的数据集合
    /**
     * Person ids as strings; used to skip people who are already members when inviting and to
     * preselect them in the contact picker.
     */
    private List<String>orgPeopleID   = new ArrayList<String>();//初始化的人员ID集合
    /**
     * Maps each member to a search key of the form "name|short_pinyin|pinyin", with empty parts
     * left out, e.g. "Li Lei|ll|lilei". Members with identical keys each keep their own entry.
     */
    private Map<ContactPeople, String> dataMap                  = new HashMap<ContactPeople, String>();

    private ListView                                  listView      = null;                    // 全员的list
    private EditText                                  searchView    = null;                    // 查询的view
    private ImageButton leftbutton                                  = null;                    // 返回按钮;
    private ImageButton rightButton                                 = null;                    // 邀请人员按钮;
    private ImageView                                 removeIcon    = null;                    // 清空key words的功能;
    private ImageView                                 nodata          = null;             //数据为空的icon
    private int resultCode                                      = 0;                             // 返回的结果代码
    private Intent                                    resultIntent  = new Intent();            // 返回的intent
    private Handler                                   searchHandler = null;           // 查询的handler
    private Handler searchResultHandler                         = null;           // 查询结果集handler
    /**
     * Raised on every keyword change; worker results tagged with an older value are discarded.
     */
    private int searchGeneration                                = 0;              // 最新查询的序号
    private ConversationAtPersonAdapter adapter                                 = null;                    // 数据适配器
    private ConversationService                       service       = null;
    /**
     * Runs filterContact off the main thread; shutdownNow in onDestroy stops it.
     */
    private ExecutorService executorService                     = Executors.newFixedThreadPool(10);

    private PermissionRequest permissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the window feature to be requested before setContentView, which happens
        // inside initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before initView, because the title shows orgData.size(), and before
        // addListClickListener, which reads the admin flag.
        handleIntentData();
        permissionRequest = new PermissionRequest(this);
        initView();
        service = new ConversationService();
        adapter = new ConversationAtPersonAdapter(this, adapterData);//adapter的data数据源
        View view = LayoutInflater.from(this).inflate(R.layout.mx_list_divider_footer, null);
        // The footer row sits at position searchResult.size(), which both click listeners ignore.
        listView.addFooterView(view);
        listView.setAdapter(adapter);
        // searchResult starts as a copy of every member, so the first render shows the full list.
        prepareViewData();
        addListClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages and stopping workers keeps search results from reaching the
        // views after the activity is destroyed.
        searchHandler.removeCallbacksAndMessages(null);
        searchResultHandler.removeCallbacksAndMessages(null);
        executorService.shutdownNow();
    }

    // 添加list的相关点击事件（点击查看资料＋长按删除会话组成员功能）
    private void addListClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position==searchResult.size()){//footer
                    return ;
                }
                ContactPeople people = searchResult.get(position);//点击查看人员资料
                WBSysUtils.viewPersonInfo(ConversationSettingAllUserActivity.this,people.getPerson_id());
            }

        });

        if(isConversationAdmin){//群管理员拥有长按删除人员功能
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if(position==searchResult.size()){//footer
                        return false;
                    }
                    ContactPeople contact = searchResult.get(position);
                    // The current user cannot remove themselves; long-pressing one's own row shows
                    // no dialog but still consumes the event.
                    if(contact.getPerson_id() != MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()){
                        MXDialog.Builder builder = new MXDialog.Builder(ConversationSettingAllUserActivity.this);
                        final ContactPeople people = searchResult.get(position);
                        builder.setMessage(R.string.mx_message_setting_alluser_ask_delete);
                        builder.setPositiveButton(R.string.mx_ok, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The server is asked first; local lists and the conversation are
                                // changed only in success.
                                service.deletePeople(mConversation.getConversation_id(),
                                        people.getPerson_id(),
                                        new WBViewCallBack(ConversationSettingAllUserActivity.this,true,getResources().getString(R.string.mx_warning_dialog_title),getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                                            @Override
                                            public void success(Object obj) {//success里面处理删除成功之后的view渲染
                                                isNeedRefresh=true;//需要刷新
                                                // interlocutor_user_ids is a comma-separated id
                                                // string; it is rebuilt without the removed person.
                                                String[] personIDs=mConversation.getInterlocutor_user_ids().split(",");
                                                // Removal from orgPeopleID is by string equality,
                                                // matching how ids were added.
                                                orgPeopleID.remove(String.valueOf(people.getPerson_id()));
                                                // handleDeletePerson also removes the person from
                                                // orgData, so the copy into searchResult below no
                                                // longer contains them.
                                                mConversation.setInterlocutor_user_ids(handleDeletePerson(personIDs,people.getPerson_id()));
                                                mConversation.convertInterlocutor_user_name(this.mContext);
                                                dataMap.remove(people);
                                                // The list is reset to all remaining members,
                                                // whatever keyword is still in the search box.
                                                searchResult.clear();
                                                searchResult.addAll(orgData);
                                                ((TextView) findViewById(R.id.title_name)).setText(String.format(getString(R.string.mx_message_setting_alluser_title),orgData.size()));
                                                prepareViewData();
                                            }
                                            @Override
                                            public void failure(MXError error) {
                                                super.failure(error);
                                            }
                                        });
                            }
                        });
                        builder.setNegativeButton(R.string.mx_cancel, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    // Returning true consumes the long press, so Android does not also deliver an
                    // item click.
                    return true;
                }
            });
        }
    }

    // 接受参数
    private void handleIntentData() {
        isConversationAdmin=getIntent().getBooleanExtra(CONVERSATION_ADMIN_KEY,false);//是否为会话管理员
        Serializable datas = getIntent().getSerializableExtra(CONVERSATION_ALL_USER_KEY);//会话成员列表

        if (datas != null) {
            // Unchecked cast; the extra is assumed to be a List of ContactPeople.
            List<ContactPeople> listData = (List<ContactPeople>)datas;
            if (listData != null && !listData.isEmpty()) {
                for (ContactPeople data : listData) {
                    // Null entries are skipped; each other member is added to dataMap, orgData,
                    // orgPeopleID and searchResult in the same pass.
                    if (data != null) {
                        String key = data.getPerson_name();
                        if (data.getShort_pinyin() != null && !"".equals(data.getShort_pinyin())) {
                            key += "|" + data.getShort_pinyin();
                        }

                        if (data.getPinyin() != null && !"".equals(data.getPinyin())) {
                            key += "|" + data.getPinyin();
                        }
                        dataMap.put(data, key);
                        orgData.add(data);
                        orgPeopleID.add(String.valueOf(data.getPerson_id()));
                        searchResult.add(data);
                    }
                }
            }
        }
        // Read last; stays null if the caller passed no conversation.
        mConversation = (Conversation)getIntent().getSerializableExtra(CONVERSATION_KEY);
    }

    // 初始化相关view
    private void initView() {
        this.setContentView(R.layout.mx_conversation_at_people);
        nodata = (ImageView)findViewById(R.id.nodata);
        listView = (ListView)findViewById(R.id.contact_list);
        searchView = (EditText)findViewById(R.id.searchName);
        searchView.addTextChangedListener(new WatcherCallBack());
        removeIcon = (ImageView)findViewById(R.id.remove_icon);
        removeIcon.setOnClickListener(new RemoveCallBack());
        searchHandler = new SearchHandler();
        searchResultHandler = new SearchResultHandler();
        this.initSystemTitle();
    }

    /**
     * Case-sensitive substring match against each search key, e.g. keyword "ll" matches "Li
     * Lei|ll|lilei" through the short pinyin part; results come in HashMap iteration order, not
     * orgData order.
     */
    private List<ContactPeople> filterContact(String keyword) {
        List<ContactPeople> contacts = new ArrayList<ContactPeople>();
        Iterator<Map.Entry<ContactPeople, String>> itr = dataMap.entrySet().iterator();
        Map.Entry entry = null;
        String key = null;
        ContactPeople value = null;
        while (itr.hasNext()) {
            entry = (Map.Entry)itr.next();
            key = (String)entry.getValue();
            if (key.contains(keyword)) {
                value = (ContactPeople)entry.getKey();
                contacts.add(value);
            }
        }
        return contacts;
    }

    // 设置系统标题栏
    private void initSystemTitle() {
        ((TextView) findViewById(R.id.title_name)).setText(String.format(getString(R.string.mx_message_setting_alluser_title),orgData.size()));
        leftbutton = (ImageButton)findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {// 左按钮为关闭功能
                handleBackKey();
            }
        });
        rightButton = (ImageButton)findViewById(R.id.right_btn_new_public_account);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {// 右按钮为邀请人员功能
                // The storage permission is requested before the picker opens; on denial nothing
                // happens.
                permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        ContactsParams params = new ContactsParams.Builder().setMode(ContactsParams.CONTACT_MULTI_COHICE_MODE)
                                .setSelectedPersons(orgPeopleID).build(ConversationSettingAllUserActivity.this);
                        MXContactsActivity.startContactActivityForResult(ConversationSettingAllUserActivity.this, params, REQUEST_CODE_INVITE_NEW_PEOPLE);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermission) {
                        // Shown when the system says a rationale is needed for the denied
                        // permissions.
                        PermissionRequest.showDialog(ConversationSettingAllUserActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                    }
                });
            }
        });
    }

    // 将数据展示在屏幕上
    private void prepareViewData() {
        // Called after every change to searchResult; the empty-state icon is shown exactly when
        // there is nothing to list.
        adapterData.clear();
        if (!searchResult.isEmpty()) {
            nodata.setVisibility(View.GONE);
            adapterData.addAll(searchResult);
        } else {
            nodata.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    // 删除清除功能
    private class RemoveCallBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clearing the text fires the TextWatcher with an empty keyword, which restores the
            // full member list.
            searchView.setText("");
        }
    }

    // 返回结果，将会话数据装入返回的intent
    private void sendRefreshResult() {
        // result
        resultCode = Activity.RESULT_OK;
        // Returns the conversation object as changed by removals or invites.
        resultIntent.putExtra(ConversationSettingAllUserActivity.RESULT_CONVERSATION_KEY, mConversation);
        // return
        setResult(resultCode, resultIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event) {
        switch (_keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return handleBackKey();
        }
        return super.onKeyDown(_keyCode, _event);
    }

    // 处理手机返回键按钮的功能
    private boolean handleBackKey() {
        // Without changes the activity finishes with no result set, so the caller receives
        // RESULT_CANCELED.
        if (isNeedRefresh) {
            sendRefreshResult();
        } else {
            finish();
        }
        return true;
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intentData){
        super.onActivityResult(requestCode, resultCode, intentData);
        // A picker closed without a choice delivers a null intent, which ends handling here.
        if(intentData==null){
            return;
        }
        if(requestCode==REQUEST_CODE_INVITE_NEW_PEOPLE){
            ContactsResult contactsResult = (ContactsResult)intentData.getSerializableExtra("result_for_choice");
            final List<WBPersonPO> selectedPersons=contactsResult.getPersonResult();
            final List<String> selectedPersonsIDs=new ArrayList<>();
            // Only people who are not already members are kept, e.g. picking ids 3 and 9 when 3 is
            // a member sends only "9".
            for(int i=0;i<selectedPersons.size();i++){
                String tempPersonID=String.valueOf(selectedPersons.get(i).getId());
                if(!orgPeopleID.contains(tempPersonID)){
                    selectedPersonsIDs.add(tempPersonID);
                }
            }
            // Nothing new to invite, so no request is made.
            if(selectedPersonsIDs.isEmpty()){
                return;
            }
            service.inviteNewPeople(mConversation.getConversation_id(),
                    selectedPersonsIDs,
                    new WBViewCallBack(ConversationSettingAllUserActivity.this,true,getResources().getString(R.string.mx_warning_dialog_title),getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void success(Object conversationObject) {
                    // A null conversation leaves everything unchanged, including isNeedRefresh.
                    if(conversationObject==null){
                        return;
                    }
                    Conversation newConversation = (Conversation)conversationObject;
                    isNeedRefresh=true;
                    // 保留原会话的提醒、置顶和状态设置
                    newConversation.setNotify(ConversationSettingAllUserActivity.this.mConversation.getNotify());
                    newConversation.setTop_at(ConversationSettingAllUserActivity.this.mConversation.getTop_at());
                    newConversation.setState(ConversationSettingAllUserActivity.this.mConversation.getState());
                    mConversation = newConversation;

                    // This loop relies on orgPeopleID not yet holding the new ids; they are added
                    // only after it, at the addAll below.
                    for(int i=0;i<selectedPersons.size();i++){
                        String tempPersonID=String.valueOf(selectedPersons.get(i).getId());
                        if(!orgPeopleID.contains(tempPersonID)){
                            ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                            people.setPerson_id(selectedPersons.get(i).getId());
                            people.setPerson_name(selectedPersons.get(i).getName());
                            people.setLogin_name(selectedPersons.get(i).getLogin_name());
                            people.setAvatar_url(selectedPersons.get(i).getAvatar_urlForDB());
                            people.setPinyin(selectedPersons.get(i).getPinyin());
                            people.setShort_pinyin(selectedPersons.get(i).getShort_pinyin());
                            String key = people.getPerson_name();
                            if (people.getShort_pinyin() != null && !"".equals(people.getShort_pinyin())) {
                                key += "|" + people.getShort_pinyin();
                            }

                            if (people.getPinyin() != null && !"".equals(people.getPinyin())) {
                                key += "|" + people.getPinyin();
                            }
                            // The key uses the same name|short_pinyin|pinyin format as
                            // handleIntentData, so new members are searchable.
                            dataMap.put(people, key);
                            orgData.add(people);
                        }
                    }
                    orgPeopleID.addAll(selectedPersonsIDs);//邀请人员之后，已经拥有的id集合
                    searchResult.clear();
                    searchResult.addAll(orgData);
                    ((TextView) findViewById(R.id.title_name)).setText(String.format(getString(R.string.mx_message_setting_alluser_title),orgData.size()));
                    prepareViewData();
                    // Drops the cached image for the conversation avatar URL, so it is loaded
                    // again instead of read from cache.
                    WBSysUtils.clearImageloaderCache(MXKit.getInstance().getKitConfiguration().getServerHost()+mConversation.getAvatar_url());

                }
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }
            });
        }
    }
    /**
     * Removes the person's first matching entry from orgData and returns the id string without
     * them, e.g. ["3","5","7"] minus 5 gives "3,7".
     */
    private String handleDeletePerson(String[] oldConversationUsers,int deletePersonID){
        for(int i=0;i<orgData.size();i++){
            if(orgData.get(i).getPerson_id()==deletePersonID){
                orgData.remove(i);
                break;
            }
        }
        StringBuffer newConversationUsers=new StringBuffer();
        for(int i=0;i<oldConversationUsers.length;i++){
            // Every entry must parse as an int; a non-numeric entry throws NumberFormatException.
            if(deletePersonID != Integer.parseInt(oldConversationUsers[i])){
                newConversationUsers.append(oldConversationUsers[i]);
                newConversationUsers.append(",");
            }
        }
        String result=newConversationUsers.toString();
        // Strips the trailing comma; when no id remains the result is an empty string.
        if(result.indexOf(",")!=-1){
            result=result.substring(0, result.length()-1);
        }
        return result;

    }
    // 数据监听功能
    private class WatcherCallBack implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() == 0) {
                removeIcon.setVisibility(View.GONE);
            } else {
                removeIcon.setVisibility(View.VISIBLE);
            }
            // Each text change posts the trimmed keyword to SearchHandler, which decides between
            // the full list and a background filter.
            Message message = searchHandler.obtainMessage(0, s.toString().trim());
            searchHandler.sendMessage(message);
        }

        @Override
        public void afterTextChanged(Editable edit) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

    // 查询结果集处理handler
    private class SearchResultHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            // Matches from an older keyword are dropped, so only the latest filter fills the list.
            if (msg.arg1 != searchGeneration) {
                return;
            }
            searchResult.clear();
            searchResult.addAll((List<ContactPeople>)msg.obj);
            prepareViewData();
        }
    }

    // 查询handler
    private class SearchHandler extends Handler {
        public SearchHandler() {
        }

        @Override
        public void handleMessage(final Message msg) {
            // Runs on the main thread, so the generation counter is only changed here.
            searchResult.clear();
            final int generation = ++searchGeneration;
            final String condition = (String)msg.obj;
            // An empty keyword is handled synchronously; the generation bump above still discards
            // any filter still running for an older keyword.
            if (condition == null || condition.trim().length() == 0) {
                searchResult.addAll(orgData);
                prepareViewData();
            } else {
                executorService.submit(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            List<ContactPeople> searchdata = filterContact(condition);
                            if (searchdata != null) {
                                // The generation goes in arg1 so SearchResultHandler can tell
                                // whether these matches are still current.
                                Message message = searchResultHandler.obtainMessage(0, generation, 0, searchdata);
                                searchResultHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }
    }
}
