/*
 * Renders one tab of a start form inside StartDetailSecondActivity and keeps the values the user
 * edits. initValues fills a FormContainerView from the tab's regions and attaches handlers for
 * photo, audio/video, opinion, lookup-search and user/department fields. Edited values are merged
 * by key into EditFileds, the activity's mDocResultInfo and the EditFieldList singleton. Field or
 * tab events go through onFormClick, which builds EventApiParameters and starts a logged call;
 * success() then posts to event_api_url and applies the changed fields it returns. Camera,
 * file-picker and opinion results come back through onActivityResult and are routed to the widget
 * found in formMap. The host activity must be StartDetailSecondActivity, since getActivity() is
 * cast to it throughout.
 */
package lorravan.com.componentlibrary.htnativestartformplugin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.google.gson.Gson;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.combobox.ComboBox;
import lorravan.com.componentlibrary.MediaRecorderWindow;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.SelectPicPopupWindow;
import lorravan.com.componentlibrary.activity.StartDetailSecondActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.datepicker.PopChooseTimeHelper;
import lorravan.com.componentlibrary.dialog.LoadingDialog;
import lorravan.com.componentlibrary.entity.AuthorInfo;
import lorravan.com.componentlibrary.entity.Dics;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.EditSubForm;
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
import lorravan.com.componentlibrary.form.AudioSelect4002;
import lorravan.com.componentlibrary.form.FilePickerActivity;
import lorravan.com.componentlibrary.form.FormContainerView;
import lorravan.com.componentlibrary.form.SelectPhoto6001_6002_6101_6102;
import lorravan.com.componentlibrary.form.listener.HTSaveFormExtensionFiles;
import lorravan.com.componentlibrary.form.listener.ICellOnclick6102;
import lorravan.com.componentlibrary.htcommonformplugin.dao.FormExtensionFilesDao;
import lorravan.com.componentlibrary.htcommonformplugin.entity.OtherValues;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.OpinionInputActivity;
import lorravan.com.componentlibrary.entity.ChangedFieldsInfo;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.EventApiParameters;
import lorravan.com.componentlibrary.entity.EventApiResultInfo;
import lorravan.com.componentlibrary.listener.CallBackImageSelectImpJava;
import lorravan.com.componentlibrary.listener.CallCheckAllUserListener;
import lorravan.com.componentlibrary.listener.CallbackFormListener;
import lorravan.com.componentlibrary.listener.HTCallbackEMIUserListener;
import lorravan.com.componentlibrary.listener.ICallCheckUserListener;
import lorravan.com.componentlibrary.listener.ISearch413;
import lorravan.com.componentlibrary.listener.ISearchResult;
import lorravan.com.componentlibrary.listener.ISelectPoisitionListener;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.listener.ScrollViewListener;
import lorravan.com.componentlibrary.listener.SubEditFormListener;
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
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.FileSizeUtil;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.WaterMarkBg;
import lorravan.com.componentlibrary.widget.ObservableScrollView;
import lorravan.com.componentlibrary.widget.ToastInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * A single instance serves as scroll, position, form, image-select, HTTP-observer and sub-form
 * listener. onCreateView and initValues register it with ComponentInit, so callbacks from the
 * shared form widgets arrive here.
 */
