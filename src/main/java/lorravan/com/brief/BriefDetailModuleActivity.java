/*
 * Shows, creates and edits a brief, titled daily, weekly, monthly or free-form by intOptionType,
 * as a form that FormContainerView builds from a JSON template passed in the intent. onCreate
 * reads the extras; initView picks the template, wires the cell listeners, and on create fills the
 * form from a saved draft. Otherwise initData loads the stored fields from the server. Edited
 * values gather in EditFileds: save() writes them as a local draft, while commit() and modify()
 * post them. Field events and the camera, file, opinion and sub-table editors report back through
 * sendFormEvent and onActivityResult, which share state through mClickView, CurrentClickview,
 * CurrentRegionHasTable and imageFilePath.
 */
package lorravan.com.brief;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorravan.htworkflowformpluginnew.constant.ActivityResultConstant;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.brief.enity.BriefCaoGaoRoot;
import lorravan.com.brief.enity.BriefDetailRoot;
import lorravan.com.brief.enity.Briefing;
import lorravan.com.componentlibrary.combobox.ComboBox;
import lorravan.com.componentlibrary.MediaRecorderWindow;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.SelectPicPopupWindow;
import lorravan.com.componentlibrary.activity.StartDetailSecondActivity;
import lorravan.com.componentlibrary.activity.UploadBigFileFactory;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.dialog.LoadingDialog;
import lorravan.com.componentlibrary.entity.AuthorInfo;
import lorravan.com.componentlibrary.entity.ChangedFieldsInfo;
import lorravan.com.componentlibrary.entity.Dics;
import lorravan.com.componentlibrary.entity.DocInfoDes;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.EditSubForm;
import lorravan.com.componentlibrary.entity.EventApiResultInfo;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Fielditems;
import lorravan.com.componentlibrary.entity.FilePickerMusic;
import lorravan.com.componentlibrary.entity.FormExtensionFiles;
import lorravan.com.componentlibrary.entity.InfoRegion;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.entity.Others;
import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.entity.ScheduleCpId;
import lorravan.com.componentlibrary.entity.TableInfoList;
import lorravan.com.componentlibrary.entity.bigfileentity.SaveBigFileEditFieldsList;
import lorravan.com.componentlibrary.entity.bigfileentity.SaveBigFileExtFields;
import lorravan.com.componentlibrary.form.AudioSelect4002;
import lorravan.com.componentlibrary.form.FilePickerActivity;
import lorravan.com.componentlibrary.form.FormContainerView;
import lorravan.com.componentlibrary.form.SelectPhoto6001_6002_6101_6102;
import lorravan.com.componentlibrary.form.SelectPoisition7001;
import lorravan.com.componentlibrary.form.dao.FormExtensionDao;
import lorravan.com.componentlibrary.form.listener.HTSaveFormExtensionFiles;
import lorravan.com.componentlibrary.form.listener.ICellOnclick6102;
import lorravan.com.componentlibrary.form.listener.PositionOnclickListener;
import lorravan.com.componentlibrary.form.listener.SubFormOnclickLisener;
import lorravan.com.componentlibrary.form.listener.SubFormRowOnclickLisener;
import lorravan.com.componentlibrary.form.listener.YiJianOnclickLisener;
import lorravan.com.componentlibrary.htcommonformplugin.dao.FormExtensionFilesDao;
import lorravan.com.componentlibrary.htcommonformplugin.entity.OtherValues;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.OpinionInputActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.EventApiParameters;
import lorravan.com.componentlibrary.listener.CallBackImageSelectImpJava;
import lorravan.com.componentlibrary.listener.CallCheckAllUserListener;
import lorravan.com.componentlibrary.listener.CallbackFormListener;
import lorravan.com.componentlibrary.listener.ICallCheckUserListener;
import lorravan.com.componentlibrary.listener.ISearch413;
import lorravan.com.componentlibrary.listener.ISearchResult;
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
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.unit.ActivityUnit;
import lorravan.com.componentlibrary.unit.BitmapFactoryUtil;
import lorravan.com.componentlibrary.unit.DateUtil;
import lorravan.com.componentlibrary.unit.FileSizeUtil;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtils;
import lorravan.com.componentlibrary.unit.WaterMarkBg;
import lorravan.com.componentlibrary.widget.ToastInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself with ComponentInit as the position listener, form callback and, for gallery
 * picks, image-select callback. It is also the container's scroll/zoom listener, so form cells in
 * the shared component library call back into this screen.
 */
public class BriefDetailModuleActivity extends BaseFragmentActivity implements ISelectPoisitionListener, CallBackImageSelectImpJava, CallbackFormListener, ScrollViewListener {

    /**
     * 安全级别，"1"：使用水印
     */
    public String includeSecurity;

    /**
     * Title bar views; ivMore is hidden in initView and the left button just finishes the
     * activity.
     */
    private ImageView ivMore;
    private ImageButton titleLeftButton;
    private TextView titleName;

    //日期
    private TextView tvTime;
    //姓名
    private TextView tvName;
    //提交时间
    private TextView tvSubmitTime;
    //修改时间
    private TextView tvModifyTime;
    //底部分割线
    private View divider;
    //底部按钮栏
    private LinearLayout llBottomButton;
    //底部历史时间栏
    private LinearLayout llHistory;

    /**
     * Container that renders every field of the template; all cell click listeners, the size lists
     * and the shared formMap are attached to it in initView.
     */
    private FormContainerView
            mLinearlayout_formdetail;
    /**
     * Popup for photo cells, created in the 6002/6102/default branches of
     * CellOnclickLisener6001_6002_6101_6102. The bt_send and bt_call branches call dismiss on it,
     * so they rely on an earlier click having opened it.
     */
    private SelectPicPopupWindow menuWindow;

    /**
     * Department text shown after the user name in the header until initData replaces it with the
     * server's org short name.
     */
    private String depart;
    //日期
    private String bfDate;
    //周
    private String dayWeek;
    /**
     * Outer container; when isWaterSecurity is 1 it gets a watermark background carrying the
     * current user name.
     */
    private LinearLayout llContainer;

    //中间view
    private LinearLayout containerView;

    //Handle流事件的参数实体
    private EventApiParameters mEventApiParameters;

    private INetWorkManager netWorkManager;

    /**
     * Edited fields sent as editFields by save(), commit() and modify(). Create mode starts it
     * empty; initData replaces it with the server's list. addEditFields and Search413 merge
     * entries by key, ignoring case, so each key appears once per merge.
     */
    private List<EditField> EditFileds;

    /**
     * Filled by the form container's initData and read by key in onFormClick,
     * onSubTableContentChanged, Search413 and sendFormEvent; every value is cast to FieldItem.
     */
    private Map<String, Object> fieldMap;//Handler返回的字段集合合,保存具备特殊事件的字段集合

    /**
     * Cell controls keyed by field id, such as SelectPhoto6001_6002_6101_6102 or AudioSelect4002;
     * SaveFiles, checkImageSelect and the photo listener look cells up here by
     * FieldItem.getFieldId().
     */
    private HashMap<String, Object> formMap;//将用户输入的字段生成控件时，可控对象保存，以便以后找到需要的控件，为Handler回传控件的内容
    /**
     * Created on the first form event and reused; dismissFormEventDialog hides it once
     * sendFormEvent gets any answer.
     */
    private LoadingDialog mProgressDialog;
    /**
     * Both ids are only copied into EventApiParameters for the gateway event call.
     */
    private String app_version_id;
    private String parentAppId;

    //需要随缩放改变字号的控件
    private List<CheckBox> list_cbsize;
    private List<ComboBox> list_comboboxsize;
    private List<EditText> list_etsize;
    private List<TextView> list_tvsize;
    private List<RadioButton> list_rbsize;

    //存放所有ComboBox的集合
    private ArrayList<ComboBox> mComboBoxList;
    /**
     * Result holder passed to the container; its result is set to a fresh DocInfoDes before each
     * form build, and addEditFields and Search413 push the edit list into it.
     */
    private DocResultInfo mDocResultInfo;

    private EditField editCurrent = null;
    /**
     * Template parsed by FormExtensionDao; when it is null or has no regions, initView toasts and
     * returns before adding buttons.
     */
    private InfoTab tab;

    /**
     * Config string chosen in initView. SaveFiles also uses it as the upload formId and as the
     * prefix of each upload uniqueId (template + fieldId).
     */
    private String template;

    private String op_option;

    /**
     * Request code for the sub-table row editor; its result codes 200, 300 and 400 mean add,
     * update and delete a row in onActivityResult.
     */
    public static final int JSONCODE = 100;
    /**
     * Row templates saved by the sub-table click listeners, then parsed again in AddSubTableRation
     * and SubTableUpdate to render the returned row.
     */
    private String editRowTemplateExample;
    private String viewRowTemplateExample;
    public static final String EDITROWTEMPLATEEXAMPLE = "editrowtemplateexample";
    public static final String VIEWROWTEMPLATEEXAMPLE = "viewRowTemplateExample";
    public static final String EDITEXTRAJSON = "edit_json";
    public static final String VIEWEXTRAJSON = "view_json";
    public static final String SUBTABLECLICKFLAG = "subtableclickflag";

    /**
     * View whose opinion, photo or position result is pending; onActivityResult writes the
     * returned text to it and updates the EditField held in its tag.
     */
    private View mClickView = null;

    /**
     * Sub-table header or row view and its region, remembered at click time so the JSONCODE result
     * can re-render the right place.
     */
    View CurrentClickview = null;
    InfoRegion CurrentRegionHasTable = null;

    /**
     * Maps each temp camera file path to the FieldItem that asked for it; the 10003 result looks
     * up the item with the current imageFilePath.
     */
    private Map<String, Object> imageParme = new HashMap<String, Object>();
    private ICallCheckUserListener iCallCheckUserListener;
    /**
     * Path of the last camera capture; a new capture overwrites it, so only one pending capture
     * can be matched.
     */
    private String imageFilePath;

    /**
     * TextView holding the selected people or department ids for the picker opened by
     * iCallCheckUserListener.
     */
    TextView currentEditTextView = null;
    private String day_createviewConfig;
    private String week_createview;
    private String month_createview;
    private String any_createview;

    private String day_detailviewConfig;
    private String week_detailviewConfig;
    private String month_detailviewConfig;
    private String any_detailviewConfig;

    /**
     * Item for which the system video picker (request 11) was opened; read when that result comes
     * back.
     */
    private FieldItem currentEditTextViewItem;
    /**
     * isCreate comes from the "edit" extra and isModify from "modify"; create shows draft and
     * submit buttons and skips initData, while modify adds an update button to a loaded brief.
     */
    private boolean isCreate;
    private boolean isModify;
    private String bfId;
    /**
     * 0 day, 1 week, 2 month, any other value free-form; it picks the title, the template pair and
     * bfTheme/bfType.
     */
    private int intOptionType = 0;
    /**
     * 0 selects the detail-view template, any other value the create-view template.
     */
    private int purpose = 0;
    private String appId;
    private Dics tempDics =  new Dics();
    SelectPoisition7001 currentPosition = null;
    /**
     * 1 only when the include-security extra is exactly "1", else 0; sent as a string to the
     * sub-table editor.
     */
    private int isWaterSecurity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The collections are created before initView because initView hands them to the form
        // container, which fills them while building views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brief_module_detail);

        formMap = new HashMap<>();
        mComboBoxList = new ArrayList<ComboBox>();

        list_tvsize = new ArrayList<TextView>();
        list_etsize = new ArrayList<EditText>();
        list_rbsize = new ArrayList<RadioButton>();
        list_cbsize = new ArrayList<CheckBox>();
        list_comboboxsize = new ArrayList<ComboBox>();

