package com.welbefen.kit.plugin.web.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.internal.MXInternalService;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.assist.FileDownloadHelper;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.LocalResource;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.MXBase64Util;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.PushDataHandleService;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.internal.core.service.PanService;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.assist.ConversationMessageVoiceHelper;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.internal.pan.PanUploadQueue;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.internal.pan.inter.PanUploadFileFinishListener;
import com.welbefen.kit.internal.pan.object.PanUploadFinishInfo;
import com.welbefen.kit.internal.pan.object.SavePanFileInfo;
import com.welbefen.kit.internal.qr.CaptureActivity;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtility;
import com.welbefen.kit.plugin.api.common.CommonApi;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.ui.widget.FullScreenProgressDialog;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import com.welbefen.kit.utils.logutils.LogUploader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova keeps one plugin instance per WebView, so the maps, current URL, recording path and play
 * path below are shared by every call made from the same page.
 */
public class MXCommon extends CordovaPlugin {

    /**
     * Shown by uploadToPan while cloud files are moved or local files uploaded. It is created
     * lazily on the UI thread, reused across the recursive steps, and dismissed and nulled once
     * both work lists are empty.
     */
    ProgressDialog defaultProgressDialog;

    /**
     * 用于记录请求保存到网盘文件的个数
     */
    private static Map<String, Integer> save2CloudRequest = new HashMap<String, Integer>();

    /**
     * Full-screen progress dialog used by upload only when the page asks for progress tips; it
     * also offers a cancel button that stops the upload.
     */
    private FullScreenProgressDialog progressDialog;
    /**
     * Passed to selectPhoto to choose between request codes 7/IMAGE_PIC (image result shape) and
     * 16/17 (file result shape) in the two-source dialog; set by the chooseFile action.
     */
    private Boolean chooseFile = false;
    /**
     * Destination of a camera capture. ready() creates it just before the camera intent starts,
     * onActivityResult cases 7 and 16 read it back, and it is null when external storage is not
     * mounted.
     */
    File targetFile = null;
    HashMap<String, String> mediaMap = new HashMap<String, String>();
    /**
     * Absolute file path to its LocalResource; an empty content type marks the entry as an image
     * for upload typing and for remapUri, while other types decide the file category.
     */
    HashMap<String, LocalResource> localResMap = new HashMap<String, LocalResource>();
    /**
     * Path to byte size, summed by the upload actions to decide whether the no-Wi-Fi confirmation
     * dialog appears; a path with no entry adds nothing to the sum.
     */
    HashMap<String, Long> limitUploadSizeMap = new HashMap<String, Long>();
    /**
     * Scheme for resources packaged with an installed app; convertLocalNativeUrl rewrites it to a
     * file URL under that app's www folder.
     */
    public static final String localAppSchem = "mxResource";
    /**
     * Lower-case local-resource scheme used for all internal matching, because
     * getLocalUrlByLocalId splits on this exact spelling.
     */
    public static final String localResSchem = "mxlocalresources";
    /**
     * Mixed-case form handed to pages in localIds; trimPublicLocalResUrl converts it to the
     * lower-case form before any lookup.
     */
    public static final String localResSchemPub = "mxLocalResources";
    /**
     * URL of the page most recently started, set from the onPageStarted message and used by
     * copyLink and openBrowser.
     */
    private String currentUrl;
    /**
     * Created on the first execute call and kept for the plugin's life, so picker results from any
     * later call go through the same object.
     */
    private OnImageSelectListener onImageSelectListener;
    /**
     * Records voice clips into audioParentPath; stopRecord relies on currentRecordPath captured
     * right after startRecording.
     */
    private ConversationMessageVoiceHelper mRecordHelper = new ConversationMessageVoiceHelper();
    private String audioParentPath = ConversationCacheUtil.getConversationVoiceTemp() + File.separator;
    /**
     * Reused across stopRecord calls; each call overwrites its localIds and localUrls keys before
     * answering.
     */
    private JSONObject audioUrlObj = new JSONObject();
    private JSONArray audioUrlArray = null;
    /**
     * Path of the clip being recorded, read by stopRecord to register and return it; null until
     * the first startRecord.
     */
    private String currentRecordPath = null;
    /**
     * Path last passed to playVoice; pauseVoice and stopVoice act only when their id resolves to
     * this same path.
     */
    private String currentPlayPath = null;

    /**
     * Contract between onActivityResult and the waiting JavaScript call: setAsyncCallbackContext
     * must run before a picker starts, the select methods turn paths into local ids and answer
     * that callback, and onFail reports an error.
     */
    public interface OnImageSelectListener {

        public void onImageSelect(String[] imageUris) throws JSONException;

        /**
         * type 0 means the paths are images, which get an orientation fix and an empty stored
         * content type; type 1 means general files whose content type comes from the file name.
         */
        public void onFileSelect(String[] fileUris, String[] fileNames, int type) throws JSONException;

        public void onFail();