public class StartFormSecondFragment extends MyBaseFragment implements ScrollViewListener, ISelectPoisitionListener,CallbackFormListener,CallBackImageSelectImpJava, ObserverCallBackType, SubEditFormListener {
    /**
     * Used as the log tag by the Log calls in checkImageSelect and onActivityResult; fail() writes
     * the same text as a literal.
     */
    private static final String TAG = "FormFragment";
    /**
     * Leaves tab null, so initValues takes its else branch and shows the data-error toast instead
     * of building the form.
     */
    public StartFormSecondFragment() {
    }
    /**
     * paramaters and TabStyle are copied only when both tab and tab.regions are non-null;
     * otherwise TabStyle stays 0 and paramaters stays null, while app_id, tab and isEditable are
     * always stored.
     */
    public StartFormSecondFragment(InfoTab tab, String app_id, Boolean isEditable) {
        this.app_id = app_id;
        this.tab = tab;
        this.isEditable=isEditable;
        if (this.tab != null) {
            if (this.tab.regions != null) {
                paramaters = this.tab.regions;
                TabStyle =this.tab.tabStyle;
            }
        }
    }
    public InfoTab getTab() {
        return tab;
    }
    /**
     * Set from tab.tabStyle by the three-argument constructor, and only when the tab has regions.
     */
    public int TabStyle;
    /**
     * Returns the field itself, so callers see every later merge that addEditFields makes.
     */
    public List<EditField> getEditFileds() {
        return EditFileds;
    }
    public FormContainerView getmLinearlayout_formdetail() {
        return mLinearlayout_formdetail;
    }
    private LayoutInflater mInflater;
    private String app_id;
    private InfoTab tab;
    private InfoRegion[] paramaters;
    private int mPageNum = 1;
    private boolean has_more = false;
    private String VlineVisible = "false";
    /**
     * Overwritten in initViews with the display's scaledDensity; 1 is only the value before the
     * view is built.
     */
    private float dmvalue = 1;
    private int screenWidth = 0;
    /**
     * Created in initValues and handed to the container as the same list instance, so
     * onScrollChanged can close the popups of every combo box the container puts into it.
     */
    private ArrayList<ComboBox> mComboBoxList = null;
    private FormContainerView mLinearlayout_formdetail;
    private ObservableScrollView scrollView;
    private ScaleAnimation hiddnAnimation;
    private ScaleAnimation showAnimation;
    /**
     * Set by the user/department picker to the view that was tapped; the picker result is written
     * back into this view. It is still null when initData receives it during the first build.
     */
    private TextView currentEditTextView;
    private ImageView im_down;
    private float heightLinear = 50;
    /**
     * The field initializer runs before the constructor body and converts 50 dp to pixels through
     * the application context, so it does not depend on the fragment being attached.
     */
    private int height = DeviceUtils.dip2px(LorravanApplication.getApplication(), heightLinear);
    private EditText currentEditText;
    /**
     * Holds the EditField whose ajax event onFormClick most recently started.
     */
    private EditField editCurrent;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_form_start;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list_tvsize = new ArrayList<TextView>();
        list_etsize = new ArrayList<EditText>();
        list_rbsize = new ArrayList<RadioButton>();
        list_cbsize = new ArrayList<CheckBox>();
        list_comboboxsize = new ArrayList<ComboBox>();
        // Registers this fragment with ComponentInit as both the sub-form listener and the form
        // callback; onActivityResult later sends option results through that form callback.
        ComponentInit.getInstance().setmSubEditFormListener(this);
        ComponentInit.getInstance().setmCallbackFormListener(this);
        mInflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    //选人选部门监听
    private ICallCheckUserListener iCallCheckUserListener;
    @Override
    protected void initViews() {
        // Uses scaledDensity, which includes the user's font scale, rather than plain density.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dmvalue = dm.scaledDensity;
        screenWidth = dm.widthPixels;
        initValues();
    }
    private AppliationCenterDao mAppliationCenterDao;
    /**
     * Builds the whole form. It wires every container callback, copies user settings into
     * ComponentInit and then calls initData. The watermark check and the formMap lookup cast
     * getActivity() to StartDetailSecondActivity, so the host must be that activity.
     */
    private void initValues() {
        // The proxy is later used to start and finish the logged EVENT_API function around each
        // event call.
        netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
        mComboBoxList = new ArrayList<ComboBox>();
        scrollView = (ObservableScrollView) findViewById(R.id.sc_freement);
        scrollView.setScrollViewListener(StartFormSecondFragment.this);
        if (getActivity() != null) {
            mEmptyView = View.inflate(getActivity(), R.layout.layout_empty_view, null);
        }
        mLinearlayout_formdetail = (FormContainerView) findViewById(R.id.linearlayout_formdetail);
        // The watermark is drawn only when the activity flag equals 1; its single line of text is
        // the current OA user name. The two numeric arguments are passed to WaterMarkBg unchanged.
        if (((StartDetailSecondActivity) getActivity()).isWaterSecurity == 1) {
            TextView bg_tv = (TextView) findViewById(R.id.bg_tv);
            List<String> sWater = new ArrayList<>();
            sWater.add(OAConText.getInstance(getActivity())
                    .UserName);
            bg_tv.setBackgroundDrawable(new WaterMarkBg(getActivity(), sWater, -30, 14));
        }
         mAppliationCenterDao = new AppliationCenterDao(getActivity());

        // Form widgets ask ComponentInit whether a user id is an EMI user, and this fragment
        // answers from the local application-center DAO.
        ComponentInit.getInstance().setmHTCallbackEMIUserListener(new HTCallbackEMIUserListener() {
            @Override
            public boolean isEMIUser(String Userid) {
                return mAppliationCenterDao.isEmiUser(Userid);
            }
        });

        // These values are copied from preferences into the ComponentInit singleton on every
        // build, so widgets created by initData read the current user's profile.
        ComponentInit.getInstance().setUsingColorStyle(BookInit.getInstance().getmApcUserdefinePortal().getUsing_color_style());
        ComponentInit.getInstance().setEMPUserID(PreferenceUtils.getEMPUserID((getActivity())));
        ComponentInit.getInstance().setAttribute1(PreferenceUtils.getAttribute1((getActivity())));
        ComponentInit.getInstance().setEMPUserName(PreferenceUtils.getEMPUserName((getActivity())));
        ComponentInit.getInstance().setThirdDepartmentName(PreferenceUtils.getThirdDepartmentName((getActivity())));
        ComponentInit.getInstance().setOAUserName(PreferenceUtils.getOAUserName((getActivity())));
        ComponentInit.getInstance().setmISelectPoisitionListener(this);
        // Passing the fragment's own list lets the container add its combo boxes where
        // onScrollChanged can reach them.
        mLinearlayout_formdetail.setmComboBoxList(mComboBoxList);
        mLinearlayout_formdetail.setmCellOnclickLisener6001_6002_6101_6102(new CellOnclickLisener6001_6002_6101_6102());
        mLinearlayout_formdetail.setmCellOnclickLisener2004(new CellOnclickLisener2004());
        // Both the container and this fragment look up widgets by field id through the activity's
        // formMap, so photo and audio results reach the same widget instances.
        mLinearlayout_formdetail.setFormMap(((StartDetailSecondActivity) getActivity()).formMap);
        // A new FormExtensionFilesDao is created for each save; the container decides when
        // extension files are saved.
        mLinearlayout_formdetail.setmHTSaveFormExtensionFiles(new HTSaveFormExtensionFiles() {
            @Override
            public void saveFormExtension(FormExtensionFiles mFormExtensionFiles) {
                FormExtensionFilesDao mFormExtensionFilesDao = new FormExtensionFilesDao(getActivity());
                mFormExtensionFilesDao.saveExtensionFilesJava(mFormExtensionFiles);
            }
        });
        // The payload t is cast without a check to a map of extras and forwarded to
        // PhotoPreviewActivity.
        mLinearlayout_formdetail.setmIntentPhone(new ICellOnclick6102() {
            @Override
            public <T> void onClick(View view, T t) {
                ActivityUnit.switchTo(getActivity(), PhotoPreviewActivity.class, (Map<String, Object>) t);
            }

            @Override
            public void onClick(View v) {

            }
        });
        // Handles audio and video fields. The first onClick opens a chooser popup whose buttons
        // come back to the second onClick, so item and menuWindow must be set by a field tap
        // first.
        mLinearlayout_formdetail.setmCellOnclickLisener4002_4101(new ICellOnclick6102() {
            private SelectPicPopupWindow menuWindow;
            private FieldItem item;
            private MediaRecorderWindow mMediaRecorderWindow;
            @Override
            public <T> void onClick(View view, T t) {
                item = (FieldItem) t;
                menuWindow = new SelectPicPopupWindow(getActivity(), this);
                // Inputs 4001, 4002, 4101 and 4102 open the popup in audio mode with that code;
                // any other input opens it in video mode.
                if (!item.getInput().equals("4001")
                        && !item.getInput().equals("4002")
                        && !item.getInput().equals("4101")
                        && !item.getInput().equals("4102"))
                    menuWindow.setFromVideo();
                else
                    menuWindow.setFromAudio(item.getInput());
                menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            @Override
            public void onClick(View v) {
                // bt_call records in place, bt_send opens FilePickerActivity, and bt_save only
                // closes the popup.
                if (v.getId() == R.id.bt_call) {
                    if (menuWindow.isShowing()) {
                        menuWindow.dismiss();
                    }
                    mMediaRecorderWindow = new MediaRecorderWindow(
                            getActivity());
                    mMediaRecorderWindow
                            .setmIMediaRecorederListener(new MediaRecorderWindow.IMediaRecorederListener() {

                                @Override
                                public void getMdeiaRecorederFilePath(
                                        String path, long times) {
                                    if (mMediaRecorderWindow.isShowing()) {
                                        mMediaRecorderWindow.dismiss();
                                    }
                                    // The display name keeps the final slash; for example
                                    // "/a/b/rec.amr" becomes "/rec.amr". Type 1 and the tape icon
                                    // mark the entry as a recording.
                                    FilePickerMusic item_ = new FilePickerMusic(
                                            path.substring(path
                                                            .lastIndexOf("/"), path
                                                    .length()), path, "", "", 0, 0);
                                    Resources mResources = getActivity()
                                            .getResources();
                                    item_.setType(1);
                                    Bitmap icon = BitmapFactory.decodeResource(
                                            mResources, R.drawable.icon_tape_preview);
                                    // The preview icon is cached under the file path, which the
                                    // audio widget can then use as a key.
                                    BitmapFactoryUtil.get().addBitmap(
                                            path,
                                            icon);
                                    // The file id is set to the field id because the next lines
                                    // use it as the formMap key; the cast expects that key to hold
                                    // an AudioSelect4002.
                                    item_.setFile_id(item.getFieldId());
                                    item_.setItem_workflow(item);
                                    item_.setDuration(times);
                                    ArrayList<FilePickerMusic> mFilePickerMusic = new ArrayList<FilePickerMusic>();
                                    mFilePickerMusic.add(item_);
                                    ((AudioSelect4002) mLinearlayout_formdetail
                                            .getFormMap().get(item_.getFile_id())).updateAudioVideo(getActivity(), mFilePickerMusic, 0);
                                }
                            });
                    mMediaRecorderWindow
                            .show(mLinearlayout_formdetail);
                } else if (v.getId() == R.id.bt_send) {
                    if (menuWindow.isShowing()) {
                        menuWindow.dismiss();
                    }
                    Intent intent = new Intent(getActivity(),
                            FilePickerActivity.class);
                    intent.putExtra("item", item);
                    intent.putExtra("type", item.getInput());
                    // Request code 10 is matched in onActivityResult, which reads the chosen files
                    // from the "currentFilePickerMusic" extra.
                    startActivityForResult(intent, 10);
                } else if (v.getId() == R.id.bt_save) {
                    if (menuWindow.isShowing()) {
                        menuWindow.dismiss();
                    }
                }
            }
        });
        // Search413 handles lookup fields 413 to 415 and 504 to 506, and the size lists let
        // onZoomText resize the controls the container creates.
        mLinearlayout_formdetail.setmISearch413(new Search413());
        mLinearlayout_formdetail.setmScrollViewListener(this);
        mLinearlayout_formdetail.setList_cbsize(list_cbsize);
        mLinearlayout_formdetail.setList_comboboxsize(list_comboboxsize);
        mLinearlayout_formdetail.setList_etsize(list_etsize);
        mLinearlayout_formdetail.setList_tvsize(list_tvsize);
        mLinearlayout_formdetail.setList_rbsize(list_rbsize);
        // The form is built only when the tab carries regions; any other case shows a toast and
        // leaves the container empty.
        if (tab != null && tab.regions != null) {

            // Registers a second audio/video handler with the same behaviour as the one above, for
            // the case where the tab has regions.
            mLinearlayout_formdetail.setmCellOnclickLisener4002_4101(new ICellOnclick6102() {
                private SelectPicPopupWindow menuWindow;
                private FieldItem item;
                private MediaRecorderWindow mMediaRecorderWindow;
                @Override
                public <T> void onClick(View view, T t) {
                    item = (FieldItem) t;
                    menuWindow = new SelectPicPopupWindow(getActivity(), this);
                    if (!item.getInput().equals("4001")
                            && !item.getInput().equals("4002")
                            && !item.getInput().equals("4101")
                            && !item.getInput().equals("4102"))
                        menuWindow.setFromVideo();
                    else
                        menuWindow.setFromAudio(item.getInput());
                    menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.bt_call) {
                        if (menuWindow.isShowing()) {
                            menuWindow.dismiss();
                        }
                        mMediaRecorderWindow = new MediaRecorderWindow(
                                getActivity());
                        mMediaRecorderWindow
                                .setmIMediaRecorederListener(new MediaRecorderWindow.IMediaRecorederListener() {

                                    @Override
                                    public void getMdeiaRecorederFilePath(
                                            String path, long times) {
                                        if (mMediaRecorderWindow.isShowing()) {
                                            mMediaRecorderWindow.dismiss();
                                        }
                                        FilePickerMusic item_ = new FilePickerMusic(
                                                path.substring(path
                                                                .lastIndexOf("/"), path
                                                        .length()), path, "", "", 0, 0);
                                        Resources mResources = getActivity()
                                                .getResources();
                                        item_.setType(1);
                                        Bitmap icon = BitmapFactory.decodeResource(
                                                mResources, R.drawable.icon_tape_preview);
                                        BitmapFactoryUtil.get().addBitmap(
                                                path,
                                                icon);
                                        item_.setFile_id(item.getFieldId());
                                        item_.setItem_workflow(item);
                                        item_.setDuration(times);
                                        ArrayList<FilePickerMusic> mFilePickerMusic = new ArrayList<FilePickerMusic>();
                                        mFilePickerMusic.add(item_);
                                        ((AudioSelect4002) mLinearlayout_formdetail
                                                .getFormMap().get(item_.getFile_id())).updateAudioVideo(getActivity(), mFilePickerMusic, 0);
                                    }
                                });
                        mMediaRecorderWindow
                                .show(mLinearlayout_formdetail);
                    } else if (v.getId() == R.id.bt_send) {
                        if (menuWindow.isShowing()) {
                            menuWindow.dismiss();
                        }
                        Intent intent = new Intent(getActivity(),
                                FilePickerActivity.class);
                        intent.putExtra("item", item);
                        intent.putExtra("type", item.getInput());
                        startActivityForResult(intent, 10);
                    } else if (v.getId() == R.id.bt_save) {
                        if (menuWindow.isShowing()) {
                            menuWindow.dismiss();
                        }
                    }
                }
            });

            // Bridges the container's user/department pickers to the address book picker.
            // systemUsers is always passed as null, and the current text of the clicked view is
            // passed as role_key.
            iCallCheckUserListener = new ICallCheckUserListener() {
                @Override
                public void getCheckUserListener(View view, IChooseWay chooseWay, Choose choose) {
                    // The tapped view must be a TextView; picked users or departments are later
                    // written into it through callHandle_doAction_hasAuthor.
                    currentEditTextView = (TextView) view;
                    ChooseWayEnum wayEnum = null;
                    String titleText = "";
                    ChooseWay mChooseWay = null;
                    ArrayList<SYS_User> systemUsers = null;
                    // A chooseWay other than the two cases leaves wayEnum null and the title
                    // empty; the second switch likewise leaves mChooseWay null for any other
                    // choose value.
                    switch (chooseWay) {
                        case DEPARTMENTCHOOSE:
                            wayEnum = ChooseWayEnum.DEPARTMENTCHOOSE;
                            titleText = "部门选择";
                            break;
                        case PEOPLECHOOSE:
                            wayEnum = ChooseWayEnum.PEOPLECHOOSE;
                            titleText = "人员选择";
                            break;
                    }
                    ;
                    switch (choose) {
                        case SINGLE_CHOOSE:
                            mChooseWay = ChooseWay.SINGLE_CHOOSE;
                            break;
                        case MORE_CHOOSE:
                            mChooseWay = ChooseWay.MORE_CHOOSE;
                            break;
                        default:
                            break;
                    }
                    ;
                    String role_key = currentEditTextView.getText()
                            .toString();
                    BookInit.getInstance().setCallCheckUserListener(
                            getActivity(), wayEnum, mChooseWay,
                            ChooseTreeHierarchy.HIERARCHY,
                            ChooseSystemBook.ADDRESSBOOK, titleText, true,
                            systemUsers, role_key, new CallCheckAllUserListener() {
                                @Override
                                public void checkAll(
                                        ArrayList<SYS_User> checkAllUser,
                                        ArrayList<SYS_Department> checkAllDepartment) {
                                    // Users take priority. Departments are used only when no user
                                    // came back, and nothing is written when both lists are null
                                    // or empty.
                                    if (null != checkAllUser
                                            && checkAllUser.size() != 0) {
                                        ArrayList<AuthorInfo> mAuthorInfo = new ArrayList<AuthorInfo>();
                                        for (SYS_User item : checkAllUser) {
                                            AuthorInfo mNewAuthorInfo = new AuthorInfo();
                                            mNewAuthorInfo.setUserId(item.getUserId());
                                            mNewAuthorInfo.setUserName(item.getFullName());
                                            mNewAuthorInfo.setLoginName(item.getLogin_name());
                                            mAuthorInfo.add(mNewAuthorInfo);
                                        }
                                        mLinearlayout_formdetail.callHandle_doAction_hasAuthor(mAuthorInfo, currentEditTextView);
                                    } else if (null != checkAllDepartment && checkAllDepartment.size() != 0) {
                                        ArrayList<AuthorInfo> mAuthorInfo = new ArrayList<AuthorInfo>();
                                        // For departments the department code is stored as the
                                        // user id and no login name is set, so the container
                                        // receives the same AuthorInfo shape for both kinds.
                                        for (SYS_Department item : checkAllDepartment) {
                                            AuthorInfo mNewAuthorInfo = new AuthorInfo();
                                            mNewAuthorInfo.setUserId(item.getDepartmentCode());
                                            mNewAuthorInfo.setUserName(item.getFullName());
                                            mAuthorInfo.add(mNewAuthorInfo);
                                        }
                                        mLinearlayout_formdetail.callHandle_doAction_hasAuthor(mAuthorInfo, currentEditTextView);
                                    }
                                }
                            });
                }

            };
            // The picker listener must be set before initData, because initData builds the fields
            // that call it.
            mLinearlayout_formdetail.setICallCheckUserListener(iCallCheckUserListener);
            // EditFileds and fieldMap are passed by reference; the search callback, onFormClick
            // and success() later read fieldMap by field key. The first two flags are always false
            // and true here.
            mLinearlayout_formdetail.initData(false, true, isEditable, tab, ((StartDetailSecondActivity) getActivity()).mDocResultInfo,currentEditTextView, EditFileds, fieldMap, ((StartDetailSecondActivity) getActivity()).comeShare, ((StartDetailSecondActivity) getActivity()).com_workflow_mobileconfig_IM_enabled, ((StartDetailSecondActivity) getActivity()).isWaterSecurity, EditSubForm.getCurrentSubFormEditRow());

        } else {
            ToastInfo toastInfo = ToastInfo.getInstance(getActivity());
            // Shown whenever the tab or its regions are null, including after the no-argument
            // constructor.
            toastInfo.setText("数据异常，请重新进入。");
            toastInfo.show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens the opinion input screen for 2004 fields with request code 0, unless the activity was
     * opened from a share (comeShare "1"). In every case the tapped view is kept in mClickView, so
     * onActivityResult knows where to write the returned opinion.
     */
    public class CellOnclickLisener2004 implements ICellOnclick6102 {
        String textValue = "";
        @Override
        public <T> void onClick(View view, T t) {
            textValue = (String) t;
            if (getActivity() != null) {
                if (!((StartDetailSecondActivity) getActivity()).comeShare.equals("1")) {
                    Intent intent = new Intent(getActivity(), OpinionInputActivity.class);
                    intent.putExtra("app_id", app_id);
                    // The field's current text is sent as the initial value only when the tapped
                    // view is a TextView.
                    if (view instanceof TextView) {
                        intent.putExtra("textValue", ((TextView) view).getText().toString());
                    }
                    intent.putExtra("com_workflow_mobileconfig_include_options", "1");
                    startActivityForResult(intent, 0);
                }
            }

            // Assigned after the launch and outside the activity check; this works because the
            // result arrives later through onActivityResult.
            mClickView = view;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Shared by the opinion, photo and lookup handlers: each tap overwrites it, and
     * onActivityResult writes any returned "option" text into the last view tapped.
     */
    private View mClickView = null;

    /**
     * A plain View listener that opens the opinion screen without the share check, without the
     * current text and without the include-options extra.
     */
    public class CellOnclickLisener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), OpinionInputActivity.class);
            intent.putExtra("app_id", app_id);
            startActivityForResult(intent, 0);
            mClickView = view;
        }
    }

