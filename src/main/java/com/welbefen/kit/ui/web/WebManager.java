/*
 * Routes URLs that a WebView wants to load and holds the listeners and per-page state that a web
 * host screen shares with it. handleUrl checks the URL in a fixed order: http(s) loads in place,
 * mailto goes to a mail app, tel and geo go to a view intent, and anything else becomes a
 * NativeOperation that NativeOperationInvoker may run. Results from that native operation are
 * wrapped by generateCallBackResult and sent back to page JavaScript through callBackJSBridge.
 * onActivityResult turns contact-picker results into the same success/data JSON shape for the
 * user-select listener. handleUrl also stores the view's context, which clearAppCacheFolder later
 * uses to update preferences.
 */
package com.welbefen.kit.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.plugin.web.MXWebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebManager {

    private static String LOGTAG = "WebManager";
    /**
     * Public and also exposed through isKeyboardShown/setKeyboardShown, so both paths read and
     * write the same flag; it starts false in the constructor.
     */
    public boolean        keyboardShown;
    /**
     * Assigned only in handleUrl, from the WebView being handled, so it holds whichever view's
     * context was seen last and stays null until the first URL is handled.
     */
    private Context       context;
    private MXJsonCallBack shareJSListener; // 分享之后的回调监听
    private MXWebActivity    mxWebActivity;
    private ScanListener  scanListener;
    private MXWebviewListener mxWebviewListener;
    private View headerView;
    /**
     * Created lazily by addPopListenerList, so getPopListenerList returns null until the first
     * listener is added.
     */
    private List<WebViewPopListener> popListenerList; // WebView的Pop Menu点击监听
    private WebViewPopListener popListener;
    private OnShareClickListener onShareClickListener;
    private OnUserSelectListener onUserSelectListener;
    private OnCollectionClickListener onCollectionClickListener;
    private OnWebkitStateChangeListener onWebkitStateChangeListener;
    private OnWebViewUIChangeListener onWebViewUIChangeListener;
    /**
     * Must be set through setWebViewCacheDatabasePath before clearAppCacheFolder runs; a null path
     * makes the File constructor throw, the catch absorbs it and no cache flag is reset.
     */
    private String webViewCacheDatabasePath;
    private String currentAppId; // 当前操作的App的AppId
    /**
     * Lazily created on the first add, like popListenerList, so the getter can return null.
     */
    private List<WebViewPageEventListener> webViewPageEventListenerList;
    private WebViewPageEventListener pageEventListener;
    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

    public WebManager() {
        super();
        keyboardShown = false;
    }

    public ScanListener getScanListener() {
        return scanListener;
    }

    public void setScanListener(ScanListener mScanListener) {
        scanListener = mScanListener;
    }

    public MXWebviewListener getMxWebviewListener() {
        return mxWebviewListener;
    }

    public void setMxWebviewListener(MXWebviewListener mxWebviewListener) {
        this.mxWebviewListener = mxWebviewListener;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setOnWebViewUIChangeListener(OnWebViewUIChangeListener onWebViewUIChangeListener) {
        this.onWebViewUIChangeListener = onWebViewUIChangeListener;
    }

    public OnWebViewUIChangeListener getOnWebViewUIChangeListener() {
        return onWebViewUIChangeListener;
    }

    public OnWebkitStateChangeListener getOnWebkitStateChangeListener() {
        return onWebkitStateChangeListener;
    }

    public void setOnWebkitStateChangeListener(OnWebkitStateChangeListener onWebkitStateChangeListener) {
        this.onWebkitStateChangeListener = onWebkitStateChangeListener;
    }

    public OnShareClickListener getOnShareClickListener() {
        return onShareClickListener;
    }

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    public OnCollectionClickListener getOnCollectionClickListener() {
        return onCollectionClickListener;
    }

    public void setOnCollectionClickListener(OnCollectionClickListener onCollectionClickListener) {
        this.onCollectionClickListener = onCollectionClickListener;
    }

    public void setPopListener(WebViewPopListener popListener) {
        this.popListener = popListener;
    }

    public WebViewPopListener getPopListener() {
        return popListener;
    }

    public List<WebViewPopListener> getPopListenerList() {
        return popListenerList;
    }

    /**
     * No null or duplicate check: the same listener added twice appears twice in the list.
     */
    public void addPopListenerList(WebViewPopListener popListener) {
        if (popListenerList == null) {
            popListenerList = new ArrayList<WebViewPopListener>();
        }
        this.popListenerList.add(popListener);
    }

    /**
     * Empties the existing list but keeps the instance, so the getter returns an empty list rather
     * than null afterwards; it does nothing if no listener was ever added.
     */
    public void clearPopListener() {
        if (popListenerList != null) {
            this.popListenerList.clear();
        }
    }

    public MXJsonCallBack getShareJSListener() {
        return shareJSListener;
    }

    public void setShareJSListener(MXJsonCallBack callBack) {
        shareJSListener = callBack;
    }

    public MXWebActivity getMxWebActivity() {
        return mxWebActivity;
    }

    public void setMxWebActivity(MXWebActivity mxWebActivity) {
        this.mxWebActivity = mxWebActivity;
    }

    public void clearWebActivity() {
        this.mxWebActivity = null;
    }

    /**
     * Returns true when the URL was consumed here and false when neither a scheme branch nor the
     * native invoker took it. The caller can then fall back to the WebView's default loading.
     */
    public boolean handleUrl(final WebView view, String url) {

        Log.e(LOGTAG, "url>>>" + url);

        // Cached for later use by clearAppCacheFolder, which has no view of its own.
        context = view.getContext();
        final Uri uri = Uri.parse(url);

        if (url.startsWith("http")) {
            view.loadUrl(url);
            return true;
        }

        // 处理 mailto 链接
        if (uri != null && "mailto".equals(uri.getScheme())) {
            // Uses the parsed scheme rather than a prefix test, so "MAILTO:" style variants are
            // left to Uri's own parsing.
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.setData(uri);
            intent.putExtra("com.android.browser.application_id", context.getPackageName());

            // resolveActivity returning null means no installed app accepts ACTION_SENDTO for this
            // Uri; the user is told to install one and true is still returned so the WebView does
            // not try to load the mailto link.
            if (pm.resolveActivity(intent, 0) == null) {
                WBSysUtils.toast(context, context.getString(R.string.mx_toast_please_install_mail_app),
                        Toast.LENGTH_SHORT);
                return true;
            }

            // 内置邮件可用时使用内置的写邮件页面
            if (MXFeatureEngine.getInstance(context).isMailEnable() && MXMail.isMailAppEnable(context)) {
                // The intent keeps its SENDTO action and mailto data; only its target class
                // changes, so the built-in compose page starts instead of the app that
                // resolveActivity found.
                MXContext.getInstance().setHoldedShareContent(uri);
                intent.setClass(context, MessageCompose.class);
            }

            context.startActivity(intent);
            return true;
        }

        // A failed launch, for example no app able to handle the intent, is only printed. The
        // method still returns true, so the WebView never tries to load these schemes itself.
        if (url.startsWith("tel:") || url.startsWith("geo:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        // All remaining URLs are parsed into a NativeOperation. The cast below requires the
        // WebView to have been created with an Activity context.
        final NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.construct(url);
        if (NativeOperationInvoker.getInstance().handleNativeInvoke((Activity) context, nativeOperation,
                new NativeOperationInvoker.NativeOperationInvokerListener() {
                    @Override
                    public void onNativeViewPlugin(View nativeView) {
                    }

                    @Override
                    public void onNativeOperationInvoked() {

                    }

                    // Only two result kinds are shaped: a fastjson JSON value becomes
                    // {"success":true,"data":result}, and a String becomes
                    // {"success":false,"errorMessage":result}.
                    @Override
                    public void onNativeOperationCallBack(Object result) {
                        JSONObject operationResult = null;
                        if (result instanceof JSON) {
                            operationResult = generateCallBackResult(true, null);
                            operationResult.put("data", result);
                        } else if (result instanceof String) {
                            operationResult = generateCallBackResult(false, (String) result);
                        }
                        // The callback index parsed from the URL tells the page which pending
                        // JavaScript call this result belongs to; an empty index makes
                        // callBackJSBridge send nothing.
                        callBackJSBridge(view, nativeOperation.getCallbackIndex(), operationResult.toJSONString());
                    }
                })) {
            return true;
        }
        return false;
    }

    /**
     * A null Intent, as when the picker returns without data, is ignored. Request code 18881 is
     * treated as a single pick reported through onSingleSelect, 18882 as a multi pick through
     * onMutiSelect, and any other code does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data == null) {
            return;
        }

        JSONObject resultData = null;

        switch (requestCode) {
            case 18881: {
                ContactsResult ccResult = (ContactsResult) data.getSerializableExtra("result_for_choice");

                List<WBPersonPO> personSet = ccResult.getPersonResult();
                List<ContactDepartment> departmentSet = ccResult.getDepartmentResult();

                ContactDepartment contactDepartment = null;
                WBPersonPO contact = null;

                // Exactly one item is chosen only when one list is empty. With 0 persons and 2
                // departments the first department is used; with 1 person and 1 department both
                // stay null and no listener is called.
                if (personSet.isEmpty()) {
                    contactDepartment = departmentSet.get(0);
                }
                if (departmentSet.isEmpty()) {
                    contact = personSet.get(0);
                }

                // The single-user object carries no "type" key, unlike the users built in the
                // multi-select branch and unlike the department object below.
                JSONObject userJson = new JSONObject();
                resultData = generateCallBackResult(true, null);

                if (contact != null) {
                    userJson.put("id", contact.getId());
                    userJson.put("email", contact.getEmail());
                    userJson.put("name", contact.getName());
                    userJson.put("login_name", contact.getLogin_name());
                    userJson.put("avatar_url", contact.getAvatar_url());
                    userJson.put("dept_id", contact.getDept_id());
                    userJson.put("dept_code", contact.getDept_code());
                    userJson.put("dept_name", contact.getDept_name());

                    resultData.put("data", userJson);
                    if (onUserSelectListener != null) {
                        onUserSelectListener.onSingleSelect(resultData.toJSONString());
                    }

                } else if (contactDepartment != null) {
                    JSONObject departmentJSONObject = new JSONObject();
                    departmentJSONObject.put("id", contactDepartment.getId());
                    departmentJSONObject.put("full_name", contactDepartment.getFull_name());
                    departmentJSONObject.put("short_name", contactDepartment.getShort_name());
                    departmentJSONObject.put("dept_id", contactDepartment.getDept_id());
                    departmentJSONObject.put("dept_code", contactDepartment.getDept_code());
                    departmentJSONObject.put("parent_dept_code", contactDepartment.getParent_dept_code());
                    departmentJSONObject.put("parent_dept_id", contactDepartment.getParentDeptID());
                    // Tags the entry so the page can tell a department result from a user result.
                    departmentJSONObject.put("type", "department");

                    resultData.put("data", departmentJSONObject);
                    if (onUserSelectListener != null) {
                        onUserSelectListener.onSingleSelect(resultData.toJSONString());
                    }
                }
                break;
            }
            case 18882: {

                ContactsResult ccResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
                List<WBPersonPO> personSet = ccResult.getPersonResult();
                List<ContactDepartment> departmentSet = ccResult.getDepartmentResult();

                // Persons are added first, then departments, all in one array. With 2 persons and
                // 1 department, indices 0 and 1 hold users typed "user" and index 2 holds the
                // department.
                JSONArray userInfoCollection = new JSONArray();
                for (int i = 0; i < personSet.size(); i++) {
                    WBPersonPO contact = personSet.get(i);
                    JSONObject userJSONObject = new JSONObject();
                    userJSONObject.put("id", contact.getId());
                    userJSONObject.put("email", contact.getEmail());
                    userJSONObject.put("name", contact.getName());
                    userJSONObject.put("login_name", contact.getLogin_name());
                    userJSONObject.put("avatar_url", contact.getAvatar_url());
                    userJSONObject.put("dept_id", contact.getDept_id());
                    userJSONObject.put("dept_code", contact.getDept_code());
                    userJSONObject.put("dept_name", contact.getDept_name());
                    userJSONObject.put("type", "user");

                    userInfoCollection.add(userJSONObject);

                }

                for (ContactDepartment contactDepartment : departmentSet) {
                    JSONObject departmentJSONObject = new JSONObject();
                    departmentJSONObject.put("id", contactDepartment.getId());
                    departmentJSONObject.put("full_name", contactDepartment.getFull_name());
                    departmentJSONObject.put("short_name", contactDepartment.getShort_name());
                    departmentJSONObject.put("dept_id", contactDepartment.getDept_id());
                    departmentJSONObject.put("dept_code", contactDepartment.getDept_code());
                    departmentJSONObject.put("parent_dept_code", contactDepartment.getParent_dept_code());
                    departmentJSONObject.put("parent_dept_id", contactDepartment.getParentDeptID());
                    departmentJSONObject.put("type", "department");

                    userInfoCollection.add(departmentJSONObject);
                }

                // The whole array is sent as "data" in one success result; an empty selection
                // still produces {"success":true,"data":[]}.
                JSONObject selectedResults = generateCallBackResult(true, null);
                selectedResults.put("data", userInfoCollection);

                if (onUserSelectListener != null) {
                    onUserSelectListener.onMutiSelect(selectedResults.toJSONString());
                }

                break;

            }
            default: {
            }
        }


    }

    /**
     * A null or empty index means the page registered no callback, so nothing is sent.
     * resultString is inserted unquoted, so it must already be valid JSON text to form a
     * JavaScript argument.
     */
    private void callBackJSBridge(WebView webView, String callBackIndex, String resultString) {
        if (callBackIndex == null || "".equals(callBackIndex)) {
            return;
        }

        // Calls window.MXBridge.callback(index, result) in the page by loading a javascript: URL
        // in the same WebView.
        webView.loadUrl("javascript:window.MXBridge.callback(" + toJsArgument(callBackIndex) + "," + resultString + ")");
    }

    /**
     * A value that parses as a long, such as "12", is passed through as a bare JavaScript number.
     * Anything else, such as cb1, becomes a JSON string literal "cb1", with each % written as %25,
     * the URL-escaped form of %.
     */
    private static String toJsArgument(String value) {
        try {
            Long.parseLong(value);
            return value;
        } catch (NumberFormatException e) {
            return JSON.toJSONString(value).replace("%", "%25");
        }
    }

    /**
     * 根据操作情况生成一个标准化的法那会结果
     *
     * @param success      操作是否成功
     * @param errorMessage 异常情况下得失败信息
     * @return 标准化的 JSONObject
     */
    private JSONObject generateCallBackResult(boolean success, String errorMessage) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("success", success);
        // The errorMessage key is written only on failure. For example, (false, "denied") gives
        // {"success":false,"errorMessage":"denied"}, while (true, null) gives just
        // {"success":true}.
        if (!success) {
            jsonObject.put("errorMessage", errorMessage);
        }
        return jsonObject;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void setKeyboardShown(boolean show) {
        keyboardShown = show;
    }

    /**
     * Deletes everything under the cache path but not the path directory itself, then records in
     * preferences that the web cache is unused. Any exception skips that preference update.
     */
    public void clearAppCacheFolder() {
        try {
            clearAppCacheFolder(new File(this.webViewCacheDatabasePath));
            MXSharePreferenceEngine.setWebviewCacheUsed(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 递归删除目录内容，返回已删除的文件数；出错时停止并返回已删除的数量
    private int clearAppCacheFolder(final File dir) {
        int deletedFiles = 0;
        try {
            // A null or non-directory argument deletes nothing and returns 0.
            if (dir != null && dir.isDirectory()) {
                File[] children = dir.listFiles();
                // If listFiles returns null, iterating throws; the catch below then returns the
                // count gathered so far.
                for (File child : children) {
                    // A subdirectory is emptied first because delete fails on a non-empty
                    // directory. A folder a/ holding one file counts 1 from the recursion plus 1
                    // for a itself, giving 2.
                    if (child.isDirectory()) {
                        deletedFiles += clearAppCacheFolder(child);
                    }
                    if (child.delete()) {
                        deletedFiles++;
                    }
                }

            }
        } catch (Exception e) {
        }
        return deletedFiles;
    }

    public void setWebViewCacheDatabasePath(String path) {
        this.webViewCacheDatabasePath = path;
    }

    public void setCurrentAppId(String appId) {
        this.currentAppId = appId;
    }

    public String getCurrentAppId() {
        return this.currentAppId;
    }

    /**
     * Like the pop list, duplicates and nulls are stored as given.
     */
    public void addWebViewPageEventListener(WebViewPageEventListener pageEventListener) {
        if (webViewPageEventListenerList == null) {
            webViewPageEventListenerList = new ArrayList<WebViewPageEventListener>();
        }
        webViewPageEventListenerList.add(pageEventListener);
    }

    public void clearWebViewPageEventListener() {
        if (webViewPageEventListenerList != null) {
            webViewPageEventListenerList.clear();
        }
    }

    public List<WebViewPageEventListener> getWebViewPageEventListenerList() {
        return webViewPageEventListenerList;
    }

    public void setPageEventListener(WebViewPageEventListener pageEventListener) {
        this.pageEventListener = pageEventListener;
    }

    public WebViewPageEventListener getPageEventListener() {
        return pageEventListener;
    }


    public void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    /**
     * Forwards the id unchanged; when no listener has been set the call does nothing.
     */
    public void switchNetwork(int networkId) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(networkId);
        }
    }

    /**
     * Host hook for URL loading and typed messages; it is stored and returned by this class but
     * not invoked here.
     */
    public interface MXWebviewListener {
        public boolean shouldOverrideUrlLoading(Context context, String url);

        public Object onMessage(Context context, String type, Object message);
    }

    public interface ScanListener {
        void onScanResult(String result);

        void onScanCancel();
    }

    /**
     * Receives the callback index of the pop menu item that was clicked, as a string.
     */
    public interface WebViewPopListener {
        public void onPopItemClickListener(String cbIndex);
    }

    public interface OnShareClickListener {
        public void onShareToChatClick();

        public void onShareToCircleClick();

    }

    public interface OnCollectionClickListener {
        public void onLinkCollection();

    }

    /**
     * Each callback has a String form and an org.json.JSONObject form. onActivityResult only calls
     * the String forms, passing fastjson-serialized success/data text.
     */
    public interface OnUserSelectListener {
        public void onSingleSelect(String userInfo);

        public void onSingleSelect(org.json.JSONObject userInfo);

        public void onMutiSelect(String userInfo);

        public void onMutiSelect(org.json.JSONObject userInfo);
    }

    /**
     * Page-load progress and start/finish events; this class only stores the listener for the host
     * to call.
     */
    public interface OnWebkitStateChangeListener {
        public void onProgressChanged(int newProgress);

        public void onPageStarted();

        public void onPageFinished();
    }

    /**
     * Commands a page can trigger on its host screen's title, toolbar, menus and window; this
     * class only holds the listener.
     */
    public interface OnWebViewUIChangeListener {
        public void setWebViewTitle(String content);

        public void hideWebViewTitle();

        public void showWebViewTitle(String content);

        public void closeWindow();

        public void closeWindowForResult(org.json.JSONArray jsonArray);

        public void setHeaderColor(String color);

        public void hideToolbar();

        public void showToolbar();

        public void openUrlPage(String url);

        public void showOptionMenu();

        public void hideOptionMenu();

        public void disableBackKey();

        public void setPopupMenuBgColor(String color);

        public void customHeaderMenu(String color);

        public void showZoomPanel();

    }

    /**
     * Lets a page ask the host to go back to a named page or to finish, kept in both a single slot
     * and a list.
     */
    public interface WebViewPageEventListener {
        public void onGoBack(String backPage);

        public void finish();
    }
}