        public void setAsyncCallbackContext(CallbackContext callbackContext);

    }
    /**
     * Dispatches one JavaScript call by action name. Returning true means the action was handled;
     * many handlers answer the callback later from another thread or an activity result, and some
     * never answer. An empty action returns false at once.
     */
    @Override
    public boolean execute(final String action, final JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
        if (TextUtils.isEmpty(action)) {
            return false;
        } else if (onImageSelectListener == null) {
            onImageSelectListener = new OnImageSelectListener() {

                // Holds the callback of the latest chooseImage or chooseFile call, so a second
                // pick request replaces the first and only the newest one receives results.
                private CallbackContext asyncCallbackContext;

                @Override
                public void setAsyncCallbackContext(CallbackContext callbackContext) {
                    asyncCallbackContext = callbackContext;
                }

                @Override
                public void onImageSelect(String[] imageUris) throws JSONException {
                    JSONObject selectObj = new JSONObject();
                    JSONArray localIds = new JSONArray();
                    JSONArray localUrls = new JSONArray();
                    String[] localEncodeUrls = new String[imageUris.length];
                    if (imageUris != null && imageUris.length > 0) {
                        for (int i = 0; i < imageUris.length; i++) {

                            String url = imageUris[i];
                            // The file is rotated and rewritten in place before it is registered,
                            // so later previews and uploads read an upright image; degree 0 leaves
                            // the file untouched.
                            int degree = ImageUtil.getBitmapDegree(url);
                            if (degree != 0) {
                                Bitmap bitmap = ImageUtil.rotateBitmapByDegree(
                                        BitmapFactory.decodeFile(url), degree);
                                ImageUtil.compressBmpToFile(bitmap, url);
                            }
                            // An empty path is skipped, so the reply arrays can be shorter than
                            // the input and no longer line up with it by index.
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    String encodeUrl = MXBase64Util.encodeUrl(url);
                                    LocalResource localResource = new LocalResource();
                                    // An empty content type is what later marks the file as an
                                    // image in uploads and makes remapUri serve the file itself.
                                    localResource.setContentType("");
                                    localResource.setName("");
                                    localResource.setUrl(encodeUrl);
                                    // Both maps are needed: the path key gives metadata at upload
                                    // time, the encoded key gives the path when a page references
                                    // the id.
                                    localResMap.put(url, localResource);
                                    mediaMap.put(encodeUrl, url);
                                    localEncodeUrls[i] = encodeUrl;

                                    localIds.put("mxLocalResources://" + encodeUrl);
                                    localUrls.put(url);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        selectObj.put("localIds", localIds);
                        selectObj.put("localUrls", localUrls);
                        // With no stored callback the files are still registered, but nothing is
                        // reported to the page.
                        if (asyncCallbackContext != null) {
                            asyncCallbackContext.success(selectObj.toString());
                        }
                    }

                }

                @Override
                public void onFileSelect(String[] fileUris, String[] fileNames, int type)
                        throws JSONException {
                    // Like onImageSelect, but each entry becomes an object with url, thumbnailUrl,
                    // localUrl, name, contentType, size as a string and timestamp, returned under
                    // "localRes".
                    JSONObject selectObj = new JSONObject();
                    JSONArray localRes = new JSONArray();
                    String[] localEncodeUrls = new String[fileUris.length];
                    if (fileUris != null && fileUris.length > 0) {
                        for (int i = 0; i < fileUris.length; i++) {

                            String url = fileUris[i];
                            // type 0: image
                            if (type == 0) {
                                // Only image picks (type 0) are rotated; other files are left as
                                // they are.
                                int degree = ImageUtil.getBitmapDegree(url);
                                if (degree != 0) {
                                    Bitmap bitmap = ImageUtil.rotateBitmapByDegree(
                                            BitmapFactory.decodeFile(url), degree);
                                    ImageUtil.compressBmpToFile(bitmap, url);
                                }
                            }
                            // fileNames must be at least as long as fileUris, because both are
                            // read with the same index.
                            String fileName = fileNames[i];

                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    File tempFile = new File(url);
                                    if (!tempFile.exists()) {
                                        tempFile.mkdir();
                                    }
                                    // Size is read from disk at selection time and reported as a
                                    // decimal string, for example "20480" for a 20 KB file.
                                    long size = tempFile.length();
                                    String encodeUrl = MXBase64Util.encodeUrl(url);
                                    String contentType = null;
                                    // The content type is guessed from the file name's extension;
                                    // with no name it stays null and is written as such into the
                                    // reply.
                                    if (null != fileName && !TextUtils.isEmpty(fileName)) {
                                        contentType = MimeUtility.getMimeTypeByExtension(fileName);
                                    }
                                    LocalResource localResource = new LocalResource();
                                    // Image picks store an empty content type even when the
                                    // extension gives one, so uploads and remapUri treat them as
                                    // images rather than by their guessed type.
                                    if (type == 0) {
                                        localResource.setContentType("");
                                    } else {
                                        localResource.setContentType(contentType);
                                    }
                                    localResource.setName(fileName);
                                    localResource.setUrl(encodeUrl);
                                    localResMap.put(url, localResource);
                                    mediaMap.put(encodeUrl, url);
                                    localEncodeUrls[i] = encodeUrl;

                                    JSONObject localItem = new JSONObject();
                                    localItem.put("url", "mxLocalResources://" + encodeUrl);
                                    localItem.put("thumbnailUrl", "mxLocalResources://" + encodeUrl);
                                    localItem.put("localUrl", url);
                                    localItem.put("name", fileName);
                                    localItem.put("contentType", contentType);
                                    localItem.put("size", String.valueOf(size));
                                    localItem.put("timestamp", System.currentTimeMillis());
                                    // Putting by index keeps each entry at its input position; a
                                    // skipped path leaves a null slot at that index.
                                    localRes.put(i, localItem);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        selectObj.put("localRes", localRes);
                        if (asyncCallbackContext != null) {
                            asyncCallbackContext.success(selectObj.toString());
                        }
                    }

                }

                // Reports failure only when a callback is stored; onActivityResult calls this when
                // reading a picker result throws.
                @Override
                public void onFail() {
                    if (asyncCallbackContext != null) {
                        asyncCallbackContext.error("Image Select Fail!");
                    }

                }

            };
        }

        // Argument 0 is the identifier; CommonApi answers the callback itself.
        if (action.equals("getSSOToken")) {
            String identifier = args.getString(0);
            CommonApi.getInstance().getSSOToken(cordova.getActivity().getBaseContext(), identifier,
                callbackContext);
            return true;

        } else if (action.equals("getCurrentUser")) {
            // When no user is found the call still reports success, carrying a localized message
            // string instead of a JSON object.
            JSONObject currentUser = CommonApi.getInstance().getCurrentUser(cordova.getActivity());
            if (currentUser != null) {
                callbackContext.success(currentUser);
            } else {
                callbackContext.success(cordova.getActivity().getString(R.string.mx_error_js_api_get_user_fail));
            }
            return true;

        } else if (action.equals("getServerUrl")) {
            callbackContext.success(CommonApi.getInstance().getServerUrl());
            return true;
        } else if (action.equals("getWaterMarkUrl")) {
            callbackContext.success(CommonApi.getInstance().getWaterMarkUrl());
            return true;
        } else if (action.equals("download")) {
            Log.e("FileViewTool", "action is download");
            // Runs on Cordova's thread pool. Argument 1 is an optional size: optLong gives 0 when
            // it is missing, which picks the overload without the Wi-Fi size check; any non-zero
            // size goes through that check.
            this.cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    Log.e("FileViewTool", "getThreadPool().execute");
                    String fileUrl = null;
                    try {
                        fileUrl = args.getString(0);
                        Log.e("FileViewTool", "action is download url is " + fileUrl);
                    } catch (JSONException e) {
                        Log.e("FileViewTool", "JSONException:" + e.toString());
                        e.printStackTrace();
                    }
                    long fileSize = args.optLong(1);
                    Log.e("FileViewTool", "action is download size is " + fileSize);
                    if (fileSize != 0) {
                        downloadFile(fileUrl, fileSize, callbackContext);
                    } else {
                        downloadFile(fileUrl, callbackContext);
                    }

                }

            });
            return true;

        } else if (action.equals("call")) {
            // Argument 0 is the phone number; the callback is not answered.
            String mobile = args.getString(0);
            CommonApi.getInstance().callnumber(cordova.getActivity(), mobile);
            return true;

        } else if (action.equals("getPersonInfo")) {
            String person_id = args.getString(0);
            CommonApi.getInstance().getPersonInfo(cordova.getActivity().getBaseContext(), person_id,
                callbackContext);
            return true;

        } else if (action.equals("viewPersonInfo")) {
            // A configuration flag can disable this action; then the page gets an error and
            // execute returns false.
            boolean isForbidden = ResourceUtil.getConfBoolean(this.cordova.getActivity().getBaseContext(), "js_api_view_person_info_forbidden");
            if (isForbidden) {
                callbackContext.mxError("forbidden");
                return false;
            }
            String person_id = args.optString(0);
            MXAPI.getInstance(this.cordova.getActivity().getBaseContext()).viewPersonInfo(person_id);
            // Success is reported 1.5 seconds after the profile screen is requested, not when that
            // screen closes.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    callbackContext.success();
                }

            }, 1500);
            return true;
        } else if (action.equals("api")) {
            // Both flags are passed as false to CommonApi, which answers the callback.
            JSONObject apiObj = args.getJSONObject(0);
            CommonApi.getInstance().invokeRequrst(cordova.getActivity(), apiObj, false, false,
                callbackContext);
            return true;

        } else if (action.equals("ajax")) {
            // Unlike "api", this path sends the page's headers too, and invokeAjaxRequrst's result
            // becomes the value of execute.
            JSONObject ajaxJson = args.getJSONObject(0);
            if (ajaxJson != null) {
                return invokeAjaxRequrst(ajaxJson, true, true, callbackContext);
            }
            return true;
        } else if (action.equals("loginWithToken")) {
            // Arguments in order: access token, token type, expiry, refresh token, notification
            // key, and MQTT password at index 5.
            String accessToken = args.optString(0);
            String tokenType = args.optString(1);
            String expiresIn = args.optString(2);
            String refreshToken = args.optString(3);
            String notificationKey = args.optString(4);
            String mqttPassword = args.optString(5);
            UserToken userToken = new UserToken();
            userToken.setAccess_token(accessToken);
            userToken.setToken_type(tokenType);
            // The expiry string must be a whole number, since Long.parseLong throws for anything
            // else, including a missing value.
            userToken.setExpires_in(Long.parseLong(expiresIn));
            userToken.setRefresh_token(refreshToken);
            userToken.setMqtt_password(mqttPassword);
            // The token is saved before any network call so the identity request below can use it.
            MXPreferenceEngine.getInstance(this.cordova.getActivity()).saveUserToken(userToken);
            final WBUserService userService = new WBUserService();
            // Clearing the current and draft conversation ids keeps state from an earlier session
            // out of the new login.
            MXContext.getInstance().resetCurrentConversationID();
            MXContext.getInstance().resetCurrentDraftConversationID();
            WBSysUtils.setHeader2ImageLoader(cordova.getActivity());
            // Without a network the login fails at once; with one, the user's identities are
            // fetched first and a null result also counts as failure.
            if (WBSysUtils.isNetworkConnected(this.cordova.getActivity().getBaseContext())) {
                userService.getUserAllIdentify(new WBViewCallBack(this.cordova.getActivity().getBaseContext()) {

                    @Override
                    public void success(Object obj) {
                        if (obj != null) {
                            // The login listener is installed before initComplete so its
                            // onSuccess, which opens the main screen, is not missed; the activity
                            // hosting this page is then finished.
                            MXKit.getInstance().setLoginListener(new MXKit.MXKitLoginListener() {

                                @Override
                                public void onSuccess() {
                                    WBSysUtils.setHeader2ImageLoader(context);
                                    // 登录成功后，进入综合页面
                                    MXKit.getInstance().switchToMainScreen(cordova.getActivity());
                                }

                                @Override
                                public void onFail(MXError error) {

                                }

                                @Override
                                public void onSMSVerify() {

                                }

                            });
                            MXKit.getInstance().initComplete(this.context);
                            cordova.getActivity().finish();
                        } else {
                            MXKit.getInstance().loginFail();

                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                });
            } else {
                MXKit.getInstance().loginFail();
            }
            return true;
        } else if (action.equals("scanQRCode") || action.equals("scanBarCode")) {
            // Argument 0 decides whether the scanned text is returned; argument 1 is passed to the
            // scan activity. The listener clears itself after a result or a cancel, so each
            // registration serves one scan, and with needResult false a successful scan never
            // answers the callback.
            boolean needResult = args.getBoolean(0);
            int callback_type = args.optInt(1);
            final WebManager webManager = MXUIEngine.getInstance().getWebManager();
            webManager.setScanListener(new WebManager.ScanListener() {

                @Override
                public void onScanResult(String url) {
                    if (needResult) {
                        callbackContext.success(url);
                    }
                    webManager.setScanListener(null);
                }

                @Override
                public void onScanCancel() {
                    callbackContext.error("Scan Canceled!");
                    webManager.setScanListener(null);
                }

            });
            CaptureActivity.startJSScan(this.cordova.getActivity(), callback_type);
            return true;
        } else if (action.equals("lanuchApp")) {
            // Argument 0 is the app id and argument 1 its start parameter; an unknown app id ends
            // the call quietly with true.
            String appId = args.getString(0);
            String initParam = args.getString(1);
            AppInfo app = MXUIEngine
                .getInstance()
                .getAppCenterManager()
                .getAppInfoByAppId(this.cordova.getActivity().getBaseContext(),
                    appId);
            if (app == null) {
                return true;
            }
            MXAppInfo appObject = WBSysUtils.convertMXAppInfo(app);
            MXUIEngine.getInstance().getAppCenterManager().launchAppInfo(this.cordova.getActivity(), appObject, initParam, null);
            return true;
        } else if (action.equals("setAppUnreadCount")) {
            // Sets the app's badge count from argument 1; setAppChatUnreadCount below does the
            // same for the app's message count.
            String appId = args.getString(0);
            int count = args.getInt(1);
            MXUIEngine.getInstance().getAppCenterManager()
                .setAppUnreadCount(this.cordova.getActivity().getBaseContext(), appId, count);
            return true;
        } else if (action.equals("setAppChatUnreadCount")) {
            String appId = args.getString(0);
            int count = args.getInt(1);
            MXUIEngine.getInstance().getAppCenterManager()
                .setAPPMessageUnreadCount(this.cordova.getActivity().getBaseContext(), appId, count);
            return true;
        } else if (action.equals("chooseImage") || action.equals("chooseFile")) {
            // Argument 0 is the maximum number of items and argument 1 the list of sources, such
            // as ["camera","album"] or ["camera","album","file"]; selectPhoto chooses the dialog
            // from the list's length.
            if (action.equals("chooseFile")) {
                this.chooseFile = true;
            }
            int chooseCount = args.getInt(0);
            JSONArray typeArr = args.getJSONArray(1);

            // An empty source list is rejected with an error and execute returns false.
            if (typeArr == null || typeArr.length() < 1) {
                callbackContext.mxError("Wrong SourceType!");
                return false;
            }
            final String[] type = new String[typeArr.length()];

            for (int i = 0; i < typeArr.length(); i++) {
                type[i] = typeArr.getString(i);
            }
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);

            // The callback is stored before the dialog opens, because the answer arrives later
            // through onActivityResult and the select listener.
            if (onImageSelectListener != null) {
                onImageSelectListener.setAsyncCallbackContext(callbackContext);
            }
            final int count = chooseCount;
            // selectPhoto shows dialogs, so it must run on the UI thread.
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectPhoto(type, count, chooseFile);
                }
            });
            return true;

        } else if (action.equals("uploadImage") || action.equals("uploadFile")) {
            // Argument 0 lists local ids to upload and argument 1 says whether a progress dialog
            // is shown. Each id becomes an upload wrapper whose file type and MIME type come from
            // the registered content type.
            final JSONArray resArr = args.getJSONArray(0);
            final List<UploadFileWrapper> attachments = new ArrayList<UploadFileWrapper>();
            long limitFileSize = 0;
            for (int i = 0; i < resArr.length(); i++) {
                String url = (String) resArr.get(i);
                String realSrc = getLocalUrlByLocalId(this.trimPublicLocalResUrl(url));
                File sourceFile = new File(realSrc);
                if (sourceFile.exists()) {
                    UploadFile file = new UploadFile(new File(realSrc));
                    String fileName = "";
                    // The file name is the text after the last slash, so "/sdcard/DCIM/a.jpg"
                    // gives "a.jpg"; a path with no slash keeps an empty name.
                    if (realSrc.indexOf("/") != -1) {
                        fileName = realSrc.substring(realSrc.lastIndexOf("/") + 1);
                    }
                    file.setFileName(fileName);
                    // The content type comes from the entry registered when the file was picked or
                    // recorded; empty means an image.
                    if (TextUtils.isEmpty(this.localResMap.get(realSrc).getContentType())) {
                        file.setFileType(FileType.IMAGE);
                    } else {
                        String catalog = FileUtils.getCatalogFromContentType(this.localResMap
                            .get(realSrc).getContentType());
                        // The content-type catalog maps to a file type; an empty catalog leaves
                        // the type unset, and any unlisted catalog becomes UNKNOWN.
                        if (!TextUtils.isEmpty(catalog)) {
                            if (catalog.equals("image")) {
                                file.setFileType(FileType.IMAGE);
                            } else if (catalog.equals("doc")) {
                                file.setFileType(FileType.DOC);
                            } else if (catalog.equals("video")) {
                                file.setFileType(FileType.VIDEO);
                            } else if (catalog.equals("audio")) {
                                file.setFileType(FileType.AUDIO);
                            } else {
                                file.setFileType(FileType.UNKNOWN);
                            }
                        }
                    }
                    file.setResUrl(realSrc);
                    UploadFileWrapper wrapper = new UploadFileWrapper(file);
                    // Images are sent as "image/jpeg"; other files get a MIME type guessed from
                    // the file name's extension.
                    if (TextUtils.isEmpty(this.localResMap.get(realSrc).getContentType())) {
                        wrapper.setMimeType("image/jpeg");
                    } else {
                        wrapper.setMimeType(MimeUtility.getMimeTypeByExtension(fileName));
                    }
                    attachments.add(wrapper);

                    // Known sizes are summed across all files for the single Wi-Fi check in
                    // uploadRes.
                    if (limitUploadSizeMap.containsKey(realSrc)) {
                        limitFileSize = limitFileSize + limitUploadSizeMap.get(realSrc);
                    }

                } else {
                    // If any listed file is missing on disk, nothing is uploaded and the callback
                    // is not answered.
                    return true;
                }
            }
            // uploadRes checks the network and the summed size, then answers the callback with the
            // upload result.
            uploadRes(attachments, args.getBoolean(1), limitFileSize, callbackContext);
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            return true;
        } else if (action.equals("copyLink")) {
            // Both copyLink and openBrowser act on currentUrl, the page last reported by
            // onPageStarted, not on an argument.
            MXAPI.getInstance(this.cordova.getActivity()).copyLink(this.cordova.getActivity(),
                currentUrl);
            return true;
        } else if (action.equals("favoriteLink")) {
            CordovaActivity activity = (CordovaActivity) this.cordova.getActivity();
            // Asks the page's own JavaScript to save itself to favorites by calling
            // MXShare.saveToFavorite.
            activity.sendJavascript("MXShare.saveToFavorite()");
            return true;
        } else if (action.equals("openBrowser")) {
            MXAPI.getInstance(this.cordova.getActivity()).openBrowser(this.cordova.getActivity(),
                currentUrl);
            return true;
        } else if (action.equals("browseImages")) {
            JSONArray imageArray = args.getJSONArray(0);
            int position = args.getInt(1);
            List<ImageUrl> urlArray = new ArrayList<ImageUrl>();
            for (int i = 0; i < imageArray.length(); i++) {
                ImageUrl imageUrl = new ImageUrl();
                String url = imageArray.getString(i);
                url = this.trimPublicLocalResUrl(url);
                if (!TextUtils.isEmpty(url) && url.startsWith("mxlocalresources")) {
                    url = "file://" + this.getLocalUrlByLocalId(url);
                }
                imageUrl.setThumbnailUrl(url);
                imageUrl.setOrignalUrl(url);
                imageUrl.setNormalUrl(url);
                urlArray.add(imageUrl);
            }
            Intent i = new Intent(this.cordova.getActivity(), ImageDetailsActivity.class);
            i.putExtra("image_position", position);
            i.putExtra("image_urls",
                (Serializable) urlArray);
            i.putExtra("intent_key_to_image_details", true);
            cordova.getActivity().startActivity(i);
            return true;
        } else if (action.equals("setGoBackListener")) {
            // Replaces any earlier page-event listener; each back navigation then reports its URL
            // through mxSuccess on this call's callback.
            WebManager webManager = MXUIEngine.getInstance().getWebManager();
            webManager.setPageEventListener(new WebManager.WebViewPageEventListener() {

                @Override
                public void onGoBack(String url) {
                    callbackContext.mxSuccess(url, true);
                }

                @Override
                public void finish() {

                }

            });
            return true;
        } else if (action.equals("uploadLog")) {
            // Argument 0 is the server URL. A NO_RESULT with keepCallback is sent at once so the
            // callback stays open for the OK or ERROR that uploadLog sends when the upload ends.
            String uploadUrl = args.getString(0);
            uploadLog(uploadUrl, callbackContext);
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        } else if (action.equals("startRecord")) {
            // The file path is taken right after recording starts, so stopRecord knows which file
            // to register.
            mRecordHelper.startRecording(this.audioParentPath);
            currentRecordPath = mRecordHelper.getCurrentFilePath();
            return true;
        } else if (action.equals("stopRecord")) {
            // Registers the finished clip as "audio/amr" and replies with
            // {"localIds":[id],"localUrls":[path]}; if no recording path exists, nothing is sent.
            mRecordHelper.stopRecording();
            String localUrl = currentRecordPath;
            if (localUrl != null && !localUrl.equals("")) {
                JSONArray localRes = new JSONArray();
                try {
                    String encodeUrl = MXBase64Util.encodeUrl(localUrl);
                    LocalResource localResource = new LocalResource();
                    // A fresh array each time, so the reply lists only the clip from this stop
                    // call.
                    audioUrlArray = new JSONArray();
                    localResource.setContentType("audio/amr");
                    localResource.setName("");
                    localResource.setUrl(encodeUrl);
                    localResMap.put(localUrl, localResource);
                    mediaMap.put(encodeUrl, localUrl);
                    audioUrlArray.put("mxLocalResources://" + encodeUrl);
                    localRes.put(localUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    audioUrlObj.put("localIds", audioUrlArray);
                    audioUrlObj.put("localUrls", localRes);
                    callbackContext.success(audioUrlObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return true;
        } else if (action.equals("playVoice")) {
            // Only the first id in argument 0 is used; any clip already playing is stopped first,
            // so one clip plays at a time.
            JSONArray localIds = args.getJSONArray(0);
            String resUrl = this.getLocalUrlByLocalId(this.trimPublicLocalResUrl((String) localIds
                .get(0)));
            this.currentPlayPath = resUrl;
            if (AudioMediaManager.getInstance().isPlaying()) {
                AudioMediaManager.getInstance().stopAudio();
            }
            File audioFile = new File(resUrl);
            // A file found on disk is played at once; otherwise the first argument goes to the
            // download path with no callback, which opens the downloaded file when it arrives.
            if (audioFile.exists()) {
                if (!audioFile.exists()) {
                    Log.d("error", "the file is not exist,please record the audio ");
                }
                AudioMediaManager.getInstance().setAudioFile(audioFile);
                AudioMediaManager.getInstance().playAudio(3, 0);
            } else {
                downloadFile(args.getString(0), null);
            }
            return true;
        } else if (action.equals("pauseVoice")) {
            JSONArray localIds = args.getJSONArray(0);
            String resUrl = this.getLocalUrlByLocalId(this.trimPublicLocalResUrl((String) localIds
                .get(0)));
            // Pause and stop act only when the id resolves to the path last given to playVoice, so
            // a page cannot pause a different clip.
            if (resUrl != null && resUrl.equals(this.currentPlayPath)) {
                AudioMediaManager.getInstance().pauseAudio();
            }
            return true;
        } else if (action.equals("stopVoice")) {
            JSONArray localIds = args.getJSONArray(0);
            String resUrl = this.getLocalUrlByLocalId(this.trimPublicLocalResUrl((String) localIds
                .get(0)));
            if (resUrl != null && resUrl.equals(this.currentPlayPath)) {
                AudioMediaManager.getInstance().stopAudio();
            }
            return true;
        } else if (action.equals("getVersionInfo")) {
            // Reads version code and name of the app currently shown in the web manager; the reply
            // is a JSON string with version_code and version_name, sent only when a name is found.
            String currentAppId = MXUIEngine.getInstance().getWebManager().getCurrentAppId();

            int versionCode = AppcenterUtils.getAPPVsrsionCode(this.cordova.getActivity().getBaseContext(),
                currentAppId);
            String versionName = AppcenterUtils.getAPPVsrsionName(this.cordova.getActivity().getBaseContext(),
                currentAppId);
            if (versionName != null) {
                com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                obj.put("version_code", versionCode);
                obj.put("version_name", versionName);
                callbackContext.success(obj.toJSONString());
            }

        } else if (action.equals("h5Log")) {
            // Writes the page's message into the native log under the "web_error" tag.
            MXLog.log("web_error", args.getString(0));
        } else if (action.equals("openUrlPage")) {
            // The web manager comes from the hosting CordovaActivity; argument 0 is the URL to
            // open in a new page.
            WebManager webmanager = null;
            if (this.cordova.getActivity() instanceof CordovaActivity) {
                CordovaActivity activity = (CordovaActivity) this.cordova.getActivity();
                webmanager = activity.getWebManager();
            }
            webmanager.getOnWebViewUIChangeListener().openUrlPage(args.getString(0));
        } else if (action.equals("uploadFileToCloud")) {
            // Arguments are a file path and a display name; the conversation service stores the
            // file in the cloud and answers success or the error message.
            String path = args.getString(0);
            String name = args.getString(1);
            ConversationService service = new ConversationService();
            service.storeFileTocloud(path, name, new WBViewCallBack(this.cordova.getActivity().getBaseContext()) {

                @Override
                public void success(Object obj) {
                    callbackContext.success();
                }

                @Override
                public void failure(MXError error) {
                    callbackContext.error(error.getMessage());
                }

            });
            return true;
        } else if ("checkLicense".equals(action)) {
            // Replies with "true" or "false" as a string, telling whether the named feature is
            // enabled.
            String key = args.getString(0);
            boolean isEnable = MXAPI.getInstance(cordova.getActivity()).isFeatureEnable(this.cordova.getActivity().getBaseContext(), key);
            callbackContext.success(String.valueOf(isEnable));
            return true;
        } else if ("jumpLogin".equals(action)) {
            // After logout, runs in order: close the web window, start the push data service,
            // clear kit data, stop the push connection, then report a user conflict with an empty
            // MXError. The page's callback is not answered.
            MXKit.getInstance().logout(cordova.getActivity(), new MXKit.MXKitLogoutListener() {
                @Override
                public void onLogout() {

                    MXUIEngine.getInstance().getWebManager().getOnWebViewUIChangeListener().closeWindow();
                    PushDataHandleService.startService(cordova.getActivity().getApplicationContext(), true);
                    MXKit.getInstance().clear(cordova.getActivity().getApplicationContext());
                    PushConnectService.stopService(cordova.getActivity().getApplicationContext());
                    MXKit.getInstance().callbackUserConflict(new MXError());
                }
            });
            return true;
        } else if ("uploadFile2Cloud".equals(action)) {
            final JSONArray pathArray = args.optJSONArray(0);
            final long parentId = args.optLong(1);
            final List<UploadFileWrapper> attachments = new ArrayList<UploadFileWrapper>();
            final List<Integer> mxFileIds = new ArrayList<>();
            long limitFileSize = 0;
            for (int i = 0; i < pathArray.length(); i++) {
                String path = (String) pathArray.get(i);
                //如果path不是本地资源路径，则是云盘文件mxid
                if (!path.startsWith(localResSchemPub)) {
                    // A string without the local prefix that parses as an integer is a cloud file
                    // id; one that does not parse falls through and is treated as a local id.
                    try {
                        mxFileIds.add(Integer.parseInt(path));
                        continue;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                String realSrc = this.getLocalUrlByLocalId(this.trimPublicLocalResUrl(path));
                File sourceFile = new File(realSrc);
                // Missing local files are skipped here, unlike uploadImage, which stops entirely.
                if (sourceFile.exists()) {
                    UploadFile file = new UploadFile(new File(realSrc));
                    String fileName = "";
                    if (realSrc.indexOf("/") != -1) {
                        fileName = realSrc.substring(realSrc.lastIndexOf("/") + 1);
                    }
                    file.setFileName(fileName);
                    if (TextUtils.isEmpty(this.localResMap.get(realSrc).getContentType())) {
                        file.setFileType(FileType.IMAGE);
                    } else {
                        String catalog = FileUtils.getCatalogFromContentType(this.localResMap
                                .get(realSrc).getContentType());
                        if (!TextUtils.isEmpty(catalog)) {
                            if (catalog.equals("image")) {
                                file.setFileType(FileType.IMAGE);
                            } else if (catalog.equals("doc")) {
                                file.setFileType(FileType.DOC);
                            } else if (catalog.equals("video")) {
                                file.setFileType(FileType.VIDEO);
                            } else if (catalog.equals("audio")) {
                                file.setFileType(FileType.AUDIO);
                            } else {
                                file.setFileType(FileType.UNKNOWN);
                            }
                        }
                    }
                    file.setResUrl(realSrc);
                    UploadFileWrapper wrapper = new UploadFileWrapper(file);
                    if (TextUtils.isEmpty(this.localResMap.get(realSrc).getContentType())) {
                        wrapper.setMimeType("image/jpeg");
                    } else {
                        wrapper.setMimeType(MimeUtility.getMimeTypeByExtension(fileName));
                    }
                    attachments.add(wrapper);

                    // Known sizes add up to the figure used for the no-Wi-Fi check below.
                    if (limitUploadSizeMap.containsKey(realSrc)) {
                        limitFileSize = limitFileSize + limitUploadSizeMap.get(realSrc);
                    }

                }
            }

            // Wi-Fi counts as connected only when its interface is available and in the CONNECTED
            // state; other networks still allow the upload, but may trigger the confirmation.
            ConnectivityManager conManager = (ConnectivityManager) this.cordova.getActivity()
                    .getSystemService(Activity.CONNECTIVITY_SERVICE);
            final NetworkInfo net = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isNetworkConnected = WBSysUtils.isNetworkConnected(this.cordova.getActivity());

            if (isNetworkConnected) {
                boolean isWifiConnected = net.isAvailable()
                        && net.getDetailedState() == NetworkInfo.DetailedState.CONNECTED ? true
                        : false;
                // The limit comes from configuration; when it is empty the limit is 0, so any
                // known size above zero on a non-Wi-Fi network asks first. With limit 10485760 and
                // 20 MB queued on mobile data, the dialog appears and uploadToPan runs only after
                // a tap.
                String maxFileLength = ResourceUtil.getConfString(
                        cordova.getActivity(), "mx_down_file_size_limit");
                int permitDownFileSize = 0;
                if (!TextUtils.isEmpty(maxFileLength)) {
                    permitDownFileSize = Integer.parseInt(maxFileLength);
                }

                if (!isWifiConnected && limitFileSize > permitDownFileSize) {
                    Resources mResources = this.cordova.getActivity().getResources();
                    String msgStr = mResources.getString(R.string.mx_system_tip);
                    String titleStr = mResources
                            .getString(R.string.mx_file_to_server_no_wifi_confirm);
                    // uploadToPan starts only from the dialog's click handler; the null second
                    // listener leaves dismissal without any upload.
                    WBSysUtils.showSystemDialog(this.cordova.getActivity(), msgStr, titleStr,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    uploadToPan(cordova.getActivity(), parentId, attachments, mxFileIds, callbackContext);
                                }
                            }, null, true);
                    // An OK with keepCallback is sent so the call stays open; this branch returns
                    // early, while the others reach the same reply below.
                    PluginResult result = new PluginResult(PluginResult.Status.OK);
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                    return true;
                }else {
                    uploadToPan(cordova.getActivity(), parentId, attachments, mxFileIds, callbackContext);
                }
            } else {
                // Without a network only a toast is shown, yet the kept-open OK below is still
                // sent.
                WBSysUtils.toast(this.cordova.getActivity(), R.string.mx_error_no_network,
                        Toast.LENGTH_SHORT);

            }
            // Every path that does not return early ends here with OK and keepCallback, leaving
            // the callback open.
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        } else if ("saveFile2Cloud".equals(action)) {
            // Argument 0 is a list of objects whose "url" is either a local id or a numeric
            // cloud-file id; a missing list ends the call with no answer.
            JSONArray filesArray = args.optJSONArray(0);

            if (filesArray == null) {
                return true;
            }
            final List<SavePanFileInfo> attachments = new ArrayList<SavePanFileInfo>();
            final ArrayList<Integer> panFileIds = new ArrayList<>();
            long limitFileSize = 0;
            // Each entry's "url" field is read; numeric non-local values go to panFileIds, and the
            // rest become SavePanFileInfo entries.
            for (int i = 0; i < filesArray.length(); i++) {
                JSONObject fileObj = (JSONObject) filesArray.get(i);
                String path = fileObj.getString("url");
                //如果path不是本地资源路径，则是云盘文件mxid
                if (!path.startsWith(localResSchemPub)) {
                    try {
                        panFileIds.add(Integer.parseInt(path));
                        continue;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                String realSrc = this.getLocalUrlByLocalId(this.trimPublicLocalResUrl(path));
                File sourceFile = new File(realSrc);
                if (sourceFile.exists()) {
                    SavePanFileInfo wrapper = new SavePanFileInfo();
                    String fileName = "";
                    if (realSrc.indexOf("/") != -1) {
                        fileName = realSrc.substring(realSrc.lastIndexOf("/") + 1);
                    }
                    wrapper.setFileName(fileName);
                    // The drive type is "file" for images (empty content type), "word" for the doc
                    // catalog, and the catalog name otherwise.
                    if (TextUtils.isEmpty(this.localResMap.get(realSrc).getContentType())) {
                        wrapper.setFileType("file");
                    } else {
                        String catalog = FileUtils.getCatalogFromContentType(this.localResMap
                                .get(realSrc).getContentType());
                        if (!TextUtils.isEmpty(catalog)) {
                            if (catalog.equals("doc")) {
                                wrapper.setFileType("word");
                            } else {
                                wrapper.setFileType(catalog);
                            }
                        }
                    }
                    wrapper.setFilePath(realSrc);
                    // The tag "saveFile2Cloud-" plus this callback's hash ties each file to the
                    // finish listener. The counter stored next holds the full length of the input
                    // list, including cloud ids and skipped files, so with three entries the third
                    // finish event brings it to 0 and answers the page.
                    wrapper.setUniqueness("saveFile2Cloud-" + callbackContext.hashCode());

                    attachments.add(wrapper);

                    if (limitUploadSizeMap.containsKey(realSrc)) {
                        limitFileSize = limitFileSize + limitUploadSizeMap.get(realSrc);
                    }

                }
            }
            //记录请求数量，当一个回调时--，为0时回调callbackContext
            save2CloudRequest.put("saveFile2Cloud-" + callbackContext.hashCode(),
                    filesArray.length());

            ConnectivityManager conManager = (ConnectivityManager) this.cordova.getActivity()
                    .getSystemService(Activity.CONNECTIVITY_SERVICE);
            final NetworkInfo net = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isNetworkConnected = WBSysUtils.isNetworkConnected(this.cordova.getActivity());
            if (isNetworkConnected) {
                boolean isWifiConnected = net.isAvailable()
                        && net.getDetailedState() == NetworkInfo.DetailedState.CONNECTED ? true
                        : false;
                String maxFileLength = ResourceUtil.getConfString(
                        cordova.getActivity(), "mx_down_file_size_limit");
                int permitDownFileSize = 0;
                if (!TextUtils.isEmpty(maxFileLength)) {
                    permitDownFileSize = Integer.parseInt(maxFileLength);
                }
                // Same Wi-Fi rule as uploadFile2Cloud: a summed size over the configured limit on
                // a non-Wi-Fi network needs confirmation first.
                if (!isWifiConnected && limitFileSize > permitDownFileSize) {
                    Resources mResources = this.cordova.getActivity().getResources();
                    String msgStr = mResources.getString(R.string.mx_system_tip);
                    String titleStr = mResources
                            .getString(R.string.mx_file_to_server_no_wifi_confirm);
                    WBSysUtils.showSystemDialog(this.cordova.getActivity(), msgStr, titleStr,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The drive screen receives the local files, the cloud ids and
                                    // saveAfterFinish false; the finish listener is registered
                                    // before the activity starts so no finish event is missed.
                                    Intent intent = new Intent(
                                            cordova.getActivity(),
                                            PanMainActivity.class);
                                    intent.putExtra("save_to_pan", true);
                                    intent.putExtra(
                                            "savePanResKey",
                                            (Serializable) attachments);

                                    intent.putIntegerArrayListExtra("pan_file_id", panFileIds);
                                    //保存完成后不进入网盘
                                    intent.putExtra("saveAfterFinish", false);
                                    PanUploadQueue.getInstance().addUploadFinishListener(new Save2CloudUploadFinishListener(
                                            "saveFile2Cloud-" + callbackContext.hashCode(), callbackContext));
                                    cordova.getActivity().startActivity(intent);
                                }
                            }, null, true);
                    PluginResult result = new PluginResult(PluginResult.Status.OK);
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                    return true;
                }else {
                    // Same launch as in the dialog handler, done at once when no confirmation is
                    // needed.
                    Intent intent = new Intent(cordova.getActivity(),
                            PanMainActivity.class);
                    intent.putExtra("save_to_pan", true);
                    intent.putExtra(
                            "savePanResKey",
                            (Serializable) attachments);
                    intent.putIntegerArrayListExtra("pan_file_id", panFileIds);
                    //保存完成后不进入网盘
                    intent.putExtra("saveAfterFinish", false);
                    PanUploadQueue.getInstance().addUploadFinishListener(new Save2CloudUploadFinishListener(
                            "saveFile2Cloud-" + callbackContext.hashCode(), callbackContext));
                    cordova.getActivity().startActivity(intent);
                }

            } else {
                WBSysUtils.toast(this.cordova.getActivity(), R.string.mx_error_no_network,
                        Toast.LENGTH_SHORT);

            }
            // The callback is kept open; Save2CloudUploadFinishListener sends the final answer.
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        } else if ("getAppId".equals(action)) {
            // Returns the id of the app currently shown in the web manager.
            callbackContext.success(MXUIEngine.getInstance().getWebManager().getCurrentAppId());
            return true;
        } else if ("getFavoriteApps".equals(action)) {
            // Uses a new AppCenterManager rather than the engine's shared one, queried with the
            // current user's id; results are converted to a JSON array.
            AppCenterManager manager = new AppCenterManager();
            manager.getInstallAppOut(cordova.getActivity().getApplicationContext(), MXAPI.getInstance(cordova.getActivity()).currentUser().getId(),
                    new AppCenterManager.MXAppCenterCallBack() {
                        @Override
                        public void onSuccess(List<MXAppInfo> mxAppInfos) {
                            JSONArray appArray = WBSysUtils.convertMXAppInfoListToObj(mxAppInfos);
                            callbackContext.success(appArray);
                        }

                        @Override
                        public void onFail(MXError error) {
                            callbackContext.error(error.getMessage());
                        }
                    });
            return true;
        } else if ("showAllApps".equals(action)) {
            // Opens the app center's screen for adding apps; the callback is not answered.
            MXUIEngine.getInstance().getAppCenterManager().addApp(cordova.getActivity());
            return true;
        } else if ("logOut".equals(action)) {
            // Same logout sequence as jumpLogin, except the conflict error gets an empty message
            // and the page receives success at the end.
            MXKit.getInstance().logout(cordova.getActivity(), new MXKit.MXKitLogoutListener() {
                @Override
                public void onLogout() {

                    MXUIEngine.getInstance().getWebManager().getOnWebViewUIChangeListener().closeWindow();
                    PushDataHandleService.startService(cordova.getActivity().getApplicationContext(), true);
                    MXKit.getInstance().clear(cordova.getActivity().getApplicationContext());
                    PushConnectService.stopService(cordova.getActivity().getApplicationContext());
                    MXError mxError = new MXError();
                    mxError.setMessage("");
                    MXKit.getInstance().callbackUserConflict(mxError);
                    callbackContext.success();
                }
            });
            return true;

        }
        // Any action not listed above is reported to Cordova as unhandled.
        return false;
    }

    /**
     * Works through both lists one item at a time by recursion, removing the head in every
     * callback. All cloud ids are moved first, then local files are uploaded; a failure just drops
     * that item. For example, ids [5, 9] and one file A give: move 5, move 9, upload A, then
     * dismiss the dialog. The page's callback is never answered here.
     */
    private void uploadToPan(final Context context, final long parentId, final List<UploadFileWrapper> attachments,
                             final List<Integer> mxFileIds, final CallbackContext callbackContext) {
        // Base case: with nothing left, the shared progress dialog is dismissed and cleared on the
        // UI thread.
        if ((attachments == null || attachments.isEmpty()) && (mxFileIds == null || mxFileIds.isEmpty())) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (defaultProgressDialog != null && defaultProgressDialog.isShowing()) {
                        defaultProgressDialog.dismiss();
                        defaultProgressDialog = null;
                    }
                }
            });
            return;
        }
        //优先将已经进入网盘的文件移动到目标目录，全部移动完成后再上传本地数据
        if (!mxFileIds.isEmpty()) {
            // Only the head is handled; its success or failure callback removes it and recurses,
            // so moves run strictly one after another.
            final int fileId = mxFileIds.get(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Created only once, so the dialog stays up across all recursive steps until
                    // the base case.
                    if (defaultProgressDialog == null) {
                        defaultProgressDialog = new ProgressDialog(context);
                        defaultProgressDialog.setCancelable(false);
                        defaultProgressDialog.show();
                    }
                }
            });
            new PanService().mxUploadToPan(fileId, parentId, new WBViewCallBack(context) {
                @Override
                public void success(Object obj) {
                    super.success(obj);
                    mxFileIds.remove(0);
                    uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    mxFileIds.remove(0);
                    uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                }
            });
        } else if (!attachments.isEmpty()) {
            final List<UploadFileWrapper> uploadList = new ArrayList<UploadFileWrapper>();
            final UploadFileWrapper wrapper = attachments.get(0);
            // An entry without an upload file is dropped and the next one is tried.
            if (null == wrapper.getUploadFile()) {
                attachments.remove(0);
                uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                return;
            }
            // The current identity supplies the creator name and user id for the drive record, so
            // without one the file is skipped.
            final UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                attachments.remove(0);
                uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                return;
            }
            //生成pan文件记录，再上传附件
            ContentValues values = new ContentValues();
            // A local drive record is inserted with status "uploading" before the transfer starts,
            // so the file appears in its folder at once.
            values.put("name", wrapper.getUploadFile().getFileName());
            values.put("parent", String.valueOf(parentId));
            values.put("c_ctime", String.valueOf(System.currentTimeMillis()));
            values.put("creator", userAccount.getCurrentIdentity().getName());
            values.put("type", "file");
            values.put("icon", "image");
            values.put("current_user_id", userAccount.getCurrentIdentity().getId());
            values.put("file_local_original_path", wrapper.getUploadFile().getFile().getAbsolutePath());
            values.put("file_upload_status", "uploading");
            values.put("exist_status", "Y");
            Uri uri = context.getContentResolver().insert(PanStoreContract.PanEntry.getPanStoreUri(context), values);
            // The new row's content URI string serves as the wrapper's uploaded-file id until the
            // upload completes.
            wrapper.setUploadedFileId(uri.toString());
            uploadList.add(wrapper);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (defaultProgressDialog == null) {
                        defaultProgressDialog = new ProgressDialog(context);
                        defaultProgressDialog.setCancelable(false);
                        defaultProgressDialog.show();
                    }
                }
            });
            // Each upload sends a one-item list, keeping the one-file-per-step order.
            new PanService().uploadFile(context, uploadList, parentId, wrapper.getUploadFile().getFileName(), new
                    HttpFileUploader.UploadCallback() {
                        @Override
                        public void onProgress(UploadFileWrapper fileInfo) {

                        }

                        @Override
                        public void onFail(UploadFileWrapper fileInfo, MXError error) {
                            // A failed upload is dropped without telling the page, and the next
                            // file is tried.
                            attachments.remove(0);
                            uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                        }

                        @Override
                        public void onComplete(UploadFileWrapper fileInfo) {
                            // After a successful upload the file is copied into the drive's local
                            // folder under the given parent before moving on.
                            PanUploadQueue.copyFileToPanDir(context, fileInfo.getUploadedFileId(), parentId, fileInfo.getUploadFile().getFileName(), fileInfo.getUploadFile().getFile
                                    ().getAbsolutePath());
                            attachments.remove(0);
                            uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                        }

                        @Override
                        public void onSingleComplete(UploadFileWrapper fileInfo, String result) {

                        }

                        @Override
                        public void onReupload(UploadFileWrapper fileInfo) {

                        }
                    });
        }
    }

    /**
     * Checks the network and size, then runs upload directly or after confirmation. Without any
     * network it only shows a toast and the callback is not answered.
     */
    private void uploadRes(final List<UploadFileWrapper> attachments, final boolean isShowProgressTips, long limitFileSize, final CallbackContext callbackContext) {
        ConnectivityManager conManager = (ConnectivityManager) this.cordova.getActivity()
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        final NetworkInfo net = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isNetworkConnected = WBSysUtils.isNetworkConnected(this.cordova.getActivity());

        if (isNetworkConnected) {
            boolean isWifiConnected = net.isAvailable()
                    && net.getDetailedState() == NetworkInfo.DetailedState.CONNECTED ? true
                    : false;
            String maxFileLength = ResourceUtil.getConfString(
                    cordova.getActivity(), "mx_down_file_size_limit");
            // With an empty limit in configuration the limit is 0, so any non-zero total on a
            // non-Wi-Fi network shows the confirmation dialog.
            int permitDownFileSize = 0;
            if (!TextUtils.isEmpty(maxFileLength)) {
                permitDownFileSize = Integer.parseInt(maxFileLength);
            }

            if (!isWifiConnected && limitFileSize > permitDownFileSize) {
                Resources mResources = this.cordova.getActivity().getResources();
                String msgStr = mResources.getString(R.string.mx_system_tip);
                String titleStr = mResources
                        .getString(R.string.mx_file_to_server_no_wifi_confirm);
                WBSysUtils.showSystemDialog(this.cordova.getActivity(), msgStr, titleStr,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                upload(attachments, isShowProgressTips, callbackContext);
                            }
                        }, null, true);
                // The upload is now left to the dialog's click handler, so it does not run right
                // away.
                return;
            }
            upload(attachments, isShowProgressTips, callbackContext);
        } else {
            WBSysUtils.toast(this.cordova.getActivity(), R.string.mx_error_no_network,
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends the attachments through the message service and replies with one JSON object per file.
     * When isShowProgressTips is true a cancellable full-screen dialog tracks overall progress.
     */
    private void upload(List<UploadFileWrapper> attachments, final boolean isShowProgressTips, final CallbackContext callbackContext) {

        final WBMessageService service = new WBMessageService();
        if (isShowProgressTips) {
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is built on the UI thread after this method has already started
                    // the upload, so progress callbacks check it for null.
                    progressDialog = new FullScreenProgressDialog(
                            cordova.getActivity(), R.style.dialog);
                    progressDialog.setMax(100);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    progressDialog
                            .setOnUploadCancelListener(new FullScreenProgressDialog.OnUploadCancelListener() {
                                @Override
                                public void onCancel() {

                                    // Cancelling dismisses the dialog, stops the service's upload
                                    // and sends the error "Upload canceled".
                                    cordova.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            service.stopUpload();
                                            callbackContext.error("Upload canceled");
                                        }
                                    });
                                }
                            });
                }
            });
        }

        // Upload callbacks may arrive off the UI thread, so every dialog or toast change is posted
        // to it.
        service.uploadAttachments(this.cordova.getActivity(),
                attachments, new HttpFileUploader.UploadUiCallback() {

                    @Override
                    public void onProgress(final UploadFileWrapper file, final int globalProgress,
                                           final String indicator) {
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isShowProgressTips && progressDialog != null) {
                                    progressDialog
                                            .setProgress(globalProgress);
                                    progressDialog.setIndicator(indicator);
                                }

                            }
                        });

                    }

                    @Override
                    public void onFail(UploadFileWrapper file, final MXError error) {
                        cordova.getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // A failure shows the server's message as a toast and closes the
                                // dialog, but the page's callback is not answered.
                                WBSysUtils.toast(cordova.getActivity(),
                                        error.getMessage(), Toast.LENGTH_SHORT);
                                if (isShowProgressTips && progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                            }
                        });

                    }

                    // Builds the reply from the finished wrappers; the uuids list is not read.
                    @Override
                    public void onComplete(ArrayList<String> uuids,
                                           List<UploadFileWrapper> attachments) {
                        Log.i("MXCommon", "[onComplete]");

                        JSONArray jsonArray = new JSONArray();

                        try {
                            for (UploadFileWrapper fileInfo : attachments) {
                                JSONObject fileJsonObj = new JSONObject();
                                UploadFile uploadfile = fileInfo.getUploadFile();
                                File file = uploadfile.getFile();
                                String encodeUrl = MXBase64Util.encodeUrl(file.getAbsolutePath());

                                String url = uploadfile.getResUrl();
                                // The server id is the uploaded id without its "uploaded_file:"
                                // prefix, so "uploaded_file:778" becomes "778".
                                fileJsonObj.put("serverId", fileInfo.getUploadedFileId()
                                        .replace("uploaded_file:", ""));
                                fileJsonObj.put("localId", "mxLocalResources://" + encodeUrl);
                                fileJsonObj.put("url", "mxLocalResources://" + encodeUrl);
                                if (fileInfo.getUploadFile() != null) {
                                    fileJsonObj.put("name", fileInfo.getUploadFile().getFileName());
                                    fileJsonObj.put("size", fileInfo.getFileLength());
                                    FilePO filePo = fileInfo
                                            .getDownloadFile();
                                    if (filePo != null) {
                                        // The content type falls back in order: server-reported
                                        // type, the wrapper's MIME type, a guess from the file
                                        // name, then "image/jpeg".
                                        String contentType = filePo.getContent_type();
                                        if (TextUtils.isEmpty(contentType)) {
                                            contentType = fileInfo.getMimeType();
                                        }
                                        if (TextUtils.isEmpty(contentType)) {
                                            contentType = MimeUtility
                                                    .getMimeTypeByExtension(file.getName());
                                        }
                                        if (TextUtils.isEmpty(contentType)) {
                                            contentType = "image/jpeg";
                                        }
                                        fileJsonObj.put("contentType", contentType);
                                        fileJsonObj.put("fingerprint", filePo.getFingerprint());
                                        fileJsonObj
                                                .put("file_pointer", filePo.getFile_pointer());
                                    }
                                }

                                jsonArray.put(fileJsonObj);

                            }

                            // The whole array is sent as a string; if building any entry throws,
                            // no success is sent, but the finally block still closes the dialog.
                            callbackContext.success(jsonArray.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (isShowProgressTips && progressDialog != null) {
                                cordova.getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Picks the dialog by the length of the source list, not its content. Two sources give camera
     * and album, three add a file picker, and any other length uses only type[0] ("album",
     * "camera" or "file", case-insensitive); other values show nothing. The request code chosen
     * decides whether onActivityResult answers with the image-shaped or the file-shaped reply.
     */
    public void selectPhoto(String[] type, final int count, Boolean chooseFileFlag) {
        final PermissionRequest permissionRequest = new PermissionRequest(cordova.getActivity());
        if (type.length == 2) {
            // With the file flag unset, camera uses code 7 and gallery IMAGE_PIC (image reply);
            // with it set they use 16 and 17 (file reply).
            if (chooseFileFlag == false) {
                new MXDialog.Builder(cordova.getActivity())
                        .setTitle(
                                cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                        .setItems(
                                new String[]{
                                        cordova.getActivity().getString(R.string.mx_dialog_option_from_camera),
                                        cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (which == 0) {
                                            // The camera needs its permission first; when it is
                                            // denied nothing happens and the page's callback stays
                                            // unanswered.
                                            permissionRequest.requestPermissions(new String[]{"android.permission.CAMERA"}, new PermissionListener() {
                                                        @Override
                                                        public void onGranted() {
                                                            MXKit.getInstance().refreshInitTimestamp();
                                                            ready("jpg");
                                                            // ready leaves targetFile null when storage is not
                                                            // mounted; then the capture is quietly not started.
                                                            if (targetFile == null) {
                                                                return;
                                                            }
                                                            Intent i = new Intent(
                                                                    "android.media.action.IMAGE_CAPTURE");
                                                            // "output" is the camera intent extra telling the
                                                            // camera app where to write the full-size photo,
                                                            // here the file just created by ready.
                                                            i.putExtra("output",
                                                                    Uri.fromFile(targetFile));
                                                            cordova.startActivityForResult(MXCommon.this, i, 7);
                                                        }

                                                        @Override
                                                        public void onDenied(List<String> deniedPermission) {

                                                        }

                                                        // When the system says a rationale should be shown,
                                                        // a dialog lists the denied permissions.
                                                        @Override
                                                        public void onShouldShowRationale(List<String> deniedPermission) {
                                                            PermissionRequest.showDialog(cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(deniedPermission));
                                                        }
                                                    }
                                            );

                                        } else {
                                            // The gallery needs storage permission; its intent
                                            // carries the maximum count and enables that limit.
                                            permissionRequest.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                    new PermissionListener() {
                                                        @Override
                                                        public void onGranted() {
                                                            Intent i = new Intent(cordova.getActivity(),
                                                                    GalleryActivity.class);
                                                            i.putExtra(
                                                                    "INTENT_KEY_IMAGE_MAX_SIZE",
                                                                    count);
                                                            i.putExtra(
                                                                    "IS_MAX_SIZE_ENABLE",
                                                                    true);
                                                            cordova.startActivityForResult(MXCommon.this, i, Constant.IMAGE_PIC);
                                                        }

                                                        @Override
                                                        public void onDenied(List<String> deniedPermission) {

                                                        }

                                                        @Override
                                                        public void onShouldShowRationale(List<String> deniedPermission) {
                                                            PermissionRequest.showDialog(cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(deniedPermission));
                                                        }
                                                    }
                                            );

                                        }
                                    }
                                }
                        ).show();
            } else {
                // Same dialog as above, but results come back with codes 16 and 17, which produce
                // the file-shaped reply.
                new MXDialog.Builder(cordova.getActivity())
                        .setTitle(
                                cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                        .setItems(
                                new String[]{
                                        cordova.getActivity().getString(R.string.mx_dialog_option_from_camera),
                                        cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (which == 0) {
                                            permissionRequest.requestPermissions(new String[]{"android.permission.CAMERA"}, new PermissionListener() {
                                                        @Override
                                                        public void onGranted() {
                                                            MXKit.getInstance().refreshInitTimestamp();
                                                            ready("jpg");
                                                            if (targetFile == null) {
                                                                return;
                                                            }
                                                            Intent i = new Intent(
                                                                    "android.media.action.IMAGE_CAPTURE");
                                                            i.putExtra("output",
                                                                    Uri.fromFile(targetFile));
                                                            cordova.startActivityForResult(MXCommon.this, i, 16);
                                                        }

                                                        @Override
                                                        public void onDenied(List<String> deniedPermission) {

                                                        }

                                                        @Override
                                                        public void onShouldShowRationale(List<String> deniedPermission) {
                                                            PermissionRequest.showDialog(cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(deniedPermission));
                                                        }
                                                    }
                                            );

                                        } else {
                                            permissionRequest.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                    new PermissionListener() {
                                                        @Override
                                                        public void onGranted() {
                                                            Intent i = new Intent(cordova.getActivity(),
                                                                    GalleryActivity.class);
                                                            i.putExtra(
                                                                    "INTENT_KEY_IMAGE_MAX_SIZE",
                                                                    count);
                                                            i.putExtra(
                                                                    "IS_MAX_SIZE_ENABLE",
                                                                    true);
                                                            cordova.startActivityForResult(MXCommon.this, i, 17);
                                                        }

                                                        @Override
                                                        public void onDenied(List<String> deniedPermission) {

                                                        }

                                                        @Override
                                                        public void onShouldShowRationale(List<String> deniedPermission) {
                                                            PermissionRequest.showDialog(cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(deniedPermission));
                                                        }
                                                    }
                                            );

                                        }
                                    }
                                }
                        ).show();
            }


        } else if (type.length == 3) {

            // Three sources always use 16 and 17, whatever the file flag says, plus the file
            // picker, which returns under File_PICKER.
            new MXDialog.Builder(cordova.getActivity())
                    .setTitle(
                            cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                    .setItems(
                            new String[]{
                                    cordova.getActivity().getString(R.string.mx_dialog_option_from_camera),
                                    cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library),
                                    cordova.getActivity().getString(R.string.mx_dialog_option_from_file)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (which == 0) {
                                        permissionRequest.requestPermissions(new String[]{"android.permission.CAMERA"}, new PermissionListener() {
                                                    @Override
                                                    public void onGranted() {
                                                        MXKit.getInstance().refreshInitTimestamp();
                                                        ready("jpg");
                                                        if (targetFile == null) {
                                                            return;
                                                        }
                                                        Intent i = new Intent(
                                                                "android.media.action.IMAGE_CAPTURE");
                                                        i.putExtra("output",
                                                                Uri.fromFile(targetFile));
                                                        cordova.startActivityForResult(MXCommon.this, i, 16);
                                                    }

                                                    @Override
                                                    public void onDenied(List<String> deniedPermission) {

                                                    }

                                                    @Override
                                                    public void onShouldShowRationale(List<String> deniedPermission) {
                                                        PermissionRequest.showDialog(cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(deniedPermission));
                                                    }
                                                }
                                        );

                                    } else if (which == 1) {
                                        permissionRequest.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                new PermissionListener() {
                                                    @Override
                                                    public void onGranted() {
                                                        Intent i = new Intent(cordova.getActivity(),
                                                                GalleryActivity.class);
                                                        i.putExtra(
                                                                "INTENT_KEY_IMAGE_MAX_SIZE",
                                                                count);
                                                        i.putExtra(
                                                                "IS_MAX_SIZE_ENABLE",
                                                                true);
                                                        cordova.startActivityForResult(MXCommon.this, i, 17);
                                                    }

                                                    @Override
                                                    public void onDenied(List<String> deniedPermission) {

                                                    }

                                                    @Override
                                                    public void onShouldShowRationale(List<String> deniedPermission) {
                                                        PermissionRequest.showDialog(cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(deniedPermission));
                                                    }
                                                }
                                        );
                                    } else {
                                        FilePickerActivity
                                                .cordovaStartFilePickActivityForResult(MXCommon.this,
                                                        cordova.getActivity(), cordova, count, Constant.File_PICKER);
                                    }
                                }
                            }
                    ).show();

        } else {
            // A one-source album or camera pick always uses IMAGE_PIC or 7, so its reply is
            // image-shaped whatever the file flag says.
            if ("album".equalsIgnoreCase(type[0])) {

                new MXDialog.Builder(cordova.getActivity())
                        .setTitle(
                                cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                        .setItems(
                                new String[]{
                                        cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        permissionRequest.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                new PermissionListener() {
                                                    @Override
                                                    public void onGranted() {
                                                        Intent i = new Intent(cordova.getActivity(),
                                                                GalleryActivity.class);
                                                        i.putExtra(
                                                                "INTENT_KEY_IMAGE_MAX_SIZE",
                                                                count);
                                                        i.putExtra(
                                                                "IS_MAX_SIZE_ENABLE",
                                                                true);
                                                        cordova.startActivityForResult(MXCommon.this, i, Constant.IMAGE_PIC);
                                                    }


                                                    @Override
                                                    public void onDenied(List<String> deniedPermission) {

                                                    }

                                                    @Override
                                                    public void onShouldShowRationale(List<String> deniedPermission) {
                                                        PermissionRequest.showDialog(cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(deniedPermission));
                                                    }
                                                }
                                        );

                                    }
                                }
                        ).show();

            } else if ("camera".equalsIgnoreCase(type[0])) {

                new MXDialog.Builder(cordova.getActivity())
                        .setTitle(
                                cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
                        .setItems(
                                new String[]{
                                        cordova.getActivity().getString(R.string.mx_dialog_option_from_camera)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        permissionRequest.requestPermissions(new String[]{"android.permission.CAMERA"}, new PermissionListener() {
                                                    @Override
                                                    public void onGranted() {
                                                        MXKit.getInstance().refreshInitTimestamp();
                                                        ready("jpg");
                                                        if (targetFile == null) {
                                                            return;
                                                        }
                                                        Intent i = new Intent(
                                                                "android.media.action.IMAGE_CAPTURE");
                                                        i.putExtra("output",
                                                                Uri.fromFile(targetFile));
                                                        cordova.startActivityForResult(MXCommon.this, i, 7);
                                                    }

                                                    @Override
                                                    public void onDenied(List<String> deniedPermission) {

                                                    }

                                                    @Override
                                                    public void onShouldShowRationale(List<String> deniedPermission) {
                                                        PermissionRequest.showDialog(cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(deniedPermission));
                                                    }
                                                }
                                        );

                                    }
                                }
                        ).show();
            } else if ("file".equalsIgnoreCase(type[0])) {
                // A single "file" source goes straight to the file picker after one tap, with the
                // same maximum count.
                new MXDialog.Builder(cordova.getActivity())
                        .setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_file_src))
                        .setItems(new String[]{cordova.getActivity().getString(R.string.mx_dialog_option_from_file)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                FilePickerActivity
                                        .cordovaStartFilePickActivityForResult(MXCommon.this,
                                                cordova.getActivity(), cordova, count, Constant.File_PICKER);
                            }
                        }).show();
            }
        }
    }

    /**
     * Creates the capture file in the image engine folder, named from the current milliseconds
     * plus "TEMP." and the extension, for example "1234TEMP.jpg".
     */
    public void ready(String type) {
        String imageName = System.currentTimeMillis() + "TEMP." + type;
        String sdStatus = Environment.getExternalStorageState();
        // When external storage is not mounted, targetFile is cleared so callers can tell that no
        // capture is possible.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            targetFile = null;
            return;
        }
        targetFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(), imageName);
        // A failure to create the file is only printed; targetFile still points at the intended
        // path.
        try {
            targetFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Routes each picker result to the select listener by request code; resultCode is not checked.
     * Gallery and file-picker results with a null intent end silently, while camera results need
     * no intent, since the photo is already in targetFile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            // Gallery result in file shape: names come from the paths' last segments, and type 0
            // gives images an orientation fix.
            case 17:
                if (intent == null) {
                    return;
                }
                try {
                    String[] imageUris = intent
                            .getStringArrayExtra("all_path");
                    String[] fileNames = new String[imageUris.length];
                    for (int i = 0; i < imageUris.length; i++) {
                        fileNames[i] = getFileNameByPath(imageUris[i]);

                    }
                    onImageSelectListener.onFileSelect(imageUris, fileNames, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    onImageSelectListener.onFail();
                }
                break;

            // Gallery result in image shape, passed straight to onImageSelect.
            case Constant.IMAGE_PIC:
                if (intent == null) {
                    return;
                }
                try {
                    String[] imageUris = intent
                            .getStringArrayExtra("all_path");
                    onImageSelectListener.onImageSelect(imageUris);
                } catch (Exception e) {
                    e.printStackTrace();
                    onImageSelectListener.onFail();
                }

                break;
            // Camera result in image shape: a smaller copy of the photo is prepared, rotated
            // upright, written back and reported as a single path.
            case 7:
                try {
                    if (targetFile == null) {
                        return;
                    }
                    String filePath = targetFile
                            .getAbsolutePath();
                    // prepareSmallBitmap returns the path of the prepared copy; a null path ends
                    // the result silently.
                    String currentUsedResUrl = com.welbefen.kit.internal.common.util.WBSysUtils
                            .prepareSmallBitmap(filePath);
                    if (currentUsedResUrl == null) {
                        return;
                    }

                    int degree = ImageUtil.getBitmapDegree(currentUsedResUrl);
                    Bitmap bitmap = ImageUtil.rotateBitmapByDegree(
                            BitmapFactory.decodeFile(currentUsedResUrl), degree);
                    ImageUtil.compressBmpToFile(bitmap, currentUsedResUrl);
                    onImageSelectListener.onImageSelect(new String[]{currentUsedResUrl});
                } catch (Exception e) {
                    e.printStackTrace();
                    onImageSelectListener.onFail();
                }
                break;
            // Same camera handling as case 7, but reported in file shape with a file name taken
            // from the path.
            case 16:
                try {

                    if (targetFile == null) {
                        return;
                    }
                    String filePath = targetFile
                            .getAbsolutePath();
                    String currentUsedResUrl = com.welbefen.kit.internal.common.util.WBSysUtils
                            .prepareSmallBitmap(filePath);
                    if (currentUsedResUrl == null) {
                        return;
                    }
                    int degree = ImageUtil.getBitmapDegree(currentUsedResUrl);
                    Bitmap bitmap = ImageUtil.rotateBitmapByDegree(
                            BitmapFactory.decodeFile(currentUsedResUrl), degree);
                    ImageUtil.compressBmpToFile(bitmap, currentUsedResUrl);
                    onImageSelectListener.onFileSelect(new String[]{currentUsedResUrl},
                            new String[]{getFileNameByPath(currentUsedResUrl)},
                            0);
                } catch (Exception e) {
                    e.printStackTrace();
                    onImageSelectListener.onFail();
                }
                break;
            // File-picker result. Each item is checked by kind; items that fail a check are
            // skipped after a toast and leave null slots, which onFileSelect skips because they
            // are empty.
            case Constant.File_PICKER:
                try {
                    if (intent == null) {
                        return;
                    }
                    // The picker stores its result under the canonical name of
                    // FilePickerParcelObject.
                    FilePickerParcelObject object = (FilePickerParcelObject) intent
                            .getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                    if (object != null && object.count > 0) {
                        boolean[] imageFlag = object.image;
                        boolean[] videoFlag = object.video;
                        List<String> filePathList = object.filePaths;
                        List<String> fileNameList = object.fileNames;

                        String[] filePathArray = new String[filePathList.size()];
                        String[] fileNameArray = new String[fileNameList.size()];
                        for (int i = 0; i < filePathList.size(); i++) {
                            String path = null;
                            String name = null;
                            // The image and video flag arrays run parallel to the path list; an
                            // item with neither flag is treated as a plain file.
                            if (imageFlag[i]) {
                                path = filePathList.get(i);
                                name = fileNameList.get(i);
                                if (path != null) {
                                    // A non-zero code from the size check means the attachment is
                                    // too large; the item is skipped with a toast.
                                    int fileSizeError = WBSysUtils
                                            .checkAttachementSize(cordova.getActivity(), path);
                                    if (fileSizeError != 0) {
                                        WBSysUtils.toast(this.cordova.getActivity(),
                                                R.string.mx_attachement_oversize,
                                                Toast.LENGTH_SHORT, true);
                                        continue;
                                    }
                                }
                            } else if (videoFlag[i]) {
                                Bitmap bm = null;
                                path = filePathList.get(i);
                                name = fileNameList.get(i);
                                if (path != null && !"".equals(path)) {
                                    int fileSizeError = WBSysUtils
                                            .checkAttachementSize(cordova.getActivity(), path);
                                    if (fileSizeError != 0) {
                                        WBSysUtils.toast(this.cordova.getActivity(),
                                                R.string.mx_attachement_oversize,
                                                Toast.LENGTH_SHORT, true);
                                        continue;
                                    }
                                    // Kind 1 requests the mini thumbnail; it is used only to test
                                    // that the video can be read and is not kept.
                                    bm = ThumbnailUtils.createVideoThumbnail(path,
                                            1);
                                }
                                if (bm == null) {
                                    WBSysUtils
                                            .toast(this.cordova.getActivity(),
                                                    R.string.mx_toast_video_read_fail_can_not_send,
                                                    Toast.LENGTH_SHORT);
                                    continue;
                                }
                            } else {
                                path = filePathList.get(i);
                                name = fileNameList.get(i);
                                int fileSizeError = WBSysUtils.checkAttachementSize(
                                        cordova.getActivity(), path);
                                if (fileSizeError != 0) {
                                    WBSysUtils
                                            .toast(this.cordova.getActivity(),
                                                    R.string.mx_attachement_oversize,
                                                    Toast.LENGTH_SHORT, true);
                                    continue;
                                }
                            }
                            filePathArray[i] = path;
                            fileNameArray[i] = name;
                        }
                        // type 1: file
                        onImageSelectListener.onFileSelect(filePathArray, fileNameArray,
                                1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onImageSelectListener.onFail();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a page-described HTTP request. Headers are copied in sorted order; an Accept header
     * containing "application/json" stops array values from being split, and a Content-Type
     * containing "text" makes "data" a raw string sent as the body. A missing type or url sends
     * nothing and leaves the callback unanswered.
     */
    private boolean invokeAjaxRequrst(JSONObject ajaxJson, boolean hasHeaders,
                                      boolean ignoreToken, final CallbackContext callbackContext)
            throws JSONException {
        JSONObject obj = ajaxJson;
        if (obj != null) {
            String type = obj.optString("type");
            String url = obj.optString("url");
            JSONObject headerObj = null;
            TreeMap<String, String> headerMap = new TreeMap<String, String>();
            JSONObject dataObj = null;
            String textData = null;
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            boolean isParamsList = true;
            boolean isText = false;
            String contentType = null;
            if (hasHeaders) {
                headerObj = obj.optJSONObject("headers");
                if (headerObj != null) {
                    Iterator<String> it = headerObj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = headerObj.getString(key);
                        // Header names match case-sensitively, so "accept" or "content-type"
                        // written in lower case set no flags, though they are still sent.
                        if ("Accept".equals(key) && value.contains("application/json")) {
                            isParamsList = false;
                        }

                        if ("Content-Type".equals(key) && value.contains("text")) {
                            isText = true;
                            contentType = value;
                        }
                        headerMap.put(key, value);
                    }
                }
            }

            // For text bodies "data" is read as a string and getString throws if it is missing;
            // otherwise "data" is an optional object of fields.
            if (!isText) {
                dataObj = obj.optJSONObject("data");
            } else {
                textData = obj.getString("data");
            }

            if (dataObj != null) {
                Iterator<String> it = dataObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = dataObj.getString(key);
                    // In form mode a value that is a JSON array becomes repeated pairs; for
                    // example ids "[\"a\",\"b\"]" becomes ids=a and ids=b. Values that do not
                    // split are sent as one pair.
                    if (isParamsList) {
                        List<NameValuePair> valuePairs = appendSplitValues(key, value);
                        if (valuePairs != null && !valuePairs.isEmpty()) {
                            paramList.addAll(valuePairs);
                        } else {
                            paramList.add(new BasicNameValuePair(key, value));
                        }

                    } else {
                        paramList.add(new BasicNameValuePair(key, value));
                    }
                }
            }
            if (type != null && !"".equals(type) && url != null && !"".equals(url)) {
                MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
                requestInfo.setContentType(contentType);
                // The method name is upper-cased, so "post" is sent as "POST".
                requestInfo.setMethod(type.toUpperCase());
                requestInfo.setRequestUrl(url);
                requestInfo.setParams(paramList);
                requestInfo.setParamsStr(textData);
                requestInfo.setHeaders(headerMap);
                requestInfo.setAjax(true);
                MXInternalService
                        .getInstance(this.cordova.getActivity().getBaseContext())
                        .invokeRequest(
                                requestInfo,
                                new MXRequestCallBack(this.cordova.getActivity().getBaseContext()) {
                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            // The response must be a JSON object; anything else is
                                            // caught and printed, and the callback gets no answer.
                                            JSONObject result = new JSONObject(response);
                                            callbackContext.success(result);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(MXError error) {
                                        try {
                                            // An error message that is itself JSON is passed
                                            // through; otherwise the page receives
                                            // {"status":-1,"data":message,"headers":{}}.
                                            JSONObject result = new JSONObject(
                                                    error.getMessage());
                                            callbackContext.error(result);
                                        } catch (Exception e) {
                                            JSONObject errorMsgObj = new JSONObject();
                                            try {
                                                errorMsgObj.put("status", -1);
                                                errorMsgObj.put("data", error.getMessage());
                                                errorMsgObj.put("headers", new JSONObject());
                                                callbackContext.error(errorMsgObj);
                                                e.printStackTrace();

                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }

                                        }
                                        MXLog.d("MXCommon", "error:" + error);
                                    }
                                }
                        );
            }
        }
        return true;
    }

    /**
     * Splits a value written as a JSON array of strings into repeated pairs for one key.
     * Non-bracketed text gives an empty list. A non-string element such as in "[1,2]" throws on
     * the cast and is caught, so the caller falls back to one pair holding the whole text.
     */
    private List<NameValuePair> appendSplitValues(String key, String str) {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        try {
            if (str.startsWith("[") && str.endsWith("]")) {
                com.alibaba.fastjson.JSONArray jarray = (com.alibaba.fastjson.JSONArray) com.alibaba.fastjson.JSONArray.parse(str);
                Iterator<Object> it = jarray.iterator();
                while (it.hasNext()) {
                    result.add(new BasicNameValuePair(key, (String) it.next()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Passes the WebView's cookies for this URL to the download helper, so the download carries
     * the page's session. callbackContext may be null, as from playVoice.
     */
    private void downloadFile(final String url, final CallbackContext callbackContext) {
        String cookiesStr = CookieManager.getInstance().getCookie(url);
        final FileDownloadHelper downloadHelper = new FileDownloadHelper(this.cordova.getActivity().getBaseContext(), url, cookiesStr);
        downloadHelper.setFileDownloadListener(new FileDownloadHelper.FileDownloadListener() {
            @Override
            public void onComplete(final File file) {
                // After a download the callback gets success, and the file opens 200 ms later on
                // the main thread.
                Handler handler = new Handler(cordova.getActivity().getMainLooper());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callbackContext != null) {
                            callbackContext.success();
                        }
                        Log.e("FileViewTool", "[downloadFile]onComplete");
                        openFile(url, file);
                    }
                }, 200);

            }

            @Override
            public void onDuplicate(final FilePO dupFile, final File existFile) {
                // If the file was downloaded before, the page gets success at once and the user
                // picks between opening the stored copy and downloading again.
                cordova.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (callbackContext != null) {
                            callbackContext.success();
                        }
                        showDownloadWarigDialog(downloadHelper, dupFile, existFile);

                    }
                });
            }
        });

        // Nothing downloads until checkAndDownload runs, which calls back into onComplete or
        // onDuplicate.
        downloadHelper.checkAndDownload();
    }

    /**
     * Checks the network and asks before large downloads away from Wi-Fi. With a limit of 1048576
     * bytes and a 5 MB file on mobile data, the download starts only after confirmation.
     */
    private void downloadFile(final String url, long fileSize, final CallbackContext callbackContext) {
        Log.e("FileViewTool", "[downloadFile]");
        ConnectivityManager conManager = (ConnectivityManager) this.cordova.getActivity()
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        final NetworkInfo net = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isNetworkConnected = WBSysUtils.isNetworkConnected(this.cordova.getActivity());
        if (isNetworkConnected) {
            boolean isWifiConnected = net.isAvailable()
                    && net.getDetailedState() == NetworkInfo.DetailedState.CONNECTED ? true
                    : false;
            String maxFileLength = ResourceUtil.getConfString(
                    cordova.getActivity(), "mx_down_file_size_limit");
            int permitDownFileSize = 0;
            if (!TextUtils.isEmpty(maxFileLength)) {
                permitDownFileSize = Integer.parseInt(maxFileLength);
            }

            // Reaching the limit exactly is allowed, because the test is strictly greater than.
            if (!isWifiConnected && fileSize > permitDownFileSize) {
                Resources mResources = this.cordova.getActivity().getResources();
                String msgStr = mResources.getString(R.string.mx_system_tip);
                String titleStr = mResources
                        .getString(R.string.mx_file_to_server_no_wifi_confirm);
                WBSysUtils.showSystemDialog(this.cordova.getActivity(), msgStr, titleStr,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadFile(url, callbackContext);
                            }
                        }, null, true);
            } else {
                downloadFile(url, callbackContext);
            }
        } else {
            // Without any network the page gets an error and a toast is shown.
            callbackContext.mxError(this.cordova.getActivity().getString(R.string.mx_error_no_network));
            WBSysUtils.toast(this.cordova.getActivity(), R.string.mx_error_no_network,
                    Toast.LENGTH_SHORT);
        }

    }

    /**
     * Picks a viewer from the file's name: audio files are played in-app, and all others go to
     * FileViewTool with the original URL. Any exception is printed and nothing opens.
     */
    private void openFile(String url, File file) {
        try {
            String fileName = file.getAbsolutePath();

            String mimeType = FileUtils.guessContentTypeFromName(fileName);
            String catalog = FileUtils.getCatalogFromContentType(mimeType);

            Log.e("FileViewTool", "[openFile]fileName:" + fileName);
            Log.e("FileViewTool", "[openFile]mimeType:" + mimeType);
            Log.e("FileViewTool", "[openFile]catalog:" + catalog);
            // Audio plays only when the file still exists on disk; a missing file does nothing.
            if ("audio".equals(catalog)) {
                if (file.exists()) {
                    AudioMediaManager.getInstance().setAudioFile(file);
                    AudioMediaManager.getInstance().playAudio(3, 0);

                }
            } else {
                FileViewTool fileViewTool = new FileViewTool(this.cordova.getActivity());
                fileViewTool.show(file.getAbsolutePath(), catalog, mimeType,
                        0, url, cordova.getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks what to do with a file already downloaded: open opens the stored copy through its
     * recorded download URL, and redownload deletes the database record and downloads again.
     */
    private void showDownloadWarigDialog(final FileDownloadHelper downloadHelper,
                                         final FilePO dupFile,
                                         final File existFile) {

        MXDialog.Builder builder = new MXDialog.Builder(
                this.cordova.getActivity());
        builder.setTitle(this.cordova.getActivity().getBaseContext().getResources()
                .getString(R.string.mx_system_tip));
        builder.setMessage(this.cordova.getActivity().getString(R.string.mx_error_js_api_download_before_open_alert));

        builder.setPositiveButton(R.string.mx_open,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        openFile(dupFile.getDownload_url(), existFile);
                    }
                });
        // The stored record is deleted before the new download, so the helper will not report it
        // as a duplicate again.
        builder.setNegativeButton(R.string.mx_redownload,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileDBService.getInstance(cordova.getActivity())
                                .deleteDownloadedFile(dupFile);
                        downloadHelper.startDownload();

                    }
                });
        builder.create().show();
    }


    /**
     * Every message is first passed to the optional web-view listener. onPageStarted records the
     * URL, and onPageFinished injects the check, watermark and debug scripts and returns null
     * instead of calling the superclass.
     */
    @Override
    public Object onMessage(String id, Object data) {
        final WebManager webManager = MXUIEngine.getInstance().getWebManager();
        if (webManager != null) {
            if (webManager.getMxWebviewListener() != null) {
                webManager.getMxWebviewListener().onMessage(this.cordova.getActivity(), id, data);
            }
        }
        if ("onPageStarted".equals(id)) {
            MXLog.log("web", "[onPageStarted] {}", data);
            this.currentUrl = String.valueOf(data);
        } else if ("onPageFinished".equals(id)) {
            MXLog.log("web", "[onPageFinished] {}", data);

            // Script injection follows the finished page in this order: the bridge-check script,
            // the per-app watermark script, then the debug script when developer mode is on.
            this.injectRemoteCordovaJSLibCheck(data);

            this.injectWaterMark(data);

            //show web dev mode
            this.injectWebdebug();
            return null;
        } else if ("onPageStarted".equals(id)) {
            Log.e("Tag", "========" + data);
        }
        return super.onMessage(id, data);
    }

    /**
     * The optional listener is only told about the navigation; whether it is overridden is left to
     * the superclass.
     */
    @Override
    public boolean onOverrideUrlLoading(String url) {
        final WebManager webManager = MXUIEngine.getInstance().getWebManager();
        if (webManager != null) {
            if (webManager.getMxWebviewListener() != null) {
                webManager.getMxWebviewListener().shouldOverrideUrlLoading(this.cordova.getActivity(), url);
            }
        }
        return super.onOverrideUrlLoading(url);
    }

    /**
     * Injects a script tag whose src is the chosen scheme followed by a bundled asset path and
     * "?mxinject"; remapUri redirects such requests into the app's bundled www folder.
     */
    private void injectRemoteCordovaJSLibCheck(Object data) {
        if (data == null) {
            return;
        }
        if (data instanceof String) {
            String url = (String) data;
            String schemeToinject = getSchemeToinject(url);
            // A plain page URL holds no HTML link, so the scheme usually comes from the server
            // host: "https" when the host starts with it, "http" otherwise. The src therefore
            // looks like "https/android_asset/appstore/plugin/core/www/cordovacheck.js?mxinject",
            // resolved relative to the page.
            if (schemeToinject == null) {
                String serverUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
                if (serverUrl != null && serverUrl.startsWith("https")) {
                    schemeToinject = "https";
                } else {
                    schemeToinject = "http";
                }
            }
            ((CordovaActivity) this.cordova.getActivity())
                    .loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '" + schemeToinject + "/android_asset/appstore/plugin/core/www/cordovacheck.js?mxinject'); document.body.appendChild(script);})();");
            // A page URL containing "mxlogoverride=true", in any letter case, also gets the
            // console-log script.
            if (!TextUtils.isEmpty(url)) {
                url = url.toLowerCase();
                if (url.contains("mxlogoverride=true")) {

                    ((CordovaActivity) this.cordova.getActivity())
                            .loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '" + schemeToinject + "/android_asset/appstore/plugin/core/www/consolelog.js?mxinject'); document.body.appendChild(script);})();");
                }

            }

        }
    }

    /**
     * Allows any URL starting with the local-resource scheme, in any letter case; null lets
     * Cordova's other rules decide.
     */
    @Override
    public Boolean shouldAllowRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.toLowerCase().startsWith(localResSchem)) {
            return true;
        }


        return null;
    }

    /**
     * Redirects custom requests. Local-resource ids become file URLs or server thumbnails,
     * app-resource URLs become files under the app's folder, "?mxinject" scripts and the watermark
     * script become bundled assets, and everything else returns null so the request proceeds
     * unchanged.
     */
    @Override
    public Uri remapUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getPath() == null) {
            return null;
        }
        String url = uri.toString();
        MXLog.log("web", "[onPageFinished]url: {}", url);
        // Trimming turns the public mixed-case prefix into the lower-case one that
        // getLocalUrlByLocalId expects.
        url = trimPublicLocalResUrl(url);

        // Only ids registered through a picker or a recording are served here; an unknown id
        // returns null.
        if (uri.getScheme().equals(localResSchem)) {
            String localUrl = getLocalUrlByLocalId(url);
            if (null != localResMap.get(localUrl) && (null == localResMap.get(localUrl).getContentType() || "".equals(localResMap.get(localUrl).getContentType()))) {
                try {
                    localUrl = encodeFileNameInUrl(localUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Uri.parse("file://" + localUrl);
            } else if (null != localResMap.get(localUrl) && localResMap.get(localUrl).getContentType().startsWith("image/")) {
                try {
                    localUrl = encodeFileNameInUrl(localUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Uri.parse("file://" + localUrl);
            } else if (null != localResMap.get(localUrl)) {
                return Uri.parse(MXKit.getInstance().getKitConfiguration().getServerHost()
                        + FileUtils.getDefaultThumbnailFromContentType(localResMap
                        .get(localUrl).getContentType()));
            } else {
                return null;
            }
        } else if (uri.getScheme().equals(localAppSchem)) {
            // "mxResource" URLs are rewritten to files under the app's www folder by
            // convertLocalNativeUrl.
            String filePath = convertLocalNativeUrl(url);
            return Uri.parse(filePath);
        } else if (url.endsWith("?mxinject")) {
            url = url.replace("?mxinject", "");
            String baseStr = "";
            if (url.contains("/plugins/")) {
                baseStr = url.substring(0, url.lastIndexOf("/plugins/"));
            } else {
                baseStr = url.substring(0, url.lastIndexOf("/"));
            }
            return Uri.parse(url.replace(baseStr,
                    "file:///android_asset/appstore/plugin/core/www"));
        } else if (url.contains("http://android_asset/appstore/plugin/core/www/mx_watermark.js")) {
            return Uri.parse(url.replace("http://", "file:///"));
        } else if (url.contains("mxLocalResources://")) {
            String[] arrs = url.split("://");
            return Uri.parse(mediaMap.get(arrs[1]));
        }
        return null;
    }

    /**
     * Places the call directly rather than opening the dialer; Android requires the call-phone
     * permission for this intent.
     */
    public void callnumber(String mobile) {

        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_CALL);

        intent.setData(Uri.parse("tel:" + Uri.encode(mobile)));

        // The activity is started from the base context rather than an activity, so the new-task
        // flag is needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        cordova.getActivity().getBaseContext().startActivity(intent);
    }


    /**
     * Reads the app id from the decoded page URL's "mxInjected" parameter and, on the main thread,
     * injects the server script "/injected/<appId>.js"; for app id "abc" that is the server host
     * plus "/injected/abc.js".
     */
    private void injectWaterMark(Object data) {
        if (data == null) {
            return;
        }
        if (data instanceof String) {
            String url = (String) data;
            if (TextUtils.isEmpty(url)) {
                return;
            }
            String decodedUrl = null;
            try {
                // A URL that fails to decode is left null and no script is added.
                decodedUrl = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(decodedUrl)) {
                return;
            }
            String appId = StringUtils.getValueByKeyFromUrl(decodedUrl, "mxInjected");
            if (!TextUtils.isEmpty(appId)) {
                Handler mHandler = new Handler(((CordovaActivity) this.cordova.getActivity()).getMainLooper());
                final String jsFullPath = MXKit.getInstance().getKitConfiguration().getServerHost() + "/injected/" + appId + ".js";
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ((CordovaActivity) cordova.getActivity())
                                .loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '" + jsFullPath + "'); document.body.appendChild(script);})();");
                    }

                });

            }
        }

    }

    /**
     * Active only when web debugging is enabled in preferences; the stored debug id is added as
     * the query string of the server's debuggap.js.
     */
    private void injectWebdebug() {
        boolean openDeveloperMode = MXPreferenceEngine.getInstance(cordova.getActivity()).getWebDebugFlag();

        if (!openDeveloperMode) {
            return;
        } else {

            String debugId = MXPreferenceEngine.getInstance(cordova.getActivity()).getWebDebugOutputAddress();

            final String jsFullPath = MXKit.getInstance().getKitConfiguration().getServerHost() + "/injected/debuggap.js?" + debugId;

            ((CordovaActivity) this.cordova.getActivity())
                    .loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '" + jsFullPath + "'); document.body.appendChild(script);})();");
        }
    }

    private String trimPublicLocalResUrl(String url) {
        if (url.startsWith(localResSchemPub)) {
            return url.replace(localResSchemPub, localResSchem);
        }
        return url;
    }

    private String getLocalUrlByLocalId(String url) {
        String[] arrs = url.split("mxlocalresources://");
        String localId = "";
        if (arrs.length > 1) {
            localId = arrs[1];
        }
        String localUrl = mediaMap.get(localId);
        if (TextUtils.isEmpty(localUrl)) {
            try {
                localUrl = MXBase64Util.decodeUrl(localId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return localUrl;
    }

    /**
     * URL-encodes only the last path segment; for example "/sdcard/a b.jpg" becomes
     * "/sdcard/a+b.jpg", while the folders stay unchanged.
     */
    private String encodeFileNameInUrl(String localUrl) throws UnsupportedEncodingException {
        if (localUrl.indexOf("/") != -1) {
            String fileName = localUrl.substring(localUrl.lastIndexOf("/") + 1);
            localUrl = localUrl.replace(fileName,
                    URLEncoder.encode(fileName, "UTF-8"));
        }
        return localUrl;
    }

    /**
     * Always false, so this plugin never asks for a URL to be opened outside the WebView.
     */
    @Override
    public Boolean shouldOpenExternalUrl(String url) {
        return false;
    }

    /**
     * Kept as a field so the upload's onComplete deletes the same zip file that uploadLog created.
     */
    String zipFileFullPath = "";

    /**
     * Zips the log folder into "<package>_<login name>.zip" in the kit's SD-card folder, replacing
     * any earlier zip, then uploads it to the given URL. On success it deletes the zip and clears
     * the log folder; results are sent with keepCallback set.
     */
    private void uploadLog(String fileFullPath, final CallbackContext callbackContext) {
        String tempLogFilePath = LogConfigurator.getLogPath();
        String logFileName = "";
        try {
            String loginName = MXCacheManager.getInstance().getCurrentUser().getLogin_name();
            PackageInfo packageInfo = WBSysUtils.getCurrentPackageInfo(cordova.getActivity());
            String packageName = packageInfo.packageName;
            LogUploader.getInstance().addAppInfo(cordova.getActivity(), packageInfo, loginName);
            logFileName = packageName + "_" + loginName + ".zip";
            zipFileFullPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + logFileName;
            File zipFile = new File(zipFileFullPath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            // If anything before the upload throws, the error is only printed, and the upload
            // still runs with whatever name and path were set.
            FileUtils.zip(tempLogFilePath, zipFileFullPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUploader.getInstance().uploadLog(this.cordova.getActivity(),
                fileFullPath, zipFileFullPath, logFileName, new HttpFileUploader.UploadCallback() {

                    @Override
                    public void onProgress(UploadFileWrapper fileInfo) {
                        Log.i("DiagnosticActivity", "[onProgress]");

                    }

                    @Override
                    public void onFail(UploadFileWrapper fileInfo, MXError error) {
                        Log.i("DiagnosticActivity", "[onFail]");
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A failure sends ERROR with keepCallback and shows a toast on the
                                // UI thread.
                                PluginResult result = new PluginResult(PluginResult.Status.ERROR);
                                result.setKeepCallback(true);
                                callbackContext.sendPluginResult(result);

                                WBSysUtils.toast(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_log_file_upload_fail), Toast.LENGTH_SHORT);

                            }
                        });
                    }

                    @Override
                    public void onComplete(UploadFileWrapper fileInfo) {
                        Log.i("DiagnosticActivity", "[fileInfo]");

                        try {
                            // The zip and temporary logs are deleted only after a successful
                            // upload, so failed attempts leave the logs in place.
                            File zipFile = new File(zipFileFullPath);
                            if (zipFile.exists()) {
                                zipFile.delete();
                            }
                            String tempLogFilePath = LogConfigurator.getLogPath();
                            File tempFile = new File(tempLogFilePath);
                            if (tempFile.exists()) {
                                FileUtils.deleteSubFileOrDirectory(tempFile, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                PluginResult result = new PluginResult(PluginResult.Status.OK);
                                result.setKeepCallback(true);
                                callbackContext.sendPluginResult(result);

                                WBSysUtils.toast(cordova.getActivity(), "上传成功！", Toast.LENGTH_SHORT);

                            }
                        });
                    }

                    @Override
                    public void onSingleComplete(UploadFileWrapper fileInfo, String result) {
                        Log.i("DiagnosticActivity", "[onSingleComplete]");

                    }

                    @Override
                    public void onReupload(UploadFileWrapper fileInfo) {
                        Log.i("DiagnosticActivity", "[onReupload]");

                    }
                });
    }

    /**
     * Returns the extension with its dot, taken after the last dot: "a.tar.gz" gives ".gz", and a
     * name without a dot gives "".
     */
    private String getFileNameEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int i = filename.lastIndexOf('.');

            if ((i > -1) && (i < (filename.length()))) {
                return filename.substring(i,
                        filename.length());
            }
        }
        return "";
    }

    /**
     * 通过文件路径得到文件名称
     */
    private String getFileNameByPath(String filePath) {
        // Takes the text after the last slash; a path with no slash is returned whole, and a null
        // or empty path gives null.
        if (null != filePath && !TextUtils.isEmpty(filePath)) {
            return filePath.substring(filePath.lastIndexOf('/') + 1,
                    filePath.length());
        }
        return null;
    }

    // Returns the URL of the first link found in the given html, or null
    private String getSchemeToinject(String html) {
        // Used by injectRemoteCordovaJSLibCheck with the page URL as input; since plain text holds
        // no link spans, that call usually gets null back.
        String url = null;
        CharSequence spanned = Html.fromHtml(html);
        Spannable spannable = (Spannable) spanned;
        URLSpan[] spans = spannable.getSpans(0, spanned.length(), URLSpan.class);

        if (spans.length != 0 && null != spans[0]) {
            url = spans[0].getURL();
        }
        return url;
    }

    public static String convertLocalNativeUrl(String orignUrl) {
        if (orignUrl.startsWith(localAppSchem)) {//mxResource
            String[] arrs = orignUrl.split("://");
            String[] pathStr = arrs[1].split("/");
            if (pathStr != null && pathStr.length > 0) {
                String appId = pathStr[0];
                String filePath = AppcenterUtils.getAppPath(appId);
                orignUrl = arrs[1].replaceFirst(appId, "file://" + filePath + "/www");
            }
        }
        return orignUrl;
    }

    /**
     * Collects drive-save results for one saveFile2Cloud call, grouped into "success" and "fail"
     * arrays. It decrements that call's counter in the shared map and answers the page when the
     * counter reaches zero or below.
     */
    static class Save2CloudUploadFinishListener implements PanUploadFileFinishListener {
        private JSONObject jsonObject;
        private CallbackContext callbackContext;
        //用来标记回调的callbackContext
        private String uniqueness;

        /**
         * The uniqueness tag must match the key stored in save2CloudRequest, or the counter lookup
         * finds nothing.
         */
        public Save2CloudUploadFinishListener(String uniqueness, CallbackContext callbackContext) {
            this.uniqueness = uniqueness;
            this.callbackContext = callbackContext;
            jsonObject = new JSONObject();
        }

        @Override
        public void onUploadFinish(PanUploadFinishInfo info) {
            // Failed items are added under "fail" with an "errorMsg" field; the result object must
            // be a JSONObject for that field to be added.
            if (info.isError()) {
                JSONArray alreadyFail = jsonObject.optJSONArray("fail");
                if (alreadyFail == null) {
                    alreadyFail = new JSONArray();
                    try {
                        jsonObject.put("fail", alreadyFail);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    JSONObject toJSON = (JSONObject) info.getObject();
                    toJSON.put("errorMsg", info.getErrorMsg());
                    alreadyFail.put(toJSON);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Successful items are appended under "success" as given by the queue.
                JSONArray alreadyOK = jsonObject.optJSONArray("success");
                if (alreadyOK == null) {
                    alreadyOK = new JSONArray();
                    try {
                        jsonObject.put("success", alreadyOK);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    alreadyOK.put(info.getObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Every finish event counts down by one; with three queued entries the third event
            // reaches 0 and sends {"success":[...],"fail":[...]}.
            int curRequest = save2CloudRequest.get(uniqueness) - 1;
            save2CloudRequest.put(uniqueness, curRequest);
            if (curRequest == 0 || curRequest < 0) {
                callbackContext.success(jsonObject);
            }
        }
    }
}