    /**
     * getSearch only sets the app id and registers a result callback on BookInit; everything below
     * runs later, when a Dics entry is chosen.
     */
    public class Search413 implements ISearch413 {

        @Override
        public void getSearch(final View view, final int intputType, final List<EditField> editFields, final DocResultInfo mDocResultInfo, int TabStyle) {
            ComponentInit.getInstance().setAppId(app_id);
            BookInit.getInstance().  setmISearchResult(new ISearchResult() {
                @Override
                public void searchResult(Dics dics) {
                    // The list passed in by the container is emptied before this field's value is
                    // merged back into it.
                    editFields.clear();
                    if (view != null) {
                        if (view instanceof TextView) {

                            ((TextView) view).setMaxLines(1);
                            ((TextView) view).setMaxEms(10);
                            ((TextView) view).setText(dics.name);
                            ((TextView) view).setSingleLine(true);
                            ((TextView) view).setBackgroundColor(getResources().getColor(R.color.transparent));
                            ((TextView) view).setEllipsize(TextUtils.TruncateAt.END);

                        } else if (view instanceof ComboBox) {
                            ((ComboBox) view).setText(dics.name);
                        }
                        String optionValue = "";
                        // The input type decides which part of the Dics entry is stored: 413 and
                        // 504 take id, 414 and 505 take name, 415 and 506 take value, and any
                        // other type stores "". For example, with id "7" and name "A", type 414
                        // stores "A".
                        switch (intputType) {
                            case 413:
                                optionValue = dics.id;
                                break;
                            case 414:
                                optionValue = dics.name;
                                break;
                            case 415:
                                optionValue = dics.value;
                                break;
                            case 504:
                                optionValue = dics.id;
                                break;
                            case 505:
                                optionValue = dics.name;
                                break;
                            case 506:
                                optionValue = dics.value;
                                break;
                        }
                        ;
                        // The view's tag must be the EditField for this field; its value becomes
                        // the stored option, not the displayed name.
                        EditField edit = (EditField) view.getTag();
                        edit.setValue(optionValue);


                        // Each extra key/value that comes with the chosen entry is written into
                        // the matching field. Only fields that have a layout are refreshed and
                        // recorded through addEditFields, with input defaulting to "101" when
                        // empty.
                        if (dics.getOthers() != null && dics.getOthers().size() > 0) {
                            for (Others item : dics.getOthers()) {
                                if (item.getKey() != null) {
                                    FieldItem item_ = (FieldItem) fieldMap.get(item.getKey());
                                    if (item_ != null) {
                                        item_.setValue(item.getValue());
                                        if (mLinearlayout_formdetail.hasLayoutForItem(item_)) {
                                            mLinearlayout_formdetail.refreshType(Integer.parseInt(item_.getInput()), item_, null);
                                            EditField item__ = new EditField();
                                            item__.setKey(item.getKey());
                                            item__.setValue(item.getValue());
                                            item__.setFormKey(tab.formKey);
                                            item__.setSign("true");
                                            item__.setInput((TextUtils.isEmpty(item_.getInput()) ? "101" : item_.getInput()));
                                            item__.setMode("1");
                                            addEditFields(item__);
                                        }
                                    }
                                }
                            }
                        }
                        boolean exsitEdit = false;
                        // Keys match case-insensitively; a matching entry has its value replaced,
                        // and otherwise the tagged EditField itself is appended.
                        if (null == editFields || editFields.size() == 0) {
                            editFields.add(edit);
                        } else {
                            for (int i = 0; i < editFields.size(); i++) {
                                if (editFields.get(i).getKey().equalsIgnoreCase(edit.getKey())) {
                                    editFields.get(i).setValue(optionValue);
                                    exsitEdit = true;
                                    break;
                                }
                            }
                            if (!exsitEdit) {
                                editFields.add(edit);
                            }
                        }

                        // Here the data id is passed as "", whereas addEditFields passes
                        // tab.dataId.
                        mDocResultInfo.getResult().setEditFields(editFields, "");

                        EditFieldList mEditFieldList = EditFieldList
                                .getInstance();
                        // Every EditFieldList entry whose key matches is updated, because the loop
                        // has no break, but nothing is appended when no entry matches.
                        for (int i = 0; i < mEditFieldList.getList().size(); i++) {
                            if (mEditFieldList
                                    .getList()
                                    .get(i)
                                    .getKey()
                                    .equalsIgnoreCase(
                                            ((EditField) view.getTag()).getKey())) {
                                mEditFieldList.getList().get(i).setValue(optionValue);
                            }
                        }

                    }
                }
            });
        }

    }

