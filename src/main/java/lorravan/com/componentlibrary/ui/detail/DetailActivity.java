/*
 * Shows one approval document and lets the user act on it. initView reads the document keys and
 * user context from the launching Intent into a DocInfoParameters2 and builds the pipe-joined
 * apiUrlTmp used for sharing; fail() then turns the function code "functionStart" into the
 * document request and "functionDetail" into an action submit. onSuccess with TYPE_DOC_INFO keeps
 * the DocResultInfo, builds the pager tabs from its TabItems plus fallback body, attachment and
 * flow tabs, and shows the actions either in a draggable floating button's popup or in a bottom
 * bar, as chosen by the actionButtonStyle extra. A chosen action's tag lands in menuViewTag;
 * functionDetail checks required fields in the shared EditFieldList and TableInfoList singletons
 * and posts a DoActionParameter. The TYPE_DO_ACTION reply's result code decides whether a
 * next-node dialog, the user picker, a warning dialog or a finishing exit follows, and those picks
 * are resent with the same mDoActionParameter.
 */
package lorravan.com.componentlibrary.ui.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ShareLink;
import com.mireto.qimofang.LorravanApplication;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.MyView.MainViewPager;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.SuperEditText;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.callback.CallBackLayout;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.entity.ActionInfo;
import lorravan.com.componentlibrary.entity.AuthorInfo;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.entity.DoActionParameter;
import lorravan.com.componentlibrary.entity.DoActionResultInfo;
import lorravan.com.componentlibrary.entity.DocInfoParameters2;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.GetPictureResult;
import lorravan.com.componentlibrary.entity.InfoRegion;
import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.entity.PictureInfo;
import lorravan.com.componentlibrary.entity.RouteInfo;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.entity.TableInfoList;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.htcommonformplugin.dao.FormExtensionFilesDao;
import lorravan.com.componentlibrary.htcommonformplugin.entity.GetSaveExtFieldsEntity;
import lorravan.com.componentlibrary.listener.CallCheckAllUserListener;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.myEnum.BottomButtonSlyteEnum;
import lorravan.com.componentlibrary.myEnum.ChooseSystemBook;
import lorravan.com.componentlibrary.myEnum.ChooseTreeHierarchy;
import lorravan.com.componentlibrary.myEnum.ChooseWay;
import lorravan.com.componentlibrary.myEnum.ChooseWayEnum;
import lorravan.com.componentlibrary.photoselector.model.FormExtensionFiles;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.receive.RegistOrUnRegisterReceive;
import lorravan.com.componentlibrary.ui.ActivityResultConstant;
import lorravan.com.componentlibrary.ui.detail.AdapterFragmentForCollection.ChildType;
import lorravan.com.componentlibrary.ui.detail.model.DocInfoModel;
import lorravan.com.componentlibrary.ui.helppage.HelpActivity;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.SystemUser2SYSUser;
import lorravan.com.componentlibrary.widget.BaseDialog;
import lorravan.com.componentlibrary.widget.DialogCancelListener;
import lorravan.com.componentlibrary.widget.DialogClearListener;
import lorravan.com.componentlibrary.widget.DialogConfirmListener;
import lorravan.com.componentlibrary.widget.DrawableCenterTextView;
import lorravan.com.componentlibrary.widget.FunctionPopupWindow;
import lorravan.com.componentlibrary.widget.LoadingView;
import lorravan.com.componentlibrary.widget.MyAlertDialogFragment;
import lorravan.com.componentlibrary.widget.MyNextCodeDialog;
import lorravan.com.componentlibrary.widget.MyNextPersonDialog;
import lorravan.com.componentlibrary.widget.MyNextRouteDialog;
import lorravan.com.componentlibrary.widget.NewTopTabIndicator;
import lorravan.com.componentlibrary.widget.ToastInfo;
import lorravan.com.componentlibrary.widget.flatingactionButton.AddFloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批详情
 */
public class DetailActivity extends BaseFragmentActivity implements View.OnClickListener, IBaseCallback, View.OnTouchListener, CallBackLayout, ObserverCallBackType {
    /**
     * Copied from the Intent in initView; only the shared-link path (comeShare "1") puts them into
     * the request context, while the normal path takes its context from OAConText.getInstance.
     */
    public String UserID;
    public String OA_UserId;
    public String OA_UserName;
    public String OA_UnitId;
    public String ThirdDepartmentName;
    public String ThirdDepartmentId;
    public String attribute1;
    public static boolean oneInit;
    /**
     * docId and docType mirror the "DocId" and "DocType" extras; getDocId() and getDocType() read
     * the Intent again rather than these fields.
     */
    public String docId, docType, app_id, app_version_id;
    /**
     * Set only when the body page is shown as a URL page (isTextUrl 1), from the loaded document's
     * getDocviewUrl().
     */
    public String DocviewUrl;
    public Map<String, Object> formMap;
    /**
     * Holds the flow id of the loaded document, set in onSuccess from getFlowId().
     */
    public String formId;
    /**
     * The loaded document: set by onSuccess for TYPE_DOC_INFO, or rebuilt from the error body in
     * onFail. Its action list is changed in place when "Share" entries are removed or the follow
     * label flips, so later menus see those changes.
     */
    public DocResultInfo mDocResultInfo;
    public ArrayList<FormExtensionFiles> formExtensionFilesList;
    public ArrayList<FormExtensionFiles> formExtensionFilesListUP;
    /**
     * Root view inflated in onCreate; initView hands this activity to it through setValue.
     */
    private DetailActivityLayout mDetailActivityLayout;
    /**
     * Built with this activity as its callback; used for the first document request issued from
     * fail(). Action requests create their own DocInfoModel each time.
     */
    private DocInfoModel mDocInfoModel;
    /**
     * Document request filled in initView; it is the only input to the TYPE_DOC_INFO request sent
     * from fail().
     */
    private DocInfoParameters2 mDocInfoParameters;
    /**
     * Shown by initView and functionDetail, hidden at the end of every onSuccess and onFail and on
     * each failed validation.
     */
    private LoadingView mLoadingView = null;
    /**
     * Action popup; it stays null when the document has no actions or is opened from a shared
     * link, and onClick then returns without showing anything. onClick replaces it with a fresh
     * instance every time it opens.
     */
    private FunctionPopupWindow mFunctionPopupWindow;
    private AdapterFragmentForCollection mAdapter;
    private EmptyLayout mEmptyLayout;
    /**
     * Floating action button looked up in onSuccess; onTouch drags it and callBackLayout puts it
     * back at the dragged bounds.
     */
    private AddFloatingActionButton menuMultipleActions = null;
    /**
     * Index picked in the share dialog: 0 shares to chat, any other value to the circle. It is
     * reset to 0 after each confirm.
     */
    public int curItem = 0;
    public int com_workflow_mobileconfig_IM_enabled;
    /**
     * Request for the action in progress. functionDetail creates it; handle_doAction_hasRoute and
     * handle_doAction_hasAuthor add NextNodeId or SelectAuthorID to the same object and send it
     * again.
     */
    private DoActionParameter mDoActionParameter;
    /**
     * Last action reply, from onSuccess or parsed in onFail. handle_doAction_hasRoute indexes its
     * route list, and the dialog listeners log its message.
     */
    private DoActionResultInfo mDoActionResultInfo;
    /**
     * Warning dialog currently shown; confirmListener, confirmAndExitListener and
     * mDialogCancelListener all dismiss this instance.
     */
    private MyAlertDialogFragment mNewFragment = null;
    private MainViewPager mViewPager_mycollection;
    /**
     * Twelve pipe-separated fields built in initView; ShareListener puts "aa" or "bb" in front of
     * it to form apiUrl, the app URL of the share link.
     */
    public String apiUrlTmp = null;
    public String apiUrl = null;
    public ShareLink shareLink = null;
    public String docTitle = null;
    /**
     * Thumbnail id for the share link; an empty string when the "IconId" extra is missing, since
     * AttentionFunction still sends the raw extra.
     */
    public String iconId = null;
    private NewTopTabIndicator mMyTopTabIndicator;
    public String TodoFlag = "0";
    /**
     * Body attachment id, set while the tabs are built; a body page is added only when this id is
     * non-empty.
     */
    private String mDocAttachmentID = null;
    /**
     * Route already fixed by the server in a code "4" reply; handle_doAction_hasAuthor copies its
     * id into NextNodeId when it is not null.
     */
    private RouteInfo hasSelectedRouteInfo;
    /**
     * Taken from code "2" and code "4" replies; they decide whether the route and handler dialogs
     * accept more than one pick and whether the user picker runs in single or multi mode.
     */
    private boolean IsMultiSelectRoute;
    private boolean IsMultiSelectUser;
    /**
     * Passed to the user picker on a code "4" reply; taken from isIsFreeSelectUser() of that
     * reply.
     */
    private boolean isIsFreeSelectUser = false;

