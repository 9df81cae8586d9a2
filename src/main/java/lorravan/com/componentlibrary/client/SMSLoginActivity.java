/*
 * Runs the phone-number and SMS-code login screen. Text watchers enable the code link and the
 * login button; the code link posts the phone number to the verify-code endpoint and starts a
 * 60-second countdown; the login button calls login(), which starts a logged "login" function
 * whose success callback runs LoginEmpm. LoginEmpm posts phone and code, stores tokens and user
 * info, picks a portal network from the returned list, and either starts BookService directly or
 * first goes through LoginMX. sysUserSuccess applies portal styles and ends in launchApp. State is
 * shared through fields filled by the watchers and through the BookInit, ComponentInit and
 * ConcreteLogin singletons.
 */
package lorravan.com.componentlibrary.client;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mireto.qimofang.LorravanApplication;
import com.zhy.http.okhttp.callback.Callback;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.api.OAConText;
import com.welbefen.kit.internal.core.MXContext;
import lorravan.com.componentlibrary.client.util.ConfigStyleUtil;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.dialog.LoadingDialog;
import lorravan.com.componentlibrary.entity.ApcUserdefinePortal;
import lorravan.com.componentlibrary.entity.EmpPortal;
import lorravan.com.componentlibrary.entity.PNList;
import lorravan.com.componentlibrary.listener.CallBackSuccess;
import lorravan.com.componentlibrary.listener.ICallLoginMXListener;
import lorravan.com.componentlibrary.listener.ObserverCallBack;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.proxy.myenum.HomePageStyleEnum;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.service.BookService;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.Network;
import lorravan.com.componentlibrary.ui.login.data.logindata.LoginEntity;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.SecuritySharedPreference;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtils;
import lorravan.com.componentlibrary.widget.CustomEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 短信验证码登录
 *
 */
public class SMSLoginActivity extends RootActivity implements View.OnClickListener, CallBackSuccess, ObserverCallBackType{

