/*
 * Builds an Android form screen from an InfoTab description: every InfoRegion becomes a line
 * inside this LinearLayout, and every FieldItem in it becomes a cell whose widget class
 * initOneCell picks from the item's mode and numeric input code. The full initData call must run
 * first, because it stores the tab, regions, inflater, row height and widget lists that region
 * building, the refreshData overloads and the click handlers read later. Cells built outside
 * sub-tables are recorded by field key in linerLayoutMap, and switchInputType, swichType,
 * refreshType and applyChangedField use that map to mark, redraw or update a field after layout.
 * Table regions resolve row templates through FormExtensionDao and draw one container per
 * EditSubForm row below their header line. Split headers fold and unfold their child regions by
 * stored view index, and people or department choices come back through the CallBackDoAction
 * callback into the EditField tagged on the current text view.
 */
package lorravan.com.componentlibrary.form;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.combobox.ComboBox;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.datepicker.PopChooseTimeHelper;
import lorravan.com.componentlibrary.entity.AuthorInfo;
import lorravan.com.componentlibrary.entity.ChangedFieldsInfo;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.EditSubForm;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoRegion;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.entity.TableInfoList;
import lorravan.com.componentlibrary.form.dao.FormExtensionDao;
import lorravan.com.componentlibrary.ui.formConfig.CallBackDoAction;
import lorravan.com.componentlibrary.form.listener.HTSaveFormExtensionFiles;
import lorravan.com.componentlibrary.form.listener.ICellOnclick6102;
import lorravan.com.componentlibrary.form.listener.PositionOnclickListener;
import lorravan.com.componentlibrary.form.listener.SubFormOnclickLisener;
import lorravan.com.componentlibrary.form.listener.SubFormRowOnclickLisener;
import lorravan.com.componentlibrary.form.listener.YiJianOnclickLisener;
import lorravan.com.componentlibrary.listener.ICallCheckUserListener;
import lorravan.com.componentlibrary.listener.ISearch413;
import lorravan.com.componentlibrary.listener.ScrollViewListener;
import lorravan.com.componentlibrary.unit.AccssFormKey;
import lorravan.com.componentlibrary.unit.DensityUtil;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements CallBackDoAction so the people and department pickers built here can hand chosen
 * users back through callHandle_doAction_hasAuthor. Most fields below hold state that one full
 * initData call sets and that later refresh, marking and click code reads, so their values always
 * belong to the most recent build.
 */
public class FormContainerView extends LinearLayout implements CallBackDoAction {


    /**
     * Target of the delayed scrolls posted by switchInputType. MyRunnable skips the scroll when it
     * is null, so marking a required field without first calling setScrollView only changes the
     * widget and leaves the scroll position alone.
     */
    public ScrollView scrollView;
    /**
     * Created by the full initData from the stored context and handed to every cell builder; no
     * cell can be built before that call has run at least once.
     */
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Row height in pixels, derived from heightLinear by the full initData; for example 50 dp at a
     * density of 3.0 gives 150 px. It sizes fixed-height cells and is also the width of the add
     * images and fold arrows drawn at the end of split lines.
     */
    private int height;
    /**
     * The five widget lists below are replaced with new empty lists on each full initData call and
     * handed to the cell builders; rebuilds through the refreshData overloads pass the same lists
     * again instead of new ones.
     */
    private List<TextView> list_tvsize;
    private List<EditText> list_etsize;
    private List<RadioButton> list_rbsize;
    private List<CheckBox> list_cbsize;
    private List<ComboBox> list_comboboxsize;
    /**
     * Click listener handed to FormOpinion2001 cells while they are built, so it has to be set
     * before the form is laid out for those cells to receive it.
     */
    private YiJianOnclickLisener mCellOnclickLisener;
    /**
     * Passed to the audio/video and photo cell builders together with comeShare and
     * mHTSaveFormExtensionFiles, both in the read-only mode 10 path and in the editable path.
     */
    private ICellOnclick6102 mIntentPhone;
    /**
     * Receives clicks forwarded by CellOnclickLisener2004 along with the opinion text captured
     * when the cell was built; it is read at click time, so it may be set after layout.
     */
    private ICellOnclick6102 mCellOnclickLisener2004;
    /**
     * Read by CellOnclickLisener4002_4101 at click time; while it is null such clicks are dropped
     * without error.
     */
    private ICellOnclick6102 mCellOnclickLisener4002_4101;
    /**
     * Read by CellOnclickLisener6001_6002_6101_6102 at click time without a null check, so it has
     * to be set before any photo cell can be clicked.
     */
    private ICellOnclick6102 mCellOnclickLisener6001_6002_6101_6102;
    /**
     * Passed to EditableOpinionSig2003 cells at build time; cells already built keep whatever
     * value was passed when they were created.
     */
    private YiJianOnclickLisener mYiJianOnclickLisener;
    private String comeShare;
    private SubFormOnclickLisener mSubFormOnclickLisener;
    private SubFormRowOnclickLisener mSubFormRowOnclickLisener;
    /**
     * Delegate behind every Search413Listener. The getter fills in a default instance lazily, but
     * the listener itself reads this field directly and does nothing while it is null.
     */
    private ISearch413 mISearch413;
    private static String IMEINUM;
    /**
     * values, options and ids are handed unchanged to each SpringLayout412_403_402_401 through
     * setOptions; this class only passes them along.
     */
    String[] values;
    String[] options;
    /**
     * Opinion text of the most recently built 2004 cell; each CellOnclickLisener2004 keeps its own
     * copy of the string, so later overwrites of this field do not change what earlier cells
     * report.
     */
    private String opinionText;
    private int com_workflow_mobileconfig_IM_enabled;
    private int com_workflow_mobileconfig_opinion_style;
    String[] ids;
    /**
     * Maps a field id to the audio/video or photo component built for it. It is only assigned
     * through setFormMap, so a map must be supplied before a tab containing those input codes is
     * built.
     */
    public Map<String, Object> formMap;
    /**
     * Index of the field whose back colour tints the add images and fold arrows; this class never
     * assigns it, so it stays 0 and the first field of each region is used.
     */
    private int indexCount;
    /**
     * Regions of the current tab; view indexes, parent region ids and the sizeZhedie range used by
     * folding and horizontal scrolling all refer to positions in this array.
     */
    private InfoRegion[] paramaters;
    private InfoTab tab;
    /**
     * Field key to a height read from this whole container with Utils.getViewHeight right after
     * that field's cell was added; switchInputType uses it as the scroll y offset. A key that
     * appears twice in the tab keeps the later value.
     */
    public Map<String, Integer> viewHight = new HashMap<>();

    /**
     * One density-independent pixel expressed in real pixels, set in each constructor from the
     * context's density.
     */
    int dp1Px = 1;
    private CallBackDoAction mCallBackDoAction;
    /**
     * The current region's vertical-line flag as the text "true" or "false". initOneRecord sets it
     * before building that region's cells, and cells built by ScrollLinear take the value of the
     * parent region being built at that moment.
     */
    private String VlineVisible = "false";
    /**
     * Row height in dp, converted into the pixel value held in height.
     */
    private float heightLinear = 50;
    private DocResultInfo mDocResultInfo;
    /**
     * Count of split-start regions (split action 1) laid out by AddRegionsView so far;
     * initOneRecord and ScrollLinear only look for child regions among paramaters[0] through
     * paramaters[sizeZhedie - 1].
     */
    private int sizeZhedie;
    /**
     * Forwarded to every cell builder; it is -1 until the full initData copies in the caller's
     * value.
     */
    private int isWaterSecurity = -1;
    /**
     * Passed as is to CheckDate300_301 cells; this class never creates or replaces it.
     */
    private PopChooseTimeHelper mPopBirthHelper = null;
    /**
     * Turns the template references in a region's table info into the template JSON strings stored
     * in editRowTemplate and viewRowTemplate.
     */
    private FormExtensionDao formExtensionDao = new FormExtensionDao(context);
    /**
     * Field key to the component that drew it, filled only for cells built outside sub-tables
     * (isForSubFrom false). switchInputType, swichType, refreshType, hasLayoutForItem and
     * setLocationTitle find components here; a repeated key keeps the last component put.
     */
    private Map<String, Object> linerLayoutMap = new HashMap<>();
    /**
     * The last 7001 component built; after the whole layout pass the private initData gives it the
     * JD and WD edit texts.
     */
    private SelectPoisition7001 selectPoisition7001;
    /**
     * Created on the thread that constructs the view and used by switchInputType for the 2003
     * case; the other cases post through a new Handler on the calling thread instead.
     */
    private Handler handler = new Handler();
    /**
     * Starts as the library default so SpringLayout cells always receive a listener;
     * setmScrollViewListener only affects cells built afterwards.
     */
    private ScrollViewListener mScrollViewListener = new ScrollViewListener.DefalutScrollViewListener();
    /**
     * Starts as the default implementation and is passed to audio/video and photo builders;
     * replacing it only affects cells built afterwards.
     */
    private HTSaveFormExtensionFiles mHTSaveFormExtensionFiles = new HTSaveFormExtensionFiles.DefaultHTSaveFormExtensionFiles();
    /**
     * Text view whose tag holds the EditField being filled by a people or department picker;
     * handle_doAction_hasAuthor reads that tag and writes the joined names back into the view.
     */
    private TextView currentEditTextView;

    /**
     * Edit texts of the fields keyed JD and WD, compared in upper case, captured when their
     * OtherLayout cells are built and later handed to the 7001 component.
     */
    private EditText Position_JDeditext;
    private EditText Position_WDeditext;
    /**
     * Shared list passed to every SpringLayout412_403_402_401 cell; unlike list_comboboxsize it is
     * not replaced by initData, so it spans rebuilds.
     */
    private ArrayList<ComboBox> mComboBoxList = new ArrayList<>();
    /**
     * Passed to each OtherLayout cell as built; this class never assigns it.
     */
    private EditText currentEditText;
    private ICallCheckUserListener iCallCheckUserListener;
    /**
     * Edit list shared by reference with the caller and the cell builders;
     * handle_doAction_hasAuthor merges picker results into it and hands it to the DocResultInfo
     * result.
     */
    private List<EditField> EditFileds;
    /**
     * Edit and view row templates as JSON text, overwritten each time initOneRecord meets a region
     * with table info, so after a full build they hold the templates of the last such region.
     * InitSubTableRation parses viewRowTemplate, and both are passed to the sub-form click
     * listeners.
     */
    private String editRowTemplate;
    private String viewRowTemplate;
    /**
     * Passed to each SelectPoisition7001 at build time; set it before initData for 7001 cells to
     * receive it.
     */
    public PositionOnclickListener mPositionOnclickListener;

    /**
     * Copied from the tab by the full initData; tabStyle 1 selects the alternative backgrounds,
     * paddings and hiding mode, and the _net redraw methods in swichType and refreshType.
     */
    public int tabType = 0;
    public int tabStyle = 0;


    public ScrollViewListener getmScrollViewListener() {
        return mScrollViewListener;
    }

    public List<ComboBox> getList_comboboxsize() {
        return list_comboboxsize;
    }

    /**
     * The full initData replaces this list with a new empty one, so a list set here only lasts
     * until the next full build.
     */
    public void setList_comboboxsize(List<ComboBox> list_comboboxsize) {
        this.list_comboboxsize = list_comboboxsize;
    }

