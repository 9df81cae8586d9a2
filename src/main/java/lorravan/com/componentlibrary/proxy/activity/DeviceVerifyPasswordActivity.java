/*
 * Verifies the signed-in user's password before a device bind or unbind request, then either files
 * an application for review or changes the bind status directly. The device item, safety
 * configuration and bind count arrive as intent extras in initData, and they set the title,
 * description and button text. Pressing the confirm button posts the hashed password. Every reply
 * comes back through success or fail, which tell the three requests apart by their request name. A
 * verified password leads to updateDeviceState or auditFromServer, and a saved application leads
 * on to the photo review screen through toAudit.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import com.welbefen.kit.internal.common.util.MD5Util;
import lorravan.com.componentlibrary.entity.DeviceApplyInfo;
import lorravan.com.componentlibrary.entity.DeviceAuditRequest;
import lorravan.com.componentlibrary.entity.DeviceSafeConfigResult;
import lorravan.com.componentlibrary.entity.DeviceUserListResultItem;
import lorravan.com.componentlibrary.entity.DeviceVertifyInfo;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.DeviceStateEnum;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ZTActivityUnit;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备绑定/解绑前的密码验证页面
 */
public class DeviceVerifyPasswordActivity extends BaseFragmentActivity implements View.OnClickListener, ObserverCallBackType {

    private static final java.lang.String TAG = "DeviceVerifyPasswordAct";
    private ImageButton titleLeftButton;
    private EmptyLayout mEmptyLayout;
    private TextView deviceDescription;
    private EditText devicePassword;
    private Button deviceEnsure;

    private TextView titleName;
    private DeviceUserListResultItem deviceUserListResultItem;
    private String typeName;
    private String deviceName;
    private DeviceSafeConfigResult deviceSafeConfig;
    /**
     * Count of devices already bound, read from the bindNum extra. It is -1 when the extra is
     * missing, which keeps the first-binding shortcut in success from applying.
     */
    private int bindNum;

    /**
     * Request names passed with each HTTP call and matched in success and fail to route the reply.
     * Each URL field keeps the last URL sent so success can hand it back to the token helper.
     */
    private static final java.lang.String HTTPVERIFY = "getverify";
    private String verifyUrl = "";

    private static final java.lang.String HTTPAUDIT = "getaudit";
    private String auditUrl = "";
    /**
     * Body of the last bind-status request, kept so success can pass it back together with
     * opertUrl.
     */
    private DeviceUserListResultItem mDeviceUserListRequest;

    private static final java.lang.String HTTPOPERT = "getopert";
    private String app_id = "";