    /**
     * Shown, non-cancelable, before each network call and dismissed on every failure path; on the
     * success path it stays up until sysUserSuccess reports a failed download, launchApp finishes
     * the activity, or onDestroy runs.
     */
    protected LoadingDialog progressDialog;
    /**
     * Kept in fields only so the BookService intents built inside the LoginMX listener outlive the
     * callback; nothing else in this class reads them.
     */
    private Intent mxSuccessServiceIntent;
    private Intent mxFailServiceIntent;
    CustomEditText userMobile;
    CustomEditText verification;
    TextView tv_verification,tv_failed;
    /**
     * Proxy built by LogManagerProxy around NetWorkManager; login() rebuilds it before each
     * attempt, and every success and failure branch reports through it with the APP_MOBILE_LOGIN
     * function code.
     */
    private INetWorkManager netWorkManager;
    Button login_btn;
    TextView sms_login;
    protected AppliationCenterDao appCenterDao;
    /**
     * Drives the countdown on the code link; started only after the verify-code request returns a
     * response, and reset by calling onFinish directly when the request errors.
     */
    protected CountDownTimers countDownTimerUtils;
    /**
     * Countdown length and step in milliseconds: 1000 * 60 = 60000 ms total with a 1000 ms step,
     * i.e. 60 ticks.
     */
    protected long millisInFuture = 1000 * 60;
    protected long countDownInterval = 1000;//验证时问间距
    /**
     * Snapshots of both fields, refreshed by MyTextWatcher only while the mobile field is
     * non-empty; SMSPostRequest, login() and LoginEmpm read these instead of the views.
     */
    protected String user_mobileString;
    protected String verificationString;
    /**
     * Mobile of the last successful login, read in initView and again at the start of login();
     * LoginEmpm compares it with the typed number after saving the new one, so it still holds the
     * previous account's number.
     */
    protected String lastLoginMobile;
    /**
     * Set from the first 17 characters of the verify-code response's result.
     */
    protected String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are applied before super.onCreate and before the content view is set.
        handleStatusBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_sms);
        // initView must run before setText below, because it loads lastLoginMobile from
        // preferences.
        initView();
        tv_verification.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        sms_login.setOnClickListener(this);
        // One watcher instance per field; each sees only the text of the field that changed, but
        // it also reads both views directly.
        userMobile.addTextChangedListener(new MyTextWatcher());
        verification.addTextChangedListener(new MyTextWatcher());
        // Set after the watchers are attached so the prefilled number fires onTextChanged, which
        // fills user_mobileString and enables the code link if the number passes checkMobile.
        userMobile.setText(lastLoginMobile);
    }
    /**
     * Recomputes button and link state on every edit. If the changed field becomes blank, the link
     * is greyed and login is disabled; otherwise the link follows checkMobile on the mobile field
     * and login is enabled whenever the mobile field is non-empty.
     */
    class MyTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Emptying either field, for example deleting the whole code while a valid number
            // remains, disables the login button and restores the plain background.
            if (s.toString().trim().length() == 0) {
                tv_verification.setTextColor(Color.GRAY);
                login_btn.setEnabled(false);
                login_btn.setBackgroundResource(R.drawable.login_shape);
            } else {
                if (DeviceUtils.checkMobile(userMobile.getText().toString().trim())) {
                    tv_verification.setTextColor(Color.BLUE);
                    tv_verification.setEnabled(true);
                } else {
                    tv_verification.setTextColor(Color.GRAY);
                    tv_verification.setEnabled(false);
                }

                // The highlighted background appears only when both fields hold text; login is
                // enabled with only a number, and login() then sends whatever code was typed.
                if (userMobile.getText().toString().trim().length() > 0) {
                    login_btn.setEnabled(true);
                    if (verification.getText().toString().trim().length() > 0) {
                        login_btn.setBackgroundResource(R.drawable.login_shape_ture);
                    }
                    user_mobileString = userMobile.getText().toString();
                    verificationString = verification.getText().toString();
                }

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void initView() {
        userMobile = (CustomEditText) findViewById(R.id.user_mobile);
        tv_verification = (TextView) findViewById(R.id.tv_verification);
        verification = (CustomEditText) findViewById(R.id.verification);
        tv_failed = (TextView) findViewById(R.id.tv_failed);
        login_btn = (Button) findViewById(R.id.login_btn);
        sms_login=(TextView) findViewById(R.id.sms_login);

        tv_failed.setVisibility(View.GONE);
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Pressing the keyboard's done action on the code field logs in directly, skipping the
        // setSuccess registration done by the login button; other actions return false so the
        // default handling still runs.
        verification.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                } else {
                    return false;
                }
                return true;
            }
        });
        netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
        appCenterDao = new AppliationCenterDao(this);
        // Read here so onCreate can prefill the mobile field with the last successful number.
        lastLoginMobile = PreferenceUtils.getLastSuccessMobile(this);
        // Binds the countdown to the code link with the 60000 ms total and 1000 ms step defined
        // above.
        countDownTimerUtils = new CountDownTimers(tv_verification, millisInFuture, countDownInterval);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The dialog is shown first and dismissed from the request callbacks.
        if (viewId == R.id.tv_verification) {
            progressDialog.show();
            SMSPostRequest();
        } else if (viewId == R.id.login_btn) {
            // 登录结果回调到当前页面
            ComponentInit.getInstance().setSuccess(SMSLoginActivity.this);
            login();
        } else if (viewId == R.id.sms_login) {
            // Switches to the other login screen and closes this one.
            startActivity(new Intent(this, LoginActivity.class));
            finishWithAnimation();
        }

    }

    /**
     * Callback for the function started in login(); only the request name "login" continues to the
     * EMPAPI login, and any other name is ignored here.
     */
    @Override
    public void success(String requestValue, int type, String requestName) {
        if ("login".equals(requestName)) {
            LoginEmpm();
        }
    }

    /**
     * Shows the given message or a generic error when it is empty, and drops the dialog shown by
     * login().
     */
    @Override
    public void fail(String exceptionMessage, int type, String requestName) {
        Toast.makeText(this, TextUtils.isEmpty(exceptionMessage) ? "登录出错！" : exceptionMessage, Toast.LENGTH_SHORT)
                .show();
        progressDialog.dismiss();
    }

    /**
     * Re-applies the watcher's mobile-number rule so the code link's state matches the field when
     * the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (userMobile != null && tv_verification != null) {
            if (DeviceUtils.checkMobile(userMobile.getText().toString().trim())) {
                tv_verification.setTextColor(Color.BLUE);
                tv_verification.setEnabled(true);
            } else {
                tv_verification.setTextColor(Color.GRAY);
                tv_verification.setEnabled(false);
            }
        }

    }

    /**
     * Posts {"phone": user_mobileString} to the verify-code endpoint; exceptions thrown while
     * building the request are only printed.
     */
    private void SMSPostRequest() {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("phone", user_mobileString);
            NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "userauth/getVerifyCodeBid", params, new Callback<String>() {
                @Override
                public String parseNetworkResponse(Response response, int id) throws Exception {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            countDownTimerUtils.start();
                        }
                    });
                    return response.body().string();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // Calling onFinish directly resets the link without waiting for the
                            // timer, so the user can request a code again at once.
                            countDownTimerUtils.onFinish();
                            tv_verification.setTextColor(Color.BLUE);
                        }
                    });
                }

                @Override
                public void onResponse(String response, int id) {
                    JSONObject jsonObject = (JSONObject) JSONObject.parse(response);
                    // The code field is cast to int, so it must arrive as a JSON integer; 200
                    // shows the success toast, anything else shows the server's message for
                    // longer.
                    if((int)jsonObject.get("code")==200){
                        if(!TextUtils.isEmpty(jsonObject.getString("result"))){
                            // Keeps the first 17 characters of a non-empty result.
                            userID = jsonObject.getString("result").substring(0,17);
                        }
                        Toast.makeText(getApplicationContext(), "短信发送成功", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(), ""+jsonObject.get("message"), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares flags and guards, then starts the logged "login" function with this activity as
     * callback; LoginEmpm runs only once success() receives that request name.
     */
    private void login() {
        LorravanApplication.isWelcom = true;
        lastLoginMobile = PreferenceUtils.getLastSuccessMobile(this);
        // Background update is turned off when the last sync time is the sentinel "1999-01-01
        // 00:00:00" or the number differs from the last successful one, and turned on only for a
        // repeat login with the same number and an earlier sync.
        if (TextUtils.equals(PreferenceUtils.getLastTime(), "1999-01-01 00:00:00")
                || !TextUtils.equals(lastLoginMobile, user_mobileString)) {
            LorravanApplication.setBackGroundUpdate(false);
        } else {
            LorravanApplication.setBackGroundUpdate(true);
        }
        // Returns before the dialog is shown, so there is nothing to dismiss on this path.
        if (!Network.checkNetWork(this)) {
            Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // Hides the soft keyboard only when some view holds focus, since the window token comes
        // from that view.
        if (this.getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // A blank number ends the attempt silently, after the background-update flag has already
        // been set.
        if (user_mobileString.trim().length() == 0) {
            return;
        }
        netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
        progressDialog.show();
        // Passing this twice makes the activity both the context and the CallBackSuccess that
        // later receives success or fail for "login".
        netWorkManager.logFunactionStart(this, this, "login", LogManagerEnum.APP_MOBILE_LOGIN.functionCode);
    }
    /**
     * 请求EMPAPI登录
     */
    private void LoginEmpm() {
        // Sends device, phone and SMS code to the verify-code login endpoint; the anonymous
        // ObserverCallBack below handles the reply, and exceptions while building the request are
        // only printed.
        Map<String, String> params = new HashMap<>();
        try {
            params.put("device", "ANDROID");
            params.put("phone", user_mobileString);
            params.put("phoneVerifyCode", verificationString);
            AnsynHttpRequest.requestByPostWithHeader(this, params, ServerUrlConstant.SERVER_EMPAPI_URL() + "userauth/loginAppByVerifyCode", CHTTP.POSTWITHHEADER, new ObserverCallBack() {

                @Override
                public void success(String success) {
                    // A null reply skips all parsing and goes to the plain failure branch at the
                    // end.
                    if (success != null) {
                        LoginEntity loginUtilEntity = JSONObject.parseObject(success, LoginEntity.class);
                        if (loginUtilEntity == null) {
                            Toast.makeText(SMSLoginActivity.this, "登录出错，返回值为空！", Toast.LENGTH_SHORT).show();
                            netWorkManager.logFunactionFinsh(SMSLoginActivity.this, SMSLoginActivity.this,
                                    "loginfinshFail", LogManagerEnum.APP_MOBILE_LOGIN.functionCode,
                                    loginUtilEntity != null ? loginUtilEntity.getMessage() : "登录出错，返回值为空！",
                                    INetWorkManager.State.FAIL);
                            progressDialog.dismiss();
                            return;
                        }
                        // Any code other than 200 shows the failure label, forgets the last
                        // successful number, toasts the server message unless it is empty or the
                        // literal text "null", and logs a failed finish.
                        if (loginUtilEntity.getCode() != 200) {
                            tv_failed.setVisibility(View.VISIBLE);
                            PreferenceUtils.resetLastSuccessMobile(SMSLoginActivity.this);
                            if (loginUtilEntity != null && !"null".equalsIgnoreCase(loginUtilEntity.getMessage())
                                    && !TextUtils.isEmpty(loginUtilEntity.getMessage())) {
                                Toast.makeText(SMSLoginActivity.this, loginUtilEntity.getMessage(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            netWorkManager.logFunactionFinsh(SMSLoginActivity.this, SMSLoginActivity.this,
                                    "loginfinshFail", LogManagerEnum.APP_MOBILE_LOGIN.functionCode,
                                    loginUtilEntity != null ? loginUtilEntity.getMessage() : "", INetWorkManager.State.FAIL);
                            progressDialog.dismiss();
                            return;
                        } else {
                            // Tokens and the number are saved before the account comparison below;
                            // lastLoginMobile was read earlier in login(), so it still holds the
                            // previous account.
                            PreferenceUtils.saveAccessToken(loginUtilEntity.result.accessToken);
                            PreferenceUtils.savessoToken(loginUtilEntity.result.ssoToken);
                            //存储refreshToken
                            PreferenceUtils.saveRefreshToken(loginUtilEntity.result.refreshToken);
                            PreferenceUtils.saveLastSuccessMobile(SMSLoginActivity.this, user_mobileString);
                            String cisAccountId = "";

                            String cisDeptName = "";
                            String cisDeptId = "";

                            // Scans every CIS account for applyType "1" without breaking, so the
                            // last match wins: for types [1 (A), 2 (B), 1 (C)] the ids come from
                            // C; with no match all three stay empty strings.
                            if (loginUtilEntity != null && loginUtilEntity.getResult() != null
                                    && loginUtilEntity.getResult().getCisAccountList() != null) {
                                for (int i = 0; i < loginUtilEntity.getResult().getCisAccountList().size(); i++) {
                                    if (loginUtilEntity != null && loginUtilEntity.getResult() != null
                                            && loginUtilEntity.getResult().getCisAccountList() != null
                                            && loginUtilEntity.getResult().getCisAccountList().get(i).applyType.equals("1")) {
                                        cisAccountId = loginUtilEntity.getResult().getCisAccountList().get(i).cisAccountId;
                                        cisDeptName = loginUtilEntity.getResult().getCisAccountList().get(i).cisDeptName;
                                        cisDeptId = loginUtilEntity.getResult().getCisAccountList().get(i).cisDeptId;
                                    }
                                }
                            }

                            // The user name is passed both as the first and as the fourth
                            // argument.
                            PreferenceUtils.saveUserInfo(SMSLoginActivity.this, loginUtilEntity.getResult().getUserName(),
                                    loginUtilEntity.getResult().getUserId(), cisAccountId, loginUtilEntity.getResult().getUserName(), cisDeptId,
                                    cisDeptName, loginUtilEntity.getResult().getIsEMIUser(),
                                    loginUtilEntity.getResult().getGroupCorpId(),
                                    loginUtilEntity.getResult().getLoginName(),
                                    loginUtilEntity.getResult().getSsoToken());

                            BookInit.getInstance().setGroup_corp_id(loginUtilEntity.getResult().getGroupCorpId());
                            String emp_userID = PreferenceUtils.getEMPUserID(SMSLoginActivity.this);
                            // A stored EMP user id together with a different previous number means
                            // another account is logging in, so portal rows are deleted, the
                            // broadcast flag and org user are cleared, bitmaps are released and
                            // the sync time is reset to the sentinel.
                            if (emp_userID != null && lastLoginMobile != null
                                    && !lastLoginMobile.equals(userMobile.getText().toString())) {
                                try {
                                    appCenterDao.deleteUserProtal();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                BookInit.getInstance().setBoradCast(false);
                                PreferenceUtils.saveLastTime("1999-01-01 00:00:00");
                                BookInit.getInstance().setOrgUser(null);
                                BookInit.getInstance().bitmapClean();
                            } else if (DBCipherManager.isDBexists(SMSLoginActivity.this)) {
                                PreferenceUtils.saveLastTime("1999-01-01 00:00:00");
                            }
                            try {
                                BookInit.getInstance().setCrrentUserId(loginUtilEntity.getResult().getUserId());
                                // When no last successful name is stored, network selection,
                                // logging and BookService start happen here; otherwise the work
                                // goes through LoginMX.
                                if (TextUtils.isEmpty(PreferenceUtils.getLastSuccessName(SMSLoginActivity.this))) {
                                    ArrayList<PNList> list;
                                    if ((list = loginUtilEntity.getResult().getPnList()) != null && list.size() > 0) {
                                        PNList emiNetworkInfo = null;
                                        try {
                                            ArrayList<?> networkids = ConcreteLogin.getInstance().getNetworkIds(SMSLoginActivity.this);
                                            // The break leaves only the inner loop, so the outer
                                            // loop keeps going and the last PNList whose MX app id
                                            // matches any local network id is chosen; with ids
                                            // ["7"] and entries appid 7, 9, 7, the third entry
                                            // wins.
                                            for (PNList data : list) {
                                                for (int i = 0; i < networkids.size(); i++) {
                                                    if (("" + networkids.get(i)).equals(data.getMxAppid())) {
                                                        emiNetworkInfo = data;
                                                        break;
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Without a match, or if reading the network ids throws,
                                        // the first list entry is used.
                                        if (emiNetworkInfo == null)
                                            emiNetworkInfo = list.get(0);

                                        BookInit.getInstance().setPortalId(emiNetworkInfo.getPortalId());
                                        BookInit.getInstance().setPortalName(emiNetworkInfo.getPortalName());
                                        BookInit.getInstance().setEmi_network_id(emiNetworkInfo.getMxNetworkId());
                                        BookInit.getInstance().setMx_appid(emiNetworkInfo.getMxAppid());
                                        BookInit.getInstance().setNetwork_name(emiNetworkInfo.getNetworkName());
                                        BookInit.getInstance().setNetwork_code(emiNetworkInfo.getNetworkCode());

                                    }
                                    netWorkManager.logBehaviorAdd(SMSLoginActivity.this, SMSLoginActivity.this,
                                            "logBehaviorSuc", LogManagerEnum.APP_MOBILE_LOGIN.functionCode, "登录成功",
                                            INetWorkManager.State.SUCCESS, "EMI_Login_EMI", PreferenceUtils.getImUrl(),
                                            OAConText.getInstance(SMSLoginActivity.this).login_name);

                                    netWorkManager.logFunactionFinsh(SMSLoginActivity.this, SMSLoginActivity.this, "loginfinshFail",
                                            LogManagerEnum.APP_MOBILE_LOGIN.functionCode, "登录成功", INetWorkManager.State.SUCCESS);
                                    LogManagerEnum.APP_MOBILE_LOGIN.functionId = "";
                                    // Only a repeat login with the same number and an earlier sync
                                    // calls the success registered by the login button directly,
                                    // which in this activity runs sysUserSuccess(true);
                                    // BookService is started in both cases.
                                    if (LorravanApplication.isBackGroundUpdate()) {
                                        ComponentInit.getInstance().getSuccess().sysUserSuccess(true);
                                    }
                                    // Passes the current user id from OAConText and from=login.
                                    Intent updateIntent = new Intent(SMSLoginActivity.this, BookService.class);
                                    updateIntent.putExtra("LoginName",
                                            OAConText.getInstance(LorravanApplication.instance()).UserID);
                                    updateIntent.putExtra("from", "login");
                                    startService(updateIntent);
                                }else{
                                    // Passes isEMIUser and the PN list to LoginMX, which picks the
                                    // network only after its listener fires.
                                    LoginMX(loginUtilEntity.getResult().isEMIUser, loginUtilEntity.getResult().getPnList());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // A null reply is logged as a failed finish with an empty message.
                        netWorkManager.logFunactionFinsh(SMSLoginActivity.this, SMSLoginActivity.this, "loginfinshFail",
                                LogManagerEnum.APP_MOBILE_LOGIN.functionCode, "", INetWorkManager.State.FAIL);
                        progressDialog.dismiss();
                        return;
                    }

                }

                @Override
                public void fail(String exceptionMessage) {
                    ConcreteLogin.getInstance().setType(1);
                    LogManagerEnum.APP_MOBILE_LOGIN.functionId = "";
                    PreferenceUtils.resetLastSuccessMobile(SMSLoginActivity.this);
                    PreferenceUtils.setIsAutoLogin(SMSLoginActivity.this, false);
                    Toast.makeText(SMSLoginActivity.this,
                            TextUtils.isEmpty(exceptionMessage) ? "登录出错！" : exceptionMessage, Toast.LENGTH_SHORT).show();
                    PreferenceUtils.resetUserInfo(SMSLoginActivity.this);
                    BookInit.getInstance().setPortalId("");
                    BookInit.getInstance().setPortalName("");
                    BookInit.getInstance().setEmi_network_id("");
                    BookInit.getInstance().setMx_appid("");
                    BookInit.getInstance().setNetwork_name("");
                    BookInit.getInstance().setNetwork_code("");
                    netWorkManager.logFunactionFinsh(SMSLoginActivity.this, SMSLoginActivity.this, "loginfinshFail",
                            LogManagerEnum.APP_MOBILE_LOGIN.functionCode, exceptionMessage, INetWorkManager.State.FAIL);
                    progressDialog.dismiss();
                }

                @Override
                public void callbackMainUI(String modul_id) {
                }

                @Override
                public void notNetwork() {

                }

            }, LogManagerEnum.APP_MOBILE_LOGIN.functionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the "all_portal_num" secure preferences before leaving for the main screen or the
     * share target.
     */
    public void onSuccess() {
        new SecuritySharedPreference(this, "all_portal_num", 0).edit().clear().commit();
        launchApp();
    }

    /**
     * 处理应用间分享，否则进入主界面
     */
    private void launchApp() {
        Intent jumpIntent = null;
        boolean isApp2App = getIntent().getBooleanExtra("start_type_app2app", false);
        int appType = getIntent().getIntExtra("app2app_data_type", -1);
        if (isApp2App && appType != -1) {
            switch (appType) {
                case 0:
                    // The held content is cast to the type implied by appType, so the sender must
                    // store a matching object.
                    ConcreteLogin.getInstance().shareTextToChat(this,
                            (String) MXContext.getInstance().getHoldedShareContent());
                    break;
                case 1:
                    ConcreteLogin.getInstance().shareImageToChat(this, (Uri) MXContext.getInstance().getHoldedShareContent());
                    break;
                case 2:
                    ConcreteLogin.getInstance().shareImagesToChat(this, (List<Uri>) MXContext.getInstance().getHoldedShareContent());
                    break;
                case 3:
                    ConcreteLogin.getInstance().shareToMail(this, (Uri) MXContext.getInstance().getHoldedShareContent());
                    break;
            }
        } else {
            jumpIntent = new Intent(this, ClientTabActivity.class);
            // Opens the main tab screen with the upgrade check requested.
            jumpIntent.putExtra("ischeckupgrade", true);
            startActivity(jumpIntent);
        }
        finish();
    }

    @Override
    public void callbackMainUI(String modul_id) {

    }

    @Override
    public void notNetwork() {

    }

    /**
     * Called with the result of the user data sync. On true it reads the portal from the DAO,
     * saves home, apc and color styles into BookInit and the home-page enum, sets the text scale,
     * and continues to onSuccess once changeTextSize reports the portal switch is finished. On
     * false it toasts and drops the dialog.
     */
    @Override
    public void sysUserSuccess(boolean isgeted) {
        if (isgeted) {
            EmpPortal mEmpPortal = appCenterDao.getPortalId();
            HomePageStyleEnum.saveHomePages(mEmpPortal.home_style);
            BookInit.getInstance().setApc_style(mEmpPortal.apc_style);
            ApcUserdefinePortal mApcUserdefinePortal = new ApcUserdefinePortal();
            mApcUserdefinePortal.setUsing_home_style(mEmpPortal.home_style);
            mApcUserdefinePortal.setUsing_color_style(mEmpPortal.color_style);
            BookInit.getInstance().setmApcUserdefinePortal(mApcUserdefinePortal);
            // Text scale = font_style * 0.1 + 1, so font_style 2 gives 1.2f and 0 gives 1.0f.
            Constant.TEXTVIEWSIXE = (float) mEmpPortal.font_style * 0.1f + 1f;
            ConfigStyleUtil.changeTextSize(SMSLoginActivity.this, true, new ConfigStyleUtil.FinishPortalSwitch() {
                @Override
                public void finishPortalSwitchActivity() {
                    onSuccess();
                }
            });
        } else {
            ToastUtils.showToast(SMSLoginActivity.this, "文件下载失败，请尝试重新登录");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Progress text may arrive off the UI thread, so it is posted there; null values and a missing
     * dialog are ignored.
     */
    @Override
    public void setProgressbar(final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && value != null)
                    progressDialog.setValue(value);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    // 6.0版本以后，将状态栏字体图标设置为深色
    private void handleStatusBarColor() {
        // Runs only from API 21, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Clear translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Draw system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // This second call replaces the earlier visibility flags, so the final set is
            // LIGHT_STATUS_BAR | LAYOUT_FULLSCREEN without LAYOUT_STABLE.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Registers a listener on the ConcreteLogin singleton and then calls prepareResource; the
     * listener must be set first so the outcome reaches this activity. Both outcomes pick the
     * portal network, log, clear the function id and start BookService; only failure also drops
     * the dialog.
     */
    private void LoginMX(final int isEMIUser, final ArrayList<PNList> empmNetworkInfos) {
        ConcreteLogin concreteLogin = ConcreteLogin.getInstance();
        // Type 1 is set before preparing resources, and again in onMXFail.
        concreteLogin.setType(1);
        concreteLogin.setICallLoginMXListener(new ICallLoginMXListener() {
            @Override
            public void onMXSuccess() {
                // Same last-match network selection as in LoginEmpm, with a fallback to the first
                // entry; an empty or null list leaves BookInit's portal fields untouched.
                if (empmNetworkInfos != null && empmNetworkInfos.size() > 0) {
                    PNList emiNetworkInfo = null;
                    try {
                        ArrayList<?> networkids = ConcreteLogin.getInstance().getNetworkIds(SMSLoginActivity.this);
                        for (PNList data : empmNetworkInfos) {
                            for (int i = 0; i < networkids.size(); i++) {
                                if (("" + networkids.get(i)).equals(data.getMxAppid())) {
                                    emiNetworkInfo = data;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (emiNetworkInfo == null)
                        emiNetworkInfo = empmNetworkInfos.get(0);

                    BookInit.getInstance().setPortalId(emiNetworkInfo.getPortalId());
                    BookInit.getInstance().setPortalName(emiNetworkInfo.getPortalName());
                    BookInit.getInstance().setEmi_network_id(emiNetworkInfo.getMxNetworkId());
                    BookInit.getInstance().setMx_appid(emiNetworkInfo.getMxAppid());
                    BookInit.getInstance().setNetwork_name(emiNetworkInfo.getNetworkName());
                    BookInit.getInstance().setNetwork_code(emiNetworkInfo.getNetworkCode());
                }
                netWorkManager.logBehaviorAdd(SMSLoginActivity.this, SMSLoginActivity.this, "logBehaviorSuc",
                        LogManagerEnum.APP_MOBILE_LOGIN.functionCode, "登录成功", INetWorkManager.State.SUCCESS, "EMI_Login_EMI",
                        PreferenceUtils.getImUrl(), OAConText.getInstance(SMSLoginActivity.this).login_name);

                netWorkManager.logFunactionFinsh(SMSLoginActivity.this, SMSLoginActivity.this, "loginfinshFail",
                        LogManagerEnum.APP_MOBILE_LOGIN.functionCode, "登录成功", INetWorkManager.State.SUCCESS);
                LogManagerEnum.APP_MOBILE_LOGIN.functionId = "";
                mxSuccessServiceIntent = new Intent(SMSLoginActivity.this, BookService.class);
                mxSuccessServiceIntent.putExtra("LoginName",
                        OAConText.getInstance(LorravanApplication.instance()).UserID);
                mxSuccessServiceIntent.putExtra("from", "login");
                startService(mxSuccessServiceIntent);
            }

            @Override
            public void onMXFail(String message) {
                // Failure is logged with the listener's message, but BookService is still started
                // below, so the sync runs even when this step fails.
                ConcreteLogin.getInstance().setType(1);
                netWorkManager.logBehaviorAdd(SMSLoginActivity.this, SMSLoginActivity.this, "logBehaviorSuc",
                        LogManagerEnum.APP_MOBILE_LOGIN.functionCode, message, INetWorkManager.State.FAIL, "EMI_Login_EMI",
                        PreferenceUtils.getImUrl(), OAConText.getInstance(SMSLoginActivity.this).login_name);
                netWorkManager.logFunactionFinsh(SMSLoginActivity.this, SMSLoginActivity.this, "loginfinshFail",
                        LogManagerEnum.APP_MOBILE_LOGIN.functionCode, message, INetWorkManager.State.FAIL);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (empmNetworkInfos != null && empmNetworkInfos.size() > 0) {
                    PNList emiNetworkInfo = null;
                    try {
                        ArrayList<?> networkids = ConcreteLogin.getInstance().getNetworkIds(SMSLoginActivity.this);
                        for (PNList data : empmNetworkInfos) {
                            for (int i = 0; i < networkids.size(); i++) {
                                if (("" + networkids.get(i)).equals(data.getMxAppid())) {
                                    emiNetworkInfo = data;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (emiNetworkInfo == null)
                        emiNetworkInfo = empmNetworkInfos.get(0);

                    BookInit.getInstance().setPortalId(emiNetworkInfo.getPortalId());
                    BookInit.getInstance().setPortalName(emiNetworkInfo.getPortalName());
                    BookInit.getInstance().setEmi_network_id(emiNetworkInfo.getMxNetworkId());
                    BookInit.getInstance().setMx_appid(emiNetworkInfo.getMxAppid());
                    BookInit.getInstance().setNetwork_name(emiNetworkInfo.getNetworkName());
                    BookInit.getInstance().setNetwork_code(emiNetworkInfo.getNetworkCode());

                }
                LogManagerEnum.APP_MOBILE_LOGIN.functionId = "";
                mxFailServiceIntent = new Intent(SMSLoginActivity.this, BookService.class);
                mxFailServiceIntent.putExtra("LoginName",
                        OAConText.getInstance(LorravanApplication.instance()).UserID);
                mxFailServiceIntent.putExtra("from", "login");
                startService(mxFailServiceIntent);

            }
        });
        // Starts the preparation that later fires onMXSuccess or onMXFail, passing the APPFTT flag
        // read from application preferences.
        concreteLogin.prepareResource(this, PreferenceUtils.isAPPFTT(getApplicationContext()));
        new SecuritySharedPreference(this, "system_preference", MODE_PRIVATE);
    }

}
