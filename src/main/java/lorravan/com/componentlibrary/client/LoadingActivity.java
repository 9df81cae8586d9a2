/*
 * Startup screen that decides how the user is signed in, then hands off to the login screen, a
 * lock screen or the main tabs. onCreate registers listeners and calls checkPermission, which
 * leads to continuAfterPermission. From there, a remembered name with a stored SSO token leads to
 * a token login; a remembered name without a token leads to one-key phone login (initChuanglanSDK,
 * startChuanglanPreInit, startChuanglanAuthorityPage, dataProcessing, loginEmpmBySIMToken); no
 * remembered name shows the privacy dialog first. Each server login stores tokens, tenants and
 * portal data in PreferenceUtils and the BookInit singleton, then calls LoginMX, whose success
 * posts loginMXKit to the main thread. The latest parsed response stays in loginResult for those
 * later listeners, and many failure branches end in goLoginActivity.
 */
package lorravan.com.componentlibrary.client;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;
import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.google.gson.Gson;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.addressbook.InitWebView;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.broadcastReceiver.MyBroadcastReceiver;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;
import lorravan.com.componentlibrary.client.util.BadgeUtil;
import lorravan.com.componentlibrary.client.util.ConfigStyleUtil;
import lorravan.com.componentlibrary.client.util.ConfigUtils;
import lorravan.com.componentlibrary.client.util.DataProcessUtils;
import lorravan.com.componentlibrary.client.util.NetworkMgsUtils;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.entity.ApcUserdefinePortal;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.entity.EmpPortal;
import lorravan.com.componentlibrary.entity.PNList;
import lorravan.com.componentlibrary.listener.CallBackSuccess;
import lorravan.com.componentlibrary.listener.ICallLoginMXListener;
import lorravan.com.componentlibrary.listener.ObserverCallBack;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.activity.ZWLoginActivity;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.proxy.myenum.HomePageStyleEnum;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.service.BookService;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.Network;
import lorravan.com.componentlibrary.ui.login.data.logindata.CisAccountList;
import lorravan.com.componentlibrary.ui.login.data.logindata.LoginEntity;
import lorravan.com.componentlibrary.ui.login.data.logindata.LoginInfo;
import lorravan.com.componentlibrary.ui.login.data.logindata.QKTenantList;
import lorravan.com.componentlibrary.unit.CacheActivity;
import lorravan.com.componentlibrary.unit.DesUtil;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.HTActivityUnit;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.SecuritySharedPreference;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtils;
import lorravan.com.componentlibrary.video.utils.DisplayUtils;
import lorravan.com.qike.dialog.EasyDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 启动加载页
 */
public class LoadingActivity extends BaseFragmentActivity implements CallBackSuccess, ObserverCallBackType {
    /**
     * Application id passed to OneKeyLoginManager.init, put into the parameter map that
     * dataProcessing signs, and passed to each GenAuthnHelper call in onRequestPermissionsResult.
     */
    public static final String APP_ID = "YOUR_APP_ID";
    /**
     * Key paired with APP_ID: handed to DataProcessUtils.getSign in dataProcessing and to the
     * GenAuthnHelper calls.
     */
    public static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * Builder and dialog for the logout conflict notice; easyDialog is a field so that the click
     * lambdas, built before create(), can dismiss it later.
     */
    private EasyDialog.Builder builder;
    private EasyDialog easyDialog;
    /**
     * Logging proxy assigned in continuAfterPermission after its network check; the MX listeners
     * and the login failure callbacks log through it.
     */
    private INetWorkManager netWorkManager;

