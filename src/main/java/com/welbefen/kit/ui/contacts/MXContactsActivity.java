/*
 * Shows a browsable department and contact tree whose behaviour comes from the ContactsParams
 * passed under the intent extra "mxkit_contact_params", with a default normal-mode set used when
 * none is passed. onCreate reads the params, binds the views, picks a header, builds the
 * BaseContactView through ContactViewProvider and wires its callbacks. onResume registers this
 * activity and its network-switch and search-click listeners with the shared ContactManager and
 * re-syncs the network, refresh and selection state; onPause removes them. Back navigation pops
 * the view's department stack until the root is reached. Selections leave through finishForResult,
 * which returns a ContactsResult under RESULT_FOR_CHOICE and clears the shared selected-contacts
 * map in ContactsDataHelper.
 */
package com.welbefen.kit.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.contact.ContactSearchActivity;
import com.welbefen.kit.internal.contact.ContactViewProvider;
import com.welbefen.kit.internal.contact.service.ContactsDataHelper;
import com.welbefen.kit.internal.contact.view.BaseContactView;
import com.welbefen.kit.internal.contact.view.MultiChoiceContactView;
import com.welbefen.kit.internal.contact.view.NormalContactView;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.Map;
import java.util.Stack;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * Used for displaying contact information
 *
 */
public class MXContactsActivity extends BaseActivity {

    /**
     * Built in fillContent; its department stack drives back handling, header switching and the
     * search start department.
     */
    protected BaseContactView contactView;

    /**
     * Read in handleIntentData before any view setup; mode and start department decide which
     * header is shown and which contact view type is built.
     */
    protected ContactsParams params;

    /**
     * Custom header and system header are toggled against each other; the custom one hosts the
     * header view supplied by ContactManager.
     */
    private RelativeLayout customHeader;

    private RelativeLayout systemHeader;

    private ImageButton headerBack;

    /**
     * Jumps straight to the start department; made visible only after entering a child department
     * while the stack holds more than one entry.
     */
    private ImageButton backRoot;

    /**
     * Visible only in multi-choice mode with atMost equal to 0; its icon mirrors isAllSelected of
     * the department on top of the stack.
     */
    private ImageButton allSelectedBtn;

    public LinearLayout searchBtn;

    public LinearLayout searchLayout;

    /**
     * Network id captured at creation and compared again in onResume, so a network switch made
     * while paused reloads the contact view.
     */
    private int netWorkId;

    private LinearLayout contactContent;

    public TextView title;

    private ImageButton mxSearchBtn;

    private PermissionRequest permissionRequest;

    /**
     * Extra key for the ContactsResult, used both for the result sent back and for results read
     * from the search activity.
     */
    public final static String RESULT_FOR_CHOICE = "result_for_choice";

    /**
     * Request code given to ContactSearchActivity; onActivityResult matches it to forward the
     * search selection as this activity's result.
     */
    public final static int SEARCH_RESULT = 100;

    private ContactManager contactManager;

    /**
     * Request code handled in onActivityResult exactly like SEARCH_RESULT: the returned
     * ContactsResult is passed on to finishForResult.
     */
    public static final int CUSTOM_DEPT_ACTIVITY_REQUEST_CODE = 100100;

