/*
 * Shows one tab of a schedule form inside ScheduleDetailActivity and ties the form's widgets to
 * pickers, the camera, the photo album and a server event API. The view is built by
 * FormContainerView. It shares the EditFileds list, fieldMap and the five text-size lists with the
 * container. It also registers this fragment and several anonymous listeners on the ComponentInit
 * singleton, so components call back into it. A form or field event runs in two steps: onFormClick
 * fills mEventApiParameters and starts an EVENT_API log. The log callback then posts those
 * parameters, and the reply is parsed in success, which rewrites the matching fields. Camera and
 * opinion results return through onActivityResult; album picks return through checkImageSelect.
 */
package lorravan.com.componentlibrary.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import lorravan.com.componentlibrary.combobox.ComboBox;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ScheduleDetailActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.SelectPicPopupWindow;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.dao.SYS_UserDAO;
import lorravan.com.componentlibrary.datepicker.PopChooseTimeHelper;
import lorravan.com.componentlibrary.entity.AuthorInfo;
import lorravan.com.componentlibrary.entity.ChangedFieldsInfo;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.EventApiParameters;
import lorravan.com.componentlibrary.entity.EventApiResultInfo;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Fielditems;
import lorravan.com.componentlibrary.entity.FormExtensionFiles;
import lorravan.com.componentlibrary.entity.InfoRegion;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.entity.ScheduleCpId;
import lorravan.com.componentlibrary.form.FormContainerView;
import lorravan.com.componentlibrary.form.SelectPhoto6001_6002_6101_6102;
import lorravan.com.componentlibrary.form.listener.HTSaveFormExtensionFiles;
import lorravan.com.componentlibrary.form.listener.ICellOnclick6102;
import lorravan.com.componentlibrary.form.listener.YiJianOnclickLisener;
import lorravan.com.componentlibrary.htcommonformplugin.dao.FormExtensionFilesDao;
import lorravan.com.componentlibrary.htcommonformplugin.entity.OtherValues;
import lorravan.com.componentlibrary.listener.CallBackImageSelectImpJava;
import lorravan.com.componentlibrary.listener.CallCheckAllUserListener;
import lorravan.com.componentlibrary.listener.CallbackFormListener;
import lorravan.com.componentlibrary.listener.HTCallbackEMIUserListener;
import lorravan.com.componentlibrary.listener.ICallCheckUserListener;
import lorravan.com.componentlibrary.listener.IFindKeyByValueListener;
import lorravan.com.componentlibrary.listener.ISelectPoisitionListener;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.listener.ScrollViewListener;
import lorravan.com.componentlibrary.myEnum.ChooseSystemBook;
import lorravan.com.componentlibrary.myEnum.ChooseTreeHierarchy;
import lorravan.com.componentlibrary.myEnum.ChooseWay;
import lorravan.com.componentlibrary.myEnum.ChooseWayEnum;
import lorravan.com.componentlibrary.photoselector.ui.PhotoPreviewActivity;
import lorravan.com.componentlibrary.photoselector.ui.PhotoSelectorActivity;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.proxy.interfaces.SelectPoisition;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.unit.ActivityUnit;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.FileSizeUtil;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.WaterMarkBg;
import lorravan.com.componentlibrary.widget.ObservableScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Acts as the scroll, image-select, form, network-result and position listener for the form it
 * hosts. Both network steps of an event report back through success and fail.
 */
public class ScheduleFormFragment extends MyBaseFragment implements ScrollViewListener, CallBackImageSelectImpJava, CallbackFormListener, ObserverCallBackType, ISelectPoisitionListener {
    private static final String TAG = "ScheduleFormFragment";
    // 刷新模式_下拉刷新，加载更多
    private final static int PULLDOWN_TOREFRESH = 0;
    private final static int PULLUP_TOLOADMORE = 1;
    /**
     * Evaluated once when the class loads. It is the target of the second step of every event
     * request.
     */
    public static String event_api_url = ServerUrlConstant.SERVER_BASE_URL() + "GetMobileData/EventAPI";//事件api地址
    /**
     * Function code given to requestByPost so that success and fail can tell the server's event
     * reply apart from the logging callback.
     */
    public static String HTTPEVENTAPI = "httpeventapi";//事件api
    private int i;
    ComboBox comboxValue;
    /**
     * Field whose event was sent most recently by onFormClick.
     */
    private EditField editCurrent;
    private View mEmptyView;
    /**
     * Holds exactly one pending event. It is rebuilt on each onFormClick and read later by success
     * or fail when they post, so a second click before that callback replaces the first request.
     */
    private EventApiParameters mEventApiParameters;
    private LayoutInflater mInflater;
    private int pullStyle = PULLDOWN_TOREFRESH;// 设置刷新模式
    // 分页组件
    private int mPageNum = 1;// 跳转页
    // 判断是否还有下页
    private boolean has_more = false;
    /**
     * Set from the display's scaledDensity in initViews.
     */
    private float dmvalue = 1.0f;
    /**
     * Screen width in pixels, set in initViews.
     */
    private int screenWidth = 0;
    private String VlineVisible = "false";
    /**
     * Recreated on every initValues and handed to the container. onScrollChanged closes the popup
     * of every box in it.
     */
    private ArrayList<ComboBox> mComboBoxList = null;
    private AppliationCenterDao mAppliationCenterDao;
    ObservableScrollView scrollView;
    int flag = 0;
    // 文本框历史值
    private EditText currentEditText;
    private TextView currentEditTextView;
    private String opinionText;
    private float heightLinear = 50f;
    /**
     * 50 dp converted to pixels once per instance, through the application context held by
     * ComponentInit.
     */
    int height = DeviceUtils.dip2px(ComponentInit.getInstance().getContext(),
            heightLinear);
    private PopChooseTimeHelper mPopBirthHelper = null;