        parentAppId = getIntent().getStringExtra("parentAppId");
        app_version_id = getIntent().getStringExtra("app_version_id");

        mDocResultInfo = new DocResultInfo();
        bfId = getIntent().getStringExtra("bfId");
        appId = getIntent().getStringExtra("app_id");
        bfDate = getIntent().getStringExtra("bfDate");

        depart = getIntent().getStringExtra("depart");
        dayWeek = getIntent().getStringExtra("dayWeek");

        intOptionType = getIntent().getIntExtra("intOptionType", 0);
        purpose = getIntent().getIntExtra("purpose", 0);
        day_createviewConfig = getIntent().getStringExtra("com_briefing_mobileconfig_day_createview_config");
        day_detailviewConfig = getIntent().getStringExtra("com_briefing_mobileconfig_day_detailview_config");
        week_createview = getIntent().getStringExtra("com_briefing_mobileconfig_week_createview_config");
        week_detailviewConfig = getIntent().getStringExtra("com_briefing_mobileconfig_week_detailview_config");
        month_createview = getIntent().getStringExtra("com_briefing_mobileconfig_month_createview_config");
        month_detailviewConfig = getIntent().getStringExtra("com_briefing_mobileconfig_month_detailview_config");
        any_createview = getIntent().getStringExtra("com_briefing_mobileconfig_any_createview_config");
        any_detailviewConfig = getIntent().getStringExtra("com_briefing_mobileconfig_any_detailview_config");


        includeSecurity = getIntent().getStringExtra("com_briefing_mobileconfig_include_security");
        // Only the exact value "1" turns on the watermark; null, empty or any other value leaves
        // it off.
        if (!TextUtils.isEmpty(includeSecurity) && includeSecurity.equals("1")) {
            isWaterSecurity = 1;
        }

        isCreate = getIntent().getBooleanExtra("edit", false);
        isModify = getIntent().getBooleanExtra("modify", false);
        // initView must run before initData: the server response uses tab, the header views and
        // the container set up there.
        initView();