    /**
     * 下一节点
     */
    private MyNextCodeDialog nextcodeDialog;
    /**
     * 办理人
     */
    private MyNextPersonDialog nextpersonDialog;
    /**
     * 路由
     */
    private MyNextRouteDialog nextrouteDialog;
    /**
     * The "Kind" extra; after a successful action it is put back on the result Intent under
     * "kind".
     */
    private String docKind;
    /**
     * -1 when the extra is absent; mapped to mBottomButtonSlyteEnum at the end of initView.
     */
    private int actionButtonStyle;
    /**
     * Bottom action bar and its scroll container; only the BOTTOM style shows them, and
     * initArcMenu fills the bar.
     */
    private LinearLayout layout_buttom;
    private HorizontalScrollView hs_scrollview;
    private BottomButtonSlyteEnum mBottomButtonSlyteEnum;
    /**
     * Set in functionDetail for "save" and "reject" actions. On a code "0" reply they suppress the
     * server's toast, isReject shows its own toast, and both are reset.
     */
    private boolean isSave = false;
    private boolean isReject = false;
    /**
     * "1" when the document comes from a shared link: the request then uses Intent identity, body,
     * attachment and flow pages are left out, and no actions are offered. A missing extra becomes
     * "-1".
     */
    public String comeShare = "-1";
    private String getPictureUrl = "";
    private static final String HTTPTYPEPICTUTR = "getDicPicture";
    public List<PhotoModel> listImgCash = new ArrayList<>();
    int indexTemp = 0;
    /**
     * Intent flags defaulting to 0: isShare 0 strips "Share" actions from the menus, isTextUrl 1
     * shows the body as a URL page instead of a text page.
     */
    public int isWaterSecurity, isShare, isTextUrl;
    /**
     * Logging proxy from LogManagerProxy; its start calls carry the function codes that fail()
     * dispatches on.
     */
    private INetWorkManager netWorkManager;
    /**
     * Set at the start of every onSuccess, whatever the reply type; onFail shows the error layout
     * only while it is still false.
     */
    public boolean isOneSuccess = false;//判断查询单据是否成功
    /**
     * Tag of the last clicked action view: the action id, or for "Attention" the label text.
     * functionDetail and AttentionFunction branch on it.
     */
    private String menuViewTag;
    private File mFileTemp;

    private PictureInfo mPictureInfo;
    private GetPictureResult mGetPictureResult;
    /**
     * Confirm handler for warning dialogs after an action: logs a failed action with the action
     * reply's message, or with the document status message when no action reply exists, then only
     * dismisses.
     */
    private DialogConfirmListener confirmListener = new DialogConfirmListener() {

        @Override
        public void onConfirm(BaseDialog dialog) {
            netWorkManager.logFunactionFinsh(DetailActivity.this, DetailActivity.this, "functionDetailFail", LogManagerEnum.APP_DO_ACTION.functionCode, mDoActionResultInfo == null ? 
                    mDocResultInfo.getMessage().getStatusMessage() : mDoActionResultInfo.getMessage(), INetWorkManager.State.FAIL);
            mNewFragment.dismiss();
        }
    };
    /**
     * Used for the document-load failure dialog: logs the failure under the document-info code,
     * dismisses, then exit() deletes cached files and finishes.
     */
    private DialogConfirmListener confirmAndExitListener = new DialogConfirmListener() {
        @Override
        public void onConfirm(BaseDialog dialog) {
            netWorkManager.logFunactionFinsh(DetailActivity.this, DetailActivity.this, "functionStartFail", LogManagerEnum.APP_DOC_INFO.functionCode, mDoActionResultInfo == null ? 
                    mDocResultInfo.getMessage().getStatusMessage() : mDoActionResultInfo.getMessage(), INetWorkManager.State.FAIL);
            mNewFragment.dismiss();
            exit();
        }
    };
    /**
     * Cancel on the document-load failure dialog also leaves the activity, but without logging.
     */
    public DialogCancelListener mDialogCancelListener = new DialogCancelListener() {

        @Override
        public void onCancel(BaseDialog dialog) {
            mNewFragment.dismiss();
            exit();
        }
    };


    /**
     * Stores the approval comment that functionDetail sends as Comments; it stays null if never
     * called.
     */
    public void setComment(String tmpComment) {
        comment = tmpComment;
    }

    private String comment;

    /**
     * Returns the same layout that onCreate inflates by hand.
     */
    protected int getLayoutById() {
        return R.layout.activity_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The root is cast to DetailActivityLayout and kept, because initView calls setValue on
        // it.
        mDetailActivityLayout = (DetailActivityLayout) inflater.inflate(R.layout.activity_detail, null);
        setContentView(mDetailActivityLayout);

        // Clicks from the empty layout's error view go to onClick.
        mEmptyLayout = (EmptyLayout) mDetailActivityLayout.findViewById(R.id.emptyLayout);
        mEmptyLayout.setErrorButtonClickListener(this);

        formMap = new HashMap<String, Object>();
        // initView runs after the root exists, since it looks up views and shows the loading view.
        initView();
    }

