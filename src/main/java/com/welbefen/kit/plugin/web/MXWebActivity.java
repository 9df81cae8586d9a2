package com.welbefen.kit.plugin.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.SafeConfig.SafeConfig;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.StyleUtil;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.WebviewBottomPopMenu;
import com.welbefen.kit.internal.common.view.WebviewBottomSharePopMenu;
import com.welbefen.kit.internal.common.view.WebviewTopRightPopMenu;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.ui.widget.FontSliderBar;
import com.welbefen.kit.utils.ResourceUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 基于Cordova的网页容器Activity
 */
public class MXWebActivity extends CordovaActivity {

    private LinearLayout convertView;

    public static String MX_WEB_SELECT_USERS_COMPLETED = "select_user_completed";
    private RelativeLayout webviewTitleLayout = null;
    private RelativeLayout webviewFooterLayout = null;
    private TextView webviewTitle = null;

    private ImageButton backButton = null;
    private ImageButton title_right_more = null;
    private ImageButton returnButton = null;// 点击左上角下一级

    private ImageButton backButtonSmall = null;
    private WebviewTopRightPopMenu sharePopMenu;
    private WebviewBottomPopMenu bottomPopMenu;
    private WebviewBottomSharePopMenu shareBottomPopMenu;// 可伸缩的分享菜单

    private LinearLayout title_right_option_menus;

    private boolean isBackKeyDisabled = false;

    private RelativeLayout customHeader;

    private Button web_back = null;
    private Button web_forward = null;
    private Button web_refresh = null;
    private ProgressBar loading;
    private CallbackContext callbackContext;

    protected WebManager webManager = null;
    protected String url;
    private String title;
    private int netWorkId;
    private boolean isNeedCustomTitle = false;
    private ShareHandler handler;// 分享弹出菜单
    private int popWindowXOff = 0;
    private int popWindowYOff = 0;
    private AppPluginConfig appConfig;

    protected boolean isPopUpFlag = false;

    private boolean configAutoScreen = false;// 页面配置自定义屏幕方向
    private boolean urlAutoScreen = false;// url参数自定义屏幕方向
    private boolean settingAutoScreen = false;// 设置中配置的屏幕方向
    private boolean isShowReturnBtn = false;
    private String[] sizeArray;

    private boolean enableZoom = false;

    private boolean customSetting;
    private String mTitle;
    private TextView tv_empty;
    private LinearLayout rl_font;// 滑动布局
    private boolean isScalablePop = false;// 是否采用底部滑动菜单，默认false

    private int textSize_current = 1;
    private FontSliderBar mFontSliderBar;

    /**
     * 加载原生方式链接地址
     */
    public static void loadUrl(Context context, String url) {
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        context.startActivity(intent);
    }

    public static void loadUrl(Context context, int flag, String url) {
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.addFlags(flag);
        context.startActivity(intent);
    }

    public static void loadDebugUrl(Context context, String url) {
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("debug", true);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            WFSyncManager.getInstance().setLoadingActivity(this);
            webManager = MXUIEngine.getInstance().getWebManager();
            setWebManager(webManager);
            webManager.setMxWebActivity(this);
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user != null) {
                netWorkId = user.getCurrentIdentity().getNetwork_id();
            }
            isShowReturnBtn = ResourceUtil.getConfBoolean(this, "mx_web_show_header_return_btn");
            handleIntentData();

            if (this.url != null && !"".equals(this.url)) {

                handleExtParams();
            }
            initWebListener();
            if (TextUtils.isEmpty(url)) {
                url = getIntent().getDataString();
            }
            loadUrl(url);

