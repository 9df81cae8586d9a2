/*
 * Connects the app to the MXKit chat component through one shared instance that implements
 * ICallLogin. initKit builds the kit's configuration from a server host and a push host, installs
 * the UI, conflict, clear and exit listeners, and builds the tab headers. ensureKit runs initKit
 * with stored URLs only when the kit has no configuration yet, and the resource, login and logout
 * paths call ensureKit first. Preparation and login results go to the listener set by
 * setICallLoginMXListener. That listener is used without a null check, so it must be set before
 * those calls.
 */
package lorravan.com.componentlibrary.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXKitConfiguration;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.circle.CircleManager;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.client.LoadingActivity;
import lorravan.com.componentlibrary.listener.ChatFinishListener;
import lorravan.com.componentlibrary.listener.ICallLogin;
import lorravan.com.componentlibrary.listener.ICallLoginMXListener;
import lorravan.com.componentlibrary.listener.ICallMXInit;
import lorravan.com.componentlibrary.listener.MXKitLogoutListener;
import lorravan.com.componentlibrary.listener.MXShareLinkListener;
import lorravan.com.componentlibrary.listener.ShareListener;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.qike.enity.MsgBody;

import com.mireto.qimofang.LorravanApplication;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 把聊天组件(MXKit)接到应用上：按应用的服务器和推送设置初始化组件、准备资源、登录、同步消息，
 * 其余成员转给组件的 MXAPI 和各 Manager。
 */
public class ConcreteLogin extends ICallLogin {
    /**
     * Created on the first call to the synchronized getInstance and kept for the life of the
     * process.
     */
    private static ConcreteLogin instance;
    /**
     * Gets success or failure from prepareResource and from every login listener built by
     * loginListener.
     */
    private ICallLoginMXListener mxListener;
    private ICallMXInit iCallMXInit;
    /** 1 表示已按聊天组件方式登录 */
    private int type;

