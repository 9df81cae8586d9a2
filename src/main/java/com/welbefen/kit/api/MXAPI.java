/*
 * Gives host code a single entry point into the kit, mostly by forwarding to a shared
 * MXInternalService or by starting kit screens with Intents. getInstance must run first, because
 * it creates that service; until then, forwarding methods do nothing and return null, 0 or false.
 * Share methods do not put their payload in the Intent. They store it in the MXContext holder and
 * send only an app2app_data_type extra that tells the receiving screen what the holder carries.
 * Picker methods register their callback with MXCallbackHost and pass only the returned key to
 * App2AppBlankActivity. The remaining methods are thin wrappers over preference, cache, feature,
 * crypto and trust-store helpers.
 */
package com.welbefen.kit.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.api.callback.AppInfoCallback;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.api.internal.App2AppBlankActivity;
import com.welbefen.kit.api.internal.MXCallbackHost;
import com.welbefen.kit.api.internal.MXInternalService;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.common.ContactsConfigActivity;
import com.welbefen.kit.internal.common.SystemChangePasswordActivity;
import com.welbefen.kit.internal.common.bean.TunnelWhite;
import com.welbefen.kit.internal.common.bean.TunnelWhiteList;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.AESUtil;
import com.welbefen.kit.internal.common.util.CommonUtils;
import com.welbefen.kit.internal.common.util.MD5Util;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.ContactPublicGridActivity;
import com.welbefen.kit.internal.contact.GroupContactActivity;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.http.KeyStoreUtils;
import com.welbefen.kit.internal.core.http.MXCustomTrustManager;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.sso.SSOLoginActivity;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.domain.DomainActivity;

import java.io.File;
import java.io.Serializable;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.net.ssl.TrustManager;

import org.apache.http.NameValuePair;

/**
 * Holds no instance state of its own: both fields are static, so every caller of getInstance
 * shares one facade and one internal service. The private constructor leaves getInstance as the
 * only way to obtain the object.
 */
public class MXAPI {
    /**
     * Created on the first getInstance call and reused afterwards. Each forwarding method tests it
     * for null, so calls made before getInstance silently do nothing or return their default
     * value.
     */
    private static MXInternalService mInternalService;

    /**
     * Created lazily in getInstance and returned to every later caller.
     */
    private static MXAPI instance;

    private MXAPI() {
    }

    /**
     * The first call builds both the facade and the service with the given context. Every later
     * call keeps the same service and only swaps its context, so the service always works with the
     * most recently passed context. For example, calling with Activity A and then Activity B
     * leaves the service holding B.
     */
    public static MXAPI getInstance(Context context) {
        if (instance == null) {
            instance = new MXAPI();
        }
        if (mInternalService == null) {
            mInternalService = MXInternalService.getInstance(context);
        } else {
            mInternalService.setContext(context);
        }
        return instance;
    }

    /**
     * Returns null in two cases: when getInstance has not built the service yet, and when the
     * service itself returns null.
     */
    public MXCurrentUser currentUser() {
        if (mInternalService != null) {
            return mInternalService.getCurrentUser();
        }
        return null;
    }

    public void viewCurrentUser() {
        if (mInternalService != null) {
            mInternalService.viewCurrentUser();
        }
    }

    public void viewCurrentUserQRCode() {
        if (mInternalService != null) {
            mInternalService.viewCurrentUserQRCode();
        }
    }

    public void viewFavorite() {
        if (mInternalService != null) {
            mInternalService.viewFavorite();
        }
    }

    public void viewMessages() {
        if (mInternalService != null) {
            mInternalService.viewMessages();
        }
    }

    public void viewUploadedFile() {
        if (mInternalService != null) {
            mInternalService.viewUploadedFile();
        }
    }

    public void viewDownloadedFile() {
        if (mInternalService != null) {
            mInternalService.viewDownloadedFile();
        }
    }

    public void viewNetworkList() {
        if (mInternalService != null) {
            mInternalService.viewNetlist();
        }
    }

    /**
     * Unlike viewPersonInfo, ocuID is not checked for null or empty before it is forwarded.
     */
    public void startOcuChat(String ocuID) {
        if (mInternalService != null) {
            mInternalService.startOcuChat(ocuID);
        }
    }