            if (!isPopUpFlag) {
                initView();
                handleAppConfig(appConfig);

                handleWebViewLayout(this.url);

                handleWebViewZoom(this.url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 准备分享的数据
     */
    private void makeShareData() {
        BitmapFactory.decodeResource(this.getResources(), R.drawable.mx_bg_link_avatar);

    }

    /**
     * 初始化视图
     */
    private void initView() {
        loading = (ProgressBar) this.findViewById(R.id.pb_download);
        if (appConfig != null && appConfig.isHideProgressbar()) {
            loading.setVisibility(View.GONE);
        }
        web_refresh = (Button) findViewById(R.id.web_refresh);
        web_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appView.reload();
            }
        });
        webviewFooterLayout = (RelativeLayout) this.findViewById(R.id.webview_footer);
        handler = new ShareHandler();
        title_right_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        bottomPopMenu = new WebviewBottomPopMenu(MXWebActivity.this);
                        if (isScalablePop) {
                            makeShareData();
                            if (shareBottomPopMenu == null) {
                                return;
                            }
                            // 对底部菜单增加监听
                            shareBottomPopMenu.setHandler(handler);
                            if (!shareBottomPopMenu.isShowing()) {

                                shareBottomPopMenu.showAtLocation(convertView, Gravity.BOTTOM, 0,
                                        WBSysUtils.getSoftButtonsBarSizePort(MXWebActivity.this));

                            }
                        } else {
                            sharePopMenu.setHandler(handler);
                            if (!sharePopMenu.isShowing()) {
                                sharePopMenu.showAsDropDown(title_right_more, popWindowXOff, popWindowYOff);

                            }
                        }

                    }
                });

            }

        });
        web_back = (Button) findViewById(R.id.web_back);
        web_back.setEnabled(false);
        web_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appView.canGoBack()) {
                    appView.backHistory();
                }
            }
        });
        web_forward = (Button) findViewById(R.id.web_forward);
        web_forward.setEnabled(false);
        web_forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 注册网页相关的监听
     */
    protected void initWebListener() {

        getWebManager().setOnWebViewUIChangeListener(new WebManager.OnWebViewUIChangeListener() {

            @Override
            public void hideOptionMenu() {
                MXWebActivity.this.hideOptionMenu();
            }

            @Override
            public void showOptionMenu() {
                MXWebActivity.this.showOptionMenu();
            }

            /**
             * 隐藏navigationBar
             */
            @Override
            public void hideWebViewTitle() {
                MXWebActivity.this.hideWebViewTitle();
            }

            @Override
            public void showWebViewTitle(String title) {
                MXWebActivity.this.showWebViewTitle(title);
            }

            @Override
            public void setWebViewTitle(final String title) {
                mTitle = title;
                MXWebActivity.this.setWebViewTitle(title);
            }

            /**
             * 隐藏工具条
             */
            @Override
            public void hideToolbar() {
                MXWebActivity.this.hideToolbar();
            }

            /**
             * 显示工具条
             */
            @Override
            public void showToolbar() {
                MXWebActivity.this.showToolbar();
            }

            @Override
            public void closeWindow() {
                MXWebActivity.this.finish();
            }

            @Override
            public void disableBackKey() {
                isBackKeyDisabled = true;
                appView.setBackKeyEnable(false);
            }

            @Override
            public void setHeaderColor(final String color) {
                MXWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customHeaderByColor(color);
                    }
                });
            }

            @Override
            public void customHeaderMenu(final String json) {
                if (isScalablePop) {
                    shareBottomPopMenu = new WebviewBottomSharePopMenu(MXWebActivity.this, json);
                } else {
                    sharePopMenu = new WebviewTopRightPopMenu(MXWebActivity.this, json);
                }

                MXWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMenuIiem(json);
                    }
                });
            }

            /**
             * 弹出底部菜单栏
             */
            @Override
            public void showZoomPanel() {
                if (appView != null) {
                    handler.sendEmptyMessage(4);

                }

            }

            @Override
            public void setPopupMenuBgColor(final String color) {
                MXWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customPopupMenuBgColor(color);
                    }
                });
            }

            @Override
            public void openUrlPage(String url) {
                Intent intent = new Intent(MXWebActivity.this, MXWebActivity.class);
                AppPluginConfig config = new AppPluginConfig();
                config.setHideOptionMenu(false);
                config.setHideToolbar(true);
                config.setHideWebViewTitle(false);
                config.setLaunchUrl(url);
                intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", config);
                startActivity(intent);
            }

            /**
             * 回掉 获取用户组数据
             *
             * @param jsonArray
             */
            @Override
            public void closeWindowForResult(JSONArray jsonArray) {
                ContactManager contactManager = MXUIEngine.getInstance().getContactManager();
                if (jsonArray != null) {
                    contactManager.setOriginalSelectedUsers(jsonArray);
                }
                try {
                    JSONArray loginNameArray = jsonArray.getJSONArray(0);
                    String[] loginNames = new String[loginNameArray.length()];
                    for (int i = 0; i < loginNameArray.length(); i++) {
                        loginNames[i] = loginNameArray.getString(i);
                    }
                    (new WBUserService()).getSyncUserIdsFromLoginnames(new WBViewCallBack(MXWebActivity.this) {
                        public void success(Object obj) {
                            super.success(obj);
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                            pluginResult.setKeepCallback(true);

                            StringBuffer sbUser = new StringBuffer();
                            StringBuffer sbDept = new StringBuffer();
                            List resultOrgList = (List) obj;
                            for (int i = 0; i < resultOrgList.size(); i++) {
                                WBPersonPO person = (WBPersonPO) resultOrgList.get(i);
                                if (resultOrgList.size() == 1) {
                                    sbUser.append(person.getId());
                                } else {
                                    sbUser.append(person.getId());
                                    sbUser.append(",");
                                }
                            }
                            StringBuffer resultDeptsBuffer = sbDept.append("");
                            ContactsResult result = new ContactsResult();
                            result.setPersonResult(resultOrgList);
                            result.setDeptidSB(resultDeptsBuffer);
                            result.setUseridSB(sbUser);
                            Intent resultIntent = new Intent();

                            resultIntent.putExtra("result_for_choice", result);

                            String callbackIndex = null;
                            ContactsParams params = (ContactsParams) getIntent().getSerializableExtra(
                                    "mxkit_contact_params");
                            if (params != null) {
                                callbackIndex = params.getCallbackIndex();
                            }
                            if (callbackIndex != null)
                                resultIntent.putExtra("callbackIndex", callbackIndex);
                            setResult(RESULT_OK, resultIntent);
                            MXWebActivity.this.finish();
                        }

                        public void failure(MXError mxError) {
                            super.failure(mxError);
                        }
                    }, loginNames);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        getWebManager().setOnWebkitStateChangeListener(new WebManager.OnWebkitStateChangeListener() {
            @Override
            public void onPageStarted() {
                if (appConfig != null && appConfig.isHideProgressbar()) {
                    return;
                }
                if (loading != null) {
                    loading.setVisibility(View.VISIBLE);
                    loading.setProgress(1);
                }
                if (title_right_more != null)
                    title_right_more.setEnabled(false);
                if (title_right_option_menus != null)
                    title_right_option_menus.setEnabled(false);
                if (web_refresh != null)
                    web_refresh.setVisibility(View.GONE);

            }

            @Override
            public void onPageFinished() {
                if (appConfig != null && appConfig.isHideProgressbar()) {
                    return;
                }
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                if (title_right_more != null)
                    title_right_more.setEnabled(true);
                if (title_right_option_menus != null)
                    title_right_option_menus.setEnabled(false);
                if (web_back != null) {
                    if (appView.canGoBack()) {
                        web_back.setEnabled(true);
                    } else {
                        web_back.setEnabled(false);
                    }
                }

                if (web_forward != null) {
                    if (appView.canGoForward()) {
                        web_forward.setEnabled(true);
                    } else {
                        web_forward.setEnabled(false);
                    }
                }
                if (web_refresh != null) {
                    web_refresh.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onProgressChanged(int newProgress) {
                if (appConfig != null && appConfig.isHideProgressbar()) {
                    return;
                }
                if (loading != null) {
                    loading.setProgress(newProgress);
                }
            }
        });
        getWebManager().setMxWebviewListener(new WebManager.MXWebviewListener() {

            @Override
            public Object onMessage(Context context, String id, Object data) {
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(Context context, String url) {
                handleAutoScreenOrientation(url);
                return false;
            }

        });
        getWebManager().addWebViewPageEventListener(new WebManager.WebViewPageEventListener() {

            @Override
            public void onGoBack(String url) {
                handleAutoScreenOrientation(url);
                handleWebViewLayout(url);
            }

            @Override
            public void finish() {

            }
        });
    }

    /**
     * 隐藏webView头部
     */
    private void hideWebViewTitle() {

        MXWebActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webviewTitleLayout != null) {
                    webviewTitleLayout.setVisibility(View.GONE);
                }
                if (customHeader != null) {
                    customHeader.setVisibility(View.GONE);
                }
            }
        });

    }

    private void showWebViewHeader() {
        MXWebActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webviewTitleLayout != null) {
                    webviewTitleLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 隐藏更多分享窗口
     */
    private void hideOptionMenu() {
        MXWebActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (title_right_more != null) {
                    title_right_more.setVisibility(View.GONE);
                }
                if (title_right_option_menus != null) {
                    title_right_option_menus.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 显示更多分享窗口
     */
    private void showOptionMenu() {
        MXWebActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (title_right_more != null) {
                    title_right_more.setEnabled(true);
                    title_right_more.setVisibility(View.VISIBLE);
                }
                if (title_right_option_menus != null) {
                    title_right_option_menus.setEnabled(true);
                    title_right_option_menus.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 隐藏底部的工具条
     */
    private void hideToolbar() {
        MXWebActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webviewFooterLayout != null) {
                    webviewFooterLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showWebViewTitle(final String title) {
        MXWebActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webviewTitleLayout != null && webviewTitle != null) {
                    webviewTitleLayout.setVisibility(View.VISIBLE);
                    if (title != null && !"".equals(title)) {
                        webviewTitle.setText(title);
                    }
                }
            }
        });

    }

    private void setWebViewTitle(final String title) {
        MXWebActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webviewTitle != null) {
                    webviewTitle.setText(title);
                }
            }
        });

    }

    private void showWebViewTitle() {
        MXWebActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webviewTitleLayout != null) {
                    webviewTitleLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void showToolbar() {
        MXWebActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webviewFooterLayout != null) {
                    webviewFooterLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /*
     * 处理web看配置
     */
    private void handleAppConfig(AppPluginConfig appConfig) {
        if (appConfig == null)
            return;
        if (appConfig.isHideWebViewTitle()) {
            hideWebViewTitle();
        } else {
            showWebViewTitle();
        }
        if (appConfig.isHideOptionMenu()) {
            hideOptionMenu();
        } else {
            showOptionMenu();
        }
        if (appConfig.isHideToolbar()) {
            hideToolbar();
        } else {
            showToolbar();
        }
        String navBarColor = appConfig.getNavBarColor();
        if (!TextUtils.isEmpty(navBarColor)) {
            customHeaderByColor(navBarColor);
        }
        String popUpMenuBgColor = appConfig.getPopUpMenuBgColor();
        if (!TextUtils.isEmpty(popUpMenuBgColor)) {
            customPopupMenuBgColor(popUpMenuBgColor);
        }

        if (!appConfig.isAutoScreenOrientation()) {
            configAutoScreen = false;
        } else {
            configAutoScreen = true;
        }

        if (appConfig.isEnableZoom()) {
            enableZoom = true;
            appView.setZoom();
        }

    }

    public void loadMXUrl(String url) {
        if (url.startsWith("launchApp://")) {
            init();
            String pluginUrl = UrlAppLaunchHelper.generateH5PluginUrlByAppLauncher(this, url);
            handleAutoScreenOrientation(pluginUrl);

            handleWebViewLayout(pluginUrl);
            loadUrl(pluginUrl);
        } else if (url.startsWith("http")) {
            loadUrl(url);
        }
    }

    /**
     * 处理intent里的数据
     */
    protected void handleIntentData() {
        // 处理debug app
        if (handleDebugApp())
            return;
        url = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL");
        NativeOperation nativeOperation = new NativeOperation();
        String appId = getIntent().getStringExtra("appid");
        if (!TextUtils.isEmpty(appId)) {
            url = "launchApp://" + appId;
        } else if (!TextUtils.isEmpty(url) && url.startsWith("launchApp://") && url.contains("#")) {
            nativeOperation.construct(this.launchUrl);
            nativeOperation.getOperation().substring(12);
        }

        String pluginUrl = UrlAppLaunchHelper.generateH5PluginUrlByAppLauncher(this, url);
        if (!TextUtils.isEmpty(pluginUrl)) {
            url = pluginUrl;
        }

        appConfig = (AppPluginConfig) getIntent().getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
        String configLaunchUrl = null;
        if (appConfig != null) {
            configLaunchUrl = appConfig.getLaunchUrl();

            webManager.setCurrentAppId(appConfig.getAppID());
        }

        if (!TextUtils.isEmpty(configLaunchUrl)) {
            url = configLaunchUrl;
        }

        if (TextUtils.isEmpty(url)) {
            String appName = getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_NAME");
            String homePath = getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_HOME_PATH");
            if (TextUtils.isEmpty(appName)) {
                if (appConfig != null) {
                    appName = appConfig.getAppID();
                }
            }
            if (!TextUtils.isEmpty(appName)) {
                if (TextUtils.isEmpty(homePath)) {
                    homePath = File.separator + "index.html";
                }
                url = homePath;

                if (appConfig == null) {
                    appConfig = AppcenterUtils.getAPPConfig(this, "html5", appName, false);
                }
            }
        }

        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            if (appConfig != null) {
                if (appConfig.getAppBasePath().endsWith("/") && url.startsWith("/")) {
                    url = url.replaceFirst("/", "");
                }
                url = appConfig.getAppBasePath() + url;
            }
        }

        isPopUpFlag = getIntent().getBooleanExtra("MXKIT_WEB_IS_POPUP", false);

        if (isPopUpFlag) {
            String encode = Uri.encode("popupStyle=true");
            url = url + "&ext_params=" + encode;
        }

        title = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_TITLE");
        isNeedCustomTitle = getIntent().getBooleanExtra("MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG", false);
        isScalablePop = ResourceUtil.getConfBoolean(MXWebActivity.this, "mx_share_scalable_pop", false);

    }

    /**
     * 显示字体大小调节面板
     */
    public void showWebviewBottomPopMenu() {

        rl_font.setVisibility(View.VISIBLE);
        mFontSliderBar.setResponseOnTouch(new FontSliderBar.ResponseOnTouch() {

            @Override
            public void onTouchResponse(int cur_sections) {
                textSize_current = cur_sections;
                Message message = handler.obtainMessage(5, sizeArray[cur_sections]);
                handler.sendMessage(message);
            }
        });

    }

    /**
     * 处理從url上钻的参数
     */
    protected void handleExtParams() {
        String params = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS");

        String localH5Params = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS");

        String url_local = getIntent().getStringExtra("mx_route_url");
        if (!TextUtils.isEmpty(url_local)) {

            this.url = this.url + "#" + url_local;
        }
        if (!TextUtils.isEmpty(localH5Params)) {

            this.url = this.url + localH5Params;
        }
        if (params != null && !"".equals(params) && this.url != null) {
            if (this.url.indexOf("sso_redirect?") != -1) {
                try {
                    String encodeStr = this.url.split("sso_redirect?")[1];
                    String decodeStr = URLDecoder.decode(encodeStr, "UTF-8");
                    if (decodeStr.contains("?")) {
                        if (params.contains("=")) {
                            params = "?" + params;
                        } else {
                            params = "?ext_params=" + params;
                        }
                    } else {
                        if (params.contains("=")) {
                            params = "&" + params;
                        } else {
                            params = "&ext_params=" + params;
                        }
                    }
                    params = URLEncoder.encode(params, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                this.url = this.url + params;
            } else if (this.url.startsWith("http")) {
                if (this.url.indexOf("?") != -1) {
                    this.url = this.url + "&" + params;
                } else {
                    this.url = this.url + "?" + params;
                }
            } else {

                if (this.url.indexOf("#") == -1) {
                    this.url = this.url + "#";
                }
                if (this.url.indexOf("?") != -1) {
                    this.url = this.url + "&" + params;
                } else {
                    this.url = this.url + "?" + params;
                }
            }

        }
    }

    @Override
    public void setContentView(View view) {
        try {
            if (!isPopUpFlag) {
                convertView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mx_activity_web, null);

                LinearLayout llWebView = (LinearLayout) convertView.findViewById(R.id.webview_container);
                mFontSliderBar = (FontSliderBar) convertView.findViewById(R.id.fdb);
                rl_font = (LinearLayout) convertView.findViewById(R.id.rl_font);
                tv_empty = (TextView) convertView.findViewById(R.id.tv_empty);
                // 传入数据集
                sizeArray = MXWebActivity.this.getResources().getStringArray(R.array.mx_font_size_web);
                List<String> strings = new ArrayList<String>();
                strings.add("小");
                strings.add("标准");
                strings.add("");
                strings.add("");
                strings.add("大");
                mFontSliderBar.initData(strings);
                mFontSliderBar.setProgress(textSize_current);
                llWebView.addView(view);
                tv_empty.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        rl_font.setVisibility(View.GONE);
                    }
                });
                if (!SafeConfig.getInstance().isAllowCircleAndWebCopyMessageEnabled()) {
                    view.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                }

                customHeader = (RelativeLayout) convertView.findViewById(R.id.custom_header);
                webviewTitleLayout = (RelativeLayout) convertView.findViewById(R.id.webview_title);

                Intent intent = getIntent();

                customSetting = intent.getBooleanExtra("CustomSetting", false);

                handler = new ShareHandler();
                title = intent.getStringExtra("MXKIT_WEB_LAUNCH_TITLE");
                if (customSetting) {
                    this.initClientTabHeader();
                } else {
                    this.initHeaderView();
                }
                initKeyboardListener(convertView);

                super.setContentView(convertView);
            } else {
                super.setContentView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initKeyboardListener(final View activityRootView) {

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();

                int currentHeight = WBSysUtils.getNavigationBarHeight(MXWebActivity.this);
                int keypadHeight = screenHeight - r.bottom - currentHeight;

                if (keypadHeight > 0) {
                    webManager.setKeyboardShown(true);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webManager.setKeyboardShown(false);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * 1.首先判断 否是采用原来的传统样式 2.读取配置的样式进行显示
     */
    private void initHeaderView() {
        if (isScalablePop) {

            if (shareBottomPopMenu == null) {
                shareBottomPopMenu = new WebviewBottomSharePopMenu(this, null);
            }
        } else {
            if (sharePopMenu == null) {
                sharePopMenu = new WebviewTopRightPopMenu(this, null);
            }
        }

        View headerView = webManager.getHeaderView();

        if (headerView == null && isNeedCustomTitle) {
            customHeader.setVisibility(View.GONE);
            webviewTitleLayout.setVisibility(View.GONE);
        } else if (headerView != null && isNeedCustomTitle) {
            customHeader.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            customHeader.addView(headerView, layoutParams);
            customHeader.setVisibility(View.VISIBLE);
            webviewTitleLayout.setVisibility(View.GONE);
        } else {
            customHeader.setVisibility(View.GONE);
            webviewTitleLayout.setVisibility(View.VISIBLE);
            backButton = (ImageButton) webviewTitleLayout.findViewById(R.id.title_left_button);
            backButton.setVisibility(View.GONE);
            backButton = (ImageButton) webviewTitleLayout.findViewById(R.id.title_left_web_button);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (isShowReturnBtn) {
                backButton.setVisibility(View.GONE);
                backButtonSmall = (ImageButton) webviewTitleLayout.findViewById(R.id.title_left_web_button_small);
                backButtonSmall.setVisibility(View.VISIBLE);
                backButtonSmall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                returnButton = (ImageButton) webviewTitleLayout.findViewById(R.id.title_left_button_web);
                returnButton.setVisibility(View.VISIBLE);
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (appView.canGoBack()) {
                            appView.backHistory();
                        } else {
                            finish();
                        }
                    }
                });
            }

            webviewTitle = (TextView) webviewTitleLayout.findViewById(R.id.title_name);
            webviewTitle.setVisibility(View.VISIBLE);
            webviewTitle.setText(title);
            title_right_more = (ImageButton) webviewTitleLayout.findViewById(R.id.title_right_more);
            title_right_option_menus = (LinearLayout) webviewTitleLayout.findViewById(R.id.title_right_option_menus);
            title_right_more.setVisibility(View.VISIBLE);
            title_right_more.setEnabled(true);
            title_right_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isScalablePop) {
                                makeShareData();
                                if (shareBottomPopMenu == null) {
                                    return;
                                }
                                // 对底部菜单增加监听
                                shareBottomPopMenu.setHandler(handler);
                                if (!shareBottomPopMenu.isShowing()) {
                                    shareBottomPopMenu.showAtLocation(convertView, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(MXWebActivity.this));

                                }
                            } else {
                                sharePopMenu.setHandler(handler);
                                if (!sharePopMenu.isShowing()) {
                                    sharePopMenu.showAsDropDown(title_right_more);
                                }
                            }

                        }
                    });
                }
            });
        }
        handleWebHeader(url);
        handleWebPopuMenuColor(url);
        handleAutoScreenOrientation(url);
    }

    private void initClientTabHeader() {
        if (isScalablePop) {
            if (shareBottomPopMenu == null) {
                shareBottomPopMenu = new WebviewBottomSharePopMenu(this, null);
            }
        } else {
            if (sharePopMenu == null) {
                sharePopMenu = new WebviewTopRightPopMenu(this, null);
            }
        }
        View headerView = MXUIEngine.getInstance().getWebManager().getHeaderView();
        if (headerView != null) {
            customHeader.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            customHeader.addView(headerView, layoutParams);

            backButton = (ImageButton) webviewTitleLayout.findViewById(R.id.title_left_button);
            backButton.setVisibility(View.GONE);
            webviewTitle = (TextView) webviewTitleLayout.findViewById(R.id.title_name);
            webviewTitle.setVisibility(View.GONE);
            title_right_more = (ImageButton) webviewTitleLayout.findViewById(R.id.title_right_more);
            title_right_option_menus = (LinearLayout) webviewTitleLayout.findViewById(R.id.title_right_option_menus);
            title_right_more.setVisibility(View.GONE);
        } else {
            webviewTitle = (TextView) webviewTitleLayout.findViewById(R.id.title_name);
        }

        handleWebHeader(url);
        handleWebPopuMenuColor(url);
    }

    protected boolean handleBack() {
        ChatManager.HomeScreenBackListener listener = MXUIEngine.getInstance().getChatManager().getBackListener();
        if (listener != null)
            return listener.onBack(this);
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBackKeyDisabled) {
                return true;
            } else if (appView.canGoBack()) {
                appView.backHistory();
                return true;
            } else {
                if (customSetting) {
                    return handleBack();
                }
                this.finish();
            }

        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void setTextZoom(int zoomLevel) {
        appView.setTextZoom(zoomLevel);
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null) {
            MXPreferenceEngine.getInstance(this).saveWebZoomLevel(zoomLevel, user.getAccount_id());
        }
    }

    public int getTextZoom() {
        return appView.getTextZoom();
    }

    private void handleWebHeader(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String decode = null;
        try {
            decode = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decode != null) {
            int colorindex = decode.indexOf("?navBarColor=");

            if (colorindex < 0) {
                colorindex = decode.indexOf("&navBarColor=");
            }
            if (colorindex > 0) {
                colorindex++;
                decode = decode.substring(colorindex);
                int index = decode.indexOf("&");
                String str;
                if (index != -1) {
                    str = decode.substring(12, index);
                } else {
                    str = decode.substring(12);
                }
                final String navBgColor = str;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        customHeaderByColor(navBgColor);
                    }
                });
            }
        }
    }

    private void handleWebPopuMenuColor(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String decode = null;
        try {
            decode = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decode != null) {
            int colorindex = decode.indexOf("?popUpMenuBgColor=");
            if (colorindex < 0) {
                colorindex = decode.indexOf("&popUpMenuBgColor=");
            }
            if (colorindex > 0) {
                colorindex++;
                decode = decode.substring(colorindex);
                int index = decode.indexOf("&");
                String str = null;
                if (index != -1) {
                    str = decode.substring(17, index);
                } else {
                    str = decode.substring(17);
                }
                final String navBgColor = str;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        customPopupMenuBgColor(navBgColor);
                    }
                });
            }
        }
    }

    /*
     * 根据网页参数设置屏幕方向
     */
    private void handleAutoScreenOrientation(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String decode = null;
        try {
            decode = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decode != null) {
            int colorindex = decode.indexOf("?autoScreenOrientation=");
            if (colorindex < 0) {
                colorindex = decode.indexOf("&autoScreenOrientation=");
            }
            if (colorindex > 0) {
                colorindex++;
                decode = decode.substring(colorindex);
                int index = decode.indexOf("&");
                String str = null;
                if (index != -1) {
                    str = decode.substring(22, index);
                } else {
                    str = decode.substring(22);
                }
                urlAutoScreen = Boolean.valueOf(str);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        handleScreenOrientation();
                    }
                });
            } else {
                setScreenOrientation();
            }
        }
    }

    private void customHeaderByColor(String color) {
        try {
            if (color.contains("\"")) {
                color = color.replace("\"", "");
            }
            color = color.replace("#", "");
            if (color.length() == 6) {
                color = "FF" + color;
            }
            int colorInt = StyleUtil.argbFromString(color);
            customHeader.setBackgroundColor(colorInt);
            webviewTitleLayout.setBackgroundColor(colorInt);
            title_right_more = (ImageButton) webviewTitleLayout.findViewById(R.id.title_right_more);
            title_right_option_menus = (LinearLayout) webviewTitleLayout.findViewById(R.id.title_right_option_menus);
            StyleUtil.getCustomHeaderDrawable(color);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                backButton.setBackgroundDrawable(StyleUtil.getCustomHeaderDrawable(color));
                title_right_more.setBackgroundDrawable(StyleUtil.getCustomHeaderDrawable(color));
                title_right_option_menus.setBackgroundDrawable(StyleUtil.getCustomHeaderDrawable(color));

            } else {
                backButton.setBackground(StyleUtil.getCustomHeaderDrawable(color));
                title_right_more.setBackground(StyleUtil.getCustomHeaderDrawable(color));
                title_right_option_menus.setBackground(StyleUtil.getCustomHeaderDrawable(color));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void customPopupMenuBgColor(String color) {
        try {
            if (color.contains("\"")) {
                color = color.replace("\"", "");
            }
            color = color.replace("#", "");
            if (color.length() == 6) {
                color = "FF" + color;
            }

            sharePopMenu.setBackgroundColor(color);
            popWindowXOff = 2;
            popWindowYOff = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleWebViewLayout(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String decode = null;
        try {
            decode = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decode != null) {
            int layoutIndex = decode.indexOf("?mxLayout=");

            if (layoutIndex < 0) {
                layoutIndex = decode.indexOf("&mxLayout=");
            }
            if (layoutIndex > 0) {
                // 表示Layout标识有效
                layoutIndex++;
                decode = decode.substring(layoutIndex);
                int index = decode.indexOf("&");
                String str;
                if (index != -1) {
                    str = decode.substring(9, index);
                } else {
                    str = decode.substring(9);
                }
                try {
                    int layout = Integer.parseInt(str);
                    // 隐藏WebView Title
                    if ((layout & 1) == 0) {
                        hideWebViewTitle();
                    } else {
                        showWebViewHeader();
                    }
                    // 隐藏工具条
                    if ((layout & 2) == 0) {
                        hideToolbar();
                    } else {
                        showToolbar();
                    }
                    // 隐藏更多菜单
                    if ((layout & 4) == 0) {
                        hideOptionMenu();
                    } else {
                        showOptionMenu();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    private void handleWebViewZoom(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String decode = null;
        try {
            decode = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decode != null) {
            int index = decode.indexOf("?enableZoom=");
            if (index < 0) {
                index = decode.indexOf("&enableZoom=");
            }
            if (index > 0) {
                index++;
                decode = decode.substring(index);
                int paramEnd = decode.indexOf("&");
                String str;
                if (paramEnd != -1) {
                    str = decode.substring(11, paramEnd);
                } else {
                    str = decode.substring(11);
                }
                enableZoom = Boolean.valueOf(str);
                if (enableZoom) {
                    appView.setZoom();
                }
            }
        }
    }

    /**
     * 屏幕旋转时关闭弹出菜单
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (sharePopMenu != null)
            sharePopMenu.dismiss();

    }

    @Override
    protected void onResume() {
        super.onResume();

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        int accountID = 0;
        if (user != null) {
            accountID = user.getAccount_id();

        }

        settingAutoScreen = MXAPI.getInstance(this).getScreenOrientation(this, accountID);
        handleScreenOrientation();

        if (webManager != null) {

            webManager.setMxWebActivity(this);

            webManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {
                @Override
                public void switchNetwork(int networkId) {
                    if (customSetting) {
                        loadUrl(url);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        if (webManager != null) {
            webManager.clearWebActivity();
            webManager.setNetworkSwitchListener(null);
        }
        super.onPause();
    }

    /*
     * 处理屏幕横竖屏显示
     */
    private void handleScreenOrientation() {
        if (configAutoScreen || urlAutoScreen || settingAutoScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WFSyncManager.getInstance().setLoadingActivity(null);
    }

    /**
     * app调试
     * 
     * @return
     */
    private boolean handleDebugApp() {
        if (getIntent().getBooleanExtra("debug", false)) {
            MXPreferenceEngine.getInstance(this).saveWebviewCacheEnable(true);
            url = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL");
            appConfig = (AppPluginConfig) getIntent().getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");

            return !TextUtils.isEmpty(url);
        } else {
            if (MXPreferenceEngine.getInstance(this).isWebviewCacheEnable()) {
                MXPreferenceEngine.getInstance(this).saveWebviewCacheEnable(false);
            }

            return false;
        }
    }

    /**
     * 刷新menu菜单
     * 
     * @param title
     */
    private void refreshMenuIiem(String title) {

        try {
            JSONArray jsonArray = new JSONArray(title);
            if (jsonArray.length() == 0 || jsonArray.length() > 2) {
                return;
            }
            title_right_more.setVisibility(View.GONE);
            title_right_option_menus.setVisibility(View.VISIBLE);
            title_right_option_menus.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                String key = jsonArray.getJSONObject(i).getString("key");
                String icon = jsonArray.getJSONObject(i).getString("icon");
                String name = jsonArray.getJSONObject(i).getString("title");
                LinearLayout linearLayout = (LinearLayout) View.inflate(MXWebActivity.this, R.layout.mx_webview_header_option_menu_item, null);
                ImageView itemIcon = (ImageView) linearLayout.findViewById(R.id.mx_web_header_option_item_icon);
                TextView text = (TextView) linearLayout.findViewById(R.id.mx_web_header_option_item_text);
                linearLayout.setTag(key);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<WebManager.WebViewPopListener> webViewPopListeners = MXUIEngine.getInstance().getWebManager().getPopListenerList();

                        if (webViewPopListeners == null || webViewPopListeners.isEmpty()) {
                            return;
                        }

                        for (WebManager.WebViewPopListener listener : webViewPopListeners) {
                            if (listener != null) {
                                listener.onPopItemClickListener((String) v.getTag());
                            }
                        }

                    }
                });

                if (!TextUtils.isEmpty(icon)) {
                    itemIcon.setImageResource(sharePopMenu.getDrawableResource(icon));
                    text.setVisibility(View.GONE);
                    itemIcon.setVisibility(View.VISIBLE);

                    title_right_option_menus.addView(linearLayout);
                } else {
                    itemIcon.setVisibility(View.GONE);
                    text.setVisibility(View.VISIBLE);
                    text.setText(name);

                    title_right_option_menus.addView(linearLayout);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 定义分享框 的事件处理
     */
    class ShareHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (getWebManager().getOnShareClickListener() != null) {
                        getWebManager().getOnShareClickListener().onShareToChatClick();
                    }
                    break;
                case 1:
                    if (getWebManager().getOnShareClickListener() != null) {
                        getWebManager().getOnShareClickListener().onShareToCircleClick();
                    }
                    break;
                case 2:
                    if (appView != null) {
                        ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        c.setText(appView.getUrl());
                        WBSysUtils.toast(MXWebActivity.this, getString(R.string.mx_toast_have_copy_link_to_clipboard), Toast.LENGTH_SHORT);
                    }
                    break;
                case 3:
                    if (appView == null || TextUtils.isEmpty(appView.getUrl())) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(appView.getUrl());
                    intent.setData(content_url);
                    intent.putExtra("direct", true);
                    startActivity(intent);
                    break;
                case 4:
                    if (appView != null)
                        showWebviewBottomPopMenu();
                    break;
                case 5:
                    int textsize = Integer.parseInt((String) msg.obj);
                    setTextZoom(textsize);
                    break;
                case 6:
                    // 收藏链接
                    if (getWebManager().getOnCollectionClickListener() != null)
                        getWebManager().getOnCollectionClickListener().onLinkCollection();
                    break;
                default:
                    break;
            }
        }
    }
}