    /**
     * Reads all launch extras, builds the document request and the share key, shows the loading
     * view and logs the start; the document itself is requested later from fail().
     */
    protected void initView() {

        layout_buttom = (LinearLayout) findViewById(R.id.layout_buttom);
        hs_scrollview = (HorizontalScrollView) findViewById(R.id.hs_scrollview);
        mDetailActivityLayout.setValue(this);// 设置详情的布局参数
        // Both singletons are cleared so functionDetail's required checks do not see entries left
        // from a previously opened document.
        EditFieldList.getInstance().Clear();
        TableInfoList.getInstance().Clear();

        // Screen size bounds dragging in onTouch; 50 px is taken off the height, which becomes the
        // lowest allowed bottom edge for the button.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels - 50;

        View layout_titlebar = findViewById(R.id.layout_detail_titlebar);
        View imgview_back = layout_titlebar.findViewById(R.id.imgview_titlebar_back);
        imgview_back.setOnClickListener(this);
        mLoadingView = (LoadingView) findViewById(R.id.loadingview_detail);

        // Every extra read here may be null; only IconId, come_share and the int extras get
        // defaults.
        Intent intent = getIntent();
        UserID = intent.getStringExtra("UserID");
        OA_UserId = intent.getStringExtra("OA_UserId");
        OA_UserName = intent.getStringExtra("OA_UserName");
        OA_UnitId = intent.getStringExtra("OA_UnitId");
        ThirdDepartmentName = intent.getStringExtra("ThirdDepartmentName");
        ThirdDepartmentId = intent.getStringExtra("ThirdDepartmentId");
        attribute1 = intent.getStringExtra("attribute1");
        docId = intent.getStringExtra("DocId");
        docType = intent.getStringExtra("DocType");
        docTitle = intent.getStringExtra("DocTitle");
        docKind = intent.getStringExtra("Kind");
        TodoFlag = intent.getStringExtra("TodoFlag");
        app_id = intent.getStringExtra("app_id");
        // Defaults to -1 when absent, which BottomButtonSlyteEnum then maps.
        actionButtonStyle = intent.getIntExtra("actionButtonStyle", -1);
        com_workflow_mobileconfig_IM_enabled = intent.getIntExtra("com_workflow_mobileconfig_IM_enabled", 1);

        //获取水印，安全，全文返回的数据
        isWaterSecurity = intent.getIntExtra("isWaterSecurity", 0);
        isShare = intent.getIntExtra("isShare", 0);
        isTextUrl = intent.getIntExtra("isTextUrl", 0);

        app_version_id = intent.getStringExtra("app_version_id");
        comeShare = intent.getStringExtra("come_share");
        // The "-1" default lets the many comeShare.equals("1") checks run without a null test.
        if (comeShare == null) {
            comeShare = "-1";
        }
        TextView tvTitleBarTitle = (TextView) layout_titlebar.findViewById(R.id.textview_titlebar_title);
        tvTitleBarTitle.setText(docTitle);

        showLoadingView();

        mDocInfoModel = new DocInfoModel(this);
        mDocInfoParameters = new DocInfoParameters2();

        // Shared-link path: the context is built from Intent values and login_name reuses
        // OA_UserName; DocType and Kind are left unset.
        if (comeShare.equals("1")) {
            mDocInfoParameters.DocId = docId;
            mDocInfoParameters.app_id = app_id;
            mDocInfoParameters.app_version_id = app_version_id;
            mDocInfoParameters.context = new OAConText();
            mDocInfoParameters.context.UserID = UserID;
            mDocInfoParameters.context.OA_UserName = OA_UserName;
            mDocInfoParameters.context.OA_UserId = OA_UserId;
            mDocInfoParameters.context.OA_UnitId = OA_UnitId;
            mDocInfoParameters.context.ThirdDepartmentName = ThirdDepartmentName;
            mDocInfoParameters.context.ThirdDepartmentId = ThirdDepartmentId;
            mDocInfoParameters.context.login_name = OA_UserName;
        } else {
            // Normal path: document keys from the Intent, identity from the application-wide
            // OAConText.
            mDocInfoParameters.DocId = docId;
            mDocInfoParameters.DocType = docType;
            mDocInfoParameters.Kind = docKind;
            mDocInfoParameters.app_id = app_id;
            mDocInfoParameters.app_version_id = app_version_id;
            mDocInfoParameters.context = OAConText.getInstance(LorravanApplication.instance());
        }

        // Read twice; the second read replaces a missing value with an empty string.
        iconId = intent.getStringExtra("IconId");

        if (intent.getStringExtra("IconId") == null) {
            iconId = "";
        }
        // Missing department, attribute and unit values become a single space so every slot in
        // apiUrlTmp is filled; for example a null OA_UnitId ends the key with "| ".
        String tmpThirdDepartmentId = PreferenceUtils.getThirdDepartmentId(this) != null ? PreferenceUtils.getThirdDepartmentId(this) : " ";
        String tmpThirdDepartmentName = PreferenceUtils.getThirdDepartmentName(this) != null ? PreferenceUtils.getThirdDepartmentName(this) : " ";
        String tmpAttribute1 = PreferenceUtils.getAttribute1(this) != null ? PreferenceUtils.getAttribute1(this) : " ";
        String tmpOA_UnitId = mDocInfoParameters.context.OA_UnitId != null ? mDocInfoParameters.context.OA_UnitId : " ";

        // Field order:
        // UserID|OA_UserId|OA_UserName|DocId|Kind|DocType|app_id|app_version_id|ThirdDepartmentId|ThirdDepartmentName|attribute1|OA_UnitId.
        // The first three come from the request context, so on the normal path they are OAConText
        // values; a null Kind or DocType is concatenated as "null".
        apiUrlTmp = mDocInfoParameters.context.UserID + "|" + mDocInfoParameters.context.OA_UserId + "|"
                + mDocInfoParameters.context.OA_UserName + "|" + docId + "|" + docKind + "|"
                + docType + "|" + app_id + "|" + app_version_id + "|" + tmpThirdDepartmentId + "|" + tmpThirdDepartmentName + "|" + tmpAttribute1 + "|" + tmpOA_UnitId;

        // One-time help page: the flag is cleared before HelpActivity starts, so only the first
        // detail view after the flag was set shows it.
        if (PreferenceUtils.isLoginForm(this)) {
            PreferenceUtils.setLoginForm(this, false);
            Intent intentForm = new Intent(this, HelpActivity.class);
            intentForm.putExtra("current_helppage", "form_flow");
            startActivity(intentForm);
        }
        netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
        try {
            // Logged with code "functionStart", the code fail() turns into the document request.
            // Exceptions from the logger are printed and swallowed.
            netWorkManager.logFunactionStart(this, this, "functionStart", LogManagerEnum.APP_DOC_INFO.functionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read by the switch in onSuccess to choose between the floating button and the bottom
        // bar.
        mBottomButtonSlyteEnum = BottomButtonSlyteEnum.getBottomButtonSlyteEnum(actionButtonStyle);
    }

    /**
     * 失败回调
     *
     * @param errorMessage 失败信息
     * @param logbackType  失败类型
     */
    @Override
    public void fail(String errorMessage, int logbackType, String functioncode) {
        // Dispatches on the function code: "functionStart" sends the TYPE_DOC_INFO request with
        // mDocInfoParameters, "functionDetail" runs functionDetail(), and "login_home_back" is
        // only logged; other codes are ignored. The error text and type are not used.
        if (functioncode.equals("functionStart")) {
            mDocInfoModel.getDataFromServerByType(DocInfoModel.TYPE_DOC_INFO, mDocInfoParameters);
        } else if (functioncode.equals("functionDetail")) {
            functionDetail();
        } else if (functioncode.equals("login_home_back")) {
            Log.d("DetailActivtiy", "唤醒失败");
        }
    }

    /**
     * These three read the Intent on each call instead of returning the copied fields.
     */
    public String getDocId() {
        return getIntent().getStringExtra("DocId");
    }

    public String getDocType() {
        return getIntent().getStringExtra("DocType");
    }

    public String getDocKind() {
        return getIntent().getStringExtra("Kind");
    }

    public String getMDocAttachmentID() {
        return mDocAttachmentID;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title bar back arrow leaves through exit(), which also deletes this document's
        // cached files.
        if (id == R.id.imgview_titlebar_back) {
            exit();
        } else if (id == R.id.function) {
            // 拖动后松开不弹出菜单
            if (!isTuoZhuai) {
                // Taps that follow a drag are ignored by the outer check; a null popup means there
                // are no actions to show.
                if (mFunctionPopupWindow == null) {
                    return;
                }
                // Opening rebuilds the popup from the current action list, so a changed follow
                // label or removed "Share" entry shows up; closing only resets the icon and
                // dismisses.
                if (!mFunctionPopupWindow.isShowing()) {
                    menuMultipleActions.setImageDrawable(getResources().getDrawable(R.drawable.btn_operation_homelabel_on));
                    // With isShare 0, entries whose id is "Share" are removed from the document's
                    // own list, so they stay gone for later menus and the bottom bar.
                    if (isShare == 0) {
                        for (int i = 0; i < mDocResultInfo.getResult().getListActionInfo().size(); i++) {
                            if (mDocResultInfo.getResult().getListActionInfo().get(i).getActionID().equals("Share")) {
                                mDocResultInfo.getResult().getListActionInfo().remove(i);
                            }
                        }
                    }
                    mFunctionPopupWindow = new FunctionPopupWindow(this, new MenuOnClickListener(), mDocResultInfo.getResult().getListActionInfo().size());
                    mFunctionPopupWindow.initArcMenu(mDocResultInfo.getResult().getListActionInfo(), TodoFlag);

                    // Width is the measured menu width plus 55 dp. Example: 300 px measured plus
                    // 55 dp at 3x density (165 px) gives 465, so a button at x 900 puts the
                    // popup's left edge at 435; its top is the button's y minus popupHeight.
                    // onTouch reuses both values to move the popup with the button.
                    popupWidth = mFunctionPopupWindow.mMenuView.getMeasuredWidth();
                    popupWidth += DeviceUtils.dip2px(this, 55);
                    popupHeight = mFunctionPopupWindow.getHeight();
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    mFunctionPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popupWidth, location[1] - popupHeight);
                    mFunctionPopupWindow.update();
                } else {
                    // Closing only swaps the icon and dismisses; the next opening builds a new
                    // popup.
                    menuMultipleActions.setImageDrawable(getResources().getDrawable(R.drawable.btn_operation_homelabel_off));
                    mFunctionPopupWindow.dismiss();
                }
            }
        } else if (id == R.id.buttonError) {
            exit();
        }
    }

    /**
     * Deletes <DocId>.zip and then <DocId>.doc under DEFAULT_DOCFILE_CACHE_FOLDER/<app_id>/ before
     * finishing; a missing file is skipped and the result of delete is not checked.
     */
    public void exit() {
        String docName = getDocId() + ".zip";
        StringBuffer destPath = new StringBuffer();
        destPath.append(CommonSettings.DEFAULT_DOCFILE_CACHE_FOLDER);
        destPath.append(File.separator);
        destPath.append(app_id);
        destPath.append(File.separator);
        destPath.append(docName);
        File mFileTemp = new File(destPath.toString());
        if (mFileTemp.exists()) {
            mFileTemp.delete();
        }
        docName = getDocId() + ".doc";
        // The buffer is emptied so the second path is built from scratch.
        destPath.setLength(0);
        destPath.append(CommonSettings.DEFAULT_DOCFILE_CACHE_FOLDER);
        destPath.append(File.separator);
        destPath.append(app_id);
        destPath.append(File.separator);
        destPath.append(docName);
        mFileTemp = new File(destPath.toString());
        if (mFileTemp.exists()) {
            mFileTemp.delete();
        }
        finish();
    }

    /**
     * Joins the picked ids with "|" (ids u1 and u2 give "u1|u2"), toasts each picked name, and
     * resends mDoActionParameter as TYPE_DO_ACTION with SelectAuthorID set. A null list sends an
     * empty SelectAuthorID.
     */
    private void handle_doAction_hasAuthor(ArrayList<AuthorInfo> AuthorInfoTemp) {
        StringBuffer sb = new StringBuffer();
        if (AuthorInfoTemp != null) {
            for (int i = 0; i < AuthorInfoTemp.size(); i++) {
                AuthorInfo authorInfo = AuthorInfoTemp.get(i);
                Toast.makeText(DetailActivity.this, "将提交给：" + authorInfo.getUserName(), Toast.LENGTH_SHORT).show();
                if (i > 0) {
                    sb.append("|");
                }
                sb.append(authorInfo.getUserId());
            }
        }
        DocInfoModel docInfoModel = new DocInfoModel(DetailActivity.this);
        // A route fixed by the server in the code "4" reply is sent with the handlers; otherwise
        // NextNodeId keeps its earlier value.
        if (hasSelectedRouteInfo != null) {
            mDoActionParameter.NextNodeId = hasSelectedRouteInfo.getRouteID();
        }
        mDoActionParameter.app_id = app_id;
        mDoActionParameter.SelectAuthorID = sb.toString();
        docInfoModel.getDataFromServerByType(DocInfoModel.TYPE_DO_ACTION, mDoActionParameter);
    }

    /**
     * Maps each selected index into the last action reply's route list and joins the route ids
     * with "|": select {0, 2} over routes A, B, C gives "A|C". The action is then resent with that
     * NextNodeId.
     */
    private void handle_doAction_hasRoute(Integer[] select) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < select.length; i++) {
            // Indexes must be in range for getListRouteInfo() of the same reply that filled the
            // dialog.
            sb.append(mDoActionResultInfo.getResult().getListRouteInfo()[select[i]].getRouteID());
            if (select.length > 1 && i != select.length - 1) {
                sb.append("|");
            }
        }
        DocInfoModel docInfoModel = new DocInfoModel(DetailActivity.this);
        mDoActionParameter.NextNodeId = sb.toString();
        mDoActionParameter.app_id = app_id;
        docInfoModel.getDataFromServerByType(DocInfoModel.TYPE_DO_ACTION, mDoActionParameter);
    }

    /**
     * 成功回调
     *
     * @param logbackType 数据类型标记
     * @param logback     数据结果
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onSuccess(int logbackType, Object logback) {
        // Any success, including an action or type 8 reply, counts, so later failures no longer
        // show the error layout.
        isOneSuccess = true;
        // Document reply: build the pager tabs and the action controls from it.
        if (logbackType == DocInfoModel.TYPE_DOC_INFO) {
            if (logback != null && logback instanceof DocResultInfo) {
                mDocResultInfo = (DocResultInfo) logback;
                // The Intent's DocType and Kind overwrite the values in the result before it is
                // handed to the adapter.
                formId = mDocResultInfo.getResult().getFlowId();
                mDocResultInfo.getResult().setDocType(getDocType());
                mDocResultInfo.getResult().setKind(getDocKind());
                mViewPager_mycollection = (MainViewPager) findViewById(R.id.viewPager_qarank);
                FragmentManager fm = getSupportFragmentManager();
                // Keeps up to four pages on each side of the current one alive, so switching tabs
                // does not recreate their fragments.
                mViewPager_mycollection.setOffscreenPageLimit(4);
                mMyTopTabIndicator = (NewTopTabIndicator) findViewById(R.id.topTabIndicator_detail);
                ArrayList<AdapterFragmentForCollection.ChildType> fragments = new ArrayList<AdapterFragmentForCollection.ChildType>();
                List<String> viewPagerTitles = new ArrayList<String>();
                // Each named server tab becomes at most one page; titles and ChildType entries are
                // appended in step, so index i of both lists describes the same page.
                if (mDocResultInfo != null && mDocResultInfo.getResult() != null && mDocResultInfo.getResult().TabItems != null) {
                    for (int i = 0; i < mDocResultInfo.getResult().TabItems.size(); i++) {
                        if (mDocResultInfo.getResult().TabItems.get(i).tabName != null) {
                            // A form tab (type 1) is skipped when it has no regions, or exactly
                            // one region with no field items.
                            if (mDocResultInfo.getResult().TabItems.get(i).tabType == 1) {
                                InfoRegion[] regionList = mDocResultInfo.getResult().TabItems.get(i).regions;
                                if (regionList == null || (regionList.length == 1 && ((regionList[0].getFieldItems() == null) || (regionList[0].getFieldItems().length == 0)))) {
                                    continue;
                                }
                            }
                            String tmpTabName = mDocResultInfo.getResult().TabItems.get(i).tabName;
                            // "正文" (body text) with isTextUrl 0 becomes a text page, only if the
                            // document has a body attachment id.
                            if (tmpTabName.equals("正文") && isTextUrl == 0 && !comeShare.equals("1")) {
                                mDocAttachmentID = mDocResultInfo.getResult().getDocAttachmentID();
                                if (mDocAttachmentID != null && mDocResultInfo.getResult().getDocAttachmentID().length() > 0) {
                                    viewPagerTitles.add("正文");
                                    fragments.add(ChildType.TAB_TEXT);
                                }
                            }
                            // With isTextUrl 1 the body becomes a URL page, and DocviewUrl is
                            // taken from the document.
                            if (tmpTabName.equals("正文") && isTextUrl == 1 && !comeShare.equals("1")) {
                                mDocAttachmentID = mDocResultInfo.getResult().getDocAttachmentID();
                                if (mDocAttachmentID != null && mDocResultInfo.getResult().getDocAttachmentID().length() > 0) {
                                    DocviewUrl = mDocResultInfo.getResult().getDocviewUrl();
                                    viewPagerTitles.add("正文");
                                    fragments.add(ChildType.TAB_URL);
                                }
                            } else {
                                // "附件" (attachments) becomes a page only when the attachment list
                                // is non-empty; shared views never get one.
                                if (tmpTabName.equals("附件") && !comeShare.equals("1")) {
                                    if (mDocResultInfo.getResult().getListAttInfo() != null && mDocResultInfo.getResult().getListAttInfo().size() > 0) {
                                        viewPagerTitles.add("附件");
                                        fragments.add(ChildType.TAB_ATTACHMENT);
                                    }
                                } else if (tmpTabName.equals("流程") && !comeShare.equals("1")) {
                                    // 流程
                                    viewPagerTitles.add("流程");
                                    // "流程" (flow) always becomes a page outside the shared view.
                                    fragments.add(ChildType.TAB_FLOW);
                                } else {
                                    // Any other name: type 1 becomes a form page, type 2 a
                                    // TAB_DOCAIP page when formKey is "zhengwei" and TAB_AIP
                                    // otherwise, type 3 a URL page; types 2 and 3 only outside the
                                    // shared view.
                                    viewPagerTitles.add(tmpTabName);
                                    if (mDocResultInfo.getResult().TabItems.get(i).tabType == 1) {
                                        fragments.add(ChildType.TAB_FORM);
                                    } else if (mDocResultInfo.getResult().TabItems.get(i).tabType == 2 && !comeShare.equals("1")) {
                                        if (mDocResultInfo.getResult().TabItems.get(i).formKey.equals("zhengwei")) {
                                            fragments.add(ChildType.TAB_DOCAIP);
                                        } else {
                                            fragments.add(ChildType.TAB_AIP);
                                        }
                                    } else if (mDocResultInfo.getResult().TabItems.get(i).tabType == 3 && !comeShare.equals("1")) {
                                        fragments.add(ChildType.TAB_URL);
                                    }
                                }
                            }
                        }
                    }
                }
                // Fallbacks when the server sent no tab with these names: body, attachment and
                // flow pages are appended in that order under the same conditions, so outside the
                // shared view a flow page is always present.
                if (!viewPagerTitles.contains("正文") && !comeShare.equals("1")) {
                    mDocAttachmentID = mDocResultInfo.getResult().getDocAttachmentID();
                    if (mDocAttachmentID != null && mDocResultInfo.getResult().getDocAttachmentID().length() > 0) {
                        if (isTextUrl == 1) {
                            DocviewUrl = mDocResultInfo.getResult().getDocviewUrl();
                            viewPagerTitles.add("正文");
                            fragments.add(ChildType.TAB_URL);
                        } else {
                            viewPagerTitles.add("正文");
                            fragments.add(ChildType.TAB_TEXT);
                        }
                    }
                }
                if (!viewPagerTitles.contains("附件") && !comeShare.equals("1")) {
                    if (mDocResultInfo.getResult().getListAttInfo() != null && mDocResultInfo.getResult().getListAttInfo().size() > 0) {
                        viewPagerTitles.add("附件");
                        fragments.add(ChildType.TAB_ATTACHMENT);
                    }
                }
                if (!viewPagerTitles.contains("流程") && !comeShare.equals("1")) {
                    viewPagerTitles.add("流程");
                    fragments.add(ChildType.TAB_FLOW);
                }
                // The indicator gets the titles in the same order as the fragment types given to
                // the adapter.
                String[] viewPagerTitleArr = new String[viewPagerTitles.size()];
                viewPagerTitles.toArray(viewPagerTitleArr);
                mMyTopTabIndicator.setCommonData2(mViewPager_mycollection, viewPagerTitleArr, R.color.color_title, R.color.color_ff888888);
                // The adapter gets the fragment types, the document id, the raw TabItems and
                // app_id.
                mAdapter = new AdapterFragmentForCollection(LorravanApplication.instance().getApplicationContext(), fm, fragments, mDocResultInfo.getResult().getDocID(),
                        mDocResultInfo.getResult().TabItems, app_id);
                mViewPager_mycollection.setAdapter(mAdapter);
                mViewPager_mycollection.setNoScroll(true);
                // The floating button is hidden when there are no actions or the view is shared;
                // otherwise the popup is created now, since onClick returns early while it is
                // null.
                menuMultipleActions = (AddFloatingActionButton) findViewById(R.id.function);
                //判断底部按钮(折叠按钮  或者下拉按钮) 布局
                if ((mDocResultInfo.getResult().getListActionInfo() == null) || mDocResultInfo.getResult().getListActionInfo().size() == 0 || comeShare.equals("1")) {
                    menuMultipleActions.setVisibility(View.GONE);
                } else {
                    menuMultipleActions.setVisibility(View.VISIBLE);
                    mFunctionPopupWindow = new FunctionPopupWindow(this, new MenuOnClickListener(), mDocResultInfo.getResult().getListActionInfo().size());
                    mFunctionPopupWindow.initArcMenu(mDocResultInfo.getResult().getListActionInfo(), TodoFlag);
                }

                // Click and touch listeners are attached even when the button is hidden.
                menuMultipleActions.setOnClickListener(this);
                menuMultipleActions.setOnTouchListener(this);
                menuMultipleActions.setSize(0);
                // DRAG hides the bottom bar and shows the floating button by the same rule as
                // above; BOTTOM (not shared) shows the bar, hides the button, strips "Share" when
                // isShare is 0 and builds the buttons; any other value keeps the visibility set
                // above.
                switch (mBottomButtonSlyteEnum) {
                    case DRAG:
                        layout_buttom.setVisibility(View.GONE);
                        hs_scrollview.setVisibility(View.GONE);
                        if ((mDocResultInfo.getResult().getListActionInfo() == null) || mDocResultInfo.getResult().getListActionInfo().size() == 0 || comeShare.equals("1")) {
                            menuMultipleActions.setVisibility(View.GONE);
                        } else {
                            menuMultipleActions.setVisibility(View.VISIBLE);
                        }
                        break;
                    case BOTTOM:
                        if (comeShare.equals("1")) {
                            break;
                        }
                        layout_buttom.setVisibility(View.VISIBLE);
                        hs_scrollview.setVisibility(View.VISIBLE);
                        menuMultipleActions.setVisibility(View.GONE);
                        if (isShare == 0) {
                            for (int i = 0; i < mDocResultInfo.getResult().getListActionInfo().size(); i++) {
                                if (mDocResultInfo.getResult().getListActionInfo().get(i).getActionID().equals("Share")) {
                                    mDocResultInfo.getResult().getListActionInfo().remove(i);
                                }
                            }
                        }
                        initArcMenu(mDocResultInfo.getResult().getListActionInfo());
                        break;
                    default:
                        break;
                }
                // Success is logged under the "functionStartFail" code with the server's status
                // message.
                netWorkManager.logFunactionFinsh(this, this, "functionStartFail", LogManagerEnum.APP_DOC_INFO.functionCode, mDocResultInfo.getMessage().getStatusMessage(), INetWorkManager.State.SUCCESS);
            } else {
                netWorkManager.logFunactionFinsh(this, this, "functionStartFail", LogManagerEnum.APP_DOC_INFO.functionCode, mDocResultInfo.getMessage().getStatusMessage(), INetWorkManager.State.FAIL);
            }
        } else if (logbackType == DocInfoModel.TYPE_DO_ACTION) {
            // Action reply: the result code chooses the next step.
            if (logback != null && logback instanceof DoActionResultInfo) {
                mDoActionResultInfo = (DoActionResultInfo) logback;
                // Code "2": the server asks for the next node. A MyNextCodeDialog gets one radio
                // button per route, named after it, each added together with the reply text; its
                // confirm goes to dialogConfirmOnclickListener, which resends the selected index
                // through handle_doAction_hasRoute.
                if (mDoActionResultInfo.getResult().getResultCode().equals("2")) {
                    String tmpText = mDoActionResultInfo.getResult().getResultInfo();
                    IsMultiSelectRoute = mDoActionResultInfo.getResult().isIsMultiSelectRoute();
                    nextcodeDialog = new MyNextCodeDialog(this, dialogConfirmOnclickListener, dialogCancelOnclickListener, R.style.mydialog);
                    nextcodeDialog.show();
                    int length = mDoActionResultInfo.getResult().getListRouteInfo().length;
                    for (int i = 0; i < length; i++) {
                        RadioButton myRadio = new RadioButton(this);
                        myRadio.setText(mDoActionResultInfo.getResult().getListRouteInfo()[i].getRouteName());
                        myRadio.setTextColor(getResources().getColor(R.color.color_ff555555));
                        nextcodeDialog.setViewValue(tmpText, myRadio);
                    }
                } else if (mDoActionResultInfo.getResult().getResultCode().equals("4")) {
                    // Code "4": the server asks for handlers. A route it already fixed is appended
                    // to the prompt by name, or by id when there is no name; a prompt "Pick" with
                    // route "Review" becomes "Pick--将提交到:Review" (will submit to).
                    String tmpText = mDoActionResultInfo.getResult().getResultInfo();
                    IsMultiSelectUser = mDoActionResultInfo.getResult().isIsMultiSelectUser();
                    hasSelectedRouteInfo = mDoActionResultInfo.getResult().getHasSelectedRoute();
                    if (hasSelectedRouteInfo != null) {
                        if (hasSelectedRouteInfo.getRouteName() != null) {
                            tmpText += "--将提交到:" + hasSelectedRouteInfo.getRouteName();
                        } else {
                            if (hasSelectedRouteInfo.getRouteID() != null) {
                                tmpText += "--将提交到:" + hasSelectedRouteInfo.getRouteID();
                            }
                        }
                    }

                    // The offered authors become the picker's candidate list; single or multi
                    // choice follows IsMultiSelectUser and free selection follows
                    // isIsFreeSelectUser.
                    ArrayList<SYS_User> LisUser = SystemUser2SYSUser.system2SysUser(mDoActionResultInfo.getResult().getListAuthorInfo());
                    isIsFreeSelectUser = mDoActionResultInfo.getResult().isIsFreeSelectUser();
                    BookInit.getInstance().setCallCheckUserListener(DetailActivity.this, ChooseWayEnum.PEOPLECHOOSE, !IsMultiSelectUser ? ChooseWay.SINGLE_CHOOSE : ChooseWay.MORE_CHOOSE,
                            ChooseTreeHierarchy.HIERARCHY, ChooseSystemBook.SYSTEM, tmpText, isIsFreeSelectUser, LisUser, null, new CallCheckAllUserListener() {

                                @Override
                                public void checkAll(ArrayList<SYS_User> user, ArrayList<SYS_Department> department) {
                                    // Picked users take precedence over departments; departments
                                    // are sent with their department code in place of a user id.
                                    // An empty pick sends nothing.
                                    if (user != null && user.size() != 0) {
                                        ArrayList<AuthorInfo> listAuthorInfoForCheck = new ArrayList<>();
                                        for (SYS_User sysUser : user) {
                                            AuthorInfo authorInfo = new AuthorInfo();
                                            authorInfo.setUserId(sysUser.getUserId());
                                            authorInfo.setUserName(sysUser.getFullName());
                                            listAuthorInfoForCheck.add(authorInfo);
                                        }
                                        handle_doAction_hasAuthor(listAuthorInfoForCheck);
                                    } else if (department != null && department.size() != 0) {
                                        ArrayList<AuthorInfo> listAuthorInfoForCheck = new ArrayList<>();
                                        for (SYS_Department sysdepartment : department) {
                                            AuthorInfo authorInfo = new AuthorInfo();
                                            authorInfo.setUserId(sysdepartment.getDepartmentCode());
                                            authorInfo.setUserName(sysdepartment.getFullName());
                                            listAuthorInfoForCheck.add(authorInfo);
                                        }
                                        handle_doAction_hasAuthor(listAuthorInfoForCheck);
                                    }
                                }
                            });
                } else if (mDoActionResultInfo.getResult().getResultCode().equals("84")) {
                    // Code "84": the reply text is shown in a warning dialog whose confirm logs a
                    // failure and dismisses.
                    String tmpText = mDoActionResultInfo.getResult().getResultInfo();
                    mNewFragment = MyAlertDialogFragment.newInstance(tmpText, R.drawable.prompt_warn, null,
                            confirmListener, false);
                    mNewFragment.show(getSupportFragmentManager(), "dialog");
                } else if (mDoActionResultInfo.getResult().getResultCode().equals("9")) {
                    // Code "9" is handled the same way as "84".
                    String tmpText = mDoActionResultInfo.getResult().getResultInfo();
                    mNewFragment = MyAlertDialogFragment.newInstance(tmpText, R.drawable.prompt_warn, null,
                            confirmListener, false);
                    mNewFragment.show(getSupportFragmentManager(), "dialog");
                } else if (mDoActionResultInfo.getResult().getResultCode().equals("0")) {
                    // Code "0": success. An EventBus event with msg "TextViewSize" is posted
                    // before the activity closes.
                    ClassEvent event = new ClassEvent();
                    event.msg = "TextViewSize";
                    EventBus.getDefault().post(event);
                    // The server's text is toasted only for actions other than save and reject;
                    // reject gets its own "退回上一节点成功" (returned to previous node) toast.
                    if (!isSave && !isReject) {
                        Toast.makeText(DetailActivity.this, mDoActionResultInfo.getResult().getResultInfo(), Toast.LENGTH_LONG).show();
                    }
                    if (isReject) {
                        Toast.makeText(DetailActivity.this, "退回上一节点成功", Toast.LENGTH_LONG).show();
                        isReject = false;
                    }
                    isSave = false;
                    // The result carries DOACTION_RESULT_OK and the kind, so the caller can
                    // refresh; exit() then deletes the cached files and finishes.
                    getIntent().putExtra("kind", docKind);
                    setResult(ActivityResultConstant.DOACTION_RESULT_OK, getIntent());
                    netWorkManager.logFunactionFinsh(this, this, "functionDetailFail", LogManagerEnum.APP_DO_ACTION.functionCode, mDoActionResultInfo.getMessage(), INetWorkManager.State.SUCCESS);
                    exit();
                    SaveFiles();
                } else {
                    // Any other code shows the reply text as a warning and clears the stored
                    // extension files through FormExtensionFilesDao.
                    mNewFragment = MyAlertDialogFragment.newInstance(mDoActionResultInfo.getResult().getResultInfo(), R.drawable.prompt_warn, null,
                            confirmListener, false);
                    mNewFragment.show(getSupportFragmentManager(), "dialog");
                    mFormExtensionFilesDao = new FormExtensionFilesDao(this);
                    mFormExtensionFilesDao.deleteExtensionFiles();
                }
            }
        } else if (logbackType == 8) {
            // Type 8 carries a GetSaveExtFieldsEntity: the stored extension files are deleted and
            // the result's error_msg is only logged.
            if (logback != null && logback instanceof GetSaveExtFieldsEntity) {
                GetSaveExtFieldsEntity mGetSaveExtFieldsEntity = (GetSaveExtFieldsEntity) logback;
                mFormExtensionFilesDao = new FormExtensionFilesDao(this);
                mFormExtensionFilesDao.deleteExtensionFiles();
                Log.d("Tag", "onSuccess: " + mGetSaveExtFieldsEntity.getResult().error_msg);
            }
        }
        // Runs for every reply type, including ones not matched above.
        hideLoadingView();
    }

    /**
     * 初始化底部菜单栏按钮
     *
     * @param actionInfoList
     */
    private void initArcMenu(List<ActionInfo> actionInfoList) {
        // A null list leaves the existing bottom buttons untouched.
        if (actionInfoList == null) {
            return;
        }
        // The bar is emptied first, so AttentionFunction can call this again after the follow
        // label flips without duplicating buttons.
        layout_buttom.removeAllViews();
        int childTxtCount = actionInfoList.size();
        for (int i = 0; i < childTxtCount; i++) {
            DrawableCenterTextView drawableCenterTextView = new DrawableCenterTextView(this);
            drawableCenterTextView.setTextSize(14);
            drawableCenterTextView.setTextColor(getResources().getColor(R.color.buttom_color));
            Drawable drawable = null;
            drawableCenterTextView.setGravity(Gravity.CENTER_VERTICAL);
            drawableCenterTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

            if (actionInfoList.get(i).getActionID().equalsIgnoreCase("submit") && TodoFlag.equals("0")) {
                drawable = getResources().getDrawable(R.drawable.btn_action_submit);
            } else if (actionInfoList.get(i).getActionID().equalsIgnoreCase("readed") && TodoFlag.equals("0")) {
                drawable = getResources().getDrawable(R.drawable.btn_action_read);
            } else if (actionInfoList.get(i).getActionID().equalsIgnoreCase("addreader")) {
                drawable = getResources().getDrawable(R.drawable.btn_action_yuezhi);
            } else if (actionInfoList.get(i).getActionID().equalsIgnoreCase("getback") && TodoFlag.equals("0")) {
                drawable = getResources().getDrawable(R.drawable.btn_action_takeback);
            } else if (actionInfoList.get(i).getActionID().equalsIgnoreCase("Share")) {
                drawable = getResources().getDrawable(R.drawable.btn_action_share);
            } else if (actionInfoList.get(i).getActionID().equalsIgnoreCase("save") && TodoFlag.equals("0")) {
                drawable = getResources().getDrawable(R.drawable.btn_action_save);
            } else if (actionInfoList.get(i).getActionID().equalsIgnoreCase("reject")) {
                // reject reuses the save icon.
                drawable = getResources().getDrawable(R.drawable.btn_action_save);
            } else if (actionInfoList.get(i).getActionID().equalsIgnoreCase("Attention")) {
                drawable = getResources().getDrawable(R.drawable.btn_action_attention);
            } else {
                drawable = getResources().getDrawable(R.drawable.btn_action_submit);
            }
            if (drawable != null) {
                // The icon is drawn at half its minimum size: a 96x96 drawable is shown at 48x48.
                drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);//设置边界
            }
            drawableCenterTextView.setCompoundDrawables(drawable, null, null, null);
            drawableCenterTextView.setText(actionInfoList.get(i).getActionName());
            // 根据传过来的"关注或 取消关注"构建同个方法
            if (actionInfoList.get(i).getActionID().equals("Attention")) {
                // MenuOnClickListener sends any tag containing "关注" (follow) to AttentionFunction,
                // so "Attention" is tagged with its label (add or cancel follow); other actions
                // are tagged with the id that functionDetail sends as ActionName.
                drawableCenterTextView.setTag(actionInfoList.get(i).getActionName());
            } else {
                drawableCenterTextView.setTag(actionInfoList.get(i).getActionID());
            }
            drawableCenterTextView.setBackgroundResource(R.drawable.buttom_message);
            drawableCenterTextView.setOnClickListener(new MenuOnClickListener());
            // These params replace the ones set above: full bar height and weight 1, so spare
            // width is shared equally between the buttons.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            drawableCenterTextView.setCompoundDrawablePadding(DeviceUtils.dip2px(this, 8));
            drawableCenterTextView.setLayoutParams(lp1);
            layout_buttom.addView(drawableCenterTextView);
        }
    }

    /**
     * Builds a ShareLink with docTitle and iconId that points at the GetDocInfo service, then asks
     * where to share; the single-choice list updates curItem and the positive button sends the
     * link.
     */
    private void ShareListener() {
        shareLink = new ShareLink();
        shareLink.setTitle("分享表单");
        shareLink.setDesc(docTitle);
        shareLink.setThumbnail(iconId);
        // The web URL is the fixed service path; the document identity travels only in the app URL
        // set on confirm.
        shareLink.setUrl(ServerUrlConstant.SERVER_BASE_URL() + "GetMobileData/GetDocInfo");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择分享位置");
        final String[] items = new String[]{"分享给同事", "分享到工作组"};

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choice 0 (to a colleague) prefixes apiUrlTmp with "aa" and calls shareToChat;
                // choice 1 (to a work group) uses "bb", puts the document title into the link
                // title and calls shareToCircle.
                if (curItem == 0) {
                    apiUrl = "aa" + apiUrlTmp;
                    shareLink.setAppUrl(apiUrl);
                    MXAPI.getInstance(DetailActivity.this).shareToChat(DetailActivity.this, shareLink);
                } else {
                    apiUrl = "bb" + apiUrlTmp;
                    shareLink.setAppUrl(apiUrl);
                    shareLink.setTitle("分享表单:" + docTitle);
                    MXAPI.getInstance(DetailActivity.this).shareToCircle(DetailActivity.this, shareLink);
                }
                curItem = 0;
            }
        });
        // Item 0 is preselected, which matches curItem being reset to 0 after every confirm.
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                curItem = which;
            }
        });
        builder.show();
    }

    /**
     * Runs the chosen action. "Share" (when sharing is enabled) and the follow toggles are handled
     * locally; every other tag must pass the required-field and sub-table checks before a
     * TYPE_DO_ACTION request is built from the loaded document.
     */
    public void functionDetail() {

        // The popup closes and the button icon resets before any branch runs.
        mFunctionPopupWindow.dismiss();
        menuMultipleActions.setImageDrawable(getResources().getDrawable(R.drawable.btn_operation_homelabel_off));

        // A "Share" tag with isShare 1 opens the share dialog instead of calling the server.
        if (menuViewTag.equals("Share") && isShare == 1) {
            ShareListener();
            return;
        } else if (menuViewTag.equals("添加关注") || menuViewTag.equals("取消关注")) {
            AttentionFunction(menuViewTag.toString());
            return;
        }
        // The loading view is shown here and hidden again by each validation failure before it
        // returns.
        showLoadingView();
        EditFieldList mEditFieldList = EditFieldList.getInstance();
        PreferenceUtils.getOAUserName(this);
        // Every registered required field needs a non-blank value; the first failure sets
        // SuperEditText.isChecked, toasts the field's description and stops.
        for (int i = 0; i < mEditFieldList.getList().size(); i++) {
            if (mEditFieldList.getList().get(i).getValue() == null || mEditFieldList.getList().get(i).getValue().trim().equals("")) {
                SuperEditText.isChecked = true;
                Toast.makeText(this, "必填字段 " + mEditFieldList.getList().get(i).getNameDesc() + "尚未填写！", Toast.LENGTH_SHORT).show();
                hideLoadingView();
                return;
            } else {
                if (mEditFieldList.getList().get(i).getInput() != null
                        && !mEditFieldList.getList().get(i).getInput().equals("")) {
                    // Fields whose input code is 2001, 2002 or 2003 must also have a non-empty
                    // tempValue.
                    switch (Integer.parseInt(mEditFieldList.getList().get(i).getInput())) {
                        case 2001:
                        case 2002:
                        case 2003:
                            if (mEditFieldList.getList().get(i).tempValue.equals("")) {
                                SuperEditText.isChecked = true;
                                Toast.makeText(this, "必填字段 " + mEditFieldList.getList().get(i).getNameDesc() + "尚未填写！", Toast.LENGTH_SHORT).show();
                                hideLoadingView();
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        //子表是否必填 验证
        TableInfoList mTableInfoList = TableInfoList.getInstance();
        // Entries at the same index in the info, data and region lists describe one sub-table; a
        // required sub-table fails with no data, no rows, or zero valid rows.
        for (int i = 0; i < mTableInfoList.getInfoList().size(); i++) {
            if (mTableInfoList.getInfoList().get(i).mustInput) {
                if ((mTableInfoList.getDataList().get(i) == null || mTableInfoList.getDataList().get(i).getRows() == null ||
                        mTableInfoList.getDataList().get(i).getRows().size() == 0 || mTableInfoList.getRegionList().get(i).getValidTableDataCount() == 0)) {
                    Toast.makeText(this, "子表单 " + mTableInfoList.getInfoList().get(i).tableName + " 尚未填写！", Toast.LENGTH_SHORT).show();
                    hideLoadingView();
                    return;
                }
            }
        }
        // A new parameter each time, so route or handler choices from a previous round are not
        // carried over.
        DocInfoModel mDocInfoModel = new DocInfoModel(this);
        mDoActionParameter = new DoActionParameter();
        mDoActionParameter.ActionName = menuViewTag.toString();
        // These flags change only the toasts shown for a code "0" reply in onSuccess.
        if (menuViewTag.equalsIgnoreCase("save")) {
            isSave = true;
        }
        if (menuViewTag.equalsIgnoreCase("reject")) {
            isReject = true;
        }
        // Identity comes from OAConText even when the document was opened from a shared link.
        mDoActionParameter.context = OAConText.getInstance(LorravanApplication.instance());

        // Document keys come from the Intent; flow, node and track come from the loaded document.
        mDoActionParameter.DocId = getIntent().getStringExtra("DocId");
        mDoActionParameter.DocType = getIntent().getStringExtra("DocType");
        mDoActionParameter.Kind = getIntent().getStringExtra("Kind");
        mDoActionParameter.FlowName = mDocResultInfo.getResult().getFlowName();
        mDoActionParameter.FlowId = mDocResultInfo.getResult().getFlowId();
        mDoActionParameter.CurrentNodeid = mDocResultInfo.getResult().getCurrentNodeID();
        mDoActionParameter.CurrentTrackid = mDocResultInfo.getResult().getCurrentTrackId();
        // Editable fields are copied one by one into an array; it stays null when the document has
        // none.
        if (mDocResultInfo.getResult().getEditFields() != null && mDocResultInfo.getResult().getEditFields().size() > 0) {
            mDoActionParameter.EditFields = new EditField[mDocResultInfo.getResult().getEditFields().size()];
            for (int j = 0; j < mDocResultInfo.getResult().getEditFields().size(); j++) {
                mDoActionParameter.EditFields[j] = mDocResultInfo.getResult().getEditFields().get(j);
            }
        }
        // Cleared here; handle_doAction_hasRoute or handle_doAction_hasAuthor fill them if the
        // server asks for a choice.
        mDoActionParameter.NextNodeId = null;
        mDoActionParameter.SelectAuthorID = null;
        // The comment from setComment is sent with an empty CommentFieldName.
        mDoActionParameter.Comments = comment;
        mDoActionParameter.CommentFieldName = "";
        mDoActionParameter.app_id = app_id;
        mDocInfoModel.getDataFromServerByType(DocInfoModel.TYPE_DO_ACTION, mDoActionParameter);
    }

    /**
     * Posts a follow toggle to SetAttentionYesOrNo: AttentionFlag "1" for 添加关注 (add follow), "0"
     * for 取消关注 (cancel follow), and no flag for any other label, along with document data from the
     * Intent and a JSON user context.
     */
    public void AttentionFunction(final String tmpActionName) {
        String url = ServerUrlConstant.SERVER_BASE_URL() + "GetMobileData/SetAttentionYesOrNo";
        // Identity comes from the application-wide OAConText, not from the Intent.
        OAConText oaConText = OAConText.getInstance(getApplicationContext());
        JSONObject context = new JSONObject();
        // A JSONException only prints; the parameters are still sent with whatever was added.
        try {
            context.put("UserID", oaConText.UserID);
            context.put("UserName", oaConText.OA_UserName);
            context.put("OA_UserId", oaConText.OA_UserId);
            context.put("OA_DeptId", oaConText.ThirdDepartmentId);
            context.put("OA_DeptName", oaConText.ThirdDepartmentName);
            context.put("OA_UserName", oaConText.OA_UserName);
            context.put("OA_UnitId", oaConText.OA_UnitId);
            // MRS_UserId is always sent empty, and OA_DeptId and OA_DeptName reuse the
            // third-department values.
            context.put("MRS_UserId", "");
            context.put("ThirdDepartmentId", oaConText.ThirdDepartmentId);
            context.put("ThirdDepartmentName", oaConText.ThirdDepartmentName);
            context.put("NetworkName", oaConText.NetworkName);
            context.put("LogFunctionId", LogManagerEnum.APP_DOC_INFO.functionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // SendFrom and SendDate come from the lower-case "sendFrom" and "sendDate" extras.
        final Map<String, Object> params = new HashMap<>();
        params.put("DocId", getIntent().getStringExtra("DocId"));
        if (tmpActionName.equals("添加关注")) {
            params.put("AttentionFlag", "1");
        } else if (tmpActionName.equals("取消关注")) {
            params.put("AttentionFlag", "0");
        }
        params.put("AllowPush", "1");
        params.put("DocTitle", getIntent().getStringExtra("DocTitle"));
        params.put("DocType", getIntent().getStringExtra("DocType"));
        params.put("SendFrom", getIntent().getStringExtra("sendFrom"));
        params.put("SendDate", getIntent().getStringExtra("sendDate"));
        params.put("iconId", getIntent().getStringExtra("IconId"));
        params.put("Kind", getIntent().getStringExtra("Kind"));
        params.put("context", context);
        params.put("app_id", app_id);

        // The post runs asynchronously; neither callback touches the loading view.
        NetRequestUtil.postString(url, params, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Both callbacks copy the document-info function id into APP_DO_ACTION before
                // logging, which changes that shared enum field for later action logs as well.
                LogManagerEnum.APP_DO_ACTION.functionId = LogManagerEnum.APP_DOC_INFO.functionId;
                netWorkManager.logFunactionFinsh(DetailActivity.this, DetailActivity.this, "functionDetailFail", LogManagerEnum.APP_DO_ACTION.functionCode, "添加关注失败", INetWorkManager.State.FAIL);
            }

            @Override
            public void onResponse(String response0, int id) {
                // The response text is not examined; either label gets a toast and
                // DOACTION_RESULT_OK on the result Intent.
                if (tmpActionName.equals("添加关注")) {
                    Toast.makeText(getApplicationContext(), "添加关注成功", Toast.LENGTH_SHORT).show();
                    setResult(ActivityResultConstant.DOACTION_RESULT_OK, getIntent());
                } else if (tmpActionName.equals("取消关注")) {
                    Toast.makeText(getApplicationContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
                    setResult(ActivityResultConstant.DOACTION_RESULT_OK, getIntent());
                }
                // Flips the first follow label found in the action list (添加关注 becomes 取消关注 and
                // back), so the next click sends the opposite flag.
                for (int i = 0; i < mDocResultInfo.getResult().getListActionInfo().size(); i++) {
                    if (mDocResultInfo.getResult().getListActionInfo().get(i).getActionName().equals("添加关注")) {
                        mDocResultInfo.getResult().getListActionInfo().get(i).setActionName("取消关注");
                        break;
                    } else if (mDocResultInfo.getResult().getListActionInfo().get(i).getActionName().equals("取消关注")) {
                        mDocResultInfo.getResult().getListActionInfo().get(i).setActionName("添加关注");
                        break;
                    }
                }
                // The bottom bar is rebuilt so the button's text and tag match the new label; the
                // popup picks it up the next time onClick rebuilds it.
                LogManagerEnum.APP_DO_ACTION.functionId = LogManagerEnum.APP_DOC_INFO.functionId;
                initArcMenu(mDocResultInfo.getResult().getListActionInfo());
                netWorkManager.logFunactionFinsh(DetailActivity.this, DetailActivity.this, "functionDetailFail", LogManagerEnum.APP_DO_ACTION.functionCode, "添加关注成功", INetWorkManager.State.SUCCESS);
            }
        });
    }

    /**
     * Shared by popup items and bottom buttons; the clicked view's tag tells which action was
     * chosen.
     */
    public class MenuOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag must be set, as initArcMenu and the popup menu set it.
            menuViewTag = v.getTag().toString();
            // Follow labels go straight to AttentionFunction and never reach functionDetail.
            if (menuViewTag.contains("关注")) {
                AttentionFunction(menuViewTag.trim().toString());
            } else {
                // Starts a log with code "functionDetail", the code fail() turns into
                // functionDetail().
                netWorkManager.logFunactionStart(DetailActivity.this, DetailActivity.this, "functionDetail", LogManagerEnum.APP_DO_ACTION.functionCode);
            }
            // The popup is null in BOTTOM mode when the document had no actions at load, hence the
            // check.
            if (mFunctionPopupWindow != null) {
                mFunctionPopupWindow.dismiss();
            }
        }
    }

    @Override
    public void onFail(int requestTypeId, int errorCode, String error,
                       Object logback) {
        // With a body, it is parsed by request type; without one only a toast with the error text
        // appears.
        if (logback != null) {
            // Document-load failure: the body is parsed into mDocResultInfo, and its status
            // message is shown in a dialog whose two buttons both leave the activity.
            if (requestTypeId == DocInfoModel.TYPE_DOC_INFO) {
                mDocResultInfo = new DocResultInfo();
                try {
                    mDocResultInfo.parseJson(logback.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mDocResultInfo.getMessage() != null && mDocResultInfo.getMessage().getStatusMessage() != null) {
                    mNewFragment = MyAlertDialogFragment.newInstance(mDocResultInfo.getMessage().getStatusMessage(), R.drawable.prompt_warn,
                            mDialogCancelListener, confirmAndExitListener, false);
                    // Exceptions from show, such as when the activity state is already saved, are
                    // printed and ignored.
                    try {
                        mNewFragment.show(getSupportFragmentManager(), "dialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestTypeId == DocInfoModel.TYPE_DO_ACTION) {
                // Action failure: the text reads "失败:" (failed) followed by the result info and
                // the code in brackets, e.g. "失败:msg(5)"; an unparsable body gives a plain toast.
                mDoActionResultInfo = new DoActionResultInfo();
                try {
                    mDoActionResultInfo.parseJson(logback.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mDoActionResultInfo.getResult() != null) {
                    mNewFragment = MyAlertDialogFragment.newInstance("失败:" + mDoActionResultInfo.getResult().getResultInfo() + "(" + mDoActionResultInfo.getResult().getResultCode() + ")", R.drawable.prompt_warn, null,
                            confirmListener, false);
                    mNewFragment.show(getSupportFragmentManager(), "dialog");
                } else {
                    Toast.makeText(this, "操作失败！", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other request type shows the raw body in an error toast.
                ToastInfo mToast = ToastInfo.getInstance(this);
                mToast.setView(this.getLayoutInflater(), R.drawable.prompt_error, logback.toString());
                mToast.show(Toast.LENGTH_SHORT);
            }

        } else {
            Toast.makeText(this, "操作失败！" + error, Toast.LENGTH_SHORT).show();
        }
        hideLoadingView();

        // Until some request has succeeded, the empty layout's error view replaces the blank page.
        if (!isOneSuccess) {
            mEmptyLayout.showError();
        }
    }

    private void hideLoadingShowError() {
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.stopLoading();
    }

    /**
     * Called on every path that ends a request, including each failed validation in
     * functionDetail.
     */
    private void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.stopLoading();
    }

    /**
     * Called by initView before the first request and by functionDetail once the share and follow
     * branches are past.
     */
    private void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.startLoading();
    }

    // 选择办理人对话框
    public DialogConfirmListener dialogConfirmOnclickListener = new DialogConfirmListener() {

        @Override
        public void onConfirm(BaseDialog dialog) {
            // Whichever dialog is showing picks the branch, checked in the order handler, next
            // node, route.
            if (nextpersonDialog != null && nextpersonDialog.isShowing()) {
                // The handler dialog needs at least one pick, and exactly one when
                // IsMultiSelectUser is false; a valid pick calls getNewVector on the dialog.
                Integer[] select = nextpersonDialog.getSelectIndexArr();
                if (select == null || select.length <= 0) {
                    ToastInfo mToast = ToastInfo.getInstance(DetailActivity.this);
                    mToast.setText("没有选择办理人！！");
                    mToast.show(Toast.LENGTH_SHORT);
                } else {
                    if (!IsMultiSelectUser && select.length > 1) {
                        ToastInfo mToast = ToastInfo.getInstance(DetailActivity.this);
                        mToast.setText("只能选择一个办理人！");
                        mToast.show(Toast.LENGTH_SHORT);
                    } else {
                        nextpersonDialog.getNewVector();
                    }
                }

            } else if (nextcodeDialog != null && nextcodeDialog.isShowing()) {
                // A negative index means nothing was picked; otherwise the single index goes to
                // handle_doAction_hasRoute.
                int select = nextcodeDialog.getSelectIndex();
                if (select < 0) {
                    ToastInfo mToast = ToastInfo.getInstance(DetailActivity.this);
                    mToast.setText("没有选择下一节点！！");
                    mToast.show(Toast.LENGTH_SHORT);
                } else {
                    handle_doAction_hasRoute(new Integer[]{select});
                }
                // The next-node dialog closes even after an empty pick, so the action has to be
                // started again.
                nextcodeDialog.dismiss();

            } else if (nextrouteDialog != null && nextrouteDialog.isShowing()) {
                // The route dialog is handled only when IsMultiSelectRoute is true; the selected
                // indexes go to handle_doAction_hasRoute.
                if (IsMultiSelectRoute) {
                    Integer[] select = nextrouteDialog.getSelectIndexArr();
                    if (select == null || select.length <= 0) {
                        ToastInfo mToast = ToastInfo.getInstance(DetailActivity.this);
                        mToast.setText("没有选择路由节点！！");
                        mToast.show(Toast.LENGTH_SHORT);
                    } else {
                        if (!IsMultiSelectRoute && select.length > 1) {
                            ToastInfo mToast = ToastInfo.getInstance(DetailActivity.this);
                            mToast.setText("只能选择一个路由节点！");
                            mToast.show(Toast.LENGTH_SHORT);
                        } else {
                            handle_doAction_hasRoute(select);
                        }
                    }
                }
            }
        }
    };
    // 选择对话框的清空按钮
    public DialogClearListener dialogClearOnclickListener = new DialogClearListener() {

        public void onClear(BaseDialog dialog) {
            // Clears the picks on the handler or route dialog, whichever is showing.
            if (nextpersonDialog != null && nextpersonDialog.isShowing()) {
                nextpersonDialog.clearSelect();
            } else if (nextrouteDialog != null && nextrouteDialog.isShowing()) {
                nextrouteDialog.clearSelect();
            }
        }

        // The no-argument variant does nothing.
        @Override
        public void onClear() {

        }
    };

    // 选择对话框的取消按钮
    public DialogCancelListener dialogCancelOnclickListener = new DialogCancelListener() {

        @Override
        public void onCancel(BaseDialog dialog) {
            // Each cancel logs a CANCEL state with the last action reply's message before
            // dismissing the dialog that is showing.
            if (nextpersonDialog != null && nextpersonDialog.isShowing()) {
                netWorkManager.logFunactionFinsh(DetailActivity.this, DetailActivity.this, "functionDetailFail", LogManagerEnum.APP_DO_ACTION.functionCode, mDoActionResultInfo.getMessage(), INetWorkManager.State.CANCEL);
                nextpersonDialog.dismiss();
            } else if (nextcodeDialog != null && nextcodeDialog.isShowing()) {
                netWorkManager.logFunactionFinsh(DetailActivity.this, DetailActivity.this, "functionDetailFail", LogManagerEnum.APP_DO_ACTION.functionCode, mDoActionResultInfo.getMessage(), INetWorkManager.State.CANCEL);
                nextcodeDialog.dismiss();
            } else if (nextrouteDialog != null && nextrouteDialog.isShowing()) {
                netWorkManager.logFunactionFinsh(DetailActivity.this, DetailActivity.this, "functionDetailFail", LogManagerEnum.APP_DO_ACTION.functionCode, mDoActionResultInfo.getMessage(), INetWorkManager.State.CANCEL);
                nextrouteDialog.dismiss();
            }
        }

    };

    /**
     * 手势按下的X,Y坐标
     */
    private float x, y;
    /**
     * 手势移动后的X,Y坐标
     */
    private float ex, ey;
    /**
     * True after any move or a touch held longer than 200 ms; onClick skips opening the menu while
     * it is true.
     */
    private boolean isTuoZhuai = false;

    /**
     * Set when the popup opens in onClick and used by onTouch to keep the popup positioned
     * relative to the button.
     */
    int popupWidth, popupHeight;

    /**
     * 屏幕的宽度，高度
     */
    int screenWidth, screenHeight;
    /**
     * 浮动按钮中四个坐标
     */
    private int top, bottom, left, right;
    /**
     * Set on the first move and never cleared; after that callBackLayout restores the dragged
     * bounds each time it runs.
     */
    private boolean action_move = false;
    /**
     * 手势按下的时间
     */
    private long startTime = 0;
    /**
     * 手势移动止的时间
     */
    private long endTime = 0;
    /**
     * Raw screen coordinates of the previous event, so each move applies only the change since
     * then.
     */
    int lastX, lastY; // 记录移动的最后的位置

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ex and ey are reset on every event and filled only on release.
        ex = 0.0F;
        ey = 0.0F;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Press: records the time and positions and clears the drag flag, so a quick tap
            // counts as a click.
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                x = event.getX();
                y = event.getY();

                lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                lastY = (int) event.getRawY();
                isTuoZhuai = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move event marks a drag, even a small one.
                action_move = true;
                isTuoZhuai = true;
                // Offsets are raw screen deltas since the last event: a move from rawX 500 to 530
                // shifts left and right by 30.
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;

                //dx  移动的X偏移量，
                left = v.getLeft() + dx;
                // The new bounds keep the view's size; the checks below clamp them to the screen.
                top = v.getTop() + dy;
                right = v.getRight() + dx;
                bottom = v.getBottom() + dy;
                //不允许移动出屏幕两边或是在导航栏上
                if (left < 0) {
                    // Clamped to the left edge, with the width kept.
                    left = 0;
                    // 保持上下左右的距离屏幕一直！
                    right = left + v.getWidth();
                }
                // Clamped to the right edge at screenWidth, with the width kept.
                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - v.getWidth();
                }
                //不允许与导航栏或是别的元素重叠
                if (top - (mFunctionPopupWindow.isShowing() ? popupHeight : 0) < 0) {
                    // While the popup shows, top cannot go above popupHeight so the popup still
                    // fits above the button: popupHeight 300 and top 120 give top 300.
                    top = mFunctionPopupWindow.isShowing() ? popupHeight : 0;
                    bottom = top + v.getHeight();
                }
                //不允许移动出底部的导航栏外
                if (bottom > screenHeight) {
                    // The bottom edge stops at screenHeight, which is the display height minus 50
                    // px.
                    bottom = screenHeight;
                    top = (bottom - v.getHeight());
                }
                //layout重新布局
                v.layout(left, top, right, bottom);
                //把当前的位置信息传递给下一次移动使用
                lastX = (int) event.getRawX();
                // Saved for the next move, so the offsets do not accumulate.
                lastY = (int) event.getRawY();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The popup moves with the button; -1 keeps its current width and height.
                mFunctionPopupWindow.update(location[0] - popupWidth, location[1] - popupHeight, -1, -1);
                break;
            case MotionEvent.ACTION_UP:
                // Release: a press longer than 200 ms is treated as a drag, and the click that
                // follows is ignored by onClick.
                endTime = System.currentTimeMillis();
                ex = event.getX() - x;
                ey = event.getY() - y;
                if ((endTime - startTime) > 200) {
                    isTuoZhuai = true;
                } else {
                    // 这时候表示现在是单击状态的，单击状态下，不移动，！
                    isTuoZhuai = false;
                }
                break;
            default:
                break;
        }
        // Returning false lets the view's own handling, including onClick, still run.
        return false;
    }

    @Override
    public void callBackLayout() {
        // Re-applies the dragged bounds, which a relayout would otherwise reset to the button's
        // position from its layout params.
        if (action_move) {
            menuMultipleActions.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a return from the home screen, a one-off "login_home_back" log is sent and the
        // flag is cleared; fail() only logs that code.
        if (LorravanApplication.isHomeBack == true) {
            netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
            netWorkManager.logFunactionOnce(this, this, "login_home_back", LogManagerEnum.APP_RESUME.functionCode);
            LorravanApplication.isHomeBack = false;
        }
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // activity is in front.
        RegistOrUnRegisterReceive.registerHomeKeyEventReceive(this);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, pairing with the registration in onResume.
        RegistOrUnRegisterReceive.unRegisterHomeKeyEventReceive(this);
        super.onPause();
    }

    public void SaveFiles() {

    }
    /**
     * Created fresh at each use in onSuccess.
     */
    private FormExtensionFilesDao mFormExtensionFilesDao;

    @Override
    public void success(String result, int resultType, String functionType) {

    }

    @Override
    public void notNetwork() {
    }

    @Override
    public void callbackMainUI(String functionType) {
    }
}