    public void setmScrollViewListener(ScrollViewListener mScrollViewListener) {
        this.mScrollViewListener = mScrollViewListener;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public ArrayList<ComboBox> getmComboBoxList() {
        return mComboBoxList;
    }

    /**
     * Only SpringLayout cells built after this call receive the new list.
     */
    public void setmComboBoxList(ArrayList<ComboBox> mComboBoxList) {
        this.mComboBoxList = mComboBoxList;
    }

    /**
     * Stores the view before delegating, because handle_doAction_hasAuthor reads the EditField
     * from that view's tag and writes the result text back into the same view.
     */
    @Override
    public void callHandle_doAction_hasAuthor(ArrayList<AuthorInfo> AuthorInfoTemp, final TextView currentEditTextView) {
        this.currentEditTextView = currentEditTextView;
        handle_doAction_hasAuthor(AuthorInfoTemp);
    }

    /**
     * Handed to people and department pickers at build time, so it should be set before initData.
     */
    public void setICallCheckUserListener(ICallCheckUserListener iCallCheckUserListener) {
        this.iCallCheckUserListener = iCallCheckUserListener;
    }

    /**
     * Field key to FieldItem for cells built outside sub-tables. The full initData replaces it
     * with the caller's map, so the caller sees each field as soon as its cell is built.
     */
    private Map<String, Object> fieldMap = new HashMap<String, Object>();

    public HTSaveFormExtensionFiles getmHTSaveFormExtensionFiles() {
        return mHTSaveFormExtensionFiles;
    }

    public void setmHTSaveFormExtensionFiles(HTSaveFormExtensionFiles mHTSaveFormExtensionFiles) {
        this.mHTSaveFormExtensionFiles = mHTSaveFormExtensionFiles;
    }

    public ICellOnclick6102 getmCellOnclickLisener2004() {
        return mCellOnclickLisener2004;
    }

    public void setmCellOnclickLisener2004(ICellOnclick6102 mCellOnclickLisener2004) {
        this.mCellOnclickLisener2004 = mCellOnclickLisener2004;
    }

    public YiJianOnclickLisener getmCellOnclickLisener() {
        return mCellOnclickLisener;
    }

    public void setmCellOnclickLisener(YiJianOnclickLisener mCellOnclickLisener) {
        this.mCellOnclickLisener = mCellOnclickLisener;
    }

    public ICellOnclick6102 getmIntentPhone() {
        return mIntentPhone;
    }

    public void setmIntentPhone(ICellOnclick6102 mIntentPhone) {
        this.mIntentPhone = mIntentPhone;
    }

    public YiJianOnclickLisener getmYiJianOnclickLisener() {
        return mYiJianOnclickLisener;
    }

    public void setmYiJianOnclickLisener(YiJianOnclickLisener mYiJianOnclickLisener) {
        this.mYiJianOnclickLisener = mYiJianOnclickLisener;
    }

    public SubFormOnclickLisener getmSubFormOnclickLisener() {
        return mSubFormOnclickLisener;
    }

    public void setmSubFormOnclickLisener(SubFormOnclickLisener mSubFormOnclickLisener) {
        this.mSubFormOnclickLisener = mSubFormOnclickLisener;
    }

    public SubFormRowOnclickLisener getmSubFormRowOnclickLisener() {
        return mSubFormRowOnclickLisener;
    }

    public void setmSubFormRowOnclickLisener(SubFormRowOnclickLisener mSubFormRowOnclickLisener) {
        this.mSubFormRowOnclickLisener = mSubFormRowOnclickLisener;
    }


    /**
     * Only 7001 cells built after this call receive the listener.
     */
    public void setmPositionOnclickLisener(PositionOnclickListener mPositionOnclickListener) {
        this.mPositionOnclickListener = mPositionOnclickListener;
    }

    public ICellOnclick6102 getmCellOnclickLisener4002_4101() {
        return mCellOnclickLisener4002_4101;
    }

    public void setmCellOnclickLisener4002_4101(ICellOnclick6102 mCellOnclickLisener4002_4101) {
        this.mCellOnclickLisener4002_4101 = mCellOnclickLisener4002_4101;
    }

    public ICellOnclick6102 getmCellOnclickLisener6001_6002_6101_6102() {
        return mCellOnclickLisener6001_6002_6101_6102;
    }

    public void setmCellOnclickLisener6001_6002_6101_6102(ICellOnclick6102 mCellOnclickLisener6001_6002_6101_6102) {
        this.mCellOnclickLisener6001_6002_6101_6102 = mCellOnclickLisener6001_6002_6101_6102;
    }


    public CallBackDoAction getmCallBackDoAction() {
        return mCallBackDoAction;
    }

    public void setmCallBackDoAction(CallBackDoAction mCallBackDoAction) {
        this.mCallBackDoAction = mCallBackDoAction;
    }


    public String getComeShare() {
        return comeShare;
    }

    public void setComeShare(String comeShare) {
        this.comeShare = comeShare;
    }

    public Map<String, Object> getFormMap() {
        return formMap;
    }

    /**
     * Must be called before building a tab with audio/video or photo fields, because initOneCell
     * writes those components into this map by field id.
     */
    public void setFormMap(Map<String, Object> formMap) {
        this.formMap = formMap;
    }

    public List<EditField> getEditFileds() {
        return EditFileds;
    }

    public void setEditFileds(List<EditField> editFileds) {
        EditFileds = editFileds;
    }

    public int getCom_workflow_mobileconfig_IM_enabled() {
        return com_workflow_mobileconfig_IM_enabled;
    }

    public void setCom_workflow_mobileconfig_IM_enabled(int com_workflow_mobileconfig_IM_enabled) {
        this.com_workflow_mobileconfig_IM_enabled = com_workflow_mobileconfig_IM_enabled;
    }

    public int getCom_workflow_mobileconfig_opinion_style() {
        return com_workflow_mobileconfig_opinion_style;
    }

    public void setCom_workflow_mobileconfig_opinion_style(int com_workflow_mobileconfig_opinion_style) {
        this.com_workflow_mobileconfig_opinion_style = com_workflow_mobileconfig_opinion_style;
    }

    public List<TextView> getList_tvsize() {
        return list_tvsize;
    }

    public void setList_tvsize(List<TextView> list_tvsize) {
        this.list_tvsize = list_tvsize;
    }

    public List<EditText> getList_etsize() {
        return list_etsize;
    }

    public void setList_etsize(List<EditText> list_etsize) {
        this.list_etsize = list_etsize;
    }

    public List<RadioButton> getList_rbsize() {
        return list_rbsize;
    }

    public void setList_rbsize(List<RadioButton> list_rbsize) {
        this.list_rbsize = list_rbsize;
    }

    public List<CheckBox> getList_cbsize() {
        return list_cbsize;
    }

    public void setList_cbsize(List<CheckBox> list_cbsize) {
        this.list_cbsize = list_cbsize;
    }

    /**
     * Lazily installs ISearch413.DefaultISearch so callers of the getter never receive null; the
     * assignment persists, so Search413Listener delegates to that default from then on.
     */
    public ISearch413 getmISearch413() {
        if (mISearch413 == null) {
            mISearch413 = new ISearch413.DefaultISearch();
        }
        return mISearch413;
    }

    public void setmISearch413(ISearch413 mISearch413) {
        this.mISearch413 = mISearch413;
    }

    /**
     * Each constructor records one dp in pixels and keeps the context that the builders and
     * DensityUtil conversions use; no child views are created until initData runs.
     */
    public FormContainerView(Context context) {
        super(context);
        dp1Px = DeviceUtils.dip2px(context, 1);
        this.context = context;
    }

    /**
     * Same setup as the one-argument constructor, for inflation from XML attributes.
     */
    public FormContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp1Px = DeviceUtils.dip2px(context, 1);
        this.context = context;

    }

