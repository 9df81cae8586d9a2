/*
 * Drives the schedule screen in three modes, chosen by the intent's flag: "0" creates a new entry,
 * "1" opens an existing one, and "2" opens one that arrived through a share. onCreate reads
 * configuration strings from the intent, and initConfigData parses them into a single InfoTab form
 * description with dropdown dictionaries attached. In create mode an event-API request fills
 * default values; in the other modes a detail request fills stored values, hidden regions and the
 * server's action list. Every network reply comes back through success or fail, keyed by request
 * tag, and each path ends in initData, which builds the one-page form and the draggable action
 * button. Menu taps then dispatch to create, update, delete, share, edit or confirm, which build
 * request beans by reflection from the form's edit fields.
 */
package lorravan.com.componentlibrary.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ShareLink;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.MyView.MainViewPager;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.adapter.WorkFlowForCollectionAdapter;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.callback.CallBackLayout;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.ActionInfo;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.AppVersion;
import lorravan.com.componentlibrary.entity.ChangedFieldsInfo;
import lorravan.com.componentlibrary.entity.DoActionParameter;
import lorravan.com.componentlibrary.entity.DoActionResultInfo;
import lorravan.com.componentlibrary.entity.DocInfoDes;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.EventApiParameters;
import lorravan.com.componentlibrary.entity.EventApiResultInfo;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoRegion;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.entity.RouteInfo;
import lorravan.com.componentlibrary.entity.ScheduleCpId;
import lorravan.com.componentlibrary.entity.ScheduleCreateRequest;
import lorravan.com.componentlibrary.entity.ScheduleDeleteRequestBean;
import lorravan.com.componentlibrary.entity.ScheduleDetailRequest;
import lorravan.com.componentlibrary.entity.ScheduleDetailResultBean;
import lorravan.com.componentlibrary.entity.SchedulePlaceBean;
import lorravan.com.componentlibrary.entity.ScheduleUpdateBean;
import lorravan.com.componentlibrary.entity.SchusersCertainRequest;
import lorravan.com.componentlibrary.entity.SchusersCertainResponseRoot;
import lorravan.com.componentlibrary.entity.StartDocFlowParameterBuild;
import lorravan.com.componentlibrary.entity.TableInfoList;
import lorravan.com.componentlibrary.form.SelectPoisition7001;
import lorravan.com.componentlibrary.fragment.ScheduleFormFragment;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.myEnum.BottomButtonSlyteEnum;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.proxy.interfaces.SelectPoisition;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.ui.detail.DetailActivityLayout;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.NetworkUtil;
import utils.ScheduleUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.widget.AlertDialog;
import lorravan.com.componentlibrary.widget.FunctionPopupWindow;
import lorravan.com.componentlibrary.widget.LoadingView;
import lorravan.com.componentlibrary.widget.MyAlertDialogFragment;
import lorravan.com.componentlibrary.widget.MyNextCodeDialog;
import lorravan.com.componentlibrary.widget.MyNextPersonDialog;
import lorravan.com.componentlibrary.widget.NewTopTabIndicator;
import lorravan.com.componentlibrary.widget.flatingactionButton.AddFloatingActionButton;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own click and touch listener for the back icon, the error banner and the
 * floating action button, and it also receives HTTP results through ObserverCallBackType. Through
 * CallBackLayout it can re-apply the dragged button position after a layout pass.
 */