    public static synchronized ConcreteLogin getInstance() {
        if (instance == null) {
            instance = new ConcreteLogin();
        }
        return instance;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setICallLoginMXListener(ICallLoginMXListener listener) {
        this.mxListener = listener;
    }

    /**
     * 组件没初始化过时，用应用的聊天服务器(ImUrl)和推送地址(PushUrl)初始化
     */
    private void initKit(Context context, String serverHost, String pushHost, String sdCardFolder) {
        // The application context is used so that the kit's configuration doesn't keep an
        // Activity.
        MXKitConfiguration.Builder builder = new MXKitConfiguration.Builder(context.getApplicationContext())
                .hostOptions(serverHost, pushHost);
        // A null or empty folder leaves the kit's default cache folder.
        if (!TextUtils.isEmpty(sdCardFolder)) {
            builder.sdCardCacheFolder(sdCardFolder);
        }
        MXKit.getInstance().init(context.getApplicationContext(), builder.build());
        // The application object gets the kit's foreground notices.
        MXKit.getInstance().addKitMXForegroundListener(LorravanApplication.getApplication());
        // switchToMainScreen opens ClientTabActivity. reLaunchApp clears the task and starts again
        // from LoadingActivity. FLAG_ACTIVITY_NEW_TASK is needed because c may not be an Activity.
        MXKit.getInstance().setMXUIListener(new MXKit.MXUIListener() {
            @Override
            public void switchToMainScreen(Context c) {
                c.startActivity(new Intent(c, ClientTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            @Override
            public void reLaunchApp(Context c) {
                c.startActivity(new Intent(c, LoadingActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        // 账号冲突、改密和组件数据被清除都按应用的"UserConflict"处理：回到登录
        MXKit.getInstance().setConflictListener(new MXKit.MXKitUserConflictListener() {
            @Override
            public void onUserConflict(MXError error) {
                postUserConflict();
            }

            @Override
            public void onUserChangePassword(MXError error) {
                postUserConflict();
            }
        });
        // Clearing of the kit's data goes to the same conflict event as the two cases above.
        MXKit.getInstance().setMasterClearListener(this::postUserConflict);
        // A forced exit from the kit closes the whole app through the application's exit().
        MXKit.getInstance().setForceExitListener(() -> ((LorravanApplication) LorravanApplication.getApplication()).exit());
        // The headers are built with the application context each time initKit runs.
        setTabHeaders(context.getApplicationContext());
    }

    /**
     * 组件标签页的标题栏：工作圈显示当前群组名，点标题弹出群组菜单；消息显示标签名和密聊按钮
     */
    private void setTabHeaders(Context context) {
        // Both headers come from the same layout. The work-circle header's title follows the
        // current group and opens the group menu when tapped.
        final CircleManager circleManager = MXUIEngine.getInstance().getCircleManager();
        final View circleHeader = LayoutInflater.from(context).inflate(R.layout.layout_kit_tab_header, null);
        final TextView circleTitle = (TextView) circleHeader.findViewById(R.id.tv_kit_tab_title);
        // The title changes only when the kit reports a group change.
        circleManager.setOnGroupChangeListener(group -> circleTitle.setText(group.getName()));
        // The popup is anchored to the header view itself.
        circleTitle.setOnClickListener(v -> circleManager.getCirclePopCenter().show(circleHeader));
        circleManager.setHeaderView(circleHeader);

        final ChatManager chatManager = MXUIEngine.getInstance().getChatManager();
        View chatHeader = LayoutInflater.from(context).inflate(R.layout.layout_kit_tab_header, null);
        ((TextView) chatHeader.findViewById(R.id.tv_kit_tab_title)).setText(ApplicationAllEnum.GT.name);
        // The secret-chat button is made visible only in the chat header.
        View secret = chatHeader.findViewById(R.id.iv_kit_tab_secret);
        secret.setVisibility(View.VISIBLE);
        // The listener is looked up at click time, so one set on chatManager after this still
        // takes effect.
        secret.setOnClickListener(v -> chatManager.getOnSecretClickListener().onChatHeaderSecretClick());
        chatManager.setHeaderView(chatHeader);
    }

    /**
     * Posts a MsgBody with state "UserConflict" on the default EventBus; the subscribers that send
     * the user back to login are outside this class.
     */
    private void postUserConflict() {
        MsgBody body = new MsgBody();
        body.setState("UserConflict");
        EventBus.getDefault().post(body);
    }

    private void ensureKit(Context context) {
        // A null configuration is taken to mean the kit was never initialized. The hosts then come
        // from PreferenceUtils and the cache folder stays the default.
        if (MXKit.getInstance().getKitConfiguration() == null) {
            initKit(context, PreferenceUtils.getImUrl(), PreferenceUtils.getPushUrl(), null);
        }
    }

    /**
     * 打开组件的加密库并升级插件，结果在后台线程报给监听
     */
    @Override
    public void prepareResource(Context context, boolean isAPPFTT) {
        // Initializing first means prepareResource always runs on a configured kit.
        ensureKit(context);
        MXKit.getInstance().prepareResource(context, isAPPFTT, new MXKit.MXKitPrepareResourceListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(String progressDescription) {
            }

            @Override
            public void onFail(MXError error) {
                // A null error is reported as an empty message.
                mxListener.onMXFail(error == null ? "" : error.getMessage());
            }

            @Override
            public void onComplete() {
                mxListener.onMXSuccess();
            }
        });
    }

    /**
     * loading and login share this listener. On success it syncs conversation messages since the
     * last one seen and then notifies mxListener. SMS verification has an empty body, so on that
     * path neither onMXSuccess nor onMXFail is called.
     */
    private MXKit.MXKitLoginListener loginListener(final Context context) {
        return new MXKit.MXKitLoginListener() {
            @Override
            public void onSuccess() {
                MXKit.getInstance().syncConversationMessagesFromLastSeen(context);
                mxListener.onMXSuccess();
            }

            @Override
            public void onFail(MXError error) {
                mxListener.onMXFail(error == null ? "" : error.getMessage());
            }

            @Override
            public void onSMSVerify() {
            }
        };
    }

    /**
     * 登录组件：有密码时用账号密码，否则用组件保存的 token；登录名为空时用已保存的登录名
     */
    @Override
    public void loading(Context context, String loginName, String password, boolean autoCreateEnable) {
        ensureKit(context);
        // With an empty password the stored token is used and loginName is ignored. For example,
        // loading(ctx, "", "x", false) logs in as the stored login name with password "x".
        if (TextUtils.isEmpty(password)) {
            MXKit.getInstance().loginMXKitWithToken(context, loginListener(context));
        } else {
            String name = TextUtils.isEmpty(loginName) ? PreferenceUtils.getLoginName(context) : loginName;
            MXKit.getInstance().loginMXKit(context, name, password, loginListener(context));
        }
    }

    @Override
    public void login(Context context, String userName, String passWord) {
        ensureKit(context);
        // Always a password login, with no token or stored-name fallback.
        MXKit.getInstance().loginMXKit(context, userName, passWord, loginListener(context));
    }

    @Override
    public void logout(Context context, final MXKitLogoutListener logoutListener) {
        ensureKit(context);
        MXKit.getInstance().logout(context, new MXKit.MXKitLogoutListener() {
            @Override
            public void onLogout() {
                // The app's listener is called once the kit reports logout.
                logoutListener.onLogout();
            }
        });
    }

    @Override
    public boolean isCurrentUserNull(Context context) {
        return MXAPI.getInstance(context).currentUser() == null;
    }

    /**
     * 当前用户加入的各网络 id
     */
    @Override
    public ArrayList<Integer> getNetworkIds(Context context) {
        ArrayList<Integer> ids = new ArrayList<>();
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        // Gives an empty list when there is no current user or no joined networks.
        if (user != null && user.getJoined_networks() != null) {
            for (WBNetworkPO network : user.getJoined_networks()) {
                ids.add(network.getId());
            }
        }
        return ids;
    }

    @Override
    public int badgeMXCount(Context context) {
        return MXAPI.getInstance(context).queryAllNetworkChatUnread();
    }

    @Override
    public boolean checkNetworkCircleUnread(Context context) {
        String networkId = BookInit.getInstance().getEmi_network_id();
        // An empty network id gives false without asking the kit. An id that isn't a number makes
        // parseInt throw NumberFormatException.
        return !TextUtils.isEmpty(networkId) && MXAPI.getInstance(context).checkNetworkCircleUnread(Integer.parseInt(networkId));
    }

    /**
     * 有未读时显示提醒控件，文本控件显示未读数
     */
    @Override
    public void refreshAlertIcon(Context context, boolean show, int count, View... alertViews) {
        // A count of 0 hides every view even when show is true, and a count of 150 reads "99+".
        // The text is set even on views that end up hidden.
        for (View view : alertViews) {
            view.setVisibility(show && count > 0 ? View.VISIBLE : View.GONE);
            if (view instanceof TextView) {
                ((TextView) view).setText(count > 99 ? "99+" : String.valueOf(count));
            }
        }
    }

    @Override
    public void chatMX(Context context, String personName) {
        // Opens a chat with exactly one recipient.
        MXAPI.getInstance(context).chat(new String[]{personName}, null);
    }

    @Override
    public void chat(Context context, String[] recipients) {
        MXAPI.getInstance(context).chat(recipients, null);
    }

    @Override
    public void startNewChat(Context context) {
        // The cast requires an Activity context; any other Context throws ClassCastException. The
        // same holds for every method below that casts to Activity.
        MXUIEngine.getInstance().getChatManager().startNewChat((Activity) context);
    }

    /**
     * 新建讨论组：先选人再建会话
     */
    @Override
    public void selectUser(Context context, String title) {
        // Opens the same new-chat flow as startNewChat; title is not passed on.
        MXUIEngine.getInstance().getChatManager().startNewChat((Activity) context);
    }

    @Override
    public void startMXContactsActivity(Context context) {
        // The contacts screen is started from the given context as a normal activity.
        context.startActivity(new Intent(context, MXContactsActivity.class));
    }

    @Override
    public void addContacts(Context context) {
        MXUIEngine.getInstance().getContactManager().addContacts((Activity) context);
    }

    @Override
    public void contactsConfig(Context context) {
        MXAPI.getInstance(context).contactsConfig(context);
    }

    @Override
    public void viewFavorite(Context context) {
        MXAPI.getInstance(context).viewFavorite();
    }

    @Override
    public void changePassword(Context context) {
        MXAPI.getInstance(context).changePassword(context);
    }

    @Override
    public void startScan(Context context, String json) {
        // Both startScan overloads open the same scanner; json is not passed on.
        MXKit.getInstance().startScan((Activity) context);
    }

    @Override
    public void startScan(Context context) {
        MXKit.getInstance().startScan((Activity) context);
    }

    // 工作圈：发布消息、创建任务、组织活动、发起投票
    @Override
    public void startSendText(Context context, String text) {
        // These circle actions pass null where the other arguments could go, so the given text or
        // title is not sent to the kit.
        MXUIEngine.getInstance().getCircleManager().startSendText((Activity) context, null);
    }

    @Override
    public void createTask(Context context, String title) {
        MXUIEngine.getInstance().getCircleManager().createTask((Activity) context, null);
    }

    @Override
    public void setupActivity(Context context, String title) {
        MXUIEngine.getInstance().getCircleManager().setupActivity((Activity) context, null);
    }

    @Override
    public void poll(Context context, String title) {
        MXUIEngine.getInstance().getCircleManager().poll((Activity) context, null);
    }

    @Override
    public void shareToCircle(Context context, String content) {
        MXUIEngine.getInstance().getCircleManager().shareToCircle((Activity) context);
    }

    /**
     * 系统分享过来的内容：有附件的按图片分享，否则分享文字
     */
    @Override
    public void shareToCircle(Context context, Intent intent) {
        // EXTRA_STREAM is checked first, so an intent with both an image and text shares only the
        // image.
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null) {
            MXAPI.getInstance(context).shareImageToCircle(context, stream);
        } else {
            MXAPI.getInstance(context).shareTextToCircle(context, intent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Override
    public void shareTextToCircle(Context context, String text) {
        MXAPI.getInstance(context).shareTextToCircle(context, text);
    }

    @Override
    public void shareImageToCircle(Context context, Uri uri) {
        MXAPI.getInstance(context).shareImageToCircle(context, uri);
    }

    @Override
    public void shareImagesToCircle(Context context, List<Uri> imageList) {
        MXAPI.getInstance(context).shareImagesToCircle(context, imageList);
    }

    @Override
    public void setCircleAutoRefresh(Context context) {
        MXAPI.getInstance(context).setCircleAutoRefresh();
    }

    @Override
    public void switchCircleGroup(int groupId) {
        MXUIEngine.getInstance().switchCircleGroup(groupId);
    }

    @Override
    public void shareTextToChat(Context context, String extraText) {
        MXAPI.getInstance(context).shareTextToChat(context, extraText);
    }

    @Override
    public void shareImageToChat(Context context, Uri imageUri) {
        MXAPI.getInstance(context).shareImageToChat(context, imageUri);
    }

    @Override
    public void shareImagesToChat(Context context, List<Uri> imageList) {
        MXAPI.getInstance(context).shareImagesToChat(context, imageList);
    }

    @Override
    public void shareToMail(Context context, Uri uri) {
        MXAPI.getInstance(context).shareToMail(context, uri);
    }

    @Override
    public void switchHttpServerConfig(Context context, String http) {
        // These configuration calls skip ensureKit, so they need the kit to be initialized
        // already; otherwise getKitConfiguration() returns null and the call throws.
        MXKit.getInstance().getKitConfiguration().switchHttpServerConfig(context, http);
    }

    @Override
    public void switchPushServerConfig(Context context, String http) {
        MXKit.getInstance().getKitConfiguration().switchPushServerConfig(context, http);
    }

    @Override
    public void switchNetwork(Context context, int networkId) {
        MXUIEngine.getInstance().switchNetwork(context, networkId);
    }

    @Override
    public String getServerHost() {
        // Like the switch methods, these getters read the kit's configuration and need the kit to
        // be initialized.
        return MXKit.getInstance().getKitConfiguration().getServerHost();
    }

    @Override
    public String getPushHost() {
        return MXKit.getInstance().getKitConfiguration().getPushHost();
    }

    @Override
    public String getDownloadApkRoot() {
        return MXKit.getInstance().getKitConfiguration().getDownloadApkRoot();
    }

    @Override
    public String getAppVersionName() {
        return MXKit.getInstance().getAppVersionName();
    }

    @Override
    public String getAppSignaturePermission() {
        return MXKit.getInstance().getAppSignaturePermission();
    }

    /**
     * 组件当前的服务器、推送地址和版本
     */
    @Override
    public String buildConfigInfo(Context context) {
        // Returns three lines, for example "server:h\npush:p\nversion:v".
        return "server:" + getServerHost() + "\npush:" + getPushHost() + "\nversion:" + getAppVersionName();
    }

    @Override
    public String smartPatch(Context context, String apkPath, String newApkPath) {
        return MXKit.getInstance().smartPatch(context, apkPath, newApkPath);
    }

    @Override
    public void setStartGesturePsd(Context context, boolean showGesturePswd) {
        MXKit.getInstance().setStartGesturePsd(showGesturePswd);
    }

    @Override
    public void setICallMXInit(ICallMXInit iCallMXInit) {
        this.iCallMXInit = iCallMXInit;
    }

    /**
     * 用给定的缓存目录、聊天服务器和推送地址初始化组件；其余开关由组件的配置资源决定
     */
    @Override
    public void mXInit(Context context, String sdKey, boolean setLogining, boolean copyOnly, boolean isNet, boolean choPlayer,
                       String clienName, boolean setIgnore, String offcName, boolean apnStatu, boolean setStartGesture,
                       String imUrl, String pushUrl) {
        // Unlike ensureKit, this initializes the kit every time it is called, even when it is
        // already configured. Of the parameters, only sdKey, setStartGesture, imUrl and pushUrl
        // are used.
        initKit(context, imUrl, pushUrl, sdKey);
        MXKit.getInstance().setStartGesturePsd(setStartGesture);
    }

    /**
     * 组件已在运行时改用新的聊天服务器和推送地址
     */
    @Override
    public void mXRefreshInit(Context context, String sdKey, boolean setLogining, boolean copyOnly, boolean isNet, boolean choPlayer,
                              String clienName, boolean setIgnore, String offcName, boolean apnStatu, boolean setStartGesture,
                              String imUrl, String pushUrl) {
        // Changes the hosts of the running kit without initializing it again, so the kit must
        // already be initialized.
        switchHttpServerConfig(context, imUrl);
        switchPushServerConfig(context, pushUrl);
        MXKit.getInstance().setStartGesturePsd(setStartGesture);
    }

    /**
     * 应用的 MXShareLinkListener 没有方法可回调，组件内打开链接走组件自己的处理
     */
    @Override
    public void setMXShareLink(Context context, MXShareLinkListener mxShareLinkListener) {
    }

    /**
     * 应用的 ShareListener、ChatFinishListener 没有方法可回调，组件的分享和聊天结束按组件默认处理
     */
    @Override
    public void initChatListener(Context context, ShareListener fileListener, ChatFinishListener chatListener) {
    }
}