    /**
     * Same setup as the one-argument constructor, with a default style attribute.
     */
    public FormContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dp1Px = DeviceUtils.dip2px(context, 1);
        this.context = context;

    }

    /**
     * 按输入形式刷新各字段控件的值
     *
     * @param mFieldItems
     */
    public void refreshData(FieldItem[] mFieldItems) {

        // Redraws existing cells only. Each item's input text is parsed as an int, so an empty or
        // non-numeric input throws NumberFormatException, and items with no matching component in
        // linerLayoutMap are skipped by swichType; the row is passed as null.
        for (FieldItem item :
                mFieldItems) {
            swichType(Integer.parseInt(item.getInput()), item, null);
        }

    }

    /**
     * Rebuilds every view from the new regions using the tab, inflater and lists of the last full
     * initData call; cells are built as non-sub-form with isNeedAddtoEditFileds true, whatever the
     * earlier call used.
     */
    public void refreshData(InfoRegion[] paramaters) {
        this.paramaters = paramaters;
        initData(false, true, null);

    }

    /**
     * Keeps the current regions and rebuilds them against the new result object, which the rebuilt
     * opinion and edit cells receive.
     */
    public void refreshData(DocResultInfo mDocResultInfo) {
        this.mDocResultInfo = mDocResultInfo;
        initData(false, true, null);

    }


    /**
     * 标记必填项并滚动到对应位置
     *
     * @param inputStr 输入形式
     * @param key      字段key
     */
    public void switchInputType(String inputStr, String key) {
        // Blank input does nothing; a non-numeric value prints the stack trace and returns without
        // marking anything.
        if (TextUtils.isEmpty(inputStr)) {
            return;
        }
        int InputType = -1;
        try {
            InputType = Integer.parseInt(inputStr);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Each branch checks that the component stored under the key has the class built for that
        // input family, marks it as required, then posts a scroll to the field's recorded offset
        // 200 ms later so it runs after the current message. A key with no component, or with a
        // component of another class, leaves the form unchanged.
        switch (InputType) {
            case 300:
            case 301:
                if (linerLayoutMap.get(key) instanceof CheckDate300_301) {
                    ((CheckDate300_301) linerLayoutMap.get(key)).setMustInputLoacal();
                    // viewHight.get(key) is the container height recorded when the cell was added,
                    // used here as the y position to scroll to.
                    new Handler().postDelayed(new MyRunnable(scrollView, viewHight.get(key)), 200);
                }
                break;

            case 401:
            case 402:
            case 403:
            case 412:
            case 413:
            case 414:
            case 415:
            case 504:
            case 505:
            case 506:
                if (linerLayoutMap.get(key) instanceof SpringLayout412_403_402_401) {
                    ((SpringLayout412_403_402_401) linerLayoutMap.get(key)).setMustInputLoacal();
                    new Handler().postDelayed(new MyRunnable(scrollView, viewHight.get(key)), 200);
                }
                break;

            // These input codes are recognised but neither marked nor scrolled to.
            case 501:
            case 502:
            case 503:
            case 511:
            case 512:
            case 513:
            case 514:
            case 521:
            case 522:
            case 523:
            case 531:
            case 532:
            case 533:
            case 6001:
            case 6002:
            case 6101:
            case 6102:
            case 8001:
            case 8002:
                break;

            case 601:
            case 602:
            case 603:
            case 3001:
            case 3002:
                if (linerLayoutMap.get(key) instanceof RadioPeople601_02_03) {
                    ((RadioPeople601_02_03) linerLayoutMap.get(key)).setMustInputLoacal();
                    new Handler().postDelayed(new MyRunnable(scrollView, viewHight.get(key)), 200);
                }
                break;
            case 611:
            case 612:
            case 613:
            case 3011:
            case 3012:
                if (linerLayoutMap.get(key) instanceof PeopleCheck611_612_613) {
                    ((PeopleCheck611_612_613) linerLayoutMap.get(key)).setMustInputLoacal();
                    new Handler().postDelayed(new MyRunnable(scrollView, viewHight.get(key)), 200);
                }
                break;
            case 901:
            case 902:
                if (linerLayoutMap.get(key) instanceof RadioDepartment901_902) {
                    ((RadioDepartment901_902) linerLayoutMap.get(key)).setMustInputLoacal();
                    new Handler().postDelayed(new MyRunnable(scrollView, viewHight.get(key)), 200);
                }
                break;
            case 911:
            case 912:
                if (linerLayoutMap.get(key) instanceof DepartmentCheck911_912) {
                    ((DepartmentCheck911_912) linerLayoutMap.get(key)).setMustInputLoacal();
                    new Handler().postDelayed(new MyRunnable(scrollView, viewHight.get(key)), 200);
                }
                break;
            case 2001:
                if (linerLayoutMap.get(key) instanceof FormOpinion2001) {
                    ((FormOpinion2001) linerLayoutMap.get(key)).setMustInputLoacal();
                    new Handler().postDelayed(new MyRunnable(scrollView, viewHight.get(key)), 200);
                }

                break;
            case 2002:
                if (linerLayoutMap.get(key) instanceof EditableOpinion2002) {
                    ((EditableOpinion2002) linerLayoutMap.get(key)).setMustInputLoacal();
                    new Handler().postDelayed(new MyRunnable(scrollView, viewHight.get(key)), 200);
                }
                break;
            case 2003:
                if (linerLayoutMap.get(key) instanceof EditableOpinionSig2003) {
                    ((EditableOpinionSig2003) linerLayoutMap.get(key)).setMustInputLoacal();
                    // Posts through the shared handler created on the constructing thread rather
                    // than a new one; the delay and scroll are the same.
                    handler.postDelayed(new MyRunnable(scrollView, viewHight.get(key)), 200);
                }
                break;
            case 2004:
                if (linerLayoutMap.get(key) instanceof FormOpinion2004) {
                    ((FormOpinion2004) linerLayoutMap.get(key)).setMustInputLoacal();
                    new Handler().postDelayed(new MyRunnable(scrollView, viewHight.get(key)), 200);
                }
                break;
            case 2006:
                if (linerLayoutMap.get(key) instanceof FormOpinion2006) {
                    ((FormOpinion2006) linerLayoutMap.get(key)).setMustInputLoacal();
                    new Handler().postDelayed(new MyRunnable(scrollView, viewHight.get(key)), 200);
                }
                break;
            // Any other code is treated as an OtherLayout cell, matching the default branch in
            // initOneCell, and is marked with an empty string.
            default:
                if (linerLayoutMap.get(key) instanceof OtherLayout) {
                    ((OtherLayout) linerLayoutMap.get(key)).setMustInputLoacal("");
                    new Handler().postDelayed(new MyRunnable(scrollView, viewHight.get(key)), 200);
                }
                break;
        }

    }

    /**
     * 延迟滚动到指定位置
     */
    public class MyRunnable implements Runnable {
        /**
         * Scrolls the given ScrollView to an absolute y offset, not by a relative amount; an
         * offcex of 600 puts content row 600 at the top of the visible area.
         */
        private ScrollView scrollView;
        private int offcex;

        public MyRunnable(ScrollView scrollView, int offcex) {
            this.scrollView = scrollView;
            this.offcex = offcex;
        }

        @Override
        public void run() {
            // A null ScrollView makes the run a no-op.
            if (scrollView != null)
                scrollView.scrollTo(0, offcex);
        }
    }

    /**
     * Full build entry point: copies the tab, regions, result, edit list, field map and settings
     * into fields, creates a new inflater and widget lists, and computes the row height before the
     * shared builder runs. The tab must not be null, since its regions, type and style are read
     * first.
     */
    public void initData(boolean isForSubFrom, boolean isNeedAddtoEditFileds, boolean isEditable, InfoTab tab, DocResultInfo mDocResultInfo, TextView currentEditTextView, List<EditField> EditFileds, Map<String, Object> fieldMapInput, String comeShare, int com_workflow_mobileconfig_IM_enabled, int isWaterSecurity, final EditSubForm.Row row) {
        this.paramaters = tab.regions;
        this.currentEditTextView = currentEditTextView;
        this.com_workflow_mobileconfig_IM_enabled = com_workflow_mobileconfig_IM_enabled;
        this.EditFileds = EditFileds;
        this.tab = tab;
        this.comeShare = comeShare;
        this.tabType = tab.tabType;
        this.fieldMap = fieldMapInput;
        this.tabStyle = tab.tabStyle;
        this.isWaterSecurity = isWaterSecurity;
        this.mDocResultInfo = mDocResultInfo;
        mInflater = LayoutInflater.from(context);
        list_tvsize = new ArrayList<>();
        list_etsize = new ArrayList<>();
        list_rbsize = new ArrayList<>();
        list_cbsize = new ArrayList<>();
        list_comboboxsize = new ArrayList<>();
        height = DensityUtil.dip2px(context, heightLinear);

        // The items are changed in place inside the caller's tab, so the read-only mode outlasts
        // this call; mode "100" items keep their mode, and regions without field items are
        // skipped.
        if (!isEditable) {//不可编辑时，所有控件设为只读
            for (int i = 0; i < paramaters.length; i++) {
                if (paramaters[i].getFieldItems() != null) {
                    if (paramaters[i].getFieldItems().length > 0) {
                        for (int j = 0; j < paramaters[i].getFieldItems().length; j++) {
                            if (!paramaters[i].getFieldItems()[j].getMode().equals("100")) {
                                paramaters[i].getFieldItems()[j].setMode("10");
                            }

                        }
                    }
                }

            }
        }
        // Shares the builder with the refreshData overloads, which reuse everything stored above.
        initData(isForSubFrom, isNeedAddtoEditFileds, row);
    }

    /**
     * Clears the container first so a rebuild does not stack a second copy of every region, then
     * lays out all regions directly into this view and lets goneStart hide the child regions that
     * start folded.
     */
    private void initData(boolean isForSubFrom, Boolean isNeedAddtoEditFileds, final EditSubForm.Row row) {
        this.removeAllViews();
        AddRegionsView(isForSubFrom, isNeedAddtoEditFileds, paramaters, row, this, 0, 0, null, null);
        goneStart(paramaters);

        // A tab event whose type is not -1 and whose API name is non-empty is reported once per
        // build to the global form callback together with the tab; if either condition fails
        // nothing is sent.
        if (tab.tabEvent != null &&
                tab.tabEvent.eventType != -1) {
            if (!TextUtils.isEmpty(tab.tabEvent.eventApi)) {
                if (tab.tabEvent != null) {
                    ComponentInit.getInstance().getmCallbackFormListener().onFormClick(null, tab);
                } else {
                    ComponentInit.getInstance().getmCallbackFormListener().onFormClick(null, null);

                }
            }
        }
        // Done after the whole layout pass because the JD and WD fields may come before or after
        // the 7001 field; if either field is missing the editor passed is null, or the one from an
        // earlier build, since those fields are never cleared.
        if (selectPoisition7001 != null) {
            Log.e("postion:", "selectPoisition7001 != nul");
            selectPoisition7001.setJDeditext(Position_JDeditext);
            selectPoisition7001.setWDeditext(Position_WDeditext);
        }
    }

    /**
     * 更新子表数据方法
     *
     * @param Currentview
     * @param regionParent
     */
    public void InitSubTableRation(LinearLayout Currentview, InfoRegion regionParent) {
        // Needs the sub-row container that initOneRecord stored under R.id.subEditView and a
        // resolved view template; without either it returns and draws nothing.
        final LinearLayout subTabelFromview = (LinearLayout) Currentview.getTag(R.id.subEditView);
        if (subTabelFromview == null) {
            return;
        }
        if (TextUtils.isEmpty(viewRowTemplate)) {
            return;
        }

        subTabelFromview.invalidate();
        // Rows are stacked vertically inside the sub-row container.
        subTabelFromview.setOrientation(LinearLayout.VERTICAL);


        // A new region array is parsed from the template on each call, so the per-row values
        // written below never touch the tab's own regions.
        List<InfoRegion> infoRegions3 = JSONObject.parseArray(viewRowTemplate, InfoRegion.class);
        InfoRegion[] regions = infoRegions3.toArray(new InfoRegion[infoRegions3.size()]);

        for (int i = 0; i < regionParent.getTableData().getRows().size(); i++) {
            EditSubForm.Row row = regionParent.getTableData().getRows().get(i);
        }
        // Region id that initOneRecord tagged on this header line; each template region records it
        // as its parent.
        String parentRegionId = (String) Currentview.getTag(R.id.tag_first);
        if (regions != null && regions.length > 0) {
            for (int K = 0; K < regions.length; K++) {
                regions[K].setParentRegionID(parentRegionId);
            }
            // For each data row, copies the row's values into the template fields whose keys match
            // ignoring case, then draws that row with flag 1 and the row's index as its position.
            for (int i = 0; i < regionParent.getTableData().getRows().size(); i++) {
                EditSubForm.Row row = regionParent.getTableData().getRows().get(i);
                for (int j = 0; j < row.getEditFields().size(); j++) {
                    for (int k = 0; k < regions.length; k++) {

                        FieldItem[] fieldItems = regions[k].getFieldItems();
                        for (int l = 0; l < fieldItems.length; l++) {
                            if (fieldItems[l].getKey().equalsIgnoreCase(row.getEditFields().get(j).getKey())) {
                                fieldItems[l].setValue(row.getEditFields().get(j).getValue());
                            }
                        }
                    }
                }
                // The same template array is reused for every row, so each row's views are built
                // from the values present at the moment that row is drawn.
                AddSubFormRegionsView(regionParent, regions, row, subTabelFromview, 1, i, editRowTemplate, viewRowTemplate);
            }
        }
    }


    /**
     * 将编辑字段的值写入tab的各字段
     *
     * @param tab
     * @param extensionFiles 编辑字段
     * @param isModify       为false时非隐藏字段设为只读
     */
    public void PutDataToTabInfo(InfoTab tab, List<EditField> extensionFiles, boolean isModify) {



        // Returns at once for a null tab or a tab with no regions.
        if (tab == null || tab.regions == null || tab.regions.length == 0
                ) {
            return;
        }
        InfoRegion[] regions = tab.regions;
        // Each edit is matched against every field of every region by key, ignoring case, so a key
        // appearing in two regions gets the value in both; with isModify false only the matched
        // fields become read-only mode "10".
        if (extensionFiles != null && extensionFiles.size() > 0) {
            for (int i = 0; i < extensionFiles.size(); i++) {
                for (int k = 0; k < regions.length; k++) {
                    FieldItem[] fieldItems = regions[k].getFieldItems();
                    for (int j = 0; j < fieldItems.length; j++) {
                        if (fieldItems[j].getKey().equalsIgnoreCase(extensionFiles.get(i).getKey())) {
                            fieldItems[j].setValue(extensionFiles.get(i).getValue());
                            if (!isModify) {
                                if (!fieldItems[j].getMode().equals("100")) {
                                    fieldItems[j].setMode("10");
                                }
                            }
                        }
                    }
                }

            }
        } else {
            // With no edits to apply, isModify false turns every field except hidden mode "100"
            // into read-only mode "10", and isModify true leaves the tab unchanged.
            for (int k = 0; k < regions.length; k++) {
                FieldItem[] fieldItems = regions[k].getFieldItems();
                for (int j = 0; j < fieldItems.length; j++) {
                    if (!isModify) {
                        if (!fieldItems[j].getMode().equals("100")) {
                            fieldItems[j].setMode("10");
                        }
                    }
                }

            }
        }


    }


    /*
     * 添加子表分区域
     */
    public void AddSubFormRegionsView(InfoRegion regionParent,
                                      final InfoRegion[] regions,
                                      final EditSubForm.Row row,
                                      final LinearLayout
                                              subTabelFromview,
                                      final int flag,
                                      final int subFromViewId,
                                      final String editRowTemplateParameter, final String viewRowTemplateParameter) {

        // Builds one sub-table row: a new vertical container is appended to the sub-row view, and
        // each template region becomes a bordered line inside it, with cells built as sub-form
        // cells that are not put into linerLayoutMap or fieldMap.
        LinearLayout subFormContainerLayout = new LinearLayout(context);//子表分区域
        subFormContainerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerLayParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        containerLayParams.gravity = Gravity.CENTER;
        subFormContainerLayout.setGravity(Gravity.CENTER);
        // The row index is stored on the shared sub-row view, so after several rows it holds the
        // index of the last row drawn.
        subTabelFromview.setTag(R.id.subEditFormRowIndex, subFromViewId);

        subTabelFromview.addView(subFormContainerLayout, containerLayParams);


        if (regions != null && regions.length > 0) {
            for (int i = 0; i < regions.length; i++) {
                LinearLayout Currentview = new LinearLayout(context);


                Currentview.setFocusable(false);
                if (tab.tabStyle == 1) {
                    Currentview.setBackgroundResource(R.drawable.corners_bg_white_press_stroke_style1);
                } else {
                    Currentview.setBackgroundResource(R.drawable.corners_bg_white_press_stroke);

                }


                final InfoRegion infoRegions = regions[i];
                // Split regions with split action 0 are drawn as empty 20 dp spacers with their
                // background at alpha 127 of 255, about half opacity; no cells are built for them.
                if (infoRegions.isSplitRegion() && infoRegions.getSplitAction() == 0) {
                    LinearLayout.LayoutParams params = null;

                    int hei = DensityUtil.dip2px(context, 20);
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, hei, 1);

                    if (tab.tabStyle == 1) {
                        Currentview.setBackgroundResource(R.drawable.corners_bg_white_press_stroke_style1);
                    } else {
                        Currentview.setBackgroundResource(R.drawable.corners_bg_white_empty_little_stroke);

                    }
                    Currentview.getBackground().setAlpha(127);

                    infoRegions.setViewIndex(getChildCount() - 1);
                    subFormContainerLayout.addView(Currentview, params);
                } else {
                    // Clicking a line shows or hides the sub-row view tagged on it and swaps the
                    // arrow image; for sub-table rows (flag 1) it then reports the row container,
                    // the current templates, the row and its index to mSubFormRowOnclickLisener.
                    Currentview.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String regionIdIn = (String) v.getTag(R.id.tag_first);
                            ImageView imageView = (ImageView) v.getTag(R.id.tag_second);
                            if (v.getTag(R.id.subEditView) != null) {
                                LinearLayout subview = (LinearLayout) v.getTag(R.id.subEditView);
                                subview.setVisibility(subview.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                                if (subview.getVisibility() == View.GONE) {
                                    if (imageView != null)
                                        imageView.setImageResource(R.drawable.btn_angle_up_circle);
                                } else {
                                    if (imageView != null)
                                        imageView.setImageResource(R.drawable.btn_angle_down_circle);

                                }
                            }

                            for (int j = 0; j < regions.length; j++) {
                                if (regions[j].getRegionID().equals(regionIdIn)) {
                                    break;
                                }
                            }
                            if (flag == 1) {
                                if (mSubFormRowOnclickLisener != null) {
                                    mSubFormRowOnclickLisener.
                                            onClick(regionParent, subFormContainerLayout, editRowTemplate, viewRowTemplate, row, subFromViewId);
                                }
                            }
                        }
                    });

                    // Normal lines are added before initOneRecord fills them; for scroll lines
                    // initOneRecord adds the line to this form itself when a matching parent is
                    // found.
                    if (regions[i].getScrollFlag() != 1) {//不为1时正常显示
                        LinearLayout.LayoutParams params = null;

                        params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                        params.gravity = Gravity.CENTER;
                        Currentview.setGravity(Gravity.CENTER);
                        subFormContainerLayout.addView(Currentview, params);
                        initOneRecord(true, row, Currentview, regions[i], false);

                    } else {//为1时为横向滑动区域
                        initOneRecord(true, row, Currentview, regions[i], false);
                    }

                }
            }
        }

    }


    /*
     * 向已有的子表行容器中添加分区域
     */
    public void AddSubFormRegionsViewForUpdate(InfoRegion regionParent, final InfoRegion[] regions, final EditSubForm.Row row,
                                               final LinearLayout subFormContainerLayout, final int flag,
                                               final int k, final String editRowTemplateParameter,
                                               final String viewRowTemplateParameter) {


        // Same line building as AddSubFormRegionsView, but appends to an existing row container
        // instead of creating one, and reports k as the row index on click.
        if (regions != null && regions.length > 0) {
            for (int i = 0; i < regions.length; i++) {
                LinearLayout Currentview = new LinearLayout(context);

                Currentview.setFocusable(false);
                if (tab.tabStyle == 1) {
                    Currentview.setBackgroundResource(R.drawable.corners_bg_white_press_stroke_style1);

                } else {
                    Currentview.setBackgroundResource(R.drawable.corners_bg_white_press_stroke);

                }

                final InfoRegion infoRegions = regions[i];
                // Spacer handling matches the add path, except that the non-style-1 background is
                // the pressed stroke drawable.
                if (infoRegions.isSplitRegion() && infoRegions.getSplitAction() == 0) {
                    LinearLayout.LayoutParams params = null;

                    int hei = DensityUtil.dip2px(context, 20);
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, hei, 1);

                    if (tab.tabStyle == 1) {
                        Currentview.setBackgroundResource(R.drawable.corners_bg_white_press_stroke_style1);

                    } else {
                        Currentview.setBackgroundResource(R.drawable.corners_bg_white_press_stroke);

                    }

                    Currentview.getBackground().setAlpha(127);

                    infoRegions.setViewIndex(getChildCount() - 1);
                    subFormContainerLayout.addView(Currentview, params);
                } else {
                    // Toggle and row-click behaviour as in AddSubFormRegionsView, reporting index
                    // k; the listener is checked for null at click time.
                    Currentview.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String regionIdIn = (String) v.getTag(R.id.tag_first);
                            ImageView imageView = (ImageView) v.getTag(R.id.tag_second);
                            if (v.getTag(R.id.subEditView) != null) {
                                LinearLayout subview = (LinearLayout) v.getTag(R.id.subEditView);
                                subview.setVisibility(subview.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                                if (subview.getVisibility() == View.GONE) {
                                    if (imageView != null)
                                        imageView.setImageResource(R.drawable.btn_angle_up_circle);
                                } else {
                                    if (imageView != null)
                                        imageView.setImageResource(R.drawable.btn_angle_down_circle);

                                }
                            }

                            for (int j = 0; j < regions.length; j++) {
                                if (regions[j].getRegionID().equals(regionIdIn)) {
                                    break;
                                }
                            }
                            if (flag == 1) {
                                if (mSubFormRowOnclickLisener != null)
                                    mSubFormRowOnclickLisener.
                                            onClick(regionParent, subFormContainerLayout, editRowTemplate, viewRowTemplate, row, k);
                            }
                        }
                    });

                    // Normal lines are added here before their cells are built; scroll lines are
                    // left to initOneRecord.
                    if (regions[i].getScrollFlag() != 1) {//不为1时正常显示
                        LinearLayout.LayoutParams params = null;

                        params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                        params.gravity = Gravity.CENTER;
                        Currentview.setGravity(Gravity.CENTER);
                        subFormContainerLayout.addView(Currentview, params);
                        initOneRecord(true, row, Currentview, regions[i], false);

                    } else {//为1时为横向滑动区域


                        initOneRecord(true, row, Currentview, regions[i], false);

                    }

                }
            }
        }


    }


    /*
     * 添加分区域
     */
    public void AddRegionsView(final boolean isForSubFrom, final boolean isNeedAddtoEditFileds, final InfoRegion[] regions, final EditSubForm.Row row, final LinearLayout Currentview, final int viewId, final int k, final String editRowTemplateStr, final String viewRowTemplateStr) {

        // Top-level layout loop: every region gets its own bordered line in Currentview, and its
        // cells are built by initOneRecord. Split-start lines are followed by a divider, and
        // sizeZhedie counts them so later scroll and fold lookups include them.
        if (regions != null && regions.length > 0) {

            for (int i = 0; i < regions.length; i++) {
                Log.e("zibiao", i + "");
                LinearLayout regionLayout = new LinearLayout(context);
                regionLayout.setFocusable(false);
                // Style 1 pads 10 dp on each side (30 px at density 3.0); other styles pad 1 dp.
                if (tab.tabStyle == 1) {
                    int padding10 = DensityUtil.dip2px(context, 10);
                    regionLayout.setPadding(padding10, 0, padding10, 0);
                    regionLayout.setBackgroundResource(R.drawable.corners_bg_white_press_stroke_style1);

                } else {
                    int padding10 = DensityUtil.dip2px(context, 1);
                    regionLayout.setPadding(padding10, 0, padding10, 0);
                    regionLayout.setBackgroundResource(R.drawable.corners_bg_white_press_stroke);

                }

                final InfoRegion infoRegions = regions[i];
                // Split action 0 regions are spacers: 20 dp tall normally, or 10 dp filled with
                // the form_bg_empty colour in style 1, always at half alpha.
                if (regions[i].isSplitRegion() && regions[i].getSplitAction() == 0) {
                    LinearLayout.LayoutParams params = null;
                    int hei = DensityUtil.dip2px(context, 20);
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, hei, 1);
                    if (tab.tabStyle == 1) {

                        int hei1 = DensityUtil.dip2px(context, 10);
                        params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, hei1, 1);
                        regionLayout.setBackgroundColor(getResources().getColor(R.color.form_bg_empty));
                    } else {
                        regionLayout.setBackgroundResource(R.drawable.corners_bg_white_press_stroke);
                    }
                    regionLayout.getBackground().setAlpha(127);

                    Currentview.addView(regionLayout, params);
                    // Records the spacer's child index in this form so folding code can fetch it
                    // with getChildAt; this index lines up while Currentview is this form, as it
                    // is when called from initData.
                    regions[i].setViewIndex(getChildCount() - 1);
                } else {
                    // Header click: first shows or hides any sub-row view tagged on the line,
                    // then, when the clicked region starts a split (action 1), toggles every
                    // region naming it as parent and cascades into their descendants through
                    // isHead.
                    regionLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String regionIdIn = (String) v.getTag(R.id.tag_first);
                            ImageView imageView = (ImageView) v.getTag(R.id.tag_second);
                            if (v.getTag(R.id.subEditView) != null) {
                                LinearLayout subview = (LinearLayout) v.getTag(R.id.subEditView);
                                subview.setVisibility(subview.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                                if (subview.getVisibility() == View.GONE) {
                                    if (imageView != null)
                                        imageView.setImageResource(R.drawable.btn_angle_up_circle);
                                } else {
                                    if (imageView != null)
                                        imageView.setImageResource(R.drawable.btn_angle_down_circle);

                                }
                            }

                            int j;
                            for (j = 0; j < regions.length; j++) {
                                if (regions[j].getRegionID().equals(regionIdIn)) {
                                    break;
                                }
                            }
                            // No region carries the clicked id, so there is nothing to fold.
                            if (j == regions.length) {
                                return;
                            }
                            if (regions[j].isSplitRegion() && regions[j].getSplitAction() == 1) {
                                for (int k = 0; k < regions.length; k++) {
                                    if (regions[k].getParentRegionID() != null && regions[k].getParentRegionID().equals(regionIdIn)) {
                                        View temp = getChildAt(regions[k].getViewIndex());
                                        // A child whose stored index has no view ends the whole
                                        // handler, leaving any later children as they were.
                                        if (temp == null) {
                                            return;
                                        }
                                        temp.setVisibility(temp.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                                        // Hiding a child also toggles its own children via isHead;
                                        // showing a child only resets that child's arrow to the
                                        // folded image.
                                        if (temp.getVisibility() == View.GONE) {
                                            if (imageView != null)
                                                imageView.setImageResource(R.drawable.btn_angle_up_circle);
                                            isHead(regions[k], k);
                                        } else {
                                            if (imageView != null)
                                                imageView.setImageResource(R.drawable.btn_angle_down_circle);
                                            ImageView imageView2 = (ImageView) temp.getTag(R.id.tag_second);
                                            if (imageView2 != null)
                                                imageView2.setImageResource(R.drawable.btn_angle_up_circle);
                                        }


                                    }
                                }

                            }
                        }
                    });

                    if (regions[i].getScrollFlag() != 1) {//不为1时正常显示
                        LinearLayout.LayoutParams params = null;

                        params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                        params.gravity = Gravity.CENTER;
                        regionLayout.setGravity(Gravity.CENTER);
                        // The line is added to the container before initOneRecord fills it, so any
                        // sub-row container initOneRecord appends to this form lands after it.
                        Currentview.addView(regionLayout, params);

                        initOneRecord(isForSubFrom, row, regionLayout, regions[i], isNeedAddtoEditFileds);
                        // Recorded after initOneRecord, so the index is that of the last child
                        // this form has at that point; the folding code fetches the region's view
                        // with getChildAt on it.
                        regions[i].setViewIndex(getChildCount() - 1);
                        boolean isSplit = regions[i].isSplitRegion();
                        int splitAction = regions[i].getSplitAction();
                        // A split-start line is followed by a divider row holding a 3 px white
                        // line on a grey stroke, and sizeZhedie grows by one so later lookups
                        // include this region.
                        if (isSplit && splitAction == 1) {
                            LinearLayout fuView = new LinearLayout(context);
                            fuView.setFocusable(false);
                            fuView.setBackgroundResource(R.drawable.corners_bg_white_press_stroke);
                            LinearLayout.LayoutParams fuLayParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                            fuLayParams.gravity = Gravity.CENTER_VERTICAL;
                            fuView.setGravity(Gravity.CENTER);
                            fuView.setVisibility(VISIBLE);
                            fuView.setBackgroundResource(R.drawable.corners_bg_grey_press_stroke);
                            TextView textView = new TextView(context);
                            textView.setBackgroundColor(getResources().getColor(R.color.cal_color_white));
                            LinearLayout.LayoutParams textViewLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3);
                            textViewLayParams.gravity = Gravity.CENTER;
                            fuView.addView(textView, textViewLayParams);
                            Currentview.addView(fuView, fuLayParams);
                            sizeZhedie += 1;
                        }
                    } else {//为1时为横向滑动区域

                        // Scroll lines (flag 1) are not added here; initOneRecord adds them to
                        // this form when a folded parent matches.
                        initOneRecord(isForSubFrom, row, regionLayout, regions[i], isNeedAddtoEditFileds);


                    }
                }

            }
        }

    }


    /**
     * Initial folding: a region whose parent id matches a region earlier in the array, searched
     * from index 2, has the view at its stored index hidden; the search for that region stops at
     * the first match.
     */
    public void goneStart(InfoRegion[] paramaters) {
        for (int i = 0; i < paramaters.length; i++) {
            for (int j = 2; j < i; j++) {
                if (paramaters[i].getParentRegionID() != null && paramaters[i].getParentRegionID().equals(paramaters[j].getRegionID())) {
                    if (getChildAt(i) == null) {
                        continue;
                    }
                    getChildAt(paramaters[i].getViewIndex()).setVisibility(View.GONE);
                    break;

                }
            }
        }
    }


    /**
     * Toggles every region from index n on whose parent is regionHead, swaps its arrow to match
     * the new state, and recurses into that region's own children, so one header click reaches all
     * nested levels; regions without a view at their index are skipped.
     */
    private void isHead(InfoRegion parmater, int n) {
        String regionHead = parmater.getRegionID();
        for (int j = n; j < paramaters.length; j++) {
            if (paramaters[j].getParentRegionID().equals(regionHead) && getChildAt(paramaters[j].getViewIndex()) != null) {
                View linearGo = getChildAt(paramaters[j].getViewIndex());
                getChildAt(paramaters[j].getViewIndex()).setVisibility(linearGo.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                ImageView imageView = (ImageView) getChildAt(paramaters[j].getViewIndex()).getTag(R.id.tag_second);
                if (imageView != null) {
                    if (linearGo.getVisibility() == View.GONE) {
                        imageView.setImageResource(R.drawable.btn_angle_up_circle);

                    } else {
                        imageView.setImageResource(R.drawable.btn_angle_down_circle);

                    }
                }
                isHead(paramaters[j], j);
            }
        }


    }


    /*
     * 添加分区域内容
     */
    private void initOneRecord(boolean isForSubFrom, final EditSubForm.Row row, LinearLayout regionLayout, final InfoRegion parmater, boolean isNeedAddtoEditFileds) {
        // Fills one region line: tags it with its region id, sets up sub-row containers and add
        // buttons for table regions, then adds cells either as a horizontal scroll block (scroll
        // flag 1), as split cells or as weighted normal cells, and finally registers tables and
        // draws existing sub-table rows.
        FieldItem[] item = parmater.getFieldItems();
        String regionID = parmater.getRegionID();
        boolean isSplit = parmater.isSplitRegion();
        int splitAction = parmater.getSplitAction();
        int scrollFlag = parmater.getScrollFlag();
        regionLayout.setTag(R.id.tag_first, regionID);
        // Cells built below read this flag, so it must be set before any initOneCell call for the
        // region.
        VlineVisible = parmater.getVlineVisible() == 0 ? "false" : "true";
        // A region without field items keeps only its id tag.
        if (item == null || "".equals(item)) {
            return;
        }
        // For a split-start table region, an add image is created and the templates resolved; the
        // image is only shown when the table info's editable flag is "1".
        if (isSplit && splitAction == 1) {//如果为拆分开始region
            if (parmater.getTableInfo() != null) {
                try {

                    if (parmater.getTableInfo() != null) {
                        try {

                            ImageView im_add = new ImageView(context);
                            im_add.setImageResource(R.drawable.btn_form_adddate);
                            im_add.setBackgroundColor(SysConvertUtil.formattingH(parmater.getBackColor()));
                            final EditSubForm editSubForm = new EditSubForm();


                            // Overwrites the shared templates, which now belong to this region
                            // until the next table region is built.
                            editRowTemplate = formExtensionDao.getTabInfo(parmater.getTableInfo().editRowTemplate);
                            viewRowTemplate = formExtensionDao.getTabInfo(parmater.getTableInfo().viewRowTemplate);

                            // R.id.tag_second holds the image that header clicks swap; the fold
                            // arrow added later replaces it.
                            regionLayout.setTag(R.id.tag_second, im_add);
                            LinearLayout.LayoutParams addImageViewParams = new LinearLayout.LayoutParams(height, LinearLayout.LayoutParams.MATCH_PARENT);
                            addImageViewParams.gravity = Gravity.CENTER_VERTICAL;
                            im_add.setLayoutParams(addImageViewParams);

                            if (item.length > 0) {
                                // A field back colour of 0 or -1 keeps the region colour; any
                                // other value tints the image with the field's colour.
                                if (item.length > 0 && item[indexCount].getBackColor() != 000000 && item[indexCount].getBackColor() != -1) {
                                    im_add.setBackgroundColor(SysConvertUtil.formattingH(item[indexCount].getBackColor()));
                                }
                            }
                            if (regionLayout != null && regionLayout.getBackground() != null) {
                                regionLayout.getBackground().setAlpha(127);
                            }
                            // Alpha 127 of 255 draws the image background at roughly half opacity,
                            // like the line behind it.
                            im_add.getBackground().setAlpha(127);
                            LinearLayout viewGroup3 = new LinearLayout(context);
                            viewGroup3.setOrientation(LinearLayout.VERTICAL);

                            if (tab.tabStyle == 0) {
                                addImageViewParams.setMargins(0, 0, 0, DeviceUtils.dip2px(context, 1));
                                viewGroup3.setBackgroundResource(R.drawable.form_image_bottom_line);
                            }
                            if (parmater.getTableInfo().editable != null && parmater.getTableInfo().editable.equals("1")) {//0是不可编辑，1是可编辑
                                viewGroup3.addView(im_add);
                                LinearLayout.LayoutParams viewGroupParams = new LinearLayout.LayoutParams(height, LinearLayout.LayoutParams.MATCH_PARENT);
                                viewGroupParams.gravity = Gravity.CENTER_VERTICAL;
                                regionLayout.addView(viewGroup3, viewGroupParams);
                            }

                            // The sub-row container is added to this form, not to the region line,
                            // so table rows appear as a separate child below the header; it is
                            // tagged on both the add image and the line for the click handlers and
                            // InitSubTableRation.
                            LinearLayout subTabelFromview = new LinearLayout(context);//添加子表上下区域
                            subTabelFromview.setOrientation(Gravity.CENTER_VERTICAL);
                            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            subTabelFromview.setLayoutParams(viewParams);
                            this.addView(subTabelFromview);
                            im_add.setTag(R.id.tag_first, regionID);
                            im_add.setTag(R.id.subEditView, subTabelFromview);
                            regionLayout.setTag(R.id.subEditView, subTabelFromview);
                            regionLayout.setTag(R.id.tag_region, parmater);


                            try {
                                if (regionLayout != null && regionLayout.getBackground() != null) {
                                    // Only edit behaviour 0 gets a click handler; on click it
                                    // passes the region, the image and the current shared
                                    // templates to mSubFormOnclickLisener, which is read at that
                                    // moment and skipped when null.
                                    if (parmater.getTableInfo().editRowBehavor == 0) {//0 横向添加
                                        im_add.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The editSubForm fields are refilled from the table
                                                // info on every click.
                                                editSubForm.SubFormId = parmater.getTableInfo().subFormId;
                                                editSubForm.SubFormName = parmater.getTableInfo().tableName;
                                                editSubForm.SubFormTabelId = parmater.getTableInfo().subFormTabelNameInDB;

                                                if (mSubFormOnclickLisener != null) {
                                                    mSubFormOnclickLisener.onClick(parmater, im_add, editRowTemplate, viewRowTemplate);
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (parmater.getTableInfo() != null) {
            try {
                new EditSubForm();
                editRowTemplate = formExtensionDao.getTabInfo(parmater.getTableInfo().editRowTemplate);
                viewRowTemplate = formExtensionDao.getTabInfo(parmater.getTableInfo().viewRowTemplate);

                if (regionLayout != null && regionLayout.getBackground() != null) {
                    regionLayout.getBackground().setAlpha(127);
                }
                LinearLayout subTabelFromview = new LinearLayout(context);//添加子表上下区域
                subTabelFromview.setOrientation(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                subTabelFromview.setLayoutParams(viewParams);
                this.addView(subTabelFromview);
                regionLayout.setTag(R.id.subEditView, subTabelFromview);
                regionLayout.setTag(R.id.tag_region, parmater);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        // The block is laid out only when one of the first sizeZhedie regions names this region as
        // parent; the cells then go into a fixed-height line added to this form, followed by a row
        // that ScrollLinear fills, and the loop stops after that one match.
        if (scrollFlag == 1) {//为1时按横向滑动区域显示
            for (int i = 0; i < sizeZhedie; i++) {
                if (regionID.equals(paramaters[i].getParentRegionID())) {
                    for (int i1 = 0; i1 < item.length; i1++) {
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                0, height,
                                item[i1].getPercent());
                        regionLayout.setGravity(Gravity.CENTER_VERTICAL);
                        regionLayout.addView(initOneCell(isForSubFrom, row, item[i1], parmater, false), param);
                        // Records the container height at this moment, before the line itself is
                        // added to the form.
                        viewHight.put(item[i1].getKey(), Utils.getViewHeight(this));
                    }
                    LinearLayout.LayoutParams paramZhedi = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, height, 1);
                    paramZhedi.gravity = Gravity.CENTER_VERTICAL;
                    regionLayout.setGravity(Gravity.CENTER_VERTICAL);
                    addView(regionLayout, paramZhedi);

                    // The row under the line holds the fixed and scrolling blocks built by
                    // ScrollLinear from the child regions.
                    LinearLayout hui = new LinearLayout(context);
                    hui.setBackgroundResource(R.drawable.corners_bg_white_press_stroke);
                    hui.setGravity(Gravity.CENTER_VERTICAL);
                    hui.setOrientation(LinearLayout.HORIZONTAL);
                    ScrollLinear(parmater, hui, parmater, row);
                    LinearLayout.LayoutParams paramHui = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    addView(hui, paramHui);
                    break;

                }
            }

            // A split scroll region also gets the fold arrow; the method returns afterwards, so
            // table registration and sub-table rows below are not handled for scroll regions.
            if (isSplit) {//如果为拆分开始region,添加箭头
                ImageView im_add = new ImageView(context);
                im_add.setImageResource(R.drawable.btn_angle_up_circle);
                im_add.setBackgroundColor(SysConvertUtil.formattingH(parmater.getBackColor()));
                regionLayout.setTag(R.id.tag_second, im_add);
                LinearLayout.LayoutParams addImageViewParams = new LinearLayout.LayoutParams(height, LinearLayout.LayoutParams.MATCH_PARENT);
                addImageViewParams.gravity = Gravity.CENTER_VERTICAL;
                im_add.setLayoutParams(addImageViewParams);
                if (item.length > 0 && item[indexCount].getBackColor() != 000000 && item[indexCount].getBackColor() != -1) {
                    im_add.setBackgroundColor(SysConvertUtil.formattingH(item[indexCount].getBackColor()));
                }
                if (regionLayout != null && regionLayout.getBackground() != null) {
                    regionLayout.getBackground().setAlpha(127);
                }
                im_add.getBackground().setAlpha(127);
                LinearLayout viewGroup3 = new LinearLayout(context);
                viewGroup3.setOrientation(LinearLayout.VERTICAL);

                if (tab.tabStyle == 0) {
                    viewGroup3.setBackgroundResource(R.drawable.form_image_bottom_line);
                    addImageViewParams.setMargins(0, 0, 0, DeviceUtils.dip2px(context, 1));
                }

                viewGroup3.addView(im_add);
                LinearLayout.LayoutParams viewGroupParams = new LinearLayout.LayoutParams(height, LinearLayout.LayoutParams.MATCH_PARENT);
                viewGroupParams.gravity = Gravity.CENTER_VERTICAL;
                regionLayout.addView(viewGroup3, viewGroupParams);

            }

            return;
        }

        if (isSplit) {//如果为拆分开始region

            // Decides whether split cells may grow past the row height: an item counts as long
            // when 30 sp per character exceeds twice its share of the screen width minus 10 dp. On
            // a 1080 px screen at density 3.0 a 50 percent item allows 1080 - 30 = 1050 px, so a
            // 12-character value needing 12 * 90 = 1080 px is long. Each item with a value
            // overwrites the flag, so the last such item decides.
            int w = getResources().getDisplayMetrics().widthPixels;
            boolean isMore = false;
            for (int i = 0; i < item.length; i++) {
                if (item[i] != null) {
                    if (item[i].getValue() != null) {
                        if (DensityUtil.sp2px(context, 30) * item[i].getValue().length() > item[i].getPercent() * w / 100 * 2 - DensityUtil.dip2px(context, 5) * 2) {
                            isMore = true;
                        } else {
                            isMore = false;
                        }
                    }
                }

            }
            // Long content uses MATCH_PARENT height so cells follow the line's height; otherwise
            // every cell gets the fixed row height.
            for (int i = 0; i < item.length; i++) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        0, isMore ? LinearLayout.LayoutParams.MATCH_PARENT : height,
                        item[i].getPercent());
                param.gravity = Gravity.CENTER_VERTICAL;
                regionLayout.setGravity(Gravity.CENTER_VERTICAL);
                regionLayout.addView(initOneCell(isForSubFrom, row, item[i], parmater, isNeedAddtoEditFileds), param);
                viewHight.put(item[i].getKey(), Utils.getViewHeight(this));

            }
        } else {//普通形式
            // Normal cells are wrapped in a transparent holder with a 50 dp minimum height and
            // weighted by percent; holders of mode "100" fields are made invisible so they keep
            // their space in the line.
            for (int i = 0; i < item.length; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, item[i].getPercent());
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                regionLayout.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout layout = initOneCell(isForSubFrom, row, item[i], parmater, true);
                LinearLayout pos_lin = new LinearLayout(context);
                layout.setMinimumHeight(DensityUtil.dip2px(context, 50));
                pos_lin.addView(layout, params1);
                pos_lin.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                if (item[i].getMode() != null && item[i].getMode().equals("100")) {
                    pos_lin.setVisibility(View.INVISIBLE);
                }
                regionLayout.addView(pos_lin, params);
                viewHight.put(item[i].getKey(), Utils.getViewHeight(this));
            }

        }

        // For split-start table regions the add image and sub-row container are built again after
        // the cells; the R.id.subEditView tag now points at this later container, which is the one
        // InitSubTableRation fills.
        if (isSplit && splitAction == 1) {//如果为拆分开始region
            if (parmater.getTableInfo() != null) {
                try {

                    if (parmater.getTableInfo() != null) {
                        try {

                            ImageView im_add = new ImageView(context);
                            im_add.setImageResource(R.drawable.btn_form_adddate);
                            im_add.setBackgroundColor(SysConvertUtil.formattingH(parmater.getBackColor()));
                            final EditSubForm editSubForm = new EditSubForm();
                            editRowTemplate = formExtensionDao.getTabInfo(parmater.getTableInfo().editRowTemplate);
                            viewRowTemplate = formExtensionDao.getTabInfo(parmater.getTableInfo().viewRowTemplate);

                            regionLayout.setTag(R.id.tag_second, im_add);
                            LinearLayout.LayoutParams addImageViewParams = new LinearLayout.LayoutParams(height, LinearLayout.LayoutParams.MATCH_PARENT);
                            addImageViewParams.gravity = Gravity.CENTER_VERTICAL;
                            im_add.setLayoutParams(addImageViewParams);

                            if (item.length > 0) {
                                if (item.length > 0 && item[indexCount].getBackColor() != 000000 && item[indexCount].getBackColor() != -1) {
                                    im_add.setBackgroundColor(SysConvertUtil.formattingH(item[indexCount].getBackColor()));
                                }
                            }
                            if (regionLayout != null && regionLayout.getBackground() != null) {
                                regionLayout.getBackground().setAlpha(127);
                            }
                            im_add.getBackground().setAlpha(127);
                            LinearLayout viewGroup3 = new LinearLayout(context);
                            viewGroup3.setOrientation(LinearLayout.VERTICAL);

                            if (tab.tabStyle == 0) {
                                addImageViewParams.setMargins(0, 0, 0, DeviceUtils.dip2px(context, 1));
                                viewGroup3.setBackgroundResource(R.drawable.form_image_bottom_line);
                            }
                            if (parmater.getTableInfo().editable != null && parmater.getTableInfo().editable.equals("1")) {//0是不可编辑，1是可编辑
                                viewGroup3.addView(im_add);
                                LinearLayout.LayoutParams viewGroupParams = new LinearLayout.LayoutParams(height, LinearLayout.LayoutParams.MATCH_PARENT);
                                viewGroupParams.gravity = Gravity.CENTER_VERTICAL;
                                regionLayout.addView(viewGroup3, viewGroupParams);
                            }

                            LinearLayout subTabelFromview = new LinearLayout(context);//添加子表上下区域
                            subTabelFromview.setOrientation(Gravity.CENTER_VERTICAL);
                            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            subTabelFromview.setLayoutParams(viewParams);
                            this.addView(subTabelFromview);
                            im_add.setTag(R.id.tag_first, regionID);
                            im_add.setTag(R.id.subEditView, subTabelFromview);
                            regionLayout.setTag(R.id.subEditView, subTabelFromview);


                            try {
                                if (regionLayout != null && regionLayout.getBackground() != null) {
                                    if (parmater.getTableInfo().editRowBehavor == 0) {//0 横向添加
                                        im_add.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                editSubForm.SubFormId = parmater.getTableInfo().subFormId;
                                                editSubForm.SubFormName = parmater.getTableInfo().tableName;
                                                editSubForm.SubFormTabelId = parmater.getTableInfo().subFormTabelNameInDB;

                                                if (mSubFormOnclickLisener != null) {
                                                    mSubFormOnclickLisener.onClick(parmater, im_add, editRowTemplate, viewRowTemplate);
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Every split-start region ends with a fold arrow; it replaces the R.id.tag_second
            // tag, so header clicks swap this arrow's image.
            ImageView im_add = new ImageView(context);
            im_add.setImageResource(R.drawable.btn_angle_up_circle);
            im_add.setBackgroundColor(SysConvertUtil.formattingH(parmater.getBackColor()));
            regionLayout.setTag(R.id.tag_second, im_add);
            LinearLayout.LayoutParams addImageViewParams = new LinearLayout.LayoutParams(height, LinearLayout.LayoutParams.MATCH_PARENT);
            addImageViewParams.gravity = Gravity.CENTER_VERTICAL;
            im_add.setLayoutParams(addImageViewParams);

            if (item.length > 0 && item[indexCount].getBackColor() != 000000 && item[indexCount].getBackColor() != -1) {
                im_add.setBackgroundColor(SysConvertUtil.formattingH(item[indexCount].getBackColor()));

            }
            if (regionLayout != null && regionLayout.getBackground() != null) {
                regionLayout.getBackground().setAlpha(127);
            }
            im_add.getBackground().setAlpha(127);
            LinearLayout viewGroup3 = new LinearLayout(context);
            viewGroup3.setOrientation(LinearLayout.VERTICAL);
            if (tab.tabStyle == 0) {
                viewGroup3.setBackgroundResource(R.drawable.form_image_bottom_line);
                addImageViewParams.setMargins(0, 0, 0, DeviceUtils.dip2px(context, 1));
            }
            viewGroup3.addView(im_add);
            LinearLayout.LayoutParams viewGroupParams = new LinearLayout.LayoutParams(height, LinearLayout.LayoutParams.MATCH_PARENT);
            viewGroupParams.gravity = Gravity.CENTER_VERTICAL;
            regionLayout.addView(viewGroup3, viewGroupParams);

        }

        // A table region with a table id is given an empty EditSubForm if it has none and
        // registered in the shared TableInfoList.
        if (parmater.isTable() && parmater.getTableID() != null && parmater.getTableID().length() > 0) {
            if (parmater.getTableData() == null) {
                parmater.setTableData(new EditSubForm());
            }
            TableInfoList.getInstance().add(parmater);
        }
        // Existing rows are drawn at once under this region's sub-row container.
        if (parmater.getTableData() != null && parmater.getTableData().getRows() != null && parmater.getTableData().getRows().size() > 0) {

            InitSubTableRation(regionLayout, parmater);
        }

    }

    //横向滑动
    private void ScrollLinear(InfoRegion regionsIn, LinearLayout viewHui,
                              final InfoRegion parent, final EditSubForm.Row row) {
        // Lays out the scrolling child regions of regionsIn as a fixed left block and a
        // horizontally scrolling right block. The column width dev is a quarter of the screen, for
        // example 270 px on a 1080 px screen, and the left block is the fixed column count times
        // dev wide.
        int dev = getResources().getDisplayMetrics().widthPixels / 4;
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        par.gravity = Gravity.CENTER_VERTICAL;
        scroll.setLayoutParams(par);
        LinearLayout viewall = new LinearLayout(context);
        LinearLayout.LayoutParams paraLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        viewall.setOrientation(LinearLayout.VERTICAL);
        viewall.setLayoutParams(paraLayout);
        LinearLayout view1 = new LinearLayout(context);
        LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(regionsIn.getScrollFixColCount() * dev, LinearLayout.LayoutParams.WRAP_CONTENT);
        view1.setOrientation(LinearLayout.VERTICAL);
        view1.setLayoutParams(par1);
        //是否为第一个滑动行
        boolean flag_flag = true;

        // The right columns widen to fit the longest child value at 13 sp per character: 8
        // characters at scale 3.0 need 8 * 39 = 312 px, more than 270, so size is 312; shorter
        // values keep size at dev.
        int flgInt = 0;
        int size = 0;
        String regionId = regionsIn.getRegionID();
        for (int i = 0; i < sizeZhedie; i++) {
            if (regionId.equals(paramaters[i].getParentRegionID())) {
                if (paramaters[i].getScrollFlag() == 1) {
                    // Only scrolling children among the first sizeZhedie regions count toward the
                    // longest value.
                    for (int j = 0; j < paramaters[i].getFieldItems().length; j++) {
                        int a = paramaters[i].getFieldItems()[j].getValue().length();
                        if (a > flgInt) {
                            flgInt = a;
                        }
                    }
                }
            }
        }
        if (DensityUtil.sp2px(context, 13) * flgInt > dev) {
            size = DensityUtil.sp2px(context, 13) * flgInt;
        } else {
            size = dev;
        }

        // Every region in the tab is checked here, not just the first sizeZhedie; each scrolling
        // child of regionsIn adds one row to both blocks.
        for (InfoRegion s : paramaters) {
            if (regionId.equals(s.getParentRegionID()) && s.getScrollFlag() == 1) {
                LinearLayout siglefor = new LinearLayout(context);
                LinearLayout.LayoutParams paramsS = new LinearLayout.LayoutParams(0, 0);
                // Each row after the first adds a zero-size empty view to this form itself.
                if (!flag_flag) {
                    this.addView(siglefor, paramsS);
                }
                flag_flag = false;
                int k = s.getScrollFixColCount();
                LinearLayout right = new LinearLayout(context);
                right.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout left = new LinearLayout(context);
                left.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < s.getFieldItems().length; j++) {
                    // The first getScrollFixColCount fields of a row go to the fixed left block at
                    // width dev; the rest go to the scrolling right block at width size.
                    if (j >= k) {
                        LinearLayout.LayoutParams rightpa = new LinearLayout.LayoutParams(size, height);
                        right.addView(initOneCell(true, row, s.getFieldItems()[j], parent, false), rightpa);
                        viewHight.put(s.getFieldItems()[j].getKey(), Utils.getViewHeight(this));
                    } else {
                        LinearLayout.LayoutParams leftpa = new LinearLayout.LayoutParams(dev, height);
                        left.addView(initOneCell(true, row, s.getFieldItems()[j], parent, false), leftpa);
                        viewHight.put(s.getFieldItems()[j].getKey(), Utils.getViewHeight(this));
                    }
                }
                left.setBackgroundResource(R.drawable.corners_bg_grey_press_stroke);
                right.setBackgroundResource(R.drawable.corners_bg_grey_press_stroke);
                // Right rows stack in viewall inside the scroll view and left rows stack in view1,
                // so row n of each side lines up.
                viewall.addView(right);
                view1.addView(left);
            } else {
                continue;
            }
        }

        scroll.addView(viewall);
        viewHui.addView(view1);
        viewHui.addView(scroll);
    }


    /*
     * 按输入形式创建单元格控件
     */
    private LinearLayout initOneCell(final boolean isForSubFrom, final EditSubForm.Row row, final FieldItem item, final InfoRegion regionsIn, final boolean isNeedAddtoEditFileds) {
        // Builds the widget for one field. Mode 10 first diverts opinion, audio/video and photo
        // codes to read-only builders, and mode 19 with opinions goes to ModeOpinion19; then mode
        // "1" with a non-zero input builds an editable widget by input code, and every other field
        // becomes a NotEditLayout.
        item.setDataId(tab.dataId);

        int InputType = 0;
        if (item.getMode() != null) {
            // A blank mode counts as 10; a non-numeric mode throws NumberFormatException.
            int page = 10;
            if (!"".equals(item.getMode().trim())) {
                page = Integer.parseInt(item.getMode().trim());
            }
            switch (page) {
                case 10://mode=10 状态下需特殊处理的输入形式
                    // Input "0" or blank leaves InputType 0, which falls out of this switch into
                    // the general path below.
                    if (!item.getInput().equals("0") && !"".equals(item.getInput().trim())) {
                        InputType = Integer.parseInt(item.getInput().trim());
                    }
                    switch (InputType) {
                        // Read-only opinion views from ModeOpinion19 are not put into
                        // linerLayoutMap, so later marking and redraw calls cannot find them.
                        case 2001:
                        case 2002:
                        case 2003:
                        case 2004:
                            return new ModeOpinion19(context).modeOpinionLayout(false, VlineVisible, item, mInflater, list_tvsize, com_workflow_mobileconfig_IM_enabled, tab, isWaterSecurity);
                        case 2006:
                            FormOpinion2006 formOpinion2006 = new FormOpinion2006(context);
                            // 2006 here is built read-only but still recorded by key, so
                            // switchInputType and swichType can find it.
                            if (!isForSubFrom) {
                                linerLayoutMap.put(item.getKey(), formOpinion2006);
                            }
                            return formOpinion2006.Opinion2006
                                    (false, VlineVisible, item
                                            , mInflater, list_tvsize, EditFileds,
                                            mDocResultInfo, com_workflow_mobileconfig_IM_enabled, com_workflow_mobileconfig_opinion_style, tab);
                        case 4001:
                        case 4002:
                        case 4101:
                        case 4102:
                        case 5001:
                        case 5002:
                        case 5101:
                        case 5102:
                            AudioSelect4002 audioSelect4002 = new AudioSelect4002(context);
                            // Audio/video and photo components are recorded by field id in
                            // formMap, which must already be set, and by key in linerLayoutMap
                            // outside sub-tables.
                            formMap.put(item.getFieldId(), audioSelect4002);
                            if (!isForSubFrom) {
                                linerLayoutMap.put(item.getKey(), audioSelect4002);
                            }
                            return audioSelect4002.audioVideo
                                    (false, VlineVisible, item, mInflater,
                                            list_tvsize, new CellOnclickLisener4002_4101(item),
                                            com_workflow_mobileconfig_IM_enabled, comeShare, mHTSaveFormExtensionFiles, mIntentPhone, tabStyle, isWaterSecurity);
                        case 6001:
                        case 6002:
                        case 6101:
                        case 6102:
                            SelectPhoto6001_6002_6101_6102 selectPhoto6102 = new SelectPhoto6001_6002_6101_6102(context);
                            formMap.put(item.getFieldId(), selectPhoto6102);
                            if (!isForSubFrom) {
                                linerLayoutMap.put(item.getKey(), selectPhoto6102);
                            }
                            return selectPhoto6102.Photo6102
                                    (false, VlineVisible, item, mInflater, list_tvsize,
                                            new CellOnclickLisener6001_6002_6101_6102(item),
                                            com_workflow_mobileconfig_IM_enabled, comeShare, mHTSaveFormExtensionFiles, mIntentPhone, tabStyle, isWaterSecurity);
                        default:
                            break;
                    }
                    break;
                case 19:
                    // Mode 19 without opinions falls through to the general path.
                    if (item.opintions != null && item.opintions.size() > 0) {
                        return new ModeOpinion19(context).modeOpinionLayout(false, VlineVisible, item, mInflater, list_tvsize, com_workflow_mobileconfig_IM_enabled, tab, isWaterSecurity);
                    }
                    break;
                default:
                    break;
            }
        }

        // A null value becomes empty text, so the string work below never sees null.
        if (item.getValue() == null) {
            item.setValue("");
        }
        // Display text for read-only cells: prefix, the value mapped through AccssFormKey with
        // escaped line-break sequences turned into CR LF, then suffix.
        String value = item.getBeforeValueString() + AccssFormKey.findKeyToByValue(null, item.getKey(), item.getValue().replace("\\\\r\\\\n", "\r\n")) + item.getEndValueString();
        if (!isForSubFrom) {
            fieldMap.put(item.getKey(), item);
        }

        // Editable path: mode exactly "1" and an input other than "0" or empty; everything else
        // goes to the NotEditLayout branch at the end.
        if (item.getMode() != null && !item.getInput().equals("0") && item.getMode().equals("1") && !item.getInput().equals("")) {
            EditFieldList editFileds = EditFieldList.getInstance();
            int isInputString = 0;
            if (!"".equals(item.getInput().trim())){
                isInputString = Integer.parseInt(item.getInput().trim());

            }
            // Required fields are also recorded in the shared EditFieldList with key, value,
            // input, form key and name.
            if (item.isMustInput()) {

                EditField editFiled = new EditField();
                editFiled.setKey(item.getKey());
                editFiled.setValue(item.getValue());
                editFiled.setInput(item.getInput());
                editFiled.setFormKey(item.getFormKey());
                editFiled.setNameDesc(item.getName());
                String userNameId = ComponentInit.getInstance().getOAUserName();


                //输入形式为2002和2003时不设置tempValue
                if (isInputString != 2002 && isInputString != 2003) {
                    // tempValue keeps the value only when it contains the current OA user name.
                    if (item.getValue().contains(userNameId)) {

                        editFiled.tempValue = "" + item.getValue();
                    } else {
                        editFiled.tempValue = "";

                    }

                }
                editFileds.getList().add(editFiled);
                boolean isNet = false;
                // For 2003 fields the recorded value is cleared unless some opinion on the item
                // has a UserID equal, ignoring case, to the current EMP user id.
                if (!"".equals(item.getInput().trim()) && Integer.parseInt(item.getInput().trim()) == 2003) {
                    if (item.opintions != null && item.opintions.size() > 0) {
                        for (int i = 0; i < item.opintions.size(); i++) {
                            if (!TextUtils.isEmpty(item.opintions.get(i).UserID)) {
                                if (item.opintions.get(i).UserID.equalsIgnoreCase(ComponentInit.getInstance().getEMPUserID())) {
                                    isNet = true;
                                    break;
                                }
                            }
                        }

                    }
                    if (!isNet) {
                        editFiled.setValue("");
                    }

                }


            }

            // Each case creates its component, records it by key outside sub-tables, and returns
            // the layout its builder produces.
            switch (isInputString) {

                case 421:
                case 422:
                case 423:
                    // In style 1 these codes are built as RadioButton501_02_03_11_513; swichType
                    // and refreshType repeat the same choice when redrawing.
                    if (tabStyle == 1) {
                        RadioButton501_02_03_11_513 radioButton501_02_03_11_513_net = new RadioButton501_02_03_11_513(context);
                        if (!isForSubFrom) {
                            linerLayoutMap.put(item.getKey(), radioButton501_02_03_11_513_net);
                        }
                        return radioButton501_02_03_11_513_net.radioButtonLayout(isNeedAddtoEditFileds, VlineVisible, item, mInflater, list_tvsize, EditFileds, tab, mDocResultInfo, isWaterSecurity);
                    }
                    //tabStyle不为1时与412等同样处理
                case 401:
                case 402:
                case 403:
                case 412:
                case 413:
                case 414:
                case 415:
                case 504:
                case 505:
                case 506:
                {
                    SpringLayout412_403_402_401 formEditWithScanCode = new SpringLayout412_403_402_401(context);
                    formEditWithScanCode.setOptions(options, values, ids);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), formEditWithScanCode);
                    }
                    // The wrapper reads mISearch413 at search time, so a delegate set after layout
                    // is still used.
                    formEditWithScanCode.setISearch413Lisener(new Search413Listener());
                    return formEditWithScanCode.springLayout(isNeedAddtoEditFileds, VlineVisible, item, mInflater, list_tvsize, mComboBoxList,
                            list_comboboxsize, EditFileds, mScrollViewListener, tab, mDocResultInfo, isWaterSecurity);
                }


                case 514:
                    Zidian514 zidian514 = new Zidian514(context);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), zidian514);
                    }
                    return zidian514.radioButtonLayout(isNeedAddtoEditFileds, VlineVisible, item, mInflater, EditFileds, mDocResultInfo, tab, isWaterSecurity);

                case 501:
                case 502:
                case 503:
                case 511:
                case 512:
                case 513:
                    RadioButton501_02_03_11_513 radioButton501_02_03_11_513 = new RadioButton501_02_03_11_513(context);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), radioButton501_02_03_11_513);
                    }
                    return radioButton501_02_03_11_513.radioButtonLayout(isNeedAddtoEditFileds, VlineVisible, item, mInflater, list_tvsize, EditFileds, tab, mDocResultInfo, isWaterSecurity);

                case 521:
                case 522:
                case 523:
                case 531:
                case 532:
                case 533:
                    RadioButton521_22_23_31_32_33 radioButton521_22_23_31_32_33 = new RadioButton521_22_23_31_32_33(context);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), radioButton521_22_23_31_32_33);
                    }
                    return radioButton521_22_23_31_32_33.radioButtonLayout(isNeedAddtoEditFileds, VlineVisible, item, mInflater, list_tvsize, EditFileds, mDocResultInfo, tab, isWaterSecurity);


                case 6001:
                case 6002:
                case 6101:
                case 6102:
                    SelectPhoto6001_6002_6101_6102 selectPhoto6102 = new SelectPhoto6001_6002_6101_6102(context);
                    formMap.put(item.getFieldId(), selectPhoto6102);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), selectPhoto6102);
                    }
                    return selectPhoto6102.Photo6102
                            (isNeedAddtoEditFileds, VlineVisible, item, mInflater, list_tvsize,
                                    new CellOnclickLisener6001_6002_6101_6102(item),
                                    com_workflow_mobileconfig_IM_enabled, comeShare, mHTSaveFormExtensionFiles, mIntentPhone, tabStyle, isWaterSecurity);

                //音视频类型
                case 4001:
                case 4002:
                case 4101:
                case 4102:
                case 5001:
                case 5002:
                case 5101:
                case 5102:
                    AudioSelect4002 audioSelect4002 = new AudioSelect4002(context);
                    formMap.put(item.getFieldId(), audioSelect4002);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), audioSelect4002);
                    }
                    return audioSelect4002.audioVideo(isNeedAddtoEditFileds, VlineVisible, item, mInflater, list_tvsize,
                            new CellOnclickLisener4002_4101(item),
                            com_workflow_mobileconfig_IM_enabled, comeShare, mHTSaveFormExtensionFiles, mIntentPhone, tabStyle, isWaterSecurity);

                case 8001:
                case 8002:
                    IntervalControl8001_002 intervalControl8001_002 = new IntervalControl8001_002(context);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), intervalControl8001_002);
                    }
                    return intervalControl8001_002.radioButtonLayout(isNeedAddtoEditFileds, VlineVisible, item, mInflater, EditFileds, mDocResultInfo, tab, isWaterSecurity);

                //人员选择
                case 601:
                case 602:
                case 603:
                case 3001:
                case 3002:
                    // Pickers receive this view as their CallBackDoAction together with the
                    // current text view, so their choices return through
                    // callHandle_doAction_hasAuthor.
                    RadioPeople601_02_03 radioPeople601_02_03 = new RadioPeople601_02_03(context);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), radioPeople601_02_03);
                    }
                    return radioPeople601_02_03.peopleChckLayout(
                            row, isNeedAddtoEditFileds, VlineVisible
                            , item, mInflater, currentEditTextView, this, tabStyle, isWaterSecurity, iCallCheckUserListener);

                case 611:
                case 612:
                case 613:
                case 3011:
                case 3012:
                    PeopleCheck611_612_613 peopleCheck611_612_613 = new PeopleCheck611_612_613(context);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), peopleCheck611_612_613);
                    }
                    return peopleCheck611_612_613.peopleChckLayout(
                            row, isNeedAddtoEditFileds, VlineVisible,
                            item, mInflater, list_tvsize,
                            currentEditTextView, this, tab, isWaterSecurity, iCallCheckUserListener);
                case 901:
                case 902:
                    //部门选择
                    RadioDepartment901_902 radioDepartment901_902 = new RadioDepartment901_902(context);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), radioDepartment901_902);
                    }
                    return radioDepartment901_902.departmentLayout(row, isNeedAddtoEditFileds, VlineVisible, item, mInflater, currentEditTextView, this, tabStyle, isWaterSecurity, iCallCheckUserListener);

                case 911:
                case 912:
                    DepartmentCheck911_912 departmentCheck911_912 = new DepartmentCheck911_912(context);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), departmentCheck911_912);
                    }
                    return departmentCheck911_912.departmentLayout(row
                            , isNeedAddtoEditFileds, VlineVisible, item, mInflater, currentEditTextView, this, tabStyle, EditFileds, isWaterSecurity, iCallCheckUserListener);

                //审批意见
                case 2001:
                    // FormOpinion2001 cells get mCellOnclickLisener as their click listener.
                    FormOpinion2001 formOpinion2001 = new FormOpinion2001(context);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), formOpinion2001);
                    }
                    return formOpinion2001.Opinion2001
                            (isNeedAddtoEditFileds, VlineVisible, item, mInflater, list_tvsize,
                                    mCellOnclickLisener, com_workflow_mobileconfig_IM_enabled, tab, isWaterSecurity);

                //可编辑意见项
                case 2002:
                case 2006:
                    EditableOpinion2002 editableOpinion = new EditableOpinion2002(context);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), editableOpinion);
                    }
                    return editableOpinion.editableOpinion
                            (isNeedAddtoEditFileds, VlineVisible, item, mInflater, list_tvsize, EditFileds, mDocResultInfo, com_workflow_mobileconfig_IM_enabled, com_workflow_mobileconfig_opinion_style, tab, isWaterSecurity);

                case 2003:
                    EditableOpinionSig2003 editableOpinionSig = new EditableOpinionSig2003(context);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), editableOpinionSig);
                    }
                    return editableOpinionSig.editableOpinionSig
                            (isNeedAddtoEditFileds, VlineVisible, item, mInflater, list_tvsize, list_rbsize, EditFileds, mYiJianOnclickLisener, com_workflow_mobileconfig_IM_enabled, mDocResultInfo, tab, isWaterSecurity);

                //2004类型的输入形式，以第一条意见的内容作为点击回调的值
                case 2004:
                    if (item.opintions != null && item.opintions.size() > 0) {
                        opinionText = item.opintions.get(0).opinionText;
                        FormOpinion2004 formOpinion2004 = new FormOpinion2004(context);
                        if (!isForSubFrom) {
                            linerLayoutMap.put(item.getKey(), formOpinion2004);
                        }
                        LinearLayout formOpinion2004Layout = formOpinion2004.Opinion2004
                                (VlineVisible, item, mInflater, list_tvsize,
                                        new CellOnclickLisener2004(opinionText),
                                        com_workflow_mobileconfig_IM_enabled, tab, isWaterSecurity);
                        return formOpinion2004Layout;
                    } else {
                        // Without opinions the click value is empty text.
                        opinionText = "";
                        FormOpinion2004 formOpinion2004 = new FormOpinion2004(context);
                        if (!isForSubFrom) {
                            linerLayoutMap.put(item.getKey(), formOpinion2004);
                        }
                        LinearLayout formOpinion2004Layout = formOpinion2004.Opinion2004
                                (VlineVisible, item, mInflater, list_tvsize,
                                        new CellOnclickLisener2004(opinionText),
                                        com_workflow_mobileconfig_IM_enabled, tab, isWaterSecurity);
                        return formOpinion2004Layout;
                    }


                case 300:
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 310:
                case 311:

                    CheckDate300_301 checkDate300_301 = new CheckDate300_301(context);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), checkDate300_301);
                    }
                    return checkDate300_301.getCheckDateLayout
                            (isNeedAddtoEditFileds, VlineVisible, item, mInflater, list_tvsize, EditFileds, mPopBirthHelper, currentEditTextView, tab, mDocResultInfo, isWaterSecurity);
                // Only the last 7001 field built is kept in selectPoisition7001, which is the one
                // the private initData wires to the JD and WD editors.
                case 7001:
                    selectPoisition7001 = new SelectPoisition7001(context, "", item.getValue(), EditFileds, VlineVisible, mPositionOnclickListener);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), selectPoisition7001);
                    }

                    return selectPoisition7001.selectPoisitionLayout(isNeedAddtoEditFileds, mInflater, item, tab, isWaterSecurity);


                //输入形式除以上类型之外都作为可编辑输入框进行处理
                default:
                    OtherLayout textView2Layout = new OtherLayout(context);
                    if (!isForSubFrom) {
                        linerLayoutMap.put(item.getKey(), textView2Layout);
                    }
                    // A field keyed SBID, in any letter case, is given the device id from
                    // getIMIEStatus, or empty text without phone-state permission.
                    if ("SBID".equals(item.getKey().toUpperCase())) {
                        item.setValue(getIMIEStatus(context));
                    }
                    // JD and WD keys are compared after upper-casing, so jd or Wd also match.
                    LinearLayout linearLayout = textView2Layout.otherLayoutMeth(isNeedAddtoEditFileds, VlineVisible, item, mInflater, list_tvsize, list_etsize, currentEditText, EditFileds, mDocResultInfo, tab, isWaterSecurity);
                    //记录经纬度输入框
                    if (item.getKey().toUpperCase().equals("JD")) {
                        Position_JDeditext = textView2Layout.getTvEditValue();
                    } else if (item.getKey().toUpperCase().equals("WD")) {
                        Position_WDeditext = textView2Layout.getTvEditValue();
                    }
                    return linearLayout;
            }


        } else {//编辑状态下依然不可编辑的数据
            // Non-editable path: the display text computed above is shown; a mode "100" field is
            // removed from layout (GONE) in style 1 and only made invisible, keeping its space, in
            // other styles.
            NotEditLayout textViewLayout = new NotEditLayout(context);
            if (!isForSubFrom) {
                linerLayoutMap.put(item.getKey(), textViewLayout);
            }
            LinearLayout textViewLayoutTabLayout = textViewLayout
                    .setNotEditLayout(row, isNeedAddtoEditFileds, item, regionsIn
                            , mInflater, VlineVisible, tab, value, EditFileds, list_tvsize, mDocResultInfo, isWaterSecurity);
            if (TextUtils.equals(item.getMode(), "100")) {
                if (tabStyle == 1) {
                    textViewLayoutTabLayout.setVisibility(View.GONE);//隐藏
                } else {
                    textViewLayoutTabLayout.setVisibility(View.INVISIBLE);//隐藏
                }


            }
            return textViewLayoutTabLayout;

        }
    }


    /**
     * Returns empty text when READ_PHONE_STATE is not granted, otherwise the value
     * TelephonyManager.getDeviceId gives.
     */
    private static String getIMIEStatus(Context context) {
        //需要READ_PHONE_STATE权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        }

    }

    //判断是否为数字
    public static boolean isNumeric(String str) {
        // Scans from the last character back and returns false at the first one outside '0' to
        // '9'. "2024" gives true, "12a" fails at 'a', "-5" and "1.5" give false, and the empty
        // string gives true because the index drops below zero at once; str must not be null.
        int i = str.length();

        do {
            --i;
            if (i < 0) {
                return true;
            }
        } while (str.charAt(i) >= '0' && str.charAt(i) <= '9');

        return false;
    }



    /*
     * 按输入形式刷新控件显示
     * @param InputType 输入形式
     */
    public void swichType(int InputType,FieldItem item ,final  EditSubForm.Row row) {

        // Redraws an already built field from its item by input code. Each family checks that the
        // stored component has the class initOneCell builds for it, so a missing key or mismatched
        // component does nothing; style 1 uses the _net variants where they exist.
        switch (InputType) {

            case 401:
            case 402:
            case 403:
            case 412:
            case 413:
            case 414:
            case 415:
            case 504:
            case 505:
            case 506:
                if (linerLayoutMap.get(item.getKey()) instanceof SpringLayout412_403_402_401) {
                    SpringLayout412_403_402_401 springLayout412_403_402_401 = (SpringLayout412_403_402_401) linerLayoutMap.get(item.getKey());
                    if (tabStyle == 1) {
                        springLayout412_403_402_401.setReView401_02_03_12_net( item );

                    } else {
                        springLayout412_403_402_401.setReView412_03_02_01( item );

                    }
                }

                break;
            // 421 to 423 mirror initOneCell: radio button component in style 1,
            // SpringLayout412_403_402_401 otherwise.
            case 421:
            case 422:
            case 423:
                if (tabStyle == 1) {
                    if (linerLayoutMap.get(item.getKey()) instanceof RadioButton501_02_03_11_513) {
                        RadioButton501_02_03_11_513 radioButton501_02_03_11_513 = (RadioButton501_02_03_11_513) linerLayoutMap.get(item.getKey());
                        radioButton501_02_03_11_513.setReView501_02_03_11_513_net( item );
                    }
                } else {
                    if (linerLayoutMap.get(item.getKey()) instanceof SpringLayout412_403_402_401) {
                        SpringLayout412_403_402_401 springLayout412_403_402_401 = (SpringLayout412_403_402_401) linerLayoutMap.get(item.getKey());
                        springLayout412_403_402_401.setReView412_03_02_01( item );
                    }
                }

                break;


            case 501:
            case 502:
            case 503:
            case 511:
            case 512:
            case 513:


                if (linerLayoutMap.get(item.getKey()) instanceof RadioButton501_02_03_11_513) {
                    RadioButton501_02_03_11_513 radioButton501_02_03_11_513 = (RadioButton501_02_03_11_513) linerLayoutMap.get(item.getKey());
                    // Style 1 uses the _net redraw for radio components.
                    if (tabStyle == 1) {
                        radioButton501_02_03_11_513.setReView501_02_03_11_513_net( item );
                    }else{
                        radioButton501_02_03_11_513.setReView501_02_03_11_513( item );

                    }

                }

                break;
            case 514:

                if (linerLayoutMap.get(item.getKey()) instanceof Zidian514) {
                    ( (Zidian514) linerLayoutMap.get(item.getKey()) ).setReView514( item );
                }

                break;
            case 521:
            case 522:
            case 523:
            case 531:
            case 532:
            case 533:
                if (linerLayoutMap.get(item.getKey()) instanceof RadioButton521_22_23_31_32_33) {
                    RadioButton521_22_23_31_32_33 radioButton521_22_23_31_32_33 = (RadioButton521_22_23_31_32_33) linerLayoutMap.get(item.getKey());
                    radioButton521_22_23_31_32_33.setReView521_22_23_31_32_33( item );

                }

                break;
            case 601:
            case 602:
            case 603:
            case 3001:
            case 3002:
                if (linerLayoutMap.get(item.getKey()) instanceof RadioPeople601_02_03) {
                    RadioPeople601_02_03 radioPeople601_02_03 = (RadioPeople601_02_03) linerLayoutMap.get(item.getKey());
                    radioPeople601_02_03.setReView601_02_03( item );
                }

                break;

            case 611:
            case 612:
            case 613:
            case 3011:
            case 3012:
                if (linerLayoutMap.get(item.getKey()) instanceof PeopleCheck611_612_613) {
                    PeopleCheck611_612_613 peopleCheck611_612_613 = (PeopleCheck611_612_613) linerLayoutMap.get(item.getKey());
                    peopleCheck611_612_613.setReView611_12_13( item );
                }

                break;
            case 901:
            case 902:
                //部门选择
                if (linerLayoutMap.get(item.getKey()) instanceof RadioDepartment901_902) {
                    RadioDepartment901_902 radioDepartment901_902 = (RadioDepartment901_902) linerLayoutMap.get(item.getKey());
                    radioDepartment901_902.setReView901_02( item );
                }

                break;
            case 911:
            case 912:
                if (linerLayoutMap.get(item.getKey()) instanceof DepartmentCheck911_912) {
                    DepartmentCheck911_912 departmentCheck911_912 = (DepartmentCheck911_912) linerLayoutMap.get(item.getKey());
                    departmentCheck911_912.setReView911_912( item );
                }
                break;

            //审批意见
            case 2001:
                if (linerLayoutMap.get(item.getKey()) instanceof FormOpinion2001) {
                    FormOpinion2001 formOpinion2001 = (FormOpinion2001) linerLayoutMap.get(item.getKey());
                    formOpinion2001.setReView2001(item);
                }

                break;

            //可编辑意见项
            case 2002:
                if (linerLayoutMap.get(item.getKey()) instanceof EditableOpinion2002) {
                    EditableOpinion2002 editableOpinion2002 = (EditableOpinion2002) linerLayoutMap.get(item.getKey());
                    editableOpinion2002.setReView2002( item );
                }
                break;

            case 2003:
                if (linerLayoutMap.get(item.getKey()) instanceof EditableOpinionSig2003) {
                    EditableOpinionSig2003 editableOpinionSig2003 = (EditableOpinionSig2003) linerLayoutMap.get(item.getKey());
                    editableOpinionSig2003.setReView2003( item );

                }
                break;

            case 2004:
                if (linerLayoutMap.get(item.getKey()) instanceof FormOpinion2004) {
                    FormOpinion2004 formOpinion2004 = (FormOpinion2004) linerLayoutMap.get(item.getKey());
                    formOpinion2004.setReView2004( item );

                }
                break;
            case 2006:
                if (linerLayoutMap.get(item.getKey()) instanceof FormOpinion2006) {
                    FormOpinion2006 formOpinion2006 = (FormOpinion2006) linerLayoutMap.get(item.getKey());
                    formOpinion2006.setReView2006( item );

                }
                break;
            //音视频类型

            case 4001:
            case 4002:
            case 4101:
            case 4102:
            case 5001:
            case 5002:
            case 5101:
            case 5102:

                if (linerLayoutMap.get(item.getKey()) instanceof AudioSelect4002) {

                    AudioSelect4002 audioSelect4002 = (AudioSelect4002) linerLayoutMap.get(item.getKey());
                    audioSelect4002.setReViewAudioVideo( item );
                }

                break;
            case 6001:
            case 6002:
            case 6101:
            case 6102:
                if (linerLayoutMap.get(item.getKey()) instanceof SelectPhoto6001_6002_6101_6102) {
                    SelectPhoto6001_6002_6101_6102 photo6001_6002_6101_6102 = (SelectPhoto6001_6002_6101_6102) linerLayoutMap.get(item.getKey());
                    photo6001_6002_6101_6102.setReView6001_002_101_102( item );


                }
                break;

            case 300:
            case 301:
                if (linerLayoutMap.get(item.getKey()) instanceof CheckDate300_301) {
                    CheckDate300_301 checkDate300_301 = (CheckDate300_301) linerLayoutMap.get(item.getKey());
                    checkDate300_301.setReView300_301( item );

                }
                break;

            case 8001:
            case 8002:
                if (linerLayoutMap.get(item.getKey()) instanceof IntervalControl8001_002) {
                    IntervalControl8001_002 intervalControl8001_002 = (IntervalControl8001_002) linerLayoutMap.get(item.getKey());
                    intervalControl8001_002.setReView8001_8002( item );
                }

                break;
            // Codes without a case redraw either an OtherLayout or a NotEditLayout stored under
            // the key.
            default:
                if (linerLayoutMap.get(item.getKey()) instanceof OtherLayout) {
                    OtherLayout textView2Layout = (OtherLayout) linerLayoutMap.get(item.getKey());
                    textView2Layout.setReViewOthers( item );

                }else if (linerLayoutMap.get(item.getKey()) instanceof NotEditLayout) {
                    NotEditLayout textViewLayout = (NotEditLayout) linerLayoutMap.get(item.getKey());
                    textViewLayout.setReView( row,item);
                }
                break;
        }

    }


    /**
     * True when a cell for the item's key was built outside a sub-table; sub-table cells are never
     * recorded, so they give false.
     */
    public boolean hasLayoutForItem(FieldItem item) {
        return linerLayoutMap.get(item.getKey()) != null;
    }

    /**
     * Writes a field that a form event's reply changed into its item. When the item is shown here it
     * is redrawn and the edit to save (mode "1") is returned; otherwise null.
     */
    public EditField applyChangedField(ChangedFieldsInfo changed, FieldItem item, String formKey) {
        // The item is updated even when no cell shows it; only the redraw and the returned edit
        // depend on a layout existing.
        item.setValue(changed.getFieldValue());
        // A missing or empty dictionary list keeps the item's current options.
        if (changed.getDics() != null && changed.getDics().size() > 0) {
            item.Dics = changed.getDics();
        }
        // Hiden 0 means visible; any other value hides the item.
        item.setVisibale(changed.getHiden() == 0);
        item.setEditable(changed.getEditable());
        if (!hasLayoutForItem(item)) {
            return null;
        }
        // Uses refreshType, whose extra pass also updates read-only cells; an empty or non-numeric
        // input throws NumberFormatException here.
        refreshType(Integer.parseInt(item.getInput()), item, null);
        EditField field = new EditField();
        field.setKey(changed.getFieldKey());
        field.setValue(changed.getFieldValue());
        field.setFormKey(formKey);
        field.setInput(item.getInput());
        field.setMode("1");
        return field;
    }

    /*
     * 按输入形式刷新控件
     * @param InputType 输入形式
     */
    public void refreshType(int InputType, FieldItem item,final EditSubForm.Row row) {


        // Same dispatch as swichType, except that 2003 uses refreshView2003 and default
        // OtherLayout cells use refreshViewOthers. After the switch, any OtherLayout or
        // NotEditLayout under the key is refreshed once more whatever the code.
        switch (InputType) {


            case 401:
            case 402:
            case 403:
            case 412:
            case 413:
            case 414:
            case 415:
            case 504:
            case 505:
            case 506:
                if (linerLayoutMap.get(item.getKey()) instanceof SpringLayout412_403_402_401) {
                    SpringLayout412_403_402_401 springLayout412_403_402_401 = (SpringLayout412_403_402_401) linerLayoutMap.get(item.getKey());
                    if (tabStyle == 1) {
                        springLayout412_403_402_401.setReView401_02_03_12_net( item );

                    } else {
                        springLayout412_403_402_401.setReView412_03_02_01( item );

                    }
                }

                break;
            case 421:
            case 422:
            case 423:
                if (tabStyle == 1) {
                    if (linerLayoutMap.get(item.getKey()) instanceof RadioButton501_02_03_11_513) {
                        RadioButton501_02_03_11_513 radioButton501_02_03_11_513 = (RadioButton501_02_03_11_513) linerLayoutMap.get(item.getKey());
                        radioButton501_02_03_11_513.setReView501_02_03_11_513_net( item );
                    }
                } else {
                    if (linerLayoutMap.get(item.getKey()) instanceof SpringLayout412_403_402_401) {
                        SpringLayout412_403_402_401 springLayout412_403_402_401 = (SpringLayout412_403_402_401) linerLayoutMap.get(item.getKey());
                        springLayout412_403_402_401.setReView412_03_02_01( item );
                    }
                }

                break;

            case 501:
            case 502:
            case 503:
            case 511:
            case 512:
            case 513:


                if (linerLayoutMap.get(item.getKey()) instanceof RadioButton501_02_03_11_513) {
                    RadioButton501_02_03_11_513 radioButton501_02_03_11_513 = (RadioButton501_02_03_11_513) linerLayoutMap.get(item.getKey());
                    if (tabStyle == 1) {
                        radioButton501_02_03_11_513.setReView501_02_03_11_513_net( item );
                    }else{
                        radioButton501_02_03_11_513.setReView501_02_03_11_513( item );

                    }

                }

                break;
            case 514:

                if (linerLayoutMap.get(item.getKey()) instanceof Zidian514) {
                    ( (Zidian514) linerLayoutMap.get(item.getKey()) ).setReView514( item );
                }

                break;
            case 521:
            case 522:
            case 523:
            case 531:
            case 532:
            case 533:
                if (linerLayoutMap.get(item.getKey()) instanceof RadioButton521_22_23_31_32_33) {
                    RadioButton521_22_23_31_32_33 radioButton521_22_23_31_32_33 = (RadioButton521_22_23_31_32_33) linerLayoutMap.get(item.getKey());
                    radioButton521_22_23_31_32_33.setReView521_22_23_31_32_33( item );

                }

                break;
            case 601:
            case 602:
            case 603:
            case 3001:
            case 3002:
                if (linerLayoutMap.get(item.getKey()) instanceof RadioPeople601_02_03) {
                    RadioPeople601_02_03 radioPeople601_02_03 = (RadioPeople601_02_03) linerLayoutMap.get(item.getKey());
                    radioPeople601_02_03.setReView601_02_03( item );
                }

                break;

            case 611:
            case 612:
            case 613:
            case 3011:
            case 3012:
                if (linerLayoutMap.get(item.getKey()) instanceof PeopleCheck611_612_613) {
                    PeopleCheck611_612_613 peopleCheck611_612_613 = (PeopleCheck611_612_613) linerLayoutMap.get(item.getKey());
                    peopleCheck611_612_613.setReView611_12_13( item );
                }

                break;
            case 901:
            case 902:
                //部门选择
                if (linerLayoutMap.get(item.getKey()) instanceof RadioDepartment901_902) {
                    RadioDepartment901_902 radioDepartment901_902 = (RadioDepartment901_902) linerLayoutMap.get(item.getKey());
                    radioDepartment901_902.setReView901_02( item );
                }

                break;
            case 911:
            case 912:
                if (linerLayoutMap.get(item.getKey()) instanceof DepartmentCheck911_912) {
                    DepartmentCheck911_912 departmentCheck911_912 = (DepartmentCheck911_912) linerLayoutMap.get(item.getKey());
                    departmentCheck911_912.setReView911_912( item );
                }
                break;

            //审批意见
            case 2001:
                if (linerLayoutMap.get(item.getKey()) instanceof FormOpinion2001) {
                    FormOpinion2001 formOpinion2001 = (FormOpinion2001) linerLayoutMap.get(item.getKey());
                    formOpinion2001.setReView2001(item);
                }

                break;

            //可编辑意见项
            case 2002:
                if (linerLayoutMap.get(item.getKey()) instanceof EditableOpinion2002) {
                    EditableOpinion2002 editableOpinion2002 = (EditableOpinion2002) linerLayoutMap.get(item.getKey());
                    editableOpinion2002.setReView2002( item );
                }
                break;

            case 2003:
                if (linerLayoutMap.get(item.getKey()) instanceof EditableOpinionSig2003) {
                    EditableOpinionSig2003 editableOpinionSig2003 = (EditableOpinionSig2003) linerLayoutMap.get(item.getKey());
                    editableOpinionSig2003.refreshView2003( item );

                }
                break;

            case 2004:
                if (linerLayoutMap.get(item.getKey()) instanceof FormOpinion2004) {
                    FormOpinion2004 formOpinion2004 = (FormOpinion2004) linerLayoutMap.get(item.getKey());
                    formOpinion2004.setReView2004( item );

                }
                break;
            case 2006:
                if (linerLayoutMap.get(item.getKey()) instanceof FormOpinion2006) {
                    FormOpinion2006 formOpinion2006 = (FormOpinion2006) linerLayoutMap.get(item.getKey());
                    formOpinion2006.setReView2006( item );

                }
                break;
            //音视频类型

            case 4001:
            case 4002:
            case 4101:
            case 4102:
            case 5001:
            case 5002:
            case 5101:
            case 5102:

                if (linerLayoutMap.get(item.getKey()) instanceof AudioSelect4002) {

                    AudioSelect4002 audioSelect4002 = (AudioSelect4002) linerLayoutMap.get(item.getKey());
                    audioSelect4002.setReViewAudioVideo( item );
                }

                break;
            case 6001:
            case 6002:
            case 6101:
            case 6102:
                if (linerLayoutMap.get(item.getKey()) instanceof SelectPhoto6001_6002_6101_6102) {
                    SelectPhoto6001_6002_6101_6102 photo6001_6002_6101_6102 = (SelectPhoto6001_6002_6101_6102) linerLayoutMap.get(item.getKey());
                    photo6001_6002_6101_6102.setReView6001_002_101_102( item );


                }
                break;

            case 300:
            case 301:
                if (linerLayoutMap.get(item.getKey()) instanceof CheckDate300_301) {
                    CheckDate300_301 checkDate300_301 = (CheckDate300_301) linerLayoutMap.get(item.getKey());
                    checkDate300_301.setReView300_301( item );

                }
                break;

            case 8001:
            case 8002:
                if (linerLayoutMap.get(item.getKey()) instanceof IntervalControl8001_002) {
                    IntervalControl8001_002 intervalControl8001_002 = (IntervalControl8001_002) linerLayoutMap.get(item.getKey());
                    intervalControl8001_002.setReView8001_8002( item );
                }

                break;
            default:
                if (linerLayoutMap.get(item.getKey()) instanceof OtherLayout) {
                    OtherLayout textView2Layout = (OtherLayout) linerLayoutMap.get(item.getKey());
                    textView2Layout.refreshViewOthers( item );

                }else if (linerLayoutMap.get(item.getKey()) instanceof NotEditLayout) {
                    NotEditLayout textViewLayout = (NotEditLayout) linerLayoutMap.get(item.getKey());
                    textViewLayout.setReView(row,item);
                }
                break;
        }

        // Runs for every code, so a default-code OtherLayout is refreshed twice and a
        // NotEditLayout built for a listed code is still updated.
        if (linerLayoutMap.get( item.getKey() ) instanceof OtherLayout) {
            OtherLayout textView2Layout = (OtherLayout) linerLayoutMap.get( item.getKey() );
            textView2Layout.refreshViewOthers( item );

        }else if (linerLayoutMap.get( item.getKey() ) instanceof NotEditLayout) {
            NotEditLayout textViewLayout = (NotEditLayout) linerLayoutMap.get( item.getKey() );
            textViewLayout.setReView(row,item);
        }

    }


    /**
     * 输入形式=413选择结果
     */
    public class Search413Listener implements ISearch413 {


        /**
         * Forwards each search result unchanged to the current mISearch413; it reads the field
         * rather than the lazy getter, so nothing happens while the delegate is null.
         */
        @Override
        public void getSearch(View jdtag, int intputType, List<EditField> sch410ToRepFields, DocResultInfo docResultInfo1, int TabStyle) {

            if (mISearch413 != null) {
                mISearch413.getSearch(jdtag, intputType, sch410ToRepFields, docResultInfo1, TabStyle);
            }

        }


    }

    /**
     * Binds a field to a click so the audio/video listener receives both the view and the item.
     */
    public class CellOnclickLisener4002_4101 implements YiJianOnclickLisener {

        FieldItem item;

        public CellOnclickLisener4002_4101(FieldItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (mCellOnclickLisener4002_4101 != null) {
                mCellOnclickLisener4002_4101.onClick(v, item);
            }


        }
    }


    /**
     * Same binding for photo cells.
     */
    public class CellOnclickLisener6001_6002_6101_6102 implements YiJianOnclickLisener {

        FieldItem item;

        public CellOnclickLisener6001_6002_6101_6102(FieldItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            mCellOnclickLisener6001_6002_6101_6102.onClick(v, item);
        }
    }


    /**
     * Captures the first opinion's text at build time and hands it to mCellOnclickLisener2004 on
     * click; that listener must be set before the first click.
     */
    public class CellOnclickLisener2004 implements YiJianOnclickLisener {
        String textValue = "";

        public CellOnclickLisener2004(String textValueTemp) {
            this.textValue = textValueTemp;
        }

        @Override
        public void onClick(View v) {
            mCellOnclickLisener2004.onClick(v, textValue);

        }
    }

    /**
     * Joins the chosen authors' user ids, user names and login names with ';' in list order, so
     * two authors give "u1;u2", "Name1;Name2" and "l1;l2"; a null list yields three empty strings
     * and so clears the field.
     */
    private void handle_doAction_hasAuthor(ArrayList<AuthorInfo> AuthorInfoTemp) {
        StringBuffer authorBufferKey = new StringBuffer();
        StringBuffer authorBufferValue = new StringBuffer();
        StringBuffer authorBufferUsername = new StringBuffer();
        if (AuthorInfoTemp != null) {

            for (int j = 0; j < AuthorInfoTemp.size(); j++) {
                AuthorInfo authorInfo = AuthorInfoTemp.get(j);
                if (authorBufferKey.length() > 0) {
                    authorBufferKey.append(";");
                    authorBufferValue.append(";");
                    authorBufferUsername.append(";");
                }
                authorBufferKey.append(authorInfo.getUserId());
                authorBufferValue.append(authorInfo.getUserName());
                authorBufferUsername.append(authorInfo.getLoginName());
            }

        }
        String valueKey = authorBufferKey.toString();
        String valueValue = authorBufferValue.toString();
        String valueUname = authorBufferUsername.toString();
        // The EditField comes from the current view's tag, so a view tagged with one must have
        // been stored first.
        EditField editField = (EditField) currentEditTextView.getTag();
        String sysInputType = editField.getInput();
        int InputType = -1;
        // The input code decides which joined list becomes the stored value; the names are always
        // the description. An empty code or one not listed leaves the EditField's value as it was.
        if (!sysInputType.equals("")) {
            InputType = Integer.parseInt(sysInputType);
            switch (InputType) {
                case 901:
                case 911:
                case 602:
                case 612:
                    editField.setValue(valueValue);
                    editField.setValueDesc(valueValue);
                    break;
                case 601:
                case 611:
                case 902:
                case 912:
                case 3001:
                case 3002:
                case 3011:
                case 3012:
                    editField.setValue(valueKey);
                    editField.setValueDesc(valueValue);
                    break;
                case 603:
                case 613:
                    editField.setValue(valueUname);
                    editField.setValueDesc(valueValue);
                    break;
                default:
                    break;
            }
        }
        // Merges into the shared edit list: an entry with the same key and form key, ignoring
        // case, gets the new value, but not the description; otherwise the EditField itself is
        // appended.
        if (EditFileds == null || EditFileds.size() == 0) {
            EditFileds.add(editField);
        } else {
            boolean isFind = false;
            for (int i = 0; i < EditFileds.size(); i++) {

                if (EditFileds.get(i).getKey().equalsIgnoreCase(editField.getKey()) && EditFileds.get(i).getFormKey().equalsIgnoreCase(editField.getFormKey())) {
                    EditFileds.get(i).setValue(editField.getValue());
                    isFind = true;
                    break;

                }
            }
            if (!isFind) {
                EditFileds.add(editField);
            }
        }

        {
            // Keeps the result object in step by handing it the same list.
            if (mDocResultInfo != null)
                if (mDocResultInfo.getResult() != null) {

                    mDocResultInfo.getResult().setEditFields2(EditFileds);
                }
        }

        // Every matching entry in the shared EditFieldList gets the joined user ids, whatever
        // value the input code chose for the EditField.
        EditFieldList editFileds = EditFieldList.getInstance();
        for (int i = 0; i < editFileds.getList().size(); i++) {
            if (editFileds.getList().get(i).getKey().equalsIgnoreCase(((EditField) currentEditTextView.getTag()).getKey())
                    && editFileds.getList().get(i).getFormKey()
                    .equalsIgnoreCase(((EditField) currentEditTextView
                            .getTag()).getFormKey())) {
                editFileds.getList().get(i).setValue(valueKey);
            }
        }
        // Clearing first means watchers see the text emptied and then set to the joined names.
        currentEditTextView.setText("");
        currentEditTextView.setText(valueValue);
    }


    /**
     * Sends a chosen place title to the location components stored under the keys schPlace,
     * zfposition, wryposition and position; the last three also set the title view shared through
     * SelectPoisition7001.title.
     */
    public void setLocationTitle(String searchTitle) {
        if (linerLayoutMap != null) {
            if (linerLayoutMap.get("schPlace") instanceof SelectPoisition7001) {
                ( (SelectPoisition7001) linerLayoutMap.get("schPlace") ).setLocationTitle(searchTitle);
            }
        }
        if (linerLayoutMap != null) {
            if (linerLayoutMap.get("zfposition") instanceof SelectPoisition7001) {
                ( (SelectPoisition7001) linerLayoutMap.get("zfposition") ).setLocationTitle(searchTitle);
                SelectPoisition7001.title.setText(searchTitle);
            }
        }
        if (linerLayoutMap != null) {
            if (linerLayoutMap.get("wryposition") instanceof SelectPoisition7001) {
                ( (SelectPoisition7001) linerLayoutMap.get("wryposition") ).setLocationTitle(searchTitle);
                SelectPoisition7001.title.setText(searchTitle);
            }
        }
        if (linerLayoutMap != null) {
            if (linerLayoutMap.get("position") instanceof SelectPoisition7001) {
                ( (SelectPoisition7001) linerLayoutMap.get("position") ).setLocationTitle(searchTitle);
                SelectPoisition7001.title.setText(searchTitle);
            }
        }

    }
}
