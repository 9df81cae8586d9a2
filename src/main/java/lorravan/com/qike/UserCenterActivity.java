/*
 * Shows the signed-in user's profile, a menu of local apps, the membership end date, and the
 * logout and version-check actions. onCreate reads the stored user JSON and sends the user to
 * TennatActivity when none is stored. Otherwise it fills the header and calls initView, which
 * builds the menu from the DAO, wires the clicks and queries order info. Replies to the version
 * check and to logout come back through the ObserverCallBackType methods. Those methods tell the
 * two apart by the flag string passed with each request, "upgrade" or "LoginOut".
 */
package lorravan.com.qike;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mireto.qimofang.LorravanApplication;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.ApplicationCenter.ProxyDealApplicationPlugin;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.client.upgrade.EmpmAppUpgradeInfo;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.homepage.BinnerBitmapMessage;
import lorravan.com.componentlibrary.homepage.ListViewAdapter;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.activity.H5UniversalActivity;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.service.UpdateServiceHanle;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.unit.BackgroundDetector;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.RefreshTotal;
import lorravan.com.componentlibrary.unit.ResourceUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.video.utils.DisplayUtils;
import com.welbefen.kit.internal.common.view.RoundImageView;
import lorravan.com.componentlibrary.widget.UserMessageScrollView;
import com.welbefen.kit.internal.common.view.XListView;
import lorravan.com.qike.dialog.EasyDialog;
import lorravan.com.qike.enity.MsgBody;
import lorravan.com.qike.enity.OrderInfoRes;
import lorravan.com.qike.enity.QKUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class UserCenterActivity extends BaseFragmentActivity implements ObserverCallBackType {

    private TextView default_tv;
    public UserMessageScrollView scroll_view;

    private XListView lv_portal;

    /**
     * Menu rows handed to ListViewAdapter; initView clears this list and refills it.
     */
    private List<BinnerBitmapMessage> currentOcuList = new ArrayList<BinnerBitmapMessage>();

    private ListViewAdapter mListViewAdapter;

    /**
     * Parsed once in onCreate from the stored JSON; the menu filter in initView parses the stored
     * text again on each loop pass instead of using this field.
     */
    private QKUser qkUser;

    private RoundImageView iv_user_avatar;
    private ImageView iv_open,iv_unopen;


    /**
     * 应用代理层处理
     */
    private ProxyDealApplicationPlugin mProxyDealApplication;

    private TextView exitlogin_btn;
    private EasyDialog easyDialog;
    private EasyDialog.Builder builder;
    private TextView tvOrderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusQK(this);
        setContentView(R.layout.activity_user_center);
        scroll_view = findViewById(R.id.scroll_view);
        lv_portal = findViewById(R.id.lv_portal);
        mProxyDealApplication = new ProxyDealApplicationPlugin(this);
        default_tv = (TextView) findViewById(R.id.default_tv);

        String qkUserStr = PreferenceUtils.getQKUser();
        // Without a stored user (no tenant chosen yet) the tenant list opens instead; choosing one
        // stores the user shown here.
        if (StringUtils.isBlank(qkUserStr) || qkUserStr.equals("null") || !qkUserStr.startsWith("{")){
            startActivity(new Intent(this, TennatActivity.class));
            finish();
            return;
        }//data为json
        // Reached only when the stored text starts with "{", so the parse targets a JSON object.
        qkUser = JSON.parseObject(qkUserStr,QKUser.class);
        iv_user_avatar = (RoundImageView) findViewById(R.id.iv_user_avatar);
        iv_open = (ImageView) findViewById(R.id.iv_open);
        iv_unopen = (ImageView) findViewById(R.id.iv_unopen);
        // The avatar URL is also kept as the view's tag; with a blank URL no picture is requested
        // and the view keeps its layout default.
        if(StringUtils.isNotBlank(qkUser.getAvatar())){
            iv_user_avatar.setTag(qkUser.getAvatar());
            try {
                BookInit.getInstance().getPhotoBitMapByUrl(this,iv_user_avatar,default_tv,qkUser.getAvatar(),qkUser.getName());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        exitlogin_btn = findViewById(R.id.exitlogin_btn);

        TextView tvName = findViewById(R.id.tv_name);
        tvOrderInfo = findViewById(R.id.tv_orderInfo);
        // Both branches set the same name; only which of the two indicator images shows depends on
        // getOpenScrm.
        if(qkUser.getOpenScrm()){
            iv_open.setVisibility(View.VISIBLE);
            iv_unopen.setVisibility(View.GONE);
            tvName.setText(qkUser.getName());
        }else{
            iv_open.setVisibility(View.GONE);
            iv_unopen.setVisibility(View.VISIBLE);
            tvName.setText(qkUser.getName());
        }
        TextView tvComp = findViewById(R.id.tv_company);
        tvComp.setText(qkUser.getCompany());

        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        AppliationCenterDao dao = new AppliationCenterDao(this);
        // A null result from the DAO leaves currentOcuList untouched, and the adapter is still
        // built over it.
        ArrayList<AppInfo> appList = dao.getLeftAppInfo();// 默认为左侧的菜单信息

        if (appList != null) {
            if (currentOcuList != null) {
                currentOcuList.clear();
            }

            for (AppInfo appInfo : appList) {
                // 过滤了ipad平板的应用
                if ((appInfo.getApp_code() == null || !appInfo.getApp_code().contains("_ios")) && !(!JSON.parseObject(PreferenceUtils.getQKUser(), QKUser.class).getCompany().contains("个人用户(") && appInfo.getApp_shortnames().equals("会员开通"))) {
                    BinnerBitmapMessage moduleBinnerMessage = new BinnerBitmapMessage(null, appInfo.getApp_code(), appInfo.getApp_shortname(), "", appInfo.getTab_item_id(), appInfo, appInfo.getComp_code());
                    // Duplicates are judged by BinnerBitmapMessage's own equality, so skipping
                    // depends on how that class compares rows.
                    if (!currentOcuList.contains(moduleBinnerMessage)) {
                        // The version row's caption is replaced with the installed versionName in
                        // brackets after "版本".
                        if ("app_versioninfo".equals(appInfo.getApp_code())) {
                            PackageManager packageManager = getApplicationContext()
                                    .getPackageManager();
                            PackageInfo packInfo = null;
                            try {
                                packInfo = packageManager.getPackageInfo(
                                        getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            moduleBinnerMessage
                                    .setCaption("版本 (" + packInfo.versionName + ")");
                        }
                        currentOcuList.add(moduleBinnerMessage);
                    }
                }
            }
        }
        mListViewAdapter = new ListViewAdapter(currentOcuList, UserCenterActivity.this);

        lv_portal.setAdapter(mListViewAdapter);
        setClickListener();

        // Order info is fetched every time initView runs; the boolean it returns is not used.
        querySuiteInfo();
    }

    /**
     * 设置监听器
     */
    private void setClickListener() {
        lv_portal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // The list wraps its adapter for the pull header, so the screen's own adapter is read.
                List<BinnerBitmapMessage> list = mListViewAdapter.getCurrentOcuList();
                // The click position is used directly as an index into the adapter's own row list.
                BinnerBitmapMessage message = list.get(position);
                try {
                    // Every apk_flag value other than 3 registers a refresh before the app is
                    // opened.
                    if (message.appInfo.getApk_flag() != 3) {
                        RefreshTotal.addReshActivity();
                    }
                    message.appInfo.setView(lv_portal);
                    // The version row both starts a version check and is passed on to the proxy
                    // like any other row.
                    if ("app_versioninfo".equals(message.appInfo.getApp_code())) {
                        upgrade();
                    }
                    // A NotApplicationException from the proxy is only printed, and the click does
                    // nothing more.
                    mProxyDealApplication.applicationCenterProxy(message.appInfo);
                } catch (NotApplicationException e) {

                    e.printStackTrace();
                }


            }
        });

        exitlogin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new builder and dialog are made on each press; easyDialog holds the latest
                // one, so both buttons dismiss the dialog on screen.
                builder = new EasyDialog.Builder(UserCenterActivity.this);
                builder.setContentView(R.layout.dialog_warm_tip)
                        .addCustomAnimation(Gravity.CENTER, false)
                        .setCancelable(true)
                        .setText(R.id.tv_title, "系统提示")
                        .setText(R.id.tv_content, getResources().getString(R.string.warning_logout))
                        .setTextColor(R.id.tv_confirm, ContextCompat.getColor(UserCenterActivity.this, R.color.white))
                        .setWidthAndHeight(DisplayUtils.dp2px(UserCenterActivity.this, 320), ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setOnClickListener(R.id.tv_cancel, view -> {
                            easyDialog.dismiss();
                        })
                        .setOnClickListener(R.id.tv_confirm, view -> {
                            // Logout runs in this order: stop log capture, set the logout flag,
                            // broadcast "logout", blank the portal and network fields, clear the
                            // token and stored user, send the server logout, then open
                            // ClientTabActivity with action "finish".
                            LogcatHelper.getInstance(UserCenterActivity.this).stop();
                            LorravanApplication.isLoginoutEvent = true;
                            ClassEvent classEvent = new ClassEvent();
                            classEvent.msg = "logout";
                            EventBus.getDefault().post(classEvent);


                            BookInit.getInstance().setPortalId("");
                            BookInit.getInstance().setPortalName("");
                            BookInit.getInstance().setEmi_network_id("");
                            BookInit.getInstance().setMx_appid("");
                            BookInit.getInstance().setNetwork_name("");
                            BookInit.getInstance().setNetwork_code("");

                            PreferenceUtils.clearToken();
                            PreferenceUtils.resetUserInfo(UserCenterActivity.this);

                            // EmpApiLoginOut posts a second "logout" event and sends the request
                            // whose reply reaches success or fail with flag "LoginOut".
                            EmpApiLoginOut();

                            Intent intent = new Intent(UserCenterActivity.this, ClientTabActivity.class);
                            intent.setAction("finish");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("start_type_app2app", false);
                            intent.putExtra("app2app_data_type", -1);
                            startActivity(intent);
                            easyDialog.dismiss();
                        })
                        .setOnCancelListener(dialog -> {

                        })
                        .setOnDismissListener(dialog -> {

                        });
                easyDialog = builder.create();
                easyDialog.show();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back does not finish this screen. It marks a home return, reports a pause, sets the book
        // type to "tab" and brings up the launcher.
        LorravanApplication.isHomeBack = true;
        BackgroundDetector.getInstance().onAppPause(this);
        BookInit.getInstance().setBookType("tab");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Removes the token from a live H5UniversalActivity when one exists, then posts the logout
     * event and sends the logout request with a null body.
     */
    public void EmpApiLoginOut() {
        if (H5UniversalActivity.getH5UniversalActivity() != null) {
            H5UniversalActivity.getH5UniversalActivity().removeToken();
        }

        ClassEvent classEvent = new ClassEvent();
        classEvent.msg = "logout";
        EventBus.getDefault().post(classEvent);

        AnsynHttpRequest.requestByPostWithToken(this, null, ServerUrlConstant.SERVER_EMPAPI_URL() + "logincontroller/loginout", CHTTP.POSTWITHTOKEN,
                this, "LoginOut", "0");
    }

    @Override
    public void callbackMainUI(String successMessage) {
    }

    @Override
    public void success(String successMessage, int interfaceCode, String flag) {
        // Any flag other than "upgrade" is treated as the logout reply and handled in the else
        // branch.
        if (flag.equals("upgrade")) {// 升级
            EmpmAppUpgradeInfo upgradeInfo = null;
            // An empty or blank reply leaves upgradeInfo null, which falls through to the
            // no-new-version toast; so does a parsed reply without a result.
            if (successMessage != null && !"".equals(successMessage.trim())) {
                upgradeInfo = JSONObject.parseObject(successMessage,
                        EmpmAppUpgradeInfo.class);
            }
            if (upgradeInfo != null && upgradeInfo.result != null) {
                new UpdateServiceHanle(this).showDialog(upgradeInfo.result);
            } else {
                Utils.toast(this, R.string.upgrade_no_new_version, Toast.LENGTH_SHORT);
            }
        } else {
            // For the logout reply the token is cleared again, whatever the body says.
            LorravanApplication.isAdvShow = true;
            PreferenceUtils.clearToken();
        }
    }

    @Override
    public void fail(String exceptionMessage, int interfaceCode, String flag) {
        // This runs for every failed request; a failed version check leaves the token alone.
        if ("upgrade".equals(flag)) {
            return;
        }
        LorravanApplication.isAdvShow = true;
        PreferenceUtils.clearToken();
    }

    @Override
    public void notNetwork() {
        Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
    }

    /**
     * 调用升级接口
     */
    public void upgrade() {

        // Without a connection a toast is shown and no request goes out.
        boolean net = Utils.checkConnectState(this);
        if (!net) {
            Utils.toast(this, R.string.upgrade_network_disable,
                    Toast.LENGTH_SHORT);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", PreferenceUtils.getEMPUserID(this));
        jsonObject.put("versionName",
                ResourceUtil.getVerName(this));
        jsonObject.put("versionNo",
                ResourceUtil.getVerCode(this) + "");
        // The body carries the user id, the installed version name and code (the code sent as
        // text) and fixed type and envType values. The reply arrives in success or fail with flag
        // "upgrade".
        jsonObject.put("type", "3");
        jsonObject.put("envType", "2");
        AnsynHttpRequest.requestByPostWithToken(this, jsonObject.toJSONString(),
                ServerUrlConstant.SERVER_EMPAPI_URL() + "appclientversion/hasnewappversion",
                CHTTP.POSTWITHTOKEN, this,
                "upgrade", LogManagerEnum.GGENERAL.getFunctionCode());
    }

    /**
     * Returns true on every path. On an error or a non-200 code the text view is cleared; when the
     * data is null it is left as it was.
     */
    private boolean querySuiteInfo() {
        NetRequestUtil.getStringQK(PreferenceUtils.getScrmUrl() + "/api/company/order/info",
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        tvOrderInfo.setText("");
                        // A "401" anywhere in the error message is broadcast as a MsgBody with
                        // state "UserConflict" for subscribers to handle.
                        if (e.getMessage() != null && e.getMessage().contains("401")) {
                            MsgBody body = new MsgBody();
                            body.setState("UserConflict");
                            EventBus.getDefault().post(body);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("querySuiteInfo", response);
                        OrderInfoRes resultBody = JSON.parseObject(response, OrderInfoRes.class);
                        // The code is compared as the string "200", so a reply without a code
                        // makes this line throw inside the callback.
                        if (resultBody.getCode().equals("200")) {
                            if (resultBody.getData() != null) {
                                // The end time is formatted as a year-month-day date in the
                                // device's default time zone and shown after "会员有效期：".
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                String date = simpleDateFormat.format(resultBody.getData().getOrderEndTime());
                                tvOrderInfo.setText("会员有效期：" + date);
                            }
                        } else {
                            tvOrderInfo.setText("");
                        }
                    }
                });
        return true;
    }

}