public class ScheduleDetailActivity extends BaseFragmentActivity implements View.OnClickListener, View
.OnTouchListener, CallBackLayout, ObserverCallBackType {
    private ImageView back;
    private WorkFlowForCollectionAdapter mAdapter;
    private AddFloatingActionButton menuMultipleActions = null;
    private FunctionPopupWindow mFunctionPopupWindow;
    /**
     * Dropdown definitions parsed from dropdownOptionManual. After a detail load, success appends
     * one extra entry per response key that holds that key's raw or translated value, so the list
     * grows with each detail reply.
     */
    public List<ChangedFieldsInfo> dictory;
    /**
     * Field key to dropdown definition, filled once in initConfigData and read by getIdThrowValue.
     * Entries that success appends to dictory later are not added here, and when two definitions
     * share a key the later one wins.
     */
    private HashMap<String, ChangedFieldsInfo> dictoryHashMap = new HashMap<>();

    private RouteInfo hasSelectedRouteInfo;
    private NewTopTabIndicator mMyTopTabIndicator;
    private MainViewPager mViewPager_mycollection;
    private TextView tvErrorWarning;
    private TextView titDoc;
    private EmptyLayout mEmptyLayout;
    private boolean IsMultiSelectUser;
    private boolean IsMultiSelectRoute;
    private LinearLayout layout_buttom;
    private HorizontalScrollView hs_scrollview;
    //主表属性
    private DetailActivityLayout mDetailActivityLayout;
    private StartDocFlowParameterBuild mDocInfoParameters;
    /**
     * Holds the form shown on screen, and its result's TabItems.get(0) is the only tab that is
     * read. It is created at the end of initConfigData, so it stays null when parsing throws
     * earlier, and onCreate treats that as a configuration error.
     */
    public DocResultInfo mDocResultInfo;
    public String includeSecurity;
    public SchedulePlaceBean schPlace;

    private String currentDocID;
    private String currentDocKind;
    /**
     * InfoTab parsed from the create-view or detail-view config. This same object is placed into
     * TabItems, so the value filling, region hiding and mode changes made elsewhere all act on
     * what the form displays.
     */
    private InfoTab docInfoDes;
    /**
     * A second, separately parsed copy of the same config JSON. Because it is a different object,
     * the changes made to docInfoDes do not reach it.
     */
    private InfoTab tmpDocInfoDes;


    private TextView tv_error_warning;
    private String mDocAttachmentID = null;//正文附件
    private MyAlertDialogFragment mNewFragment = null;

    /**
     * Becomes 1 only when the include-security extra is exactly "1"; any other value leaves it at
     * 0.
     */
    public int isWaterSecurity = 0;
    public int com_workflow_mobileconfig_IM_enabled = 0;
    public String app_version_id = "";
    public String docId = "";
    public String cpTitle;

    public String app_id;

    private BottomButtonSlyteEnum mBottomButtonSlyteEnum;
    private LoadingView mLoadingView = null;
    //分享
    private ShareLink shareLink;// 分享链接消息实体对象
    public String apiUrl = null;
    /**
     * Index of the share target picked in ShareListener's dialog: 0 shares to a chat, anything
     * else shares to a circle.
     */
    public int curItem = 0;
    private String userIDShare;
    private String corpIdShare;
    private String groupCorpIdShare;
    public String comeShare = "0";
    private String actionbuttonStyle;
    private String createviewConfig;
    private String detailviewConfig;
    private String dropdownOptionManual;
    /**
     * Actions offered in the popup menu. MenuOnClickListener compares the clicked view's tag with
     * the same strings that are used as action IDs here. Create mode seeds a single "create"
     * entry, a detail reply replaces the list with the server's actions, and the edit action
     * replaces it with a single "update" entry.
     */
    private ArrayList<ActionInfo> mDataList = new ArrayList<>();
    /**
     * Field keys taken from the comma-separated "hidenfields" entry of the detail reply's
     * buttonInfo.
     */
    private ArrayList<String> hidenList;
    private MyNextCodeDialog nextcodeDialog;
    private String comment;
    /**
     * Once true, both back paths show the discard dialog instead of closing. It is set when
     * create-mode input is found or when the edit action runs, and nothing in this class sets it
     * back to false.
     */
    private boolean isEdit = false;
    //编辑(填写)，分享，数据
    private String flag;
    /**
     * Schedule id from the intent. Every detail, update, delete, confirm and share call reads it,
     * and most of them parse it as a long.
     */
    private String schId;

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * 触屏移动事件
     */
    private float x;//控件左上角到触屏位置的相对位置
    private float y;
    /**
     * Bounds for dragging the button, taken from the display metrics in initView.
     */
    int screenWidth;
    int screenHeight;
    /**
     * True while the last gesture moved the button; onClick then skips toggling the popup, so a
     * drag does not also open the menu.
     */
    private boolean isTuoZhuai = false;

    private boolean action_move = false;//设置全局变量，从而配合检测对控件的单击还是滑动

    /**
     * The last clamped bounds computed during a drag. callBackLayout re-applies them after a
     * layout pass.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;
    private float ex;
    private float ey;
    /**
     * Field keys from the "mustinput" entry of buttonInfo. It is rebuilt on every detail reply and
     * read by the edit action.
     */
    private ArrayList<String> mustInputList;
    private DoActionParameter mDoActionParameter;
    private DoActionResultInfo mDoActionResultInfo;

    private MyNextPersonDialog nextpersonDialog;
    /**
     * Page 0 of the view-pager adapter, assigned in initData. Code that runs before initData finds
     * it null.
     */
    private ScheduleFormFragment mScheduleFormFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        mDetailActivityLayout = (DetailActivityLayout) layoutInflater.inflate(R.layout
                .activity_schedule_detail, null);
        setContentView(mDetailActivityLayout);
        tvErrorWarning = (TextView) findViewById(R.id.tv_error_warning);
        back = (ImageView) findViewById(R.id.imgview_titlebar_back);
        back.setOnClickListener(this);
        // Assigned before getDataFromServer runs below, because every request method calls
        // logFunactionStart on this proxy.
        netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
        tvErrorWarning.setOnClickListener(this);
        mDetailActivityLayout.setValue(this);
        Intent intent1 = getIntent();
        actionbuttonStyle = intent1.getStringExtra("com_schedule_mobileconfig_actionbutton_style");
        createviewConfig = intent1.getStringExtra("com_schedule_mobileconfig_createview_config");
        detailviewConfig = intent1.getStringExtra("com_schedule_mobileconfig_detailview_config");
        includeSecurity = intent1.getStringExtra("com_schedule_mobileconfig_include_security");
        if (!TextUtils.isEmpty(includeSecurity)) {
            if (includeSecurity.equals("1")) {           //是否启用正文安全
                isWaterSecurity = 1;
            }
        }
        dropdownOptionManual = intent1.getStringExtra("com_schedule_mobileconfig_dropdown_option_manual");
        app_version_id = intent1.getStringExtra("app_version_id");
        app_id = intent1.getStringExtra("app_id");
        //flag=0//新建状态  flag=1//日程编辑   flag=2//分享
        flag = intent1.getStringExtra("flag");
        schId = intent1.getStringExtra("sch_id");
        userIDShare = intent1.getStringExtra("UserID");
        corpIdShare = intent1.getStringExtra("corpId");
        groupCorpIdShare = intent1.getStringExtra("groupCorpId");
        schId = intent1.getStringExtra("sch_id");
        // Only create mode has a local action list. In the other modes the actions come from the
        // detail reply's buttonInfo.
        if (flag != null && flag.equals("0")) {
            ActionInfo actionInfo = new ActionInfo();
            actionInfo.setActionName("提交");
            actionInfo.setActionID("create");
            actionInfo.displayName = "提交";
            mDataList.add(actionInfo);
        }
        // initConfigData swallows its own exceptions, so the null check below is how a parse
        // failure is detected; the screen then shows a toast and stays unbuilt.
        initConfigData();
        if (mDocResultInfo == null || mDocResultInfo.getResult() == null) {
            Toast.makeText(this, "参数配置异常", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both requests are asynchronous, and their replies reach success(), which later calls
        // initData. Create mode requests nothing here; initView starts the event-API call for it
        // instead.
        if (flag.equals("1")) {//日程编辑
            getDataFromServer();
        } else if (flag.equals("2")) {//分享
            getDataFromServerThrowShare();
        }
        // The parsed tab becomes the only entry of TabItems, and the rest of the class always
        // indexes TabItems.get(0).
        ArrayList<InfoTab> infotabs = new ArrayList<>();
        infotabs.add(docInfoDes);
        if (mDocResultInfo != null && mDocResultInfo.getResult() != null) {
            mDocResultInfo.getResult().TabItems = infotabs;
        }

        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        tv_error_warning = (TextView) findViewById(R.id.tv_error_warning);
        mBottomButtonSlyteEnum = BookInit.getInstance().getmBottomButtonEnum();
        // A null or empty security extra defaults to "0". A non-numeric value makes
        // Integer.parseInt throw at this point.
        BookInit.getInstance().setIsWaterSecurity(Integer.parseInt(includeSecurity != null &&
                !TextUtils.isEmpty(includeSecurity) ? includeSecurity : "0"));
        formMap = new HashMap<>();
        // Always true here, because the check above has already returned in every other case.
        if (mDocResultInfo != null && mDocResultInfo.getResult() != null) {
            initView();
        }

    }

    /**
     * Fills docInfoDes, tmpDocInfoDes, dictory, dictoryHashMap and a fresh mDocResultInfo from the
     * config strings. Which config is used depends on flag, and for shared entries the values come
     * from the locally stored app record. Any exception is caught, which leaves mDocResultInfo
     * null if the failure happens before the last step.
     */
    private void initConfigData() {
        try {
            // Create mode uses the create-view layout and sets every field in non-split regions to
            // mode "1", the same value the edit action uses to make fields editable. Split regions
            // keep whatever mode the config gives them.
            if (flag != null && flag.equals("0")) {

                docInfoDes = JSONObject.parseObject(createviewConfig, InfoTab.class);
                for (int i = 0; i < docInfoDes.regions.length; i++) {
                    if (!docInfoDes.regions[i].isSplitRegion()) {
                        for (int j = 0; j < docInfoDes.regions[i].getFieldItems().length; j++) {
                            docInfoDes.regions[i].getFieldItems()[j].setMode("1");
                        }
                    }

                }

                // Parsing the same JSON a second time yields independent objects, so later changes
                // to docInfoDes are not shared with this copy.
                tmpDocInfoDes = JSONObject.parseObject(createviewConfig, InfoTab.class);
                for (int i = 0; i < tmpDocInfoDes.regions.length; i++) {
                    if (!docInfoDes.regions[i].isSplitRegion()) {
                        for (int j = 0; j < tmpDocInfoDes.regions[i].getFieldItems().length; j++) {
                            tmpDocInfoDes.regions[i].getFieldItems()[j].setMode("1");
                        }
                    }

                }

            } else if (flag != null && flag.equals("2")) {
                AppliationCenterDao dao = new AppliationCenterDao(this);
                AppInfo appInfo = dao.getAppInfo(app_id);
                if (appInfo != null) {
                    if (appInfo.getmAppVersionList() != null && appInfo.getmAppVersionList().size() > 0) {
                        AppVersion appVersion = appInfo.getmAppVersionList().get(0);
                        if (appVersion != null) {
                            if (appVersion.getAppVersionConfigArrayList() != null) {
                                for (int i = 0; i < appVersion.getAppVersionConfigArrayList().size(); i++) {
                                    // Only these two config codes are read; every other config
                                    // entry of the version is ignored.
                                    if (appVersion.getAppVersionConfigArrayList().get(i).getConfig_code().equals("com_schedule_mobileconfig_detailview_config")) {
                                        detailviewConfig = appVersion.getAppVersionConfigArrayList().get(i).getConfig_value();
                                    } else if (appVersion.getAppVersionConfigArrayList().get(i).getConfig_code().equals(
                                            "com_schedule_mobileconfig_dropdown_option_manual")) {
                                        dropdownOptionManual = appVersion.getAppVersionConfigArrayList().get(i).getConfig_value();
                                    }
                                }
                            }
                        }
                        docInfoDes = JSONObject.parseObject(detailviewConfig, InfoTab.class);
                        tmpDocInfoDes = JSONObject.parseObject(detailviewConfig, InfoTab.class);
                    }

                }

            } else {
                docInfoDes = JSONObject.parseObject(detailviewConfig, InfoTab.class);
                tmpDocInfoDes = JSONObject.parseObject(detailviewConfig, InfoTab.class);
            }
            dictory = JSONObject.parseArray(dropdownOptionManual, ChangedFieldsInfo.class);
            //要多次遍历这个dictory 所以为了效率提取出来
            for (int j = 0; j < dictory.size(); j++) {
                dictoryHashMap.put(dictory.get(j).getFieldKey(), dictory.get(j));
                for (int k = 0; k < docInfoDes.regions.length; k++) {
                    for (int i = 0; i < docInfoDes.regions[k].getFieldItems().length; i++) {
                        if (docInfoDes.regions[k].getFieldItems()[i].getKey().equals(dictory.get(j).getFieldKey())) {
                            docInfoDes.regions[k].getFieldItems()[i].setDics(dictory.get(j).getDics());
                        }
                    }
                }
            }
            for (int j = 0; j < dictory.size(); j++) {
                for (int k = 0; k < tmpDocInfoDes.regions.length; k++) {
                    for (int i = 0; i < tmpDocInfoDes.regions[k].getFieldItems().length; i++) {
                        if (tmpDocInfoDes.regions[k].getFieldItems()[i].getKey().equals(dictory.get(j).getFieldKey())) {
                            tmpDocInfoDes.regions[k].getFieldItems()[i].setDics(dictory.get(j).getDics());
                        }
                    }
                }
            }
            // The result starts as an empty DocInfoDes whose TabItems are filled by onCreate. The
            // local variable named docInfoDes shadows the field of the same name, so the field
            // keeps the parsed tab.
            mDocResultInfo = new DocResultInfo();
            DocInfoDes docInfoDes = new DocInfoDes();
            mDocResultInfo.setResult(docInfoDes);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs only after configuration succeeded. It resets the two shared field registries, records
     * the drag bounds, sets the title by mode, and in create mode starts the event-API request
     * whose reply builds the form.
     */
    protected void initView() {
        layout_buttom = (LinearLayout) findViewById(R.id.layout_buttom);
        hs_scrollview = (HorizontalScrollView) findViewById(R.id.hs_scrollview);
        // Both shared singletons are emptied before this form is built.
        EditFieldList.getInstance().Clear();
        TableInfoList.getInstance().Clear();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // The drag bound is the display height minus 50 pixels, so the button stops short of the
        // screen's bottom edge.
        screenHeight = dm.heightPixels - 50;
        View titleLayout = findViewById(R.id.layout_detail_titlebar);
        ImageView imagetitle = (ImageView) titleLayout.findViewById(R.id.imgview_titlebar_back);
        imagetitle.setOnClickListener(this);
        mLoadingView = (LoadingView) findViewById(R.id.loadingview_detail);
        titDoc = (TextView) titleLayout.findViewById(R.id.textview_titlebar_title);
        if (flag.equals("0")) {
            titDoc.setText("日程创建");
        } else {
            titDoc.setText("日程详情");
        }

        // Both the success and the fail path of the event-API request end in initData, so create
        // mode always gets a form. The other modes reach initData through the detail reply.
        if (flag.equals("0")) {//创建事件
            getEventApiData();
        }
    }

    public String getDocKind() {
        return currentDocKind;
    }

    /**
     * Read straight from the intent extra on each call; it returns null when the extra is absent.
     */
    public String getDocType() {
        return getIntent().getStringExtra("com_workflow_plugin_startor_paramter");
    }

    /**
     * Back in create mode counts the form as edited when any field has a non-empty value and a
     * non-empty input type other than "401". For example, a title field with text and input "1"
     * sets isEdit and shows the discard dialog. All other keys return true, which consumes them
     * without default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (flag.equals("0")) {
                if (mScheduleFormFragment != null) {
                    List<EditField> editfileds = mScheduleFormFragment.getEditFileds();
                    for (int i = 0; i < editfileds.size(); i++) {
                        if (!TextUtils.isEmpty(editfileds.get(i).getValue())) {
                            if (!TextUtils.isEmpty(editfileds.get(i).getInput()) && !editfileds.get(i).getInput().equals("401")) {
                                isEdit = true;
                            }
                        }
                    }
                }
            }
            if (isEdit) {
                exit();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Three click targets share this listener. The title back icon repeats onKeyDown's edited
     * check, the error banner hides itself, and the floating "function" button toggles the action
     * popup unless the touch that ended was a drag.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.imgview_titlebar_back) {
            if (flag.equals("0")) {
                List<EditField> editfileds = mScheduleFormFragment.getEditFileds();
                for (int i = 0; i < editfileds.size(); i++) {
                    if (!TextUtils.isEmpty(editfileds.get(i).getValue())) {
                        if (!TextUtils.isEmpty(editfileds.get(i).getInput())) {
                            if (!editfileds.get(i).getInput().equals("401")) {
                                isEdit = true;
                            }
                        }
                    }
                }
            }
            if (isEdit) {
                exit();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.tv_error_warning) {
            tvErrorWarning.setVisibility(View.GONE);
        } else if (v.getId() == R.id.function) {//更多
            if (!isTuoZhuai) {
                if (!mFunctionPopupWindow.isShowing()) {
                    // A new popup is built on every open so it reflects the current mDataList,
                    // which the edit action may have replaced with the single "update" entry.
                    menuMultipleActions.setImageDrawable(getResources().getDrawable(R.drawable
                            .btn_operation_homelabel_on));
                    mFunctionPopupWindow = new FunctionPopupWindow(ScheduleDetailActivity.this, new
                            MenuOnClickListener(), mDataList.size());
                    mFunctionPopupWindow.initArcMenu(mDataList);
                    // The popup is placed to the left of and above the button: x is the button's
                    // screen x minus the menu width plus 55 dp, and y is the button's y minus the
                    // popup height. For example, with the button at x 900, a 300 px menu and 55 dp
                    // equal to 165 px, x becomes 435. The width and height are kept so that
                    // onTouch can move the popup with the button.
                    popupWidth = mFunctionPopupWindow.mMenuView.getMeasuredWidth();
                    popupWidth = DeviceUtils.dip2px(this, 55) + popupWidth;
                    popupHeight = mFunctionPopupWindow.getHeight();
                    int loc[] = new int[2];
                    v.getLocationOnScreen(loc);
                    mFunctionPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, loc[0] - popupWidth, loc[1] -
                            popupHeight);
                    mFunctionPopupWindow.update();
                } else {
                    menuMultipleActions.setImageDrawable(getResources().getDrawable(R.drawable
                            .btn_operation_homelabel_off));
                    mFunctionPopupWindow.dismiss();
                }
            }
        }
    }

    /**
     * Two-button dialog: the negative button only closes the dialog so editing can go on, and the
     * positive button closes it and finishes the activity, dropping what was typed.
     */
    public void exit() {
        final AlertDialog mDialog = new AlertDialog(this);
        mDialog.builder().setTitle("是否放弃已编辑的内容？")
                .setNegativeButton("继续编辑", new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.setDismiss();
                    }
                })
                .setPositiveButton("放弃", new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.setDismiss();
                        finish();
                    }
                }).show();
    }

    public Map<String, Object> formMap;

    /**
     * 初始化ViewPager的tab和content
     */
    public void initData() {
        mViewPager_mycollection = (MainViewPager) findViewById(R.id.viewPager_qarank);
        FragmentManager fm = getSupportFragmentManager();
        mViewPager_mycollection.setOffscreenPageLimit(4);
        mMyTopTabIndicator = (NewTopTabIndicator) findViewById(R.id.topTabIndicator_detail);
        currentDocID = mDocResultInfo.getResult().getDocID();
        // Clears the shared place selection before the form is built.
        SelectPoisition.getInstances().setmScheduleCpId(null);
        ArrayList<WorkFlowForCollectionAdapter.ChildType> tabTypes = new ArrayList<>();
        ArrayList<String> tabTitles = new ArrayList<>();
        tabTitles.add("新建表单");
        tabTypes.add(WorkFlowForCollectionAdapter.ChildType.TAB_SCHEDULE_FORM);
        String[] titles = new String[tabTitles.size()];
        tabTitles.toArray(titles);
        // With the single title built above this branch does not run, so no tab strip is set up.
        if (titles.length != 1) {//比较标题的长度，当然为1的时候不能显示tab
            mMyTopTabIndicator.setCommonData2(mViewPager_mycollection, titles, R.color.windowbackgroundcolor, R
                    .color.color_title);
        }
        List<InfoTab> tabItems = mDocResultInfo.getResult().TabItems;
        mAdapter = new WorkFlowForCollectionAdapter(this, fm, tabTypes, mDocResultInfo.getResult().getDocID(),
                tabItems, app_id, 1);
        if (mViewPager_mycollection != null)
            mViewPager_mycollection.setAdapter(mAdapter);
        // The adapter was given only TAB_SCHEDULE_FORM, and this cast assumes page 0 is a
        // ScheduleFormFragment.
        mScheduleFormFragment = (ScheduleFormFragment) mAdapter.getItem(0);
        //处理action
        if (mDataList == null) {
            menuMultipleActions = (AddFloatingActionButton) findViewById(R.id.function);
            menuMultipleActions.setSize(0);
            menuMultipleActions.setOnClickListener(this);
            menuMultipleActions.setOnTouchListener(this);
        } else {
            menuMultipleActions = (AddFloatingActionButton) findViewById(R.id.function);
            menuMultipleActions.setSize(0);
            menuMultipleActions.setOnClickListener(this);
            menuMultipleActions.setOnTouchListener(this);
            mFunctionPopupWindow = new FunctionPopupWindow(this, new MenuOnClickListener(), mDataList.size());
            mFunctionPopupWindow.initArcMenu(mDataList);
            menuMultipleActions.setVisibility(View.VISIBLE);
        }

        // A shared entry hides the action button, so no action can be started from it.
        if (!TextUtils.isEmpty(flag) && flag.equals("2"))//分享过来的需求，隐藏动作按钮
        {
            menuMultipleActions.setVisibility(View.GONE);
        } else {
            menuMultipleActions.setVisibility(View.VISIBLE);
        }

        // Opening or sharing an existing entry sets every field of tab 0 to mode "10", so the form
        // starts as view-only. The edit action later switches the fields back to mode "1".
        if (flag != null && flag.equals("1") || flag != null && flag.equals("2")) { //日程编辑或分享
            // 如果是编辑，则所有字段都是不可输入的
            for (int j = 0; j < mDocResultInfo.getResult().TabItems.get(0).regions.length; j++) {
                for (int i = 0; i < mDocResultInfo.getResult().TabItems.get(0).regions[j].getFieldItems().length; i++) {
                    mDocResultInfo.getResult().TabItems.get(0).regions[j].getFieldItems()[i].setMode("10");
                }
            }
        }
    }

    @Override
    public void success(String result, int type, String requestTAG) {
        dismissDialog();
        if (requestTAG.equals(HTTPEVENTAPI)) {
            // Each changed field in the event-API reply writes its value into every field item of
            // tab 0 with the same key. initData is in the finally block, so the form is still
            // shown if the reply cannot be parsed.
            try {
                if (result != null) {
                    EventApiResultInfo eventApiResultInfo = JSONObject.parseObject(result, EventApiResultInfo
                            .class);
                    if (eventApiResultInfo != null && eventApiResultInfo.getResult() != null && eventApiResultInfo
                            .getResult().getChangedFields() != null) {
                        for (int j = 0; j < eventApiResultInfo.getResult().getChangedFields().size(); j++) {
                            for (int i = 0; i < mDocResultInfo.getResult().TabItems.get(0).regions.length; i++) {
                                for (int k = 0; k < mDocResultInfo.getResult().TabItems.get(0).regions[i]
                                        .getFieldItems().length; k++) {
                                    if (eventApiResultInfo.getResult().getChangedFields().get(j).getFieldKey()
                                            .equals(mDocResultInfo.getResult().TabItems.get(0).regions[i]
                                                    .getFieldItems()[k].getKey())) {
                                        mDocResultInfo.getResult().TabItems.get(0).regions[i].getFieldItems()[k]
                                                .setValue(eventApiResultInfo.getResult().getChangedFields().get(j)
                                                        .getFieldValue());
                                    }
                                }
                            }

                        }

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                initData();
            }
        } else if (requestTAG.equals("getDetail")) {
            try {
                // The helper is given the raw result together with the URL and request bean of
                // this call, and it returns the usable body or an empty string. When it is empty,
                // the block below is skipped and the form is still built at the end.
                String finalRequestValue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this,
                        result, type, detailUrl, scheduleDetailResultBean, this, "getDetail", LogManagerEnum
                                .SCHEDULEDETAIL.getFunctionCode());

                // 获取到最终结果
                if (!TextUtils.isEmpty(finalRequestValue)) {
                    scheduleDetailResultBean = JSONObject.parseObject(finalRequestValue, ScheduleDetailResultBean
                            .class);
                    netWorkManager.logFunactionFinsh(this, this, "getScheduleDataFinish", LogManagerEnum.SCHEDULEDETAIL
                            .getFunctionCode(), scheduleDetailResultBean.message, INetWorkManager.State.SUCCESS);
                    schPlace = scheduleDetailResultBean.result.schPlace;
                    JSONObject filter = JSONObject.parseObject(this.scheduleDetailResultBean.result.buttonInfo);

                    // Copies the reply into the form by reflection. For each declared field of the
                    // result bean whose name equals a form field key, the value is written into
                    // that field item. A place object contributes its title and also becomes the
                    // shared place selection, and any other value is turned into a string with ""
                    // + value, so a null value shows as "null".
                    Field[] strs = this.scheduleDetailResultBean.result.getClass().getDeclaredFields();
                    for (Field s : strs) {
                        String filedName = s.getName();
                        Field field = scheduleDetailResultBean.result.getClass().getDeclaredField
                                (filedName);
                        field.setAccessible(true);
                        //获取字段属性的值
                        //赋值
                        for (InfoRegion region : docInfoDes.regions) {
                            for (FieldItem fi : region.getFieldItems()) {
                                if (filedName.equals(fi.getKey())) {
                                    String value = "";
                                    if (field.get(scheduleDetailResultBean.result) instanceof
                                            SchedulePlaceBean) {
                                        SchedulePlaceBean p = (SchedulePlaceBean) field.get
                                                (scheduleDetailResultBean.result);
                                        value = p.cpTitle;
                                        ScheduleCpId cp = new ScheduleCpId();
                                        cp.cpDesc = p.cpDesc;
                                        cp.cpTitle = p.cpTitle;
                                        cp.cpLatitude = p.cpLatitude;
                                        cp.cpLongitude = p.cpLongitude;
                                        SelectPoisition.getInstances().setmScheduleCpId(cp);
                                    } else {
                                        value = "" + field.get(scheduleDetailResultBean.result);
                                    }
                                    fi.setValue(value);
                                    // If a dropdown definition for this key has an option whose
                                    // value equals the stored value, the option's display name
                                    // replaces it. For example, a stored priority "2" with an
                                    // option {value "2", name "High"} shows "High". continue outer
                                    // moves on to the next definition once a match is found.
                                    outer:
                                    for (ChangedFieldsInfo childChangedFieldsInfo : dictory) {
                                        if (childChangedFieldsInfo.getFieldKey().equals("" +
                                                filedName)) {
                                            for (FieldItem.dic childChangedFielsdItemDics : childChangedFieldsInfo.getDics()) {
                                                if (childChangedFielsdItemDics.value.equals(value)) {
                                                    fi.setValue(childChangedFielsdItemDics.name);
                                                    continue outer;
                                                }
                                            }
                                        }
                                    }
                                    // Stops scanning the field items of the current region after
                                    // the first key match; field items in later regions are still
                                    // checked.
                                    break;
                                }
                            }

                        }
                    }
                    // "actions" is a JSON object that maps each action ID to its display name. It
                    // replaces mDataList, so the menu offers exactly the server's actions.
                    if (filter != null && filter.getString("actions") != null) {
                        //设置底部按钮名称和按钮事件
                        JSONObject actions = JSONObject.parseObject(filter.getString("actions"));
                        if (mDataList != null) {
                            mDataList.clear();
                        }
                        Set<String> keys = actions.keySet();
                        for (String key : keys) {
                            String actionName = (String) actions.get(key);
                            ActionInfo actionInfo = new ActionInfo();
                            actionInfo.setActionName(actionName);
                            actionInfo.setActionID(key);
                            mDataList.add(actionInfo);
                        }
                    }
                    // Drops form regions that contain a hidden field key. With a single key, every
                    // region that lacks it is copied to tmpList in order; for example, regions
                    // [title, priority, place] with "priority" hidden become [title, place].
                    // copyOf then trims the array to the count kept.
                    if (filter != null && filter.getString("hidenfields") != null) {
                        String hiddenif = filter.getString("hidenfields");
                        hidenList = new ArrayList<String>();
                        String hiddenIfId[] = hiddenif.split(",");
                        if (hiddenIfId != null && hiddenIfId.length > 0) {
                            for (int i = 0; i < hiddenIfId.length; i++) {
                                hidenList.add(hiddenIfId[i]);
                            }
                        }
                        InfoRegion[] tmpList = new InfoRegion[docInfoDes.regions.length];
                        int count = 0;
                        for (int m = 0; m < hidenList.size(); m++) {
                            for (int i = 0; i < docInfoDes.regions.length; i++) {
                                boolean isHide = false;
                                for (int j = 0; j < docInfoDes.regions[i].getFieldItems().length; j++) {
                                    if (docInfoDes.regions[i].getFieldItems()[j].getKey().equals
                                            (hidenList.get(m))) {
                                        isHide = true;
                                        break;
                                    }
                                }
                                if (!isHide) {//不包含在hiddlist里面的region
                                    tmpList[count] = docInfoDes.regions[i];
                                    count++;
                                }
                            }
                        }
                        docInfoDes.regions = Arrays.copyOf(tmpList, count);
                        // The filtered docInfoDes replaces TabItems, so tab 0 stays the same
                        // object that the edit action checks for split regions.
                        ArrayList<InfoTab> infotabs = new ArrayList<>();
                        infotabs.add(docInfoDes);
                        mDocResultInfo.getResult().TabItems = infotabs;
                    }
                    // Reset on every detail reply, so a reply without "mustinput" leaves the list
                    // empty.
                    mustInputList = new ArrayList<String>();
                    try {
                        if (filter != null && filter.getString("mustinput") != null) {
                            String mustinputId[] = filter.getString("mustinput").split(",");
                            if (mustinputId != null && mustinputId.length > 0) {
                                for (int i = 0; i < mustinputId.length; i++) {
                                    mustInputList.add(mustinputId[i]);
                                }
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Parses the reply again as a raw map and appends a ChangedFieldsInfo to
                    // dictory for every key under "result". Array values are joined with a ";"
                    // after each element, so [1, 2] becomes "1;2;". Scalar values that match a
                    // dropdown option are replaced in the map by the option's name before being
                    // stored.
                    Map jsObj = JSONObject.parseObject(finalRequestValue, Map.class);
                    Map mapRs = (Map) jsObj.get("result");
                    Set keys = mapRs.keySet();
                    for (Object key : keys) {
                        ChangedFieldsInfo changedFieldsInfo = new ChangedFieldsInfo();
                        if (mapRs.get(key) instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) mapRs.get(key);
                            String strValue = "";
                            for (int i = 0; i < jsonArray.size(); i++) {
                                strValue += jsonArray.get(i).toString() + ";";
                            }
                            changedFieldsInfo.setFieldValue(strValue);
                        } else {
                            for (int i = 0; i < dictory.size(); i++) {
                                String key_value = dictory.get(i).getFieldKey();
                                if (key_value.equals(key)) {
                                    String v = "" + mapRs.get(key_value);
                                    for (int j = 0; j < dictory.get(i).getDics().size(); j++) {
                                        if (dictory.get(i).getDics().get(j).value
                                                .equals(v)) {
                                            mapRs.put(key, dictory.get(i).getDics().get
                                                    (j).name);
                                        }
                                    }

                                }

                            }

                            changedFieldsInfo.setFieldValue(mapRs.get(key).toString());
                        }
                        changedFieldsInfo.setFieldKey((String) key);
                        dictory.add(changedFieldsInfo);
                    }
                    if(scheduleDetailResultBean!=null&&scheduleDetailResultBean.result!=null)
                    {
                        cpTitle=scheduleDetailResultBean.result.schPlace.cpTitle;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the try block whether or not parsing succeeded, so detail mode always
            // ends with a form.
            initData();

        } else if (requestTAG.equals("createSchedule")) {
            // Parses the create reply, schedules a local reminder when one was requested, shows
            // the server message and closes the screen. Nothing here runs when the helper returns
            // an empty body.
            ScheduleDetailResultBean resultCreate = null;
            String finalRequestValue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this,
                    result, type, createUrl,
                    scheduleCreateRequest, this, "createSchedule", LogManagerEnum.SCHEDULECREATE
                            .getFunctionCode());
            // 获取到最终结果
            if (!TextUtils.isEmpty(finalRequestValue)) {
                try {
                    resultCreate = JSONObject.parseObject(finalRequestValue, ScheduleDetailResultBean.class);
                    netWorkManager.logFunactionFinsh(this, this, "createScheduleFinish", LogManagerEnum
                            .SCHEDULECREATE.getFunctionCode(), resultCreate.message, INetWorkManager.State
                            .SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (scheduleCreateRequest != null) {
                    // Appending ":00" turns the form's begin time into the seconds-bearing pattern
                    // parsed below.
                    String date = scheduleCreateRequest.schBeginTime + ":00";
                    String alarmTime = scheduleCreateRequest.firstRemind;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        long second = sdf.parse(date).getTime();
                        // The reminder is set only for a code-200 reply with a result and a
                        // firstRemind that is non-empty and not "0". For example, firstRemind "4"
                        // gives begin time minus 3 × 5 minutes, which is 900000 ms earlier.
                        if (resultCreate != null && resultCreate.code == 200 && resultCreate.result != null
                                && !TextUtils.isEmpty(alarmTime) && !alarmTime.equals("0")) {
                            //提醒时间为开始时间提前(firstRemind-1)*5分钟
                            ScheduleUtils.setAlarmTime(this, second - (Integer.parseInt(alarmTime) -
                                    1) * 5 * 60 * 1000, app_id, resultCreate.result.schId,
                                    detailviewConfig, dropdownOptionManual, includeSecurity,
                                    scheduleCreateRequest.schTitle, scheduleCreateRequest.firstRemind);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                }
                if (resultCreate != null && resultCreate.code == 200) {
                    Toast.makeText(this, resultCreate.message, Toast.LENGTH_SHORT).show();
                } else if (resultCreate != null) {
                    // Messages longer than 100 characters are cut to their first 99 before the
                    // toast.
                    Toast.makeText(this, resultCreate.message.length() > 100 ? resultCreate.message
                            .substring(0, 99) : resultCreate.message, Toast
                            .LENGTH_SHORT).show();
                }
                finish();
            }
        } else if (requestTAG.equals("update")) {
            // Same pattern as create, without a reminder: the update helper call, a toast with the
            // server message, and then finish.
            String finalRequestValue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this,
                    result, type, updateUrl,
                    scheduleUpdateBean, this, "update", LogManagerEnum.SCHEDULEUPDATE.getFunctionCode());
            // 获取到最终结果
            if (!TextUtils.isEmpty(finalRequestValue)) {
                ScheduleDetailResultBean resultUpdate = JSONObject.parseObject(finalRequestValue,
                        ScheduleDetailResultBean.class);
                if (resultUpdate != null && resultUpdate.code == 200) {
                    netWorkManager.logFunactionFinsh(this, this, "updateScheduleFinish", LogManagerEnum
                            .SCHEDULEUPDATE.getFunctionCode(), resultUpdate.message, INetWorkManager.State
                            .SUCCESS);
                    Toast.makeText(this, resultUpdate.message, Toast.LENGTH_SHORT).show();
                } else if (resultUpdate != null) {
                    Toast.makeText(this, resultUpdate.message.length() > 100 ? resultUpdate.message
                            .substring(0, 99) : resultUpdate.message, Toast
                            .LENGTH_SHORT).show();
                }
                finish();
            }
        } else if (requestTAG.equals("deleteSchedule")) {
            // The toast text is fixed and does not depend on the reply's content, once the helper
            // returns a non-empty body.
            String finalRequestValue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this,
                    result, type, deleteUrl,
                    mScheduleDeleteRequestBean, this, "deleteSchedule", LogManagerEnum.SCHEDULEDELETE
                            .getFunctionCode());
            // 获取到最终结果
            if (!TextUtils.isEmpty(finalRequestValue)) {
                netWorkManager.logFunactionFinsh(this, this, "deleteScheduleFinish", LogManagerEnum
                        .SCHEDULEDELETE.getFunctionCode(), finalRequestValue, INetWorkManager.State
                        .SUCCESS);
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestTAG.equals("confirmSchedule")) {
            // The toast shows the confirm reply's own message, then the activity closes.
            String finalRequestValue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this,
                    result, type, confirmMineUrl,
                    confirmMineScheduleRequest, this, "confirmSchedule", LogManagerEnum
                            .SCHEDULECONFIRM.getFunctionCode());
            // 获取到最终结果
            if (!TextUtils.isEmpty(finalRequestValue)) {
                netWorkManager.logFunactionFinsh(this, this, "confirmScheduleFinish", LogManagerEnum
                        .SCHEDULECONFIRM.getFunctionCode(), finalRequestValue, INetWorkManager.State
                        .SUCCESS);
                SchusersCertainResponseRoot resultConfirm = JSONObject.parseObject(finalRequestValue,
                        SchusersCertainResponseRoot.class);
                if (resultConfirm != null) {
                    Toast.makeText(this, resultConfirm.getMessage(), Toast.LENGTH_SHORT).show();
                }
                finish();
            }

        }
    }

    @Override
    public void fail(String result, int type, String requestTAG) {
        if (requestTAG.equals(HTTPEVENTAPI)) {
            initData();
        } else {
            dismissDialog();
            netWorkManager.logFunactionFinsh(this, this, "getScheduleDataFinish", LogManagerEnum
                    .SCHEDULEDETAIL.getFunctionCode(), result, INetWorkManager.State.FAIL);
        }
    }

    @Override
    public void notNetwork() {
        dismissDialog();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            mEmptyLayout.setNoWifiButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mEmptyLayout.showNowifi();
        }

    }

    @Override
    public void callbackMainUI(String result) {
        dismissDialog();
    }

    /**
     * Each call's URL and request bean are kept in fields because success hands them back to the
     * refresh helper together with the reply.
     */
    private String detailUrl;
    private String updateUrl;
    private String deleteUrl;
    private ScheduleDetailResultBean scheduleDetailResultBean;
    private ScheduleUpdateBean scheduleUpdateBean;
    private ScheduleCreateRequest scheduleCreateRequest;
    private INetWorkManager netWorkManager;
    private String createUrl;
    private ScheduleDeleteRequestBean mScheduleDeleteRequestBean;
    private String confirmMineUrl;
    private SchusersCertainRequest confirmMineScheduleRequest;


    /**
     * Requests the entry's details using the signed-in user's corp, group corp and user ids.
     * app_id and schId are parsed as longs, and a missing or non-numeric value throws
     * NumberFormatException before any request is sent.
     */
    public void getDataFromServer() {
        netWorkManager.logFunactionStart(this, this, "getDetailStart", LogManagerEnum.SCHEDULEDETAIL
                .getFunctionCode());
        detailUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "schschedule/getDetail";
        ScheduleDetailRequest detail = new ScheduleDetailRequest();
        detail.appId = Long.parseLong(app_id);
        detail.corpId = BookInit.getInstance().getCorp_id();
        detail.groupCorpId = OAConText.getInstance(this).group_corp_id;
        detail.schId = Long.parseLong(schId);
        detail.userId = OAConText.getInstance(this).UserID;


        AnsynHttpRequest.requestByPostWithToken(this, detail, detailUrl, CHTTP.POSTWITHTOKEN, this, "getDetail",
                LogManagerEnum.GGENERAL.getFunctionCode());
    }

    /**
     * Same request as getDataFromServer, except that corp, group corp and user ids come from the
     * share intent's extras instead of the signed-in session.
     */
    public void getDataFromServerThrowShare() {
        netWorkManager.logFunactionStart(this, this, "getDetailStart", LogManagerEnum.SCHEDULEDETAIL
                .getFunctionCode());
        detailUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "schschedule/getDetail";
        ScheduleDetailRequest detail = new ScheduleDetailRequest();
        detail.appId = Long.parseLong(app_id);
        detail.corpId = corpIdShare;
        detail.groupCorpId = groupCorpIdShare;
        detail.schId = Long.parseLong(schId);
        detail.userId = userIDShare;
        AnsynHttpRequest.requestByPostWithToken(this, detail, detailUrl, CHTTP.POSTWITHTOKEN, this, "getDetail",
                LogManagerEnum.GGENERAL.getFunctionCode());
    }

    /**
     * Sends the delete request after the confirmation dialog. A non-numeric app_id or schId is
     * caught here and no request is sent.
     */
    private void deleteFromServer() {
        showDialog();
        netWorkManager.logFunactionStart(this, this, "deleteScheduleStart", LogManagerEnum
                .SCHEDULEDELETE.getFunctionCode());
        try {
            deleteUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "schschedule/deleteschedule";
            mScheduleDeleteRequestBean = new ScheduleDeleteRequestBean();
            mScheduleDeleteRequestBean.appId = Long.parseLong(app_id);
            mScheduleDeleteRequestBean.corpId = BookInit.getInstance().getCorp_id();
            mScheduleDeleteRequestBean.groupCorpId = OAConText.getInstance(this).group_corp_id;
            mScheduleDeleteRequestBean.schId = Long.parseLong(schId);
            mScheduleDeleteRequestBean.userId = OAConText.getInstance(this).UserID;
            AnsynHttpRequest.requestByPostWithToken(this, mScheduleDeleteRequestBean, deleteUrl, CHTTP.POSTWITHTOKEN, this,
                    "deleteSchedule", LogManagerEnum.SCHEDULEDELETE.getFunctionCode());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    // 更新日程
    private void updateFromServer() {
        showDialog();
        netWorkManager.logFunactionStart(this, this, "updateScheduleStart", LogManagerEnum
                .SCHEDULEUPDATE.getFunctionCode());
        List<EditField> editFields = mDocResultInfo.getResult().getEditFields();
        updateUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "schschedule/update";
        scheduleUpdateBean = new ScheduleUpdateBean();
        String beginTime = "";
        String endTime = "";
        if (editFields != null && editFields.size() > 0) {
            // For each public field of the bean, the edit field with the same key supplies the
            // value. Begin and end times are also captured during the scan, with any fractional
            // part after "." removed and ":00" added.
            Field[] fields = scheduleUpdateBean.getClass().getFields();
            for (Field field : fields) {
                String value = "";
                field.setAccessible(true);
                String filedName = field.getName();
                String fieldType = field.getType().toString();
                for (int i = 0; i < editFields.size(); i++) {
                    if (editFields.get(i).getKey().equals("schBeginTime")) {
                        beginTime = editFields.get(i).getValue().split("\\.")[0] + ":00";
                    } else if (editFields.get(i).getKey().equals("schEndTime")) {
                        endTime = editFields.get(i).getValue().split("\\.")[0] + ":00";
                    }
                    if (editFields.get(i).getKey().equals(filedName)) {
                        value = editFields.get(i).getValue();
                        break;
                    }
                }
                //当对象类型为List时，赋值以及其集合的类型
                try {
                    // List fields with a Long element type are filled by splitting the value on
                    // ";" or "|" and skipping empty pieces, so "12;34|" adds 12 and 34. String
                    // fields are always set, to "" when no edit field matched, while Long and int
                    // fields are set only when the value is non-empty.
                    if (fieldType.contains("java.util.ArrayList")) {
                        Type temp = null;
                        try {
                            Field tempField = ScheduleUpdateBean.class.getDeclaredField(filedName);
                            temp = tempField.getGenericType();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ParameterizedType.class.isAssignableFrom(temp.getClass())) {
                            Type[] names = ((ParameterizedType) temp).getActualTypeArguments();
                            for (Type name : names) {
                                temp = name;
                            }
                        }
                        List<Object> list = (List<Object>) field.get(scheduleUpdateBean);
                        if (temp != null && temp.toString().contains("java.lang.Long")) {
                            if (!TextUtils.isEmpty(value)) {
                                String values[] = value.split("[;|]");
                                for (int m = 0; m < values.length; m++) {
                                    if (!TextUtils.isEmpty(values[m])) {
                                        list.add(Long.parseLong(values[m]));
                                    }
                                }
                            }

                        }
                    } else if (fieldType.contains("String")) {
                        field.setAccessible(true);
                        field.set(scheduleUpdateBean, value);
                    } else if (fieldType.contains("Long")) {
                        if (!TextUtils.isEmpty(value)) {
                            field.setAccessible(true);
                            field.set(scheduleUpdateBean, Long.parseLong(value));
                        }
                    } else if (fieldType.contains("int")) {
                        if (!TextUtils.isEmpty(value)) {
                            field.setAccessible(true);
                            field.set(scheduleUpdateBean, Integer.parseInt(value));
                        }
                    }

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        //得到的值是字符串类型的Index值则set成为服务端所需的Id类型
        if (!ScheduleUtils.isInteger(scheduleUpdateBean.classfy)) {
            scheduleUpdateBean.classfy = getIdThrowValue("classfy", scheduleUpdateBean.classfy);

        }
        if (!ScheduleUtils.isInteger(scheduleUpdateBean.firstRemind)) {
            scheduleUpdateBean.firstRemind = getIdThrowValue("firstRemind", scheduleUpdateBean.firstRemind);
        }
        if (!ScheduleUtils.isInteger(scheduleUpdateBean.priority)) {
            scheduleUpdateBean.priority = getIdThrowValue("priority", scheduleUpdateBean.priority);
        }
        if (!ScheduleUtils.isInteger(scheduleUpdateBean.repeatFlag)) {
            scheduleUpdateBean.repeatFlag = getIdThrowValue("repeatFlag", scheduleUpdateBean.repeatFlag);
        }
        if (TextUtils.isEmpty(scheduleUpdateBean.schTitle)) {
            tvErrorWarning.setText("日程主题未填写!");
            tvErrorWarning.setVisibility(View.VISIBLE);
            dismissDialog();
            return;
        }

        Date dateStart = ScheduleUtils.transferDateTime(beginTime);
        Date dateEnd = ScheduleUtils.transferDateTime(endTime);
        // Whole days between begin and end, using integer division by 86400000 ms. A gap of 2 days
        // and 3 hours gives 2, which marks the entry as spanning days; a gap of 1 day and 23 hours
        // gives 1, which does not.
        long diff = dateEnd.getTime() - dateStart.getTime();//这样得到的差值是毫秒级别
        long days = diff / (1000 * 60 * 60 * 24);
        if (!ScheduleUtils.compareTowDate(scheduleUpdateBean.schBeginTime + ":00", scheduleUpdateBean
                .schEndTime + ":00")) {//判断时间大小
            tvErrorWarning.setText("结束时间必须大于开始时间至少1小时！");
            tvErrorWarning.setVisibility(View.VISIBLE);
            dismissDialog();
            return;
        }
        tvErrorWarning.setVisibility(View.GONE);
        if (days > 1) {
            scheduleUpdateBean.spanDayFlag = "1";//是否跨天，1跨天
        } else {
            scheduleUpdateBean.spanDayFlag = "0";//是否跨天，1跨天
        }
        // The place is the shared selection when one is set. Otherwise a new place is made, with
        // its title taken from the place widget's text when that widget exists.
        ScheduleCpId cp = new ScheduleCpId();
        if (SelectPoisition.getInstances().getmScheduleCpId() == null) {
            if (SelectPoisition7001.title != null && SelectPoisition7001.title.getText() != null)
                cp.cpTitle = SelectPoisition7001.title.getText().toString();
        } else {
            cp = SelectPoisition.getInstances().getmScheduleCpId();
        }
        // Identity fields come from the current session and the intent, and they overwrite
        // anything the reflection loop wrote into them.
        scheduleUpdateBean.userId = OAConText.getInstance(this).UserID;
        scheduleUpdateBean.schId = schId;
        scheduleUpdateBean.groupCorpId = OAConText.getInstance(this).group_corp_id;
        scheduleUpdateBean.corpId = BookInit.getInstance().getCorp_id();
        scheduleUpdateBean.appId = Long.parseLong(app_id);
        scheduleUpdateBean.schPlace = cp;
        scheduleUpdateBean.repeatFlag = "1";//先设置为重复
        scheduleUpdateBean.statusFlag = 1;
        scheduleUpdateBean.schStatus = 1;
        AnsynHttpRequest.requestByPostWithToken(this, scheduleUpdateBean, updateUrl, CHTTP.POSTWITHTOKEN, this, "update",
                LogManagerEnum.SCHEDULEUPDATE.getFunctionCode());
    }

    // 创建日程
    private void createFromServer() {
        showDialog();
        createUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "schschedule/save";
        scheduleCreateRequest = new ScheduleCreateRequest();
        String beginTime = "";
        String endTime = "";
        if (mDocResultInfo.getResult().getEditFields() != null) {
            if (mDocResultInfo.getResult().getEditFields().size() > 0) {
                Field[] fields = scheduleCreateRequest.getClass().getFields();
                for (Field field : fields) {
                    String value = "";
                    field.setAccessible(true);
                    String filedName = field.getName();
                    String fieldType = field.getType().toString();
                    for (int i = 0; i < mDocResultInfo.getResult().getEditFields().size(); i++) {
                        if (mDocResultInfo.getResult().getEditFields().get(i).getKey().equals
                                ("schBeginTime")) {
                            if (!TextUtils.isEmpty(mDocResultInfo.getResult().getEditFields().get(i)
                                    .getValue())) {
                                beginTime = mDocResultInfo.getResult().getEditFields().get(i)
                                        .getValue().split("\\.")[0];
                            }
                        } else if
                                (mDocResultInfo.getResult().getEditFields().get(i).getKey().equals
                                        ("schEndTime")) {
                            if (!TextUtils.isEmpty(mDocResultInfo.getResult().getEditFields().get(i)
                                    .getValue())) {
                                endTime = mDocResultInfo.getResult().getEditFields().get(i).getValue()
                                        .split("\\.")[0];
                            }
                        } else if
                                (mDocResultInfo.getResult().getEditFields().get(i).getKey().equals
                                        ("firstRemind")) {
                            Log.e("value", mDocResultInfo.getResult().getEditFields().get(i).getValue
                                    ());
                        }
                        if (mDocResultInfo.getResult().getEditFields().get(i).getKey().equals
                                (filedName)) {
                            value = mDocResultInfo.getResult().getEditFields().get(i).getValue();
                            break;
                        }
                    }
                    //当对象类型为List时，赋值以及其集合的类型
                    try {
                        if (fieldType.contains("java.util.ArrayList")) {
                            Type temp = null;
                            try {
                                Field tempField = ScheduleCreateRequest.class.getDeclaredField
                                        (filedName);
                                temp = tempField.getGenericType();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (ParameterizedType.class.isAssignableFrom(temp.getClass())) {
                                Type[] names = ((ParameterizedType) temp).getActualTypeArguments();
                                for (Type name : names) {
                                    temp = name;
                                }
                            }
                            List<Object> list = (List<Object>) field.get(scheduleCreateRequest);
                            if (temp != null && temp.toString().contains("java.lang.Long")) {
                                if (!TextUtils.isEmpty(value)) {
                                    String values[] = value.split("[;|]");
                                    for (int m = 0; m < values.length; m++) {
                                        if (!TextUtils.isEmpty(values[m])) {
                                            list.add(Long.parseLong(values[m]));
                                        }
                                    }
                                }
                            }
                        } else if (fieldType.contains("String")) {
                            field.setAccessible(true);
                            field.set(scheduleCreateRequest, value);
                        } else if (fieldType.contains("Long")) {
                            if (!TextUtils.isEmpty(value)) {
                                field.setAccessible(true);
                                field.set(scheduleCreateRequest, Long.parseLong(value));
                            }
                        } else if (fieldType.contains("int")) {
                            if (!TextUtils.isEmpty(value)) {
                                field.setAccessible(true);
                                field.set(scheduleCreateRequest, Integer.parseInt(value));
                            }
                        }

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        if (TextUtils.isEmpty(scheduleCreateRequest.schTitle)) {
            tvErrorWarning.setText("日程主题未填写!");
            tvErrorWarning.setVisibility(View.VISIBLE);
            dismissDialog();
            return;
        }

        if (TextUtils.isEmpty(beginTime)) {
            tvErrorWarning.setText("开始时间没有填写！");
            tvErrorWarning.setVisibility(View.VISIBLE);
            dismissDialog();
            return;
        }

        if (TextUtils.isEmpty(endTime)) {
            tvErrorWarning.setText("结束时间没有填写！");
            tvErrorWarning.setVisibility(View.VISIBLE);
            dismissDialog();
            return;
        }
        Date dateStart = ScheduleUtils.transferDateTime(beginTime + ":00");
        Date dateEnd = ScheduleUtils.transferDateTime(endTime + ":00");
        long diff = dateEnd.getTime() - dateStart.getTime();//这样得到的差值是毫秒级别
        long days = diff / (1000 * 60 * 60 * 24);


        mScheduleFormFragment.getEditFileds();
        if (!ScheduleUtils.compareTowDate(scheduleCreateRequest.schBeginTime + ":00",
                scheduleCreateRequest.schEndTime + ":00")) {//判断时间大小
            tvErrorWarning.setText("结束时间必须大于开始时间1小时！");
            tvErrorWarning.setVisibility(View.VISIBLE);
            dismissDialog();
            return;
        }
        tvErrorWarning.setVisibility(View.GONE);
        if (days > 1) {
            scheduleCreateRequest.spanDayFlag = "1";//是否跨天，1跨天
        } else {
            scheduleCreateRequest.spanDayFlag = "0";//是否跨天，1跨天
        }
        scheduleCreateRequest.userId = OAConText.getInstance(this).UserID;
        scheduleCreateRequest.groupCorpId = OAConText.getInstance(this).group_corp_id;
        scheduleCreateRequest.corpId = BookInit.getInstance().getCorp_id();
        scheduleCreateRequest.appId = Long.parseLong(app_id);
        // When the form left a dropdown empty, its config definition's default index is used
        // instead, turned into a string. Each of the four dropdown keys is handled the same way,
        // and when several definitions share a key the last one wins.
        if (TextUtils.isEmpty(scheduleCreateRequest.classfy)) {
            for (int m = 0; m < this.dictory.size(); m++) {
                if (this.dictory.get(m).getFieldKey() != null) {
                    if (this.dictory.get(m).getFieldKey().equals("classfy")) {
                        scheduleCreateRequest.classfy = "" + this.dictory.get(m).getDefaultDicIndex();
                    }
                }

            }
        }
        if (TextUtils.isEmpty(scheduleCreateRequest.priority)) {
            for (int m = 0; m < this.dictory.size(); m++) {
                if (this.dictory.get(m).getFieldKey() != null) {
                    if (this.dictory.get(m).getFieldKey().equals("priority")) {
                        scheduleCreateRequest.priority = "" + this.dictory.get(m).getDefaultDicIndex();
                    }
                }

            }
        }
        if (TextUtils.isEmpty(scheduleCreateRequest.repeatFlag)) {
            for (int m = 0; m < this.dictory.size(); m++) {
                if (this.dictory.get(m).getFieldKey() != null) {
                    if (this.dictory.get(m).getFieldKey().equals("repeatFlag")) {
                        scheduleCreateRequest.repeatFlag = "" + this.dictory.get(m).getDefaultDicIndex();
                    }
                }

            }
        }
        if (TextUtils.isEmpty(scheduleCreateRequest.firstRemind)) {
            for (int m = 0; m < this.dictory.size(); m++) {
                if (this.dictory.get(m).getFieldKey() != null) {
                    if (this.dictory.get(m).getFieldKey().equals("firstRemind")) {
                        scheduleCreateRequest.firstRemind = "" + this.dictory.get(m)
                                .getDefaultDicIndex();
                    }
                }
            }
        }

        // Unlike updateFromServer, the widget's text is used only when it is non-empty, so an
        // empty widget leaves the place title unset.
        ScheduleCpId cp = new ScheduleCpId();
        if (SelectPoisition.getInstances().getmScheduleCpId() == null) {

            if (SelectPoisition7001.title != null && ! TextUtils.isEmpty(SelectPoisition7001.title.getText()))
                cp.cpTitle = SelectPoisition7001.title.getText().toString();
        } else {
            cp = SelectPoisition.getInstances().getmScheduleCpId();
        }
        scheduleCreateRequest.schPlace = cp;
        scheduleCreateRequest.repeatFlag = "1";//先设置为重复
        AnsynHttpRequest.requestByPostWithToken(this, scheduleCreateRequest, createUrl, CHTTP.POSTWITHTOKEN, this,
                "createSchedule", LogManagerEnum.SCHEDULECREATE.getFunctionCode());

    }


    //内部类，popuwindow菜单的点击效果
    public class MenuOnClickListener implements View.OnClickListener {
        private String startTime;
        private String endtime;

        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            mFunctionPopupWindow.dismiss();
            menuMultipleActions.setImageDrawable(getResources().getDrawable(R.drawable
                    .btn_operation_homelabel_off));

            if (tag != null && tag.equals("create")) {
                createFromServer();
            } else if (tag != null && tag.equals("update")) {
                updateFromServer();
            } else if (tag != null && tag.equals("share")) {
                ShareListener();
            } else if (tag != null && tag.equals("delete")) {
                // Deletion always goes through a confirmation dialog first.
                DeleteConfirm();
            } else if (tag != null && tag.equals("edit")) {
                //加入必填字段
                if (mustInputList != null) {
                    for (int j = 0; j < mustInputList.size(); j++) {
                        String fieldId = mustInputList.get(j);
                        for (int i = 0; i < mDocResultInfo.getResult().TabItems.get(0).regions.length;
                             i++) {
                            for (int k = 0; k < mDocResultInfo.getResult().TabItems.get(0).regions[i]
                                    .getFieldItems().length; k++) {
                                if (!docInfoDes.regions[i].isSplitRegion()) {//不是分隔符
                                    mDocResultInfo.getResult().TabItems.get(0).regions[i]
                                            .getFieldItems()[k].setMustInput(true);
                                }
                            }
                        }
                    }
                }
                //更改事项可读性为可编辑的
                for (int j = 0; j < mDocResultInfo.getResult().TabItems.get(0).regions.length; j++) {
                    for (int i = 0; i < mDocResultInfo.getResult().TabItems.get(0).regions[j]
                            .getFieldItems().length; i++) {
                        if (!docInfoDes.regions[j].isSplitRegion()) {//不是分隔符
                            mDocResultInfo.getResult().TabItems.get(0).regions[j].getFieldItems()[i]
                                    .setMode("1");
                        }

                    }
                }
                // After the form is redrawn, the menu offers only "update", and isEdit makes the
                // back button ask before discarding. The new list takes effect because onClick
                // rebuilds the popup on its next open.
                mScheduleFormFragment.refreshData(mDocResultInfo);
                mDataList.clear();
                ActionInfo actionInfo = new ActionInfo();
                actionInfo.setActionName("更新");
                actionInfo.setActionID("update");
                mDataList.add(actionInfo);
                isEdit = true;
            } else if (tag != null && tag.equalsIgnoreCase("confirm")) {
                confirmMineSchedule();
            }
            if (mFunctionPopupWindow != null && mFunctionPopupWindow.isShowing()) {
                mFunctionPopupWindow.dismiss();
            }
        }
    }


    /**
     * 得到所选值对应的ID
     */
    public String getIdThrowValue(String key, String value) {
        ChangedFieldsInfo fieldsInfo = dictoryHashMap.get(key);
        if (fieldsInfo != null) {
            int size = fieldsInfo.getDics().size();
            for (int i = 0; i < size; i++) {
                if (value.equals(fieldsInfo.getDics().get(i).name)) {
                    return fieldsInfo.getDics().get(i).value;
                }
            }
        }
        return "";


    }

    //确认日程
    private void confirmMineSchedule() {
        showDialog();
        netWorkManager.logFunactionStart(this, this, "confirmScheduleStart", LogManagerEnum
                .SCHEDULEDELETE.getFunctionCode());
        try {
            confirmMineUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "schusers/certain";
            confirmMineScheduleRequest = new SchusersCertainRequest();
            confirmMineScheduleRequest.appId = Long.parseLong(app_id);
            confirmMineScheduleRequest.schId = schId;
            confirmMineScheduleRequest.userId = OAConText.getInstance(this).UserID;

            AnsynHttpRequest.requestByPostWithToken(this, confirmMineScheduleRequest, confirmMineUrl,
                    CHTTP.POSTWITHTOKEN, this, "confirmSchedule", LogManagerEnum.SCHEDULEDELETE.getFunctionCode());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }


    //删除日程
    private void DeleteConfirm() {
        final AlertDialog mDialog = new AlertDialog(this);
        mDialog.builder().setTitle("您确定要取消该日程")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.setDismiss();
                    }
                })
                .setPositiveButton("确定", new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.setDismiss();
                        deleteFromServer();
                    }
                }).setType().show();
    }

    //分享日程
    private void ShareListener() {
        shareLink = new ShareLink();
        // 分享标题
        shareLink.setTitle("分享日程");
        // 后台设置的应用访问地址(可选)
        shareLink.setUrl(ServerUrlConstant.SERVER_EMPAPI_URL() + "schschedule/getDetail");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("请选择分享位置");
        final String[] items = {"分享给同事", "分享到工作组"};
        builder.setPositiveButton("确定", new android.content.DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (curItem == 0) {
                    //RC(userId)|(appId)|(schId)|(corpId)|(groupCorpId)
                    apiUrl = "RC" + OAConText.getInstance(ScheduleDetailActivity.this).UserID + "|" +
                            app_id + "|" + schId + "|" + BookInit.getInstance().getCorp_id() + "|" + OAConText.getInstance(ScheduleDetailActivity.this).group_corp_id;
                    //消息链接(可选)
                    shareLink.setAppUrl(apiUrl);
                    MXAPI.getInstance(ScheduleDetailActivity.this).shareToChat(ScheduleDetailActivity.this, shareLink);
                } else {
                    //RC(userId)|(appId)|(schId)|(corpId)|(groupCorpId)
                    apiUrl = "RC" + OAConText.getInstance(ScheduleDetailActivity.this).UserID + "|" +
                            app_id + "|" + schId + "|" + BookInit.getInstance().getCorp_id() + "|" + OAConText.getInstance(ScheduleDetailActivity.this).group_corp_id;
                    //消息链接(可选)
                    shareLink.setAppUrl(apiUrl);
                    shareLink.setTitle("分享日程");
                    MXAPI.getInstance(ScheduleDetailActivity.this).shareToCircle(ScheduleDetailActivity.this, shareLink);
                }
                // Reset after each share so that it matches the dialog's preselected index 0 the
                // next time the dialog opens.
                curItem = 0;
            }
        });
        builder.setSingleChoiceItems(items, 0, new android.content.DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs on each selection in the list, so the positive button reads the last item
                // chosen.
                curItem = which;
            }
        });

        builder.show();
    }


    private void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.stopLoading();
    }

    /**
     * Raw screen coordinates of the previous touch event. Each move shifts the button by the
     * difference from them and then updates them.
     */
    int lastX;
    int lastY;
    /**
     * Popup size from the last time it was opened, used to keep the popup at the same offset from
     * the button during a drag.
     */
    int popupWidth;
    int popupHeight;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reset on every event; they only hold a displacement after ACTION_UP.
        ex = 0;
        ey = 0;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                isTuoZhuai = false;
                break;
            case MotionEvent.ACTION_MOVE:
                isTuoZhuai = true;
                action_move = true;//设置移动
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;

                // The view's bounds shift by the movement since the last event, then get clamped
                // to the screen. For example, a 150 px wide button at left 10 moved by -30 would
                // reach -20, so it is pinned to left 0 and right 150.
                left = v.getLeft() + dx;
                top = v.getTop() + dy;
                right = v.getRight() + dx;
                bottom = v.getBottom() + dy;

                if (left < 0) {
                    left = 0;
                    right = left + v.getWidth();
                }
                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - v.getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + v.getHeight();
                }
                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - v.getHeight();
                }

                v.layout(left, top, right, bottom);

                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                int loc1[] = new int[2];
                v.getLocationOnScreen(loc1);
                // Width and height of -1 keep the popup's current size, so only its position
                // follows the button.
                mFunctionPopupWindow.update(loc1[0] - popupWidth, loc1[1] - popupHeight, -1, -1);
                break;
            case MotionEvent.ACTION_UP:
                // Any displacement from the down position, even one pixel, counts as a drag and
                // suppresses the click; only an exactly unmoved touch counts as a tap.
                ex = event.getX() - x;
                ey = event.getY() - y;
                if (Math.abs(ex) == 0 && Math.abs(ey) == 0) {
                    isTuoZhuai = false;
                } else {
                    isTuoZhuai = true;
                }
                break;
        }
        return false;

    }

    @Override
    public void callBackLayout() {
        if (action_move) {
            menuMultipleActions.layout(left, top, right, bottom);
        }
    }

    public void onFail(final int taskType, int statusCode, String errorMsg,
                       Object result) {
    }

    /**
     * Built once when the class loads, from the server base URL in effect at that moment.
     */
    public static String event_api_url = ServerUrlConstant.SERVER_JAVA_URL() + "schschedule/transmit";
    /**
     * Tag passed with the event-API request and compared in success and fail.
     */
    public static String HTTPEVENTAPI = "httpeventapi";

    /**
     * Asks the event API for the create form's initial values, sending tab 0's form key and event
     * type, so TabItems must already be set, which onCreate does before initView. The request goes
     * through requestByPost rather than the token variant that the other calls use.
     */
    public void getEventApiData() {
        EventApiParameters eventApiParameters = new EventApiParameters();
        eventApiParameters.appId = app_id;
        eventApiParameters.appVersionId = app_version_id;
        eventApiParameters.userId = OAConText.getInstance(this).UserID;
        eventApiParameters.flowId = "schschedule";
        eventApiParameters.formKey = mDocResultInfo.getResult().TabItems.get(0).formKey;
        eventApiParameters.eventType = mDocResultInfo.getResult().TabItems.get(0).tabEvent.eventType + "";

        AnsynHttpRequest.requestByPost(this, eventApiParameters, event_api_url, CHTTP.POST_LOG, this,
                HTTPEVENTAPI, LogManagerEnum.EVENT_API.functionCode);
    }
}