    /**
     * Maps a temporary photo path to the FieldItem that asked for it. onActivityResult looks up
     * the current imageFilePath here, so that path must still belong to the latest capture.
     */
    private Map<String, Object> imageParme = new HashMap<String, Object>();
    /**
     * Given to the container in initData. This class reads its values back as FieldItem keyed by
     * field key, both when building event values and when applying server changes.
     */
    private Map<String, Object> fieldMap = new HashMap<String, Object>();
    private Map<String, Object> linerLayoutMap = new HashMap<String, Object>();
    /**
     * Copied from the tab by the three-argument constructor.
     */
    public int tabType = 0;
    public int tabStyle = 0;
    /**
     * Changed fields of this form. The container receives the same list, and success and
     * onActivityResult merge into it by key: they update the first entry with the same key, or
     * append when none matches.
     */
    private List<EditField> EditFileds = new ArrayList<EditField>();
    //单选、多选、时间视图上面蒙版的layout
    private View mClickView = null;
    private View mTextView = null;
    private boolean isslipping = false;
    String app_id;
    private InfoTab tab;
    /**
     * Regions of the current tab. goneStart and isHead index them in step with the container's
     * children.
     */
    private InfoRegion[] paramaters;
    private int com_workflow_mobileconfig_include_options;
    private FormContainerView mLinearlayout_formdetail;
    //图片的拍照功能
    private String imageFilePath;
    /**
     * Created only on the popup path of the photo listener. Each of its three buttons dismisses
     * it.
     */
    private SelectPicPopupWindow menuWindow; // 自定义的弹出框类
    private ScaleAnimation hiddnAnimation;
    private ScaleAnimation showAnimation;
    private DialogFragment mNewFragment;
    /**
     * The five size lists are filled by the container and by onActivityResult, and setViewSize
     * resizes every view in them.
     */
    private List<TextView> list_tvsize;
    private List<EditText> list_etsize;
    private List<RadioButton> list_rbsize;
    private List<CheckBox> list_cbsize;
    private List<ComboBox> list_comboboxsize; //combox
    //事件API
    private INetWorkManager netWorkManager;
    ImageView im_down;
    /**
     * Added to ComponentInit at the end of initValues and removed again in onDestroy.
     */
    private ICallCheckUserListener iCallCheckUserListener;

    /**
     * Used when the system recreates the fragment. initViews then takes tab and app_id from the host
     * activity; paramaters stays null on this path.
     */
    public ScheduleFormFragment() {
        // The event flow needs the network proxy on this path as well.
        netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
    }

    /**
     * The tab must be non-null: its regions, tabType and tabStyle are copied here, and app_id is
     * kept for event requests and photo file names.
     */
    public ScheduleFormFragment(InfoTab tab, String app_id, int com_workflow_mobileconfig_include_options) {
        this.app_id = app_id;
        this.tab = tab;
        paramaters = tab.regions;
        this.com_workflow_mobileconfig_include_options = com_workflow_mobileconfig_include_options;
        tabType = tab.tabType;
        tabStyle = tab.tabStyle;
        //事件API
        netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
    }

    /**
     * Returns the live list rather than a copy, so callers see later merges from event replies and
     * opinion results.
     */
    public List<EditField> getEditFileds() {
        return EditFileds;
    }

    /**
     * 切换tab时刷新各区域字段数据
     *
     * @param items
     */
    public void switchTabInfo(List<InfoTab> items) {
        // Calls refreshData on the container once for every region of every given tab. It needs
        // the container that initValues looks up.
        for (InfoTab tab : items) {
            for (InfoRegion region : tab.regions) {
                mLinearlayout_formdetail.refreshData(region.getFieldItems());
            }
        }
    }

    /**
     * Hands the whole document to the container, which redraws from it.
     */
    public void refreshData(DocResultInfo mDocResultInfo) {
        mLinearlayout_formdetail.refreshData(mDocResultInfo);
    }

    /**
     * Swaps in the new tab and its regions, clears the old views when the container exists, and
     * rebuilds through initValues. That also re-registers every listener and creates a new combo
     * box list.
     */
    public void changeTabInfo(InfoTab tab) {
        this.tab = tab;
        paramaters = tab.regions;
        if (mLinearlayout_formdetail != null) mLinearlayout_formdetail.removeAllViews();
        initValues();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_form_schedule;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list_tvsize = new ArrayList<TextView>();
        list_etsize = new ArrayList<EditText>();
        list_rbsize = new ArrayList<RadioButton>();
        list_cbsize = new ArrayList<CheckBox>();
        list_comboboxsize = new ArrayList<ComboBox>();
        //配置项回调接口
        ComponentInit.getInstance().setmCallbackFormListener(this);
        mInflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        if (tab == null) {// re-created by the system: the tab and app the host activity shows
            tab = ((ScheduleDetailActivity) getActivity()).mDocResultInfo.getResult().getTabItems().get(0);
            app_id = ((ScheduleDetailActivity) getActivity()).app_id;
        }
        //获取屏幕宽/高的像素
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dmvalue = dm.scaledDensity;
        screenWidth = dm.widthPixels;
        initValues();
    }

