package lorravan.com.componentlibrary.htnativestartformplugin.fragment;

import android.app.Activity;
import android.content.ContentResolver;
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
import android.provider.OpenableColumns;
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

import com.alibaba.fastjson.JSONObject;
import com.lorravan.htworkflowformpluginnew.constant.ActivityResultConstant;
import com.google.gson.Gson;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.combobox.ComboBox;
import lorravan.com.componentlibrary.MediaRecorderWindow;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.SelectPicPopupWindow;
import lorravan.com.componentlibrary.activity.StartDetailActivity;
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
import lorravan.com.componentlibrary.entity.ScheduleCpId;
import lorravan.com.componentlibrary.entity.TableInfoList;
import lorravan.com.componentlibrary.form.AudioSelect4002;
import lorravan.com.componentlibrary.form.FilePickerActivity;
import lorravan.com.componentlibrary.form.FormContainerView;
import lorravan.com.componentlibrary.form.SelectPhoto6001_6002_6101_6102;
import lorravan.com.componentlibrary.form.SelectPoisition7001;
import lorravan.com.componentlibrary.form.listener.HTSaveFormExtensionFiles;
import lorravan.com.componentlibrary.form.listener.ICellOnclick6102;
import lorravan.com.componentlibrary.form.listener.PositionOnclickListener;
import lorravan.com.componentlibrary.form.listener.SubFormOnclickLisener;
import lorravan.com.componentlibrary.form.listener.SubFormRowOnclickLisener;
import lorravan.com.componentlibrary.form.listener.YiJianOnclickLisener;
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
 * Implements the scroll, position, form-callback, image-select and request-result interfaces so
 * that FormContainerView, ComponentInit and the HTTP layer can call back into this instance. Every
 * request result arrives in success or fail and is told apart by its requestName.
 */
public class StartFormFragment extends MyBaseFragment  implements ScrollViewListener,ISelectPoisitionListener, CallbackFormListener, CallBackImageSelectImpJava, ObserverCallBackType {
	public static final String TAG="SpiderLine";
	private INetWorkManager netWorkManager;
	private SelectPicPopupWindow menuWindow;
	private ImageView im_down;
	public LinearLayout containerView;
    /**
     * Request code for the sub-table row editor. onActivityResult treats result code 200 as a new
     * row, 300 as an edited row and 400 as a deleted row.
     */
    public static final int JSONCODE = 100;
    public static final String EDITEXTRAJSON = "edit_json";
    public static final String VIEWEXTRAJSON = "view_json";
    /**
     * Bundle keys used only for row clicks, next to the plain intent extras EDITEXTRAJSON and
     * VIEWEXTRAJSON that carry the same template JSON.
     */
    public static final String EDITROWTEMPLATEEXAMPLE="editrowtemplateexample";
    public static final String VIEWROWTEMPLATEEXAMPLE="viewRowTemplateExample";
    /**
     * Marks a launch that came from an existing sub-table row; the bundle stores this string as
     * both the key and the value.
     */
    public static final String SUBTABLECLICKFLAG="subtableclickflag";

	private ScaleAnimation showAnimation;
	private ScaleAnimation hiddnAnimation;
	private String[] options, values;
	private String[] ids;
	/**
	 * 坐标轴的px值和dp值的比率,在不同的设备dmvalue值不一样
	 */
	private float dmvalue = 1.0f;
	/**
	 * Set from DisplayMetrics.widthPixels in initViews, so it stays 0 until the views exist.
	 */
	private int screenWidth = 0;
	private String VlineVisible = "false";
	/**
	 * The same list is handed to the container by reference in initValues, so combo boxes the
	 * container adds to it are the ones onScrollChanged closes.
	 */
	private ArrayList<ComboBox> mComboBoxList = null;
	private int i;
	private int flag = 0;
	private float heightLinear = 50f;
	/**
	 * Computed once when the field is initialised, from the application context rather than the
	 * fragment, by passing heightLinear (50 dp) to DeviceUtils.dip2px.
	 */
	private int height = DeviceUtils.dip2px(LorravanApplication.getApplication(), heightLinear);
	private LayoutInflater mInflater;
	private PopChooseTimeHelper mPopBirthHelper = null;
	private ObservableScrollView scrollView;
	private FormContainerView mLinearlayout_formdetail;
	/**
	 * Maps each temporary camera file path to the FieldItem that asked for it. It is written
	 * before the camera launches and read back with imageFilePath when request 10003 returns.
	 */
	private Map<String, Object> imageParme = new HashMap<String, Object>();
	/**
	 * Handed to the container's initData and later read by field key, with each value cast to
	 * FieldItem. Event parameters, changed-field updates and search "others" all look fields up
	 * here.
	 */
	private Map<String, Object> fieldMap = new HashMap<>();
	private Map<String, Object> linerLayoutMap = new HashMap<>();
	/**
	 * Holds a copy of the id, name and value of the last dictionary search result.
	 */
	private Dics tempDics = new Dics();
    private EditText currentEditText;
    private TextView currentEditTextView;
	private LoadingDialog mProgressDialog=null;
	/**
	 * Pending edits for this tab, kept unique by key (ignoring case) through addEditFields, and
	 * also passed to initData.
	 */
	private List<EditField> EditFileds = new ArrayList<>();
    private FieldItem currentEditTextViewItem;
	//多级控件
	private ComboBox comboxValue;

	//记录当前点击的控件
	private View mClickView=null;
	private View mTextView=null;
	private boolean isslipping=false;
	private View mEmptyView;
	/**
	 * Set just before the sub-table editor launches: the clicked row or add view and the region
	 * that owns the table. The JSONCODE result handlers read them back.
	 */
	View CurrentClickview = null;
	InfoRegion CurrentRegionHasTable = null;
	/**
	 * JSON arrays of InfoRegion templates for a sub-table row. They are kept from the click so
	 * that AddSubTableRation and SubTableUpdate can parse fresh template copies.
	 */
	private String editRowTemplateExample;
	private String viewRowTemplateExample;
    /**
     * Rebuilt on every event trigger and read again when the log-start callback posts the request,
     * so only the newest trigger's parameters are sent.
     */
    private EventApiParameters mEventApiParameters;
    /**
     * Built once, when the class loads, from the server URL constant with the event-response path
     * appended.
     */
    public static String  event_api_url=ServerUrlConstant.SERVER_EMPAPI_URL()+"gateway/flowClawController/transmit/eventResponse";
    private EditField editCurrent;
    /**
     * Request name of the actual event POST, which success and fail use to tell it apart from the
     * log-start callback.
     */
    public static String HTTPEVENTAPI= "httpeventapi";
    SelectPoisition7001 currentPosition=null;

	private AppliationCenterDao mAppliationCenterDao;
	private String app_id;
	private InfoTab tab;
	private InfoRegion[] paramaters;
	public int TabStyle;

	public InfoTab getTab(){
	    return tab;
    }
	public StartFormFragment() {
	}

	/**
	 * Keeps the tab and app id. The region array and tab style are copied only when the tab and
	 * its regions are non-null; otherwise initValues later shows a data-error toast instead of
	 * drawing the form.
	 */
	public StartFormFragment(InfoTab tab, String app_id) {
		this.app_id=app_id;
	    this.tab=tab;
		if (tab != null && tab.regions != null) {
			this.paramaters = tab.regions;
			this.TabStyle = tab.tabStyle;
		}
	}

	/**
	 * Returns the live list, so callers see and can change the edits this fragment collects.
	 */
	public List<EditField> getEditFileds(){
	    return  EditFileds;
    }
	public FormContainerView getmLinearlayout_formdetail() {
		return mLinearlayout_formdetail;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_form_start;
	}
	private List<TextView> list_tvsize;
	private List<EditText> list_etsize;
	private List<RadioButton> list_rbsize;
	private List<CheckBox> list_cbsize;
	private List<ComboBox> list_comboboxsize;