    /**
     * 用户详情
     *
     * @param user_id
     */
    public void viewPersonInfo(String user_id) {
        // A null or empty id returns before reaching the service, so no screen opens.
        if (user_id == null || "".equals(user_id)) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.viewPersonInfo(user_id);
        }
    }

    /**
     * 通过loginName 获取用户基本信息
     *
     * @param user_id 用户的loginName
     */
    public void personInfo(String user_id, com.welbefen.kit.api.callback.UserCallback callback) {
        // On a null or empty id the method returns without invoking the callback, so a caller
        // waiting on that callback is never notified.
        if (user_id == null || "".equals(user_id)) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.personInfo(user_id, callback);
        }
    }

    /**
     * 通过loginName 获取用户基本信息
     *
     * @param user_id 用户的loginName
     */
    public void personInfo(String user_id, com.welbefen.kit.api.callback.MXJsonCallBack callback) {
        // Same guard as the UserCallback overload: an empty id leaves the JSON callback uncalled.
        if (user_id == null || "".equals(user_id)) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.personInfo(user_id, callback);
        }
    }

    /**
     * 聊天入口
     *
     * @param loginNames 要和哪些人聊天，loginName，可以是个数组
     */
    public void chat(String[] loginNames, com.welbefen.kit.api.callback.MXApiCallback callback) {
        // A null or empty array returns early, and the callback is not invoked in that case
        // either.
        if (loginNames == null || loginNames.length == 0) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.chat(loginNames, callback);
        }
    }

    /**
     * Same empty check as the callback overload, but there is no callback to report the result to.
     */
    public void chat(String[] userIDs) {
        if (userIDs == null || userIDs.length == 0) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.chat(userIDs);
        }
    }

    /**
     * @param conversation_id
     */
    public void openConversation(int conversation_id) {
        // Only positive ids pass; 0 and negative values return without any effect.
        if (conversation_id <= 0) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.openConversation(conversation_id);
        }
    }

    /**
     * Starts the screen directly with the caller's context, so it does not depend on the internal
     * service existing.
     */
    public void showGroupchatList(Context mContext) {
        Intent intent = new Intent(mContext, GroupContactActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 打开公众号列表
     */
    public void showOCUList(Context context) {
        Intent intent = new Intent(context, ContactPublicGridActivity.class);
        context.startActivity(intent);
    }

    /**
     * 修改密码页面
     * <p/>
     * Modify password interface
     */
    public void changePassword(Context context) {
        Intent intent = new Intent(context, SystemChangePasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * 重设密码页面
     * <p/>
     * reset password interface
     */
    public void resetPassword(Context context, String launch_url) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither opens the web screen.
        if (TextUtils.isEmpty(launch_url)) {
            return;
        }
        // Called before the Intent is built, so the web setting is switched on for this context
        // before MXWebActivity starts.
        WBSysUtils.setWebViewEnabled(context, true);

        Intent intent = new Intent(context, MXWebActivity.class);

        if (!launch_url.startsWith("http")) {
            launch_url = MXKit.getInstance().getKitConfiguration().getServerHost() + launch_url;
        }

        intent.putExtra("MXKIT_WEB_LAUNCH_URL", launch_url);
        intent.putExtra("MXKIT_WEB_LAUNCH_TITLE",
                context.getResources().getString(R.string.mx_web_page_title_reset_password));

        // The reset page hides the option menu and the toolbar but keeps the web view title. The
        // config carries the same resolved URL as the launch-URL extra.
        AppPluginConfig pluginConfig = new AppPluginConfig();
        pluginConfig.setHideOptionMenu(true);
        pluginConfig.setHideToolbar(true);
        pluginConfig.setHideWebViewTitle(false);
        pluginConfig.setLaunchUrl(launch_url);

        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", pluginConfig);

        context.startActivity(intent);
    }

    /**
     * 联系人配置页面
     *
     * @param context
     */
    public void contactsConfig(Context context) {
        Intent intent = new Intent(context, ContactsConfigActivity.class);
        context.startActivity(intent);
    }

    /**
     * 弹出选择联系人UI；
     * isMult为true，表示是多选
     *
     * @param title
     * @param isMult
     */
    public void selectUser(Context context, String title, boolean isMult, boolean isAllDept, com.welbefen.kit.api.callback.UserCallback callback) {
        // The callback is not put in the Intent. It is registered with MXCallbackHost, and only
        // its string key travels in the "callbackKey" extra. A null key stops the method before
        // any screen starts.
        String userCallbackId = MXCallbackHost.getInstance().putCallback(callback);
        if (userCallbackId == null) {
            return;
        }
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        // Both selectUser overloads use type 100. The multi-select flag, the all-departments flag
        // and the title go in fixed extras that the blank activity reads.
        intent.putExtra("app2appType", 100);
        intent.putExtra("callbackKey", userCallbackId);
        intent.putExtra("mxinterface_selectuser", isMult);
        intent.putExtra("mxinterface_selectuser_all", isAllDept);
        intent.putExtra("mxinterface_selectuser_title", title);
        context.startActivity(intent);
    }

    public void selectUser(Context context, String title, boolean isMult, boolean isAllDept, List<String> hadSelectdPersonIDs, com.welbefen.kit.api.callback.UserCallback callback) {
        // Identical to the first overload, except that it also passes the ids already selected.
        String userCallbackId = MXCallbackHost.getInstance().putCallback(callback);
        if (userCallbackId == null) {
            return;
        }
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 100);
        intent.putExtra("callbackKey", userCallbackId);
        intent.putExtra("mxinterface_selectuser", isMult);
        // List is not Serializable as a type, so the cast is needed to reach putExtra(String,
        // Serializable). A list whose class is not Serializable fails here with a
        // ClassCastException. A null list passes the cast and is stored as null.
        intent.putExtra("mxinterface_selectuser_person_id", (Serializable) hadSelectdPersonIDs);
        intent.putExtra("mxinterface_selectuser_all", isAllDept);
        intent.putExtra("mxinterface_selectuser_title", title);
        context.startActivity(intent);
    }

    /**
     * 选择通讯录联系人
     *
     * @param context
     * @param callback
     */
    public void selectAddressContacts(Context context, String title, AddressContactsCallback callback) {
        // Uses the same register-then-pass-key pattern as selectUser, with type 103 and its own
        // title extra.
        String userCallbackId = MXCallbackHost.getInstance().putCallback(callback);
        if (userCallbackId == null) {
            return;
        }
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 103);
        intent.putExtra("mxinterface_select_address_title", title);
        intent.putExtra("callbackKey", userCallbackId);
        context.startActivity(intent);

    }

    /**
     * 分享
     *
     * @param context 调用此方法的页面实例
     * @param link    需要分享的url信息
     */
    public void shareToChat(Context context, ShareLink link) {
        // Sets is_need_share_confirm to false. The four-argument overload does not set that extra;
        // it sends an app name and the confirm-after-share flag instead.
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 101);
        intent.putExtra("is_need_share_confirm", false);
        intent.putExtra("SHARE_LINK", link);
        context.startActivity(intent);
    }

    /**
     * 带appname和源应用的分享
     *
     * @param context 调用此方法的页面实例
     * @param link    需要分享的url信息
     */
    public void shareToChat(Context context, ShareLink link, String appName, boolean isNeedConfirmAfterShare) {
        // The link is passed as is: neither shareToChat overload checks it for null.
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 101);
        intent.putExtra("SHARE_LINK", link);
        intent.putExtra("com.welbefen.intent.share.APP_NAME", appName);
        intent.putExtra("app2app_confirm_after_share", isNeedConfirmAfterShare);
        context.startActivity(intent);
    }

    /**
     * 分享位置
     *
     * @param context           调用此方法的页面实例
     * @param locationName      位置名称
     * @param locationAddress   位置地址
     * @param locationImagePath 位置预览图
     */
    public void shareLocationToChat(Context context, String locationName, String locationAddress, String locationImagePath, double latitude, double longitude) {
        // Type 104 carries a custom message rather than a SHARE_LINK extra.
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 104);

        // The five location fields are packed into one JSON object. Latitude and longitude are
        // stored as numbers, not strings. The object is turned into text and wrapped, with the
        // "mx_location" kind, in a MXChatPluginMessge sent under CUSTOM_MESSAGE.
        JSONObject content = new JSONObject();
        content.put("MXLocationImage", locationImagePath);
        content.put("MXLocationName", locationName);
        content.put("MXLocationAddress", locationAddress);
        content.put("MXLatitude", latitude);
        content.put("MXLongitude", longitude);
        MXChatPluginMessge pluginMessge = new MXChatPluginMessge(content.toString(), "mx_location");
        intent.putExtra("CUSTOM_MESSAGE", pluginMessge);
        context.startActivity(intent);
    }

    /**
     * 分享到聊天函数
     *
     * @param context
     * @param link
     * @param conversationID 会话id
     * @param callback
     */
    public void shareToChatAuto(Context context, ShareLink link, int conversationID, com.welbefen.kit.api.callback.MXJsonCallBack callback) {
        // A negative id or a null link is reported through callback.onFail with a literal error
        // message, and the chat manager is never reached. An id of 0 passes. The callback is
        // dereferenced on this path, so it must not be null.
        if (conversationID < 0 || link == null) {
            MXError mxError = new MXError();
            mxError.setMessage("参数错误");
            callback.onFail(mxError);
            return;
        }
        // Goes through MXUIEngine's chat manager rather than mInternalService, so it does not
        // depend on getInstance having run.
        MXUIEngine.getInstance().getChatManager().shareToChatAuto(context, conversationID, link, callback);
    }

    /**
     * 分享到圈子
     *
     * @param context
     * @param link
     * @param appName     来源应用名
     * @param showConfirm 分享后是否确认
     */
    public void shareToCircle(Context context, ShareLink link, String appName, boolean showConfirm) {
        // This overload sets is_need_share_confirm to true. The two-argument overload sets it to
        // false and sends no app name or after-share flag.
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 102);
        intent.putExtra("SHARE_LINK", link);
        intent.putExtra("is_need_share_confirm", true);
        intent.putExtra("com.welbefen.intent.share.APP_NAME", appName);
        intent.putExtra("app2app_confirm_after_share", showConfirm);
        context.startActivity(intent);
    }

    /**
     * 分享到圈子
     *
     * @param context 调用此方法的页面实例
     * @param link    需要分享的url信息
     */
    public void shareToCircle(Context context, ShareLink link) {
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 102);
        intent.putExtra("is_need_share_confirm", false);
        intent.putExtra("SHARE_LINK", link);
        context.startActivity(intent);
    }

    /**
     * 分享到圈子函数
     *
     * @param context
     * @param shareGroupId 分享的群组id
     * @param link         分享信息
     * @param message      附带的消息
     * @param callback
     */
    public void shareToCircleAuto(Context context, int shareGroupId, ShareLink link, String message, com.welbefen.kit.api.callback.MXApiCallback callback) {
        // Same guard as shareToChatAuto, but the error text comes from a string resource. Group id
        // 0 is accepted, and the callback must be non-null when the guard fails.
        if (shareGroupId < 0 || link == null) {
            MXError mxError = new MXError();
            mxError.setMessage(context.getResources().getString(R.string.mx_error_msg_parameter_error));
            callback.onFail(mxError);
            return;
        }
        MXUIEngine.getInstance().getCircleManager().shareToCircle(context, shareGroupId, link, message, callback);
    }

    /**
     * 分享文本到圈子
     *
     * @param context
     * @param text    分享的文本
     */
    public void shareTextToCircle(Context context, final String text) {
        // Only null is rejected here; an empty string still opens the compose screen.
        if (text == null) {
            return;
        }
        ShareLink shareLink = new ShareLink();
        shareLink.setThumbnail(MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/update.png?vc=" + MXKit.getInstance().getAppVersionName());
        shareLink.setUrl(CommonUtils.getFirstURLFromTextContent(text));
        shareLink.setTitle(text);

        // Text shared to the circle goes to NewMessageShareGraphActivity with a ShareLink extra.
        // The image and file circle shares below go to NewMessageTextActivity instead.
        Intent intent = new Intent(context, NewMessageShareGraphActivity.class);
        intent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_SHARE_TEXT);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
        // The raw text is also stored in the holder, so the target screen gets both the built link
        // and the original text.
        MXContext.getInstance().setHoldedShareContent(text);
        // Clears the current identity's saved circle draft before the compose screen opens.
        // getCurrentUser and getCurrentIdentity are dereferenced without checks, so a cached
        // current user is a precondition.
        int userId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        MXPreferenceEngine.getInstance(context).clearCircleShareDraft(userId);
        context.startActivity(intent);
    }

    /**
     * 分享文本到聊天
     *
     * @param context
     * @param text    分享的文本
     */
    public void shareTextToChat(Context context, final String text) {
        if (text == null) {
            return;
        }

        // Opens the conversation picker. The text itself travels through the holder, and only the
        // type extra says it is text.
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_SHARE_TEXT);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        MXContext.getInstance().setHoldedShareContent(text);
        context.startActivity(intent);
    }

    /**
     * 分享图片到聊天
     *
     * @param context
     * @param pictureLocalUri 图片地址
     */
    public void shareImageToChat(Context context, final Uri pictureLocalUri) {
        if (pictureLocalUri == null) {
            return;
        }
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        // The single-image type pairs with a single Uri in the holder. In these share methods, the
        // text type pairs with text, multi-image with a list of image Uris, file with a file path
        // string, and multi-file with a list of file Uris.
        intent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_SHARE_SINGLE_IMAGE);
        // setFlags replaces all existing flags rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // The holder is filled before startActivity, so the payload is already in place when the
        // picker starts.
        MXContext.getInstance().setHoldedShareContent(pictureLocalUri);
        context.startActivity(intent);
    }

    /**
     * 分享多张图片到聊天
     *
     * @param context
     * @param pictureLocalUris 图片地址集合
     */
    public void shareImagesToChat(Context context, final List<Uri> pictureLocalUris) {
        // A null or empty list returns without touching the holder.
        if (pictureLocalUris == null || pictureLocalUris.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_SHARE_MULTI_IMAGE);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        MXContext.getInstance().setHoldedShareContent(pictureLocalUris);
        context.startActivity(intent);
    }

    /**
     * 分享文件到聊天
     *
     * @param context
     * @param filePath 文件地址
     */
    public void shareFileToChat(Context context, final String filePath) {
        // Both null and "" are rejected.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_SHARE_FILE);
        // This method uses FLAG_ACTIVITY_NEW_TASK, where the other chat share methods use
        // FLAG_ACTIVITY_TASK_ON_HOME.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MXContext.getInstance().setHoldedShareContent(filePath);
        context.startActivity(intent);
    }

    /**
     * 分享文件集合到聊天
     *
     * @param context
     * @param fileUris 文件路径集合
     */
    public void shareFilesToChat(Context context, final List<Uri> fileUris) {
        // A null or empty list returns early; otherwise the list of file Uris becomes the holder
        // content.
        if (fileUris == null || fileUris.isEmpty()) {
            return;
        }

        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_SHARE_MULTI_FILE);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        MXContext.getInstance().setHoldedShareContent(fileUris);
        context.startActivity(intent);
    }

    /**
     * 共享到邮件
     *
     * @param context
     * @param uri
     */
    public void shareToMail(Context context, final Uri uri) {
        // A null Uri returns early.
        if (uri == null) {
            return;
        }

        // Opens the mail compose screen with the caller's package name as the application id
        // extra. The Uri goes through the holder, and no type extra is set.
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra("com.android.browser.application_id", context.getPackageName());
        MXContext.getInstance().setHoldedShareContent(uri);

        context.startActivity(intent);
    }

    /**
     * 分享图片到圈子
     *
     * @param context
     * @param pictureLocalUri 图片地址
     */
    public void shareImageToCircle(Context context, final Uri pictureLocalUri) {
        // A null Uri returns before the holder is changed.
        if (pictureLocalUri == null) {
            return;
        }
        // Image and file shares to the circle open NewMessageTextActivity, using the same type
        // values as the chat shares.
        Intent intent = new Intent(context, NewMessageTextActivity.class);
        intent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_SHARE_SINGLE_IMAGE);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        MXContext.getInstance().setHoldedShareContent(pictureLocalUri);
        context.startActivity(intent);
    }

    /**
     * 分享文件到圈子
     *
     * @param context
     * @param filePath 文件地址
     */
    public void shareFileToCircle(Context context, final String filePath) {
        Intent intent = new Intent(context, NewMessageTextActivity.class);
        // The file type means the holder carries a path string. This method does not test the path
        // before storing it.
        intent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_SHARE_FILE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MXContext.getInstance().setHoldedShareContent(filePath);
        context.startActivity(intent);
    }

    /**
     * 分享文件集合到圈子
     *
     * @param context
     * @param fileUris 文件路径集合
     */
    public void shareFilesToCircle(Context context, final List<Uri> fileUris) {
        // A null or empty list returns; otherwise the list is held under the multi-file type.
        if (fileUris == null || fileUris.isEmpty()) {
            return;
        }

        Intent intent = new Intent(context, NewMessageTextActivity.class);
        intent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_SHARE_MULTI_FILE);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        MXContext.getInstance().setHoldedShareContent(fileUris);
        context.startActivity(intent);
    }

    /**
     * 分享图片集合到圈子
     *
     * @param context
     * @param imageUris 图片路径集合
     */
    public void shareImagesToCircle(Context context, final List<Uri> imageUris) {
        // A null or empty list returns; otherwise the images are held under the multi-image type.
        if (imageUris == null || imageUris.isEmpty()) {
            return;
        }

        Intent intent = new Intent(context, NewMessageTextActivity.class);
        intent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_SHARE_MULTI_IMAGE);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        MXContext.getInstance().setHoldedShareContent(imageUris);
        context.startActivity(intent);
    }

    /**
     * 启动单点登录页面
     *
     * @param context
     * @param appId
     * @param packageName
     */
    public void startSSOLogin(Context context, String appId, String packageName) {
        // Neither appId nor packageName is checked before they are put into the login screen's
        // extras.
        Intent intent = new Intent(context, SSOLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        intent.putExtra("appId", appId);
        intent.putExtra("package_name", packageName);

        context.startActivity(intent);
    }

    /**
     * 获取全部网络聊天消息的未读数
     *
     * @return
     */
    public int queryAllNetworkChatUnread() {
        // Returns 0 when the service is absent, which callers cannot tell apart from a real count
        // of zero.
        if (mInternalService != null) {
            return mInternalService.getAllNetworkConversationTotalUnreadMessageCount();
        }
        return 0;
    }

    /**
     * 获取指定网络聊天未读消息数
     *
     * @return
     */
    public int queryNetworkChatUnread(int networkID) {
        if (mInternalService != null) {
            // Passes true together with the network id; queryNonCurrentNetworkChatUnread makes the
            // same call with false.
            return mInternalService.getConversationTotalUnreadMessageCount(true, networkID);
        }
        return 0;
    }

    public int queryNetworkSecretChatUnread(int networkID) {
        if (mInternalService != null) {
            // Secret conversations are counted by a separate service call, with the same 0
            // default.
            return mInternalService.getSecretConversationTotalUnreadMessageCount(networkID);
        }
        return 0;
    }

    /**
     * 获取非当前网络聊天未读消息数
     *
     * @return
     */
    public int queryNonCurrentNetworkChatUnread(int networkID) {
        // Same service call as queryNetworkChatUnread, with the boolean flag set to false.
        if (mInternalService != null) {
            return mInternalService.getConversationTotalUnreadMessageCount(false, networkID);
        }
        return 0;
    }

    public boolean checkNetworkCircleUnread(int networkID) {
        if (mInternalService != null) {
            // Returns false when the service is absent, the same value as "no unread mark".
            return mInternalService.checkCircleUnreadMark(networkID);
        }
        return false;
    }

    /**
     * 切换网络
     *
     * @param context
     * @param NetworkId
     * @return true表示切换成功
     */
    public boolean switchNetwork(Context context, int NetworkId) {
        // Returns false both when the service is absent and when the service reports that the
        // switch failed.
        if (mInternalService != null) {
            return mInternalService.switchNetwork(context, NetworkId);
        }
        return false;
    }

    /**
     * 重新刷新当前网络的圈子
     */
    public void forceRefreshCircle() {
        if (mInternalService != null) {
            mInternalService.forceRefreshCircle();
        }
    }

    /**
     * 设置圈子自动刷新信号
     */
    public void setCircleAutoRefresh() {
        if (mInternalService != null) {
            mInternalService.setCircleAutoRefresh();
        }
    }

    /**
     * 创建群组
     *
     * @param mContext  Activity.this
     * @param graph     群组结构体
     * @param user_ids  用户id集合
     * @param _callback 回调
     */
    public void createGraph(Activity mContext, ConversationGraph graph, String[] user_ids, MXJsonCallBack _callback) {
        if (mInternalService != null) {
            // None of the arguments are checked here; they are forwarded as given.
            mInternalService.createGraph(mContext, graph, user_ids, _callback);
        }
    }

    /**
     * 获取应用中心应用
     *
     * @param callback
     */
    public void getAppCenterInfos(com.welbefen.kit.api.callback.AppInfoCallback callback) {
        if (mInternalService != null) {
            mInternalService.getAppCenterInfos(callback);
        }
    }

    /**
     * 发起应用，已废弃
     *
     * @param app,应用信息
     * @param callback,发起后的回调
     */
    @Deprecated
    public void launchAppInfo(MXAppInfo app, com.welbefen.kit.api.callback.AppLaunchCallback callback) {
        // Delegates with a null extrauserid. That overload in turn adds isFromJs = false before
        // reaching the service.
        launchAppInfo(app, null, callback);
    }

    /**
     * 发起应用，已废弃
     *
     * @param app         应用信息
     * @param extrauserid 附加参数
     * @param callback    ,发起后的回调
     */
    @Deprecated
    public void launchAppInfo(MXAppInfo app, String extrauserid, com.welbefen.kit.api.callback.AppLaunchCallback callback) {
        // Fixes isFromJs to false, so every caller of the two shorter overloads is treated as a
        // non-JS call.
        launchAppInfo(app, extrauserid, false, callback);
    }

    /**
     * 发起应用，已废弃
     *
     * @param app         应用信息
     * @param extrauserid 附加参数
     * @param isFromJs    是否是JS层调用
     * @param callback    ,发起后的回调
     */
    @Deprecated
    public void launchAppInfo(MXAppInfo app, String extrauserid, boolean isFromJs, com.welbefen.kit.api.callback.AppLaunchCallback callback) {
        if (mInternalService != null) {
            // The only overload that reaches the service; the other two end here.
            mInternalService.launchAppInfo(app, extrauserid, isFromJs, callback);
        }
    }

    /**
     * 查看话题
     */
    public void viewTopics() {
        if (mInternalService != null) {
            mInternalService.viewTopics();
        }
    }

    /**
     * @param httprequeinfo 封装的request包情况
     * @param callBack      回调
     */
    public void invokeRequest(MXHttpRequestInfo httprequeinfo, MXRequestCallBack callBack) {
        if (mInternalService != null) {
            // Forwards the prepared request object unchanged.
            mInternalService.invokeRequest(httprequeinfo, callBack);
        }
    }

    /**
     * 封装http request
     *
     * @param strMethod               http Method POST or GET etc
     * @param ServiceName             请求的URL
     * @param nvps                    要提交的参数列表（适用于网页Form提交方式）
     * @param strMultipartContentType multipart 多部件设置（内容类型）
     * @param strBoundary             multipart 多部件设置
     * @param headList                附加信息
     * @param fileList                需要上传的文件，多个文件 就是多个地址
     * @param fileNames               表单id
     */
    public void invokeRequest(String strMethod, String ServiceName, List<NameValuePair> nvps, String strMultipartContentType,
                              String strBoundary, TreeMap<String, String> headList, List<String> fileList, List<String> fileNames,
                              MXRequestCallBack callBack) {
        if (mInternalService != null) {
            // Always passes false for the ajax flag. invokeAjaxRequest is the same call but passes
            // the caller's flag through.
            mInternalService.invokeRequest(strMethod, ServiceName, nvps, strMultipartContentType, strBoundary, headList, fileList, fileNames, false, callBack);
        }
    }

    /**
     * 封装http request
     *
     * @param strMethod               http Method POST or GET etc
     * @param ServiceName             请求的URL
     * @param nvps                    要提交的参数列表（适用于网页Form提交方式）
     * @param strMultipartContentType multipart 多部件设置（内容类型）
     * @param strBoundary             multipart 多部件设置
     * @param headList                附加信息
     * @param fileList                需要上传的文件，多个文件 就是多个地址
     * @param fileNames               表单id
     * @param isAjaxRequest           是否Ajax
     */
    public void invokeAjaxRequest(String strMethod, String ServiceName, List<NameValuePair> nvps, String strMultipartContentType,
                                  String strBoundary, TreeMap<String, String> headList, List<String> fileList, List<String> fileNames, boolean isAjaxRequest,
                                  MXRequestCallBack callBack) {
        if (mInternalService != null) {
            mInternalService.invokeRequest(strMethod, ServiceName, nvps, strMultipartContentType, strBoundary, headList, fileList, fileNames, isAjaxRequest, callBack);
        }
    }

    /**
     * 文件上传http request
     *
     * @param strMethod   http Method POST or GET etc
     * @param ServiceName 请求的URL
     * @param nvps        要提交的参数列表（适用于网页Form提交方式）
     * @param headList    附加信息
     * @param fileList    需要上传的文件，多个文件 就是多个地址
     */
    public void invokeRequest(String strMethod, String ServiceName, List<NameValuePair> nvps,
                              TreeMap<String, String> headList, List<String> fileList, MXRequestCallBack callBack) {
        // Fills the content type, boundary and file names with null. For example, a POST with one
        // file path becomes the nine-argument call with those three slots null and the ajax flag
        // false.
        invokeRequest(strMethod, ServiceName, nvps, null, null, headList, fileList, null, callBack);
    }

    /***
     * 启动WebActivity
     *
     * @param context      入参：context
     * @param url          web页面请求的url地址
     * @param title        web页面的标题
     * @param menu_option  web页面是否显示菜单
     * @param tool_bar     web页面是否显示底部工具条
     * @param web_bar      Web页面是否显示顶部工具条
     */
    public void startMXWebView(Context context, String url, String title, boolean menu_option, boolean tool_bar, boolean web_bar) {
        // Unlike resetPassword, the URL is neither checked for empty nor prefixed with the server
        // host.
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_LAUNCH_TITLE", title);
        AppPluginConfig pluginConfig = new AppPluginConfig();
        // Each boolean means "show", so it is inverted into the config's hide setters. For
        // example, menu_option = true gives setHideOptionMenu(false).
        pluginConfig.setHideOptionMenu(!menu_option);
        pluginConfig.setHideToolbar(!tool_bar);
        pluginConfig.setHideWebViewTitle(!web_bar);
        pluginConfig.setLaunchUrl(url);
        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", pluginConfig);
        context.startActivity(intent);
    }

    /***
     * 请求手机验证码
     *
     * @param phone 手机号
     */
    public void requestSMSVerifyCode(String phone, com.welbefen.kit.api.callback.MXApiCallback callback) {
        // Null and empty numbers are rejected in two separate checks, and the callback is not
        // invoked in either case.
        if (phone == null) {
            return;
        }
        if ("".equals(phone)) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.requestSMSVerifyCode(phone, callback);
        }
    }

    /***
     * 请求手机验证码
     *
     * @param phone        手机号
     * @param hash         手机验证码hash的值
     * @param graph_action 图形验证码
     */
    public void requestSMSVerifyCode(String phone, String hash, String graph_action, com.welbefen.kit.api.callback.MXRequestCallBack callback) {

        // This overload performs no checks on phone, hash or graph_action before forwarding them.
        if (mInternalService != null) {
            mInternalService.requestSMSVerifyCode(phone, hash, graph_action, callback);
        }
    }

    /***
     * 请求图形验证码
     */
    public void requestGraphicVerifyCode(com.welbefen.kit.api.callback.MXRequestCallBack callback) {

        if (mInternalService != null) {
            mInternalService.requestGraphicVerifyCode(callback);
        }
    }

    /**
     * 删除聊天消息
     *
     * @param message_id
     */
    public boolean removeConversationMessage(int message_id) {
        // Returns true only when the id is positive, the service exists and the removal call
        // returns normally. Any exception from the service is caught and turned into false.
        if (message_id <= 0) {
            return false;
        }
        boolean flag = false;

        if (mInternalService != null) {
            try {

                mInternalService.removeConversationMessage(message_id);
                flag = true;
            } catch (Exception ex) {
                flag = false;
            }
        }
        return flag;

    }

    /**
     * 复制连接到系统剪贴板
     *
     * @param context
     * @param url
     */
    public void copyLink(Context context, String url) {
        // Uses the android.text ClipboardManager, whose setText puts plain text on the clipboard;
        // a toast then confirms the copy.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(url);
        WBSysUtils.toast(context, context.getString(R.string.mx_toast_have_copy_link_to_clipboard), Toast.LENGTH_SHORT);
    }

    /**
     * 调用外部浏览器打开url
     *
     * @param context
     * @param url
     */
    public void openBrowser(Context context, String url) {
        // Sends an ACTION_VIEW Intent for the parsed Uri with the "direct" extra set to true. If
        // no installed activity can handle the Uri, startActivity throws
        // ActivityNotFoundException.
        Intent webIntent = new Intent();
        webIntent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        webIntent.setData(uri);
        webIntent.putExtra("direct", true);
        context.startActivity(webIntent);
    }

    public void setScreenOrientation(Context context, int userId, boolean value) {
        // Stores the flag under the given userId through MXPreferenceEngine.
        MXPreferenceEngine.getInstance(context).setScreenOrientation(userId, value);
    }

    public boolean getScreenOrientation(Context context, int userId) {
        return false;
    }

    public void setDesktopLoginStatus(Context context, int network_user_id, boolean value) {
        // The setter and the getter below both key the value by network_user_id, so they pair only
        // when given the same id.
        MXPreferenceEngine.getInstance(context).setDesktopLoginStatus(network_user_id, value);
    }

    public boolean getDesktopLoginStatus(Context context, int network_user_id) {
        return MXPreferenceEngine.getInstance(context).getDesktopLoginStatus(network_user_id);
    }

    /***
     * 删除已下载的文件
     */
    public void deleteMyDownloadFiles(Context context) {
        if (mInternalService != null) {
            mInternalService.deleteMyDownloadFiles(context);
        }
    }

    /***
     * 获取tunnel白名单列表
     */
    public String getTunnelWhiteList(int userID) {
        // Always returns a JSON array as text. The result is "[]" when the cache has no entry for
        // the user or the entry's list is null or empty.
        JSONArray jsonList = new JSONArray();
        TunnelWhiteList tunnelWhiteList = MXCacheManager.getInstance().getTunnelWhiteList(userID);
        if (tunnelWhiteList == null) {
            return jsonList.toString();
        }
        List<TunnelWhite> list = tunnelWhiteList.getList();
        if (list == null || list.isEmpty()) {
            return jsonList.toString();
        }
        // Each entry becomes an object with its port and host. For example, host "a" and port 80
        // give one object holding both values. A failure on one entry prints its stack trace and
        // skips only that entry.
        for (TunnelWhite item : list) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("port", item.getPort());
                jsonObject.put("host", item.getHost());
                jsonList.add(jsonObject);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return jsonList.toString();
    }

    /**
     * 查看人员资料
     *
     * @param user_id
     */
    public void viewPersonInfo(int user_id) {
        // Unlike the String overload, this one applies no check to the id before forwarding it.
        if (mInternalService != null) {
            mInternalService.viewPersonInfo(user_id);
        }
    }

    /**
     * @deprecated 请使用isFeatureEnable(Context context, String key)
     */
    @Deprecated
    public boolean getFeatureOfMailEnable(Context context) {
        // Reads a fixed mail flag, while isFeatureEnable looks up any key passed in.
        return MXFeatureEngine.getInstance(context).isMailEnable();
    }

    @Deprecated
    public boolean getFeatureOfIMEnable(Context context) {
        return MXFeatureEngine.getInstance(context).isIMEnable();
    }

    public boolean isFeatureEnable(Context context, String key) {
        // The key is passed to MXFeatureEngine unchanged; no null or empty check is made here.
        return MXFeatureEngine.getInstance(context).checkFeatureEnable(key);
    }


    public String getVideoLicenseMeta(Context context) {
        // The context is passed both to obtain the engine and to the lookup itself.
        return MXFeatureEngine.getInstance(context).getVideoLicenseMeta(context);
    }

    public String getVideoCountAlertRoomPrefix(Context context) {
        return MXFeatureEngine.getInstance(context).getVideoCountAlertRoomPrefix(context);
    }

    /**
     * 保存人员信息到本地缓存
     * <p>
     * save cache person info to local cache.
     */
    public void saveCachePerson(Context mContext, int person_id, String _name, String _pinyin, String _avatar_url, String login_name) {

        // Builds the cache record from the arguments. The short pinyin is always set to "",
        // whatever _pinyin holds.
        CachePerson person = new CachePerson();
        person.setPersonID(person_id);
        person.setName(_name);
        person.setPinyin(_pinyin);
        person.setShort_pinyin("");
        person.setAvatar_url(_avatar_url);
        person.setLogin_name(login_name);
        // Written through MXCacheEngine, while getCachePerson reads through MXPersonCacheHolder.
        MXCacheEngine.getInstance(mContext).saveCachePerson(person);
    }

    /***
     * 从本地缓存获取人员信息
     */
    public CachePerson getCachePerson(Context mContext, int person_id) {

        return MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, person_id);

    }

    /**
     * 将值保存到本地偏好设置中
     */
    public void saveKeyValue(Context mContext, String key, String value) {
        // Pairs with getValue: both go through the same MXPreferenceEngine, keyed by the same
        // string.
        MXPreferenceEngine.getInstance(mContext).savePreferenceValue(key, value);
    }

    /***
     * 从本地偏好设置中获取关键字的值
     */
    public String getValue(Context mContext, String key) {
        return MXPreferenceEngine.getInstance(mContext).readPreferenceValue(key);
    }

    public HashMap<String, ConversationOcuInfo> getOcuInfoList() {
        // Returns the map exactly as the cache manager returns it.
        return MXCacheManager.getInstance().cachedOcuinfos();
    }

    /**
     * 显示公众号页面接口
     * <p>
     * show Ocu Page
     *
     * @param mContext Activity.this
     */
    public void showOcuPage(Context mContext) {
        // Opens the same screen as showOCUList.
        Intent intent = new Intent(mContext, ContactPublicGridActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * show conversation by ocu owner_id
     *
     * @param mContext
     * @param currentID
     * @param ocuOwnerId
     */
    public void showConversationByOcuOwnerId(Context mContext, int currentID, int ocuOwnerId) {
        // Looks for the conversation in the local database first, keyed by the ocu owner and the
        // current user id.
        Conversation result = DBStoreHelper.getInstance(mContext).queryConversationByInterlocutor(ocuOwnerId, currentID, null, false);
        Intent intent = new Intent(mContext, ConversationActivity.class);

        // already in local database
        if (result != null) {
            // On a local hit, the conversation goes in the Intent and handleUnreadMessage runs on
            // it before the screen starts.
            intent.putExtra("conversation_object", result);
            WBSysUtils.handleUnreadMessage(mContext, result, intent);
            mContext.startActivity(intent);
        } else {
            // On a miss, the conversation is requested from the service. The callback is built
            // with a progress flag, a dialog title and an in-progress message.
            ConversationService conversationService = new ConversationService();
            conversationService.requestConversationByOcu(ocuOwnerId, new WBViewCallBack(mContext, true, mContext.getResources().getString(R.string.mx_warning_dialog_title), mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void success(Object resultObj) {
                    Conversation result = (Conversation) resultObj;
                    // A null result does nothing, so no screen opens. A non-null one has its draft
                    // set to "true" and is started through the callback's own context.
                    if (result != null) {
                        result.setDraft("true");
                        intent.putExtra("conversation_object", result);
                        this.mContext.startActivity(intent);
                    }
                }

                @Override
                public void failure(MXError error) {
                    // Failure is left entirely to the base class handling.
                    super.failure(error);
                }
            });
        }
    }

    /**
     * 提供者保存数据的方法
     */
    public static void saveObj(String path, Serializable obj) {
        // Static, so it can be used without getInstance; it delegates directly to WBSysUtils, as
        // readObj and deleteObj do.
        WBSysUtils.saveObj(path, obj);
    }

    /**
     * 提供者读取数据的方法
     */
    public static Serializable readObj(String path) {
        return WBSysUtils.readObj(path);
    }

    /**
     * 删除缓存
     */
    public static void deleteObj(final String path) {
        WBSysUtils.deleteObj(path);
    }

    public KeyStore getTrustKeyStore(Context context) {
        KeyStore keyStore = null;
        try {
            // Any exception while loading the trust store is printed, and null is returned.
            keyStore = KeyStoreUtils.getTrustStore(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyStore;
    }

    public TrustManager getTrustManager(Context context) {
        TrustManager mTrustManager = null;
        try {
            // Loads the trust store again on every call and wraps it in MXCustomTrustManager. On
            // any exception, null is returned.
            mTrustManager = new MXCustomTrustManager(KeyStoreUtils.getTrustStore(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTrustManager;
    }

    public Uri getFileProviderUri(Context context, File file, Intent intent) {
        Uri uri;
        // On Android 7.0 (N) and later, returns a content Uri from FileProvider and adds the
        // read-grant flag to the caller's Intent, so the receiver can open it. On older versions,
        // returns a file Uri and leaves the Intent unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packageName;
            // The provider authority must match one declared in the manifest, or getUriForFile
            // throws IllegalArgumentException. The package com.welbefen.client uses the bare
            // authority "fileProvider". Any other package is prefixed, so a package
            // com.example.app gives "com.example.app.fileProvider".
            if ("com.welbefen.client".equals(context.getPackageName())) {
                packageName = "";
            } else {
                packageName = context.getPackageName() + ".";
            }
            uri = FileProvider.getUriForFile(context, packageName + "fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public String encryptString(String seed, String time, String originContent) {
        // Passes all three strings to AESUtil and returns its result unchanged.
        return AESUtil.encrypt(seed, time, originContent);
    }

    public String getMD5String(String originContent) {
        // Returns MD5Util's result for the given content.
        return MD5Util.getMD5String(originContent);
    }


    public void startDomain(Activity activity) {
        // Delegates to DomainActivity's static launcher with the given activity.
        DomainActivity.startDomainActivity(activity);
    }


    public void disableGesture(Context context, String loginName) {
        // Turns off the gesture password for loginName first, then stores the string "false" as
        // that login's verify setting.
        MXSharePreferenceEngine.disableGesturePwd(context, loginName);
        //关闭手势密码，重置该loginName下的相关密码检测配置
        MXSharePreferenceEngine.setApkVerity(context, loginName, "false");
    }
}