    public String opertUrl = "";
    private Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_verify_password);
        intView();
        initData();
    }

    /**
     * 初始化View布局
     */
    private void intView() {
        titleName = (TextView) findViewById(R.id.title_name);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);

        deviceDescription = (TextView) findViewById(R.id.tv_device_description);

        devicePassword = (EditText) findViewById(R.id.et_device_password);

        deviceEnsure = (Button) findViewById(R.id.btn_device_ensure);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);

        titleLeftButton.setOnClickListener(this);
        deviceEnsure.setOnClickListener(this);

        // Keeps the confirm button enabled only while the field holds at least one character. For
        // example, clearing the text in onPause drops the length to 0 and disables the button
        // again.
        devicePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    deviceEnsure.setEnabled(true);
                } else {
                    deviceEnsure.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reads the launch extras and fills the title, description and button label.
     * deviceUserListResultItem is a required extra, and its applyType must parse as an int, or
     * Integer.parseInt throws.
     */
    private void initData() {

        Intent intent = getIntent();
        app_id = intent.getStringExtra("app_id");
        // 获取安全配置
        deviceSafeConfig = (DeviceSafeConfigResult) intent.getSerializableExtra("deviceSafeConfig");

        // 获取绑定数量
        bindNum = intent.getIntExtra("bindNum", -1);
        // 获取设备状态
        deviceUserListResultItem = (DeviceUserListResultItem) intent.getSerializableExtra("deviceUserListResultItem");
        // 获取设备类型
        typeName = DeviceStateEnum.getTypeName(Integer.parseInt(deviceUserListResultItem.applyType));
        // When the label mapped for this apply type is the unbound state, it is swapped for the
        // unbind verb, and that verb is used in every text below.
        if (typeName.equals("未绑定")) {
            typeName = "解绑";
        } else {
            typeName = DeviceStateEnum.getTypeName(Integer.parseInt(deviceUserListResultItem.applyType));
        }
        // 获取设备名称
        if (deviceUserListResultItem.deviceName != null && !deviceUserListResultItem.deviceName.trim().equals("")) {
            // A non-blank name is wrapped in brackets for the description. A null or blank name
            // leaves that part out entirely.
            deviceName = "【" + deviceUserListResultItem.deviceName + "】";
        } else {
            deviceName = "";
        }

        titleName.setText("设备" + typeName);
        deviceDescription.setText("     您正在申请为当前的" + "账号" + typeName + "设备" + deviceName + "，该操作需要验证您的身份。");
        // needAudit of "1" means the request goes through review, so the label says apply rather
        // than confirm. success uses the same test to choose the next request.
        if (deviceUserListResultItem.needAudit.equals("1")) { // 是否需要申请
            deviceEnsure.setText("验证并申请" + typeName);
        } else {
            deviceEnsure.setText("验证并确认" + typeName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 清空密码
        if (devicePassword.getText() != null && !devicePassword.getText().toString().trim().equals("")) {
            devicePassword.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_name) {
            return;
        }
        if (id == R.id.title_left_button) {
            finish();
        } else if (id == R.id.btn_device_ensure) {
            // A blank or whitespace-only password is rejected locally with a toast, and no request
            // is sent.
            if (devicePassword.getText().toString().trim().equals("")) {
                Toast.makeText(this, "请输入您的密码", Toast.LENGTH_SHORT).show();
                return;
            }
            // The trimmed password plus a fixed suffix is MD5-hashed. The hash and the login name
            // become path segments of the verification URL, so the body argument is null.
            String md5PsdStr = MD5Util.getMD5String(devicePassword.getText().toString().trim() + "ht1234");
            verifyUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "dcsafeconfig/userAuthentication/" +
                    OAConText.getInstance(LorravanApplication.instance()).login_name + "/" + md5PsdStr;
            AnsynHttpRequest.requestByPostWithToken(this, null,
                    verifyUrl, CHTTP.POSTWITHTOKEN, this, HTTPVERIFY, LogManagerEnum.GGENERAL.getFunctionCode());
        }
    }

    DeviceAuditRequest mDeviceAuditRequest;

    /**
     * 申请设备
     */
    public void auditFromServer(final DeviceUserListResultItem mDeviceUserListResultItem) {
        // Builds the review application with source, verify method and needAudit all fixed at 1,
        // plus the user and group ids from the login context. The field keeps the body so success
        // can hand it to the token helper.
        mDeviceAuditRequest = new DeviceAuditRequest();
        mDeviceAuditRequest.deviceSn = mDeviceUserListResultItem.deviceSn;
        mDeviceAuditRequest.deviceId = mDeviceUserListResultItem.deviceId;
        mDeviceAuditRequest.applySource = 1;
        mDeviceAuditRequest.verifyMethod = 1;
        mDeviceAuditRequest.needAudit = 1;
        // applyType is sent here as an int, while updateDeviceState sends it as the original
        // string.
        mDeviceAuditRequest.applyType = Integer.parseInt(mDeviceUserListResultItem.applyType);
        mDeviceAuditRequest.groupCorpId = OAConText.getInstance(this).group_corp_id;
        mDeviceAuditRequest.userId = OAConText.getInstance(this).UserID;
        auditUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "dcdevicebindapply/saveandit";
        AnsynHttpRequest.requestByPostWithToken(this, mDeviceAuditRequest,
                auditUrl, CHTTP.POSTWITHTOKEN, this, HTTPAUDIT, LogManagerEnum.GGENERAL.getFunctionCode());
    }

    /**
     * 跳转到设备审核页面
     */
    private void toAudit(final DeviceUserListResultItem mDeviceUserListResultItem) {
        // Forces needAudit to "1" on the shared item before passing it on with app_id to the photo
        // screen. This screen then finishes, so pressing back does not return to it.
        Map<String, Object> map = new HashMap<>();
        mDeviceUserListResultItem.needAudit = "1";
        map.put("deviceUserListResultItem", mDeviceUserListResultItem);
        map.put("app_id",app_id);
        ZTActivityUnit.switchTo(DeviceVerifyPasswordActivity.this, DeviceAuditPhotoActivity.class, map);
        finish();
    }

    /**
     * 设备确认
     */
    public void updateDeviceState(final DeviceUserListResultItem mDeviceUserListResultItem) {
        // Posts the bind-status change directly, with needAudit "0" and the item's current
        // statusFlag and bindStatus. The reply arrives in success under HTTPOPERT.
        opertUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "dcuserdevicebind/updatebindstatus";
        mDeviceUserListRequest = new DeviceUserListResultItem();
        mDeviceUserListRequest.userId = OAConText.getInstance(this).UserID;
        mDeviceUserListRequest.groupCorpId = OAConText.getInstance(this).group_corp_id;
        mDeviceUserListRequest.deviceId = mDeviceUserListResultItem.deviceId;
        mDeviceUserListRequest.loginName = OAConText.getInstance(this).login_name;
        mDeviceUserListRequest.deviceSn = mDeviceUserListResultItem.deviceSn;
        mDeviceUserListRequest.applySource = "1";
        mDeviceUserListRequest.applyType = mDeviceUserListResultItem.applyType;
        mDeviceUserListRequest.verifyMethod = "1";
        mDeviceUserListRequest.needAudit = "0";
        mDeviceUserListRequest.statusFlag = mDeviceUserListResultItem.statusFlag;
        mDeviceUserListRequest.bindStatus = mDeviceUserListResultItem.bindStatus;
        AnsynHttpRequest.requestByPostWithToken(this, mDeviceUserListRequest,
                opertUrl, CHTTP.POSTWITHTOKEN, this, HTTPOPERT, LogManagerEnum.GGENERAL.getFunctionCode());
    }

    @Override
    public void success(String requestvalue, int mode, String requestName) {
        if (requestName.equals(HTTPVERIFY)) {
            // Each reply first goes through the token helper with the same URL, body, callback and
            // request name as the original call. A null or empty result ends handling here.
            requestvalue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(
                    this, requestvalue, mode, verifyUrl, null, this, HTTPVERIFY, LogManagerEnum.GGENERAL.getFunctionCode());
            if (requestvalue == null || requestvalue.equals("")) {
                Log.e(TAG, "success2: " + requestvalue);
                return;
            }
            DeviceVertifyInfo vertifyInfo = mGson.fromJson(requestvalue.toString(), DeviceVertifyInfo.class);
            if (vertifyInfo.getCode() == 200) {
                // After a 200 reply, the next step depends on the audit flag and the config. For
                // example, applyType "1" with bindNum 0 and "skip_first_binding" in the skip list
                // binds straight away, while the same item with bindNum 1 files an application
                // instead. deviceSafeConfig is read only when the first two tests pass. Requests
                // without audit show the server message and bind directly.
                if (deviceUserListResultItem.needAudit.equals("1")) { // 是否需要申请
                    // 首次绑定且配置允许跳过审批时，直接绑定
                    if ("1".equals(deviceUserListResultItem.applyType) && bindNum == 0 && deviceSafeConfig.skipAuditList.contains("skip_first_binding")) {
                        updateDeviceState(deviceUserListResultItem);
                    } else {
                        // 申请设备
                        auditFromServer(deviceUserListResultItem);
                    }
                } else {
                    Toast.makeText(DeviceVerifyPasswordActivity.this, vertifyInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    // 设备绑定
                    updateDeviceState(deviceUserListResultItem);
                }

            } else {
                // A non-200 code shows the server message and leaves the user on this screen to
                // try again.
                Toast.makeText(DeviceVerifyPasswordActivity.this, vertifyInfo.getMessage(), Toast.LENGTH_SHORT).show();
            }
            Log.e(TAG, "success1: " + requestvalue);
        } else if (requestName.equals(HTTPAUDIT)) {
            requestvalue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(
                    this, requestvalue, mode, auditUrl,
                    mDeviceAuditRequest, this, HTTPAUDIT, LogManagerEnum.GGENERAL.getFunctionCode());

            if (requestvalue == null || requestvalue.equals("")) {
                Log.e(TAG, "success2: " + requestvalue);
                return;
            }
            DeviceApplyInfo vertifyInfo = mGson.fromJson(requestvalue.toString(), DeviceApplyInfo.class);
            if (vertifyInfo.getCode() == 200) {
                // The result of the saved application is stored as applyId on the item before the
                // item goes to the review screen.
                deviceUserListResultItem.applyId = vertifyInfo.result;
                toAudit(deviceUserListResultItem);
            } else {
                Toast.makeText(DeviceVerifyPasswordActivity.this, vertifyInfo.getMessage(), Toast.LENGTH_SHORT).show();
            }
            Log.e(TAG, "success1: " + requestvalue);

        } else if (requestName.equals(HTTPOPERT)) {
            requestvalue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(
                    this, requestvalue, mode, opertUrl,
                    mDeviceUserListRequest, this, HTTPOPERT, LogManagerEnum.GGENERAL.getFunctionCode());

            if (requestvalue == null || requestvalue.equals("")) {
                Log.e(TAG, "success2: " + requestvalue);
                return;
            }
            DeviceApplyInfo vertifyInfo = mGson.fromJson(requestvalue.toString(), DeviceApplyInfo.class);
            // A successful status change closes the screen. Any other code keeps it open and shows
            // the server message.
            if (vertifyInfo.getCode() == 200) {
                finish();
            } else {
                Toast.makeText(DeviceVerifyPasswordActivity.this, vertifyInfo.getMessage(), Toast.LENGTH_SHORT).show();
            }
            Log.e(TAG, "success1: " + requestvalue);
        }
    }

    @Override
    public void fail(String errorMessage, int mode, String requestName) {
        // Transport failures are reported by request name, each with its own prefix before the
        // error text. Only verification failures are also logged.
        if (requestName.equals(HTTPVERIFY)) {
            Log.e(TAG, "fail: " + errorMessage);
            Toast.makeText(DeviceVerifyPasswordActivity.this, "验证失败" + errorMessage, Toast.LENGTH_SHORT).show();
        } else if (requestName.equals(HTTPAUDIT)) {
            Toast.makeText(DeviceVerifyPasswordActivity.this, "审核申请失败" + errorMessage, Toast.LENGTH_SHORT).show();
        } else if (requestName.equals(HTTPOPERT)) {
            Toast.makeText(DeviceVerifyPasswordActivity.this, "绑定操作失败" + errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void callbackMainUI(String message) {

    }

    @Override
    public void notNetwork() {

    }
}