    private void showConflict() {
        // The notice appears only when the launching intent carries my_logout=true; it is called
        // after the auth page reports opening and after a failed pre-fetch, and both of its
        // buttons only dismiss it.
        boolean istag = getIntent().getBooleanExtra("my_logout", false);
        if (istag) {
            //二次确认
            builder = new EasyDialog.Builder(LoadingActivity.this);
            builder.setContentView(R.layout.dialog_user_conflict).addCustomAnimation(Gravity.CENTER, false).setCancelable(true).setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).setOnClickListener(R.id.iv_cancel, v -> easyDialog.dismiss()).setOnClickListener(R.id.tv_confirm, v -> easyDialog.dismiss()).setOnCancelListener(dialog -> {
            }).setOnDismissListener(dialog -> {
            });
            // The click lambdas read easyDialog only when clicked, by which time this assignment
            // has already happened.
            easyDialog = builder.create();
            easyDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Formats the current moment in the device's default time zone with the pattern yyyy-MM-dd
     * HH:mm:ss for the step logs; a new formatter is built on each call, so no formatter instance
     * is shared between callers.
     */
    public static String getCurrentTime() {
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(now);
    }

    private void initChuanglanSDK() {
        // time1 is stamped before init so the callback can log the init cost; the same difference
        // is stored in NetworkMgsUtils.INIT_COST_TIME.
        time1 = System.currentTimeMillis();
        OneKeyLoginManager.getInstance().init(getApplicationContext(), APP_ID, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                long time3 = System.currentTimeMillis();
                NetworkMgsUtils.INIT_COST_TIME = time3 - time1;
                // 1022 is the only code this branch logs as success; any other code sends the user
                // to LoginActivity and finishes this screen.
                if (code == 1022) {
                    Log.i(TAG, "初始化步骤：\n开始时间:" + getCurrentTime() + "\n耗时:" + (time3 - time1) + "ms" + "\n日志:code=" + code + "result=" + "初始化成功" + "\n");
                } else {
                    Log.i(TAG, "初始化步骤：\n开始时间:" + getCurrentTime() + "\n耗时:" + (time3 - time1) + "ms" + "\n日志:code=" + code + "result=" + "初始化失败" + "\n");
                    goLoginActivity();
                }
            }
        });
    }

    /**
     * Step timestamps: time1 for SDK init, time2 for the phone-info pre-fetch, startTime for the
     * request to open the auth page and loginTime for the moment the page reported opening. Each
     * duration is computed and logged when the matching callback arrives.
     */
    private long time1;
    private long time2;
    private long startTime;
    private long loginTime;

    /**
     * 预取号
     */
    public void startChuanglanPreInit() {
        // time2 marks the start of the pre-fetch; the callback stores the elapsed milliseconds in
        // NetworkMgsUtils.PRE_COST_TIME.
        time2 = System.currentTimeMillis();
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                long time4 = System.currentTimeMillis();
                NetworkMgsUtils.PRE_COST_TIME = time4 - time2;
                if (code == 1022) {
                    Log.i(TAG, "预取号步骤：\n开始时间:" + getCurrentTime() + "\n耗时:" + (time4 - time2) + "ms" + "\n日志:code=" + code + "result=" + "预取号成功" + "\n");
                    // The first-install flag is cleared before the delayed post, so only the first
                    // successful pre-fetch after install waits 1000 ms before opening the
                    // authorization page; every later run opens it at once.
                    if (PreferenceUtils.isFirstInstall(LoadingActivity.this)) {
                        PreferenceUtils.setFirstInstall(LoadingActivity.this, false);
                        //首次安装时延时拉起授权页
                        Handler mDelayDialogHandler = new Handler();
                        mDelayDialogHandler.postDelayed(new Runnable() {
                            public void run() {
                                startChuanglanAuthorityPage();
                            }
                        }, 1000);
                    } else {
                        startChuanglanAuthorityPage();
                    }
                } else {

                    Log.i(TAG, "预取号步骤：\n开始时间:" + getCurrentTime() + "\n耗时:" + (time4 - time2) + "ms" + "\n日志:code=" + code + "result=" + "预取号失败" + result + "\n");
                    // A failed pre-fetch falls back to LoginActivity, then checks whether the
                    // launching intent asks for the logout notice.
                    goLoginActivity();
                    showConflict();
                }
            }
        });
    }

    /**
     * Common exit to the password login screen; finishing removes this startup screen from the
     * back stack.
     */
    private void goLoginActivity() {
        startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
        LoadingActivity.this.finish();
    }

    /**
     * 拉起授权页
     */
    public void startChuanglanAuthorityPage() {
        // The theme from ConfigUtils.getCConfig is set before openLoginAuth so the page opens with
        // that layout.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getCConfig(LoadingActivity.this));
        startTime = System.currentTimeMillis();
        // Two listeners: the first reports whether the page opened, stamps loginTime and may show
        // the logout notice; the second fires when the user acts on the page and hands code and
        // result to dataProcessing.
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                long time5 = System.currentTimeMillis();
                // loginTime is the base for the click-step duration that the second listener logs.
                loginTime = System.currentTimeMillis();
                Log.i(TAG, "拉起授权页步骤：\n开始时间:" + getCurrentTime() + "\n耗时:" + (time5 - startTime) + "ms" + "\n日志:code=" + code + "result=" + result + "\n");
                // Runs after every open attempt, whatever the code.
                showConflict();
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                long time6 = System.currentTimeMillis();
                Log.i(TAG, "点击一键登录步骤：\n开始时间:" + getCurrentTime() + "\n耗时:" + (time6 - loginTime) + "ms" + "\n日志:code=" + code + "\n");
                //数据处理
                dataProcessing(code, result);
            }
        });
    }

    /**
     * 处理一键登录结果，成功时用取得的 token 登录
     */
    private void dataProcessing(int code, String result) {
        Log.e("VVV", "拉起授权页code=" + code);
        // The SDK's auth page is closed and its listeners removed for every result code, before
        // the code is checked.
        OneKeyLoginManager.getInstance().finishAuthActivity();
        OneKeyLoginManager.getInstance().removeAllListener();
        // Only code 1000 goes on to the server login; the result is parsed as JSON and read for
        // its token field.
        if (code == 1000) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The lowercased package signature is split into characters 0–15 and everything
                // from 16 on, and the two parts are passed to aesEncrypt. A signature shorter than
                // 16 characters throws here, and the catch below ends the method without any
                // server request.
                String sign = DataProcessUtils.getPackageSign(getApplicationContext()).toLowerCase();
                // optString returns an empty string when the token key is absent, and that value
                // is what gets sent on.
                String token = jsonObject.optString("token");
                String keyKey = sign.substring(0, 16);
                String keyValue = sign.substring(16);
                long timestamps = System.currentTimeMillis();
                // The current time in milliseconds, as a decimal string, is passed to aesEncrypt
                // and stored under timestamp, next to token and appId, before
                // DataProcessUtils.getSign is called with APP_KEY.
                String jiamiTimestamps = DataProcessUtils.aesEncrypt(timestamps + "", keyKey, keyValue);
                Map<String, String> maps = new HashMap<>();
                maps.put("token", token);
                maps.put("appId", APP_ID);
                maps.put("timestamp", jiamiTimestamps);
                DataProcessUtils.getSign(maps, APP_KEY);
                // The server login receives the token exactly as read from the SDK result.
                loginEmpmBySIMToken(token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Log tag used by the one-key step logs.
     */
    protected String TAG = "LoginActivity";

    /**
     * Boolean intent extra read by loginMXKit. True selects the branch that sets RESULT_OK and
     * finishes; false selects the branch that starts BookService.
     */
    public static final String LAUNCH_TYPE_SSO_LOGIN = "sso_login";
    // 单点登录时，传递的用户名的key
    public static final String SSO_LOGIN_USERNAME_KEY = "sso_username";
    // 单点登录时，传递的用户密码的key
    public static final String SSO_LOGIN_PASSWORD_KEY = "sso_password";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusQK(LoadingActivity.this);
        setContentView(R.layout.system_loading);
        LorravanApplication.isAdvShow = true;
        EventBus.getDefault().register(this);
        // The AddressFragment broadcast receiver is skipped for one manufacturer (compared
        // case-insensitively) and registered on every other. onDestroy unregisters only a non-null
        // receiver, which keeps registration and removal in step.
        if (!"huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            myBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter filter = new IntentFilter("lorravan.com.componentlibrary.fragment.AddressFragment");
            // Only broadcasts whose action is exactly this string reach MyBroadcastReceiver.
            registerReceiver(myBroadcastReceiver, filter);
        }
        CacheActivity.addActivity(this);
        // 判断是否是第一次加载
        if (TextUtils.equals(PreferenceUtils.getLastTime(), "1999-01-01 00:00:00")) {
            LorravanApplication.setBackGroundUpdate(false);
        } else {
            LorravanApplication.setBackGroundUpdate(true);
        }
        // Read before any login runs, so loginEmpmBySIMToken can later tell whether the account
        // that signs in differs from the previous one.
        lastLoginName = PreferenceUtils.getLastSuccessName(this);
        // An intent action of finish tells the currently registered success listener to finish and
        // then clears it. Any other action, or none, makes this activity the listener, so
        // sysUserSuccess and setProgressbar reach it.
        if (getIntent().getAction() != null && !"".equals(getIntent().getAction())) {
            if (getIntent().getAction().equals("finish")) {
                ComponentInit.getInstance().getSuccess().setProgressbar("finish");
                ComponentInit.getInstance().setSuccess(null);
            } else {
                ComponentInit.getInstance().setSuccess(this);
            }
        } else {
            ComponentInit.getInstance().setSuccess(this);
        }
        // Portal state from an earlier session is cleared before the login flow rebuilds it.
        BookInit.getInstance().setmApcUserdefinePortal(null);
        BookInit.getInstance().setSdCardPath(CommonSettings.DEFAULT_DOCFILE_CACHE_FOLDER);

        // Entry into the permission check, which leads to continuAfterPermission once nothing is
        // missing.
        checkPermission();
    }

    /**
     * Result code handed to setResult when the SSO branch of loginMXKit succeeds.
     */
    private int resultCode = 0;
    /**
     * versionName of the installed package, filled in by continuAfterPermission.
     */
    public String versionCode = "";

    /**
     * SSO credentials; continuAfterPermission overwrites them from the launching intent's extras,
     * and loginMXKit passes them to ConcreteLogin.loading.
     */
    private String ssoUsername = "";
    private String ssoPassword = "";
    private MyBroadcastReceiver myBroadcastReceiver;

    private void showYinsiDialog() {
        // Consent dialog shown when no login name is remembered. It cannot be dismissed by touch:
        // confirm dismisses it and starts SDK init plus pre-fetch, while the cancel button or a
        // cancel event finishes the activity.
        EasyDialog.Builder builder = new EasyDialog.Builder(LoadingActivity.this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_yinsi, null);
        TextView tv_content = view.findViewById(R.id.tv_content);
        // The span indices below depend on this exact text: 《隐私政策》 occupies characters 25–30 and
        // 《服务协议》 occupies 31–36 of the 37-character string. Changing the wording means recomputing
        // 25, 31 and 37.
        SpannableStringBuilder string = new SpannableStringBuilder("为了更好地保障您的合法权益，请您阅读并同意以下协议《隐私政策》《服务协议》");
        //着色
        string.setSpan(
                new ForegroundColorSpan(Color.parseColor("#809DD5")),// 前颜色
                25,// 开始位置
                31,// 结束位置
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        string.setSpan(
                new ForegroundColorSpan(Color.parseColor("#809DD5")),// 前颜色
                31,// 开始位置
                37,// 结束位置
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // White background across the whole text, from 0 to 37.
        string.setSpan(new BackgroundColorSpan(Color.WHITE), 0, 37, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Each link range gets its own TextClick; flag 0 opens the privacy policy page and flag 1
        // opens the service agreement.
        string.setSpan(new TextClick(0), 25,
                31,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        string.setSpan(new TextClick(1), 31,
                37,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        //必须设置链接才能进行点击操作，不然不起作用
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        // The movement method set just above is what lets taps on the clickable spans reach
        // TextClick.onClick.
        tv_content.setText(string);
        // Width is fixed at 300 dp and height wraps the content. Confirm runs init before
        // pre-fetch, in the same order continuAfterPermission uses.
        builder.setContentView(view).addCustomAnimation(Gravity.CENTER, false).setText(R.id.tv_title, "服务协议及隐私保护").setCancelable(false).setWidthAndHeight(DisplayUtils.dp2px(LoadingActivity.this, 300), ViewGroup.LayoutParams.WRAP_CONTENT).setOnClickListener(R.id.tv_confirm, v -> {
            easyDialogyinsi.dismiss();
            initChuanglanSDK();
            startChuanglanPreInit();
        }).setOnClickListener(R.id.tv_cancelno, v -> finish()).setOnCancelListener(dialog -> finish()).setOnDismissListener(dialog -> {
        });
        easyDialogyinsi = builder.create();
        easyDialogyinsi.show();
    }

    /**
     * Time of the last Back press, 0 until the first press; TIME_INTERVAL is the 2000 ms window
     * for a second press.
     */
    private long backPressedTime = 0;
    private static final int TIME_INTERVAL = 2000;

    @Override
    public void onBackPressed() {

        // Exit needs two presses within 2000 ms. On the first press, 0 + 2000 is far below the
        // current time, so only the toast shows. A press at t and another at t + 1500 gives t +
        // 2000 > t + 1500, so the app exits; a second press at t + 2500 only toasts again.
        if (backPressedTime + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            // After the normal Back handling, this package's background processes are killed and,
            // on API 21 and later, the task is also removed from recents.
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            final String packageName = getPackageName();
            am.killBackgroundProcesses(packageName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            }
        } else {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
        }
        // Stamped after every press, including the one that exits, so the window always counts
        // from the latest press.
        backPressedTime = System.currentTimeMillis();
    }

    private String lastLoginName;


    /**
     * Clickable span for the two agreement links in the consent dialog; flag selects which page
     * InitWebView loads.
     */
    private class TextClick extends ClickableSpan {
        int flag;

        TextClick(int flag) {
            this.flag = flag;
        }

        /**
         * Drops the default link underline; the rest of the paint setup comes from the spans.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            //去掉下划线
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            // 点击的回调
            if (flag == 0) {
                // Both branches pass the same four keys to InitWebView and differ only in url and
                // appShortName; com_active_navigation_show is 0 and appCode is login in both.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("url", "https://policy.example/policymf");
                params.put("com_active_navigation_show", "0");
                params.put("appShortName", "隐私政策");
                params.put("appCode", "login");
                HTActivityUnit.switchTo(LoadingActivity.this, InitWebView.class, params);
            } else if (flag == 1) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("url", "https://policy.example/protocalmf");
                params.put("com_active_navigation_show", "0");
                params.put("appShortName", "服务协议");
                params.put("appCode", "login");
                HTActivityUnit.switchTo(LoadingActivity.this, InitWebView.class, params);
            }
        }
    }

    /**
     * EventBus handler run on the main thread: a ClassEvent whose msg is goLogin sends the user to
     * LoginActivity. Registration is done in onCreate and undone in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStringEvent(ClassEvent event) {
        if (event.msg.equals("goLogin")) {
            goLoginActivity();
        }
    }

    /**
     * Static so that the click lambdas built before create() can still reach the consent and
     * settings dialogs.
     */
    private static EasyDialog easyDialogyinsi;
    private static EasyDialog easyDialogSetting;

    /**
     * 登录 MX 组件
     **/
    private void loginMXKit() {
        // The SSO flag comes from the launching intent. The listener chosen below must be
        // installed before con_login.loading at the end, because that call reports its outcome
        // through it.
        boolean from_sso = getIntent().getBooleanExtra(LAUNCH_TYPE_SSO_LOGIN, false);
        ConcreteLogin con_login = ConcreteLogin.getInstance();
        if (from_sso) {
            Log.i("loginMXKit", "loginMXKit: sso_login");
            // The SSO branch resets the app badge count before logging in.
            BadgeUtil.resetBadgeCount(this);
            con_login.setICallLoginMXListener(new ICallLoginMXListener() {
                @Override
                public void onMXSuccess() {
                    // SSO success returns RESULT_OK to the caller, logs through netWorkManager and
                    // finishes; the finish log takes its message from loginResult, the last parsed
                    // login response.
                    resultCode = RESULT_OK;
                    setResult(resultCode);
                    netWorkManager.logBehaviorAdd(LoadingActivity.this, LoadingActivity.this, "logBehaviorSuc", LogManagerEnum.APP_MOBILE_LOGIN.functionCode, "登录成功", INetWorkManager.State.SUCCESS, "EMI_Login_EMI", PreferenceUtils.getImUrl(), OAConText.getInstance(LoadingActivity.this).login_name);
                    netWorkManager.logFunactionFinsh(LoadingActivity.this, LoadingActivity.this, "loginfinshSuccess", LogManagerEnum.APP_MOBILE_LOGIN.functionCode, loginResult.message, INetWorkManager.State.SUCCESS);
                    LoadingActivity.this.finish();
                }

                @Override
                public void onMXFail(String message) {
                    if (!TextUtils.isEmpty(message)) {
                        Utils.toast(LoadingActivity.this, message, Toast.LENGTH_SHORT);
                    }
                    // SSO failure shows the message when it is non-empty, opens LoginActivity,
                    // logs the outcome and finishes.
                    Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    netWorkManager.logBehaviorAdd(LoadingActivity.this, LoadingActivity.this, "logBehaviorSuc", LogManagerEnum.APP_MOBILE_LOGIN.functionCode, message, INetWorkManager.State.SUCCESS, "EMI_Login_EMI", PreferenceUtils.getImUrl(), OAConText.getInstance(LoadingActivity.this).login_name);
                    netWorkManager.logFunactionFinsh(LoadingActivity.this, LoadingActivity.this, "loginfinshFail", LogManagerEnum.APP_MOBILE_LOGIN.functionCode, loginResult.message, INetWorkManager.State.FAIL);
                    LoadingActivity.this.finish();
                }
            });
        } else {
            Log.i("loginMXKit", "loginMXKit: not sso_login");
            try {

                con_login.setICallLoginMXListener(new ICallLoginMXListener() {
                    @Override
                    public void onMXSuccess() {
                        Log.e("LoadingMX", "Loading _onMXSuccess: ");

                        // In the non-SSO branch, both outcomes start BookService with the current
                        // UserID and from=login. The intent is kept in bookServiceIntent so that
                        // onDestroy can stop the service.
                        bookServiceIntent = new Intent(LoadingActivity.this, BookService.class);
                        bookServiceIntent.putExtra("LoginName", OAConText.getInstance(LorravanApplication.instance()).UserID);
                        bookServiceIntent.putExtra("from", "login");
                        startService(bookServiceIntent);
                        netWorkManager.logFunactionFinsh(LoadingActivity.this, LoadingActivity.this, "loginfinshSuccess", LogManagerEnum.APP_MOBILE_LOGIN.functionCode, loginResult.message, INetWorkManager.State.SUCCESS);
                    }

                    @Override
                    public void onMXFail(String message) {
                        Log.e("LoadingMX", "Loading _fail: ");

                        bookServiceIntent = new Intent(LoadingActivity.this, BookService.class);
                        bookServiceIntent.putExtra("LoginName", OAConText.getInstance(LorravanApplication.instance()).UserID);
                        bookServiceIntent.putExtra("from", "login");
                        startService(bookServiceIntent);
                        netWorkManager.logFunactionFinsh(LoadingActivity.this, LoadingActivity.this, "loginfinshSuccess", LogManagerEnum.APP_MOBILE_LOGIN.functionCode, loginResult.message, INetWorkManager.State.SUCCESS);
                    }
                });
            } catch (Exception exc) {
                goLoginActivity();
            }

        }
        // Starts the MX login with the SSO credentials (null when the launch carried no such
        // extras); the listener set above receives the result.
        con_login.loading(LoadingActivity.this, ssoUsername, ssoPassword, from_sso);
    }

    private void launchApp() {
        // Nothing is started when no login name is stored, so this screen stays open. Otherwise
        // the lock choice runs in order: an enabled and initialised gesture password forces
        // GesturePasswordActivity, else an initialised ZW gesture password opens ZWLoginActivity
        // in background mode, else the main tabs open directly.
        if (!TextUtils.isEmpty(PreferenceUtils.getLoginName(LoadingActivity.this))) {
            Intent intent;
            // Both gesture checks are keyed by the stored login name, which is read again for each
            // check.
            if (PreferenceUtils.isGesturePwdEnable(LoadingActivity.this, PreferenceUtils.getLoginName(LoadingActivity.this)) && PreferenceUtils.isInitGesturePwd(LoadingActivity.this, PreferenceUtils.getLoginName(LoadingActivity.this))) {
                intent = new Intent(LoadingActivity.this, GesturePasswordActivity.class);
                intent.putExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY, MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE);
            } else if (PreferenceUtils.isInitZWGesturePwd(LoadingActivity.this, PreferenceUtils.getLoginName(LoadingActivity.this))) {
                intent = new Intent(LoadingActivity.this, ZWLoginActivity.class);
                intent.putExtra("login", true);
                intent.putExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY,
                        MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            } else {
                intent = new Intent(LoadingActivity.this, ClientTabActivity.class);
                // The logout flag is cleared only on the direct path to the tabs.
                LorravanApplication.isLoginoutEvent = false;
            }
            startActivity(intent);
            finish();
        }
    }


    /**
     * Used by loginEmpmBySIMToken to delete the stored portal data when a different account signs
     * in.
     */
    private AppliationCenterDao appCenterDao;

    /************权限 *****************/
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE_IMPLICIT_LOGIN = 2000;
    /**
     * Request codes for the phone-state permission dialogs. onRequestPermissionsResult maps each
     * one to a GenAuthnHelper call: 3000 to loginAuth, 2000 to mobileAuth and 1000 to
     * getPhoneInfo.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE_DISPLAY_LOGIN = 3000;
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE_PRE = 1000;
    /**
     * Codes passed to those GenAuthnHelper calls to tag their results.
     */
    private static final int CMCC_SDK_REQUEST_GET_PHONE_INFO_CODE = 1111;
    private static final int CMCC_SDK_REQUEST_MOBILE_AUTH_CODE = 2222;
    private static final int CMCC_SDK_REQUEST_TOKEN_VALIDATE_CODE = 4444;
    private static final int CMCC_SDK_REQUEST_LOGIN_AUTH_CODE = 3333;
    private static final int CMCC_SDK_REQUEST_PHONE_VALIDATE_CODE = 5555;
    private GenAuthnHelper mGenAuthnHelper;
    private String mResultString;
    private GenTokenListener mListener;
    private String mAccessToken;
    private static final int RESULT = 0x111;
    /**
     * Permissions still missing, cleared and rebuilt on each checkPermission call.
     */
    private List<String> mPermissionList = new ArrayList<>();
    GenAuthThemeConfig.Builder themeConfigBuilder;
    /**
     * Permissions that checkPermission asks for; with the array empty as declared, nothing is
     * found missing and the flow goes straight to continuAfterPermission.
     */
    private String[] permissions = {};


    /**
     * 权限检测
     */
    private void checkPermission() {
        //清空申请的没有通过的权限
        mPermissionList.clear();
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            // Only permissions that are not yet granted go into the list. They are all requested
            // together with code 321, and onRequestPermissionsResult handles the answer.
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                //添加还未授予的权限
                mPermissionList.add(permissions[i]);
            }
        }
        //申请权限
        if (!mPermissionList.isEmpty()) {
            //有权限没有通过，需要申请
            startRequestPermission(mPermissionList.toArray(new String[mPermissionList.size()]));
        } else {
            //权限都已经通过
            continuAfterPermission();
        }
    }

    /**
     * 跳转到应用系统的设置页面，引导用户开启应用权限
     */
    private void goToAppSetting() {
        // Opens this app's system details page. Request code 123 makes onActivityResult run
        // checkPermission again when the user comes back.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //requestCode==123  从应用系统的设置页面返回后回调的请求码
        if (requestCode == 123) {
            //再次检查权限
            checkPermission();
        } else if (requestCode == 10086) {
            // Request code 10086 restarts SDK init and the phone-info pre-fetch, in the same order
            // as the other callers.
            initChuanglanSDK();
            startChuanglanPreInit();
        }
        // The base handler runs after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    ///弹窗去应用设置页面
    private void showDialogTipUserGoToAppSettting(String strPermission) {
        // Permission prompt that can only lead to settings: it is not cancelable and its cancel
        // button is hidden. Confirm opens settings, then dismisses; a cancel event finishes the
        // activity.
        EasyDialog.Builder builder = new EasyDialog.Builder(LoadingActivity.this);
        builder.setContentView(R.layout.dialog_warm_tip).addCustomAnimation(Gravity.CENTER, false).setText(R.id.tv_title, "权限提示").setText(R.id.tv_content, "请在应用设置权限管理中，开启[" + getResources().getString(R.string.app_name) + "]应用的：" + strPermission + "权限。").
                        setText(R.id.tv_confirm, "立即前往").setCancelable(false).setWidthAndHeight(DisplayUtils.dp2px(LoadingActivity.this, 300), ViewGroup.LayoutParams.WRAP_CONTENT).setOnClickListener(R.id.tv_confirm, v -> {
            goToAppSetting();
            easyDialogSetting.dismiss();
        }).setOnCancelListener(dialog -> finish()).setOnDismissListener(dialog -> {
        });
        easyDialogSetting = builder.create();
        // getView is used after create(), so the cancel button is hidden on the built dialog
        // rather than through the builder.
        easyDialogSetting.getView(R.id.tv_cancel).setVisibility(View.GONE);
        easyDialogSetting.show();

    }

    /**
     * Maps a permission to the label shown in the settings prompt. Storage and phone permissions
     * get wording chosen per device manufacturer (compared case-insensitively), with a generic
     * label for any other manufacturer. Unlisted permissions return an empty string, which the
     * caller skips.
     */
    private String getDescString(String strPermission) {
        switch (strPermission) {
            case Manifest.permission.CAMERA:
                return "相机";
            case Manifest.permission.RECORD_AUDIO:
                return "麦克风";
            case Manifest.permission.CALL_PHONE:
                return "拨打电话";
            case Manifest.permission.READ_CALL_LOG:
                return "读取通话记录";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            // READ and WRITE storage share one label, so the caller's contains check lists it only
            // once.
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                if (DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("HUAWEI") || DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("HONOR")) {
                    return "媒体和文件访问";
                } else if (DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("XIAOMI") || DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("REDMI")) {
                    return "文件和文档";
                } else if (DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("OPPO")) {
                    return "文件和文档";
                } else if (DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("VIVO")) {
                    return "存储";
                }
                return "存储访问";
            case Manifest.permission.READ_PHONE_NUMBERS:
                if (DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("HUAWEI") || DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("HONOR")) {
                    return "读取移动网络信息";
                } else if (DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("XIAOMI") || DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("REDMI")) {
                    return "获取手机信息";
                } else if (DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("OPPO")) {
                    return "读取本机号码";
                } else if (DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("VIVO")) {
                    return "访问设备状态";
                }
                return "读取电话信息";
            case Manifest.permission.READ_PHONE_STATE:
                if (DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("HUAWEI") || DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("HONOR")) {
                    return "读取通话状态和移动网络信息";
                } else if (DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("XIAOMI") || DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("REDMI")) {
                    return "获取手机信息";
                } else if (DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("OPPO")) {
                    return "读取通话状态";
                } else if (DeviceUtils.getDeviceManufacturer().toString().equalsIgnoreCase("VIVO")) {
                    return "访问设备状态";
                }
                return "电话状态";
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return "定位";
            default:
                return "";
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //权限请求的结果，第二个参数是请求的权限，授权结果存储在第三个
        Log.i("LOADING", "onRequestPermissionsResult");
        try {
            // Exceptions from the base handler are swallowed so that the request-code dispatch
            // below still runs.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Records when a permission result arrived, whatever the request code.
        SpUtils.putLong("phoneTimes", System.currentTimeMillis());

        // Codes 3000, 2000 and 1000 continue the matching GenAuthnHelper call with APP_ID and
        // APP_KEY. Code 321 is the batch request from startRequestPermission, and any other code
        // is ignored.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_PHONE_STATE_DISPLAY_LOGIN:
                mGenAuthnHelper.loginAuth(APP_ID, APP_KEY, mListener, CMCC_SDK_REQUEST_LOGIN_AUTH_CODE);
                break;
            case PERMISSIONS_REQUEST_READ_PHONE_STATE_IMPLICIT_LOGIN:
                mGenAuthnHelper.mobileAuth(APP_ID, APP_KEY, mListener, CMCC_SDK_REQUEST_MOBILE_AUTH_CODE);
                break;
            case PERMISSIONS_REQUEST_READ_PHONE_STATE_PRE:
                mGenAuthnHelper.getPhoneInfo(APP_ID, APP_KEY, mListener, CMCC_SDK_REQUEST_GET_PHONE_INFO_CODE);
                break;
            case 321:
                // Below API 23, or when grantResults is empty, nothing else runs for 321 and
                // startup does not continue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 有被拒绝且勾选了不再提示的权限时 flag 为 false
                    boolean flag = true;
                    int index = 0;
                    if (grantResults.length > 0) {
                        String descriptions = "";
                        // flag turns false at the first denied permission for which no rationale
                        // would be shown, and stays false. Each denied permission adds its
                        // non-empty label once, followed by 、, and index counts the denials.
                        // Example: denied CAMERA and RECORD_AUDIO build 相机、麦克风、 with index 2. If
                        // flag ended false, the trailing 、 is cut off and the settings prompt
                        // shows 相机、麦克风.
                        for (int i = 0; i < grantResults.length; i++) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                if (flag && shouldShowRequestPermissionRationale(permissions[i])) {
                                    flag = true;
                                } else {
                                    flag = false;
                                }
                                String strDes = getDescString(permissions[i]);
                                if (!TextUtils.isEmpty(strDes) && !descriptions.contains(strDes)) {
                                    descriptions += strDes + "、";
                                }
                                index++;
                            }
                        }
                        //是否有被拒绝 并 被勾选不再提示
                        if (index > 0 && !flag) {
                            //跳转到设置页面
                            showDialogTipUserGoToAppSettting(descriptions.substring(0, descriptions.length() - 1));
                        } else {
                            // Reached when nothing was denied, or when every denied permission can
                            // still be asked for again; in both cases startup continues.
                            continuAfterPermission();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void continuAfterPermission() {
        // Without a network, the stored password in system_preference is blanked and the user goes
        // to LoginActivity; nothing below runs.
        if (!Network.checkNetWork(LoadingActivity.this)) {
            Toast.makeText(LoadingActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
            SecuritySharedPreference prefs = new SecuritySharedPreference(LoadingActivity.this, "system_preference", MODE_PRIVATE);
            prefs.edit().putString("password", "").apply();
            startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
            LoadingActivity.this.finish();
            return;
        }
        // When DBCipherManager reports the database exists, the last sync time is reset to the
        // value onCreate checks for.
        if (DBCipherManager.isDBexists(LoadingActivity.this)) {
            PreferenceUtils.saveLastTime("1999-01-01 00:00:00");
        }
        // Repeats the resets from onCreate, so this path also starts with no portal and with this
        // activity as the success listener.
        BookInit.getInstance().setmApcUserdefinePortal(null);
        ComponentInit.getInstance().setSuccess(this);
        BookInit.getInstance().setSdCardPath(CommonSettings.DEFAULT_DOCFILE_CACHE_FOLDER);
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so a non-SSO launch replaces the empty
        // defaults with null.
        ssoUsername = intent.getStringExtra(SSO_LOGIN_USERNAME_KEY);
        ssoPassword = intent.getStringExtra(SSO_LOGIN_PASSWORD_KEY);
        // 获取当前应用的版本号
        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            // The package's versionName is read for versionCode; a lookup failure is only printed.
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = info.versionName;
        // The logging proxy is created here, before any branch that can reach the login callbacks.
        netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
        //如果本地存在保存的有效token,则自动登录
        String loginName = PreferenceUtils.getLastSuccessName(LoadingActivity.this);
        new SecuritySharedPreference(LoadingActivity.this, "system_preference", MODE_PRIVATE);
        if (loginName != null && !loginName.equals("")) {
            String accessToken = PreferenceUtils.getssoToken();
            if (!accessToken.equals("")) {
                netWorkManager.logFunactionStart(LoadingActivity.this, LoadingActivity.this, "loginEmpmByToken", LogManagerEnum.APP_MOBILE_LOGIN.functionCode);
            } else {
                initChuanglanSDK();
                startChuanglanPreInit();
            }
        } else {
            showYinsiDialog();
        }
        // One second later, a toast warns when the SD card is unavailable; this runs whichever
        // route was taken above.
        Handler mDelayDialogHandler = new Handler();
        mDelayDialogHandler.postDelayed(new Runnable() {
            public void run() {
                if (!Utils.sdcardAvailable()) {
                    Utils.toast(LoadingActivity.this, R.string.init_error_no_sdcard, Toast.LENGTH_SHORT);
                }
            }
        }, 1000);
    }

    /**
     * Every missing permission goes into a single request with code 321.
     */
    private void startRequestPermission(String[] strPermissions) {
        //申请权限
        ActivityCompat.requestPermissions(this, strPermissions, 321);
    }

    /**
     * Called when user data sync ends. With flag true, a portal id is required, otherwise the user
     * goes to LoginActivity. The portal styles from AppliationCenterDao feed BookInit,
     * HomePageStyleEnum and the text-size constant, then launchApp routes onward. Any exception is
     * only logged and leaves this screen open.
     */
    @Override
    public void sysUserSuccess(boolean flag) {
        Log.i("reLoadAPP", "reLoadAPPLoading");
        if (flag) {
            try {
                // An empty portal id after sync shows login_error_msg_portal and returns to
                // LoginActivity.
                if (TextUtils.isEmpty(BookInit.getInstance().getPortalId())) {
                    Toast.makeText(LoadingActivity.this, getResources().getString(R.string.login_error_msg_portal), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
                    LoadingActivity.this.finish();
                    return;
                }
                // The locally stored portal record supplies the apc, home, color and font styles
                // used below.
                EmpPortal empPortal = new AppliationCenterDao(this).getPortalId();
                ApcUserdefinePortal portal = new ApcUserdefinePortal();
                BookInit.getInstance().setApc_style(empPortal.apc_style);
                // 保存了首页的样式
                HomePageStyleEnum.saveHomePages(empPortal.home_style);
                portal.setUsing_home_style(empPortal.home_style);
                portal.setUsing_color_style(empPortal.color_style);
                BookInit.getInstance().setmApcUserdefinePortal(portal);
                float FONT_STYLE = 0.1f;
                float beishu = 1.0F;
                // Text scale = font_style × 0.1 + 1.0; for example, font_style 2 gives 1.2 and
                // font_style 0 gives 1.0.
                Constant.TEXTVIEWSIXE = (float) empPortal.font_style * FONT_STYLE + beishu;
                // The completion callback is empty, so nothing waits on the size change; launchApp
                // runs right after.
                ConfigStyleUtil.changeTextSize(LoadingActivity.this, false, new ConfigStyleUtil.FinishPortalSwitch() {
                    @Override
                    public void finishPortalSwitchActivity() {

                    }
                });
                launchApp();
            } catch (Exception exce) {
                Log.d("LoadingActivity", "社区不存在");
            }
        } else {
            // A failed sync shows a toast and returns to LoginActivity.
            ToastUtils.showToast(LoadingActivity.this, "数据同步失败");
            goLoginActivity();
        }
    }

    @Override
    public void setProgressbar(final String msg) {
        // Callers may be on any thread, so the check runs on the UI thread. Only the exact message
        // finish closes this activity; null or empty messages are ignored.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!TextUtils.isEmpty(msg)) {
                    if (msg.equals("finish"))
                        finish();
                }
            }
        });
    }

    @Override
    public void callbackMainUI(String msg) {

    }

    @Override
    public void notNetwork() {

    }

    /**
     * 处理返回登陆结果
     */
    @Override
    public void success(String resultValue, int requestType, String requestName) {
        // Only the request name loginEmpmByToken is handled. A stored login name of anonymous
        // selects the anonymous login, and any other name selects the SSO token login. Exceptions
        // are logged and leave the screen open.
        if ("loginEmpmByToken".equals(requestName)) {
            try {
                Log.e("LoadingActivity", "loginEmpm-begin");
                if (PreferenceUtils.getLoginName(LoadingActivity.this).equalsIgnoreCase("anonymous")) {
                    loginEmpmByanonymous();
                } else {
                    loginEmpmByToken();
                }


            } catch (Exception exce) {
                Log.e("LoadingActivity", "loginEmpm-failed:" + exce.getMessage());
            }
        }

    }

    /**
     * 处理请求异常
     */
    @Override
    public void fail(String failValue, int requestType, String requestName) {
        // Only a failed request named login clears the remembered name and goes to LoginActivity;
        // failures under other names are ignored.
        if ("login".equals(requestName)) {
            PreferenceUtils.resetLastSuccessName(LoadingActivity.this);
            goLoginActivity();
        }
    }

    public void loginEmpmByanonymous() {
        Log.e("loginEmpmByanonymous", "loginEmpm-begin");
        // Posts the fixed anonymous account, with its password encoded by DesUtil.encode, together
        // with the group corp id from OAConText, to logincontroller/login; the group corp id is
        // also stored in BookInit before the request goes out.
        LoginInfo postEntity = new LoginInfo();
        postEntity.loginName = "anonymous";
        postEntity.loginPassword = DesUtil.encode("YOUR_ANONYMOUS_PASSWORD", "YOUR_DES_KEY");
        postEntity.groupCorpId = OAConText.getInstance(LoadingActivity.this).group_corp_id;
        BookInit.getInstance().setGroup_corp_id(postEntity.groupCorpId);
        AnsynHttpRequest.requestByPostWithHeader(LoadingActivity.this, postEntity, ServerUrlConstant.SERVER_EMPAPI_URL() + "logincontroller/login", CHTTP.POSTWITHHEADER, new ObserverCallBack() {
            @Override
            public void success(String resultValue) {
                Log.i("login", "anonymous loginResult received");
                // Only a non-empty body whose first character is { is parsed. An empty string, an
                // array body or a body with leading whitespace goes straight to LoginActivity.
                if (resultValue != null && !resultValue.equals("") && !(resultValue.indexOf("{") != 0)) {
                    loginResult = com.alibaba.fastjson.JSONObject.parseObject(resultValue, LoginEntity.class);
                    // A response code of 200 with a non-null result is the only path that stores
                    // the session; any other code, or a missing result, sends the user to
                    // LoginActivity.
                    if (loginResult != null && loginResult.getCode() == 200) {
                        if (loginResult.getResult() != null) {
                            // Refresh token, SSO token and the last success name are saved as soon
                            // as a result arrives, before the user info and portal data.
                            PreferenceUtils.saveRefreshToken(loginResult.result.refreshToken);
                            PreferenceUtils.savessoToken(loginResult.result.ssoToken);
                            PreferenceUtils.saveLastSuccessName(LoadingActivity.this, loginResult.result.getLoginName());
                            String cisAccountId = "";
                            String cisDeptId = "";
                            String cisDeptName = "";
                            if (loginResult != null && loginResult.getResult() != null && loginResult.getResult().getCisAccountList() != null) {
                                // The full account list is saved as JSON and then scanned for
                                // applyType 1. The loop never breaks, so the last match wins: for
                                // types 0, 1, 1 the third entry supplies the ids. With no match,
                                // the account and department ids stay empty.
                                List<CisAccountList> logins = loginResult.getResult().getCisAccountList();
                                // 保存注册企业号列表
                                Gson gson = new Gson();
                                String accountList = gson.toJson(logins);//object类型转json字符串
                                PreferenceUtils.saveCisAccountList(accountList);
                                for (int i = 0; i < loginResult.getResult().getCisAccountList().size(); i++) {
                                    if (loginResult != null && loginResult.getResult() != null && loginResult.getResult().getCisAccountList() != null && loginResult.getResult().getCisAccountList().get(i).applyType.equals("1")) {
                                        cisAccountId = loginResult.getResult().getCisAccountList().get(i).cisAccountId;
                                        cisDeptName = loginResult.getResult().getCisAccountList().get(i).cisDeptName;
                                        cisDeptId = loginResult.getResult().getCisAccountList().get(i).cisDeptId;
                                    }
                                }
                            }
                            // 保存用户信息
                            PreferenceUtils.saveUserInfo(LoadingActivity.this,
                                    loginResult.getResult().getUserName(),
                                    loginResult.getResult().getUserId(),
                                    cisAccountId,
                                    loginResult.getResult().getUserName(),
                                    cisDeptId,
                                    cisDeptName,
                                    loginResult.getResult().getIsEMIUser(),
                                    loginResult.getResult().getGroupCorpId(),
                                    loginResult.getResult().getLoginName(),
                                    loginResult.getResult().getSsoToken());
                            // The group corp id from the response replaces the one that was sent
                            // in the request.
                            BookInit.getInstance().setGroup_corp_id(loginResult.getResult().getGroupCorpId());
                            LorravanApplication.isLoginoutEvent = false;

                            ConcreteLogin con_login = ConcreteLogin.getInstance();
                            // Type 1 is set on the shared ConcreteLogin here; LoginMX sets it
                            // again.
                            con_login.setType(1);
                            // 判断是否是第一次加载
                            if (DBCipherManager.isDBexists(LoadingActivity.this)) {
                                PreferenceUtils.saveLastTime("1999-01-01 00:00:00");
                                PreferenceUtils.saveBigDataLastTime("");
                            }
                            BookInit.getInstance().setCurrentUserName(loginResult.result.getLoginName());
                            PreferenceUtils.saveAccessToken(loginResult.result.accessToken);
                            PreferenceUtils.saveRefreshToken(loginResult.result.refreshToken);
                            PreferenceUtils.savessoToken(loginResult.result.ssoToken);

                            PNList pNList = null;
                            // 取出列表中指定名称的门户保存
                            ArrayList<PNList> pnLists = loginResult.getResult().getPnList();
                            if (loginResult.getResult().getPnList() != null) {
                                if (loginResult.getResult().getPnList().size() > 0) {
                                    for (PNList pnList : pnLists) {
                                        if (pnList.getPortalName().equals("启魔方")) {
                                            pNList = pnList;
                                            break;
                                        }
                                    }
                                    if (pNList == null) {
                                        //没有时取第一个
                                        pNList = loginResult.getResult().getPnList().get(0);
                                    }
                                }
                            }
                            if (loginResult.getResult().getPnList() != null) {
                                if (loginResult.getResult().getPnList().size() > 0) {

                                    // Copied only when the list is non-empty, which is exactly
                                    // when pNList was set above.
                                    BookInit.getInstance().setCrrentUserId(loginResult.getResult().getUserId());
                                    BookInit.getInstance().setPortalId(pNList.getPortalId());
                                    BookInit.getInstance().setPortalName(pNList.getPortalName());
                                    BookInit.getInstance().setEmi_network_id(pNList.getMxNetworkId());
                                    BookInit.getInstance().setMx_appid(pNList.getMxAppid());
                                    BookInit.getInstance().setNetwork_name(pNList.getNetworkName());
                                    BookInit.getInstance().setNetwork_code(pNList.getNetworkCode());
                                }
                            }
                            con_login.setType(1);
                            // LoginMX continues the chain into MX; any exception it throws is only
                            // printed, and the screen stays open.
                            try {
                                LoginMX(loginResult.getResult().getIsEMIUser());
                            } catch (Exception exce) {
                                exce.printStackTrace();
                            }
                        } else {
                            goLoginActivity();
                        }

                    } else {
                        goLoginActivity();
                    }

                } else {
                    goLoginActivity();
                }

            }

            @Override
            public void fail(String failValue) {
                Log.e("loginEmpmByanonymous", "loginEmpm-fail");
                startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
                LoadingActivity.this.finish();
            }

            @Override
            public void callbackMainUI(String msg) {
                Log.e("loginEmpmByanonymous", "callbackMainUI");
            }

            // Empty, so a no-network report from the request leaves the flow where it is.
            @Override
            public void notNetwork() {
            }
        }, LogManagerEnum.APP_MOBILE_LOGIN.functionCode);
    }

    /**
     * Last parsed login response. The MX listeners in loginMXKit read its message for logging, and
     * each successful login request replaces it.
     */
    LoginEntity loginResult = new LoginEntity();

    /**
     * Keeps only tenants whose name starts with 个人用户(. Null or empty input gives an empty list,
     * never null. Example: names 个人用户(a) and X give a one-item list, which the callers then select
     * automatically.
     */
    private List<QKTenantList> getOEMQKTenantList(List<QKTenantList> qkTenantList) {
        List<QKTenantList> tenantList = new ArrayList<>();
        if (qkTenantList != null && qkTenantList.size() > 0) {
            for (QKTenantList tenantItem : qkTenantList) {
                //只保留个人用户空间
                if (tenantItem.getName().startsWith("个人用户(")) {
                    tenantList.add(tenantItem);
                }
            }
        }
        return tenantList;
    }

    public void loginEmpmBySIMToken(String simToken) {
        // The body carries fixed corpName, name and mobile values, the channel and appCode from
        // PreferenceUtils, and the SDK token under token10086; it is posted to
        // logincontroller/mobiletoken.
        Map<String, String> postEntity1 = new HashMap<>();
        postEntity1.put("corpName", "个人用户(188********)");
        postEntity1.put("name", "188********");
        postEntity1.put("mobile", "18800000000");
        postEntity1.put("channel", PreferenceUtils.getQKSoltionCode());
        postEntity1.put("appCode", PreferenceUtils.getQKAppCode());
        postEntity1.put("token10086", simToken);
        Log.e("一键登录", "开始一键登录");
        AnsynHttpRequest.requestByPostWithHeader(LoadingActivity.this, postEntity1, ServerUrlConstant.SERVER_EMPAPI_URL() + "logincontroller/mobiletoken", CHTTP.POSTWITHHEADER, new ObserverCallBack() {
            @Override
            public void success(String resultValue) {
                Log.i("login", "loginResult received");
                if (resultValue != null && !resultValue.equals("") && !(resultValue.indexOf("{") != 0)) {
                    // Same body check as the other logins: the body must be non-empty and start
                    // with {.
                    loginResult = com.alibaba.fastjson.JSONObject.parseObject(resultValue, LoginEntity.class);
                    if (loginResult != null && loginResult.getCode() == 200) {
                        if (loginResult.getResult() != null) {
                            Log.i("login", "loginResult.result.getQKAccessToken() empty:" + TextUtils.isEmpty(loginResult.result.getQKAccessToken()));
                            // An empty QK access token starts LoginActivity and calls finish.
                            if (TextUtils.isEmpty(loginResult.result.getQKAccessToken())) {
                                Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            // The login name is remembered at once, so the next launch takes the
                            // remembered-name routes in continuAfterPermission.
                            PreferenceUtils.saveLastSuccessName(LoadingActivity.this, loginResult.result.getLoginName());
                            PreferenceUtils.saveQKAccessToken(loginResult.result.getQKAccessToken());
                            // 保存用户信息
                            PreferenceUtils.saveAccessToken(loginResult.result.accessToken);
                            PreferenceUtils.saveRefreshToken(loginResult.result.refreshToken);
                            PreferenceUtils.savessoToken(loginResult.result.ssoToken);

                            // Current user name and id go into BookInit; the id is set again below
                            // when the portal list is non-empty.
                            BookInit.getInstance().setCurrentUserName(loginResult.result.getLoginName());
                            BookInit.getInstance().setCrrentUserId(loginResult.result.getUserId());

                            PreferenceUtils.saveUserInfo(LoadingActivity.this,
                                    loginResult.getResult().getUserName(), loginResult.getResult().getUserId(), "", loginResult.getResult().getUserName(), "", "", loginResult.getResult().getIsEMIUser(), loginResult.getResult().getGroupCorpId(), loginResult.getResult().getLoginName(), loginResult.getResult().getSsoToken());
                            // Only personal tenants are kept and saved as JSON. When exactly one
                            // remains, it is selected automatically and its tenant id, corp id and
                            // mobile UAC apps are stored. With zero or several, nothing is
                            // selected here.
                            List<QKTenantList> tenantList = getOEMQKTenantList(loginResult.result.getQKTenantList());
                            PreferenceUtils.saveQKTenantList(JSON.toJSONString(tenantList));
                            //如果可选的空间集合只有一个, 自动选择
                            if (tenantList != null && tenantList.size() == 1) {
                                Log.e("getInfo", "saveQKTenantId:" + tenantList.get(0).getTenantId());
                                PreferenceUtils.saveSelectQKTennat(true);
                                PreferenceUtils.saveMobileUacApps(tenantList.get(0).getMobileUacApps());
                                PreferenceUtils.saveQKTenantId(tenantList.get(0).getTenantId());
                                PreferenceUtils.saveQKCorpId(tenantList.get(0).getCorpId());
                            }
                            BookInit.getInstance().setGroup_corp_id(loginResult.getResult().getGroupCorpId());
                            LorravanApplication.isLoginoutEvent = false;

                            // Same-account check: a null stored user id, no remembered name from
                            // onCreate, or an unchanged login name counts as the same user, and
                            // then only the sync times are reset, and only when the database
                            // exists. A different name deletes the stored portal data, resets both
                            // sync times, drops the org user and clears the cached avatar bitmap.
                            String lastUid = PreferenceUtils.getEMPUserID(LoadingActivity.this);
                            if (lastUid == null || LoadingActivity.this.lastLoginName == null || LoadingActivity.this.lastLoginName.equals(loginResult.result.getLoginName())) {
                                // 判断是否是第一次加载
                                if (DBCipherManager.isDBexists(LoadingActivity.this)) {
                                    PreferenceUtils.saveLastTime("1999-01-01 00:00:00");
                                    PreferenceUtils.saveBigDataLastTime("");
                                }
                            } else {
                                try {
                                    appCenterDao.deleteUserProtal();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                BookInit.getInstance().setBoradCast(false);
                                PreferenceUtils.saveLastTime("1999-01-01 00:00:00");
                                PreferenceUtils.saveBigDataLastTime("");
                                BookInit.getInstance().setOrgUser(null);
                                // 将主页头像删除
                                BookInit.getInstance().bitmapClean();
                            }


                            // 取出列表中指定名称的门户保存

                            PNList pNList = null;
                            ArrayList<PNList> pnLists = loginResult.getResult().getPnList();
                            if (loginResult.getResult().getPnList() != null) {
                                if (loginResult.getResult().getPnList().size() > 0) {
                                    for (PNList pnList : pnLists) {
                                        if (pnList.getPortalName().equals("启魔方")) {
                                            pNList = pnList;
                                            break;
                                        }
                                    }
                                    if (pNList == null) {
                                        //没有时取第一个
                                        pNList = loginResult.getResult().getPnList().get(0);
                                    }
                                }
                            }
                            if (loginResult.getResult().getPnList() != null) {
                                if (loginResult.getResult().getPnList().size() > 0) {
                                    BookInit.getInstance().setCrrentUserId(loginResult.getResult().getUserId());
                                    BookInit.getInstance().setPortalId(pNList.getPortalId());
                                    BookInit.getInstance().setPortalName(pNList.getPortalName());
                                    BookInit.getInstance().setEmi_network_id(pNList.getMxNetworkId());
                                    BookInit.getInstance().setMx_appid(pNList.getMxAppid());
                                    BookInit.getInstance().setNetwork_name(pNList.getNetworkName());
                                    BookInit.getInstance().setNetwork_code(pNList.getNetworkCode());
                                }
                            }
                            // Type 1 is set before LoginMX, which sets it again; LoginMX
                            // exceptions are only printed.
                            ConcreteLogin con_login = ConcreteLogin.getInstance();
                            con_login.setType(1);
                            try {

                                LoginMX(loginResult.getResult().getIsEMIUser());
                            } catch (Exception exce) {
                                exce.printStackTrace();
                            }
                        } else {
                            goLoginActivity();
                        }
                    } else {
                        goLoginActivity();
                    }
                } else {
                    goLoginActivity();
                }
            }

            @Override
            public void fail(String failValue) {
                // Failure wipes auto-login, user info, the remembered name and every BookInit
                // portal field, logs the failure with failValue and returns to LoginActivity.
                PreferenceUtils.setIsAutoLogin(LoadingActivity.this, Boolean.FALSE);
                PreferenceUtils.resetUserInfo(LoadingActivity.this);
                BookInit.getInstance().setPortalId("");
                BookInit.getInstance().setPortalName("");
                BookInit.getInstance().setEmi_network_id("");
                BookInit.getInstance().setMx_appid("");
                BookInit.getInstance().setNetwork_name("");
                BookInit.getInstance().setNetwork_code("");
                PreferenceUtils.resetLastSuccessName(LoadingActivity.this);
                netWorkManager.logFunactionFinsh(LoadingActivity.this, LoadingActivity.this, "loginfinshFail", LogManagerEnum.APP_MOBILE_LOGIN.functionCode, failValue, INetWorkManager.State.FAIL);
                goLoginActivity();
            }

            @Override
            public void callbackMainUI(String msg) {

            }

            @Override
            public void notNetwork() {
            }
        }, LogManagerEnum.APP_MOBILE_LOGIN.functionCode);
    }

    public void loginEmpmByToken() {
        LoginInfo postEntity = new LoginInfo();
        // Needs both a stored login name and a stored SSO token; if either is empty, the user goes
        // to LoginActivity before any request is sent.
        postEntity.loginName = PreferenceUtils.getLoginName(LoadingActivity.this);
        if (postEntity.loginName == null || postEntity.loginName.equals("")) {
            startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
            LoadingActivity.this.finish();
            return;
        }
        String ssoToken = PreferenceUtils.getssoToken();

        if (ssoToken.equals("")) {
            new Intent(LoadingActivity.this, LoginActivity.class);
            startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
            LoadingActivity.this.finish();
            return;
        }


        // The group corp id from OAConText goes into the request body and into BookInit.
        postEntity.groupCorpId = OAConText.getInstance(LoadingActivity.this).group_corp_id;
        BookInit.getInstance().setGroup_corp_id(postEntity.groupCorpId);


        // The SSO token is appended to the URL path after tokenlogin/; the body carries the login
        // name and the group corp id.
        AnsynHttpRequest.requestByPostWithHeader(LoadingActivity.this, postEntity, ServerUrlConstant.SERVER_EMPAPI_URL() + "logincontroller/userauth/tokenlogin/" + ssoToken, CHTTP.POSTWITHHEADER, new ObserverCallBack() {
            @Override
            public void success(String resultValue) {
                Log.i("login", "loginResult received");
                if (resultValue != null && !resultValue.equals("") && !(resultValue.indexOf("{") != 0)) {
                    // Parsed with fastjson into LoginEntity, replacing loginResult for the MX
                    // listeners that read it later.
                    loginResult = com.alibaba.fastjson.JSONObject.parseObject(resultValue, LoginEntity.class);
                    if (loginResult != null && loginResult.getCode() == 200) {
                        if (loginResult.getResult() != null) {
                            Log.i("login", "loginResult.result.getQKAccessToken() empty:" + TextUtils.isEmpty(loginResult.result.getQKAccessToken()));
                            if (TextUtils.isEmpty(loginResult.result.getQKAccessToken())) {
                                goLoginActivity();
                            }

                            // 保存用户信息
                            PreferenceUtils.saveQKAccessToken(loginResult.result.getQKAccessToken());
                            Log.e("qike", "Bearer token saved");

                            // Tenant handling is the same as in loginEmpmBySIMToken: personal
                            // tenants are saved, and a single one is selected automatically.
                            List<QKTenantList> tenantList = getOEMQKTenantList(loginResult.result.getQKTenantList());
                            PreferenceUtils.saveQKTenantList(JSON.toJSONString(tenantList));
                            //如果可选的空间集合只有一个, 自动选择
                            if (tenantList != null && tenantList.size() == 1) {
                                Log.e("getInfo", "saveQKTenantId:" + tenantList.get(0).getTenantId());
                                PreferenceUtils.saveSelectQKTennat(true);
                                PreferenceUtils.saveMobileUacApps(tenantList.get(0).getMobileUacApps());
                                PreferenceUtils.saveQKTenantId(tenantList.get(0).getTenantId());
                                PreferenceUtils.saveQKCorpId(tenantList.get(0).getCorpId());
                            }


                            BookInit.getInstance().setCurrentUserName(loginResult.result.getLoginName());
                            // Tokens from the response overwrite the stored ones, including the
                            // SSO token that was just used in the URL.
                            PreferenceUtils.saveAccessToken(loginResult.result.accessToken);
                            PreferenceUtils.saveRefreshToken(loginResult.result.refreshToken);
                            PreferenceUtils.savessoToken(loginResult.result.ssoToken);

                            // Portal selection works as in the other logins: the first entry
                            // matching the fixed name, otherwise the first entry.
                            PNList pNList = null;
                            // 取出列表中指定名称的门户保存
                            ArrayList<PNList> pnLists = loginResult.getResult().getPnList();
                            if (loginResult.getResult().getPnList() != null) {
                                if (loginResult.getResult().getPnList().size() > 0) {
                                    for (PNList pnList : pnLists) {
                                        if (pnList.getPortalName().equals("启魔方")) {
                                            pNList = pnList;
                                            break;
                                        }
                                    }
                                    if (pNList == null) {
                                        //没有时取第一个
                                        pNList = loginResult.getResult().getPnList().get(0);
                                    }
                                }
                            }
                            if (loginResult.getResult().getPnList() != null) {
                                if (loginResult.getResult().getPnList().size() > 0) {

                                    BookInit.getInstance().setCrrentUserId(loginResult.getResult().getUserId());
                                    BookInit.getInstance().setPortalId(pNList.getPortalId());
                                    BookInit.getInstance().setPortalName(pNList.getPortalName());
                                    BookInit.getInstance().setEmi_network_id(pNList.getMxNetworkId());
                                    BookInit.getInstance().setMx_appid(pNList.getMxAppid());
                                    BookInit.getInstance().setNetwork_name(pNList.getNetworkName());
                                    BookInit.getInstance().setNetwork_code(pNList.getNetworkCode());
                                }
                            }
                            ConcreteLogin con_login = ConcreteLogin.getInstance();
                            con_login.setType(1);
                            try {
                                LoginMX(loginResult.getResult().getIsEMIUser());
                            } catch (Exception exce) {
                                exce.printStackTrace();
                            }
                        } else {
                            goLoginActivity();
                        }

                    } else {
                        goLoginActivity();
                    }

                } else {
                    goLoginActivity();
                }

            }

            @Override
            public void fail(String failValue) {
                // Failure clears the same stored state as the SIM path before returning to
                // LoginActivity.
                PreferenceUtils.setIsAutoLogin(LoadingActivity.this, Boolean.FALSE);
                PreferenceUtils.resetUserInfo(LoadingActivity.this);
                BookInit.getInstance().setPortalId("");
                BookInit.getInstance().setPortalName("");
                BookInit.getInstance().setEmi_network_id("");
                BookInit.getInstance().setMx_appid("");
                BookInit.getInstance().setNetwork_name("");
                BookInit.getInstance().setNetwork_code("");
                PreferenceUtils.resetLastSuccessName(LoadingActivity.this);
                netWorkManager.logFunactionFinsh(LoadingActivity.this, LoadingActivity.this, "loginfinshFail", LogManagerEnum.APP_MOBILE_LOGIN.functionCode, failValue, INetWorkManager.State.FAIL);
                goLoginActivity();
            }

            @Override
            public void callbackMainUI(String msg) {

            }

            @Override
            public void notNetwork() {
            }
        }, LogManagerEnum.APP_MOBILE_LOGIN.functionCode);
    }

    public void LoginMX(int isEMIUser) {
        // Installs the listener for resource preparation, then calls prepareResource. On success,
        // loginMXKit is posted to the main looper; it replaces this listener with its own before
        // calling loading. Failure posts an empty runnable, so the screen stays as it is.
        ConcreteLogin con_login = ConcreteLogin.getInstance();
        con_login.setType(1);
        con_login.setICallLoginMXListener(new ICallLoginMXListener() {
            @Override
            public void onMXSuccess() {
                Handler mainHandler = new Handler(getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginMXKit();
                    }
                });
            }

            @Override
            public void onMXFail(String message) {
                LoadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        Log.i("LoadingActivity", "LoginMX");
        // The second argument is PreferenceUtils.isAPPFTT, evaluated for the application context.
        con_login.prepareResource(this, PreferenceUtils.isAPPFTT(getApplicationContext()));
    }

    protected static final int RESULT_OF_SIM_INFO = 546;

    @Override
    protected void onDestroy() {
        // Mirrors onCreate: the receiver is non-null only when it was registered, and the EventBus
        // registration from onCreate is removed every time.
        if (myBroadcastReceiver != null)
            unregisterReceiver(myBroadcastReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Stops BookService if a non-SSO MX login started it.
        if (bookServiceIntent != null)
            stopService(bookServiceIntent); // 停止后台service
    }

    /**
     * Set when loginMXKit starts BookService and read in onDestroy.
     */
    private Intent bookServiceIntent;
    private String mSDKVersion = null;
    boolean isShowResult = true;
    Dialog alertDialog;


}
