/*
 * Implements ICallLogin without any messaging backend. Loading, login and resource preparation
 * report success to the registered ICallLoginMXListener at once. Logout calls its listener back
 * straight away. Features with no backend show a short toast or do nothing, and the queries return
 * fixed empty values: false, 0, "" or null. setICallLoginMXListener must be called before loading,
 * login or prepareResource, because those three call the listener without a null check.
 */
package lorravan.com.componentlibrary.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import lorravan.com.componentlibrary.listener.ChatFinishListener;
import lorravan.com.componentlibrary.listener.ICallLogin;
import lorravan.com.componentlibrary.listener.ICallLoginMXListener;
import lorravan.com.componentlibrary.listener.ICallMXInit;
import lorravan.com.componentlibrary.listener.MXKitLogoutListener;
import lorravan.com.componentlibrary.listener.MXShareLinkListener;
import lorravan.com.componentlibrary.listener.ShareListener;
import lorravan.com.componentlibrary.unit.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class NotEMILogin extends ICallLogin {

    /**
     * Receives the success callback that stands in for a finished login. It stays null until
     * setICallLoginMXListener is called.
     */
    public ICallLoginMXListener mxListener;

    @Override
    public void setICallLoginMXListener(ICallLoginMXListener mILoginMXListener) {
        // Replaces any listener set earlier, so only the latest one gets callbacks.
        mxListener = mILoginMXListener;
    }

    @Override
    public void loading(Context pContext, String loginName, String pwd, boolean autoCreateEnable) {
        // Reports success without checking the credentials or the autoCreateEnable flag. Callers
        // continue as if loading had finished.
        mxListener.onMXSuccess();
    }

    @Override
    public void login(Context pContext, String loginName, String pwd) {
        mxListener.onMXSuccess();
    }


    @Override
    public void logout(Context pContext, MXKitLogoutListener logoutListener) {
        // Calls onLogout on the calling thread with no session to end, so the listener must not be
        // null.
        logoutListener.onLogout();
    }


    @Override
    public void prepareResource(Context pContext, boolean isTPFTT) {
        mxListener.onMXSuccess();
    }


    @Override
    public boolean isCurrentUserNull(Context pContext) {
        // Returns false, so callers treat a current user as present and never start a login flow
        // for a missing one.
        return false;
    }

    @Override
    public void chat(Context pContext, String[] userArray) {
        // This is the only path here that checks the listener first, so chat may be called before
        // any listener is set. The user array is ignored.
        if (mxListener != null) {
            mxListener.onMXSuccess();
        }
    }

    @Override
    public void chatMX(Context pContext, String loginName) {
        // Shows a short toast saying chat is not supported yet; no conversation is opened for the
        // given login name.
        ToastUtil.showShort(pContext, "对不起暂不支持聊天");
    }

    @Override
    public void viewFavorite(Context pContext) {
        // Shows a short toast saying the feature is not open yet. The same message is used by
        // every unsupported feature below.
        ToastUtil.showShort(pContext, "该功能暂未开放！");
    }

    @Override
    public void startScan(Context pContext) {
        ToastUtil.showShort(pContext, "该功能暂未开放！");
    }

    @Override
    public void addContacts(Context pContext) {
        ToastUtil.showShort(pContext, "该功能暂未开放！");
    }

    @Override
    public void startNewChat(Context pContext) {
        ToastUtil.showShort(pContext, "该功能暂未开放！");
    }

    @Override
    public void startMXContactsActivity(Context pCOntext) {
        ToastUtil.showShort(pCOntext, "该功能暂未开放！");
    }

    @Override
    public int badgeMXCount(Context pContext) {
        // Returns zero, so badge counts never show unread messages.
        return 0;
    }

    @Override
    public boolean checkNetworkCircleUnread(Context pContext) {
        return false;
    }

    @Override
    public String getAppSignaturePermission() {
        // The empty strings from here down carry no host, version or signature. Callers that build
        // URLs from them get empty values.
        return "";
    }

    @Override
    public String buildConfigInfo(Context pContext) {
        return "";
    }

    @Override
    public String getServerHost() {
        return "";
    }

    @Override
    public String getPushHost() {
        return "";
    }

    @Override
    public String getDownloadApkRoot() {
        return "";
    }

    @Override
    public ArrayList<Integer> getNetworkIds(Context pContext) {
        // Returns null rather than an empty list, so callers must check for null before iterating.
        return null;
    }

    /**
     * Returns without doing anything and without calling back, so callers waiting on a result get
     * none.
     */
    @Override
    public void changePassword(Context pContext) {

    }

    @Override
    public void switchNetwork(Context pContext, int mxAppId) {

    }

    @Override
    public void setStartGesturePsd(Context pContext, boolean isOpen) {

    }

    @Override
    public String getAppVersionName() {
        return "";
    }

    @Override
    public String smartPatch(Context pContext, String command, String secretKey) {
        return "";
    }

    @Override
    public void shareTextToChat(Context pContext, String text) {
        //暂时也不能分享
    }

    @Override
    public void contactsConfig(Context pContext) {
    }

    @Override
    public void switchHttpServerConfig(Context pContext, String configUrl) {
    }

    @Override
    public void switchPushServerConfig(Context pContext, String configUrl) {
    }

    @Override
    public void refreshAlertIcon(Context pContext, boolean isDownloading, int totalProgress, View... alertViews) {

    }

    @Override
    public void setCircleAutoRefresh(Context pContext) {
    }

    @Override
    public void shareToCircle(Context pContext, Intent shareIntent) {

    }

    @Override
    public void shareImageToChat(Context pContext, Uri imageUri) {
    }

    @Override
    public void shareImagesToChat(Context pContext, List<Uri> imgUris) {

    }

    @Override
    public void createTask(Context pcontext, String url) {
        // Shows the not-yet-open toast and discards the url.
        ToastUtil.showShort(pcontext, "该功能暂未开放！");
    }

    @Override
    public void selectUser(Context pContext, String url) {
        ToastUtil.showShort(pContext, "该功能暂未开放！");
    }

    @Override
    public void shareToCircle(Context pContext, String loginUser) {
        ToastUtil.showShort(pContext, "该功能暂未开放！");
    }

    @Override
    public void shareTextToCircle(Context pContext, String text) {
    }

    @Override
    public void shareImageToCircle(Context pContext, Uri imageUri) {
    }

    @Override
    public void shareImagesToCircle(Context pContext, List<Uri> imgUri) {
    }

    @Override
    public void shareToMail(Context pContext, Uri emlUri) {

    }

    @Override
    public void initChatListener(Context pCOntext, ShareListener listener, ChatFinishListener mXChatFinishListener) {
    }

    @Override
    public void startSendText(Context pContext, String text) {
        ToastUtil.showShort(pContext, "该功能暂未开放！");
    }

    @Override
    public void startScan(Context pContext, String messageId) {
        ToastUtil.showShort(pContext, "该功能暂未开放！");
    }

    @Override
    public void setMXShareLink(Context pContext, MXShareLinkListener linkListener) {
    }

    @Override
    public void poll(Context pContext, String messageId) {
        ToastUtil.showShort(pContext, "该功能暂未开放！");
    }

    @Override
    public void setupActivity(Context ct, String messageId) {
        ToastUtil.showShort(ct, "该功能暂未开放！");
    }

    @Override
    public void switchCircleGroup(int workspaceType) {
    }

    /**
     * The init parameters are ignored, and no ICallMXInit callback is made here or in
     * mXRefreshInit.
     */
    @Override
    public void mXInit(Context pContext, String filePath, boolean isOCUVisible, boolean isCompanyVisible, boolean isAllVisabled,
                       boolean isContanctVipHide, String appName, boolean isCircleFullDisplay, String mxAppKey, boolean isSaver,
                       boolean isFTTEnabled, String mimgUrl, String mpushUrl) {

    }

    @Override
    public void mXRefreshInit(Context pContext, String filePath, boolean isOCU, boolean isCompany, boolean isAllVisabled,
                              boolean isContanctVipHide, String appName, boolean isCircleFullDisplay, String mxAppKey, boolean isSaver,
                              boolean isFTTEnabled, String mimgUrl, String mpushUrl) {

    }


    /**
     * The given init listener is not stored, so it never receives callbacks.
     */
    @Override
    public void setICallMXInit(ICallMXInit ICallMXInit) {

    }
}
