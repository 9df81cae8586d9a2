/*
 * Shows the current user's device-safety settings: the bound-device limit, a switch that requires
 * login from a bound device, and the list of the user's device bindings. The starting config
 * arrives as the intent extra "result" and is drawn by initUI. Each onResume fetches the binding
 * list, or shows a no-network view. Every server reply comes back through success or fail, sorted
 * by the tag string "bindList", "save" or "safeConfig". A save sends the whole cached config with
 * the switch state and limit, then fetches the config again, and that reply rebuilds the list
 * adapter.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.commonx.base.app.DialogFactory;
import lorravan.com.componentlibrary.dialog.LoadingDialog;
import lorravan.com.componentlibrary.entity.DeviceSafeConfigRequest;
import lorravan.com.componentlibrary.entity.DeviceSafeConfigResponse;
import lorravan.com.componentlibrary.entity.DeviceSafeConfigResult;
import lorravan.com.componentlibrary.entity.DeviceSaveRequest;
import lorravan.com.componentlibrary.entity.DeviceUserListRequest;
import lorravan.com.componentlibrary.entity.DeviceUserListResponse;
import lorravan.com.componentlibrary.entity.DeviceUserListResultItem;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.adapter.DeviceUserAdapter;
import lorravan.com.componentlibrary.proxy.adapter.ListPopupWindowAdapter;
import lorravan.com.componentlibrary.proxy.interfaces.CallBackSchedulePosition;
import lorravan.com.componentlibrary.proxy.pop.ListPopupWindow;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.thread.Network;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtil;

import java.util.ArrayList;

public class DeviceSafeMainActivity extends BaseFragmentActivity implements
		View.OnClickListener, CallBackSchedulePosition, ObserverCallBackType{

	/**
	 * The request objects and URLs are kept in fields so success can pass the same request and URL
	 * to getFinalRequestValue for the matching tag.
	 */
	private DeviceSafeConfigRequest mDeviceSafeConfigRequest;
	private DeviceUserListRequest mDeviceUserListRequest;
	private String bindListUrl;
	private String pathUrl;
	
	/**
	 * Replaced by the list from each bindList reply; initData then hands the new list to a new
	 * adapter and click listener.
	 */
	public ArrayList<DeviceUserListResultItem> dataList = new ArrayList<DeviceUserListResultItem>();
	
	private ImageButton ivback;
	private ImageButton ivBackHome;
	private TextView tvTitle;
	private TextView rightContent;
	private LinearLayout llBindCount;
	private TextView tvBindCount;
	private TextView tvBindCountValue;
	
	private LinearLayout llOnlyBind;
	private TextView tvOnlyBind;
	private Switch tvOnlyBindValue;
	
	private LinearLayout llBindHistory;
	private TextView tvHasBind;
	private TextView tvHasBindValue;
	private ListView lvDeviceList;
	private EmptyLayout contentRoot;
	public LinearLayout rootView;
	
	private DeviceUserAdapter mDeviceUserAdapter;
	private LoadingDialog progressDialog;
	private RelativeLayout rl_switch;
	// 首次进入时开关的回调不触发保存
	public boolean firstComing;
	public DeviceSafeConfigResult deviceSafeConfig = null;
	private View view = null;
	/**
	 * Count of bindings with bindStatus 1 and statusFlag other than 2; it gates the switch and is
	 * passed to the adapter.
	 */
	public int num;
	/**
	 * Current limit choice handed to the limit popup, which reports changes back through
	 * getPosition.
	 */
	public int position = -1;
	
	// 是不是从主框架进入
	public boolean isHome;
	public String app_id = "";
	/**
	 * This device's id, compared with each item's deviceSn in the item click handler.
	 */
	String deviceId = DeviceUtils.getDeviceId(LorravanApplication.getApplication());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept because DeviceUserAdapter is given it.
		view = LayoutInflater.from(this).inflate(R.layout.activity_device_safe_main, null);
		setContentView(view);
		
		Intent intent = getIntent();
		
		isHome = intent.getBooleanExtra("isHome", false);
		app_id = intent.getStringExtra("app_id");
		deviceSafeConfig = (DeviceSafeConfigResult) intent.getSerializableExtra("result");
		
		if(deviceSafeConfig != null){
			// A limit of 3 gives position 3, while a limit of 0 gives -1.
			position = deviceSafeConfig.userBindingDeviceLimit == 0 ? -1 : deviceSafeConfig.userBindingDeviceLimit;
		}
		
		contentRoot = (EmptyLayout) findViewById(R.id.content_root);
		llBindCount = (LinearLayout) findViewById(R.id.ll_bind_count);
		tvBindCount = (TextView) findViewById(R.id.tv_bind_count);
		tvBindCountValue = (TextView) findViewById(R.id.tv_bind_count_value);
		llOnlyBind = (LinearLayout) findViewById(R.id.ll_only_bind);
		tvOnlyBind = (TextView) findViewById(R.id.tv_only_bind);
		tvOnlyBindValue = (Switch) findViewById(R.id.tv_only_bind_value);
		llBindHistory = (LinearLayout) findViewById(R.id.ll_bind_history);
		tvHasBind = (TextView) findViewById(R.id.tv_has_bind);
		tvHasBindValue = (TextView) findViewById(R.id.tv_has_bind_value);
		lvDeviceList = (ListView) findViewById(R.id.lv_device_list);
		ivback = (ImageButton) findViewById(R.id.title_left_button);
		ivBackHome = (ImageButton) findViewById(R.id.title_left_button_home);
		tvTitle = (TextView) findViewById(R.id.title_name);
		tvTitle.setText("设备安全");
		rightContent = (TextView) findViewById(R.id.title_right_text_button);
		rl_switch = (RelativeLayout)findViewById(R.id.rl_switch);
		// Tapping the area around the switch only shows a hint when no device is bound; when num
		// is above 0 it does nothing.
		rl_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (num == 0) {
					ToastUtil.showShort(DeviceSafeMainActivity.this,
							"您当前还没有绑定设备，请至少完成一台设备的绑定后才可以启用这个选项");
				}
			}
		});
		rightContent.setText("我的黑名单");
		// isHome decides which of the two back buttons is shown; onClick treats each one
		// differently.
		if(isHome){
			ivback.setVisibility(View.GONE);
			ivBackHome.setVisibility(View.VISIBLE);
		}else{
			ivback.setVisibility(View.VISIBLE);
			ivBackHome.setVisibility(View.GONE);
		}
		ivback.setOnClickListener(this);
		ivBackHome.setOnClickListener(this);
		llBindCount.setOnClickListener(this);
		// Any change of the switch saves the config with the current limit, unless it comes from
		// initUI's setup call.
		tvOnlyBindValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Without network the switch is flipped back and no save is sent from this call.
				if(!Network.checkNetWork(DeviceSafeMainActivity.this)){
					Toast.makeText(DeviceSafeMainActivity.this,"网络异常，请检查！", Toast.LENGTH_SHORT).show();
					tvOnlyBindValue.setChecked(!isChecked);
					return;
				}
				if (!firstComing) {
					saveDeviceConfig(deviceSafeConfig.userBindingDeviceLimit);
				} else {
					firstComing = false;
				}
			}
		});
		initUI();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The retry button recreates the activity, so onCreate reads the intent and draws the
		// config again before the list is fetched.
		if(!Network.checkNetWork(this)){
			contentRoot.setNoWifiButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Network.checkNetWork(DeviceSafeMainActivity.this)){
						contentRoot.hide();
						DeviceSafeMainActivity.this.recreate();
					}
				}
			});
			contentRoot.showNowifi();
		} else{
			getDeviceListFromServer();

		}
	}
	
	@Override
	public void showDialog() {
		// A new dialog is made on each call; it is closed only in the safeConfig replies and in
		// notNetwork.
		progressDialog = new LoadingDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	// 获取设备安全配置信息
	public void requestDeviceSafeConfig(){
		// The reply comes back tagged "safeConfig" and replaces deviceSafeConfig.
		mDeviceSafeConfigRequest = new DeviceSafeConfigRequest();
		mDeviceSafeConfigRequest.userId = OAConText.getInstance(this).UserID;
		mDeviceSafeConfigRequest.groupCorpId = OAConText.getInstance(this).group_corp_id;
		pathUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "dcsafeconfig/getDcSafeConfig";
		AnsynHttpRequest.requestByPostWithToken(DeviceSafeMainActivity.this,
				mDeviceSafeConfigRequest, pathUrl, CHTTP.POSTWITHTOKEN,
				DeviceSafeMainActivity.this, "safeConfig", "0");
	}
	
	// 保存修改配置信息
	public void saveDeviceConfig(int limit) {
		// The loading dialog stays up through the save and the config fetch that follows it, since
		// only the safeConfig replies close it.
		showDialog();
		String pathUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "dcsafeconfig/savedcsafeconfig";
		DeviceSaveRequest mDeviceSaveRequest = new DeviceSaveRequest();
		mDeviceSaveRequest.userId = OAConText.getInstance(this).UserID;
		mDeviceSaveRequest.groupCorpId = OAConText.getInstance(this).group_corp_id;
		// 2 means the switch is on, matching the value that initUI checks.
		mDeviceSaveRequest.loginVerifyDevice = tvOnlyBindValue.isChecked() ? 2 : 0;
		// Without a cached config only the user, group and switch fields are set on the request.
		if (deviceSafeConfig != null) {
			mDeviceSaveRequest.appVerifyAddBinding = deviceSafeConfig.appVerifyAddBinding;
			mDeviceSaveRequest.appVerifyLossReport = deviceSafeConfig.appVerifyLossReport;
			mDeviceSaveRequest.appVerifyPullBlack = deviceSafeConfig.appVerifyPullBlack;
			mDeviceSaveRequest.appVerifyRemoveBinding = deviceSafeConfig.appVerifyRemoveBinding;
			mDeviceSaveRequest.auditAddBinging = deviceSafeConfig.auditAddBinging;
			mDeviceSaveRequest.auditLossReport = deviceSafeConfig.auditLossReport;
			mDeviceSaveRequest.skipAuditList = deviceSafeConfig.skipAuditList;
			mDeviceSaveRequest.auditPullBlack = deviceSafeConfig.auditPullBlack;
			mDeviceSaveRequest.autoBindingDevice = deviceSafeConfig.autoBindingDevice;
			mDeviceSaveRequest.configType = deviceSafeConfig.configType;
			try {
				// If corpId is not a number, this method leaves the request's corpId unset.
				mDeviceSaveRequest.corpId = Integer.parseInt(deviceSafeConfig.corpId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 最大绑定设备数
			mDeviceSaveRequest.userBindingDeviceLimit = limit == -1 ? deviceSafeConfig.userBindingDeviceLimit : limit;
			mDeviceSaveRequest.defineLevel = deviceSafeConfig.defineLevel;
			mDeviceSaveRequest.auditRemoveBinding = deviceSafeConfig.auditRemoveBinding;
		}
		AnsynHttpRequest.requestByPostWithToken(DeviceSafeMainActivity.this,
				mDeviceSaveRequest, pathUrl, CHTTP.POSTWITHTOKEN,
				DeviceSafeMainActivity.this, "save", "0");
	}
	
	public void getDeviceListFromServer(){
		// The reply comes back tagged "bindList".
		bindListUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "dcuserdevicebind/findList";
		mDeviceUserListRequest = new DeviceUserListRequest();
		mDeviceUserListRequest.userId = OAConText.getInstance(this).UserID;
		mDeviceUserListRequest.groupCorpId = OAConText.getInstance(this).group_corp_id;
		AnsynHttpRequest.requestByPostWithToken(DeviceSafeMainActivity.this,
				mDeviceUserListRequest, bindListUrl, CHTTP.POSTWITHTOKEN,
				DeviceSafeMainActivity.this, "bindList", "0");
	}
	
	public void initUI(){
		if (deviceSafeConfig != null) {
			// The flag must be set before setChecked, because setChecked fires the listener at
			// once.
			if(deviceSafeConfig.loginVerifyDevice == 2){
				firstComing = true;
				tvOnlyBindValue.setChecked(true);
			}
			// && binds tighter than ||, so this is level 1, or level 2, or level 3 without vipFlag
			// 1. A level 3 config with vipFlag 1 stays editable, and a level 1 config is locked
			// whatever its vipFlag.
			if (deviceSafeConfig.defineLevel == 1
				|| deviceSafeConfig.defineLevel == 2
				|| deviceSafeConfig.defineLevel == 3
				&& deviceSafeConfig.vipFlag != 1) {
				// Locks the switch and the limit row and removes the arrow icon. The bindList
				// reply later sets the switch's clickability from num again.
				tvOnlyBindValue.setClickable(false);
				llBindCount.setClickable(false);
				tvBindCountValue.setCompoundDrawables(null, null,
						null, null);
			}
			// 999 is shown as unlimited and 0 as binding forbidden; any other value, such as 2, is
			// shown as "2台".
			if(deviceSafeConfig.userBindingDeviceLimit == 999){
				tvBindCountValue.setText("无限制");
			}else if(deviceSafeConfig.userBindingDeviceLimit == 0){
				tvBindCountValue.setText("禁止绑定");
			} else{
				tvBindCountValue.setText(String.valueOf(deviceSafeConfig.userBindingDeviceLimit) + "台");
			}
		}

	}
	public void initData(){
		// Called after each bindList and each safeConfig reply, so the adapter always gets the
		// current list, count and config.
		mDeviceUserAdapter = new DeviceUserAdapter(this, dataList, view, num, deviceSafeConfig);
		lvDeviceList.setAdapter(mDeviceUserAdapter);
		lvDeviceList.setOnItemClickListener(new MyItemClickListener(dataList));

	}
	
	@Override
	public void getPosition(int position, int type) {
		// Records the limit picked in the popup; type is ignored, and the value is handed to the
		// next popup that opens.
		this.position = position;

		
	}
	
	//请求成功的回调函数
	@Override
	public void success(String data, int type, String what) {
		if(what.equals("bindList")){
			// The raw reply goes through getFinalRequestValue with the original request, URL and
			// tag before it is parsed.
			data = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(DeviceSafeMainActivity.this, data, type, bindListUrl,
					mDeviceUserListRequest, DeviceSafeMainActivity.this, what, "0");
			DeviceUserListResponse mDeviceListResponse = new Gson().fromJson(data, DeviceUserListResponse.class);
			if(mDeviceListResponse != null && dataList != null){
				// The old list is emptied before its reference is replaced, so the old adapter and
				// listener are left with an empty list.
				dataList.clear();
				dataList = mDeviceListResponse.result.dcUserDeviceBindList;
				// For an empty list the empty view is shown, and its button fetches again only
				// when the network is up.
				if(dataList.size() <= 0){
					contentRoot.setEmptyButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(Network.checkNetWork(DeviceSafeMainActivity.this)){
								getDeviceListFromServer();
							}
						}
					});
					contentRoot.showEmpty();
				}
				
				// 设置已有绑定设备数量
				num = 0;
				for (int i = 0; i < dataList.size(); i++) {
					if (dataList.get(i).bindStatus == 1 && dataList.get(i).statusFlag != 2) {
						num++;
					}
					tvHasBindValue.setText(String.valueOf(num) + "台");
				}
				// 当前用户已绑定设备时才允许启用该开关
				if(num > 0){
					tvOnlyBindValue.setClickable(true);
				} else {
					tvOnlyBindValue.setClickable(false);
				}

				initData();
			}
		} else if(what.equals("save")){
			// After a successful save the config is fetched again so the cached config matches the
			// server.
			Dialog d = DialogFactory.creatDialog(this,"", "配置修改成功!");
			d.setCancelable(true);
			d.show();
			requestDeviceSafeConfig();
		} else if(what.equals("safeConfig")){
			data = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(DeviceSafeMainActivity.this, data, type, pathUrl,
					mDeviceSafeConfigRequest, DeviceSafeMainActivity.this, what, "0");
			try {
				// A null or empty reply is skipped, and the finally block still closes the loading
				// dialog.
				if(data != null && !"".equals(data)){
					DeviceSafeConfigResponse mDeviceSafeConfigResponse = new Gson().fromJson(data, DeviceSafeConfigResponse.class);
					if(mDeviceSafeConfigResponse != null && mDeviceSafeConfigResponse.result != null){
						deviceSafeConfig = mDeviceSafeConfigResponse.result;
						initData();
					}else{
						// When the reply has no result, the warning is shown unless the code is
						// 900.
						if (mDeviceSafeConfigResponse.code != 900) {
							Toast.makeText(this,"设备配置信息未返回，继续使用将会有异常！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("DeviceConfig", e.getMessage());
			} finally {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		}
	}
	
	//请求失败的回调函数
	@Override
	public void fail(String data, int type, String what) {
		// A failed save still fetches the config again, so the screen returns to the server's
		// values and the loading dialog is closed by that reply.
		if(what.equals("save")){
			requestDeviceSafeConfig();
			Dialog d = DialogFactory.creatDialog(this,"", "配置修改失败！");
			d.setCancelable(true);
			d.show();
		} else if(what.equals("safeConfig")){
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
		
	}
	
	@Override
	public void notNetwork() {
		// Closes the loading dialog when a request cannot go out.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
	/**
	 * Holds the list it was given; setExtra works on the activity's current dataList.
	 */
	class MyItemClickListener implements AdapterView.OnItemClickListener{
		public ArrayList<DeviceUserListResultItem> dataList;

		public MyItemClickListener(ArrayList<DeviceUserListResultItem> dataList) {
			super();
			this.dataList = dataList;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 切换条目的展开状态
			if(dataList != null && dataList.size() > 0){
				if(deviceSafeConfig != null){
					if(deviceSafeConfig.userBindingDeviceLimit == 0
							&& deviceId.equals(dataList.get(position).deviceSn)){
						mDeviceUserAdapter.notifyDataSetChanged();
						return;
					}
				}
				setExtra(position);
				mDeviceUserAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void setExtra(int position){
		// Only one item is open at a time: the tapped item toggles and every other item closes.
		// With item 1 open, tapping item 1 closes it, and tapping item 2 opens only item 2.
		for (int i = 0; i < dataList.size(); i++) {
			if(i == position){
				dataList.get(position).isExtra = !dataList.get(position).isExtra;
			}else{
				dataList.get(i).isExtra = false;
			}
		}
		mDeviceUserAdapter.notifyDataSetChanged();
	}
	
	// 点击事件
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_button) {
			finish();
		} else if (id == R.id.title_left_button_home) {
			BookInit.getInstance().getmCallbackMX().callUserMeesageMain();
		} else if (id == R.id.ll_bind_count) {
			// 弹出设备绑定条数
			if(!Network.checkNetWork(this)){
				Toast.makeText(this,"网络异常，请检查！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Uses the same lock rule as initUI, with the same && before || grouping.
			if(deviceSafeConfig.defineLevel == 1 || deviceSafeConfig.defineLevel == 2
					|| deviceSafeConfig.defineLevel == 3
					&& deviceSafeConfig.vipFlag != 1){
				Toast.makeText(this,"当前不允许修改绑定数量!", Toast.LENGTH_SHORT).show();
				return;
			}
			// The choices are listed as 999 first, then 1, 2 and 3, so the popup shows [999, 1, 2,
			// 3].
			ArrayList<Integer> list = new ArrayList<Integer>();
			list.add(999);
			if (deviceSafeConfig != null) {
				for (int i = 1; i <= 3; i++) {
					list.add(i);
				}
			}
			ListPopupWindowAdapter listPopAdapter = new ListPopupWindowAdapter(this, list);
			// The popup gets the current choice and this activity as its callback, so a pick
			// arrives in getPosition.
			ListPopupWindow listPop = new ListPopupWindow(this, listPopAdapter, tvBindCountValue, position, 0, this);
			listPop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	/**
	 * Required by ObserverCallBackType; it does nothing here.
	 */
	@Override
	public void callbackMainUI(String message) {

	}
}