        if (!isCreate) {
            initData();
        }
    }

    /**
     * Picks the template, registers every container listener and, in create mode, builds the form
     * at once. It then adds the bottom buttons for create or modify and shows the history bar only
     * for an existing brief.
     */
    private void initView() {
        ivMore = findViewById(R.id.iv_more);
        ivMore.setVisibility(View.GONE);

        titleLeftButton = findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleName = findViewById(R.id.title_name);
        switch (intOptionType) {
            case 1:
                titleName.setText("周报");
                break;
            case 2:
                titleName.setText("月报");
                break;
            case 3:
                titleName.setText("随心报");
                break;
            default:
                titleName.setText("日报");
                break;
        }

        tvTime = findViewById(R.id.tv_time);
        tvName = findViewById(R.id.tv_name);

        // Header from the intent extras; initData overwrites both lines with the server's date,
        // weekday, name and org.
        tvTime.setText(bfDate + dayWeek);
        tvName.setText(OAConText.getInstance(this).UserName + " " + depart);

        divider = findViewById(R.id.divider);
        llBottomButton = findViewById(R.id.ll_bottom_button);
        mLinearlayout_formdetail = findViewById(R.id.linearlayout_formdetail);
        llContainer = findViewById(R.id.ll_container);
        if (isWaterSecurity == 1) {
            List<String> waterList = new ArrayList<String>();
            waterList.add(OAConText.getInstance(this).UserName);
            llContainer.setBackgroundDrawable(new WaterMarkBg(this, waterList, -30, 14));

        }
        // The form cells compare values with the OA user name, set here as the other form screens do.
        ComponentInit.getInstance().setOAUserName(PreferenceUtils.getOAUserName(this));
        FormExtensionDao mFormExtensionDao = new FormExtensionDao(BriefDetailModuleActivity.this);

        // Example: intOptionType 1 with purpose 0 selects week_detailviewConfig, and with purpose
        // 1 week_createview; 3 or any other value falls to the free-form pair.
        switch (intOptionType) {
            case 0:
                template = purpose == 0 ? day_detailviewConfig : day_createviewConfig;
                break;
            case 1:
                template = purpose == 0 ? week_detailviewConfig : week_createview;
                break;
            case 2:
                template = purpose == 0 ? month_detailviewConfig : month_createview;
                break;
            default:
                template = purpose == 0 ? any_detailviewConfig : any_createview;
                break;
        }

        // Opens the address-book picker for people or department fields, but only in create or
        // modify mode; in read-only view a click does nothing. An unknown choose way leaves the
        // mode null and the title empty.
        iCallCheckUserListener = new ICallCheckUserListener() {

            @Override
            public void getCheckUserListener(View checkview, IChooseWay mChooseWay, Choose mChoose) {

                if (isCreate || isModify) {
                    currentEditTextView = (TextView) checkview;

                    String title = "";
                    ChooseWay two = null;
                    ChooseWayEnum one;
                    switch (mChooseWay) {

                        case PEOPLECHOOSE:
                            one = ChooseWayEnum.PEOPLECHOOSE;
                            title = "人员选择";
                            break;
                        case DEPARTMENTCHOOSE:
                            one = ChooseWayEnum.DEPARTMENTCHOOSE;
                            title = "部门选择";
                            break;
                        default:
                            one = null;
                            break;
                    }

                    switch (mChoose) {
                        case SINGLE_CHOOSE:
                            two = ChooseWay.SINGLE_CHOOSE;
                            break;
                        case MORE_CHOOSE:
                            two = ChooseWay.MORE_CHOOSE;
                            break;
                        default:
                            break;
                    }


                    // The current text is passed as the already-checked ids so the picker opens
                    // with the existing selection.
                    String check_all_user_ids = currentEditTextView.getText().toString();
                    BookInit.getInstance().setCallCheckUserListener(BriefDetailModuleActivity.this, one, two, ChooseTreeHierarchy.HIERARCHY,
                            ChooseSystemBook.ADDRESSBOOK, title, true, null, check_all_user_ids, new CallCheckAllUserListener() {

                                @Override
                                public void checkAll(ArrayList<SYS_User> checkAllUser, ArrayList<SYS_Department> checkAllDepartment) {
                                    ArrayList<AuthorInfo> authorList = new ArrayList<AuthorInfo>();


                                    // Users win: departments are used only when no user came back,
                                    // with the department code stored as the user id. If neither
                                    // list has entries the field is left unchanged.
                                    if (checkAllUser != null && checkAllUser.size() != 0) {
                                        for (SYS_User sysUser : checkAllUser) {
                                            AuthorInfo author = new AuthorInfo();
                                            author.setUserId(sysUser.getUserId());
                                            author.setUserName(sysUser.getFullName());
                                            author.setLoginName(sysUser.getLogin_name());
                                            authorList.add(author);
                                        }
                                        mLinearlayout_formdetail.callHandle_doAction_hasAuthor(authorList, currentEditTextView);
                                    } else if (checkAllDepartment != null && checkAllDepartment.size() != 0) {
                                        for (SYS_Department department : checkAllDepartment) {
                                            AuthorInfo author = new AuthorInfo();
                                            author.setUserId(department.getDepartmentCode());
                                            author.setUserName(department.getFullName());
                                            authorList.add(author);
                                        }
                                        mLinearlayout_formdetail.callHandle_doAction_hasAuthor(authorList, currentEditTextView);
                                    }
                                }
                            });
                }
            }
        };

        mLinearlayout_formdetail.setFormMap(formMap);

        // ComponentInit is a shared singleton, so this screen replaces any earlier listener
        // registered there by another form screen.
        ComponentInit.getInstance().setmISelectPoisitionListener(this);

        mLinearlayout_formdetail.setmComboBoxList(mComboBoxList);
        mLinearlayout_formdetail.setmCellOnclickLisener6001_6002_6101_6102(new CellOnclickLisener6001_6002_6101_6102());
        mLinearlayout_formdetail.setmCellOnclickLisener2004(new CellOnclickLisener2004());
        mLinearlayout_formdetail.setmCellOnclickLisener(new CellOnclickLisener2001());
        mLinearlayout_formdetail.setFormMap(formMap);
        mLinearlayout_formdetail.setmPositionOnclickLisener(new FormPositionOnClickListener());
        // The same global form callback is fetched again in onActivityResult to fire onFormClick
        // after an opinion is entered.
        ComponentInit.getInstance().setmCallbackFormListener(this);
        // New-row click: opens the row editor with the region's templates and remembers them, the
        // view and the region, because the JSONCODE result only carries a result code.
        mLinearlayout_formdetail.setmSubFormOnclickLisener(new SubFormOnclickLisener() {
            @Override
            public void onClick(InfoRegion RegionHasTable, View v, String editRowTemplateExample, String viewRowTemplateExample) {
                Intent ints = new Intent(BriefDetailModuleActivity.this, StartDetailSecondActivity.class);
                ints.putExtra(EDITEXTRAJSON, editRowTemplateExample);
                ints.putExtra(VIEWEXTRAJSON, viewRowTemplateExample);
                ints.putExtra("app_id", appId);
                ints.putExtra("com_workflow_mobileconfig_include_security", isWaterSecurity+"");
                BriefDetailModuleActivity.this.editRowTemplateExample = editRowTemplateExample;
                BriefDetailModuleActivity.this.viewRowTemplateExample = viewRowTemplateExample;
                CurrentClickview = v;
                CurrentRegionHasTable = RegionHasTable;
                startActivityForResult(ints, JSONCODE);
            }
        });
        // Row click: only table regions with table info and a non-empty edit template open the
        // editor; other regions ignore the click.
        mLinearlayout_formdetail.setmSubFormRowOnclickLisener(new SubFormRowOnclickLisener() {
            @Override
            public void onClick(InfoRegion RegionHasTable, View v, String editRowTemplateExample, String viewRowTemplateExample, EditSubForm.Row row, int RowIndex) {
                if (RegionHasTable.isTable()) {//非法内容子表过滤
                    if (RegionHasTable.getTableInfo() != null) {
                        if (TextUtils.isEmpty(editRowTemplateExample)) {
                            return;
                        }
                        Intent ints = new Intent(BriefDetailModuleActivity.this, StartDetailSecondActivity.class);
                        Bundle bund = new Bundle();
                        bund.putString(SUBTABLECLICKFLAG, SUBTABLECLICKFLAG);
                        bund.putString(EDITROWTEMPLATEEXAMPLE, BriefDetailModuleActivity.this.editRowTemplateExample);
                        bund.putString(VIEWROWTEMPLATEEXAMPLE, BriefDetailModuleActivity.this.viewRowTemplateExample);
                        ints.putExtra(EDITEXTRAJSON, BriefDetailModuleActivity.this.editRowTemplateExample);
                        ints.putExtra(VIEWEXTRAJSON, BriefDetailModuleActivity.this.viewRowTemplateExample);
                        ints.putExtra("app_id", appId);
                        ints.putExtra("com_workflow_mobileconfig_include_security", isWaterSecurity+"");
                        ints.putExtras(bund);

                        //子表是否可编辑
                        ints.putExtra("isEditable", RegionHasTable.getTableInfo().editable);

                        // The row and its index are kept in EditSubForm's static state;
                        // SubTableUpdate and the delete result read the index back to find this
                        // row.
                        EditSubForm.setCurrentSubFormEditRow(row);
                        EditSubForm.setCurrentSubFormEditRowIndex(RowIndex);
                        BriefDetailModuleActivity.this.editRowTemplateExample = editRowTemplateExample;
                        BriefDetailModuleActivity.this.viewRowTemplateExample = viewRowTemplateExample;
                        CurrentClickview = v;
                        CurrentRegionHasTable = RegionHasTable;
                        startActivityForResult(ints, JSONCODE);

                    }
                }
            }
        });

        // Extension files reported by the container are stored locally through
        // FormExtensionFilesDao.
        mLinearlayout_formdetail.setmHTSaveFormExtensionFiles(new HTSaveFormExtensionFiles() {
            @Override
            public void saveFormExtension(FormExtensionFiles mFormExtensionFiles) {
                FormExtensionFilesDao mFormExtensionFilesDao = new FormExtensionFilesDao(BriefDetailModuleActivity.this);
                mFormExtensionFilesDao.saveExtensionFilesJava(mFormExtensionFiles);


            }
        });

        mLinearlayout_formdetail.setmIntentPhone(new ICellOnclick6102() {

            @Override
            public void onClick(View v) {
            }

            @Override
            public <T> void onClick(View v, T t) {
                // t is the map of preview arguments built by the cell; it is passed on as the
                // preview activity's extras.
                ActivityUnit.switchTo(BriefDetailModuleActivity.this, PhotoPreviewActivity.class, (Map<String, Object>) t);
            }
        });


        mLinearlayout_formdetail.setmCellOnclickLisener4002_4101(new ICellOnclick6102() {

            private FieldItem item;
            private SelectPicPopupWindow menuWindow;
            private MediaRecorderWindow mMediaRecorderWindow;

            @Override
            public <T> void onClick(final View v, T t) {

                // Inputs 4001, 4002, 4101 and 4102 get the audio menu; every other input gets the
                // video menu. The popup's own button clicks come back to onClick(View) below with
                // item still set.
                item = (FieldItem) t;

                menuWindow = new SelectPicPopupWindow(BriefDetailModuleActivity.this, this);
                if (item.getInput().equals("4001") || item.getInput().equals("4002") || item.getInput().equals("4101") || item.getInput().equals("4102")) {

                    //  录制4002
                    menuWindow.setFromAudio(item.getInput());
                } else {

                    menuWindow.setFromVideo();
                }
                menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.bt_call) {

                    //  录音
                    if (menuWindow.isShowing()) {
                        menuWindow.dismiss();
                    }

                    mMediaRecorderWindow = new MediaRecorderWindow(BriefDetailModuleActivity.this);
                    mMediaRecorderWindow.setmIMediaRecorederListener(new MediaRecorderWindow.IMediaRecorederListener() {

                        @Override
                        public void getMdeiaRecorederFilePath(String filePath, long times) {

                            if (mMediaRecorderWindow.isShowing()) {
                                mMediaRecorderWindow.dismiss();

                            }
                            // The name keeps the leading slash: "/x/rec/a.amr" gives "/a.amr".
                            FilePickerMusic entity = new FilePickerMusic(filePath.substring(filePath.lastIndexOf("/")), filePath, "", "", 0L, 0L);

                            Resources res = BriefDetailModuleActivity.this.getResources();

                            entity.setType(1);
                            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.icon_tape_preview);
                            // A fixed tape icon is cached under the file path as the preview image
                            // for the recording.
                            BitmapFactoryUtil.get().addBitmap(filePath, bitmap);

                            // File id is the field id, the key under which the AudioSelect4002
                            // cell sits in formMap; the cast requires that cell type.
                            entity.setFile_id(item.getFieldId());
                            entity.setItem_workflow(item);

                            entity.setDuration(times);

                            ArrayList<FilePickerMusic> list = new ArrayList<FilePickerMusic>();
                            list.add(entity);

                            ((AudioSelect4002) mLinearlayout_formdetail.getFormMap().get(entity.getFile_id()))
                                    .updateAudioVideo(BriefDetailModuleActivity.this, list, 0);
                        }
                    });

                    mMediaRecorderWindow.show(mLinearlayout_formdetail);

                } else if (v.getId() == R.id.bt_send) {//  选择本地的声音

                    if (menuWindow.isShowing()) {
                        menuWindow.dismiss();
                    }
                    Intent ti = new Intent(BriefDetailModuleActivity.this, FilePickerActivity.class);
                    ti.putExtra("item", item);
                    ti.putExtra("type", item.getInput());
                    startActivityForResult(ti, 10);

                } else if (v.getId() == R.id.bt_save) {//保存
                    if (menuWindow.isShowing()) {
                        menuWindow.dismiss();
                    }
                }
            }
        });


        mLinearlayout_formdetail.setmScrollViewListener(this);
        mLinearlayout_formdetail.setList_cbsize(list_cbsize);
        mLinearlayout_formdetail.setList_comboboxsize(list_comboboxsize);
        mLinearlayout_formdetail.setList_etsize(list_etsize);
        mLinearlayout_formdetail.setList_tvsize(list_tvsize);
        mLinearlayout_formdetail.setList_rbsize(list_rbsize);
        mLinearlayout_formdetail.setICallCheckUserListener(iCallCheckUserListener);
        mLinearlayout_formdetail.setmISearch413(new Search413());
        // Audio/video cells: the popup's bt_call records audio, bt_send picks a file, bt_save only
        // closes the popup.
        mLinearlayout_formdetail.setmCellOnclickLisener4002_4101(new ICellOnclick6102() {

            private FieldItem item;
            private SelectPicPopupWindow menuWindow;
            private MediaRecorderWindow mMediaRecorderWindow;

            @Override
            public <T> void onClick(final View v, T t) {

                // item is kept in the listener so the later popup button click, which arrives
                // without it, knows which field to fill.
                item = (FieldItem) t;

                menuWindow = new SelectPicPopupWindow(BriefDetailModuleActivity.this, this);
                if (item.getInput().equals("4001") || item.getInput().equals("4002") || item.getInput().equals("4101") || item.getInput().equals("4102")) {

                    //  录制4002
                    menuWindow.setFromAudio(item.getInput());
                } else {

                    menuWindow.setFromVideo();
                }
                menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 1, 1);
            }

            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.bt_call) {

                    //  录音
                    if (menuWindow.isShowing()) {
                        menuWindow.dismiss();
                    }

                    mMediaRecorderWindow = new MediaRecorderWindow(BriefDetailModuleActivity.this);
                    mMediaRecorderWindow.setmIMediaRecorederListener(new MediaRecorderWindow.IMediaRecorederListener() {

                        @Override
                        public void getMdeiaRecorederFilePath(String filePath, long times) {

                            if (mMediaRecorderWindow.isShowing()) {
                                mMediaRecorderWindow.dismiss();

                            }
                            // Recorded audio becomes a single FilePickerMusic of type 1 with its
                            // duration in the milliseconds the recorder reports, and replaces the
                            // list shown in the field's AudioSelect4002 cell.
                            FilePickerMusic entity = new FilePickerMusic(filePath.substring(filePath.lastIndexOf("/")), filePath, "", "", 0L, 0L);

                            Resources res = BriefDetailModuleActivity.this.getResources();

                            entity.setType(1);
                            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.icon_tape_preview);
                            BitmapFactoryUtil.get().addBitmap(filePath, bitmap);

                            entity.setFile_id(item.getFieldId());
                            entity.setItem_workflow(item);

                            entity.setDuration(times);

                            ArrayList<FilePickerMusic> list = new ArrayList<FilePickerMusic>();
                            list.add(entity);

                            ((AudioSelect4002) mLinearlayout_formdetail.getFormMap().get(entity.getFile_id()))
                                    .updateAudioVideo(BriefDetailModuleActivity.this, list, 0);
                        }
                    });

                    mMediaRecorderWindow.show(mLinearlayout_formdetail);

                } else if (v.getId() == R.id.bt_send) {//  选择本地的文件

                    if (menuWindow.isShowing()) {
                        menuWindow.dismiss();
                    }
                    // Video inputs 5101 and 5102 use the system chooser (request 11) and remember
                    // the item in currentEditTextViewItem. Every other input uses
                    // FilePickerActivity (request 10), which returns the item inside its result
                    // list.
                    if (item.getInput().equals("5101") || item.getInput().equals("5102")) {

                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        Intent wrapperIntent = Intent.createChooser(intent, "请选择视频");

                        currentEditTextViewItem = item;
                        startActivityForResult(wrapperIntent, 11);

                    } else {

                        Intent ti = new Intent(BriefDetailModuleActivity.this, FilePickerActivity.class);
                        ti.putExtra("item", item);
                        ti.putExtra("type", item.getInput());
                        startActivityForResult(ti, 10);
                    }
                } else if (v.getId() == R.id.bt_save) {//保存

                    if (menuWindow.isShowing()) {
                        menuWindow.dismiss();
                    }
                }
            }
        });

        // Parsing happens after all listeners are set, so a bad template still leaves a wired but
        // empty container.
        tab = mFormExtensionDao.getTabInfoObject(template);
        if (tab == null || tab.regions == null) {
            ToastInfo mToastInfoLoading = ToastInfo.getInstance(BriefDetailModuleActivity.this);
            mToastInfoLoading.setText("模板格式数据异常，请重新进入。");
            mToastInfoLoading.show(Toast.LENGTH_SHORT);
            return;
        }


        if (isCreate) {
            DocInfoDes tempDocInfoDes = new DocInfoDes();
            mDocResultInfo.setResult(tempDocInfoDes);
            EditFileds = new ArrayList<EditField>();
            fieldMap = new HashMap<>();
            // Draft written by save() under the same bfDate; empty means no draft for this date.
            String caogao = PreferenceUtils.getRiBaoCaoGao(bfDate);

            if(!TextUtils.isEmpty(caogao)){
                Map<String, Object> data = JSON.parseObject(caogao, Map.class);
                BriefCaoGaoRoot briefDetailRoot = JSON.parseObject(caogao, BriefCaoGaoRoot.class);
                //用草稿中的值填充模板字段
                for(EditField editField:briefDetailRoot.getEditFields()){
                    // Each draft field's value goes into every template item with the same key
                    // (case-sensitive match), so the form is built showing the draft values.
                    for (InfoRegion mInfoRegion : tab.regions) {
                        for (FieldItem item : mInfoRegion.getFieldItems()) {
                            if(item.getKey().equals(editField.getKey())){
                                item.setValue(editField.getValue());
                            }
                        }
                    }
                }
            }
            mLinearlayout_formdetail.initData(false, true, true, tab, mDocResultInfo, currentEditTextView, EditFileds, fieldMap, "", 1, 1, null);
        }


        // Width 0 with weight 1 splits the bar evenly: two buttons in create mode each take half,
        // the single modify button takes all of it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        if (isCreate) {

            //创建草稿按钮
            TextView mTextViewDreaf = new TextView(getApplicationContext());
            mTextViewDreaf.setText("存草稿");
            mTextViewDreaf.setGravity(Gravity.CENTER);
            mTextViewDreaf.setLayoutParams(layoutParams);
            mTextViewDreaf.setTextColor(Color.BLACK);
            mTextViewDreaf.setBackgroundColor(Color.WHITE);
            mTextViewDreaf.setTextSize(16f);

            //创建提交按钮
            TextView mTextViewCommit = new TextView(getApplicationContext());
            mTextViewCommit.setText("提交");
            mTextViewCommit.setGravity(Gravity.CENTER);
            mTextViewCommit.setLayoutParams(layoutParams);
            mTextViewCommit.setTextColor(Color.WHITE);
            mTextViewCommit.setBackgroundColor(Color.parseColor("#297BFB"));
            mTextViewCommit.setTextSize(16f);

            llBottomButton.addView(mTextViewDreaf);
            llBottomButton.addView(mTextViewCommit);
            llBottomButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            // Draft keeps values on the device only and skips the required-field check; submit
            // validates and posts to the server.
            mTextViewDreaf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            mTextViewCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commit();
                }
            });
        }

        if (isModify) {
            //创建修改按钮
            TextView mTextViewCommit = new TextView(getApplicationContext());
            mTextViewCommit.setText("修改日报");
            mTextViewCommit.setGravity(Gravity.CENTER);
            mTextViewCommit.setLayoutParams(layoutParams);
            mTextViewCommit.setTextColor(getResources().getColor(R.color.ht_title_text_color));
            mTextViewCommit.setBackgroundColor(getResources().getColor(R.color.windowbackgroundcolor));
            mTextViewCommit.setTextSize(16f);

            llBottomButton.addView(mTextViewCommit);
            llBottomButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            mTextViewCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modify();
                }
            });
        }

        tvSubmitTime = findViewById(R.id.tv_submit_time);
        tvModifyTime = findViewById(R.id.tv_modify_time);
        llHistory = findViewById(R.id.ll_history);
        // A new brief has no submit or modify time yet, so the history bar is hidden.
        if (isCreate) {
            llHistory.setVisibility(View.GONE);
        }else{
            llHistory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts appId, userId and bfId to briefing/detail. The response fills the header and history
     * times, loads the stored edit fields into the template with PutDataToTabInfo and builds the
     * form; a failed call only prints.
     */
    private void initData() {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("userId", OAConText.getInstance(this).UserID);
        params.put("bfId", bfId);
        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "briefing/detail", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                System.out.print("failed");
            }

            @Override
            public void onResponse(String s, int i) {
                BriefDetailRoot briefDetailRoot = JSONObject.parseObject(s, BriefDetailRoot.class);
                Briefing briefing = briefDetailRoot.getResult().getBriefing();
                // With no briefing in the reply the form is not built and the header keeps the
                // intent values.
                if (briefing != null) {
                    tvTime.setText(DateUtil.dateStr6(briefing.getBfDate()) + briefing.getDayWeek());
                    tvName.setText(briefing.getUserName() + " " + briefing.getOrgShortname());
                    tvSubmitTime.setText(DateUtil.dateStr4(briefing.getSubmitTime()) + "提交");
                    tvModifyTime.setText(DateUtil.dateStr4(briefing.getModifyTime()) + "修改");

                    DocInfoDes tempDocInfoDes = new DocInfoDes();
                    mDocResultInfo.setResult(tempDocInfoDes);
                    EditFileds = briefDetailRoot.getResult().getEditFields();
                    fieldMap = new HashMap<>();
                    mLinearlayout_formdetail.PutDataToTabInfo(tab, EditFileds, isModify);
                    // includeSecurity, when present, must be an integer string, since
                    // Integer.parseInt throws otherwise; absent or empty gives 0.
                    int security = TextUtils.isEmpty(includeSecurity) ? 0 : Integer.parseInt(includeSecurity);
                    mLinearlayout_formdetail.initData(false, true, true, tab, mDocResultInfo, null, EditFileds, fieldMap, "", 1, security, null);
                }
            }
        });
    }

    /**
     * Validates required fields, shows the loading dialog and posts the same parameters as commit
     * to briefing/update; on success the list is told to refresh and the screen closes.
     */
    private void modify() {
        if(!mustCheck()){
            return;
        }
        showDialog();
        Map<String, Object> params = getObjectParamsMap();

        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "briefing/update", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                System.out.print("failed");
            }

            @Override
            public void onResponse(String s, int i) {
                dismissDialog();
                JSONObject jsonObject = JSONObject.parseObject(s);
                if(jsonObject!=null){
                    // code must be the JSON number 200, which fastjson returns as an Integer; any
                    // other code shows the server's message and keeps the screen open.
                    if(jsonObject.get("code")!=null&&jsonObject.get("code").equals(200)){
                        ToastUtils.showToast(BriefDetailModuleActivity.this,"简报修改成功");
                        // "refreshBrief" is posted on the default EventBus so any subscriber
                        // holding the brief list can reload it.
                        EventBus.getDefault().post("refreshBrief");
                        BriefDetailModuleActivity.this.finish();
                    }else{
                        ToastUtils.showToast(BriefDetailModuleActivity.this,jsonObject.get("message").toString());
                    }
                }
            }
        });
    }

    /**
     * Shared by save(), commit() and modify(). Example: intOptionType 1 gives bfTheme "个人工作简报（周）"
     * and bfType "1"; afterSumit and actionFlag are always "0". EditFileds is put in as the live
     * list.
     */
    private Map<String, Object> getObjectParamsMap() {
        Map<String, Object> params = new HashMap<>();
        params.put("bfId",bfId);
        params.put("appId",appId);
        params.put("userId",OAConText.getInstance(this).UserID);
        String theme = null;
        switch (intOptionType){
            case 0:
                theme = "个人工作简报（日）";
                break;
            case 1:
                theme = "个人工作简报（周）";
                break;
            case 2:
                theme ="个人工作简报（月）";
                break;
            default:
                theme = "个人工作简报（随心）";
                break;
        }
        params.put("bfTheme",theme);
        params.put("bfDate",bfDate);
        params.put("bfType",intOptionType+"");
        params.put("afterSumit","0");
        params.put("actionFlag","0");
        params.put("editFields",EditFileds);
        return params;
    }

    /**
     * Checks required fields, queues uploads for local files, then posts to briefing/save. An
     * exception from SaveFiles is only printed, so the save request is still sent.
     */
    private void commit() {
        if(!mustCheck()){
            return;
        }
        showDialog();
        if(formMap.size()>0){
            try {
                SaveFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> params = getObjectParamsMap();

        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "briefing/save", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                System.out.print("failed");
            }

            @Override
            public void onResponse(String s, int i) {
                dismissDialog();
                JSONObject jsonObject = JSONObject.parseObject(s);
                if(jsonObject!=null){
                    if(jsonObject.get("code")!=null&&jsonObject.get("code").equals(200)){

                        ToastUtils.showToast(BriefDetailModuleActivity.this,"简报保存成功");
                        EventBus.getDefault().post("refreshBrief");
                        BriefDetailModuleActivity.this.finish();
                    }else{
                        ToastUtils.showToast(BriefDetailModuleActivity.this,jsonObject.get("message").toString());
                    }
                }
            }
        });
    }

    /**
     * Returns false at the first required field with a null or empty value, after asking the
     * container to switch to that field's input and toasting its name. It then checks sub-tables.
     */
    private boolean mustCheck(){

        EditFieldList result = EditFieldList.getInstance();
        for (int l = 0; l < result.getList().size(); l++) {
            if(result.getList().get(l).getValue()==null||result.getList().get(l).getValue().equals("")){
                mLinearlayout_formdetail.switchInputType(result.getList().get(l).getInput(), result.getList().get(l).getKey());
                Toast.makeText(BriefDetailModuleActivity.this, "必填字段 " + result.getList().get(l).getNameDesc() + "尚未填写！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }


        // TableInfoList keeps parallel lists: index i of infoList, dataList and regionList
        // describe the same sub-table. A required one fails when it has no data, no rows or no
        // valid rows.
        TableInfoList tablelist = TableInfoList.getInstance();
        for (int i = 0; i < tablelist.getInfoList().size(); i++) {
            if(tablelist.getInfoList().get(i)!=null){
                if(tablelist.getInfoList().get(i).mustInput){
                    if(tablelist.getDataList().get(i)==null
                            || tablelist.getDataList().get(i).getRows()==null
                            || tablelist.getDataList().get(i).getRows().size()==0
                            || tablelist.getRegionList().get(i).getValidTableDataCount() == 0){
                        Toast.makeText(BriefDetailModuleActivity.this, "子表单 " + tablelist.getInfoList().get(i).tableName + " 尚未填写！", Toast.LENGTH_SHORT).show();
                        return false;
                    }


                }

            }
        }

        return true;
    }

    /**
     * Stores the same parameter map commit would send, as JSON under bfDate, and closes; the next
     * create on that date reads it back in initView.
     */
    private void save() {
        String jsonString = JSON.toJSONString(getObjectParamsMap());

        PreferenceUtils.saveRiBaoCaoGao(bfDate,jsonString);

        this.finish();
    }


    /**
     * Two passes over formMap. The first builds one upload descriptor for each photo or audio cell
     * that has at least one local file. The second creates an upload task for each such file with
     * the same uniqueId (template + fieldId), so tasks match their descriptor.
     */
    public void SaveFiles() {


        SaveBigFileExtFields mSaveBigFileExtFields = new SaveBigFileExtFields();
        mSaveBigFileExtFields.appId = appId;
        mSaveBigFileExtFields.formId = template;
        mSaveBigFileExtFields.userId = OAConText.getInstance(this).UserID;
        mSaveBigFileExtFields.editFields = new ArrayList<SaveBigFileEditFieldsList>();
        if (formMap.size() > 0) {
            Set<String> keySet1 = formMap.keySet();
            for (String str : keySet1) {
                //本字段中尚未上传的文件数
                int size = 0;
                //6001和6002以及6101和6102这四种
                if (formMap.get(str) instanceof SelectPhoto6001_6002_6101_6102) {
                    SaveBigFileEditFieldsList mSaveBigFileEditFieldsList = new SaveBigFileEditFieldsList();

                    SelectPhoto6001_6002_6101_6102 tempObj = (SelectPhoto6001_6002_6101_6102) formMap.get(str);
                    mSaveBigFileEditFieldsList.key = tempObj.workflow_item.getKey();
                    mSaveBigFileEditFieldsList.extFieldType = tempObj.workflow_item.getInput();
                    mSaveBigFileEditFieldsList.dataId = tempObj.workflow_item.getDataId();
                    mSaveBigFileEditFieldsList.fieldId = str;

                    // isNet marks files already on the server; only the rest count. Example: 3
                    // photos with 1 from the server gives size 2.
                    for (PhotoModel photo : tempObj.listImgs) {
                        if (!photo.isNet()) {
                            size = size + 1;
                        }
                    }
                    // A cell with only server files gets no descriptor, as nothing needs
                    // uploading.
                    if (size == 0) {

                        continue;
                    }
                    // The count covers all files of the field, server ones included: with the 3
                    // photos above it is "3" though only 2 upload.
                    mSaveBigFileEditFieldsList.fieldFileCount = formMap.get(str) == null ? "0" : ((SelectPhoto6001_6002_6101_6102) formMap.get(str)).listImgs.size()
                            + "";

                    mSaveBigFileEditFieldsList.uniqueId = template + str;
                    mSaveBigFileExtFields.editFields.add(mSaveBigFileEditFieldsList);

                } else if (formMap.get(str) instanceof AudioSelect4002) {//4001和4002以及4101和4102这四种
                    SaveBigFileEditFieldsList mSaveBigFileEditFieldsList = new SaveBigFileEditFieldsList();

                    AudioSelect4002 tempObj = (AudioSelect4002) formMap.get(str);
                    mSaveBigFileEditFieldsList.key = tempObj.workflow_item.getKey();

                    for (FilePickerMusic audio : ((AudioSelect4002) formMap.get(str)).mListPickerAudioSelect) {
                        if (!audio.isNet()) {
                            size = size + 1;
                        }
                    }
                    if (size == 0) {

                        continue;
                    }
                    mSaveBigFileEditFieldsList.extFieldType = tempObj.workflow_item.getInput();
                    mSaveBigFileEditFieldsList.uniqueId = template + str;

                    mSaveBigFileEditFieldsList.fieldFileCount = formMap.get(str) == null ? "0" : ((AudioSelect4002) formMap.get(str)).mListPickerAudioSelect.size()
                            + "";
                    mSaveBigFileEditFieldsList.dataId = tempObj.workflow_item.getDataId();
                    mSaveBigFileEditFieldsList.fieldId = str;
                    mSaveBigFileExtFields.editFields.add(mSaveBigFileEditFieldsList);
                }


            }
        }

        // The descriptor list is handed over before any task is created, so the factory knows the
        // fields when tasks arrive.
        UploadBigFileFactory.get().setContext(this).setSaveBigFileExtField(mSaveBigFileExtFields);

        if (formMap.size() > 0) {
            Set<String> keySet1 = formMap.keySet();
            for (String str : keySet1) {
                //6001和6002以及6101和6102这四种
                if (formMap.get(str) instanceof SelectPhoto6001_6002_6101_6102) {

                    SelectPhoto6001_6002_6101_6102 tempObj = (SelectPhoto6001_6002_6101_6102) formMap.get(str);

                    for (PhotoModel photo : tempObj.listImgs) {
                        if (!photo.isNet()) {
                            UploadBigFileFactory.get().createUploadTask(photo.getOriginalPath(), "表单", "", template + str, 0);
                        }

                    }
                } else if (formMap.get(str) instanceof AudioSelect4002) {//4001和4002以及4101和4102这四种
                    for (FilePickerMusic audio : ((AudioSelect4002) formMap.get(str)).mListPickerAudioSelect) {
                        if (!audio.isNet()) {
                            // Duration is in milliseconds, so it is converted to seconds: 65400 ms
                            // becomes 65.
                            UploadBigFileFactory.get().createUploadTask(audio.getPath(), "表单", "", template + str, (int) (audio.getDuration() / 1000));//时间单位为s
                        }

                    }
                }


            }

        }

    }


    /**
     * Gallery result for a photo cell. Each picked photo is tagged with the field's item and added
     * to the cell found by field id; the callback is then cleared so later gallery picks elsewhere
     * do not land here.
     */
    @Override
    public void checkImageSelect(ArrayList<PhotoModel> mSelectedImage, Fielditems flag, FieldItem item) {
        //回调这个的话，是从图库里面选择的图片
        List<PhotoModel> new_list = new ArrayList<>();

        if (mSelectedImage != null && mSelectedImage.size() > 0) {

            for (PhotoModel photo : mSelectedImage) {
                photo.setItem_workflow(item);
                new_list.add(photo);
            }
        }

        if (formMap.get(item.getFieldId()) != null) {
            if (formMap.get(item.getFieldId()) instanceof SelectPhoto6001_6002_6101_6102) {


                ((SelectPhoto6001_6002_6101_6102) formMap.get(item.getFieldId())).updateImg(this, new_list, 1);
            }

        }

        // The bt_send branch of the photo listener sets this callback again before each gallery
        // launch.
        ComponentInit.getInstance().setmCallBackImageSelectImpJava(null);
    }

    public class FormPositionOnClickListener implements PositionOnclickListener {

        @Override
        public void onClick(SelectPoisition7001 v) {
        }
    }

    /**
     * Opinion cells open OpinionInputActivity with request 0; the returned "option" text is
     * applied to mClickView in onActivityResult.
     */
    public class CellOnclickLisener2001 implements YiJianOnclickLisener {

        @Override
        public void onClick(View v) {

            Intent ite = new Intent(BriefDetailModuleActivity.this, OpinionInputActivity.class);
            ite.putExtra("app_id", appId);
            ite.putExtra("com_workflow_mobileconfig_include_options", 0);
            startActivityForResult(ite, 0);
            mClickView = v;

        }
    }

    /**
     * Fills a lookup field from the search screen. The shown text is the result's name, while the
     * stored value depends on the input type. Linked fields listed in the result's others are
     * filled too, and all changes are merged into the edit lists and the required-field list.
     */
    public class Search413 implements ISearch413 {

        @Override
        public void getSearch(final View ev, final int intputType, final List<EditField> editFields, final DocResultInfo mDocResultInfo, final int mTabStyle) {

            ComponentInit.getInstance().setAppId(appId);
            BookInit.getInstance().setmISearchResult(new ISearchResult() {

                @Override
                public void searchResult(Dics dics) {
                    // The view is either a TextView, shown on one ellipsized line, or a ComboBox;
                    // in both cases its tag must be the EditField to update.
                    if (ev != null) {
                        if (ev instanceof TextView) {
                            TextView textShow = (TextView) ev;
                            textShow.setMaxLines(1);
                            textShow.setMaxEms(10);
                            textShow.setText(dics.name);

                            textShow.setSingleLine(true);
                            textShow.setBackgroundColor(getResources().getColor(R.color.transparent));
                            //设置结尾省略号
                            textShow.setEllipsize(TextUtils.TruncateAt.END);

                        } else if (ev instanceof ComboBox) {
                            ((ComboBox) ev).setText(dics.name);
                        }

                        String value = "";
                        // Example: for input 413 or 504 the stored value is dics.id, 414 and 505
                        // store the name, 415 and 506 the value; any other type stores "".
                        switch (intputType) {
                            case 413:
                                value = dics.id;
                                break;
                            case 414:
                            case 505:
                                value = dics.name;
                                break;
                            case 415:
                            case 506:
                                value = dics.value;
                                break;
                            case 504:
                                value = dics.id;
                                break;

                            default:
                                break;
                        }
                        EditField field = (EditField) ev.getTag();

                        field.setValue(value);
                        List<Others> others = dics.getOthers();

                        if (others != null && others.size() > 0) {

                            for (Others otherItem : dics.getOthers()) {
                                // Linked entries without a key, or whose key is not in fieldMap,
                                // are skipped.
                                if (otherItem.getKey() == null) {
                                    continue;
                                } else {

                                    FieldItem item = (FieldItem) fieldMap.get(otherItem.getKey());

                                    if (item != null) {
                                        item.setValue(otherItem.getValue());
                                        // The view is refreshed only when the item has a laid-out
                                        // control; the value is recorded in the edit list either
                                        // way.
                                        if (mLinearlayout_formdetail.hasLayoutForItem(item)) {
                                            mLinearlayout_formdetail.refreshType(Integer.parseInt(item.getInput()), item, null);
                                        }
                                        EditField child = new EditField();
                                        child.setKey(otherItem.getKey());
                                        child.setValue(otherItem.getValue());
                                        child.setFormKey(tab.formKey);
                                        child.setSign("true");
                                        // An item with an empty input type is recorded as "101".
                                        child.setInput(TextUtils.isEmpty(item.getInput()) ? "101" : item.getInput());
                                        child.setMode("1");
                                        addEditFields(child);
                                    }
                                }

                            }

                        }

                        tempDics.setId(dics.getId());
                        tempDics.setName(dics.getName());
                        tempDics.setValue(dics.getValue());

                        if (editFields == null || editFields.size() == 0) {
                            editFields.add(field);
                            EditField item = new EditField();
                            item.setKey(field.getKey());
                            item.setValue(value);
                            item.setFormKey(field.getFormKey());
                            editFields.add(item);
                        } else {

                            // Upsert by key ignoring case: an existing entry gets the new value,
                            // otherwise the field is appended.
                            boolean flag = false;
                            for (int i = 0; i < editFields.size(); i++) {
                                if (editFields.get(i).getKey().equalsIgnoreCase(field.getKey())) {
                                    editFields.get(i).setValue(value);
                                    flag = true;
                                    break;

                                }
                            }
                            if (!flag) {
                                editFields.add(field);
                            }

                            flag = false;

                            for (int i = 0; i < editFields.size(); i++) {
                                if (editFields.get(i).getKey().equalsIgnoreCase(field.getKey())) {
                                    editFields.get(i).setValue(value);
                                    flag = true;
                                    break;

                                }
                            }

                            if (!flag) {
                                EditField item = new EditField();
                                item.setKey(field.getKey());
                                item.setValue(value);
                                item.setFormKey(field.getFormKey());
                                editFields.add(item);

                            }

                        }
                        // The doc result gets the merged list with an empty dataId, unlike
                        // addEditFields, which passes tab.dataId.
                        mDocResultInfo.getResult().setEditFields(editFields, "");

                        // Every required-field entry with the same key gets the value, so
                        // mustCheck sees the lookup as filled.
                        EditFieldList result = EditFieldList.getInstance();
                        for (int l = 0; l < result.getList().size(); l++) {
                            if (result.getList().get(l).getKey().equalsIgnoreCase(((EditField) ev.getTag()).getKey())) {
                                result.getList().get(l).setValue(value);
                            }

                        }

                    }

                }
            });
        }

    }


    /**
     * Text-area style cells: the current text goes to OpinionInputActivity as "textValue", and the
     * result comes back through the request 0 option branch.
     */
    public class CellOnclickLisener2004 implements ICellOnclick6102 {


        String textValue = "";


        @Override
        public void onClick(View v) {

        }

        @Override
        public <T> void onClick(View v, T t) {
            textValue = (String) t;

            Intent ite = new Intent(BriefDetailModuleActivity.this, OpinionInputActivity.class);
            ite.putExtra("app_id", appId);
            if (v instanceof TextView) {
                ite.putExtra("textValue", ((TextView) v).getText().toString());
            }
            ite.putExtra("com_workflow_mobileconfig_include_options", "0");

            startActivityForResult(ite, 0);
            mClickView = v;

        }

    }


    /**
     * Photo cells 6001, 6002, 6101 and 6102. A click on the cell itself arrives with the item;
     * popup buttons arrive through onClick(View) and reuse mFieldItem. Button ids are tested
     * first, so popup clicks never fall into the input-type branches.
     */
    public class CellOnclickLisener6001_6002_6101_6102 implements ICellOnclick6102 {

        /**
         * Last clicked photo item; the popup is built with this listener, so its buttons need the
         * item saved here.
         */
        public FieldItem mFieldItem;

        @Override
        public void onClick(View v) {
            onClick(v, mFieldItem);
        }

        @Override
        public <T> void onClick(View v, T t) {

            FieldItem item = (FieldItem) t;
            mFieldItem = item;
            // Gallery: passes the checked photos and, as photo_number, the count of unchecked
            // ones. Example: 4 photos with 1 checked gives 3.
            if (v.getId() == R.id.bt_send) {
                Map<String, Object> args = new HashMap<String, Object>();
                //所有配置的item信息


                args.put("workflow_item", item);
                int selectCount = 0;
                ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();
                for (PhotoModel mPhotoModel : ((SelectPhoto6001_6002_6101_6102) formMap.get(item.getFieldId())).listImgs) {
                    if (mPhotoModel.isChecked()) {
                        list.add(mPhotoModel);
                        selectCount = selectCount + 1;
                    }
                }
                // Registered just before the gallery opens so checkImageSelect receives the picks.
                ComponentInit.getInstance().setmCallBackImageSelectImpJava(BriefDetailModuleActivity.this);
                args.put("album_select", list);
                args.put("photo_number", ((SelectPhoto6001_6002_6101_6102) formMap.get(item.getFieldId())).listImgs.size() - selectCount);

                ActivityUnit.switchTo(BriefDetailModuleActivity.this, PhotoSelectorActivity.class, args);

                menuWindow.dismiss();

            } else if (v.getId() == R.id.bt_call) {

                // Camera: a temp file is exposed through the package's ".fileProvider" authority,
                // and the path is mapped to the item so the 10003 result knows which cell gets the
                // photo.
                imageFilePath = FileSizeUtil.getTempPhotoFileName(OAConText.getInstance(BriefDetailModuleActivity.this).UserID, BookInit.getInstance().getPortalId(), appId);

                File mTempImageFile = new File(imageFilePath);
                Uri imageUri = FileProvider.getUriForFile(BriefDetailModuleActivity.this, getPackageName() + ".fileProvider", mTempImageFile);
                Intent open = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                open.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                imageParme.put(imageFilePath, item);
                startActivityForResult(open, 10003);

                menuWindow.dismiss();
            } else if (v.getId() == R.id.bt_save) {//保存
                menuWindow.dismiss();
            } else if (!"".equals(item.getInput().trim()) && Integer.parseInt(item.getInput().trim()) == 6001) {//6001单张图片直接拍

                // Single-photo direct capture: refuses when the cell already holds one photo.
                // Input is parsed after trimming; an empty input falls through to the last branch.
                if (((SelectPhoto6001_6002_6101_6102) formMap.get(item.getFieldId())).listImgs.size() >= 1) {
                    Toast.makeText(BriefDetailModuleActivity.this, "此处为单选，如要更换请先删除已选", Toast.LENGTH_SHORT).show();
                    return;
                }

                imageFilePath = FileSizeUtil.getTempPhotoFileName(OAConText.getInstance(BriefDetailModuleActivity.this).UserID, BookInit.getInstance().getPortalId(), appId);

                File mTempImageFile = new File(imageFilePath);

                Uri imageUri = FileProvider.getUriForFile(BriefDetailModuleActivity.this, getPackageName() + ".fileProvider", mTempImageFile);
                Intent open = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                open.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                imageParme.put(imageFilePath, item);
                startActivityForResult(open, 10003);


            } else if (!"".equals(item.getInput().trim()) && Integer.parseInt(item.getInput().trim()) == 6101) {//6101多张图片直接拍

                // Multi-photo capture stops at nine photos; 6102 below uses the same limit.
                if (((SelectPhoto6001_6002_6101_6102) formMap.get(item.getFieldId())).listImgs.size() >= 9) {
                    Toast.makeText(BriefDetailModuleActivity.this, "图片最多可以添加九张", Toast.LENGTH_SHORT).show();
                    return;
                }

                imageFilePath = FileSizeUtil.getTempPhotoFileName(OAConText.getInstance(BriefDetailModuleActivity.this).UserID, BookInit.getInstance().getPortalId(), appId);

                File mTempImageFile = new File(imageFilePath);

                Uri imageUri = FileProvider.getUriForFile(BriefDetailModuleActivity.this, getPackageName() + ".fileProvider", mTempImageFile);
                Intent open = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                open.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                imageParme.put(imageFilePath, item);

                startActivityForResult(open, 10003);

            } else if (!"".equals(item.getInput().trim()) && Integer.parseInt(item.getInput().trim()) == 6002) {//6002单张图片，弹窗选择

                // Single-photo popup input: refuses when a photo is already there, otherwise opens
                // the camera/gallery popup.
                if (((SelectPhoto6001_6002_6101_6102) formMap.get(item.getFieldId())).listImgs.size() >= 1) {
                    Toast.makeText(BriefDetailModuleActivity.this, "此处为单选，如要更换请先删除已选", Toast.LENGTH_SHORT).show();

                    return;
                }

                menuWindow = new SelectPicPopupWindow(BriefDetailModuleActivity.this, this);
                menuWindow.setDetalFormMessage();
                menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            } else if (!"".equals(item.getInput().trim()) && Integer.parseInt(item.getInput().trim()) == 6102) {//6102多张图片，弹窗选择

                if (((SelectPhoto6001_6002_6101_6102) formMap.get(item.getFieldId())).listImgs.size() >= 9) {
                    Toast.makeText(BriefDetailModuleActivity.this, "图片最多可以添加九张", Toast.LENGTH_SHORT).show();

                    return;
                }

                menuWindow = new SelectPicPopupWindow(BriefDetailModuleActivity.this, this);
                menuWindow.setDetalFormMessage();
                menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            } else {

                menuWindow = new SelectPicPopupWindow(BriefDetailModuleActivity.this, this);
                menuWindow.setDetalFormMessage();
                menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

            // Recorded for the result handlers even on the branches that only opened a popup.
            mClickView = v;


        }

    }

    @Override
    public void startSchedulePoiSearchContext() {

    }

    /**
     * Runs a field's server event after its value changes. Clicks from another form are ignored by
     * comparing formKey ignoring case.
     */
    @Override
    public void onFormClick(EditField edit, InfoTab infoTab) {
        if (!tab.formKey.equalsIgnoreCase(infoTab.formKey)) {
            return;
        }

        if (edit == null) {
            if (tab.tabEvent.eventType == -1) {
                return;
            }
            mEventApiParameters = new EventApiParameters();
            mEventApiParameters.appId = parentAppId;
            mEventApiParameters.appVersionId = app_version_id;
            mEventApiParameters.userId = OAConText.getInstance(this).UserID;
            mEventApiParameters.flowId = tab.flowId;
            mEventApiParameters.formKey = tab.formKey;
            mEventApiParameters.formId = tab.formKey;
            mEventApiParameters.dataId = tab.dataId;
            mEventApiParameters.eventType = tab.tabEvent.eventType + "";

            List<OtherValues> otherValuesList = new ArrayList<OtherValues>();

            //EditField
            List<EditField> EField = EditFileds;

            if (fieldMap.size() > 0) {
                Set<String> keySett = fieldMap.keySet();
                for (String field : keySett) {
                    OtherValues mOtherValues = new OtherValues();
                    mOtherValues.fieldKey = ((FieldItem) (fieldMap.get(field))).getKey();
                    mOtherValues.fieldValue = ((FieldItem) (fieldMap.get(field))).getValue();
                    if (EField != null && EField.size() > 0) {
                        for (EditField ediFie : EField) {
                            if (ediFie.getKey().equals(((FieldItem) (fieldMap.get(field))).getKey())) {
                                mOtherValues.fieldValue = ediFie.getValue();

                            }
                        }
                    }


                    otherValuesList.add(mOtherValues);
                }
            }

            mEventApiParameters.otherValues = otherValuesList;

            return;
        }

        // Only fields in fieldMap with an ajax event whose type is not -1 trigger a request;
        // others return silently.
        FieldItem field = (FieldItem) fieldMap.get(edit.getKey());
        if (field == null || field.getAjaxEvent() == null) {
            return;
        }

        if (-1 == field.getAjaxEvent().eventType) {
            return;
        }

        editCurrent = edit;

        //EditField
        List<EditField> EField = EditFileds;

        // 传递Handle回传的数据
        mEventApiParameters = new EventApiParameters();
        // formId is set from tab.dataId in this path.
        mEventApiParameters.appId = parentAppId;
        mEventApiParameters.appVersionId = app_version_id;
        mEventApiParameters.userId = OAConText.getInstance(this).UserID;
        mEventApiParameters.flowId = tab.flowId;
        mEventApiParameters.dataId = tab.dataId;
        mEventApiParameters.formId = tab.dataId;
        mEventApiParameters.formKey = tab.formKey;
        mEventApiParameters.fieldKey = edit.getKey();
        mEventApiParameters.fieldValue = edit.getValue();

        mEventApiParameters.eventType = field.getAjaxEvent().eventType + "";


        // One entry per fieldMap item. The value is the item's value unless EditFileds has an
        // entry with the exact same key, and the last such entry wins. Example: item value "a"
        // with an edit entry "b" sends "b".
        List<OtherValues> otherValuesList = new ArrayList<OtherValues>();

        if (fieldMap.size() > 0) {
            Set<String> keySett = fieldMap.keySet();
            for (String field1 : keySett) {
                OtherValues mOtherValues = new OtherValues();
                mOtherValues.fieldKey = ((FieldItem) (fieldMap.get(field1))).getKey();
                mOtherValues.fieldValue = ((FieldItem) (fieldMap.get(field1))).getValue();
                if (EField.size() > 0) {
                    for (EditField ediFie : EField) {
                        if (ediFie.getKey().equals(((FieldItem) (fieldMap.get(field1))).getKey())) {
                            mOtherValues.fieldValue = ediFie.getValue();

                        }
                    }
                }


                otherValuesList.add(mOtherValues);
            }

        }

        mEventApiParameters.otherValues = otherValuesList;

        // The dialog cannot be cancelled, so the user waits until sendFormEvent dismisses it on
        // success, failure or no network.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        } else {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
        sendFormEvent();

    }

    /**
     * Sends the event of a sub-table's calculating field with the region's valid rows. It first
     * copies the region's data into the matching editable region of the doc result so both hold
     * the same rows. Callers pass only fields whose ajax event has type 1.
     */
    @Override
    public void onSubTableContentChanged(InfoRegion mRegion, FieldItem editField) {
        //EditField
        List<EditField> EField = EditFileds;

        // 传递Handle回传的数据
        mEventApiParameters = new EventApiParameters();
        mEventApiParameters.appId = parentAppId;
        mEventApiParameters.appVersionId = app_version_id;
        mEventApiParameters.userId = OAConText.getInstance(this).UserID;
        mEventApiParameters.flowId = tab.flowId;
        mEventApiParameters.dataId = tab.dataId;
        mEventApiParameters.formId = tab.dataId;
        mEventApiParameters.formKey = tab.formKey;
        mEventApiParameters.fieldKey = editField.getKey();
        mEventApiParameters.fieldValue = editField.getValue();

        mEventApiParameters.eventType = editField.getAjaxEvent().eventType + "";
        mEventApiParameters.EditSubForms.add(mRegion.getSubmitValidTableData());

        for (int j = 0; j < mDocResultInfo.getResult().TabItems.size(); j++) {
            InfoTab tabinfo = mDocResultInfo.getResult().TabItems.get(j);
            if (tabinfo.regions != null && tabinfo.regions.length > 0) {
                for (int r = 0; r < tabinfo.regions.length; r++) {
                    InfoRegion region = tabinfo.regions[r];
                    if (!region.isTable() || region.getTableInfo() == null) {
                        continue;
                    }
                    // Sub-tables whose editable flag is not "1" are read-only and are never
                    // overwritten.
                    if (!region.getTableInfo().editable.equals("1"))//过滤只读子表
                    {
                        continue;
                    }
                    // Regions match by id, ignoring case; only the first match in each tab is
                    // updated.
                    if (region.getRegionID().equalsIgnoreCase(mRegion.getRegionID())) {
                        //重置子表
                        region.setTableData(mRegion.getTableData());
                        break;
                    }
                }
            }
        }

        List<OtherValues> otherValuesList = new ArrayList<OtherValues>();

        if (fieldMap.size() > 0) {
            Set<String> keySett = fieldMap.keySet();
            for (String field : keySett) {
                OtherValues mOtherValues = new OtherValues();
                mOtherValues.fieldKey = ((FieldItem) (fieldMap.get(field))).getKey();
                mOtherValues.fieldValue = ((FieldItem) (fieldMap.get(field))).getValue();
                if (EField.size() > 0) {
                    for (EditField ediFie : EField) {
                        if (ediFie.getKey().equals(((FieldItem) (fieldMap.get(field))).getKey())) {
                            mOtherValues.fieldValue = ediFie.getValue();

                        }
                    }
                }


                otherValuesList.add(mOtherValues);
            }

        }

        mEventApiParameters.otherValues = otherValuesList;

        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        } else {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
        sendFormEvent();

    }

    /**
     * Sends the form event built in mEventApiParameters. The reply's changed fields are written into
     * the form (a business error is shown instead), and the loading dialog closes whatever the outcome.
     */
    private void sendFormEvent() {
        AnsynHttpRequest.requestByPost(this, mEventApiParameters,
                ServerUrlConstant.SERVER_EMPAPI_URL() + "gateway/flowClawController/transmit/eventResponse", CHTTP.POST_LOG,
                new ObserverCallBackType() {
                    @Override
                    public void success(String result, int type, String requestName) {
                        dismissFormEventDialog();
                        EventApiResultInfo info = JSONObject.parseObject(result, EventApiResultInfo.class);
                        // No reply body, a code other than 200 or no result means no change to the
                        // form.
                        if (info == null || info.getCode() != 200 || info.getResult() == null) {
                            return;
                        }
                        // Result status 1 carries a message for the user instead of field changes.
                        if (info.getResultStatus() == 1) {
                            Toast.makeText(BriefDetailModuleActivity.this, info.getResult().getResultMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (info.getResult().getChangedFields() == null) {
                            return;
                        }
                        for (ChangedFieldsInfo changed : info.getResult().getChangedFields()) {
                            // Changed fields without a key, or whose key is not in fieldMap, are
                            // skipped; applyChangedField returns the EditField to record, or null
                            // when nothing is to be recorded.
                            FieldItem item = changed.getFieldKey() == null ? null : (FieldItem) fieldMap.get(changed.getFieldKey());
                            EditField field = item == null ? null : mLinearlayout_formdetail.applyChangedField(changed, item, tab.formKey);
                            if (field != null) {
                                addEditFields(field);
                            }
                        }
                    }

                    @Override
                    public void fail(String result, int type, String requestName) {
                        dismissFormEventDialog();
                    }

                    @Override
                    public void notNetwork() {
                        dismissFormEventDialog();
                    }

                    @Override
                    public void callbackMainUI(String value) {
                    }
                }, "httpeventapi", LogManagerEnum.EVENT_API.functionCode);
    }

    private void dismissFormEventDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Keeps ComboBox drop-downs from staying open while the form scrolls.
     */
    @Override
    public void onScrollChanged() {
        for (ComboBox combox : mComboBoxList) {
            combox.closePopupWindow();
        }
    }

    @Override
    public void onZoomText(float size) {
        setViewSize(size);
    }

    /**
     * Moves focus to the container, which takes it from any edit field, then closes open
     * drop-downs.
     */
    @Override
    public void onRequfouch() {
        mLinearlayout_formdetail.setFocusable(true);
        mLinearlayout_formdetail.setFocusableInTouchMode(true);
        mLinearlayout_formdetail.requestFocus();
        onScrollChanged();
    }

    /**
     * Applies the zoom size to each registered view; only EditText entries are null-checked, so
     * the other lists must hold no nulls.
     */
    public void setViewSize(float siez) {
        for (TextView view : list_tvsize) {
            view.setTextSize(siez);

        }

        for (EditText view : list_etsize) {
            if (null != view) {
                view.setTextSize(siez);
            }

        }

        for (RadioButton view : list_rbsize) {
            view.setTextSize(siez);

        }

        for (CheckBox view : list_cbsize) {
            view.setTextSize(siez);

        }


        for (ComboBox view : list_comboboxsize) {
            view.setTextSize(siez);

        }
    }

    /**
     * Dispatches by request code: JSONCODE sub-table rows, 10003 camera, 11 system video picker,
     * 10 file picker, POSITION_RESULT location, and any other code with an "option" extra as an
     * opinion result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == JSONCODE) {
            switch (resultCode) {
                // 200 adds the row the editor returned, 300 replaces the edited row in place, 400
                // deletes it; other result codes leave the table unchanged.
                case 200:
                    AddSubTableRation();
                    break;
                case 300:
                    ((LinearLayout) CurrentClickview).removeAllViews();
                    SubTableUpdate();
                    CurrentClickview.invalidate();
                    break;
                case 400:

                    //获取当前需要修改的状态的行
                    int tempRowIndex = EditSubForm.getCurrentSubFormEditRowIndex();
                    ((LinearLayout) CurrentClickview).removeAllViews();
                    // Deletion keeps the row in the data with row status "-1" and only hides its
                    // view, so the row index stays valid.
                    CurrentClickview.setVisibility(View.GONE);
                    //删除行标识为-1
                    CurrentRegionHasTable.getTableData().getRows().get(tempRowIndex).setRowstatus("-1");

                    // After a delete, the first field with an ajax event of type 1 is sent so
                    // totals are recalculated; later such fields are not sent.
                    InfoRegion region = CurrentRegionHasTable;
                    //删除后，计算字段
                    if (region.getFieldItems() != null && region.getFieldItems().length > 0) {
                        for (int i = 0; i < region.getFieldItems().length; i++) {
                            if (region.getFieldItems()[i].getAjaxEvent() != null) {
                                if (region.getFieldItems()[i].getAjaxEvent().eventType == 1) {
                                    onSubTableContentChanged(region, region.getFieldItems()[i]);
                                    break;
                                }
                            } else {
                                continue;
                            }
                        }
                    }
                    break;
            }
            return;
        } else if (requestCode == 10003) {

            // Cancelled captures are ignored. The new photo is added to the cell of the item
            // mapped to the current imageFilePath.
            if (resultCode == RESULT_OK) {
                FieldItem ietmObj = (FieldItem) imageParme.get(imageFilePath);

                PhotoModel mPhotoModel = new PhotoModel();
                mPhotoModel.setOriginalPath(imageFilePath);
                mPhotoModel.setItem_workflow(ietmObj);

                List<PhotoModel> new_list = new ArrayList<PhotoModel>();
                new_list.add(mPhotoModel);

                if (formMap.get(ietmObj.getFieldId()) != null) {
                    if (formMap.get(ietmObj.getFieldId()) instanceof SelectPhoto6001_6002_6101_6102) {

                        ((SelectPhoto6001_6002_6101_6102) formMap.get(ietmObj.getFieldId())).updateImg(this, new_list, 0);
                    }

                }
            }

            return;
        }

        if (requestCode == 11 && data != null) {
            if (resultCode == RESULT_OK) {
                // The picked item was remembered when the chooser opened, since the chooser result
                // carries only the URI.
                String type = currentEditTextViewItem.getInput();//4001,4002,4101,4102,5001,5002,5101,5102
                FieldItem item = currentEditTextViewItem;

                ArrayList<FilePickerMusic> list = new ArrayList<FilePickerMusic>();
                Uri uri = data.getData();
                Cursor cursor = BriefDetailModuleActivity.this.getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                String fileType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                fileType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));

                // The file path and media details come from the URI; type 2 marks a picked file,
                // where recordings use type 1.
                FilePickerMusic entity = handleImageOnKitKat(BriefDetailModuleActivity.this, data);
                entity.setType(2);
                entity.setFile_id(item.getFieldId());
                entity.setItem_workflow(item);
                list.add(entity);

                if (list.size() > 0) {
                    if (mLinearlayout_formdetail.getFormMap().get(list.get(0).getFile_id()) != null) {
                        if (mLinearlayout_formdetail.getFormMap().get(list.get(0).getFile_id()) instanceof AudioSelect4002) {
                            ((AudioSelect4002) mLinearlayout_formdetail.getFormMap().get(list.get(0).getFile_id()))
                                    .updateAudioVideo(BriefDetailModuleActivity.this, list, 0);
                        }

                    }
                }
            }


            return;
        }
        if (requestCode == 10 && data != null) {

            // FilePickerActivity returns its picks under "currentFilePickerMusic"; the first
            // entry's file id picks the AudioSelect4002 cell that receives the whole list.
            ArrayList<FilePickerMusic> tempList = data.getParcelableArrayListExtra("currentFilePickerMusic");

            if (tempList != null && tempList.size() > 0) {
                if (mLinearlayout_formdetail.getFormMap().get(tempList.get(0).getFile_id()) != null) {
                    if (mLinearlayout_formdetail.getFormMap().get(tempList.get(0).getFile_id()) instanceof AudioSelect4002) {

                        ((AudioSelect4002) mLinearlayout_formdetail.getFormMap().get(tempList.get(0).getFile_id()))
                                .updateAudioVideo(BriefDetailModuleActivity.this, tempList, 0);
                    }
                }
            }

            return;
        }

        // Location result: when mClickView is an EditText it gets the place title, companion
        // longitude (JD) and latitude (WD) fields are updated, and the field's tag value becomes a
        // JSON object.
        if (requestCode == ActivityResultConstant.POSITION_RESULT) {
            if (null == data) {
                return;
            }
            String positionInfo = data.getStringExtra("positionInfo");
            ScheduleCpId mScheduleCpId = JSONObject.parseObject(positionInfo, ScheduleCpId.class);

            // 添加定位的操作
            if (mScheduleCpId != null) {

                if (mClickView instanceof EditText) {
                    ((EditText) mClickView).setText(mScheduleCpId.cpTitle);

                    View JDv = currentPosition.getJDeditext();

                    if (JDv != null) {
                        Log.e("postion", "JDv != null");

                        ((EditText) JDv).setText(mScheduleCpId.cpLongitude);
                        // JD and WD entries take form key and data id from the clicked field and
                        // input and mode from their own tag.
                        EditField ef = (EditField) JDv.getTag();

                        EditField tag = (EditField) mClickView.getTag();

                        EditField pp = new EditField();
                        pp.setKey("JD");
                        pp.setFormKey(tag.getFormKey());

                        pp.setValue(mScheduleCpId.cpLongitude);
                        pp.setDataId(tag.getDataId());
                        pp.setInput(ef.getInput());
                        pp.setMode(ef.getMode());
                        addEditFields(pp);
                    }

                    View WDv = currentPosition.getWDeditext();

                    if (WDv != null) {


                        ((EditText) WDv).setText(mScheduleCpId.cpLatitude);
                        EditField ef = (EditField) WDv.getTag();

                        EditField tag = (EditField) mClickView.getTag();

                        EditField pp = new EditField();
                        pp.setKey("WD");
                        pp.setFormKey(tag.getFormKey());

                        pp.setValue(mScheduleCpId.cpLatitude);
                        pp.setDataId(tag.getDataId());
                        pp.setInput(ef.getInput());
                        pp.setMode(ef.getMode());
                        addEditFields(pp);
                    }


                    Log.e("postion", mScheduleCpId.cpLongitude);

                    EditField tag = (EditField) mClickView.getTag();

                    // Example value:
                    // {"latitude":"…","longitude":"…","source_type":"gaode","positionDesc":"…"}
                    // built from the returned place.
                    JSONObject json = new JSONObject();
                    json.put("latitude", mScheduleCpId.cpLatitude);
                    json.put("longitude", mScheduleCpId.cpLongitude);
                    json.put("source_type", "gaode");
                    json.put("positionDesc", mScheduleCpId.cpTitle);

                    tag.setValue(json.toString());
                    addEditFields(tag);

                }
            }
            return;

        }

        // The remaining handling needs result data; a cancelled screen usually returns none.
        if (data == null) {
            return;
        }

        if (!TextUtils.isEmpty(data.getStringExtra("option"))) {
            if (mClickView != null) {
                final String reStr = data.getStringExtra("option");
                final int onReq = requestCode;

                // Request 0 comes from the opinion listeners. A TextView gets the text in black;
                // otherwise the option TextView inside the LinearLayout shows it in red with a
                // timestamp in "yyyy-M-d h:mm", or is hidden when the text is empty.
                if (onReq == 0) {
                    if (mClickView instanceof TextView) {
                        ((TextView) mClickView).setTextColor(getResources().getColor(R.color.black));
                        ((TextView) mClickView).setText("" + reStr);
                    } else {
                        TextView textView = (TextView) (((LinearLayout) mClickView)
                                .findViewById(R.id.form_fielditem_option));
                        list_tvsize.add(textView);

                        textView.setTextColor(Color.RED);
                        if (reStr != null && reStr.length() > 0) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(reStr);
                            textView.setText(reStr + "\n"
                                    + DateFormatUtils.format(new Date(), "yyyy-M-d h:mm"));
                        } else if (reStr.length() == 0) {
                            textView.setText("");
                            textView.setVisibility(View.INVISIBLE);
                        }
                    }

                }
                // The tag must be the field's EditField; its value and tempValue both take the
                // text, and a linked ShowView shows it too.
                EditField tag = (EditField) mClickView.getTag();

                tag.setValue(reStr);
                tag.tempValue = reStr;
                if (tag.ShowView != null) {
                    if (tag.ShowView instanceof TextView) {
                        TextView sve = (TextView) tag.ShowView;
                        list_tvsize.add(sve);
                        ((TextView) tag.ShowView).setText(reStr);
                    }
                }
                addEditFields(tag);
                // Fires the field's server event through the globally registered form callback,
                // which is this activity.
                ComponentInit.getInstance().getmCallbackFormListener().onFormClick(tag, tab);


            }
        }
    }

    /**
     * Appends the editor's new row to the current sub-table and renders it from the view template.
     * Rows returned by StartDetailSecondActivity hold the new row first; after rendering, the
     * region's first calculating field is sent.
     */
    public void AddSubTableRation() {

        String regionID;

        containerView = (LinearLayout) CurrentClickview.getTag(R.id.subEditView);
        containerView.invalidate();
        containerView.setOrientation(LinearLayout.VERTICAL);
        InfoRegion region = CurrentRegionHasTable;

        List<InfoRegion> list = JSONObject.parseArray(viewRowTemplateExample, InfoRegion.class);
        InfoRegion[] regions = list.toArray(new InfoRegion[list.size()]);

        // StartDetailSecondActivity keeps a static instance; its edit form must still hold the
        // confirmed row when this runs.
        List<EditSubForm.Row> tempRows = StartDetailSecondActivity.getInstance().getEditSubForm().getRows();


        //新增行,从确定后可以获取到
        EditSubForm.Row row = tempRows.get(0);


        // A region without table data gets an empty form first. The row number is the row count
        // before adding, so with 2 rows the new row is numbered "2". Row status "1" marks it as
        // changed.
        if (CurrentRegionHasTable.getTableData() == null) {
            EditSubForm subForm = new EditSubForm();
            CurrentRegionHasTable.setTableData(subForm);
        }


        //行号根据list的大小确认
        row.setRowNo(CurrentRegionHasTable.getTableData().getRows().size() + "");

        //行标识 0；从后台获取,1,有新增，修改，删除操作
        row.setRowstatus("1");

        //添加到类变量中
        CurrentRegionHasTable.getTableData().getRows().add(row);

        // 子表单规则
        TableInfoList.getInstance();
        //子表单的id
        regionID = CurrentRegionHasTable.getRegionID();


        if (regions != null && regions.length > 0) {

            //子表单增加全局属性：regionID
            for (int i = 0; i < regions.length; i++) {
                // Each rendered region records the sub-table's id as its parent so later clicks
                // know which sub-table they belong to.
                regions[i].setParentRegionID(regionID);
            }

            //根据当前行的值替换原有字段item值
            for (int i = 0; i < row.getEditFields().size(); i++) {
                for (int j = 0; j < regions.length; j++) {
                    FieldItem[] items = regions[j].getFieldItems();
                    for (int k = 0; k < items.length; k++) {
                        //比较id是否相同,相同的话，设置当前editfields所在字段的value值
                        if (items[k].getKey().equalsIgnoreCase(row.getEditFields().get(i).getKey())) {
                            // Template items take the row's values by key, ignoring case, so the
                            // rendered row shows what was entered.
                            items[k].setValue(row.getEditFields().get(i).getValue());
                        }

                    }

                }
            }


            // The index passed is the new row's position, its row count minus one.
            mLinearlayout_formdetail.AddSubFormRegionsView(region, regions, row, containerView, 1,
                    CurrentRegionHasTable.getTableData().getRows().size() - 1, editRowTemplateExample, viewRowTemplateExample);
        }

        InfoRegion regionInfo = region;
        if (regionInfo.getFieldItems() != null && regionInfo.getFieldItems().length > 0) {
            for (int i = 0; i < regionInfo.getFieldItems().length; i++) {
                if (regionInfo.getFieldItems()[i].getAjaxEvent() != null) {
                    if (regionInfo.getFieldItems()[i].getAjaxEvent().eventType == 1) {
                        onSubTableContentChanged(regionInfo, regionInfo.getFieldItems()[i]);
                        break;
                    }
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * Copies the edited values into the stored row at the index saved on row click, marks it
     * changed, and re-renders that row view. It then sends the region's first calculating field.
     */
    public void SubTableUpdate() {
        String regionID = "";


        InfoRegion region = CurrentRegionHasTable;
        List<InfoRegion> list = JSONObject.parseArray(viewRowTemplateExample, InfoRegion.class);
        InfoRegion[] regions = list.toArray(new InfoRegion[list.size()]);

        List<EditSubForm.Row> tempRows = StartDetailSecondActivity.getInstance().getEditSubForm().getRows();


        //编辑的从确定后可以获取到
        EditSubForm.Row editRow = tempRows.get(0);


        //获取修改前的行
        EditSubForm.Row row = CurrentRegionHasTable.getTableData().getRows()
                .get(EditSubForm.getCurrentSubFormEditRowIndex());

        //修改后的数据赋予给原来的数据，因为修改之后，我只是修改了value，editfields个数和key没有修改
        for (EditField parent : row.getEditFields()) {//获取子表单集合一行的字段
            for (EditField child : editRow.getEditFields()) {//从返回的rows里面获取行的那一行，循环
                // Only keys already in the stored row are updated; keys only in the edited row are
                // dropped, as the comment above notes the key set does not change.
                if (child.getKey().equalsIgnoreCase(parent.getKey())) {
                    parent.setValue(child.getValue());
                    break;
                }
            }
        }


        //行标识 0；从后台获取,1,有新增，修改，删除操作
        row.setRowstatus("1");

        //子表单的id
        regionID = CurrentRegionHasTable.getRegionID();

        //子表单增加全局属性：regionID
        for (int i = 0; i < regions.length; i++) {
            regions[i].setParentRegionID(regionID);
        }

        //根据当前行的值替换原有字段item值
        for (int i = 0; i < row.getEditFields().size(); i++) {
            for (int j = 0; j < regions.length; j++) {
                FieldItem[] items = regions[j].getFieldItems();
                for (int k = 0; k < items.length; k++) {
                    //比较id是否相同,相同的话，设置当前editfields所在字段的value值
                    if (items[k].getKey().equalsIgnoreCase(row.getEditFields().get(i).getKey())) {
                        items[k].setValue(row.getEditFields().get(i).getValue());
                    }

                }

            }
        }


        // Renders into the cleared row view itself instead of the container the add path uses.
        mLinearlayout_formdetail.AddSubFormRegionsViewForUpdate(region, regions, row, (LinearLayout) CurrentClickview,
                1, EditSubForm.getCurrentSubFormEditRowIndex(), editRowTemplateExample, viewRowTemplateExample);


        InfoRegion regionInfo = region;
        if (regionInfo.getFieldItems() != null && regionInfo.getFieldItems().length > 0) {
            for (int i = 0; i < regionInfo.getFieldItems().length; i++) {
                if (regionInfo.getFieldItems()[i].getAjaxEvent() != null) {
                    if (regionInfo.getFieldItems()[i].getAjaxEvent().eventType == 1) {
                        onSubTableContentChanged(regionInfo, regionInfo.getFieldItems()[i]);
                        break;
                    }
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * 把字段的key和value补充到已编辑字段集合中，并同步到必填字段集合
     **/
    private void addEditFields(EditField field) {
        // 添加到字段集合中
        boolean flag = false;
        // Upsert by key ignoring case: an existing entry gets the new value and keeps its other
        // properties.
        if (EditFileds == null || EditFileds.size() == 0) {
            EditFileds.add(field);
        } else {
            for (int i = 0; i < EditFileds.size(); i++) {
                if (EditFileds.get(i).getKey().equalsIgnoreCase(field.getKey())) {
                    EditFileds.get(i).setValue(field.getValue());
                    flag = true;
                    break;

                }
            }
            if (!flag) {
                EditFileds.add(field);
            }

        }

        // The doc result is refreshed with the whole list and the template's dataId after each
        // change.
        mDocResultInfo.getResult().setEditFields(EditFileds, tab.dataId);

        EditFieldList result = EditFieldList.getInstance();

        // Every required-field entry with the key gets both tempValue and value, so mustCheck
        // treats it as filled.
        for (int l = 0; l < result.getList().size(); l++) {
            if (result.getList().get(l).getKey().equalsIgnoreCase(field.getKey())) {
                result.getList().get(l).tempValue = field.getValue();
                result.getList().get(l).setValue(field.getValue());
            }

        }

    }

    public List<EditText> getList_etsize() {
        return list_etsize;
    }

    public List<TextView> getList_tvsize() {
        return list_tvsize;
    }


    /**
     * 根据所选uri解析出图片、音频或视频的路径及信息
     */
    public static FilePickerMusic handleImageOnKitKat(Context mContext, Intent data) {

        FilePickerMusic model = new FilePickerMusic();


        Uri uri = data.getData();

        // Document URIs are resolved by provider; any other URI uses its path as is. A document
        // URI from an unlisted authority returns the model with no path.
        if (DocumentsContract.isDocumentUri(mContext, uri)) {
            //如果是document类型的uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                //解析出類似primary:Pictures/…
                String[] split = docId.split(":");
                // Example: "primary:Music/a.mp3" becomes the external storage root plus
                // "/Music/a.mp3"; a non-primary volume leaves the path null.
                if ("primary".equalsIgnoreCase(split[0])) {
                    model.path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Example: "video:42" gives type "video" and selection "_id=42" on the video
                // table; an unknown type leaves contentUri null.
                String selection = MediaStore.Images.Media._ID + "=" + docId.split(":")[1];
                String type = docId.split(":")[0];
                Uri contentUri = null;
                if (type.equalsIgnoreCase("image")) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (type.equalsIgnoreCase("audio")) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else if (type.equalsIgnoreCase("video")) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                return getPath(mContext, contentUri, selection, model);

            } else if ("com.android.providers.media.downloads.documents".equals(uri.getAuthority())) {
                // The document id must be numeric, since Long.valueOf throws otherwise; it is
                // appended as a row id to the public downloads URI.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                return getPath(mContext, contentUri, null, model);

            } else if ("content".equals(uri.getAuthority())) {
                return getPath(mContext, uri, null, model);
            }

        } else {
            model.path = uri.getPath();
        }

        return model;
    }

    /**
     * Reads only the first row of the query into model: data path, title, album, artist, duration
     * and size. getColumnIndexOrThrow throws IllegalArgumentException when one of those columns is
     * missing; a null or empty cursor leaves model unchanged.
     */
    private static FilePickerMusic getPath(Context mContext, Uri uri, String selection, FilePickerMusic model) {
        Cursor cursor = mContext.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                model.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                model.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                model.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                model.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                model.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                model.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
            }
            cursor.close();
        }
        return model;
    }
}