	/**
	 * The five size lists are created here, before super.onCreateView runs, because initValues
	 * hands them by reference to the container for later font zooming.
	 */
	@Override
	public   View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list_tvsize=new ArrayList<>();
		list_etsize=new ArrayList<>();
		list_rbsize=new ArrayList<>();
		list_cbsize=new ArrayList<>();
		list_comboboxsize=new ArrayList<>();
		// Registers this fragment as the global form callback, so the opinion result handler's
		// onFormClick call comes back to this instance.
		ComponentInit.getInstance().setmCallbackFormListener(StartFormFragment.this);
		mInflater=inflater;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// scaledDensity includes the user's font scale, so it can differ from plain density on the
		// same device.
		dmvalue = dm.scaledDensity;
		screenWidth = dm.widthPixels;
		initValues();
	}
	/**
	 * Sets up the scroll view, optional watermark, global user settings and every container
	 * listener, and then calls initData once a tab with regions exists. The listeners must be set
	 * before initData, which receives the container already configured.
	 */
	private void initValues() {

		netWorkManager= LogManagerProxy.getProxyInstance(NetWorkManager.class);
		mComboBoxList = new ArrayList<ComboBox>();
		scrollView=(ObservableScrollView)findViewById(R.id.sc_freement);
		scrollView.setScrollViewListener(this);
		if(getActivity()!=null) {
			mEmptyView = View.inflate(getActivity(), R.layout.layout_empty_view, null);
		}
		mLinearlayout_formdetail= (FormContainerView) findViewById(R.id.linearlayout_formdetail);
		// The cast assumes the host is a StartDetailActivity. A watermark with the current user
		// name is drawn only when isWaterSecurity is 1.
		if(((StartDetailActivity)getActivity()).isWaterSecurity==1){
			TextView bgimg = (TextView) findViewById(R.id.bg_tv);
			List<String> mListWater = new ArrayList<String>();
			mListWater.add(OAConText.getInstance(getActivity()).UserName);
			bgimg.setBackgroundDrawable(new WaterMarkBg(getActivity(), mListWater, -30, 14));
		}

		mAppliationCenterDao= new AppliationCenterDao(getActivity());
		// The container asks through ComponentInit whether a user id is an EMI user, and this
		// answers from the local AppliationCenterDao.
		ComponentInit.getInstance().setmHTCallbackEMIUserListener(new HTCallbackEMIUserListener() {
			@Override
			public boolean isEMIUser(String userId) {
				return mAppliationCenterDao.isEmiUser(userId);
			}
		});
		// Copies the portal colour style and the stored EMP and OA user details into the
		// ComponentInit singleton, so form components can read them without a context.
		ComponentInit.getInstance().setUsingColorStyle(BookInit.getInstance().getmApcUserdefinePortal().getUsing_color_style());
		ComponentInit.getInstance().setEMPUserID(PreferenceUtils.getEMPUserID(getActivity()));
        ComponentInit.getInstance().setAttribute1(PreferenceUtils.getAttribute1(getActivity()));
        ComponentInit.getInstance().setEMPUserName(PreferenceUtils.getEMPUserName(getActivity()));
        ComponentInit.getInstance().setThirdDepartmentName(PreferenceUtils.getThirdDepartmentName(getActivity()));
		ComponentInit.getInstance().setOAUserName(PreferenceUtils.getOAUserName(getActivity()));
		ComponentInit.getInstance().setmISelectPoisitionListener(this);
		mLinearlayout_formdetail.setmComboBoxList(mComboBoxList);
		mLinearlayout_formdetail.setmCellOnclickLisener6001_6002_6101_6102(new CellOnclickLisener6001_6002_6101_6102());
		mLinearlayout_formdetail.setmCellOnclickLisener2004(new CellOnclickLisener2004());
        mLinearlayout_formdetail.setmCellOnclickLisener(new CellOnclickLisener2001());
        // The container shares the activity's formMap. Lookups by field id elsewhere in this class
        // therefore find the components the container registered there.
        mLinearlayout_formdetail.setFormMap(((StartDetailActivity) getActivity()).formMap);
		mLinearlayout_formdetail.setmPositionOnclickLisener(new FormPositionOnClickListener());
		// Adding a sub-table row opens StartDetailSecondActivity with both templates, the app id
		// and the security flag. The templates, view and region are saved first so the JSONCODE
		// result can rebuild the row.
		mLinearlayout_formdetail.setmSubFormOnclickLisener(new SubFormOnclickLisener() {

			@Override
			public void onClick(InfoRegion regionHasTable, View view, String editRowTemplateExample, String viewRowTemplateExample) {
				Intent intent = new Intent(getContext(), StartDetailSecondActivity.class);
				intent.putExtra(EDITEXTRAJSON,editRowTemplateExample);
				intent.putExtra(VIEWEXTRAJSON,viewRowTemplateExample);
				intent.putExtra("app_id",app_id);
				intent.putExtra("com_workflow_mobileconfig_include_security",""+((StartDetailActivity) getActivity()).isWaterSecurity);
				StartFormFragment.this.editRowTemplateExample=editRowTemplateExample;
				StartFormFragment.this.viewRowTemplateExample=viewRowTemplateExample;
				CurrentClickview=view;
				CurrentRegionHasTable=regionHasTable;
				StartFormFragment.this.startActivityForResult(intent, JSONCODE);
			}
		});
		// Opens the row editor only for table regions that have table info and a non-empty edit
		// template. The row and its index are stored in EditSubForm statics, which SubTableUpdate
		// and the delete path read back.
		mLinearlayout_formdetail.setmSubFormRowOnclickLisener(new SubFormRowOnclickLisener() {
			@Override
			public void onClick(InfoRegion RegionHasTable, View view, String editRowTemplateExample, String viewRowTemplateExample, EditSubForm.Row row, int RowIndex) {
				if(RegionHasTable.isTable()&&RegionHasTable.getTableInfo()!=null){
					if (TextUtils.isEmpty(editRowTemplateExample)) {
					} else {
						Intent intent = new Intent(getContext(), StartDetailSecondActivity.class);
						Bundle b = new Bundle();
						b.putString(SUBTABLECLICKFLAG, SUBTABLECLICKFLAG);
						b.putString(EDITROWTEMPLATEEXAMPLE, editRowTemplateExample);
						b.putString(VIEWROWTEMPLATEEXAMPLE, viewRowTemplateExample);
						intent.putExtra(EDITEXTRAJSON,editRowTemplateExample);
						intent.putExtra(VIEWEXTRAJSON,viewRowTemplateExample);
						intent.putExtra("app_id",app_id);
						intent.putExtra("com_workflow_mobileconfig_include_security",""+((StartDetailActivity) getActivity()).isWaterSecurity);
						intent.putExtras(b);
						// The table's editable flag is passed on so the second activity can show
						// the row read-only or editable.
						intent.putExtra("isEditable",RegionHasTable.getTableInfo().editable);
						EditSubForm.setCurrentSubFormEditRow(row);
						EditSubForm.setCurrentSubFormEditRowIndex(RowIndex);
						StartFormFragment.this.editRowTemplateExample = editRowTemplateExample;
						StartFormFragment.this.viewRowTemplateExample = viewRowTemplateExample;
						CurrentClickview = view;
						CurrentRegionHasTable = RegionHasTable;
						StartFormFragment.this.startActivityForResult(intent, JSONCODE);
					}
				}
			}
		});

		// Each extension-file record the container reports is saved at once through a new
		// FormExtensionFilesDao.
		mLinearlayout_formdetail.setmHTSaveFormExtensionFiles(new HTSaveFormExtensionFiles() {
			@Override
			public void saveFormExtension(FormExtensionFiles mFormExtensionFiles) {
				FormExtensionFilesDao mFormExtensionFilesDao=new FormExtensionFilesDao(getActivity());
				mFormExtensionFilesDao.saveExtensionFilesJava(mFormExtensionFiles);
			}
		});


		// Only the two-argument click is used: it opens the photo preview with the map the
		// container passes in.
		mLinearlayout_formdetail.setmIntentPhone(new ICellOnclick6102() {
			@Override
			public void onClick(View v) {

			}

			@Override
			public <T> void onClick(View v, T t) {
				ActivityUnit.switchTo(getActivity(), PhotoPreviewActivity.class, (Map<String, Object>) t);
			}
		});

		// Audio and video cell listener. When the tab has regions, a second listener for the same
		// setter is installed further down, and that one adds a system video chooser for inputs
		// 5101 and 5102.
		mLinearlayout_formdetail.setmCellOnclickLisener4002_4101(new ICellOnclick6102() {
			private SelectPicPopupWindow menuWindow;
			private FieldItem item;
			private MediaRecorderWindow mMediaRecorderWindow;

			// Handles the popup's buttons. menuWindow and item are set by the two-argument
			// onClick, which must run first; otherwise menuWindow is still null here.
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.bt_call) {   //直接拍摄
					if (menuWindow.isShowing()) menuWindow.dismiss();
					mMediaRecorderWindow = new MediaRecorderWindow(getActivity());
					mMediaRecorderWindow.setmIMediaRecorederListener(new MediaRecorderWindow.IMediaRecorederListener() {
						@Override
						public void getMdeiaRecorederFilePath(final String filePath, long times) {
							if (mMediaRecorderWindow.isShowing()) {
								mMediaRecorderWindow.dismiss();
							}
							// Keeps the slash: for "/sdcard/rec/a1.amr" the id becomes "/a1.amr".
							String _id = filePath.substring(filePath.lastIndexOf("/"));
							FilePickerMusic music = new FilePickerMusic(_id, filePath, "", "", 0L, 0L);
							Resources mResources = getActivity().getResources();
							music.setType(1);
							// A fixed tape icon is cached under the recording's path to stand as
							// its preview thumbnail.
							Bitmap bitmap = BitmapFactory.decodeResource(mResources, R.drawable.icon_tape_preview);
							BitmapFactoryUtil.get().addBitmap(filePath, bitmap);
							music.setItem_workflow(item);
							music.setDuration(times);
							music.setFile_id(item.getFieldId());
							ArrayList<FilePickerMusic> list = new ArrayList<>();
							list.add(music);
							// The component is found in the form map by the field id and given a
							// one-item list of type 1.
							AudioSelect4002 mAudioSelect4000 = (AudioSelect4002) mLinearlayout_formdetail.getFormMap().get(music.getFile_id());
							mAudioSelect4000.updateAudioVideo(getActivity(), list, 0);
						}
					});
					mMediaRecorderWindow.show(mLinearlayout_formdetail);
				} else if (v.getId() == R.id.bt_send) { //相册选择
					if (menuWindow.isShowing()) menuWindow.dismiss();
					Intent intent = new Intent(getActivity(), FilePickerActivity.class);
					intent.putExtra("item", item);
					intent.putExtra("type", item.getInput());
					// Request code 10 is handled in onActivityResult by reading the
					// "currentFilePickerMusic" list from the result.
					startActivityForResult(intent, 10);
				} else if (v.getId() == R.id.bt_save) { //取消选择
					if (menuWindow.isShowing()) menuWindow.dismiss();
				}
			}

			@Override
			public <T> void onClick(View v, T t) {
				// Inputs 4001, 4002, 4101 and 4102 open the popup in audio mode with their input
				// code; every other input opens it in video mode.
				item = (FieldItem) t;
				menuWindow = new SelectPicPopupWindow(getActivity(), this);
				if (item.getInput().equals("4001")||item.getInput().equals("4002")||item.getInput().equals("4101")||item.getInput().equals("4102")) {//音频选择
					menuWindow.setFromAudio(item.getInput());
				} else {
					menuWindow.setFromVideo();
				}
				//显示窗口
				menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//设置layout在PopupWindow中显示的位置
			}
		});
		mLinearlayout_formdetail.setmScrollViewListener(this);
		mLinearlayout_formdetail.setList_cbsize(list_cbsize);
		mLinearlayout_formdetail.setList_comboboxsize(list_comboboxsize);
		mLinearlayout_formdetail.setList_etsize(list_etsize);
		mLinearlayout_formdetail.setList_tvsize(list_tvsize);
		mLinearlayout_formdetail.setList_rbsize(list_rbsize);
		// The dictionary search, this audio/video listener, the user chooser and the form data
		// itself are all set up only when the tab has regions.
		if (tab != null && tab.regions != null) {
			mLinearlayout_formdetail.setmISearch413(new Search413());
			mLinearlayout_formdetail.setmCellOnclickLisener4002_4101(new ICellOnclick6102() {
				private SelectPicPopupWindow menuWindow;
				private FieldItem item;
				private MediaRecorderWindow mMediaRecorderWindow;

				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.bt_call) {   //直接拍摄
						if (menuWindow.isShowing()) menuWindow.dismiss();
						mMediaRecorderWindow = new MediaRecorderWindow(getActivity());
						mMediaRecorderWindow.setmIMediaRecorederListener(new MediaRecorderWindow.IMediaRecorederListener() {
							@Override
							public void getMdeiaRecorederFilePath(final String filePath, long times) {
								if (mMediaRecorderWindow.isShowing()) {
									mMediaRecorderWindow.dismiss();
								}
								String _id = filePath.substring(filePath.lastIndexOf("/"));
								FilePickerMusic music = new FilePickerMusic(_id, filePath, "", "", 0L, 0L);
								Resources mResources = getActivity().getResources();
								music.setType(1);
								Bitmap bitmap = BitmapFactory.decodeResource(mResources, R.drawable.icon_tape_preview);
								BitmapFactoryUtil.get().addBitmap(filePath, bitmap);
								music.setItem_workflow(item);
								music.setDuration(times);
								music.setFile_id(item.getFieldId());
								ArrayList<FilePickerMusic> list = new ArrayList<>();
								list.add(music);
								AudioSelect4002 mAudioSelect4000 = (AudioSelect4002) mLinearlayout_formdetail.getFormMap().get(music.getFile_id());
								mAudioSelect4000.updateAudioVideo(getActivity(), list, 0);
							}
						});
						mMediaRecorderWindow.show(mLinearlayout_formdetail);
					} else if (v.getId() == R.id.bt_send) { //相册选择
						if (menuWindow.isShowing()) menuWindow.dismiss();
						// For 5101 and 5102 the system content picker is used for a single video.
						// The item is stored in currentEditTextViewItem because the request 11
						// result handler reads it from there.
						if(item.getInput().equals("5101")||item.getInput().equals("5102")){
							Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
							videoIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
							videoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
							videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
							Intent chooserIntent = Intent.createChooser(videoIntent, "请选择视频");
							currentEditTextViewItem = item;
							startActivityForResult(chooserIntent, 11);
						}else {
							Intent intent = new Intent(getActivity(), FilePickerActivity.class);
							intent.putExtra("item", item);
							intent.putExtra("type", item.getInput());
							startActivityForResult(intent, 10);
						}
					} else if (v.getId() == R.id.bt_save) { //取消选择
						if (menuWindow.isShowing()) menuWindow.dismiss();
					}
				}
				@Override
				public <T> void onClick(View v, T t) {
					item = (FieldItem) t;
					menuWindow = new SelectPicPopupWindow(getActivity(), this);
					if (item.getInput().equals("4001")||item.getInput().equals("4002")||item.getInput().equals("4101")||item.getInput().equals("4102")) {//音频选择
						menuWindow.setFromAudio(item.getInput());
					} else {
						menuWindow.setFromVideo();
					}
					//显示窗口
					menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 1, 1);//设置layout在PopupWindow中显示的位置
				}
			});

			// Opens the address-book chooser for people or departments, single or multiple. The
			// view's current text is passed as the preselection, and the chosen entries are
			// written back to the same view.
			iCallCheckUserListener=new ICallCheckUserListener() {
				@Override
				public void getCheckUserListener(View view, ICallCheckUserListener.IChooseWay mChooseWay, ICallCheckUserListener.Choose mChoose) {
					currentEditTextView= (TextView) view;
					ChooseWayEnum mChooseWayEnum = null;
					String title="";
					switch(mChooseWay){
						case PEOPLECHOOSE:
							mChooseWayEnum= ChooseWayEnum.PEOPLECHOOSE;
							title="人员选择";
							break;
						case DEPARTMENTCHOOSE:
							mChooseWayEnum= ChooseWayEnum.DEPARTMENTCHOOSE;
							title="部门选择";
							break;
					}
					ChooseWay mChooseWayDepartment = null;
					switch(mChoose){
						case SINGLE_CHOOSE:
							mChooseWayDepartment=ChooseWay.SINGLE_CHOOSE;
							break;
						case MORE_CHOOSE:
							mChooseWayDepartment=ChooseWay.MORE_CHOOSE;
							break;
					}
					String authorNamesString = "";
					authorNamesString=currentEditTextView.getText().toString();
					// The hierarchy and address-book options are fixed. Only the way, the
					// single/multiple mode, the title and the preselected names change per call.
					BookInit.getInstance().setCallCheckUserListener(getActivity(), mChooseWayEnum,mChooseWayDepartment,ChooseTreeHierarchy.HIERARCHY, ChooseSystemBook.ADDRESSBOOK, title, true,null,authorNamesString ,new CallCheckAllUserListener() {
						@Override
						public void checkAll(ArrayList<SYS_User> checkAllUser, ArrayList<SYS_Department> checkAllDepartment) {
							// Users take precedence: departments are used only when no user came
							// back. A department's code goes into the userId slot and no login
							// name is set.
							if (checkAllUser != null && checkAllUser.size() != 0) {
								ArrayList<AuthorInfo> list0=new ArrayList<AuthorInfo>();
								for (SYS_User itemUser : checkAllUser) {
									AuthorInfo mAuthorInfo=new AuthorInfo();
									mAuthorInfo.setUserId(itemUser.getUserId());
									mAuthorInfo.setUserName(itemUser.getFullName());
									mAuthorInfo.setLoginName(itemUser.getLogin_name());
									list0.add(mAuthorInfo);
								}
								mLinearlayout_formdetail.callHandle_doAction_hasAuthor( list0,currentEditTextView);

							} else if(checkAllDepartment != null && checkAllDepartment.size() != 0) {
								ArrayList<AuthorInfo> list0=new ArrayList<AuthorInfo>();
								for (SYS_Department itemUser : checkAllDepartment) {
									AuthorInfo mAuthorInfo=new AuthorInfo();
									mAuthorInfo.setUserId(itemUser.getDepartmentCode());
									mAuthorInfo.setUserName(itemUser.getFullName());
									list0.add(mAuthorInfo);
								}
								mLinearlayout_formdetail.callHandle_doAction_hasAuthor( list0,currentEditTextView);
							}
						}
					});
				}
			};

			mLinearlayout_formdetail.setICallCheckUserListener(iCallCheckUserListener);
			// 把请求的数据渲染到界面上
			mLinearlayout_formdetail.initData(false, true, true, tab, ((StartDetailActivity) getActivity()).mDocResultInfo, currentEditTextView,EditFileds,fieldMap, ((StartDetailActivity) getActivity()).comeShare,((StartDetailActivity) getActivity()).com_workflow_mobileconfig_IM_enabled,((StartDetailActivity) getActivity()).isWaterSecurity,null);
		} else {
			// Without a tab or regions nothing is drawn, and a short toast asks the user to enter
			// again.
			ToastInfo instance = ToastInfo.getInstance(getActivity());
			instance.setText("数据异常，请重新进入。");
			instance.show(Toast.LENGTH_SHORT);
		}
	}

	private ICallCheckUserListener iCallCheckUserListener;


	@Override
	public void success(String result, int type, String requestName) {
		if(requestName.equals(HTTPEVENTAPI)) {
			if (result != null) {
				try {
					EventApiResultInfo mEventApiResultInfo = new Gson().fromJson(result, EventApiResultInfo.class);
					// Code 200 with status 0 applies changed fields. Code 200 with status 1 shows
					// the server's message as a toast. Anything else, including a parse exception,
					// is only logged as a failure.
					if (mEventApiResultInfo.getCode() == 200 && mEventApiResultInfo.getResultStatus() == 0) {
						//成功
						netWorkManager.logFunactionFinsh(getActivity(),StartFormFragment.this,"event_api_success",LogManagerEnum.EVENT_API.functionCode,"success", INetWorkManager.State.SUCCESS);
						List<ChangedFieldsInfo> mListChanged = null;
						if (mEventApiResultInfo.getResult().getChangedFields() != null) {
							mListChanged = mEventApiResultInfo.getResult().getChangedFields();
						}
						if (mListChanged.size() > 0) {
							// 替换相关的数据
							for (ChangedFieldsInfo itemChanged : mListChanged) {
								if (itemChanged.getFieldKey() != null) {
									FieldItem item = (FieldItem) fieldMap.get(itemChanged.getFieldKey());
									if (item != null) {
										item.setValue(itemChanged.getFieldValue());
										if (itemChanged.getDics() != null && itemChanged.getDics().size() > 0) {
											item.Dics = itemChanged.getDics();
										}
										item.setVisibale(itemChanged.getHiden() == 0 ? true : false);
										item.setEditable(itemChanged.getEditable());
										// Only fields that have a drawn layout are redrawn and
										// recorded as edits with sign "true" and mode "1". A
										// non-numeric input code makes parseInt throw, which falls
										// into the catch and is logged as a failure.
										boolean hasLayoutForItem = mLinearlayout_formdetail.hasLayoutForItem(item);
										if (hasLayoutForItem) {
											mLinearlayout_formdetail.refreshType(Integer.parseInt(item.getInput()), item, null);
											EditField mEditField = new EditField();
											mEditField.setKey(itemChanged.getFieldKey());
											mEditField.setValue(itemChanged.getFieldValue());
											mEditField.setFormKey(tab.formKey);
											mEditField.setSign("true");
											mEditField.setInput(item.getInput());
											mEditField.setMode("1");
											addEditFields(mEditField);
										}
									}
								}
							}
						}
					} else if (mEventApiResultInfo.getCode() == 200 && mEventApiResultInfo.getResultStatus() == 1) {
						netWorkManager.logFunactionFinsh(getActivity(),StartFormFragment.this,"event_api_success",LogManagerEnum.EVENT_API.functionCode,"success", INetWorkManager.State.SUCCESS);
						//业务异常
						Toast.makeText(getActivity(), mEventApiResultInfo.getResult().getResultMsg(), Toast.LENGTH_SHORT).show();
					} else {
						//失败
						netWorkManager.logFunactionFinsh(getActivity(),StartFormFragment.this,"event_api_fail",LogManagerEnum.EVENT_API.functionCode,"success", INetWorkManager.State.FAIL);
					}
				} catch (Exception mException) {
					netWorkManager.logFunactionFinsh(getActivity(),StartFormFragment.this,"event_api_fail",LogManagerEnum.EVENT_API.functionCode,"success", INetWorkManager.State.FAIL);
					mException.printStackTrace();
				}
			}
			// The loading dialog is closed after any event response and set to null, so the next
			// trigger creates a new one.
			if(mProgressDialog!=null&&mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
				mProgressDialog=null;
			}
		}else if(requestName.equals(LogManagerEnum.EVENT_API.functionCode)){
			AnsynHttpRequest.requestByPost(getActivity(), mEventApiParameters , event_api_url, CHTTP.POST_LOG, StartFormFragment.this,HTTPEVENTAPI,LogManagerEnum.EVENT_API.functionCode);
		}
	}

	@Override
	public void fail(String result, int type, String requestName) {
		if(requestName.equals(HTTPEVENTAPI)) {
			Log.e(TAG, "success: "+result );
			netWorkManager.logFunactionFinsh(getActivity(),StartFormFragment.this,"event_api_success",LogManagerEnum.EVENT_API.functionCode,"success", INetWorkManager.State.FAIL);
		}else if(requestName.equals(LogManagerEnum.EVENT_API.functionCode)){
			AnsynHttpRequest.requestByPost(getActivity(), mEventApiParameters , event_api_url, CHTTP.POST_LOG, StartFormFragment.this,HTTPEVENTAPI,LogManagerEnum.EVENT_API.functionCode);
		}
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog=null;
		}
	}

	/**
	 * callback 回调
	 */
	@Override
	public void checkImageSelect(ArrayList<PhotoModel> mSelectedImage, Fielditems formKey, final FieldItem workflow_item) {
		Log.e(TAG, "checkImageSelect: "+mSelectedImage.size()+"formKey: "+formKey );
		List<PhotoModel> listImgs = new ArrayList();
		if (mSelectedImage != null && mSelectedImage.size() > 0) {
			for (PhotoModel _item : mSelectedImage) {
				_item.setItem_workflow(workflow_item);
				listImgs.add(_item);
			}
		}
		((StartDetailActivity) getActivity()).photoField = new EditField();
		((StartDetailActivity) getActivity()).photoField.setKey(workflow_item.getKey());
		((StartDetailActivity) getActivity()).photoField.setFormKey(workflow_item.getFormKey());
		((StartDetailActivity) getActivity()).photoField.setDataId(workflow_item.getDataId());
		((StartDetailActivity) getActivity()).photoField.setExtFieldType(workflow_item.getInput());
		if (((StartDetailActivity) getActivity()).formMap.get(workflow_item.getFieldId()) != null && ((StartDetailActivity) getActivity()).formMap.get(workflow_item.getFieldId()) instanceof SelectPhoto6001_6002_6101_6102) {
			((SelectPhoto6001_6002_6101_6102) ((StartDetailActivity) getActivity()).formMap.get(workflow_item.getFieldId())).updateImg(getActivity(), listImgs, 1);
		}
		ComponentInit.getInstance().setmCallBackImageSelectImpJava(null);
	}

    @Override
    public void onFormClick(EditField edit,InfoTab Input) {
	    if(tab.formKey.equalsIgnoreCase(Input.formKey)) {
            if (edit == null) {
                //获取表单事件属性
                if (tab.tabEvent.eventType == -1) return;
                mEventApiParameters = new EventApiParameters();
                mEventApiParameters.appId = ((StartDetailActivity) getActivity()).parentAppId;
                mEventApiParameters.appVersionId = ((StartDetailActivity) getActivity()).app_version_id;
                mEventApiParameters.userId = OAConText.getInstance(getActivity()).UserID;
                mEventApiParameters.flowId = tab.flowId;
                mEventApiParameters.formKey = tab.formKey;
                mEventApiParameters.formId = tab.formKey;
                mEventApiParameters.dataId = tab.dataId;
                mEventApiParameters.eventType = "" + tab.tabEvent.eventType;
                List<OtherValues> mListOthers = new ArrayList<>();
                List<EditField> mListEditField = ((StartDetailActivity) getActivity()).mDocResultInfo.getResult().getEditFields();
                // Every field in fieldMap is sent with its current value, replaced by the last
                // pending edit with the same key. For example, if field "a" holds "1" and the
                // edits contain a=2, then "2" is sent.
                if (fieldMap.size() > 0) {
                    for (String item_item : fieldMap.keySet()) {
                        OtherValues item = new OtherValues();
                        item.fieldKey = ((FieldItem) fieldMap.get(item_item)).getKey();
                        item.fieldValue = ((FieldItem) fieldMap.get(item_item)).getValue();
                        if (mListEditField != null && mListEditField.size() > 0) {
                            for (EditField editField : mListEditField) {
                                if (editField.getKey().equals(((FieldItem) fieldMap.get(item_item)).getKey())) {
                                    item.fieldValue = editField.getValue();
                                }
                            }
                        }
                        mListOthers.add(item);
                    }
                }
                mEventApiParameters.otherValues = mListOthers;
                // Starts only the log call; the request itself is posted from success or fail.
                // This form-level path shows no loading dialog.
                netWorkManager.logFunactionStart(getActivity(), StartFormFragment.this, LogManagerEnum.EVENT_API);
            }
            else {
                // Field-level trigger: a request is sent only when the field is known and its ajax
                // event type is not -1. Otherwise the edit is dropped here without a request.
                FieldItem item = (FieldItem) fieldMap.get(edit.getKey());
                //含有事件，发请求并设置编辑态
                if (item != null && item.getAjaxEvent() != null && -1 != item.getAjaxEvent().eventType) {
                    editCurrent = edit;
                    List<EditField> mListEditField = ((StartDetailActivity) getActivity()).mDocResultInfo.getResult().getEditFields();
                    mEventApiParameters = new EventApiParameters();
                    mEventApiParameters.appId = ((StartDetailActivity) getActivity()).parentAppId;
                    mEventApiParameters.appVersionId = ((StartDetailActivity) getActivity()).app_version_id;
                    mEventApiParameters.userId = OAConText.getInstance(getActivity()).UserID;
                    mEventApiParameters.flowId = tab.flowId;
                    mEventApiParameters.dataId = tab.dataId;
                    mEventApiParameters.formId = tab.dataId;
                    mEventApiParameters.formKey = tab.formKey;
                    mEventApiParameters.fieldKey = edit.getKey();
                    mEventApiParameters.fieldValue = edit.getValue();
                    mEventApiParameters.eventType = "" + item.getAjaxEvent().eventType;
                    List<OtherValues> mListOthers = new ArrayList<>();
                    if (fieldMap.size() > 0) {
                        for (String item_item : fieldMap.keySet()) {
                            OtherValues item1 = new OtherValues();
                            item1.fieldKey = ((FieldItem) fieldMap.get(item_item)).getKey();
                            item1.fieldValue = ((FieldItem) fieldMap.get(item_item)).getValue();
                            if (mListEditField.size() > 0) {
                                for (EditField editField : mListEditField) {
                                    if (editField.getKey().equals(((FieldItem) fieldMap.get(item_item)).getKey())) {
                                        item1.fieldValue = editField.getValue();
                                    }
                                }
                            }
                            mListOthers.add(item1);
                        }
                    }
                    mEventApiParameters.otherValues = mListOthers;
                    netWorkManager.logFunactionStart(getActivity(), StartFormFragment.this, LogManagerEnum.EVENT_API);
                    // The loading dialog cannot be cancelled by the back key or an outside touch,
                    // so the user waits for the response. An existing dialog is shown again rather
                    // than created anew.
                    if (mProgressDialog == null) {
                        mProgressDialog = new LoadingDialog(getActivity());
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.show();
                    } else if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public void onSubTableContentChanged(InfoRegion mRegion, FieldItem mFieldItem) {
        List<EditField> mListEditField = ((StartDetailActivity) getActivity()).mDocResultInfo.getResult().getEditFields();
        mEventApiParameters = new EventApiParameters();
        mEventApiParameters.appId = ((StartDetailActivity) getActivity()).parentAppId;
        mEventApiParameters.appVersionId = ((StartDetailActivity) getActivity()).app_version_id;
        mEventApiParameters.userId = OAConText.getInstance(getActivity()).UserID;
        mEventApiParameters.flowId = tab.flowId;
        mEventApiParameters.dataId = tab.dataId;
        mEventApiParameters.formId = tab.dataId;
        mEventApiParameters.formKey = tab.formKey;
        mEventApiParameters.fieldKey = mFieldItem.getKey();
        mEventApiParameters.fieldValue = mFieldItem.getValue();
        mEventApiParameters.eventType = "" + mFieldItem.getAjaxEvent().eventType;
        // 拼接子表单的相关字段
        mEventApiParameters.EditSubForms.add(mRegion.getSubmitValidTableData());
        // 然后找到相关区域放进去
        DocResultInfo mData = ((StartDetailActivity) getActivity()).mDocResultInfo;
        for (int i = 0; i < mData.getResult().TabItems.size(); i++) {
            // 设置值
            InfoTab formItem = mData.getResult().TabItems.get(i);
            if (formItem.regions != null && formItem.regions.length > 0) {
                for (int j = 0; j < formItem.regions.length; j++) {
                    InfoRegion regionHasTable = formItem.regions[j];
                    // Within one tab, the first table region whose editable flag is "1" and whose
                    // region ID matches, ignoring case, is updated. The outer loop still goes on
                    // through the other tabs.
                    if (regionHasTable.isTable() && regionHasTable.getTableInfo()!=null&&regionHasTable.getTableInfo().editable.equals("1") && regionHasTable.getRegionID().equalsIgnoreCase(mRegion.getRegionID())) {
                        regionHasTable.setTableData(mRegion.getTableData());
                        break;
                    }
                }
            }
        }
        List<OtherValues> mListOthers = new ArrayList<>();
        if (fieldMap.size() > 0) {
            for (String item_item : fieldMap.keySet()) {
                OtherValues item = new OtherValues();
                item.fieldKey = ((FieldItem) fieldMap.get(item_item)).getKey();
                item.fieldValue = ((FieldItem) fieldMap.get(item_item)).getValue();
                if (mListEditField.size() > 0) {
                    for (EditField editField : mListEditField) {
                        if (editField.getKey().equals(((FieldItem) fieldMap.get(item_item)).getKey())) {
                            item.fieldValue = editField.getValue();
                        }
                    }
                }
                mListOthers.add(item);
            }
        }
        mEventApiParameters.otherValues = mListOthers;
        netWorkManager.logFunactionStart(getActivity(), StartFormFragment.this, LogManagerEnum.EVENT_API);
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        } else if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Registered with the container, but its click does nothing.
     */
    public class FormPositionOnClickListener implements PositionOnclickListener{

        @Override
        public void onClick(SelectPoisition7001 mSelectPoisition) {
        }
    }

	/**
	 * Photo cell listener. It also serves as the popup's click listener, because it passes itself
	 * to SelectPicPopupWindow. The one-argument onClick replays the two-argument one with the
	 * field stored on the last cell click.
	 */
	public class CellOnclickLisener6001_6002_6101_6102 implements ICellOnclick6102 {
		public FieldItem mFieldItem;

		@Override
		public void onClick(View v) {
			onClick(v,mFieldItem);
		}

		@Override
		public <T> void onClick(View v, T t) {
			FieldItem workflow_item=(FieldItem)t;
			mFieldItem=workflow_item;
			// Album: the checked photos go to the selector, and photo_number is the count of
			// unchecked ones. With 5 photos and 2 checked, album_select holds 2 and photo_number
			// is 3.
			if (v.getId() == R.id.bt_send) {//相册选择
				Map<String, Object> imgs = new HashMap<>();
				imgs.put("workflow_item", workflow_item);
				List<PhotoModel> listImgs = new ArrayList();
				for (PhotoModel item_item : ((SelectPhoto6001_6002_6101_6102) ((StartDetailActivity) getActivity()).formMap.get(workflow_item.getFieldId())).listImgs) {
					if (item_item.isChecked()) {
						listImgs.add(item_item);
					}
				}
				imgs.put("album_select", listImgs);
				imgs.put("photo_number", ((SelectPhoto6001_6002_6101_6102) ((StartDetailActivity) getActivity()).formMap.get(workflow_item.getFieldId())).listImgs.size() - listImgs.size());
				// Registered before the selector opens, so checkImageSelect comes back to this
				// fragment.
				ComponentInit.getInstance().setmCallBackImageSelectImpJava(StartFormFragment.this);
				ActivityUnit.switchTo(getActivity(), PhotoSelectorActivity.class, imgs);
				menuWindow.dismiss();
			} else if (v.getId() == R.id.bt_call) {//直接拍摄
				// Each shot gets a new temporary path exposed through the package's
				// ".fileProvider" authority. The path is mapped to its field so the 10003 result
				// can find the field again.
				imageFilePath = FileSizeUtil.getTempPhotoFileName(OAConText.getInstance(getActivity()).UserID, BookInit.getInstance().getPortalId(),app_id);
				File file = new File(imageFilePath);
				Uri imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file);
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				imageParme.put(imageFilePath, workflow_item);
				startActivityForResult(getImageByCamera, 10003);
				menuWindow.dismiss();
			} else if (v.getId() == R.id.bt_save) {//取消选择
				menuWindow.dismiss();
			} else if (!"".equals(workflow_item.getInput().trim()) && Integer.parseInt(workflow_item.getInput().trim()) == 6001) {
				//判断是否可以个继续添加
				if (((SelectPhoto6001_6002_6101_6102) ((StartDetailActivity) getActivity()).formMap.get(workflow_item.getFieldId())).listImgs.size() >= 1) {
					Toast.makeText(getActivity(), "此处为单选，如要更换请先删除已选", Toast.LENGTH_SHORT).show();
					return;
				}
				imageFilePath = FileSizeUtil.getTempPhotoFileName(OAConText.getInstance(getActivity()).UserID, BookInit.getInstance().getPortalId(),app_id);
				File file = new File(imageFilePath);
				Uri imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file);
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				imageParme.put(imageFilePath, workflow_item);
				startActivityForResult(getImageByCamera, 10003);
			} else if (!"".equals(workflow_item.getInput().trim()) && Integer.parseInt(workflow_item.getInput().trim()) == 6101) {
				if (((SelectPhoto6001_6002_6101_6102) ((StartDetailActivity) getActivity()).formMap.get(workflow_item.getFieldId())).listImgs.size() >= 9) {
					Toast.makeText(getActivity(), "图片最多可以添加九张", Toast.LENGTH_SHORT).show();
					return;
				}
				imageFilePath = FileSizeUtil.getTempPhotoFileName(OAConText.getInstance(getActivity()).UserID, BookInit.getInstance().getPortalId(),app_id);
				File file = new File(imageFilePath);
				Uri imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file);
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				imageParme.put(imageFilePath, workflow_item);
				startActivityForResult(getImageByCamera, 10003);

			} else {
				if (!"".equals(workflow_item.getInput().trim()) && Integer.parseInt(workflow_item.getInput().trim()) == 6002) {
					//此处为单选，如要更换请先删除已选
					if (((SelectPhoto6001_6002_6101_6102) ((StartDetailActivity) getActivity()).formMap.get(workflow_item.getFieldId())).listImgs.size() >= 1) {
						Toast.makeText(getActivity(), "此处为单选，如要更换请先删除已选", Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (!"".equals(workflow_item.getInput().trim()) && Integer.parseInt(workflow_item.getInput().trim()) == 6102) {
					if (((SelectPhoto6001_6002_6101_6102) ((StartDetailActivity) getActivity()).formMap.get(workflow_item.getFieldId())).listImgs.size() >= 9) {
						Toast.makeText(getActivity(), "图片最多可以添加九张", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (getActivity() != null) {
					if (!((StartDetailActivity) getActivity()).comeShare.equals("1")) {
						menuWindow = new SelectPicPopupWindow(getActivity(), this);
						menuWindow.setDetalFormMessage();
						menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			}
			// The tapped view is remembered for every branch that does not return early.
			mClickView = v;
		}
	}

	/**
	 * Opinion cell: opens OpinionInputActivity with request code 0 unless the activity came from a
	 * share. The result handler writes the opinion back into the view stored in mClickView.
	 */
	public class CellOnclickLisener2001 implements YiJianOnclickLisener {

		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				if (!((StartDetailActivity) getActivity()).comeShare.equals("1")) {
					Intent intent = new Intent(getActivity(), OpinionInputActivity.class);
					intent.putExtra("app_id",app_id);
					intent.putExtra("com_workflow_mobileconfig_include_options", 0);
					startActivityForResult(intent, 0);
				}
			}
			mClickView = v;
		}
	}

	/**
	 * Like the 2001 listener, but it also passes the view's current text so it can be edited, and
	 * sends the options flag as the string "0" rather than the int 0.
	 */
	public class CellOnclickLisener2004 implements ICellOnclick6102{

		String textValue = "";

		@Override
		public void onClick(View v) {

		}

		@Override
		public <T> void onClick(View v, T t) {
			textValue=(String)t;
			if (getActivity() != null) {
				if (!((StartDetailActivity) getActivity()).comeShare.equals("1")) {
					Intent intent = new Intent(getActivity(), OpinionInputActivity.class);
					intent.putExtra("app_id",app_id);
					if(v instanceof TextView){
						intent.putExtra("textValue",((TextView)v).getText().toString());
					}
					intent.putExtra("com_workflow_mobileconfig_include_options", "0");
					startActivityForResult(intent, 0);
				}
			}
			mClickView = v;
		}
	}


	public class CellOnclickLisener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), OpinionInputActivity.class);
			intent.putExtra("app_id",app_id);
			startActivityForResult(intent, 0);
			mClickView = v;
		}
	}

	/**
	 * Uses request code 1, so its result goes through the generic option branch without the
	 * opinion styling that request code 0 gets.
	 */
	public class CellOnclickLisener2003 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), OpinionInputActivity.class);
			startActivityForResult(intent, 1);
			mClickView = v;
		}
	}

	public class ChildViews {
		public LinearLayout layout;
		public LinearLayout.LayoutParams parms;
	}


	/**
	 * Turns a picked content or file URI into a FilePickerMusic. External-storage documents are
	 * rebuilt as paths, media and download documents are queried through getPath, and plain file
	 * URIs keep their own path.
	 */
	public static FilePickerMusic handleImageOnKitKat(Context context, Intent data) {
		FilePickerMusic filePickerMusic = new FilePickerMusic();
		Uri uri = data.getData();
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// 如果是document类型的Uri，则通过document id处理
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// A docId such as "primary:Music/a.mp3" becomes the external storage directory
				// plus "/Music/a.mp3". Volumes other than primary leave the path unset.
				String id = docId.split(":")[0];
				if ("primary".equalsIgnoreCase(id)) {
					filePickerMusic.path = Environment.getExternalStorageDirectory() + "/" + docId.split(":")[1];
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// A docId such as "video:42" becomes the selection "_id=42" against the video
				// collection. The prefix image, audio or video chooses the collection.
				String id = docId.split(":")[1];
				String selection = MediaStore.Audio.Media._ID + "=" + id;
				Uri uriTemp = null;
				if (docId.split(":")[0].equalsIgnoreCase("image")) {
					uriTemp = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if (docId.split(":")[0].equalsIgnoreCase("audio")) {
					uriTemp = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else if (docId.split(":")[0].equalsIgnoreCase("video")) {
					uriTemp = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}
				return getPath(context, uriTemp, selection, filePickerMusic);
			} else if ("com.android.providers.media.downloads.documents".equals(uri.getAuthority())) {
				// The docId must parse as a long; it is appended to the public downloads URI and
				// the result is queried with no selection.
				return getPath(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)), null, filePickerMusic);
			} else if ("content".equals(uri.getAuthority())) {
				return getPath(context, uri, null, filePickerMusic);
			}
		} else {
			// 如果是file类型的Uri，直接获取路径即可
			filePickerMusic.path = uri.getPath();
		}
		return filePickerMusic;
	}

	/**
	 * Fills the object from the first row of the query, using audio column names for the path,
	 * title, album, artist, duration and size. With a null cursor or no rows the object comes back
	 * unchanged, and the cursor is closed.
	 */
	private static FilePickerMusic getPath(Context context, Uri uri, String selection, FilePickerMusic filePickerMusic) {
		Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				filePickerMusic.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				filePickerMusic.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				filePickerMusic.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
				filePickerMusic.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				filePickerMusic.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				filePickerMusic.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
			}
			cursor.close();
		}
		return filePickerMusic;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == JSONCODE) {
                switch (resultCode) {
                    case 200:
                        AddSubTableRation();
                        break;
                    // An edited row clears the clicked row's view and redraws it in place with the
                    // new values.
                    case 300:
                        ((LinearLayout) CurrentClickview).removeAllViews();
                        SubTableUpdate();
                        CurrentClickview.invalidate();
                        break;
                    // A deleted row is marked with status "-1" rather than removed from the list,
                    // so the indexes of later rows stay valid. Its view is cleared and hidden.
                    case 400:
                        int RowIndex = EditSubForm.getCurrentSubFormEditRowIndex();
                        ((LinearLayout) CurrentClickview).removeAllViews();
                        CurrentClickview.setVisibility(View.GONE);
                        CurrentRegionHasTable.getTableData().getRows().get(RowIndex).setRowstatus("-1");
                        // 发送事件
                        InfoRegion mRegion=CurrentRegionHasTable;
						if(mRegion.getFieldItems()==null||mRegion.getFieldItems().length<=0){
						}else{
							// 触发事件函数
							for (int i = 0; i < mRegion.getFieldItems().length; i++) {
								// Only the first field in the region with ajax event type 1 fires
								// the sub-table event; the break stops after that one.
								if (mRegion.getFieldItems()[i].getAjaxEvent() != null && mRegion.getFieldItems()[i].getAjaxEvent().eventType == 1) {
									onSubTableContentChanged(mRegion, mRegion.getFieldItems()[i]);
									break;
								}
							}
						}
                        break;
                    default:
                        Log.e(TAG, "onActivityResult-->resultCode::" + requestCode);

                }
            return;
        }

        if(requestCode == 10003){//拍照后返回
            if (resultCode == Activity.RESULT_OK) {
                // The field is found by the last temporary path, so only the most recent camera
                // launch can be matched.
                FieldItem item = (FieldItem) imageParme.get(imageFilePath);
                List<PhotoModel> listImgs = new ArrayList();
                PhotoModel _item = new PhotoModel();
                _item.setOriginalPath(imageFilePath);
                _item.setItem_workflow(item);
                listImgs.add(_item);

                EditField formKey = new EditField();
                formKey.setKey(item.getKey());
                formKey.setFormKey(item.getFormKey());
                formKey.setFieldId("test");
                // Records an edit for the field's key and form key so that the photo field counts
                // as changed.
                addEditFields(formKey);
                ((StartDetailActivity) getActivity()).photoField = new EditField();
                ((StartDetailActivity) getActivity()).photoField.setKey(item.getKey());
                ((StartDetailActivity) getActivity()).photoField.setFormKey(item.getFormKey());
                ((StartDetailActivity) getActivity()).photoField.setDataId(item.getDataId());
                ((StartDetailActivity) getActivity()).photoField.setExtFieldType(item.getInput());
                if (((StartDetailActivity) getActivity()).formMap.get(item.getFieldId()) != null && ((StartDetailActivity) getActivity()).formMap.get(item.getFieldId()) instanceof SelectPhoto6001_6002_6101_6102) {
                    ((SelectPhoto6001_6002_6101_6102) ((StartDetailActivity) getActivity()).formMap.get(item.getFieldId())).updateImg(getActivity(), listImgs, 0);
                }
            }
            return;
        }

        /**
         * 视频
         */
        if(requestCode == 11){
            if (data == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                this.currentEditTextViewItem.getInput();
                FieldItem item = this.currentEditTextViewItem;
                ArrayList<FilePickerMusic> music = new ArrayList<>();
                Uri uri = data.getData();
                ContentResolver cr =getActivity().getContentResolver();
                Cursor cursor = cr.query(uri, null, null, null, null);
                // Reads the display name, mime type and size from the first row of the returned
                // content.
                cursor.moveToFirst();
                String name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)); //获取文件的原名
                String mime = cursor.getString(cursor.getColumnIndexOrThrow("mime_type")); //获取文件的类型名
                String path = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                String title = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
                FilePickerMusic mFilePickerMusic = handleImageOnKitKat(getContext(), data);
                mFilePickerMusic.setType(2);
                mFilePickerMusic.setFile_id(item.getFieldId());
                mFilePickerMusic.setItem_workflow(item);
                music.add(mFilePickerMusic);
                if (music.size() > 0 && mLinearlayout_formdetail.getFormMap().get(music.get(0).getFile_id()) != null && mLinearlayout_formdetail.getFormMap().get(music.get(0).getFile_id()) instanceof AudioSelect4002) {
                    AudioSelect4002 mAudioSelect4002 = (AudioSelect4002) mLinearlayout_formdetail.getFormMap().get(music.get(0).getFile_id());
                    mAudioSelect4002.updateAudioVideo(getActivity(), music, 0);
                }
            }
            return;
        }

        // Result of FilePickerActivity: the list comes back under "currentFilePickerMusic" and
        // goes to the AudioSelect4002 registered under the first entry's file id.
        if (requestCode == 10) {
            if (data == null) {
                return;
            }
            //处理返回
            if (data != null) {
                ArrayList<FilePickerMusic> music = data.getParcelableArrayListExtra("currentFilePickerMusic");
                if (music != null && music.size() > 0 && mLinearlayout_formdetail.getFormMap().get(music.get(0).getFile_id()) != null && mLinearlayout_formdetail.getFormMap().get(music.get(0).getFile_id()) instanceof AudioSelect4002) {
                    AudioSelect4002 mAudioSelect4002 = (AudioSelect4002) mLinearlayout_formdetail.getFormMap().get(music.get(0).getFile_id());
                    mAudioSelect4002.updateAudioVideo(getActivity(), music, 0);
                }
            }
            return;
        }

        //进入高德地图
        if (requestCode == ActivityResultConstant.POSITION_RESULT) {
            if (data == null) {
                return;
            }
            final String positionInfo = data.getStringExtra("positionInfo");
            ScheduleCpId mScheduleCpId = JSONObject.parseObject(positionInfo, ScheduleCpId.class);
            if (mScheduleCpId != null) {
                if (mClickView instanceof EditText) {
                    ((EditText) mClickView).setText(mScheduleCpId.cpTitle);
                    View JDv = currentPosition.getJDeditext();
                    if (JDv != null) {
                        Log.e("postion", "JDv != null");
                        ((EditText) JDv).setText(mScheduleCpId.cpLongitude);
                        // Both the paired editor's tag and the clicked view's tag must be
                        // EditField objects; the input and mode come from the pair, and the form
                        // key and data id from the clicked view.
                        EditField mEditFieldJD = (EditField) JDv.getTag();
                        EditField tag = (EditField) mClickView.getTag();
                        EditField formKey = new EditField();// 经度
                        formKey.setKey("JD");
                        formKey.setFormKey(tag.getFormKey());
                        formKey.setValue(mScheduleCpId.cpLongitude);
                        formKey.setDataId(tag.getDataId());
                        formKey.setInput(mEditFieldJD.getInput());
                        formKey.setMode(mEditFieldJD.getMode());
                        addEditFields(formKey);
                    }
                    View WDv = currentPosition.getWDeditext();
                    if (WDv != null) {
                        ((EditText) WDv).setText(mScheduleCpId.cpLatitude);
                        EditField mEditFieldWD = (EditField) WDv.getTag();
                        EditField tag = (EditField) mClickView.getTag();
                        EditField formKey = new EditField();// 纬度
                        formKey.setKey("WD");
                        formKey.setFormKey(tag.getFormKey());
                        formKey.setValue(mScheduleCpId.cpLatitude);
                        formKey.setDataId(tag.getDataId());
                        formKey.setInput(mEditFieldWD.getInput());
                        formKey.setMode(mEditFieldWD.getMode());
                        addEditFields(formKey);
                    }
                    Log.e("postion", mScheduleCpId.cpLongitude);
                    // The place field's value becomes a JSON object with latitude, longitude, a
                    // fixed source_type tag and the title as positionDesc.
                    EditField tag = (EditField) mClickView.getTag();// 地点
                    // 设置Value
                    JSONObject mObject = new JSONObject();
                    mObject.put("latitude", mScheduleCpId.cpLatitude);
                    mObject.put("longitude", mScheduleCpId.cpLongitude);
                    mObject.put("source_type", "gaode");// 高地关键字
                    mObject.put("positionDesc", mScheduleCpId.cpTitle);
                    tag.setValue(mObject.toString());
                    addEditFields(tag);
                }
            }
            return;
        }

        // Generic opinion result: it needs a non-empty "option" extra and a remembered clicked
        // view.
        if (data != null && !TextUtils.isEmpty(data.getStringExtra("option")) && null != mClickView) {
            String edit = data.getStringExtra("option");
            // For request code 0, a TextView gets black text. Otherwise the option label inside
            // the LinearLayout is shown in red with a timestamp in the pattern "yyyy-M-d h:mm"
            // (12-hour hour, no AM/PM marker). In both cases the activity's comment is set.
            if (requestCode == 0) {
                String opinion = edit;
                if (mClickView instanceof TextView) {
                    ((TextView) mClickView).setTextColor(getResources().getColor(R.color.black));
                    ((TextView) mClickView).setText(opinion);
                    if(getActivity() instanceof StartDetailActivity){
                        ((StartDetailActivity) getActivity()).setComment(opinion);
                    }
                } else {
                    TextView mTextView = ((TextView) (((LinearLayout) mClickView).findViewById(R.id.form_fielditem_option)));
                    // Added to list_tvsize so later font zooming also resizes it.
                    list_tvsize.add(mTextView);
                    mTextView.setTextColor(Color.RED);
                    if (opinion != null && opinion.length() > 0) {
                        mTextView.setVisibility(View.VISIBLE);
                        mTextView.setText(opinion);
                        ((StartDetailActivity) getActivity()).setComment(opinion);
                        mTextView.setText(opinion + "\n" + DateFormatUtils.format(new Date(),"yyyy-M-d h:mm"));
                    } else if (opinion.length() == 0) {
                        mTextView.setText("");
                        mTextView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // The clicked view's tag must be an EditField. Its value and tempValue are both set,
            // and any TextView in ShowView shows the same text.
            EditField tag = (EditField) mClickView.getTag();
            tag.setValue(edit);
            tag.tempValue = edit;
            if (tag.ShowView != null&&tag.ShowView instanceof TextView) {
                TextView showView = (TextView) tag.ShowView;
                list_tvsize.add(showView);
                showView.setText(edit);
            }
            addEditFields(tag);
			// Passes the edit through the registered form callback. For this fragment that is
			// onFormClick, which fires the field's ajax event when it has one.
			ComponentInit.getInstance().getmCallbackFormListener().onFormClick(tag,tab);
            return;
        }

    }


    private String imageFilePath;

    /**
     * Adds the row built in StartDetailSecondActivity. The row is the first entry of that
     * activity's edit form, and a table is created first if none exists, with pid set to
     * tab.dataId.
     */
    public void AddSubTableRation() {
        // The target layout is stored on the clicked view under R.id.subEditView. It is also kept
        // in the public containerView field.
        LinearLayout linerSubTable = containerView = (LinearLayout) CurrentClickview.getTag(R.id.subEditView);
        linerSubTable.invalidate();
        linerSubTable.setOrientation(LinearLayout.VERTICAL);
        InfoRegion regionHasTable = CurrentRegionHasTable;
        List<InfoRegion> mListSub = JSONObject.parseArray(viewRowTemplateExample, InfoRegion.class);
        InfoRegion[] viewRowTemplates = mListSub.toArray(new InfoRegion[mListSub.size()]);
        List<EditSubForm.Row> mRows = StartDetailSecondActivity.getInstance().getEditSubForm().getRows();
        EditSubForm.Row row = mRows.get(0);
        if (CurrentRegionHasTable.getTableData() == null) {
            EditSubForm mEditSubForm = new EditSubForm();
            // 设置PID
            mEditSubForm.pid = tab.dataId;
            CurrentRegionHasTable.setTableData(mEditSubForm);
        }
        // Row numbers count from 0: with 3 rows already present the new row gets "3", and it is
        // marked with status "1".
        row.setRowNo("" + CurrentRegionHasTable.getTableData().getRows().size());
        row.setRowstatus("1");
        CurrentRegionHasTable.getTableData().getRows().add(row);
        TableInfoList.getInstance();
        String ParentRegionID = CurrentRegionHasTable.getRegionID();
        if (viewRowTemplates != null && viewRowTemplates.length > 0) {
            for (int i = 0; i < viewRowTemplates.length; i++) {
                InfoRegion formItem = viewRowTemplates[i];
                formItem.setParentRegionID(ParentRegionID);
            }
            // Copies each of the row's values into every template field whose key matches,
            // ignoring case, so the drawn row shows what was entered.
            for (int j = 0; j < row.getEditFields().size(); j++) {
                for (int i = 0; i < viewRowTemplates.length; i++) {
                    InfoRegion formItem = viewRowTemplates[i];
                    FieldItem[] mFieldItems = formItem.getFieldItems();
                    for (int k = 0; k < mFieldItems.length; k++) {
                        if (mFieldItems[k].getKey().equalsIgnoreCase(row.getEditFields().get(j).getKey())) {
                            mFieldItems[k].setValue(row.getEditFields().get(j).getValue());
                        }
                    }
                }
            }

            // The new row is drawn at index rows.size() - 1, which is the row just appended.
            mLinearlayout_formdetail.AddSubFormRegionsView(regionHasTable, viewRowTemplates, row, linerSubTable, 1, (CurrentRegionHasTable.getTableData().getRows().size() - 1), editRowTemplateExample, viewRowTemplateExample);
        }
        // 子表单进行添加
        InfoRegion mRegion=CurrentRegionHasTable;
		if(mRegion.getFieldItems()==null||mRegion.getFieldItems().length<=0){
		}else{
			// 触发事件函数
			for (int i = 0; i < mRegion.getFieldItems().length; i++) {
				if (mRegion.getFieldItems()[i].getAjaxEvent() != null && mRegion.getFieldItems()[i].getAjaxEvent().eventType == 1) {
					onSubTableContentChanged(mRegion, mRegion.getFieldItems()[i]);
					break;
				}
			}
		}
    }

    /**
     * Copies edited values onto the stored row at the current edit index. For each stored field
     * the first matching key wins. The row's view is then redrawn in place in CurrentClickview.
     */
    public void SubTableUpdate() {

        InfoRegion regionHasTable = CurrentRegionHasTable;
        List<InfoRegion> mListSub = JSONObject.parseArray(viewRowTemplateExample, InfoRegion.class);
        InfoRegion[] viewRowTemplates = mListSub.toArray(new InfoRegion[mListSub.size()]);
        List<EditSubForm.Row> mRows = StartDetailSecondActivity.getInstance().getEditSubForm().getRows();
        EditSubForm.Row row = mRows.get(0);
        int RowIndex = EditSubForm.getCurrentSubFormEditRowIndex();
        EditSubForm.Row rows = CurrentRegionHasTable.getTableData().getRows().get(RowIndex);
        for (EditField item : rows.getEditFields()) {
            for (EditField item1 : row.getEditFields()) {
                if (item1.getKey().equalsIgnoreCase(item.getKey())) {
                    item.setValue(item1.getValue());
                    break;
                }
            }
        }
        // Status "1" is set again after an update, the same as for an added row.
        rows.setRowstatus("1");
        String ParentRegionID = CurrentRegionHasTable.getRegionID();
        for (int i = 0; i < viewRowTemplates.length; i++) {
            InfoRegion formItem = viewRowTemplates[i];
            formItem.setParentRegionID(ParentRegionID);
        }
        for (int j = 0; j < rows.getEditFields().size(); j++) {
            for (int i = 0; i < viewRowTemplates.length; i++) {
                InfoRegion formItem = viewRowTemplates[i];
                FieldItem[] mFieldItems = formItem.getFieldItems();
                for (int k = 0; k < mFieldItems.length; k++) {
                    if (mFieldItems[k].getKey().equalsIgnoreCase(rows.getEditFields().get(j).getKey())) {
                        mFieldItems[k].setValue(rows.getEditFields().get(j).getValue());
                    }
                }
            }
        }

        mLinearlayout_formdetail.AddSubFormRegionsViewForUpdate(regionHasTable, viewRowTemplates, rows, (LinearLayout) CurrentClickview, 1, EditSubForm.getCurrentSubFormEditRowIndex(), editRowTemplateExample, viewRowTemplateExample);
        // 子表单行更新后触发事件
        InfoRegion mRegion=CurrentRegionHasTable;
		if(mRegion.getFieldItems()==null||mRegion.getFieldItems().length<=0){
		}else{
			// 触发事件函数
			for (int i = 0; i < mRegion.getFieldItems().length; i++) {
				if (mRegion.getFieldItems()[i].getAjaxEvent() != null && mRegion.getFieldItems()[i].getAjaxEvent().eventType == 1) {
					onSubTableContentChanged(mRegion, mRegion.getFieldItems()[i]);
					break;
				}
			}
		}
    }

	public ArrayList<ComboBox> getComboxList() {
		return mComboBoxList;
	}

	/**
	 * Closes the popup of every combo box on scroll, so no dropdown stays open away from its box.
	 */
	@Override
	public void onScrollChanged() {
		for (ComboBox comboBoxList : mComboBoxList) {
			comboBoxList.closePopupWindow();
		}
	}

	@Override
	public void onZoomText(float fontsize) {//文字缩放
		setViewSize(fontsize);
	}

	/**
	 * A tap on empty space moves focus to the form container and also closes the combo box popups.
	 */
	@Override
	public void onRequfouch() {//点击空白区域获取焦点
		mLinearlayout_formdetail.setFocusable(true);
		mLinearlayout_formdetail.setFocusableInTouchMode(true);
		mLinearlayout_formdetail.requestFocus();
		onScrollChanged();
	}

	@Override
	public void startSchedulePoiSearchContext() {

	}

	@Override
	public void callbackMainUI(String message) {

	}
	/**
	 * Applies one font size to every view the container and this fragment collected. Only EditText
	 * entries are null-checked.
	 */
	public void setViewSize(float fontsize){

		for (TextView item:list_tvsize) {
			item.setTextSize(fontsize);
		}
		for (EditText item:list_etsize) {
			if(item!=null)
			item.setTextSize(fontsize);
		}
		for (RadioButton item:list_rbsize) {
			item.setTextSize(fontsize);
		}
		for (CheckBox item:list_cbsize) {
			item.setTextSize(fontsize);
		}
		for (ComboBox item:list_comboboxsize) {
			item.setTextSize(fontsize);
		}
	}

    /**
     * Upserts by key, ignoring case. On a match only the value is copied, so the new field's other
     * attributes are dropped. The whole list is then pushed to the document under tab.dataId.
     */
    private void addEditFields(EditField editField) {
		boolean haveflag = false;//判断是否已存在
		if(EditFileds==null||EditFileds.size()==0){
			EditFileds.add(editField);
		}else{
			for(int i=0;i<EditFileds.size();i++){
				EditField ef = EditFileds.get(i);
				if(ef.getKey().equalsIgnoreCase(editField.getKey())){
					EditFileds.get(i).setValue(editField.getValue());
					haveflag = true;
					break;
				}
			}
			if(!haveflag){
				EditFileds.add(editField);
			}
		}
		StartDetailActivity s = (StartDetailActivity)getActivity();
		s.mDocResultInfo.getResult().setEditFields(EditFileds,tab.dataId);
        EditFieldList mEditFieldLit = EditFieldList.getInstance();
		// Every entry in the EditFieldList singleton with the same key gets the new value and
		// tempValue; the loop has no break, so duplicate keys are all updated.
		for (int i = 0; i < mEditFieldLit.getList().size(); i++) {
				if (mEditFieldLit.getList().get(i).getKey().equalsIgnoreCase(editField.getKey())) {
                mEditFieldLit.getList().get(i).tempValue = editField.getValue();
                mEditFieldLit.getList().get(i).setValue(editField.getValue());
			}
		}
	}

	public List<EditText> getList_etsize() {
		return list_etsize;
	}

	public List<TextView> getList_tvsize() {
		return list_tvsize;
	}

	@Override
	public void notNetwork() {}


	/**
	 * Dictionary search: each call registers a fresh result callback with BookInit, bound to the
	 * tapped view, its input type and the edit list the container passes in.
	 */
	public class Search413 implements ISearch413 {
		@Override
		public void getSearch(final View view, final int intputType, final List<EditField> editFields, final DocResultInfo mDocResultInfo, int TabStyle) {
			ComponentInit.getInstance().setAppId(app_id);
			BookInit.getInstance().setmISearchResult(new ISearchResult() {
				@Override
				public void searchResult(Dics dics) {
					if (view != null) {
						if (view instanceof TextView) {
							((TextView) view).setMaxLines(1);
							((TextView) view).setMaxEms(10);
							((TextView) view).setText(dics.name);
							((TextView) view).setSingleLine(true);
							((TextView) view).setBackgroundColor(getResources().getColor(R.color.transparent));
							((TextView) view).setEllipsize(TextUtils.TruncateAt.END);
						} else if(view instanceof ComboBox){
							((ComboBox) view).setText(dics.name);
						}

						//把录入的值放到集合里
						String toServer = "";
						// Chooses what is sent: 415 and 506 send the entry's value, 413 and 504
						// its id, 414 and 505 its name, and any other type sends an empty string.
						switch(intputType){
							case 415:
							case 506:
								toServer = dics.value;
								break;
							case 413:
							case 504:
								toServer = dics.id;
								break;
							case 414:
							case 505:
								toServer = dics.name;
								break;
							default:
								toServer = "";
								break;
						}
						// The view's tag must be an EditField. It gets the chosen value directly,
						// as well as through the list.
						EditField field = (EditField)view.getTag();
						field.setValue(toServer);
						// Linked "others" entries fill their fields in fieldMap; drawn ones are
						// redrawn, and each is recorded as an edit with input "101" when the field
						// has none.
						if(dics.getOthers()!=null&&dics.getOthers().size()>0) {
							for (Others item_item : dics.getOthers()) {
								if (item_item.getKey() != null) {
									FieldItem item = (FieldItem) fieldMap.get(item_item.getKey());
									if (item != null) {
										item.setValue(item_item.getValue());
										boolean hasLayoutForItem = mLinearlayout_formdetail.hasLayoutForItem(item);
										if (hasLayoutForItem) {
											mLinearlayout_formdetail.refreshType(Integer.parseInt(item.getInput()),item,null);
										}
										EditField formKey = new EditField();
										formKey.setKey(item_item.getKey());
										formKey.setValue(item_item.getValue());
										formKey.setFormKey(tab.formKey);
										formKey.setSign("true");
										formKey.setInput(TextUtils.isEmpty(item.getInput())?"101":item.getInput());
										formKey.setMode("1");

										addEditFields(formKey);
									}
								}
							}
						}
						tempDics.setId(dics.getId());
						tempDics.setName(dics.getName());
						tempDics.setValue(dics.getValue());

						boolean flag =false;//更新EditFileds里对应的值，没有就添加进去
						// With an empty list, both the view's field and a fresh copy with the same
						// key, value and form key are added. Otherwise an entry with a matching
						// key gets the value, and the field is appended when none matches.
						if(editFields == null || editFields.size()==0){
							editFields.add(field);

							EditField rs = new EditField();
							rs.setKey(field.getKey());
							rs.setValue(toServer);
							rs.setFormKey(field.getFormKey());
							editFields.add(rs);

						}else{
							for(int i=0;i<editFields.size();i++){
								if(editFields.get(i).getKey().equalsIgnoreCase(field.getKey())){
									editFields.get(i).setValue(toServer);
									flag = true;
									break;
								}
							}
							if(!flag){
								editFields.add(field);
							}

							boolean rsFlag =false;//结果集
							for(int i=0;i<editFields.size();i++){
								if(editFields.get(i).getKey().equalsIgnoreCase(field.getKey())){
									editFields.get(i).setValue(toServer);
									rsFlag = true;
									break;
								}
							}
							if(!rsFlag){
								EditField rs = new EditField();
								rs.setKey(field.getKey());
								rs.setValue(toServer);
								rs.setFormKey(field.getFormKey());
								editFields.add(rs);
							}
						}
						// The document is updated with an empty data id here, unlike
						// addEditFields, which uses tab.dataId. The EditFieldList entries with the
						// same key get the value but not tempValue.
						mDocResultInfo.getResult().setEditFields(editFields, "");
						EditFieldList mEditFieldLit = EditFieldList.getInstance();
						for (int i = 0; i < mEditFieldLit.getList().size(); i++) {
							if (mEditFieldLit.getList().get(i).getKey().equalsIgnoreCase(((EditField) view.getTag()).getKey())) {
								mEditFieldLit.getList().get(i).setValue(toServer);
							}
						}
					}
				}
			});
		}
	}

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