    @Override
    public void checkImageSelect(ArrayList<PhotoModel> mSelectedImage, Fielditems item, FieldItem workflow_item) {
        Log.e(TAG, "checkImageSelect: " + mSelectedImage.size() + "formKey: " + item);
        List<PhotoModel> mPhotoModel = new ArrayList<>();
        if (mSelectedImage != null && mSelectedImage.size() > 0) {
            for (final PhotoModel photoModel : mSelectedImage) {
                photoModel.setItem_workflow(workflow_item);
                mPhotoModel.add(photoModel);
            }
        }
        if (getActivity() != null) {
            if (getActivity() instanceof StartDetailSecondActivity) {
                // The update runs only when the host is StartDetailSecondActivity and formMap
                // holds a SelectPhoto6001_6002_6101_6102 under the field id; otherwise the
                // selection is dropped.
                if (((StartDetailSecondActivity) getActivity()).formMap != null && ((StartDetailSecondActivity) getActivity()).formMap.get(workflow_item.getFieldId()) != null && ((StartDetailSecondActivity) getActivity()).formMap.get(workflow_item.getFieldId()) instanceof SelectPhoto6001_6002_6101_6102) {

                    SelectPhoto6001_6002_6101_6102 mSelectPhoto6001_600_610_6102 = (SelectPhoto6001_6002_6101_6102) ((StartDetailSecondActivity) getActivity()).formMap.get(workflow_item.getFieldId());
                    mSelectPhoto6001_600_610_6102.updateImg(getActivity(), mPhotoModel, 1);
                }
            }
        }
        //每个选择照片的界面不需要设置回调了。所以结束后，将监听设置为空
        ComponentInit.getInstance().setmCallBackImageSelectImpJava(null);
    }