    /**
     * Start the contact info
     *
     * @param activity
     * @param params   Include a variety of display patterns
     */
    public static void startContactActivity(Context activity, ContactsParams params) {
        // ContactsParams is sent as a Serializable extra under the same key handleIntentData reads
        // back.
        Intent intent = new Intent(activity, MXContactsActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        activity.startActivity(intent);
    }

    /**
     * The caller gets RESULT_OK with the ContactsResult under RESULT_FOR_CHOICE, plus
     * "callbackIndex" when the params carry one.
     */
    public static void startContactActivityForResult(Activity activity, ContactsParams params, int requestCode) {
        Intent intent = new Intent(activity, MXContactsActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * For cordova module to call
     *
     * @param cPlugin
     * @param activity
     * @param cordova
     * @param params
     * @param requestCode
     */
    public static void cordovaStartContactActivityForResult(CordovaPlugin cPlugin, Activity activity,
                                                            CordovaInterface cordova, ContactsParams params,
                                                            int requestCode) {
        // Started through CordovaInterface so the result is delivered to the given plugin instead
        // of the launching activity.
        Intent intent = new Intent(activity, MXContactsActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        cordova.startActivityForResult(cPlugin, intent, requestCode);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The request is made only when this activity is
        // hosted inside a parent activity.
        if (ContextCompat.checkSelfPermission(MXContactsActivity.this,
                "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (getParent() != null) {
                // Requested on the parent activity, so the permission result is delivered to the
                // parent rather than to this activity.
                getParent().requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2001);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View newView = new View(this);
        newView.invalidate();

        // The layout must be set before findViewById binds the header, search and content views.
        setContentView(R.layout.mx_tab_contacts);

        contactManager = MXUIEngine.getInstance().getContactManager();
        // Gives the manager a handle to this activity; onResume registers it again and onPause
        // clears it.
        contactManager.setContactsActivity(this);

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        // Expects a current user with an identity at creation; the id stored here is the baseline
        // that onResume compares against.
        netWorkId = userAccount.getCurrentIdentity().getNetwork_id();

        permissionRequest = new PermissionRequest(this);
        // Must run before initHeaderView and fillContent, both of which read params.
        handleIntentData();

        findViewById();
        initHeaderView();

        // fillContent comes before addListener because addListener installs a state listener on
        // the contactView created here.
        fillContent();
        addListener();

        //搜索
        if (ResourceUtil.getConfBoolean(this, "mx_contact_search_enable", true)) {
            // Two config switches choose the search entry: with search enabled and
            // "mx_tab_search_show_header" false, the inline search bar shows and the header button
            // hides; with it true the reverse; with search disabled both hide.
            if (!ResourceUtil.getConfBoolean(this, "mx_tab_search_show_header", false)) {
                searchLayout.setVisibility(View.VISIBLE);
                mxSearchBtn.setVisibility(View.GONE);
            } else {
                searchLayout.setVisibility(View.GONE);
                mxSearchBtn.setVisibility(View.VISIBLE);
            }
        } else {
            searchLayout.setVisibility(View.GONE);
            mxSearchBtn.setVisibility(View.GONE);
        }

        // Resets this static ContactsParams flag to true every time the activity is created.
        ContactsParams.selectDeptContainChildTip = true;
    }

    /**
     * Processing the incoming argument
     */
    private void handleIntentData() {
        // Missing extras give null here, which triggers the default params below.
        params = (ContactsParams) getIntent().getSerializableExtra("mxkit_contact_params");
        if (params == null) {
            // Default: normal browsing mode starting at the default department, with phone as the
            // person info.
            params = new ContactsParams.Builder().setMode(ContactsParams.CONTACT_NORMAL_MODE).setStartDeptID(ContactsParams.DEFLAUT_START_DEPT_ID)
                    .setPersonInfo(ContactsParams.CONTACT_PERSON_PHONE).build(this);
        }
    }

    private void findViewById() {
        customHeader = (RelativeLayout) findViewById(R.id.custom_header);
        systemHeader = (RelativeLayout) findViewById(R.id.default_header);
        headerBack = (ImageButton) findViewById(R.id.title_left_button);
        backRoot = (ImageButton) findViewById(R.id.title_to_root);
        allSelectedBtn = (ImageButton) findViewById(R.id.select_all_btn);
        searchBtn = (LinearLayout) findViewById(R.id.search_btn);
        searchLayout = (LinearLayout) findViewById(R.id.mx_search_layout);

        title = (TextView) findViewById(R.id.title);
        mxSearchBtn = (ImageButton) findViewById(R.id.mx_search_btn);
        contactContent = (LinearLayout) findViewById(R.id.mx_contact_content);
    }

    /**
     * The "home" case is normal mode at the default start department; there the custom header is
     * used when ContactManager supplies a header view and customHeader is still empty, otherwise
     * the system header shows. Every other case shows the system header with the title from
     * params.
     */
    private void initHeaderView() {
        if (params.getMode() == ContactsParams.CONTACT_NORMAL_MODE && params.getStartDeptID() == ContactsParams.DEFLAUT_START_DEPT_ID) {
            customHeader.setVisibility(View.VISIBLE);
            systemHeader.setVisibility(View.GONE);

            if (contactManager.getHeaderView() != null && customHeader.getChildCount() < 1) {
                customHeader.removeAllViews();

                View tableBarView = contactManager.getHeaderView();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A View can have only one parent, so the shared header view is detached from
                // wherever it was before addView, which would otherwise throw
                // IllegalStateException.
                if (tableBarView.getParent() != null) {
                    ((ViewGroup) tableBarView.getParent()).removeView(tableBarView);
                }
                customHeader.addView(tableBarView, lp);
            } else {
                customHeader.setVisibility(View.GONE);
                systemHeader.setVisibility(View.VISIBLE);
            }

            // Select-all is never offered in the home case.
            allSelectedBtn.setVisibility(View.GONE);
        } else {
            customHeader.setVisibility(View.GONE);
            systemHeader.setVisibility(View.VISIBLE);
            title.setText(params.getHeadTitle());
            backRoot.setVisibility(View.GONE);
            // Select-all appears only for multi-choice mode with atMost 0; any other atMost value
            // keeps it hidden.
            if (params.getMode() == ContactsParams.CONTACT_MULTI_COHICE_MODE && params.getAtMost() == 0) {
                allSelectedBtn.setVisibility(View.VISIBLE);
            } else {
                allSelectedBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contactManager != null) {
            // Re-registered on every resume because onPause clears the manager's reference.
            contactManager.setContactsActivity(this);
            // When the manager reports a network switch, the stored id is refreshed from the
            // current identity and the contact view reloads; the network_id argument itself is not
            // used.
            contactManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {

                @Override
                public void switchNetwork(int network_id) {
                    UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                    netWorkId = userAccount.getCurrentIdentity().getNetwork_id();
                    contactView.netWorkChange();
                }
            });
        }

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            // The network changed while paused: store the new id, reload the view and return to
            // the custom header.
            if (netWorkId != userAccount.getCurrentIdentity().getNetwork_id()) {
                netWorkId = userAccount.getCurrentIdentity().getNetwork_id();
                contactView.netWorkChange();

                customHeader.setVisibility(View.VISIBLE);
                systemHeader.setVisibility(View.GONE);
            }

            // On the root list (top department id -1) in normal mode, data is reloaded only when
            // the preference engine reports a refresh mark for the current identity id.
            if (contactView != null && contactView.getContactStack().size() != 0
                    && params.getMode() == ContactsParams.CONTACT_NORMAL_MODE
                    && contactView.getContactStack().peek().getDepartID() == -1) {
                boolean refreshMark = MXPreferenceEngine.getInstance(MXContactsActivity.this)
                        .checkContactRefreshMark(userAccount.getCurrentIdentity().getId());
                if (refreshMark) {
                    contactView.prepareCurrentData();
                }
            }

            // In multi-choice mode the shared selected-contacts map can change while another
            // screen is open (for example through result code 4 in onActivityResult), so the
            // bottom selection bar and list are rebuilt.
            if (params.getMode() == ContactsParams.CONTACT_MULTI_COHICE_MODE) {
                // When only departments can be selected, onResume returns here, so the index bar
                // step and the search click listener below are skipped.
                if (params.isOnlySelectDeptments())
                    return;
                ((MultiChoiceContactView) contactView).fillSelectedBottom();
                contactView.prepareCurrentData();
            }

            if (contactView != null && contactView.getContactStack().size() != 0
                    && params.getMode() == ContactsParams.CONTACT_NORMAL_MODE
                    && contactView.getContactStack().peek().getDepartID() == -1
                    && !params.isNeedSearch()) {

                // The index bar is shown 250 ms later on the main looper, only for a
                // NormalContactView on the root list and when params do not ask for search.
                new Handler(getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (contactView instanceof NormalContactView) {
                            ((NormalContactView) contactView).showIndexBar();
                        }
                    }
                }, 250);
            }

            // Search clicks reported by ContactManager open the same search screen as the local
            // search views.
            contactManager.setSearchClickListener(new ContactManager.OnSearchClickListener() {

                @Override
                public void onSearchClick() {
                    // Search params copy the current selection rules but force needSearch and
                    // department person info.
                    ContactsParams searchParams = new ContactsParams.Builder().setNeedSearch(true).setMode(params.getMode()).setPersonInfo(ContactsParams.CONTACT_PERSON_DEPART)
                            .setDeptSelectAble(params.isDeptSelectAble()).setStartDeptID(params.getStartDeptID()).setCustomPersonalContactEnable(params.isCustomPersonalContactEnable())
                            .setAllDept(params.isAllDept()).setCallbackIndex(params.getCallbackIndex()).setCustomDept(params.isCustomDept())
                            .setCustomDeptIDs(params.getCustomDeptIDs())
                            .setJudgeImPermission(params.isJudgeImPermission())
                            .setJudgeMailPermission(params.isJudgeMailPermission())
                            .setSelectedPersons(params.getSelectedPersons())
                            .setAllowSelectSelf(params.isAllowSelectSelf())
                            .setAtMost(params.getAtMost())
                            .setSelectDeptContainChild(params.isSelectDeptContainChild())
                            .setOnlySelectDeptments(params.isOnlySelectDeptments())
                            .build(MXContactsActivity.this);
                    int curId = 0;
                    // Stack.peek on an empty stack throws EmptyStackException, so curId stays 0 in
                    // that case and the search still starts.
                    try {
                        curId = contactView.getContactStack().peek().getDepartID();
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                    ContactSearchActivity.startContactSearchActivityForResult(MXContactsActivity.this, searchParams, curId, MXContactsActivity.SEARCH_RESULT);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contactManager != null) {
            // Drops the manager's references to this activity and its callbacks so nothing fires
            // while it is paused.
            contactManager.clearContactsActivity();
            contactManager.setSearchClickListener(null);
            contactManager.setNetworkSwitchListener(null);
        }
    }

    /**
     * The provider picks the view class from params; the view then gets params, builds itself and
     * loads the start department before it is attached full size. Its broadcast receiver is
     * registered here and unregistered in onDestroy.
     */
    private void fillContent() {
        contactView = ContactViewProvider.getInstance().getContactView(this, params);
        contactView.setParams(params);
        contactView.initView();
        contactView.prepareNewData(params.getStartDeptID());
        contactContent.removeAllViews();
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contactContent.addView(contactView, rl);
        contactView.registBroadCastReceiver();
    }

    /**
     * Returns false only in the home case when ContactManager has no back listener, letting the
     * caller fall back to default handling. With one or zero stack entries it otherwise leaves the
     * screen and clears the shared selection. With more entries it goes up one level; for example,
     * a stack of 3 goes back to its parent and returns true.
     */
    private boolean handleBack() {
        Stack<ContactsPO> contactsStack = contactView.getContactStack();
        if ((contactsStack.size() == 1) || (contactsStack.size() == 0)) {
            if (params.getMode() == ContactsParams.CONTACT_NORMAL_MODE && params.getStartDeptID() == ContactsParams.DEFLAUT_START_DEPT_ID) {
                ContactManager.HomeScreenBackListener backListener = contactManager.getBackListener();
                if (backListener == null) {
                    return false;
                }
                backListener.onBack(this);
            } else {
                finish();
            }
            // Runs after finish() or the back listener, because finish() does not stop this
            // method; the shared selection map is emptied when leaving from the root.
            ContactsDataHelper.getInstance().getSelectedContactsMap().clear();
        } else {
            contactView.backToParent();
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!handleBack()) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registBroadCastReceiver in fillContent.
        contactView.unRegistBroadCastReceiver();
    }

    private void addListener() {
        // The contact view reports its navigation so the header, the back-to-root button and the
        // select-all icon stay in sync with the stack.
        contactView.setOnContactViewStateChangeListener(new BaseContactView.ContactViewStateChangeListener() {

            @Override
            public void backToRoot(ContactsPO data) {
                // At the root the shortcut back to the root is pointless, so it hides; the home
                // case also switches back to the custom header.
                backRoot.setVisibility(View.GONE);
                if (params.getMode() == ContactsParams.CONTACT_NORMAL_MODE && params.getStartDeptID() == ContactsParams.DEFLAUT_START_DEPT_ID) {
                    customHeader.setVisibility(View.VISIBLE);
                    systemHeader.setVisibility(View.GONE);
                }

                if (data.isAllSelected()) {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_cancel_select_all);
                } else {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);
                }
            }

            @Override
            public void searchCancel() {

            }

            @Override
            public void backToParent(ContactsPO data) {
                // Header changes happen only when returning to the start department; the
                // select-all icon is updated for any parent.
                int id = data.getDepartID();

                if (id == params.getStartDeptID()) {
                    backRoot.setVisibility(View.GONE);
                    if (params.getMode() == ContactsParams.CONTACT_NORMAL_MODE && id == ContactsParams.DEFLAUT_START_DEPT_ID) {
                        customHeader.setVisibility(View.VISIBLE);
                        systemHeader.setVisibility(View.GONE);
                    }
                }

                if (data.isAllSelected()) {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_cancel_select_all);
                } else {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);
                }

            }

            @Override
            public void goChildDept(ContactsPO parent) {

                // Entering a child department in normal mode always switches to the system header,
                // because the custom header belongs only to the root.
                if (params.getMode() == ContactsParams.CONTACT_NORMAL_MODE) {
                    customHeader.setVisibility(View.GONE);
                    systemHeader.setVisibility(View.VISIBLE);
                } else if (params.getMode() == ContactsParams.CONTACT_MULTI_COHICE_MODE && params.getAtMost() == 0) {
                    allSelectedBtn.setVisibility(View.VISIBLE);
                }

                if (parent.isAllSelected()) {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_cancel_select_all);
                } else {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);
                }
                // The shortcut to the root shows once the stack holds more than one department.
                if (contactView.getContactStack().size() > 1) {
                    backRoot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void selectConfirm(ContactsResult result) {
                // Confirming a selection in the contact view ends the activity with that result.
                finishForResult(result);
            }
        });

        headerBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Falls back to finish() in the one case where handleBack returns false.
                if (!handleBack()) {
                    finish();
                }
            }
        });
        backRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view pops to the start department and then calls backToRoot on the state
                // listener.
                contactView.backToRoot();
            }
        });
        /**
         * Redirect to the search interface
         */
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same search params and start department as the ContactManager search listener in
                // onResume.
                ContactsParams searchParams = new ContactsParams.Builder().setNeedSearch(true).setMode(params.getMode()).setPersonInfo(ContactsParams.CONTACT_PERSON_DEPART)
                        .setDeptSelectAble(params.isDeptSelectAble()).setStartDeptID(params.getStartDeptID()).setCustomPersonalContactEnable(params.isCustomPersonalContactEnable())
                        .setAllDept(params.isAllDept()).setCallbackIndex(params.getCallbackIndex()).setCustomDept(params.isCustomDept())
                        .setCustomDeptIDs(params.getCustomDeptIDs())
                        .setJudgeImPermission(params.isJudgeImPermission())
                        .setJudgeMailPermission(params.isJudgeMailPermission())
                        .setSelectedPersons(params.getSelectedPersons())
                        .setAllowSelectSelf(params.isAllowSelectSelf())
                        .setAtMost(params.getAtMost())
                        .setSelectDeptContainChild(params.isSelectDeptContainChild())
                        .setOnlySelectDeptments(params.isOnlySelectDeptments())
                        .build(MXContactsActivity.this);
                int curId = 0;
                try {
                    curId = contactView.getContactStack().peek().getDepartID();
                } catch (Exception pe) {
                    pe.printStackTrace();
                }
                ContactSearchActivity.startContactSearchActivityForResult(MXContactsActivity.this, searchParams, curId, SEARCH_RESULT);
            }
        });


        mxSearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Header search button; builds the same search request as the inline search bar.
                ContactsParams searchParams = new ContactsParams.Builder().setNeedSearch(true).setMode(params.getMode()).setPersonInfo(ContactsParams.CONTACT_PERSON_DEPART)
                        .setDeptSelectAble(params.isDeptSelectAble()).setStartDeptID(params.getStartDeptID()).setCustomPersonalContactEnable(params.isCustomPersonalContactEnable())
                        .setAllDept(params.isAllDept()).setCallbackIndex(params.getCallbackIndex()).setCustomDept(params.isCustomDept())
                        .setCustomDeptIDs(params.getCustomDeptIDs())
                        .setJudgeImPermission(params.isJudgeImPermission())
                        .setJudgeMailPermission(params.isJudgeMailPermission())
                        .setSelectedPersons(params.getSelectedPersons())
                        .setAllowSelectSelf(params.isAllowSelectSelf())
                        .setAtMost(params.getAtMost())
                        .setSelectDeptContainChild(params.isSelectDeptContainChild())
                        .setOnlySelectDeptments(params.isOnlySelectDeptments())
                        .build(MXContactsActivity.this);
                int curId = 0;
                try {
                    curId = contactView.getContactStack().peek().getDepartID();
                } catch (Exception pe) {
                    pe.printStackTrace();
                }
                ContactSearchActivity.startContactSearchActivityForResult(MXContactsActivity.this, searchParams, curId, SEARCH_RESULT);
            }
        });


        allSelectedBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles from the current state of the department on top of the stack; the cast
                // holds because this button is made visible only in multi-choice mode.
                if (!contactView.getContactStack().peek().isAllSelected()) {
                    ((MultiChoiceContactView) contactView).selectAll();
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_cancel_select_all);
                } else {
                    ((MultiChoiceContactView) contactView).cancelAll();
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);
                }
            }
        });
    }

    /**
     * Any non-empty callbackIndex from params is copied into the result so the caller can match
     * it.
     */
    protected void finishForResult(ContactsResult result) {
        //prepare the return data
        //set result
        //finish the activity
        Intent intent = new Intent();
        intent.putExtra(RESULT_FOR_CHOICE, result);
        if (!TextUtils.isEmpty(this.params.getCallbackIndex())) {
            intent.putExtra("callbackIndex", this.params.getCallbackIndex());
        }
        setResult(RESULT_OK, intent);
        // The code after finish() still runs, so the shared selection map is cleared after the
        // result is set.
        finish();

        ContactsDataHelper.getInstance().getSelectedContactsMap().clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //The result of success processing
        if (resultCode == RESULT_OK) {
            // Results from the search screen and from the custom department screen both end this
            // activity with the returned ContactsResult.
            if (requestCode == SEARCH_RESULT) {
                //Processing the search results
                ContactsResult cr = (ContactsResult) data.getSerializableExtra(RESULT_FOR_CHOICE);
                finishForResult(cr);
            } else if (requestCode == CUSTOM_DEPT_ACTIVITY_REQUEST_CODE) {
                ContactsResult cr = (ContactsResult) data.getSerializableExtra(RESULT_FOR_CHOICE);
                finishForResult(cr);
            }
        } else if (resultCode == 4) {
            // Add the returned persons to the current selection one by one
            ContactsResult cr = (ContactsResult) data.getSerializableExtra(RESULT_FOR_CHOICE);
            // Each returned person is added to the shared map that the multi-choice view reads
            // when it is rebuilt in onResume.
            for (IContact contact : WBPersonPO.parse(cr.getPersonResult())) {
                ContactPeople n = (ContactPeople) contact;
                Map selectedContactsMap = ContactsDataHelper.getInstance().getSelectedContactsMap();
                // With atMost 0 the key is "user" plus the person id, so person 42 becomes
                // "user42", and an existing entry is left in place.
                if (params.getAtMost() == 0) {
                    if (!selectedContactsMap.containsKey("user" + String.valueOf(n.getPerson_id()))) {
                        selectedContactsMap.put("user" + String.valueOf(n.getPerson_id()), n);
                    }
                } else {
                    if (!selectedContactsMap.containsKey("user" + String.valueOf(n.getPerson_id()) + "-" + String.valueOf(n.getDept_id()))) {
                        selectedContactsMap.put("user" + String.valueOf(n.getPerson_id()), n);
                    }
                }

            }
        }
    }

    private long lastTimeClick = 0;//防抖动，避免orientation changed刷新多次。

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        long currentTimeClick = System.currentTimeMillis();
        if ((currentTimeClick - lastTimeClick) < 1000) {
            return;
        }
        // Only calls at least 1000 ms apart get through: a second call 400 ms after the first
        // returns early. An accepted call stores its time and redraws the index bar 250 ms later
        // if the view is a NormalContactView.
        this.lastTimeClick = currentTimeClick;
        //重新加载索引条
        new Handler(getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                if (contactView instanceof NormalContactView) {
                    ((NormalContactView) contactView).showIndexBar();
                }
            }
        }, 250);
    }


}