    /**
     * Looks up the views and applies the watermark. It then registers this fragment's listeners on
     * ComponentInit and on the container, builds the form with initData, and finally installs the
     * location and person-pick listeners. Each call creates new listener objects.
     */
    private void initValues() {

        mComboBoxList = new ArrayList<ComboBox>();

        scrollView = (ObservableScrollView) findViewById(R.id.sc_freement);
        // Scrolling notifies this fragment, which closes any open combo box popup.
        scrollView.setScrollViewListener(this);

        // The empty view is only inflated while the fragment is attached.
        if (getActivity() != null) {
            mEmptyView = View.inflate(getActivity(), R.layout.layout_empty_view, null);
        }

        mLinearlayout_formdetail = (FormContainerView) findViewById(R.id.linearlayout_formdetail);
        TextView bg_tv = (TextView) findViewById(R.id.bg_tv);
        //是否开启水印保密
        if (getActivity() instanceof ScheduleDetailActivity) {
            int isWaterSecurity = ((ScheduleDetailActivity) getActivity()).isWaterSecurity;

            if (isWaterSecurity == 1) {
                List<String> mStringList = new ArrayList<>();
                mStringList.add(OAConText.getInstance(getActivity()).UserName);

                WaterMarkBg mBg = new WaterMarkBg(getActivity(), mStringList, -30, 14);
                bg_tv.setBackgroundDrawable(mBg);

            }
        } else {
            List<String> mStringList = new ArrayList<>();
            mStringList.add(OAConText.getInstance(getActivity()).UserName);

            WaterMarkBg mBg = new WaterMarkBg(getActivity(), mStringList, -30, 14);
            bg_tv.setBackgroundDrawable(mBg);

        }

        mAppliationCenterDao = new AppliationCenterDao(getActivity());

        //独立组件 通讯  外协人员
        ComponentInit.getInstance().setmHTCallbackEMIUserListener(new HTCallbackEMIUserListener() {
            @Override
            public boolean isEMIUser(String LoginName) {
                boolean mBoolean = false;
                if (mAppliationCenterDao.isEmiUser(LoginName)) {
                    mBoolean = true;
                } else {
                    mBoolean = false;
                }
                return mBoolean;
            }
        });

        // Copies the color style and the user settings from BookInit and the stored preferences
        // into ComponentInit, where the form components read them.
        ComponentInit.getInstance().setUsingColorStyle(BookInit.getInstance().getmApcUserdefinePortal().getUsing_color_style());
        ComponentInit.getInstance().setEMPUserID(PreferenceUtils.getEMPUserID(getActivity()));
        ComponentInit.getInstance().setAttribute1(PreferenceUtils.getAttribute1(getActivity()));
        ComponentInit.getInstance().setEMPUserName(PreferenceUtils.getEMPUserName(getActivity()));
        ComponentInit.getInstance().setThirdDepartmentName(PreferenceUtils.getThirdDepartmentName(getActivity()));
        ComponentInit.getInstance().setOAUserName(PreferenceUtils.getOAUserName(getActivity()));

        ComponentInit.getInstance().setmISelectPoisitionListener(this);
        // Container hooks: the shared combo list, the photo, opinion and 2004 click listeners, and
        // the extension-file saver below.
        mLinearlayout_formdetail.setmComboBoxList(mComboBoxList);
        mLinearlayout_formdetail.setmCellOnclickLisener6001_6002_6101_6102(new CellOnclickLisener6001_6002_6101_6102());
        mLinearlayout_formdetail.setmYiJianOnclickLisener(new CYiJianOnclickLisener());
        mLinearlayout_formdetail.setmCellOnclickLisener(new CellOnclickLisener());
        mLinearlayout_formdetail.setmCellOnclickLisener2004(new CellOnclickLisener2004());
        // 外接事件api接迷你窗成功获取值之后存储值
        mLinearlayout_formdetail.setmHTSaveFormExtensionFiles(new HTSaveFormExtensionFiles() {

            @Override
            public void saveFormExtension(FormExtensionFiles mFormExtensionFiles) {
                FormExtensionFilesDao mFormExtensionFilesDao = new FormExtensionFilesDao(getActivity());

                mFormExtensionFilesDao.saveExtensionFilesJava(mFormExtensionFiles);
            }
        });

        // The two-argument click receives a Map, which is passed as the extras for
        // PhotoPreviewActivity. The one-argument click does nothing.
        mLinearlayout_formdetail.setmIntentPhone(new ICellOnclick6102() {
            @Override
            public void onClick(View v) {
            }

            @Override
            public <T> void onClick(View v, T t) {
                ActivityUnit.switchTo(getActivity(), PhotoPreviewActivity.class, (Map<String, Object>) t);
            }
        });

        // Translates a stored value into display text. Other keys come back unchanged.
        ComponentInit.getInstance().setmIFindKeyByValueListener(new IFindKeyByValueListener() {
            @Override
            public String findKeyByValueListener(View mView, String key, String value) {

                // For these two keys the value is a '|'-separated list of login names. Each found
                // user adds FullName plus ";", and an unknown name is added raw without a
                // separator. Example: "u1|u2" with u1 found as "Ann" and u2 unknown gives
                // "Ann;u2". Empty segments are skipped, and an exception on one segment only skips
                // that segment.
                if (key.equals("accompany") || key.equals("participation")) {
                    //根据key获取value
                    String[] hashs = value.split("\\|");
                    String resultValue = "";
                    if (hashs != null) {
                        SYS_UserDAO mSysUserDAO = new SYS_UserDAO(getActivity());
                        SYS_User mUser = null;
                        ArrayList<SYS_User> mSYS_UserList = new ArrayList<>();
                        for (int i = 0; i < hashs.length; i++) {
                            try {
                                if (!TextUtils.isEmpty(hashs[i])) {
                                    mUser = mSysUserDAO.findLoginNameSYS_User(hashs[i]);
                                    if (mUser != null) {
                                        resultValue += mUser.FullName + ";";
                                    } else {
                                        resultValue += hashs[i];
                                    }
                                    // The list gets one entry per non-empty segment, null where no
                                    // user matched.
                                    mSYS_UserList.add(mUser);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Keyed by the view's hashCode as a string; getCheckUserListener reads the
                        // same key to preselect people.
                        if (mView != null)
                            BookInit.getInstance().getTempPeopleAppInfo().put(mView.hashCode() + "", mSYS_UserList);

                        return resultValue;
                    } else {
                        return "";
                    }
                } else {
                    return value;
                }

            }
        });


        // Same list instances as created in onCreateView, so zooming reaches views the container
        // adds.
        mLinearlayout_formdetail.setmScrollViewListener(this);
        mLinearlayout_formdetail.setList_cbsize(list_cbsize);
        mLinearlayout_formdetail.setList_comboboxsize(list_comboboxsize);
        mLinearlayout_formdetail.setList_etsize(list_etsize);
        mLinearlayout_formdetail.setList_tvsize(list_tvsize);
        mLinearlayout_formdetail.setList_rbsize(list_rbsize);

        // Builds the form from the activity's first tab and document. EditFileds and fieldMap are
        // passed in so the container and this fragment share them.
        mLinearlayout_formdetail.initData(false, true, true, ((ScheduleDetailActivity) getActivity()).mDocResultInfo.getResult().getTabItems().get(0),
                ((ScheduleDetailActivity)  getActivity()).mDocResultInfo, currentEditTextView, EditFileds, fieldMap, ((ScheduleDetailActivity)  getActivity()).comeShare, ((ScheduleDetailActivity)  getActivity()).com_workflow_mobileconfig_IM_enabled, ((ScheduleDetailActivity)  getActivity()).isWaterSecurity, null);

        // A picked location becomes the container's location title and is stored back on the
        // SelectPoisition singleton.
        SelectPoisition.getInstances().setSelectPoisitionInterface(new SelectPoisition.SelectPoisitionInterface() {
            @Override
            public void OnLocationChange(ScheduleCpId bean) {
                mLinearlayout_formdetail.setLocationTitle(bean.cpTitle);
                SelectPoisition.getInstances().setmScheduleCpId(bean);
            }
        });


        // Opens the address-book picker for a person or department field and writes the selection
        // back into that field.
        iCallCheckUserListener = new ICallCheckUserListener() {
            /**
             * >@param mIChooseWay 选人方式
             * >@param mChoose 单选还是多选
             */
            @Override
            public void getCheckUserListener(final View view, IChooseWay mIChooseWay, Choose mChoose) {

                // The picker callback writes into currentEditTextView, so it always targets the
                // view of the latest pick request.
                currentEditTextView = (TextView) view;
                ChooseWayEnum mChooseWayEnum = null;
                ChooseWay mWay = null;
                String chooseTitle = "";
                // PEOPLECHOOSE maps to a person picker titled for people, and DEPARTMENTCHOOSE to
                // one titled for departments. A value outside both leaves the enum null.
                switch (mIChooseWay) {
                    case PEOPLECHOOSE: //人员选择
                        mChooseWayEnum = ChooseWayEnum.PEOPLECHOOSE;
                        chooseTitle = "人员选择";
                        break;
                    case DEPARTMENTCHOOSE: //部门选择
                        mChooseWayEnum = ChooseWayEnum.DEPARTMENTCHOOSE;
                        chooseTitle = "部门选择";
                        break;
                }
                switch (mChoose) {
                    case SINGLE_CHOOSE:
                        mWay = ChooseWay.SINGLE_CHOOSE;
                        break;
                    case MORE_CHOOSE:
                        mWay = ChooseWay.MORE_CHOOSE;
                        break;
                }
                // The current text and any users stored for this view are passed in so the picker
                // can show them as already chosen.
                String returnValue = currentEditTextView.getText().toString();
                BookInit.getInstance().setCheckAllUser(BookInit.getInstance().getTempPeopleAppInfo().get(view.hashCode() + ""));
                BookInit.getInstance().setCallCheckUserListener(getActivity(), mChooseWayEnum, mWay,
                        ChooseTreeHierarchy.HIERARCHY, ChooseSystemBook.ADDRESSBOOK,
                        chooseTitle, true, null, returnValue, new CallCheckAllUserListener() {
                            @Override
                            public void checkAll(ArrayList<SYS_User> selectUser, ArrayList<SYS_Department> selectDepartment) {
                                ArrayList<AuthorInfo> mTransferAuthor = new ArrayList<AuthorInfo>();
                                // Users take precedence. Departments are only used when no user
                                // was chosen, with the code as id and the full name as name. If
                                // neither was chosen, the field is left unchanged.
                                if (selectUser == null || selectUser.size() == 0) {
                                    if (selectDepartment != null && selectDepartment.size() != 0) {
                                        for (SYS_Department mDepartment : selectDepartment) {
                                            AuthorInfo mAuthorInfo = new AuthorInfo();
                                            mAuthorInfo.setUserId(mDepartment.getDepartmentCode());
                                            mAuthorInfo.setUserName(mDepartment.getFullName());

                                            mTransferAuthor.add(mAuthorInfo);
                                        }
                                        mLinearlayout_formdetail.callHandle_doAction_hasAuthor(mTransferAuthor, currentEditTextView);
                                    }
                                } else {
                                    // Each user becomes an AuthorInfo with id, full name and login
                                    // name. The selection is also stored under the view's hash so
                                    // the next pick starts from it.
                                    for (SYS_User mSYS_User : selectUser) {
                                        AuthorInfo mAuthorInfo = new AuthorInfo();
                                        mAuthorInfo.setUserId(mSYS_User.getUserId());
                                        mAuthorInfo.setUserName(mSYS_User.getFullName());
                                        mAuthorInfo.setLoginName(mSYS_User.getLogin_name());

                                        mTransferAuthor.add(mAuthorInfo);

                                    }
                                    BookInit.getInstance().setCheckAllUser(selectUser);
                                    BookInit.getInstance().getTempPeopleAppInfo().put(view.hashCode() + "", selectUser);
                                    mLinearlayout_formdetail.callHandle_doAction_hasAuthor(mTransferAuthor, currentEditTextView);
                                }
                            }
                        });

            }
        };
        // Added rather than set, so ComponentInit can hold several of these. onDestroy removes
        // this one.
        ComponentInit.getInstance().AddmICallCheckUserListener(iCallCheckUserListener);
    }


    /**
     * 表单事件：e为空时直接触发表单主事件，否则触发字段事件
     *
     * @param e          触发的字段
     * @param tabForForm 所在tab
     */
    @Override
    public void onFormClick(EditField e, InfoTab tabForForm) {
        //表单主事件，直接触发事件
        if (e == null) {
            // Main event: the parameters come from the host's app version and document id, the
            // current user, the tab's form key and the tab event's type.
            mEventApiParameters = new EventApiParameters();//事件
            mEventApiParameters.appId = app_id;
            mEventApiParameters.appVersionId = ((ScheduleDetailActivity) getActivity()).app_version_id;
            mEventApiParameters.userId = OAConText.getInstance(getActivity()).UserID;
            mEventApiParameters.flowId = ((ScheduleDetailActivity) getActivity()).docId;
            mEventApiParameters.formKey = tab.formKey;
            mEventApiParameters.eventType = tab.tabEvent.eventType + "";

            /*字段所有值集合*/
            List<OtherValues> list = new ArrayList<OtherValues>();
            OtherValues mOtherValues = null;
            List<EditField> mFlowDatFields = ((ScheduleDetailActivity) getActivity()).mDocResultInfo.getResult().getEditFields();
            // One OtherValues per fieldMap entry. When the document's edit fields contain the same
            // key, their value replaces the FieldItem value, and the last match wins.
            if (fieldMap.size() > 0) {
                Set<String> keys = fieldMap.keySet();
                for (String key : keys) {
                    mOtherValues = new OtherValues();
                    mOtherValues.fieldKey = ((FieldItem) fieldMap.get(key)).getKey();
                    mOtherValues.fieldValue = ((FieldItem) fieldMap.get(key)).getValue();
                    if (mFlowDatFields != null && mFlowDatFields.size() > 0) {

                        for (EditField e1 : mFlowDatFields) {
                            if (e1.getKey().equals(((FieldItem) fieldMap.get(key)).getKey()))
                                mOtherValues.fieldValue = e1.getValue();
                        }

                    }
                    list.add(mOtherValues);
                }
            }

            mEventApiParameters.otherValues = list;
            // Only starts the log. The request itself is posted from success or fail once the
            // EVENT_API callback arrives, which is why the parameters are kept in a field.
            netWorkManager.logFunactionStart(getActivity(), this, LogManagerEnum.EVENT_API);
            return;
        }
        // A field that is in fieldMap but has no ajax event sends nothing.
        FieldItem mClickFieldItem = (FieldItem) fieldMap.get(e.getKey());
        if (mClickFieldItem != null && mClickFieldItem.getAjaxEvent() == null) {
            return;
        }
        editCurrent = e;
        List<EditField> mHeList = EditFileds;
        mEventApiParameters = new EventApiParameters();//事件
        mEventApiParameters.appId = app_id;
        mEventApiParameters.appVersionId = ((ScheduleDetailActivity) getActivity()).app_version_id;
        mEventApiParameters.userId = OAConText.getInstance(getActivity()).UserID;
        mEventApiParameters.flowId = ((ScheduleDetailActivity) getActivity()).docId;
        mEventApiParameters.formKey = tab.formKey;
        // A field event also carries the field's own key and value, and its type comes from the
        // field's ajax event.
        mEventApiParameters.fieldKey = e.getKey();
        mEventApiParameters.fieldValue = e.getValue();
        mEventApiParameters.eventType = mClickFieldItem.getAjaxEvent().eventType + "";
        List<OtherValues> list = new ArrayList<OtherValues>();
        OtherValues mOtherValues = null;
        // Each fieldMap entry adds its FieldItem key and value to otherValues.
        if (fieldMap.size() > 0) {
            Set<String> keys = fieldMap.keySet();
            for (String key : keys) {
                mOtherValues = new OtherValues();
                mOtherValues.fieldKey = ((FieldItem) fieldMap.get(key)).getKey();
                mOtherValues.fieldValue = ((FieldItem) fieldMap.get(key)).getValue();
                if (mHeList.size() > 0) {

                    for (EditField mEdit : mHeList) {


                    }
                }
                list.add(mOtherValues);
            }
        }

        mEventApiParameters.otherValues = list;
        netWorkManager.logFunactionStart(getActivity(), this, LogManagerEnum.EVENT_API);
    }

    @Override
    public void callbackMainUI(String messageName) {

    }

    @Override
    public void notNetwork() {

    }

    @Override
    public void success(String jsonString, int operator, String functionCode) {

        // The reply is parsed with Gson. Code 200 with status 0 applies the changed fields; 200
        // with status 1 shows the result message; anything else, or any exception while parsing or
        // applying, is logged as a failure.
        if (functionCode.equals(HTTPEVENTAPI)) {
            if (jsonString != null) {
                try {

                    Gson gson = new Gson();
                    //解析jsonString
                    EventApiResultInfo workfolwApiInfo = gson.fromJson(jsonString, EventApiResultInfo.class);
                    if (workfolwApiInfo.getCode() == 200 && workfolwApiInfo.getResultStatus() == 0) {

                        //事件追踪，结果成功
                        netWorkManager.logFunactionFinsh(getActivity(), this, "event_api_success", LogManagerEnum.EVENT_API.functionCode, "success", INetWorkManager.State.SUCCESS);

                        List<ChangedFieldsInfo> mChangedFields = null;
                        if (workfolwApiInfo.getResult().getChangedFields() != null)
                            mChangedFields = workfolwApiInfo.getResult().getChangedFields();
                        if (mChangedFields.size() > 0) {
                            // A changed field with a key that fieldMap knows is updated in place:
                            // value, dictionary (only when the reply's list is non-empty), hidden
                            // flag as isExt, and editable. It is then redrawn through swichType. A
                            // non-numeric input type makes parseInt throw, which the outer catch
                            // logs as a failure.
                            for (ChangedFieldsInfo mChangedField : mChangedFields) {
                                if (mChangedField.getFieldKey() != null) {
                                    FieldItem mFieldItem = (FieldItem) fieldMap.get(mChangedField.getFieldKey());

                                    if (mFieldItem != null) {
                                        mFieldItem.setValue(mChangedField.getFieldValue());
                                        if (mChangedField.getDics() != null && mChangedField.getDics().size() > 0)
                                            mFieldItem.Dics = mChangedField.getDics();
                                        mFieldItem.setIsExt(mChangedField.getHiden());
                                        mFieldItem.setEditable(mChangedField.getEditable());
                                        mLinearlayout_formdetail.swichType(Integer.parseInt(mFieldItem.getInput()), mFieldItem, null);

                            /*加入editFiled中*/
                                        EditField mField = new EditField();
                                        mField.setKey(mChangedField.getFieldKey());
                                        mField.setValue(mChangedField.getFieldValue());
                                        mField.setFormKey(tab.formKey);
                                        mField.setSign("true");
                                        mField.setIsExt(0);
                                        mField.setInput(mFieldItem.getInput());
                                        boolean isHas = false;

                                        for (int i = 0; i < EditFileds.size(); i++) {
                                            if (EditFileds.get(i).getKey().equals(mChangedField.getFieldKey())) {
                                                EditFileds.get(i).setValue(mChangedField.getFieldValue());
                                                isHas = true;
                                                break;
                                            }
                                        }
                                        if (isHas == false) {
                                            EditFileds.add(mField);
                                        }


                                    } else {
                                        // A key that no FieldItem matches is still recorded, with
                                        // only key, value and form key, and merged the same way.
                                        EditField mField = new EditField();
                                        mField.setKey(mChangedField.getFieldKey());
                                        mField.setValue(mChangedField.getFieldValue());
                                        mField.setFormKey(tab.formKey);
                                        boolean isHas = false;
                                        for (int i = 0; i < EditFileds.size(); i++) {
                                            if (EditFileds.get(i).getKey().equals(mChangedField.getFieldKey())) {
                                                EditFileds.get(i).setValue(mChangedField.getFieldValue());
                                                isHas = true;
                                                break;
                                            }
                                        }
                                        if (isHas == false) {
                                            EditFileds.add(mField);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (workfolwApiInfo.getCode() == 200 && workfolwApiInfo.getResultStatus() == 1) {
                        //事件追踪，结果成功
                        netWorkManager.logFunactionFinsh(getActivity(), this, "event_api_success", LogManagerEnum.EVENT_API.functionCode, "success", INetWorkManager.State.SUCCESS);
                        // Status 1 only informs the user, and no field changes.
                        Toast.makeText(getActivity(), workfolwApiInfo.getResult().getResultMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        //事件追踪，结果失败
                        netWorkManager.logFunactionFinsh(getActivity(), this, "event_api_fail", LogManagerEnum.EVENT_API.functionCode, "success", INetWorkManager.State.FAIL);
                    }
                } catch (Exception exception) {
                    //事件追踪，结果失败
                    netWorkManager.logFunactionFinsh(getActivity(), this, "event_api_fail", LogManagerEnum.EVENT_API.functionCode, "success", INetWorkManager.State.FAIL);
                    exception.printStackTrace();
                }
            }
        } else if (functionCode.equals(LogManagerEnum.EVENT_API.functionCode)) {
            // Second step: posts the pending parameters to the event URL. HTTPEVENTAPI makes the
            // reply come back to the first branch above.
            AnsynHttpRequest.requestByPost(getActivity(), mEventApiParameters, event_api_url, CHTTP.POST_LOG, ScheduleFormFragment.this, HTTPEVENTAPI, LogManagerEnum.EVENT_API.functionCode);
        }
    }

    @Override
    public void fail(String errorText, int operator, String functionCode) {
        // Only a failed event post is logged as a failure here.
        if (functionCode.equals(HTTPEVENTAPI)) {
            Log.e(TAG, "success: " + errorText);
            //事件追踪，结果失败
            netWorkManager.logFunactionFinsh(getActivity(), this, "event_api_success", LogManagerEnum.EVENT_API.functionCode, "success", INetWorkManager.State.FAIL);
        } else if (functionCode.equals(LogManagerEnum.EVENT_API.functionCode)) {
            // A failed logging start still posts the event, so logging problems don't block it.
            AnsynHttpRequest.requestByPost(getActivity(), mEventApiParameters, event_api_url, CHTTP.POST_LOG, ScheduleFormFragment.this, HTTPEVENTAPI, LogManagerEnum.EVENT_API.functionCode);
        }
    }

    @Override
    public void onSubTableContentChanged(InfoRegion region, FieldItem field) {

    }

    /**
     * 隐藏父区域位于其前面的子区域
     */
    private void goneStart() {
        // Region i is hidden when an earlier region j (j < i) is its parent. Example: regions A, B
        // with parent A, and C with no parent: only B is hidden. Container child i must be region
        // i.
        for (int i = 0; i < paramaters.length; i++) {
            for (int j = 0; j < i; j++) {
                if (paramaters[i].getParentRegionID() != null && paramaters[i].getParentRegionID().equals(paramaters[j].getRegionID())) {
                    mLinearlayout_formdetail.getChildAt(i).setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    /**
     * Toggles the visibility of the regions from index n on whose parent is this region. Each
     * toggled region's arrow, stored under tag_second, points up when hidden and down when shown.
     * The toggle then recurses into that region. While region n is hidden, the directly following
     * regions whose parent is n are hidden as well, stopping at the first region that isn't.
     */
    private void isHead(InfoRegion parmater, final int n) {
        parmater.getTableID();
        String regionID = parmater.getRegionID();
        for (int i = n; i < paramaters.length; i++) {
            if (paramaters[i].getParentRegionID().equals(regionID)) {
                mLinearlayout_formdetail.getChildAt(i).setVisibility(mLinearlayout_formdetail.getChildAt(i).getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

                ImageView mIv = (ImageView) mLinearlayout_formdetail.getChildAt(i).getTag(R.id.tag_second);
                if (mIv != null) {
                    if (mLinearlayout_formdetail.getChildAt(i).getVisibility() == View.GONE) {
                        mIv.setImageResource(R.drawable.btn_angle_up_circle);  //如果不为Null,则对ImageView组件设置图片
                    } else {
                        mIv.setImageResource(R.drawable.btn_angle_down_circle);  //如果不为Null,则对ImageView组件设置图片
                    }
                }

                isHead(paramaters[i], i);
            }
            if (mLinearlayout_formdetail.getChildAt(n).getVisibility() == View.GONE) {
                for (int j = n + 1; j < paramaters.length; j++) {
                    if (paramaters[j].getParentRegionID().equals(paramaters[n].getRegionID())) {
                        mLinearlayout_formdetail.getChildAt(j).setVisibility(View.GONE);
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Walks the string backwards and returns false at the first character outside '0' to '9'.
     * Example: "120" gives true; "12a" gives false at 'a'; "-1" gives false, since signs and
     * decimal points are not accepted. An empty string gives true, because the index drops below
     * zero at once.
     */
    public static boolean isNumeric(String str) {
        int i = str.length();
        do {
            --i;
            if (i < 0)
                return true;
        } while (str.charAt(i) >= '0' && str.charAt(i) <= '9');
        return false;
    }

    /**
     * Plain holder pairing a LinearLayout with its layout params.
     */
    public class ChildViews {
        public LinearLayout layout;
        public LinearLayout.LayoutParams parms;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code matches the one used when launching the camera. The FieldItem is found
        // through the saved path, the picture is wrapped as a PhotoModel, and it is passed with 0
        // to the field's photo widget in the host's formMap. checkImageSelect passes 1 instead.
        if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            FieldItem mFieldItem = (FieldItem) imageParme.get(imageFilePath);
            Log.e(TAG, "onActivityResult: " + mFieldItem.getKey());
            PhotoModel mPhotoModel = new PhotoModel();
            mPhotoModel.setOriginalPath(imageFilePath);
            mPhotoModel.setItem_workflow(mFieldItem);
            List<PhotoModel> mUpModels = new ArrayList<>();

            mUpModels.add(mPhotoModel);
            if (((ScheduleDetailActivity) getActivity()).formMap.get(mFieldItem.getFieldId()) != null) {
                if (((ScheduleDetailActivity) getActivity()).formMap.get(mFieldItem.getFieldId()) instanceof SelectPhoto6001_6002_6101_6102) {
                    ((SelectPhoto6001_6002_6101_6102) ((ScheduleDetailActivity) getActivity()).formMap.get(mFieldItem.getFieldId())).updateImg(getActivity(), mUpModels, 0);
                }
            }
        }

        // Runs only when an "option" text came back and a view was clicked earlier.
        if (data != null && !TextUtils.isEmpty(data.getStringExtra("option")) && mClickView != null) {        //data不为空且带回了意见内容
            String mText = data.getStringExtra("option");

            // A plain TextView target shows the text in black and keeps it in opinionText. Inside
            // ScheduleDetailActivity it is also stored as the activity's comment.
            if (mClickView instanceof TextView) {
                opinionText = mText;
                ((TextView) mClickView).setTextColor(getResources().getColor(R.color.black));
                ((TextView) mClickView).setText(mText);
                if (getActivity() instanceof ScheduleDetailActivity) {
                    ((ScheduleDetailActivity) getActivity()).setComment(mText);
                }
            } else {

                // Any other target must be a LinearLayout holding form_fielditem_option. That
                // child shows the text in red, plus a line with the
                // current time.
                TextView opinion = (TextView) ((LinearLayout) mClickView).findViewById(R.id.form_fielditem_option);
                // Added so zooming reaches it. Each opinion result adds the view again.
                list_tvsize.add(opinion);
                opinion.setTextColor(Color.RED);

                if (mText != null && mText.length() > 0) {
                    opinion.setVisibility(View.VISIBLE);
                    opinion.setText(mText);
                    // The second setText replaces the first, so the view shows the text, then a
                    // line with the current time formatted as year-month-day hour:minute, 12-hour,
                    // with no leading zeros on month, day or hour.
                    opinion.setText(mText + "\n" + DateFormatUtils.format(new Date(), "yyyy-M-d h:mm"));
                } else if (mText.length() == 0) {
                    opinion.setText("");
                    opinion.setVisibility(View.INVISIBLE);
                }
            }
            // Value and tempValue both take the text. A TextView ShowView mirrors it and joins the
            // zoom list.
            EditField mEditField = (EditField) mClickView.getTag();
            mEditField.setValue(mText);
            mEditField.tempValue = mText;
            if (mEditField.ShowView != null && mEditField.ShowView instanceof TextView) {
                list_tvsize.add((TextView)mEditField.ShowView);
                ((TextView) mEditField.ShowView).setText(mText);
            }
            // Merges by key into EditFileds: it updates the first entry with the same key, or
            // appends when none matches. The merged list is then written back to the host's
            // document for this tab's dataId.
            if (EditFileds == null || EditFileds.size() == 0) {
                EditFileds.add(mEditField);
            } else {
                boolean isHas = false;
                for (int i = 0; i < EditFileds.size(); i++) {
                    if (EditFileds.get(i).getKey().equals(mEditField.getKey())) {
                        EditFileds.get(i).setValue(mEditField.getValue());

                        isHas = true;
                        break;
                    }
                }
                if (isHas == false) {
                    EditFileds.add(mEditField);
                }
            }
                ((ScheduleDetailActivity)getActivity()).mDocResultInfo.getResult().setEditFields(EditFileds,tab.dataId);
            // Every entry in the shared EditFieldList whose key matches, ignoring case, gets the
            // text, and the loop does not stop at the first match.
            EditFieldList instance = EditFieldList.getInstance();
            for (int i = 0; i < instance.getList().size(); i++) {
                if (instance.getList().get(i).getKey().equalsIgnoreCase(((EditField) mClickView.getTag()).getKey())) {
                    instance.getList().get(i).tempValue = mText;
                    instance.getList().get(i).setValue(mText);
                }
            }

        }


    }

    /**
     * Returns the live list, which each initValues replaces.
     */
    public ArrayList<ComboBox> getComboxList() {
        return mComboBoxList;
    }

    @Override
    public void onScrollChanged() {
        for (ComboBox mBox : mComboBoxList) {
            mBox.closePopupWindow();
        }
    }

    @Override
    public void onZoomText(float mTextSize) {
        setViewSize(mTextSize);
    }

    @Override
    public void onRequfouch() {
        mLinearlayout_formdetail.setFocusable(true);
        mLinearlayout_formdetail.setFocusableInTouchMode(true);
        mLinearlayout_formdetail.requestFocus();
        onScrollChanged();
    }

    /**
     * Only the EditText list is checked for null entries. Views in the other lists are resized as
     * they are.
     */
    public void setViewSize(float mTextSize) {
        for (TextView mView : list_tvsize) {
            mView.setTextSize(mTextSize);
        }
        for (EditText mView : list_etsize) {
            if (mView != null)
                mView.setTextSize(mTextSize);
        }
        for (RadioButton mView : list_rbsize) {
            mView.setTextSize(mTextSize);
        }
        for (CheckBox mView : list_cbsize) {
            mView.setTextSize(mTextSize);
        }
        for (ComboBox mBox : list_comboboxsize) {
            mBox.setTextSize(mTextSize);
        }
    }

    @Override
    public void checkImageSelect(ArrayList<PhotoModel> listSelect, Fielditems formKey, FieldItem mClickFieldItem) {
        Log.e(TAG, "checkImageSelect: " + listSelect.size() + "formKey: " + formKey);
        List<PhotoModel> mUpModels = new ArrayList<>();
        if (listSelect != null && listSelect.size() > 0) {
            for (PhotoModel mPhotoModel1 : listSelect) {
                mPhotoModel1.setItem_workflow(mClickFieldItem);
                mUpModels.add(mPhotoModel1);

            }
        }

        if (((ScheduleDetailActivity) getActivity()).formMap.get(mClickFieldItem.getFieldId()) != null) {
            if (((ScheduleDetailActivity) getActivity()).formMap.get(mClickFieldItem.getFieldId()) instanceof SelectPhoto6001_6002_6101_6102) {
                ((SelectPhoto6001_6002_6101_6102) ((ScheduleDetailActivity) getActivity()).formMap.get(mClickFieldItem.getFieldId())).updateImg(getActivity(), mUpModels, 1);
            }
        }
        // The callback is registered just before the album opens and cleared here, so only that
        // one selection reaches this fragment.
        ComponentInit.getInstance().setmCallBackImageSelectImpJava(null);
    }

    @Override
    public void startSchedulePoiSearchContext() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (iCallCheckUserListener != null)
            ComponentInit.getInstance().RemoveICallCheckUserListener(iCallCheckUserListener);
    }

    /**
     * 返回键不做处理
     */
    @Override
    public boolean onBackPressed() {

        return false;
    }

    /**
     * 自定义选中监听
     */
    public class CellOnclickLisener6001_6002_6101_6102 implements ICellOnclick6102 {
        @Override
        public void onClick(View v) {

        }

        @Override
        public <T> void onClick(View v, T t) {
            final FieldItem mClickFieldItem = (FieldItem) t;
            //======================================6001，6002，6101，6102
            if (v.getId() == R.id.bt_send) {
                Map<String, Object> mThrowData = new HashMap<>();
                mThrowData.put("workflow_item", mClickFieldItem);

                ArrayList<PhotoModel> albumList = new ArrayList<>();

                for (PhotoModel mPhotoModel : ((SelectPhoto6001_6002_6101_6102) ((ScheduleDetailActivity) getActivity()).formMap.get(mClickFieldItem.getFieldId())).listImgs) {
                    if (mPhotoModel.isChecked()) {
                        albumList.add(mPhotoModel);
                    }
                }

                //配置项回调接口
                ComponentInit.getInstance().setmCallBackImageSelectImpJava(ScheduleFormFragment.this);

                mThrowData.put("album_select", albumList);

                mThrowData.put("photo_number", ((SelectPhoto6001_6002_6101_6102) ((ScheduleDetailActivity) getActivity()).formMap.get(mClickFieldItem.getFieldId())).listImgs.size() - albumList.size());

                ActivityUnit.switchTo(getActivity(), PhotoSelectorActivity.class, mThrowData);
                menuWindow.dismiss();
            } else if (v.getId() == R.id.bt_call) {
                // The temporary path is built from the user id, portal id and app id and shared
                // through the package's ".fileProvider" authority. The path is mapped to the field
                // so onActivityResult can find the field again.
                imageFilePath = FileSizeUtil.getTempPhotoFileName(OAConText.getInstance(getActivity()).UserID, BookInit.getInstance().getPortalId(), app_id);
                File out = new File(imageFilePath);
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", out);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                imageParme.put(imageFilePath, mClickFieldItem);
                //设置上传的表单
                startActivityForResult(intent, 10003);
                menuWindow.dismiss();
            } else if (v.getId() == R.id.bt_save) {

                menuWindow.dismiss();

            } else if (!"".equals(mClickFieldItem.getInput().trim()) && (Integer.parseInt(mClickFieldItem.getInput().trim()) == 6001)) {
                //6001
                if (((SelectPhoto6001_6002_6101_6102) ((ScheduleDetailActivity) getActivity()).formMap.get(mClickFieldItem.getFieldId())).listImgs.size() >= 1) {
                    Toast.makeText(getActivity(), "只能添加一张图片", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Type 6001 goes straight to the camera, without the popup, and only while the
                // field holds no image.
                imageFilePath = FileSizeUtil.getTempPhotoFileName(OAConText.getInstance(getActivity()).UserID, BookInit.getInstance().getPortalId(), app_id);
                File out = new File(imageFilePath);
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", out);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                imageParme.put(imageFilePath, mClickFieldItem);
                //设置上传的表单
                startActivityForResult(intent, 10003);

            } else if (!"".equals(mClickFieldItem.getInput().trim()) && (Integer.parseInt(mClickFieldItem.getInput().trim()) == 6101)) {
                //6101
                if (((SelectPhoto6001_6002_6101_6102) ((ScheduleDetailActivity) getActivity()).formMap.get(mClickFieldItem.getFieldId())).listImgs.size() >= 9) {
                    Toast.makeText(getActivity(), "图片最多可以添加九张", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Type 6101 also goes straight to the camera, up to nine images.
                imageFilePath = FileSizeUtil.getTempPhotoFileName(OAConText.getInstance(getActivity()).UserID, BookInit.getInstance().getPortalId(), app_id);
                File out = new File(imageFilePath);
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", out);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                imageParme.put(imageFilePath, mClickFieldItem);
                //设置上传的表单
                startActivityForResult(intent, 10003);
            } else {
                // Types 6002 and 6102 use the same limits of one and nine images but show the
                // popup instead. A blank input type skips all the numeric checks, and a non-blank
                // non-numeric one makes parseInt throw.
                if (!"".equals(mClickFieldItem.getInput().trim()) && (Integer.parseInt(mClickFieldItem.getInput().trim()) == 6002)) {
                    //6002
                    if (((SelectPhoto6001_6002_6101_6102) ((ScheduleDetailActivity) getActivity()).formMap.get(mClickFieldItem.getFieldId())).listImgs.size() >= 1) {
                        Toast.makeText(getActivity(), "只能添加一张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (!"".equals(mClickFieldItem.getInput().trim()) && (Integer.parseInt(mClickFieldItem.getInput().trim()) == 6102)) {
                    //6102
                    if (((SelectPhoto6001_6002_6101_6102) ((ScheduleDetailActivity) getActivity()).formMap.get(mClickFieldItem.getFieldId())).listImgs.size() >= 9) {
                        Toast.makeText(getActivity(), "图片最多可以添加九张", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The popup appears only while attached and when comeShare is not "1". It gets
                // this listener as its click handler.
                if (getActivity() != null && !((ScheduleDetailActivity) getActivity()).comeShare.equals("1")) {
                    //弹出拍照的对话框
                    menuWindow = new SelectPicPopupWindow(getActivity(), this);
                    menuWindow.setDetalFormMessage();
                    menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
            // Reached after every branch that doesn't return, popup buttons included, so
            // onActivityResult sees the latest clicked view.
            mClickView = v;
        }
    }

    /**
     * 意见控件自定义的方法
     */
    public class CellOnclickLisener implements YiJianOnclickLisener {
        @Override
        public void onClick(View v) {
        }
    }

    public class CellOnclickLisener2004 implements ICellOnclick6102 {
        /**
         * Last string payload received by the two-argument click.
         */
        String textValue = "";

        @Override
        public void onClick(View v) {

        }

        @Override
        public <T> void onClick(View v, T t) {
            textValue = (String) t;
            if (getActivity() != null) {
                ((ScheduleDetailActivity) getActivity()).comeShare.equals("1");
            }

            // Remembers the view so a later "option" result in onActivityResult is written into
            // it.
            mClickView = v;
        }
    }

    /**
     * 意见控件自定义的方法
     */
    public class CYiJianOnclickLisener implements YiJianOnclickLisener {
        @Override
        public void onClick(View v) {

            if (getActivity() != null) {
                ((ScheduleDetailActivity) getActivity()).comeShare.equals("1");
            }


            // Remembers the clicked opinion view as the target of the next "option" result in
            // onActivityResult.
            mClickView = v;
        }
    }
}
