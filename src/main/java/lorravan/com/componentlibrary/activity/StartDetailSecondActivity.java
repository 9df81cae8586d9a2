/*
 * An Android screen for creating or editing one sub-form row, built from JSON form templates
 * passed in the launching Intent. onCreate reads option extras and the editable flag, then
 * initView parses the edit template into an InfoTab. When the "subtableclickflag" extra is
 * present, initView instead uses a second template whose field values are copied from the row that
 * EditSubForm holds as current. That single tab is shown through a
 * WorkFlowForCollectionSecondAdapter on a view pager, and bottom action buttons are built by
 * initArcMenu. A button tap goes to MenuOnClickListener, which highlights empty required fields,
 * packs the fragment's edit fields into a Row, sets result code 200, 300 or 400 and finishes.
 */
package lorravan.com.componentlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.combobox.ComboBox;
import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.MyView.MainViewPager;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.SuperEditText;
import lorravan.com.componentlibrary.adapter.WorkFlowForCollectionSecondAdapter;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.callback.CallBackLayout;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.entity.ActionInfo;
import lorravan.com.componentlibrary.entity.DocInfoDes;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditSubForm;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.htnativestartformplugin.fragment.StartFormSecondFragment;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.myEnum.BottomButtonSlyteEnum;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.ui.detail.DetailActivityLayout;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.SecuritySharedPreference;
import lorravan.com.componentlibrary.unit.StringUtil;
import lorravan.com.componentlibrary.widget.DrawableCenterTextView;
import lorravan.com.componentlibrary.widget.FunctionPopupWindow;
import lorravan.com.componentlibrary.widget.LoadingView;
import lorravan.com.componentlibrary.widget.NewTopTabIndicator;
import lorravan.com.componentlibrary.widget.flatingactionButton.AddFloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StartDetailSecondActivity extends BaseFragmentActivity implements CallBackLayout,
		View.OnClickListener, IBaseCallback, ObserverCallBackType {
	/**
	 * Rows produced by the action buttons; EditSubFormRow appends one row here and hands this same
	 * list to the EditSubForm it creates.
	 */
	public List<EditSubForm.Row> mlist = new ArrayList<>();
	/**
	 * Stays null until an action button runs EditSubFormRow; getEditSubForm returns it.
	 */
	public EditSubForm editSubForm;
	public DocResultInfo mDocResultInfo = new DocResultInfo();

	public String app_id,app_version_id,parentAppId,parentAppVersionID, comeShare = "0";
	public int flag = 0;
	private DetailActivityLayout mDetailActivityLayout;
	private LoadingView mLoadingView = null;
	private AddFloatingActionButton menuMultipleActions = null;
	private NewTopTabIndicator mMyTopTabIndicator;
	private MainViewPager mViewPager_mycollection;
	private List<InfoTab> infoTabList;
	private TextView titDoc;

	private WorkFlowForCollectionSecondAdapter mAdapter;

	private String mDocAttachmentID = null;

	private String mViewRowTemplate;
	/**
	 * Set to true in onCreate unless the "isEditable" extra is "0"; when false, initArcMenu builds
	 * no buttons.
	 */
	private Boolean isEditable;
	private String menuViewTag;
	private String mCurrentNodeName;
	private EditSubForm.Row row;
	private InfoTab subClick_infoTab;
	/**
	 * Chosen from the integer extra "com_workflow_mobileconfig_actionbutton_style", with null or
	 * empty read as 0; onSuccess switches on it to pick a bottom bar or a floating button.
	 */
	private BottomButtonSlyteEnum mBottomButtonSlyteEnum;

	private float x;
	private float y;
	private float ex;
	private float ey;
	private int left;
	private int top;
	private int right;
	private int bottom;
	/**
	 * While false, tapping the floating button toggles the popup menu in onClick.
	 */
	private boolean isTuoZhuai = false;
	/**
	 * When true, callBackLayout forces the floating button back to the stored left, top, right and
	 * bottom.
	 */
	private boolean action_move = false;
	private String currentDocID;
	private String currentDocKind;
	private String comment;
	/**
	 * Holds the most recently created activity, set first thing in onCreate, so getInstance can
	 * hand out the live screen.
	 */
	private static StartDetailSecondActivity mStartDetailSecondActivity = null;
	public LinearLayout containerView;
	private LinearLayout layout_buttom;
	private HorizontalScrollView hs_scrollview;
	private FunctionPopupWindow mFunctionPopupWindow;
	private INetWorkManager netWorkManager;
	public String status;
	/**
	 * Each is parsed from a string extra that defaults to "0"; Integer.parseInt throws
	 * NumberFormatException if the extra is present but not numeric.
	 */
	public int isWaterSecurity, isShare, com_workflow_mobileconfig_IM_enabled;
	public Map<String, Object> formMap;
	private EmptyLayout mEmptyLayout;

	public void setComment(String comment) {
		this.comment = comment;

	}

	/**
	 * Returns the same layout that onCreate inflates by hand.
	 */
	protected int getLayoutById() {
		return R.layout.activity_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStartDetailSecondActivity = this;
		// The row's form keeps its edits in this result, so it needs one before the form is built.
		mDocResultInfo.setResult(new DocInfoDes());
		// The inflated root is cast to DetailActivityLayout, so the layout's root element must be
		// that view type.
		mDetailActivityLayout = (DetailActivityLayout) LayoutInflater.from(
				this).inflate(R.layout.activity_detail, null);
		setContentView(mDetailActivityLayout);
		mDetailActivityLayout.setValue(this);
		Intent intent = getIntent();
		app_id = intent.getStringExtra("app_id");
		parentAppId = intent.getStringExtra("parentAppId");
		app_version_id = intent.getStringExtra("app_version_id");
		parentAppVersionID = intent.getStringExtra("parentAppVersionID");
		mCurrentNodeName = intent.getStringExtra("appName");
		status = intent.getStringExtra("hello");
		String com_workflow_mobileconfig_IM_enabledString, com_workflow_mobileconfig_include_security, com_workflow_mobileconfig_include_share;
		// A missing extra becomes "0", so isWaterSecurity is 0; an extra of "1" gives 1. The same
		// pattern follows for the share and IM flags.
		com_workflow_mobileconfig_include_security = intent
				.getStringExtra("com_workflow_mobileconfig_include_security");
		com_workflow_mobileconfig_include_security = com_workflow_mobileconfig_include_security == null ? "0"
				: intent.getStringExtra("com_workflow_mobileconfig_include_security");
		isWaterSecurity = Integer.parseInt(com_workflow_mobileconfig_include_security);
		com_workflow_mobileconfig_include_share = intent
				.getStringExtra("com_workflow_mobileconfig_include_share");
		com_workflow_mobileconfig_include_share = com_workflow_mobileconfig_include_share == null ? "0"
				: intent.getStringExtra("com_workflow_mobileconfig_include_share");
		isShare = Integer.parseInt(com_workflow_mobileconfig_include_share);
		com_workflow_mobileconfig_IM_enabledString = intent
				.getStringExtra("com_workflow_mobileconfig_IM_enabled");
		com_workflow_mobileconfig_IM_enabledString = com_workflow_mobileconfig_IM_enabledString == null ? "0"
				: intent.getStringExtra("com_workflow_mobileconfig_IM_enabled");
		com_workflow_mobileconfig_IM_enabled = Integer.parseInt(com_workflow_mobileconfig_IM_enabledString);

		mEmptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);

		isEditable = true;
		// Only "0", ignoring case, turns editing off; null or any other value such as "false"
		// leaves the screen editable.
		String isEditableString = intent.getStringExtra("isEditable");
		if (isEditableString != null) {
			if (isEditableString.equalsIgnoreCase("0")) {
				isEditable = false;
			}
		}

		String bottomString = getIntent().getStringExtra("com_workflow_mobileconfig_actionbutton_style");
		// Example: an absent or empty extra becomes "0", so the enum is looked up with 0.
		bottomString = TextUtils.isEmpty(bottomString) ? "0" : bottomString;
		mBottomButtonSlyteEnum = BottomButtonSlyteEnum.getBottomButtonSlyteEnum(Integer.parseInt(bottomString));

		formMap = new HashMap<>();
		// Must run last, because initView reads mEmptyLayout, isEditable and the intent fields set
		// above.
		initView();
	}

	protected void initView() {
		mEmptyLayout.hide();
		layout_buttom = (LinearLayout) findViewById(R.id.layout_buttom);
		hs_scrollview = (HorizontalScrollView) findViewById(R.id.hs_scrollview);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		// Keeps 50 pixels less than the display height.
		screenHeight = dm.heightPixels - 50;

		View titleBar = findViewById(R.id.layout_detail_titlebar);
		// The back arrow is routed to onClick, which calls exit.
		titleBar.findViewById(R.id.imgview_titlebar_back)
				.setOnClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.loadingview_detail);

		Intent intent = getIntent();
		String editrowtemplate = intent.getStringExtra("edit_json");
		mViewRowTemplate = intent.getStringExtra("view_json");

		infoTabList = new ArrayList<InfoTab>();
		InfoTab infoTab = null;
		// With no edit template the method returns here, so the title, pager adapter and action
		// buttons are never set up and mAdapter stays null.
		if (null == editrowtemplate || editrowtemplate.length() == 0) {
			return;
		}

		// A template starting with "[" is a JSON array of tabs, and only its first tab is used; an
		// empty array makes get(0) throw IndexOutOfBoundsException.
		if (editrowtemplate.startsWith("[")) {
			List<InfoTab> editRowTemplate = null;
			editRowTemplate = JSON.parseArray(editrowtemplate, InfoTab.class);
			infoTab = editRowTemplate.get(0);
		} else {
			infoTab = JSONObject.parseObject(editrowtemplate, InfoTab.class);
		}
		infoTabList.add(infoTab);

		// Sub-table path: replaces the tab just added with a template pre-filled from the row
		// being edited. Any exception is only printed; if parsing the example template throws,
		// infoTabList is left as a new empty list.
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle.getString("subtableclickflag") != null
					&& bundle.getString("subtableclickflag").equalsIgnoreCase(
					"subtableclickflag")) {
				infoTabList.clear();
				mViewRowTemplate = bundle.getString("viewRowTemplateExample");
				String editrowtemplateexample = bundle
						.getString("editrowtemplateexample");
				// The row comes from EditSubForm's static current-row accessor; when it is null,
				// the template is added without filled values.
				row = EditSubForm.getCurrentSubFormEditRow();
				infoTabList = new ArrayList<InfoTab>();
				subClick_infoTab = JSONObject.parseObject(
						editrowtemplateexample, InfoTab.class);
				if (row != null) {
					List<EditField> editFields = row.getEditFields();
					// For each field item in each region, copies the value of the row field whose
					// key matches ignoring case, so a later match overwrites an earlier one.
					// Example: item key "amount" and row field "AMOUNT" with value "12" gives the
					// item value "12"; items with an empty key are skipped.
					for (int i = 0; i < subClick_infoTab.regions.length; i++) {
						final FieldItem[] fieldItems = subClick_infoTab.regions[i]
								.getFieldItems();
						for (FieldItem fielditem : fieldItems) {
							for (int m = 0; m < editFields.size(); m++) {
								if (!StringUtil.isStringParamEmpty(fielditem.getKey())) {
									if (fielditem.getKey().equalsIgnoreCase(editFields.get(m).getKey())) {
										fielditem.setValue(editFields.get(m).getValue());
									}
								}
							}
						}
					}
				}
				infoTabList.add(subClick_infoTab);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		titDoc = (TextView) titleBar
				.findViewById(R.id.textview_titlebar_title);
		// infoTab is non-null on both paths here, so the sub-table template's name is used only
		// when the first template has no tabName.
		if (infoTab != null && infoTab.tabName != null) {
			titDoc.setText(infoTab.tabName);
		} else {
			if (subClick_infoTab != null && subClick_infoTab.tabName != null) {
				titDoc.setText(subClick_infoTab.tabName);
			} else {
				titDoc.setText("");
			}
		}
		netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
		mViewPager_mycollection = (MainViewPager) findViewById(R.id.viewPager_qarank);
		FragmentManager fgManager = getSupportFragmentManager();
		// Keeps up to four pages alive off screen, although only one page is added below.
		mViewPager_mycollection.setOffscreenPageLimit(4);
		mMyTopTabIndicator = (NewTopTabIndicator) findViewById(R.id.topTabIndicator_detail);
		ArrayList<WorkFlowForCollectionSecondAdapter.ChildType> listTag = new ArrayList<WorkFlowForCollectionSecondAdapter.ChildType>();
		List<String> mTitleArray2 = new ArrayList<String>();
		// Page titles and page types are index-aligned lists; here there is one page of type
		// TAB_START_FORM.
		mTitleArray2.add("新建表单");
		listTag.add(WorkFlowForCollectionSecondAdapter.ChildType.TAB_START_FORM);

		int viewPagerChildCount = mTitleArray2.size();
		String[] mTitleArray = new String[viewPagerChildCount];
		mTitleArray2.toArray(mTitleArray);
		// The tab indicator is wired only when there is more than one page, so with this single
		// page it stays unconfigured.
		if (viewPagerChildCount != 1) {
			mMyTopTabIndicator.setCommonData2(mViewPager_mycollection, mTitleArray,
					R.color.windowbackgroundcolor, R.color.color_title);
		}
		// Page 0 of this adapter is the form fragment that MenuOnClickListener later casts to
		// StartFormSecondFragment.
		mAdapter = new WorkFlowForCollectionSecondAdapter(LorravanApplication.
				instance().getApplicationContext(), fgManager, listTag, "",
				infoTabList, app_id, 0, isEditable);
		if (mViewPager_mycollection != null) {
			mViewPager_mycollection.setAdapter(mAdapter);
		}

		menuMultipleActions = (AddFloatingActionButton) findViewById(R.id.function);
		// Until onSuccess picks a style, the bottom bar is shown and the floating button is
		// hidden.
		menuMultipleActions.setSize(0);
		menuMultipleActions.setOnClickListener(this);
		layout_buttom.setVisibility(View.VISIBLE);
		hs_scrollview.setVisibility(View.VISIBLE);
		menuMultipleActions.setVisibility(View.GONE);

		// The sub-table path offers save ("EditSave") and delete; otherwise only "save" is
		// offered. The second action is added only when both its id and name were set, which
		// happens only on the sub-table path.
		List<ActionInfo> action = new ArrayList<ActionInfo>();
		ActionInfo actionInfo = new ActionInfo();
		ActionInfo actionInfo1 = new ActionInfo();

		if (getIntent().getStringExtra("subtableclickflag") != null
				&& getIntent().getStringExtra("subtableclickflag")
				.equalsIgnoreCase("subtableclickflag")) {
			actionInfo.setActionID("EditSave");
			actionInfo.setActionName("保存");

			actionInfo1.setActionID("delete");
			actionInfo1.setActionName("删除");
		} else {
			actionInfo.setActionID("save");
			actionInfo.setActionName("保存");
		}

		action.add(actionInfo);
		if (actionInfo1.getActionName() != null
				&& actionInfo1.getActionID() != null) {
			action.add(actionInfo1);
		}

		initArcMenu(action);
	}

	private void initArcMenu(List<ActionInfo> actionInfoList) {
		// Returns without clearing existing buttons, so a null list or a read-only screen keeps
		// whatever the bar already shows.
		if (actionInfoList == null || !isEditable) {
			return;
		}

		// Clears old buttons first, so repeated calls from onSuccess rebuild the bar instead of
		// appending duplicates.
		layout_buttom.removeAllViews();
		int ii = actionInfoList.size();

		for (int i = 0; i < ii; i++) {
			DrawableCenterTextView textview = new DrawableCenterTextView(this);
			textview.setTextSize(14);// 设置字体大小
			textview.setTextColor(getResources()
					.getColor(R.color.buttom_color));
			textview.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			textview.setLayoutParams(layoutparams);
			// Picks an icon by action id, ignoring case. "save", "EditSave" and "reject" share the
			// save icon, and any unknown id falls back to the submit icon. A null action id throws
			// NullPointerException here.
			Drawable elImageDrawable = actionInfoList
					.get(i)
					.getActionID()
					.equalsIgnoreCase("submit") ? getResources()
					.getDrawable(R.drawable.btn_action_submit)
					: actionInfoList.get(i).getActionID()
					.equalsIgnoreCase("readed") ? getResources()
					.getDrawable(R.drawable.btn_action_read)
					: actionInfoList
					.get(i)
					.getActionID()
					.equalsIgnoreCase("addreader") ? getResources()
					.getDrawable(R.drawable.btn_action_yuezhi)
					: actionInfoList
					.get(i)
					.getActionID()
					.equalsIgnoreCase("getback") ? getResources()
					.getDrawable(R.drawable.btn_action_takeback)
					: actionInfoList
					.get(i)
					.getActionID()
					.equalsIgnoreCase("Share") ? getResources()
					.getDrawable(R.drawable.btn_action_share)
					: actionInfoList
					.get(i)
					.getActionID()
					.equalsIgnoreCase("save") ? getResources()
					.getDrawable(R.drawable.btn_action_save)
					: actionInfoList
					.get(i)
					.getActionID()
					.equalsIgnoreCase("EditSave") ? getResources()
					.getDrawable(R.drawable.btn_action_save)
					: actionInfoList
					.get(i)
					.getActionID()
					.equalsIgnoreCase("reject") ? getResources()
					.getDrawable(R.drawable.btn_action_save)
					: actionInfoList
					.get(i)
					.getActionID()
					.equalsIgnoreCase("Attention") ? getResources()
					.getDrawable(R.drawable.btn_action_attention)
					: actionInfoList
					.get(i)
					.getActionID()
					.equalsIgnoreCase("delete") ? getResources()
					.getDrawable(R.drawable.btn_action_delete)
					: getResources().getDrawable(
					R.drawable.btn_action_submit);
			// Scales the icon to 160 by 160 and sets its bounds to its minimum size; a null result
			// leaves the button without an icon.
			Drawable drawable = Utils.zoomDrawable(elImageDrawable, 160, 160);
			if (drawable != null) {
				drawable.setBounds(0, 0,
						drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
			}
			textview.setCompoundDrawables(drawable, null, null, null);
			textview.setText(actionInfoList.get(i).getActionName());
			// The tag is what MenuOnClickListener dispatches on: "Attention" buttons are tagged
			// with their display name and all others with their id. The three checks below compare
			// the display name, so with the Chinese names set in initView the tags stay the action
			// ids.
			if (actionInfoList.get(i).getActionID().equals("Attention")) {
				textview.setTag(actionInfoList.get(i).getActionName());
			} else {
				textview.setTag(actionInfoList.get(i).getActionID());
			}
			if (actionInfoList.get(i).getActionName().equals("delete")) {
				textview.setTag("delete");
			}
			if (actionInfoList.get(i).getActionName().equals("save")) {
				textview.setTag("save");
			}
			if (actionInfoList.get(i).getActionName().equals("EditSave")) {
				textview.setTag("EditSave");
			}
			textview.setBackgroundResource(R.drawable.buttom_message);
			textview.setOnClickListener(new MenuOnClickListener());
			// Replaces the earlier params with full height and weight 1, so the buttons split the
			// bar width evenly.
			textview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
					1));
			layout_buttom.addView(textview);
		}
	}

	/**
	 * Filled each time the popup is opened in onClick.
	 */
	int popupWidth;
	int popupHeight;
	int screenWidth;
	int screenHeight;

	@Override
	public void onSuccess(final int requestTypeId, Object result) {
		// BOTTOM rebuilds the bar from the result's action list, DRAG hides the bar and shows the
		// floating button, and any other style only hides the loading view.
		switch (mBottomButtonSlyteEnum) {
		case BOTTOM:
			layout_buttom.setVisibility(View.VISIBLE);
			hs_scrollview.setVisibility(View.VISIBLE);
			menuMultipleActions.setVisibility(View.GONE);
			initArcMenu(mDocResultInfo.getResult().getListActionInfo());
			break;
		case DRAG:
			layout_buttom.setVisibility(View.GONE);
			hs_scrollview.setVisibility(View.GONE);
			if (menuMultipleActions != null) {
				menuMultipleActions.setVisibility(View.VISIBLE);
			}
			break;
		}
		hideLoadingView();
	}

	/**
	 * Shared by the bottom buttons and the popup menu; the view's tag selects the action.
	 */
	public class MenuOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A button without a tag, or with an empty one, does nothing.
			if (v.getTag() == null || TextUtils.isEmpty(v.getTag
					().toString())) {
				return;
			}
			menuViewTag = v.getTag().toString();
			menuMultipleActions.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_operation_homelabel_off));
			final StartFormSecondFragment mStartFormFragment = (StartFormSecondFragment) mAdapter
					.getItem(0);
			menuViewTag = v.getTag().toString();
			// Only highlights empty required fields; it does not stop the save or delete below.
			mustFiledView(mStartFormFragment);

			// "save" finishes with code 200, "EditSave" with 300 and "delete" with 400. The row's
			// data id is the first element the "dataIds" set in the "SonFormsDataId" preferences
			// yields; a missing set leaves the id unset.
			if (!menuViewTag.isEmpty() && menuViewTag.equals("save")) {
				SecuritySharedPreference sps = new SecuritySharedPreference(
						getApplicationContext(), "SonFormsDataId",
						Context.MODE_PRIVATE);
				EditSubForm.Row row = new EditSubForm.Row();
				Set<String> dataidSet = sps.getStringSet("dataIds", null);
				if (dataidSet != null) {
					for (String dataid : dataidSet) {
						// A null id is stored as an empty string.
						row.setRowdataid(dataid == null ? "" : dataid);
						break;
					}
				}

				List<EditField> editFields = mStartFormFragment.getEditFileds();
				row.setEditFields(editFields);
				EditSubFormRow(row, 200);
			}

			if (!menuViewTag.isEmpty() && menuViewTag.equals("EditSave")) {
				SecuritySharedPreference sps = new SecuritySharedPreference(
						getApplicationContext(), "SonFormsDataId",
						Context.MODE_PRIVATE);
				EditSubForm.Row row = new EditSubForm.Row();
				Set<String> dataidSet = sps.getStringSet("dataIds", null);
				if (dataidSet != null) {
					for (String dataid : dataidSet) {
						row.setRowdataid(dataid == null ? "" : dataid);
						break;
					}
				}
				List<EditField> editFields = mStartFormFragment.getEditFileds();
				row.setEditFields(editFields);
				EditSubFormRow(row, 300);
			}

			if (!menuViewTag.isEmpty() && menuViewTag.equals("delete")) {
				SecuritySharedPreference sps = new SecuritySharedPreference(
						getApplicationContext(), "SonFormsDataId",
						Context.MODE_PRIVATE);
				EditSubForm.Row row = new EditSubForm.Row();
				Set<String> dataidSet = sps.getStringSet("dataIds", null);
				if (dataidSet != null) {
					for (String dataid : dataidSet) {
						row.setRowdataid(dataid == null ? "" : dataid);
						break;
					}
				}

				List<EditField> editFields = mStartFormFragment.getEditFileds();
				row.setEditFields(editFields);
				EditSubFormRow(row, 400);
			}
		}
	}

	/**
	 * Appends the row, wraps mlist in a new EditSubForm and finishes with only a result code and
	 * no data Intent. The row remains reachable through getEditSubForm on this instance.
	 */
	private void EditSubFormRow(EditSubForm.Row row, int resultCode) {
		editSubForm = new EditSubForm();
		mlist.add(row);
		editSubForm.setRows(mlist);
		setResult(resultCode);
		finish();
	}

	public String getDocId() {
		return currentDocID;
	}

	public String getDocKind() {
		return currentDocKind;
	}

	/**
	 * Read from the launching Intent on every call, so it is null if that extra was not passed.
	 */
	public String getDocType() {
		Intent intent = getIntent();
		return intent.getStringExtra("com_workflow_plugin_startor_paramter");
	}

	public String getMDocAttachmentID() {
		return mDocAttachmentID;
	}

	@Override
	public void callbackMainUI(String dealNodeAppName) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imgview_titlebar_back) {
			exit();
		} else if (id == R.id.function) {
			// While isTuoZhuai is true, taps on the floating button are ignored.
			if (!isTuoZhuai) {
				if (mFunctionPopupWindow == null || !mFunctionPopupWindow.isShowing()) {
					menuMultipleActions.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.btn_operation_homelabel_on));
					// The popup is sized from the result's action count. Example: a button at
					// (900, 1600), a measured menu width of 300, 55dp equal to 110 px and a popup
					// height of 200 place the popup at (490, 1400), above and to the left of the
					// button.
					mFunctionPopupWindow = new FunctionPopupWindow(
							StartDetailSecondActivity.this,
							new MenuOnClickListener(), mDocResultInfo
							.getResult().getListActionInfo().size());
					mFunctionPopupWindow.initArcMenu(mDocResultInfo.getResult()
							.getListActionInfo());
					popupWidth = mFunctionPopupWindow.mMenuView
							.getMeasuredWidth();
					popupWidth += DeviceUtils.dip2px(this, 55);
					popupHeight = mFunctionPopupWindow.getHeight();
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					mFunctionPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
							location[0] - popupWidth,
							location[1] - popupHeight);
					mFunctionPopupWindow.update();
				} else {
					menuMultipleActions.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.btn_operation_homelabel_off));
					mFunctionPopupWindow.dismiss();
				}
			}
		}
	}

	public void exit() {
		finish();
	}

	@Override
	public void onFail(int requestTypeId, int statusCode, String errorInfo, Object value) {

	}

	/**
	 * Marks three kinds of empty required fields with the required-input background: combo boxes
	 * flagged mustinput, SuperEditTexts flagged mustInput, and TextViews whose hint is exactly
	 * "（必填）" with full-width parentheses. It never restores the background of a field that has
	 * since been filled.
	 */
	public void mustFiledView(StartFormSecondFragment mStartFormFragment) {
		List<ComboBox> comboxList = mStartFormFragment.getComboxList();
		for (ComboBox comboBox : comboxList) {
			if (comboBox != null
					&& comboBox.isMustinput()
					&& TextUtils.isEmpty(comboBox.getText().toString())) {
				comboBox.setBackgroundResource(R.drawable.combobox_ismustinput);
			}
		}

		List<EditText> listEts = mStartFormFragment.getList_etsize();
		for (EditText editText : listEts) {
			SuperEditText et = null;
			// Plain EditTexts carry no required flag, so only SuperEditText instances are checked.
			if (editText instanceof SuperEditText) {
				et = (SuperEditText) editText;
			}
			if (et != null && et.isMustInput()) {
				if (TextUtils.isEmpty(et.getText().toString())) {
					et.setBackgroundResource(R.drawable.combobox_ismustinput);
				}
			}
		}

		List<TextView> listtvs = mStartFormFragment.getList_tvsize();
		for (TextView textView : listtvs) {
			if (textView != null && textView.getHint() != null) {
				if (textView.getText() == null
						|| textView.getText().toString() == null
						|| textView.getText().toString().equals("")) {
					if (textView.getHint().toString().equals("（必填）")) {
						textView.setBackgroundResource(R.drawable.combobox_ismustinput);
					}
				}
			}
		}
	}

	private void hideLoadingView() {
		mLoadingView.setVisibility(View.GONE);
		mLoadingView.stopLoading();
	}

	private void showLoadingView() {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.startLoading();
	}

	@Override
	public void callBackLayout() {
		if (action_move) {
			// Reapplies the stored bounds so a layout pass does not move the floating button away
			// from them.
			menuMultipleActions.layout(left, top, right, bottom);
		}
	}

	public static StartDetailSecondActivity getInstance() {
		// Without a created activity, this returns a bare object made with new that never ran
		// onCreate, so its views and intent fields are unset.
		if (mStartDetailSecondActivity == null) {
			mStartDetailSecondActivity = new StartDetailSecondActivity();
		}
		return mStartDetailSecondActivity;
	}

	@Override
	public void notNetwork() {
	}

	@Override
	public void fail(String reqType, int type, String errorInfo) {
	}

	@Override
	public void success(String reqType, int type, String result) {
	}

	public EditSubForm getEditSubForm() {
		return editSubForm;
	}

	/**
	 * 隐藏软键盘
	 *
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A null token is ignored; HIDE_NOT_ALWAYS leaves a keyboard that was shown explicitly by
		// the user open.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
