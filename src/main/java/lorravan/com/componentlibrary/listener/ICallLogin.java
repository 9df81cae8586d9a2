/*
 * Abstract bridge to an external chat and messaging kit. Subclasses supply initialization, login
 * and logout, chat, and sharing of text, images and files. They also supply scanning, server and
 * network switching, badge counts and update-patch helpers. Every member is abstract, so a
 * concrete subclass must implement all of them. Results flow back through listener types passed
 * in, such as ICallLoginMXListener, MXKitLogoutListener, MXShareLinkListener and ICallMXInit.
 */
package lorravan.com.componentlibrary.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 美信接口类
 */
public abstract class ICallLogin {


    /**============================================================美信相关=============================================================*/
    /**
     * 美信分享
     * */
    public abstract void shareToCircle(Context context,Intent intent);
    /**
     * 美信初始化
     * */
    public abstract void prepareResource(Context context, boolean b);
    /**
     * 美信自动登录
     * */
    public abstract void poll(Context context,String username);
    /**
     * 美信登录
     * */
    public abstract void login(Context context,String userName, String passWord);
    /**
     * 获取当前用户美信账户
     * */
    public abstract boolean isCurrentUserNull(Context context);
    /**
     * 美信密码初始化
     * */
    public abstract void selectUser(Context context,String currentUserName);

    public abstract void loading(Context context, String login_in, String title, boolean b);

    public abstract void setupActivity(Context context,String type);

    /**
     * Accepts any number of views through varargs, including none, together with a show flag and a
     * count.
     */
    public abstract void refreshAlertIcon(Context context,final boolean show, final int count, View... mRBtnMessage);

    public abstract void startNewChat(Context context);

    /**
     * Returns the kit's network ids as boxed Integers.
     */
    public abstract ArrayList<Integer> getNetworkIds(Context context);
    /**
     * Returns a badge count as a plain int.
     */
    public abstract int badgeMXCount(Context context);
    /**
     * 周围联系人
     * */
    public abstract void contactsConfig(Context context);

    /**
     * 美信发消息
     * */
    public abstract void setICallLoginMXListener(ICallLoginMXListener listener);

    public abstract void startSendText(Context context,String mMessageText);



    public abstract void shareImageToCircle(Context context,Uri uri);

    /**
     * Single-person chat by name, unlike chat below, which takes an array of recipients.
     */
    public abstract void chatMX(Context context,String personName);
    /**
     * 发送站内信
     * */
    public abstract void chat(Context context,String[] oCISRecipients);
    /**
     * 美信和店超的二维码扫描
     * */
    public abstract void startScan(Context context,String json);

    /**
     * Switches the HTTP server configuration to the given string; the push server is switched
     * separately by the next method.
     */
    public abstract void switchHttpServerConfig(Context context,String http);

    public abstract void switchPushServerConfig(Context context,String http);
    /**
     * 更换服务器Number
     * */
    public abstract void switchNetwork(Context context, int vPn_network_id);

    /**
     * The listener passed in receives the outcome of the logout.
     */
    public abstract void logout(Context context, MXKitLogoutListener mSyncListener);
    /**
     * 内置api共享
     * */
    public abstract void setMXShareLink(Context context, MXShareLinkListener mxShareLinkListener);
    /**
     * 获取美信Server地址
     * */
    public abstract String  getServerHost();
    /**
     * 获取美信Push地址
     * */
    public abstract String  getPushHost();
    /**
     * 获取美信应用版本号
     * */
    public abstract String getAppVersionName();

    /**
     * 查看收藏
     * @param context
     */
    public abstract void viewFavorite(Context context);

    /**
     * 创建任务
     * @param context
     */
    public abstract void createTask(Context context, String s);


    public abstract void changePassword(Context context);

    public abstract void startMXContactsActivity(Context context);

    public abstract void setStartGesturePsd(Context context, boolean showGesturePswd);

    /**
     * Stores the initialization listener; mXInit and mXRefreshInit are separate calls.
     */
    public abstract void setICallMXInit(ICallMXInit iCallMXInit);

    /**
     * mXInit and mXRefreshInit take the same thirteen parameters in the same order, so callers can
     * build one argument set for both.
     */
    public abstract void mXInit(final Context context, String sdKey, boolean setLogining, boolean copyOnly, boolean isNet, boolean choPlayer, String clienName, boolean setIgnore, String offcName, boolean apnStatu, boolean setStartGesture,String password_type, String password_content);

    public abstract void mXRefreshInit(final Context context,  String sdKey, boolean setLogining, boolean copyOnly, boolean isNet, boolean choPlayer, String clienName, boolean setIgnore, String offcName, boolean apnStatu, boolean setStartGesture, String password_type, String password_content);

    public abstract String getAppSignaturePermission();

    public abstract String getDownloadApkRoot();

    public abstract String buildConfigInfo(Context context);

    /**
     * Takes an APK path and a files string and returns a string whose format the subclass defines.
     */
    public abstract String smartPatch(Context context, String apkpath, String Files);

    public abstract void addContacts(Context context);

    /**
     * Overload of startScan without the json argument; subclasses must implement both versions.
     */
    public abstract void startScan(Context context);


    public abstract void shareTextToCircle(Context context, String text);

    /**
     * List version of shareImageToCircle; shareImagesToChat and shareImageToChat follow the same
     * pairing for chat.
     */
    public abstract void shareImagesToCircle(Context context, List<Uri> imageList);

    public abstract void setCircleAutoRefresh(Context context);

    public abstract void switchCircleGroup(int groupId);

    public abstract void shareToMail(Context context,Uri uri);

    public abstract void shareImagesToChat(Context context, List<Uri> imageList);

    public abstract void shareImageToChat(Context context, Uri imageUri);

    public abstract void shareTextToChat(Context context, String extraText);

    /**
     * Registers a share listener and a chat-finished listener in a single call.
     */
    public abstract void initChatListener(Context context,ShareListener fileListener,ChatFinishListener chatListener);

    public abstract boolean checkNetworkCircleUnread(Context context);

    /**
     * Second shareToCircle overload, taking text content instead of an Intent.
     */
    public abstract void shareToCircle(Context context,  String content );

}