    /**
     * One instance handles both the tap on the photo field and the taps on its popup buttons. The
     * second onClick forwards the button with the remembered mFieldItem, and the view id then
     * selects album, camera or cancel.
     */
    public class CellOnclickLisener6001_6002_6101_6102 implements ICellOnclick6102 {
        public FieldItem mFieldItem;
        @Override
        public <T> void onClick(View view, T t) {

            FieldItem item = (FieldItem) t;
            this.mFieldItem = item;
            if (view.getId() == R.id.bt_send) {
                Map<String, Object> maps = new HashMap<>();
                maps.put("workflow_item", item);
                // Only photos marked checked are passed to the selector as already chosen.
                List<PhotoModel> Items = ((SelectPhoto6001_6002_6101_6102) ((StartDetailSecondActivity) getActivity()).formMap.get(item.getFieldId())).listImgs;
                ArrayList<PhotoModel> selectImgs = new ArrayList<PhotoModel>();
                for (PhotoModel imgItem : Items) {
                    if (imgItem.isChecked()) {
                        selectImgs.add(imgItem);
                    }
                }
                //相册选择时，需要额外做处理
                ComponentInit.getInstance().setmCallBackImageSelectImpJava(StartFormSecondFragment.this);
                maps.put("album_select", selectImgs);
                // photo_number is the count of unchecked images: with 5 images of which 2 are
                // checked, it is 3.
                maps.put("photo_number", (((SelectPhoto6001_6002_6101_6102) ((StartDetailSecondActivity) getActivity()).formMap.get(item.getFieldId())).listImgs.size() - selectImgs.size()));
                ActivityUnit.switchTo(getActivity(), PhotoSelectorActivity.class, maps);
                // Uses the shared menuWindow created by an earlier field tap, so this button path
                // needs that tap to have happened first.
                menuWindow.dismiss();
            } else if (view.getId() == R.id.bt_call) {
                // The temporary path is built from user, portal and app ids and exposed to the
                // camera through FileProvider with the package name plus ".fileProvider" as
                // authority. imageParme maps that path to the field so the result for request
                // 10003 can find it.
                imageFilePath = FileSizeUtil.getTempPhotoFileName((OAConText.getInstance(getActivity())).UserID, BookInit.getInstance().getPortalId(), app_id);
                File outFile = new File(imageFilePath);
                Uri fileuri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", outFile);
                Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //指定照片存储位置
                mIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);//指定图片输出地址
                imageParme.put(imageFilePath, item);
                startActivityForResult(mIntent, 10003);
                menuWindow.dismiss();

            } else if (view.getId() == R.id.bt_save) {
                menuWindow.dismiss();
            } else {
                // A 6001 field takes one camera photo: once one image exists the user is told to
                // delete it first; otherwise the camera opens directly without the popup.
                if (!"".equals(item.getInput().trim()) && Integer.parseInt(item.getInput().trim()) == 6001) {
                    if (((SelectPhoto6001_6002_6101_6102) ((StartDetailSecondActivity) getActivity()).formMap.get(item.getFieldId())).listImgs.size() >= 1) {
                        Toast.makeText(getActivity(), "此处为单选，如要更换请先删除已选", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        //调用拍照
                        imageFilePath = FileSizeUtil.getTempPhotoFileName((OAConText.getInstance(getActivity())).UserID, BookInit.getInstance().getPortalId(), app_id);
                        File outFile = new File(imageFilePath);
                        Uri fileuri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", outFile);
                        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        //指定照片存储位置
                        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);//指定图片输出地址
                        imageParme.put(imageFilePath, item);
                        startActivityForResult(mIntent, 10003);
                    }
                } else if (!"".equals(item.getInput().trim()) && Integer.parseInt(item.getInput().trim()) == 6101) {
                    if (((SelectPhoto6001_6002_6101_6102) ((StartDetailSecondActivity) getActivity()).formMap.get(item.getFieldId())).listImgs.size() >= 9) {
                        Toast.makeText(getActivity(), "图片最多可以添加九张", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        //调用拍照
                        imageFilePath = FileSizeUtil.getTempPhotoFileName((OAConText.getInstance(getActivity())).UserID, BookInit.getInstance().getPortalId(), app_id);
                        File outFile = new File(imageFilePath);
                        Uri fileuri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", outFile);
                        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        //指定照片存储位置
                        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);//指定图片输出地址
                        imageParme.put(imageFilePath, item);
                        startActivityForResult(mIntent, 10003);
                    }
                } else {
                    // 6002 and 6102 fields get the same 1 and 9 limits but, when within the limit,
                    // show the album/camera popup instead of opening the camera.
                    if (!("".equals(item.getInput().trim())) && Integer.parseInt(item.getInput().trim()) == 6002
                            && ((SelectPhoto6001_6002_6101_6102) ((StartDetailSecondActivity) getActivity()).formMap.get(item.getFieldId())).listImgs.size() >= 1) {
                        Toast.makeText(getActivity(), "此处为单选，如要更换请先删除已选", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!"".equals(item.getInput().trim()) && Integer.parseInt(item.getInput().trim()) == 6102
                            && ((SelectPhoto6001_6002_6101_6102) ((StartDetailSecondActivity) getActivity()).formMap.get(item.getFieldId())).listImgs.size() >= 9) {
                        Toast.makeText(getActivity(), "图片最多可以添加九张", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (getActivity() != null) {
                        // The popup is not shown when the activity was opened from a share.
                        if (!((StartDetailSecondActivity) getActivity()).comeShare.equals("1")) {
                            menuWindow = new SelectPicPopupWindow(getActivity(), this);
                            menuWindow.setDetalFormMessage();
                            menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                }
            }

            mClickView = view;
        }

        @Override
        public void onClick(View v) {
            // Popup buttons have no field payload, so the field from the last field tap is reused.
            onClick(v, mFieldItem);
        }
    }

    /**
     * Shared by the photo handler; the audio/video handlers keep their own popup fields.
     */
    private SelectPicPopupWindow menuWindow;

    private String imageFilePath;

    /**
     * Maps each camera output path to its FieldItem; onActivityResult looks up the field with the
     * current imageFilePath.
     */
    private Map<String, Object> imageParme = new HashMap<String, Object>();

    public ArrayList<ComboBox> getComboxList() {
        return mComboBoxList;
    }

    /**
     * Scrolling closes every open combo box popup so none stays detached from its control.
     */
    @Override
    public void onScrollChanged() {
        for (ComboBox mComboBox : mComboBoxList) {
            mComboBox.closePopupWindow();
        }
    }

    @Override
    public void onZoomText(float size) {
        setViewSize(size);
    }

    @Override
    public void onRequfouch() {
        mLinearlayout_formdetail.setFocusable(true);
        mLinearlayout_formdetail.setFocusableInTouchMode(true);
        mLinearlayout_formdetail.requestFocus();

        onScrollChanged();
    }

    /**
     * Applies one text size to every control the container or this fragment registered. Only the
     * EditText list is checked for null entries.
     */
    public void setViewSize(float size) {
        for (TextView mTextView : list_tvsize) {
            mTextView.setTextSize(size);
        }
        for (EditText mEditText : list_etsize) {
            if (null != mEditText) {
                mEditText.setTextSize(size);
            }
        }
        for (RadioButton mRadioButton : list_rbsize) {
            mRadioButton.setTextSize(size);
        }
        for (CheckBox mCheckBox : list_cbsize) {
            mCheckBox.setTextSize(size);
        }
        for (ComboBox mComboBox : list_comboboxsize) {
            mComboBox.setTextSize(size);
        }
    }

    private List<TextView> list_tvsize;
    private List<EditText> list_etsize;
    private List<RadioButton> list_rbsize;
    private List<CheckBox> list_cbsize;
    private List<ComboBox> list_comboboxsize;
    /**
     * The fragment's own list of edited fields, merged by key in addEditFields and handed to the
     * container through initData.
     */
    private List<EditField> EditFileds = new ArrayList<>();

    /**
     * Merges one edited value in three places. First the fragment list: a key that matches
     * case-insensitively is updated, otherwise the field is appended. Then the whole list is
     * written to the activity's result with tab.dataId. Last, every matching EditFieldList entry
     * gets the value and tempValue, or a copy is appended when none matches.
     */
    private void addEditFields(EditField edit) {
        if (EditFileds == null || EditFileds.size() == 0) {
            EditFileds.add(edit);
        } else {
            boolean exsitEdit = false;
            for (int i = 0; i < EditFileds.size(); i++) {
                if (EditFileds.get(i).getKey().equalsIgnoreCase(edit.getKey())) {
                    EditFileds.get(i).setValue(edit.getValue());
                    exsitEdit = true;
                    break;
                }
            }
            if (!exsitEdit) {
                EditFileds.add(edit);
            }
        }
        ((StartDetailSecondActivity) getActivity()).mDocResultInfo.getResult().setEditFields(EditFileds, tab.dataId);
        EditFieldList mEditFieldList = EditFieldList
                .getInstance();
        boolean keyMatched = false;
        for (int i = 0; i < mEditFieldList.getList().size(); i++) {
            if (mEditFieldList
                    .getList()
                    .get(i)
                    .getKey()
                    .equalsIgnoreCase(
                            edit.getKey())) {
                mEditFieldList.getList().get(i).tempValue = edit.getValue();
                mEditFieldList.getList().get(i).setValue(edit.getValue());
                keyMatched = true;
            }

        }
        if (!keyMatched) {
            // The appended copy carries value, key, data id, input and mode; form key and sign are
            // not copied.
            EditField mEditField = new EditField();
            mEditField.setValue(edit.getValue());
            mEditField.setKey(edit.getKey());
            mEditField.setDataId(edit.getDataId());
            mEditField.setInput(edit.getInput());
            mEditField.setMode(edit.getMode());
            mEditFieldList.getList().add(mEditField);
        }
    }

    public List<EditText> getList_etsize() {
        return list_etsize;
    }

    public List<TextView> getList_tvsize() {
        return list_tvsize;
    }

    private View mEmptyView;

    private LoadingDialog mProgressDialog = null;

    private PopChooseTimeHelper mPopBirthHelper = null;

    private INetWorkManager netWorkManager;

    private Map<String, Object> fieldMap = new HashMap<>();

    private Map<String, Object> linerLayoutMap = new HashMap<>();

    private Boolean isEditable = true;

    /**
     * Built by onFormClick and read when the logging step reports back in success() or fail(), so
     * a newer event replaces the parameters of one still pending.
     */
    private EventApiParameters mEventApiParameters;

    @Override
    public void onFormClick(EditField field, InfoTab tabInput) {
        if (!this.tab.formKey.equalsIgnoreCase(tabInput.formKey)) {
            return;
        }
        if (field != null) {
            FieldItem item = (FieldItem) fieldMap.get(field.getKey());
            if (item != null) {
                if (item.getAjaxEvent() != null) {
                    if (-1 != item.getAjaxEvent().eventType) {
                        editCurrent = field;
                        List<EditField> esitFields = ((StartDetailSecondActivity) getActivity()).mDocResultInfo.getResult().getEditFields();
                        mEventApiParameters = new EventApiParameters();
                        mEventApiParameters.appId = ((StartDetailSecondActivity) getActivity()).parentAppId;
                        // The parent app id is preferred and the activity's own app_id is used
                        // when it is empty.
                        if (TextUtils.isEmpty(mEventApiParameters.appId)) {
                            mEventApiParameters.appId = ((StartDetailSecondActivity) getActivity()).app_id;
                        }
                        mEventApiParameters.appVersionId = ((StartDetailSecondActivity) getActivity()).app_version_id;
                        mEventApiParameters.userId = (OAConText
                                .getInstance(getActivity())).UserID;
                        mEventApiParameters.flowId = tab.flowId;
                        mEventApiParameters.dataId = tab.dataId;
                        mEventApiParameters.formId = tab.dataId;
                        mEventApiParameters.formKey = tab.formKey;
                        mEventApiParameters.fieldKey = field.getKey();
                        mEventApiParameters.fieldValue = field.getValue();
                        mEventApiParameters.eventType = item.getAjaxEvent().eventType + "";
                        // otherValues lists every field in fieldMap with its item value,
                        // overridden by an edited field with exactly the same key; if several
                        // match, the last one wins.
                        List<OtherValues> mOtherValues = new ArrayList<OtherValues>();
                        if (fieldMap.size() > 0) {
                            for (String _key : fieldMap.keySet()) {
                                OtherValues mOtherValues__ = new OtherValues();
                                mOtherValues__.fieldKey = ((FieldItem) fieldMap.get(_key)).getKey();
                                mOtherValues__.fieldValue = ((FieldItem) fieldMap.get(_key)).getValue();
                                if (esitFields.size() > 0) {
                                    for (EditField f : esitFields) {
                                        if (f.getKey().equals(((FieldItem) fieldMap.get(_key)).getKey())) {
                                            mOtherValues__.fieldValue = f.getValue();
                                        }
                                    }
                                }
                                mOtherValues.add(mOtherValues__);
                            }
                        }
                        mEventApiParameters.otherValues = mOtherValues;
                        // Only starts the logging step; the HTTP request is sent later from
                        // success() or fail() when that step reports EVENT_API.
                        netWorkManager.logFunactionStart(getActivity(), this, LogManagerEnum.EVENT_API);
                    }
                }
            }
        } else {
            if (tab.tabEvent.eventType != -1) {
                mEventApiParameters = new EventApiParameters();
                mEventApiParameters.appId = ((StartDetailSecondActivity) getActivity()).parentAppId;
                if (TextUtils.isEmpty(mEventApiParameters.appId)) {
                    mEventApiParameters.appId = ((StartDetailSecondActivity) getActivity()).app_id;
                }
                mEventApiParameters.appVersionId = ((StartDetailSecondActivity) getActivity()).app_version_id;
                mEventApiParameters.userId = (OAConText
                        .getInstance(getActivity())).UserID;
                mEventApiParameters.flowId = tab.flowId;
                mEventApiParameters.formKey = tab.formKey;
                mEventApiParameters.formId = tab.formKey;
                mEventApiParameters.dataId = tab.dataId;
                List<OtherValues> mOtherValues = new ArrayList<OtherValues>();
                List<EditField> esitFields = ((StartDetailSecondActivity) getActivity()).mDocResultInfo.getResult().getEditFields();
                if (fieldMap.size() > 0) {
                    for (String _key : fieldMap.keySet()) {
                        OtherValues mOtherValues__ = new OtherValues();
                        mOtherValues__.fieldKey = ((FieldItem) fieldMap.get(_key)).getKey();
                        mOtherValues__.fieldValue = ((FieldItem) fieldMap.get(_key)).getValue();
                        if (esitFields != null && esitFields.size() > 0) {
                            for (EditField f : esitFields) {
                                if (f.getKey().equals(((FieldItem) fieldMap.get(_key)).getKey())) {
                                    mOtherValues__.fieldValue = f.getValue();
                                }
                            }
                        }
                        mOtherValues.add(mOtherValues__);
                    }
                }
                mEventApiParameters.otherValues = mOtherValues;
                netWorkManager.logFunactionStart(getActivity(), this, LogManagerEnum.EVENT_API);
                // Only tab-level events show this non-cancelable dialog; it is dismissed when the
                // HTTPEVENTAPI call finishes.
                mProgressDialog = new LoadingDialog(getActivity());
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }
        }
    }

    @Override
    public void onEditSubFormListener(EditSubForm edit, InfoTab tab) {

    }

    @Override
    public void onSubTableContentChanged(InfoRegion tab, FieldItem item) {

    }

    /**
     * Built once when the class loads, from the server base URL at that moment.
     */
    public static String event_api_url = ServerUrlConstant.SERVER_EMPAPI_URL()+"gateway/flowClawController/transmit/eventResponse";
    /**
     * The data type for the event-call response, which tells it apart from the logging step's
     * EVENT_API code in success() and fail().
     */
    public static String HTTPEVENTAPI = "httpeventapi";

    @Override
    public void success(String value, int cacheType, String dataType) {
        if (dataType.equals(HTTPEVENTAPI)) {
            try {
                if (null != value) {
                    Gson gson = new Gson();
                    EventApiResultInfo mEventApiResultInfo = gson.fromJson(
                            value, EventApiResultInfo.class);
                    if (mEventApiResultInfo.getCode() == 200 && mEventApiResultInfo.getResultStatus() == 0) {
                        netWorkManager.logFunactionFinsh(getActivity(), this, "event_api_success", LogManagerEnum.EVENT_API.functionCode, "success", INetWorkManager.State.SUCCESS);
                        List<ChangedFieldsInfo> mChangedFields = null;
                        if (mEventApiResultInfo.getResult().getChangedFields() != null) {
                            mChangedFields = mEventApiResultInfo.getResult().getChangedFields();
                        }
                        if (mChangedFields.size() > 0) {

                            for (ChangedFieldsInfo item : mChangedFields) {
                                if (item.getFieldKey() != null) {

                                    FieldItem item_ = (FieldItem) fieldMap.get(item.getFieldKey());

                                    if (item_ != null) {
                                        item_.setValue(item.getFieldValue());
                                        if (item.getDics() != null && item.getDics().size() > 0) {
                                            item_.Dics = item.getDics();
                                        }
                                        // A hiden value of 0 makes the field visible, and any
                                        // other value hides it: hiden 1 gives setVisibale(false).
                                        boolean isVisibile = item.getHiden() == 0 ? false : true;
                                        item_.setVisibale(!isVisibile);
                                        item_.setEditable(item.getEditable());
                                        // Unlike the search path, the new value is recorded
                                        // through addEditFields even when the field has no layout;
                                        // only the refresh depends on one.
                                        if (mLinearlayout_formdetail.hasLayoutForItem(item_)) {
                                            mLinearlayout_formdetail.refreshType(Integer.parseInt(item_.getInput()), item_, null);
                                        }
                                        EditField item__ = new EditField();
                                        item__.setKey(item.getFieldKey());
                                        item__.setValue(item.getFieldValue());
                                        item__.setFormKey(tab.formKey);
                                        item__.setSign("true");
                                        item__.setInput(item_.getInput());
                                        item__.setMode("1");
                                        addEditFields(item__);
                                    }
                                }
                            }
                        }
                    } else if (mEventApiResultInfo.getCode() == 200 && mEventApiResultInfo.getResultStatus() == 1) {
                        netWorkManager.logFunactionFinsh(getActivity(), this, "event_api_success", LogManagerEnum.EVENT_API.functionCode, "success", INetWorkManager.State.SUCCESS);
                        Toast.makeText(getActivity(), mEventApiResultInfo.getResult().getResultMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        netWorkManager.logFunactionFinsh(getActivity(), this, "event_api_fail", LogManagerEnum.EVENT_API.functionCode, "success", INetWorkManager.State.FAIL);
                    }
                }
                // Closes the dialog from a tab-level event after the response has been handled.
                if (null != mProgressDialog) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            } catch (Exception e) {
                // Any exception in parsing or applying the response is logged as a failed
                // EVENT_API run.
                netWorkManager.logFunactionFinsh(getActivity(), this, "event_api_fail", LogManagerEnum.EVENT_API.functionCode, "success", INetWorkManager.State.FAIL);
                e.printStackTrace();
            }
        } else if (dataType.equals(LogManagerEnum.EVENT_API.functionCode)) {
            AnsynHttpRequest.requestByPost(getActivity(), mEventApiParameters, event_api_url, CHTTP.POST_LOG, StartFormSecondFragment.this, HTTPEVENTAPI, LogManagerEnum.EVENT_API.functionCode);
        }
    }

    @Override
    public void fail(String exceptionMessage, int requestType, String dataType) {
        if (dataType.equals(HTTPEVENTAPI)) {
            Log.e("FormFragment", "success: " + exceptionMessage);
            netWorkManager.logFunactionFinsh(getActivity(), this, "event_api_success", LogManagerEnum.EVENT_API.functionCode, "success", INetWorkManager.State.FAIL);
            if (null != mProgressDialog) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        } else if (dataType.equals(LogManagerEnum.EVENT_API.functionCode)) {
            AnsynHttpRequest.requestByPost(getActivity(), mEventApiParameters, event_api_url, CHTTP.POST_LOG, StartFormSecondFragment.this, HTTPEVENTAPI, LogManagerEnum.EVENT_API.functionCode);
        }
    }

    @Override
    public void callbackMainUI(String value) {

    }

    @Override
    public void notNetwork() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void startSchedulePoiSearchContext() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            //图片已生成
            FieldItem workflow_form = (FieldItem) imageParme.get(imageFilePath);
            Log.e(TAG, "onActivityResult: " + workflow_form.getKey());
            List<PhotoModel> mPhotos = new ArrayList<>();
            PhotoModel mPhotoModel = new PhotoModel();
            mPhotoModel.setOriginalPath(imageFilePath);
            mPhotoModel.setItem_workflow(workflow_form);
            mPhotos.add(mPhotoModel);

            if (((StartDetailSecondActivity) getActivity()).formMap.get(workflow_form.getFieldId()) != null && ((StartDetailSecondActivity) getActivity()).formMap.get(workflow_form.getFieldId()) instanceof SelectPhoto6001_6002_6101_6102) {
                SelectPhoto6001_6002_6101_6102 mSelectPhoto6001_600_610_6102 = (SelectPhoto6001_6002_6101_6102) ((StartDetailSecondActivity) getActivity()).formMap.get(workflow_form.getFieldId());
                mSelectPhoto6001_600_610_6102.updateImg(this.getActivity(), mPhotos, 0);
            }
        }

        if (requestCode == 10 && data != null) {

            ArrayList<FilePickerMusic> mFilePickerMusic = data.getParcelableArrayListExtra("currentFilePickerMusic");
            if (mFilePickerMusic != null && mFilePickerMusic.size() > 0) {
                // The first picked file's file id, which is the field id, selects the audio
                // widget; the whole list is passed to it.
                if (mLinearlayout_formdetail.getFormMap().get(mFilePickerMusic.get(0).getFile_id()) != null && mLinearlayout_formdetail.getFormMap().get(mFilePickerMusic.get(0).getFile_id()) instanceof AudioSelect4002) {
                    ((AudioSelect4002) mLinearlayout_formdetail.getFormMap().get(mFilePickerMusic.get(0).getFile_id())).updateAudioVideo(getActivity(), mFilePickerMusic, 0);
                }
            }

        }
        if (data != null) {
            if (!TextUtils.isEmpty(data.getStringExtra("option"))) {
                if (mClickView != null) {
                    String textValue = data.getStringExtra("option");
                    // The display step runs only for the opinion screen's request code 0; the tag
                    // update below runs for any result carrying an option.
                    if (requestCode == 0) {
                        if (mClickView instanceof TextView) {
                            ((TextView) mClickView).setTextColor(getResources().getColor(R.color.black));
                            ((TextView) mClickView).setText(textValue);
                            if (getActivity() instanceof StartDetailSecondActivity) {
                                ((StartDetailSecondActivity) getActivity()).setComment(textValue);
                            }

                        } else {
                            // A view that is not a TextView is expected to be a LinearLayout
                            // containing form_fielditem_option, which shows the opinion in red.
                            LinearLayout mlinearLayout = (LinearLayout) this.mClickView;
                            TextView opintion = mlinearLayout.findViewById(R.id.form_fielditem_option);
                            list_tvsize.add(opintion);
                            opintion.setTextColor(Color.RED);
                            if (textValue != null && textValue.length() > 0) {
                                opintion.setVisibility(View.VISIBLE);
                                opintion.setText(textValue);
                                ((StartDetailSecondActivity) getActivity()).setComment(textValue);
                                // Replaces the text just set with the opinion followed by a new
                                // line and the current time in "yyyy-M-d h:mm" form, where the
                                // hour is on a 12-hour clock with no am/pm marker.
                                opintion.setText(textValue + "\n" + DateFormatUtils.format(new Date(), "yyyy-M-d h:mm"));
                            } else if (textValue.length() == 0) {
                                opintion.setText("");
                                opintion.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    // The tapped view's tag must be an EditField. Both its value and tempValue
                    // take the opinion, and a TextView ShowView mirrors it and joins the resize
                    // list.
                    EditField edit = (EditField) mClickView.getTag();
                    edit.setValue(textValue);
                    edit.tempValue = textValue;
                    if (edit.ShowView != null) {
                        if (edit.ShowView instanceof TextView) {
                            list_tvsize.add((TextView) edit.ShowView);
                            ((TextView) edit.ShowView).setText(textValue);
                        }
                    }
                    addEditFields(edit);
                    // Dispatches to the form callback held by ComponentInit, which onCreateView
                    // set to this fragment, so a field with an ajax event starts the event call
                    // after an opinion is entered.
                    ComponentInit.getInstance().getmCallbackFormListener().onFormClick(edit, tab);
                }
            }
        }
    }
}
