/*
 * Central entry point of the kit, kept as one lazily created instance that the host app and other
 * kit classes reach through getInstance. init stores the configuration, loads the SQLCipher native
 * libraries, sets up caches and logging, and records initTimestamp outside the push process.
 * prepareResource then opens the ciphered stores on a worker thread, reapplies saved server
 * settings and runs the plugin upgrade. The password, token and SMS login paths all end in
 * initComplete, which registers the device, loads the app list, tells loginListener and starts
 * push or the online sync work. Most remaining fields are host listeners that other kit code reads
 * back through the getters. The proxy helpers near the end block until a reflectively checked
 * local proxy reports ready.
 */
package com.welbefen.kit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.welbefen.kit.SafeConfig.SafeConfig;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXMDMAPI;
import com.welbefen.kit.api.MXOperationManagerFactory;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXDomain;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXLaunchTask;
import com.welbefen.kit.api.bean.MailMessage;
import com.welbefen.kit.api.callback.MXDownLoaderCallback;
import com.welbefen.kit.api.callback.MXLocationProvider;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.health.service.SensorService;
import com.welbefen.kit.internal.common.ForeBackgroundDetector;
import com.welbefen.kit.internal.common.bean.ExtParam;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.AESUtil;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.PushDataHandleService;
import com.welbefen.kit.internal.core.proxy.ISocksSocket;
import com.welbefen.kit.internal.core.push.MXMQTTClient;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBNotificationService;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.im.assist.ConversationSynchronizer;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.internal.push.MXPushKeeperService;
import com.welbefen.kit.internal.push.PushReceiver;
import com.welbefen.kit.internal.push.PushUtil;
import com.welbefen.kit.internal.schedule.service.ScheduleUploadService;
import com.welbefen.kit.internal.screenlock.BackgroundDetector;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.startup.MXAppLauncher;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.plugin.PluginUpgrader;
import com.welbefen.kit.plugin.android.dev.debug.wifi.websocket.WebSocketService;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import com.welbefen.kit.utils.logutils.MXLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.special.AndroidSmartUpdates.helper.PatchHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;

/**
 * Every field lives on the one instance from getInstance; the proxy port, whitelist and listeners
 * set here are read by kit code through the matching getters.
 */
public class MXKit {




    public MXKitChatFlipperOnClickListener getChatFlipperOnClickListener() {
        return chatFlipperOnClickListener;
    }

    public void setChatFlipperOnClickListener(MXKitChatFlipperOnClickListener chatFlipperOnClickListener) {
        this.chatFlipperOnClickListener = chatFlipperOnClickListener;
    }


    /**
     * Host callback for the screen-lock flow; this class only stores and returns it and calls
     * neither method itself.
     */
    public static interface MXScreenLockStatusChangeListener {

        boolean onStartMainView(Activity activity, boolean isfrombg, boolean needReset, int type);

        void onReset(Activity activity, boolean isShowTip);

    }

    ;


    /**
     * Holds the screen-lock listener; the odd spelling in the field and accessor names must be
     * kept because callers use these names.
     */
    private MXScreenLockStatusChangeListener screenLockSrarusChagneListener;

    public void setScreenLockSrarusChagneListener(MXScreenLockStatusChangeListener screenLockSrarusChagneListener) {
        this.screenLockSrarusChagneListener = screenLockSrarusChagneListener;
    }

    public MXScreenLockStatusChangeListener getScreenLockSrarusChagneListener() {
        return screenLockSrarusChagneListener;
    }

    /**
     * The VPN listener is kept in the field whiteListListener, and this getter and setVPNListener
     * are its only accessors here.
     */
    public MXVPNListener getVPNListener() {
        return whiteListListener;
    }

    public void setVPNListener(MXVPNListener whiteListListener) {
        this.whiteListListener = whiteListListener;
    }

    private void checkPackage(Context context) {
    }

    /**
     * Must run before addKitMXForegroundListener, which dereferences foreBackgroundDetector
     * without a null check.
     */
    public void initForeBackgroundDetector(final Application application) {
        foreBackgroundDetector = ForeBackgroundDetector.getInstance(application);
    }

    /**
     * Registers the kit's own foreground/background reaction on the detector created by
     * initForeBackgroundDetector; each transition updates isForeground and broadcasts the push
     * alarm action so the push side can react to the change.
     */
    public void addKitMXForegroundListener(final Application application) {

        MXForegroundListener listener = new MXForegroundListener() {

            @Override
            public void onBecameForeground(Context context) {
                // isForeground is the value returned by isForeground(), so other kit code sees the
                // change as soon as the detector calls back.
                MXKit.this.isForeground = true;
                Intent intent = new Intent();
                intent.setAction("com.welbefen.kit.push.service.launch.alarm");
                // Setting the package limits delivery of this broadcast to receivers inside the
                // same app.
                intent.setPackage(application.getPackageName());
                application.sendBroadcast(intent);
                // initTimestamp is set in init or refreshInitTimestamp; a return to foreground
                // 45000 ms after it skips the refresh, while one 90000 ms after it triggers it,
                // and a value of 0 makes every return qualify.
                if (System.currentTimeMillis() - initTimestamp > 60000) {

                    // A null callback makes refreshConversations build its default one, and false
                    // leaves the push service running during the sync.
                    refreshConversations(application.getApplicationContext(), null, false);
                }
            }

            @Override
            public void onBecameBackground(Context context) {
                // The toast is shown only when the resource string is non-empty, so a host can
                // turn it off through its string resources.
                if (!TextUtils.isEmpty(application.getResources().getString(R.string.mx_toast_app_is_not_in_foreground))) {
                    Toast.makeText(application, R.string.mx_toast_app_is_not_in_foreground, Toast.LENGTH_SHORT).show();
                }
                MXKit.this.isForeground = false;

                Intent intent = new Intent();
                intent.setAction("com.welbefen.kit.push.service.launch.alarm");
                intent.setPackage(application.getPackageName());
                application.sendBroadcast(intent);
                // Every move to the background clears the kit's activity stack, so returning to
                // the app starts from whatever the host shows next.
                ActivityManager.getActivityManager().popAllActivityFromStack();
            }

        };
        foreBackgroundDetector.addListener(listener);
        // A listener added while screens are already shown starts from the detector's state.
        isForeground = foreBackgroundDetector.isForeground();
    }

    public ForeBackgroundDetector getForeBackgroundDetector() {
        return foreBackgroundDetector;
    }

    /**
     * Set by initForeBackgroundDetector; stays null until then.
     */
    private ForeBackgroundDetector foreBackgroundDetector;

    /**
     * Implemented by the kit itself in addKitMXForegroundListener and by hosts through
     * addBackgroundListener.
     */
    public interface MXForegroundListener {

        public void onBecameForeground(Context appContext);

        public void onBecameBackground(Context appContext);

    }

    ;

    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    private static MXKit mInstance;
    /**
     * Written by the foreground listener and seeded from the detector when that listener is added.
     */
    private boolean isForeground;

    private MXKit() {
    }

    /**
     * Set in init and read by almost every other method, such as initDBData, loginMXKit and
     * upgradeLocalContatsDB; those fail if init has not run.
     */
    private MXKitConfiguration kitConfig;
    /**
     * Replaced by each login method only when it is given a non-null listener, so an earlier
     * listener keeps receiving results otherwise.
     */
    private MXKitLoginListener loginListener;
    private MXMailNotificationListener mailNotifyListener;
    private MXChatNotificationListener notifyListener;
    private MXUIListener mxUIListener;
    private MXMainPageStatusListener mxMainPageStatusListener;
    private MXKitLifecycleCallbacks lifecycleCallbacks;
    private MXKitUserConflictListener conflictListener;
    private MXKitForceExitListener forceExitListener;
    private MXKitMasterClearListener masterClearListener;
    private MXKitCountEventsListener countEventsListener;
    private MXKitChatFlipperOnClickListener chatFlipperOnClickListener;
    private MXTabActivityStatusListener tabActivityStatusListener;
    private GestureInterceptListener gestureInterceptListener;
    private ChangeLoginPassWordlistener changeLoginPassWordlistener;
    private MXLocationProvider locationProvider;
    private MXVPNListener whiteListListener;
    private int proxyPort;
    private List<String> proxyWhiteList;
    private boolean isStartGesturePsd;
    private boolean isStartFingerPsd;//开启指纹校验

    private MXLaunchTask vpnInitTask;


    private boolean officeLibraryExits;

    /**
     * Static and filled in init from the package manager; it stays null until then, and
     * getUseragent falls back to 1.0.0 in that case.
     */
    private static String APP_VERSION_NAME;
    private MXKit.OnVerifyClickListener onVerifyClickListener;
    private MXKit.OnVerifyCompleteListener onVerifyCompleteListener;

    private DisplayImageOptions avatarDisplayImageOptions;
    private DisplayImageOptions AppIconDisplayImageOptions;
    private DisplayImageOptions newsDisplayImageOptions;
    /**
     * Corner radii in pixels for the three lazily built image option sets: avatars default to
     * square corners (0), app icons to 18 and news images to 5.
     */
    private int avatarRoundPixels = 0;
    private int appIconRoundPixels = 18;
    private int newsImageRoundPixels = 5;
    /**
     * Overwritten in init with the package name plus ".permission.SIGNIGNATURE", so this literal
     * only applies before init.
     */
    private String appSignaturePermission = "com.example.componentlibrary.client.permission.SIGNIGNATURE";
    /**
     * Only stored and returned by this class; the retry logic that reads it lives elsewhere.
     */
    private int startPushRetryTimes = 0;
    /**
     * Set when initComplete starts the online sync steps and used for the elapsed-time logs in
     * syncConversationMessagesFromLastSeen.
     */
    private long timeStart = 0;
    private Map<String, String> verifyMaps = new HashMap<>();
    /**
     * The context passed to init, stored as given and returned by getApplicationContext.
     */
    private Context applicationContext;

    /* MDM managers */
    private MXMDMAPI mXMDMAPI;
    /**
     * Package-private so kit classes in this package can read it directly; set through
     * setMDMOperationManagerFactory.
     */
    MXOperationManagerFactory operationManagerFactory;
    //添加域切换监听回调
    private List<DomainSwitchListener> domainSwitchListenerList = new ArrayList<>();

    /**
     * Static, unlike the other collaborators, though it is set and read through instance methods.
     */
    private static ISocksSocket socksSocket;


    public void setGestureInterceptListener(GestureInterceptListener gestureInterceptListener) {
        this.gestureInterceptListener = gestureInterceptListener;
    }

    public GestureInterceptListener getGestureInterceptListener() {
        return gestureInterceptListener;
    }

    public ChangeLoginPassWordlistener getChangeLoginPassWordlistener() {
        return changeLoginPassWordlistener;
    }

    public void setChangeLoginPassWordlistener(ChangeLoginPassWordlistener changeLoginPassWordlistener) {
        this.changeLoginPassWordlistener = changeLoginPassWordlistener;
    }

    /**
     * Keeps the push service alive: runs the keeper service, whose periodic job restarts
     * PushConnectService once it has died.
     */
    public static void create(String apkFilename) {
        // The argument is not read; the keeper service is always started with the context from
        // ContextProvider.
        Context context = ContextProvider.getContext();
        context.startService(MXPushKeeperService.getIntentStart(context));
    }

    public static void destroy() {
        // Cancels the keeper's scheduled job so it no longer restarts the push connection service.
        MXPushKeeperService.cancelJobAlarmSub(ContextProvider.getContext());
    }

    /**
     * Lazily creates the instance without locking; the log line marks each time a new instance is
     * made.
     */
    public static MXKit getInstance() {
        if (null == mInstance) {
            MXLog.log("apptunnel", "mInstance == null");
            mInstance = new MXKit();
        }
        return mInstance;
    }

    /**
     * Null until init has stored the configuration.
     */
    public MXKitConfiguration getKitConfiguration() {
        return kitConfig;
    }


    /**
     * initialize the SDK
     *
     * @param configuration
     */
    public void init(Context context, MXKitConfiguration configuration) {
        MXLog.log("mxpush", "MXKit [init]");

        // Kept exactly as passed; callers that need the application-wide context should pass it
        // here.
        applicationContext = context;
        // Package checking runs only when the host's configuration turns this flag on; it defaults
        // to false.
        if (ResourceUtil.getConfBoolean(context, "mx_security_check_package", false)) {
            checkPackage(context);
        }
        // Work in the block below runs only in the main process: the push process keeps its
        // connection service, does not set initTimestamp and skips SafeConfig setup.
        boolean isPushProcess = PushUtil.isPushProcess(context);
        MXLog.log("mxpush", "MXKit[init]isPushProcess:" + isPushProcess);
        if (!isPushProcess) {
            MXLog.log("mxpush", "MXKit[init]isPushProcess is false and reset FromLastSeenFinished flag");
            // Stops any push connection service left running, so the login path can start it again
            // with fresh state.
            PushConnectService.stopService(context);
            // The foreground listener compares against this value to skip a conversation refresh
            // within one minute of startup.
            this.initTimestamp = System.currentTimeMillis();
            SafeConfig.getInstance().init(context);
        }

        this.kitConfig = configuration;
        // Prepares the app data directories on the configuration; later code builds database paths
        // from its getAppRomCache.
        this.kitConfig.initAPPDataDir(context);
        // With package name a.b the permission becomes a.b.permission.SIGNIGNATURE.
        appSignaturePermission = context.getPackageName() + ".permission.SIGNIGNATURE";
        //进行sqlite enhanced 初始化
        SQLiteDatabase.loadLibs(context);

        try {
            // If the lookup throws, APP_VERSION_NAME keeps its previous value, which is null on a
            // first init.
            APP_VERSION_NAME = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.getStackTrace();
        }

        // Caches, the image loader and the smiley converter are set up before any conversation or
        // avatar is shown.
        ConversationCacheUtil.init(context);
        WBSysUtils.initImageEngine(context);
        ConversationSmileyConversionUtil.getInstace(context);
        // Resets the contact sync mark and the current and draft conversation ids, so no marker
        // from an earlier session survives a new init.
        MXContext.getInstance().resetContactSyncMark();
        MXContext.getInstance().resetCurrentConversationID();
        MXContext.getInstance().resetCurrentDraftConversationID();
        //clear all cached applications data
        WBSysUtils.deleteObj("apps");
        // Log configuration is applied last, after the data directories it may depend on have been
        // prepared.
        configLog(context);

        MXLog.log("mxpush", "[MXKit] isPushProcess:{}", isPushProcess);
    }

    /**
     * Opens the three ciphered stores in a fixed order: preferences, then local cache, then the DB
     * store; called only from prepareResource's worker thread, whose catch turns any exception
     * here into onFail.
     */
    private void InitializeSQLCipher(Context context) {
        Log.e("MXKit", "InitializeSQLCipher");
        //公共部分初始化Preference数据库
        MXPreferenceEngine.getInstance(context).writeSQLToOpenDB();
        //公共部分初始化LocalCahe数据库
        MXCacheEngine.getInstance(context).writeSQLToOpenDB();

        //公共部分初始化DBStore数据库
        DBStoreHelper.getInstance(context).writeSQLToOpenDB();
    }

    private void initLogConfig(Context context) {
        MXSharePreferenceEngine.isDebugEnable(context);
    }

    /**
     * When isAPPFTT is true, deletes both the plain and ciphered preference and local cache
     * database files; the DB store files are not touched.
     */
    private void initMXDB(Context context, boolean isAPPFTT) {
        Log.e("MXKit", "[initMXDB]isAPPFTT:" + isAPPFTT);
        if (isAPPFTT) {
            WBSysUtils.clearDBFile("PREFERENCE.db");
            WBSysUtils.clearDBFile("LOCALCACHE.db");
            WBSysUtils.clearDBFile("PREFERENCE_CIPHERED.db");
            WBSysUtils.clearDBFile("LOCALCACHE_CIPHERED.db");
        }
    }


    /**
     * Loads cached person records, then reapplies any server settings saved in preferences, and
     * finally broadcasts that the MDM step has finished.
     */
    private void initDBData(Context context) {
        MXCacheEngine.getInstance(context).initAllCachePerson();

        // Both null and empty saved values leave the configuration unchanged; kitConfig must
        // already be set by init for a saved value to be applied.
        String serverConfig = MXPreferenceEngine.getInstance(context).getHttpServerConfig();
        if (serverConfig != null && !"".equals(serverConfig)) {
            this.kitConfig.switchHttpServerConfig(context, serverConfig);
        }
        String pushServerConfig = MXPreferenceEngine.getInstance(context).getPushServerConfig();
        if (pushServerConfig != null && !"".equals(pushServerConfig)) {
            this.kitConfig.switchPushServerConfig(context, pushServerConfig);
        }

        // For package a.b the action is a.b.MDM_SERVICE_FINISH; the intent sets no package, so any
        // registered receiver with this action gets it.
        Intent intent = new Intent(context.getPackageName() + ".MDM_SERVICE_FINISH");
        context.sendBroadcast(intent);
    }

    /**
     * Runs all work on a new thread, so listener callbacks arrive off the main thread; listener
     * must be non-null because onStart is called without a check. Order: onStart, optional
     * progress, open stores, reapply config, plugin upgrade, then onComplete or onFail.
     */
    public void prepareResource(final Context context, final boolean isAPPFTT, final MXKitPrepareResourceListener listener) {
        MXLog.log("mxdebug", "MXKit [prepareResource]");

        new Thread() {
            @Override
            public void run() {
                Log.e("MXKit", "[prepareResource]isAPPFTT:" + isAPPFTT);
                MXLog.log("mxdebug", "MXKit [prepareResource]isAPPFTT:" + isAPPFTT);

                try {
                    listener.onStart();
                    // A missing ciphered preference database means the stores will be created or
                    // migrated, so the host is told to show the migration message first.
                    boolean isPreferenceCipherDBExist = WBSysUtils.checkDBExists("PREFERENCE_CIPHERED.db");
                    if (!isPreferenceCipherDBExist) {
                        listener.onProgress(context.getString(R.string.mx_migrate_db_alert_content));
                    }
                    MXLog.log("mxdebug", "MXKit [prepareResource]isPreferenceCipherDBExist:" + isPreferenceCipherDBExist);

                    InitializeSQLCipher(context);
                    initDBData(context);

                } catch (Exception e) {
                    MXLog.log("mxdebug", "MXKit [prepareResource]Exception:" + e.getMessage());
                    e.printStackTrace();

                    listener.onFail(new MXError());
                    return;
                }

                PluginUpgrader.getInstance().upgrade(isAPPFTT, context, new MXKitPluginUpgradeListener() {
                    @Override
                    public void onProcessing(String description) {
                        // The upgrader's own description is ignored; the fixed migration message
                        // is passed on instead.
                        listener.onProgress(context.getString(R.string.mx_migrate_db_alert_content));
                    }

                    @Override
                    public void onComplete() {
                        initLogConfig(context);
                        // Marks the last-seen sync as not finished and records its start time
                        // before the host hears onComplete, so the next sync starts from a known
                        // state.
                        MXPreferenceEngine.getInstance(context).setFromLastSeenFinished(false);
                        MXPreferenceEngine.getInstance(context).setFromlastseenStartTime(System.currentTimeMillis());
                        listener.onComplete();
                    }

                    @Override
                    public void onFail(MXError error) {
                        MXLog.log("mxdebug", "MXKit [prepareResource]Exception");
                        listener.onFail(error);
                    }
                });
            }
        }.start();
    }

    /**
     * Reports a login failure with a null error; a missing listener makes this a no-op.
     */
    public void loginFail() {
        if (loginListener != null) {
            loginListener.onFail(null);
        }
    }

    /**
     * Post-login setup shared by every login path. It enables the web view, fixes custom
     * conversation ids, registers the device when online and loads the app list; if no user is
     * cached it returns before loginListener hears anything. Offline it starts push and stops;
     * online it continues with mail, contacts, schedule upload and user data sync.
     */
    public void initComplete(final Context context) {
        MXLog.log("mxdebug", "MXKit [initComplete]");

        WBSysUtils.setWebViewEnabled(context, true);
        //fix custom conversation user id
        ChatController.getInstance().fixCustomConversationUserId(context);

        // Device registration is attempted only with a network; it is not retried later by this
        // method.
        if (WBSysUtils.isNetworkConnected(context)) {
            registerCurrentDevice(context);
        }

        // No cached user means no identity to load apps for, so nothing further runs and no
        // listener is notified.
        final UserAccount userInfo = MXCacheManager.getInstance().getCurrentUser();
        if (userInfo == null) {
            return;
        }
        try {
            // Loads the app list for the current identity and stores it; any exception here or in
            // the logging loop is logged and login continues.
            List<AppInfo> initApps = AppCenterController.getInstance().loadAppList(context, userInfo.getCurrentIdentity().getId());

            AppCenterController.getInstance().updateAppList(context, initApps);
            MXLog.log("apps", "added apps size {}", initApps.size());
            for (AppInfo app : initApps) {
                // Only used for logging each app's installed version next to its type.
                int appVersion = MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(context, app);
                MXLog.log("apps", "name: {} appid: {}", app.getName(), app.getApp_id());
                MXLog.log("apps", "versionCode: {} type: {}", appVersion, app.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onSuccess comes after the app list is stored and before the network-dependent steps
        // below, so it also fires offline.
        if (loginListener != null) {

            loginListener.onSuccess();
        }

        // Offline, the last-seen sync is marked finished and the push service is started directly,
        // skipping every online-only step below.
        if (!WBSysUtils.isNetworkConnected(context)) {

            MXPreferenceEngine.getInstance(context).setFromLastSeenFinished(true);
            MXLog.log("mxpush", "[MXKit][syncConversationMessage iNetwork not Connected setFromLastSeenFinished true");
            startPushService(context);
            return;
        }

        // From here on the device is online: fix stored mail keys, rename the contact database if
        // needed and reset the multi-conversation sync mark.
        MXMail.getInstance().fixAccountStoredKeyByUpgrade(context);

        upgradeLocalContatsDB(userInfo);

        MXContext.getInstance().resetMultiConversationSyncMark();

        //initial schedule upload service
        initScheduleUpload(context);

        MXLog.log("mxmessage", "[MXKit][android.os.Debug.startMethodTracing");
        // Start time for the elapsed-time logs written when syncConversationMessagesFromLastSeen
        // completes.
        timeStart = System.currentTimeMillis();
        WBUserService userService = new WBUserService();
        // The callback adds no overrides, so the result only goes through WBViewCallBack's
        // defaults.
        userService.syncUserNeccessaryData(new WBViewCallBack(context) {
        });
        //检测通讯录更新并拉取
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The contact update check runs only when the host's configuration turns
                // client_call_show_on on.
                if (!ResourceUtil.getConfBoolean(context, "client_call_show_on")) {
                    return;
                }
                final ContactManager contactManager = MXUIEngine.getInstance().getContactManager();
                // The contact store is keyed by the current user's id from MXAPI.
                final int id = MXAPI.getInstance(context).currentUser().getId();
                if (contactManager != null) {
                    // Downloads contacts only when the server reports an update; the download
                    // callbacks just log and report nothing back.
                    contactManager.checkContactUpdateOut(context, id, new ContactManager.MXUpdateCallBack() {
                        @Override
                        public void success(boolean isUpdate) {
                            if (isUpdate) {
                                contactManager.downLoadContact(context, id, false, false, new MXDownLoaderCallback() {
                                    @Override
                                    public void onStart() {
                                        MXLog.d("download_contact", "onStart");
                                    }

                                    @Override
                                    public void onCompelte() {
                                        MXLog.d("download_contact", "onCompelte");
                                    }

                                    @Override
                                    public void onError(String error) {
                                        MXLog.d("download_contact", "onError" + error);
                                    }

                                    @Override
                                    public void onProgress(long progress, long totle) {
                                        MXLog.d("download_contact", "onProgress");
                                    }
                                });
                            }
                        }

                        @Override
                        public void fail(MXError error) {
                            MXLog.e("download_contact", error.getMessage());
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Reads the last message id stored for the account; -1 means none is stored, and then the
     * highest local message id is used, so a stored -1 with a local maximum of 120 yields 120.
     */
    private int getLastMessageID(Context context, UserAccount userInfo) {
        Log.e("MXKit", "[getLastMessageID]");
        int lastMessageID = 0;

        MXLog.log("mxdebug", "MXKit [getDatabase]getLastMessageID.getAccount_id():" + userInfo.getAccount_id());
        lastMessageID = MXPreferenceEngine.getInstance(context).getConversationLastMessageID(userInfo.getAccount_id());
        Log.e("MXKit", "[getLastMessageID]lastMessageID1:" + lastMessageID);
        MXLog.log("mxdebug", "MXKit [getDatabase]lastMessageID1:" + lastMessageID);

        if (-1 == lastMessageID) {
            ConversationService conversationService = new ConversationService();
            lastMessageID = conversationService.getlocalLastMessageId(context, userInfo);
        }

        MXLog.log("mxdebug", "MXKit [getDatabase]lastMessageID2:" + lastMessageID);
        Log.e("MXKit", "[getLastMessageID]lastMessageID2:" + lastMessageID);
        return lastMessageID;
    }


    /**
     * Sets a one-shot alarm that wakes the device 60 seconds (1000 * 60 ms) of elapsed realtime
     * from now and broadcasts the push launch action to PushReceiver.
     */
    private void startServiceAlarm(Context context) {
        AlarmManager serviceAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, PushReceiver.class);
        i.setAction("com.welbefen.kit.push.service.launch.alarm");
        // Request code 0 with the same intent gives the same PendingIntent, so a later call
        // replaces the pending alarm instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        serviceAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60, pi);
    }

    /**
     * Restarts the push connection service: if it is running it is stopped, then 500 ms later
     * killed if still alive, and the keeper and the service are started; if it is not running both
     * are started at once.
     */
    private void startPushService(final Context context) {
        MXLog.log("mxpush", "[MXKit] [startPushService]");

        {
            boolean isServiceExist = PushUtil.isServiceRunning(context, PushConnectService.class);
            if (isServiceExist) {
                MXLog.log("mxpush", "[MXKit] [startPushService]isServiceExist : {}", isServiceExist);
                PushConnectService.stopService(context);
                // A daemon timer thread, so the pending restart does not keep the process alive on
                // its own.
                Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    public void run() {
                        // Checked again after the delay because stopService does not wait for the
                        // service to finish stopping.
                        boolean isServiceExist = PushUtil.isServiceRunning(context, PushConnectService.class);

                        if (isServiceExist) {
                            PushConnectService.killService(context);
                        }
                        // The argument is not read by create; only the keeper service start
                        // matters here.
                        MXKit.create("com.welbefen.kit.push.service.launch");
                        // The second argument is true on both branches, so every start from here
                        // uses the same mode.
                        PushConnectService.startService(context, true);
                    }
                }, 500);
            } else {
                MXKit.create("com.welbefen.kit.push.service.launch");
                PushConnectService.startService(context, true);
            }
        }
    }

    /**
     * Returns the device identifier kept in preferences by WBSysUtils; loginMXKit sends it with
     * the credentials and registerCurrentDevice with the device data.
     */
    public String getUniqueIdentifier(Context context) {
        return WBSysUtils.getUniqueIdentifierByPre(context);
    }

    /**
     * Sends device data to the server: identifier, an empty second field, serial, OS release,
     * build fingerprint, manufacturer-model and the app version name; the callback has no
     * overrides.
     */
    private void registerCurrentDevice(Context context) {
        WBNotificationService notifyService = new WBNotificationService();

        String version = "";
        String serial;
        try {
            // Any exception reading the serial gives an empty string instead of stopping
            // registration.
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            serial = "";
        }

        String uniqueIdentifier = getUniqueIdentifier(context);

        try {
            // If the lookup throws, version stays the empty string it started as.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.getStackTrace();
        }
        // Manufacturer and model are joined with a hyphen, so manufacturer M and model X are sent
        // as M-X.
        notifyService.registerCurrentDevice(uniqueIdentifier, "", serial, Build.VERSION.RELEASE, Build.FINGERPRINT, Build.MANUFACTURER + "-" + Build.MODEL, version, new WBViewCallBack(context) {
        });
    }

    /**
     * Resumes a session from a stored token. With a cached user it refreshes identities in the
     * background and finishes at once; without one it needs the network to fetch identities and
     * finishes only on a non-null result. With no token it runs the VPN init task if one is set
     * and reports failure.
     */
    public void loginMXKitWithToken(final Context context, final MXKitLoginListener listener) {
        MXLog.log("mxpush", "[MXKit] [loginMXKitWithToken]");
        if (null != listener) {
            loginListener = listener;
        }

        WBUserService userService = new WBUserService();

        // Clears the current and draft conversation ids so no conversation from the previous run
        // is treated as open.
        MXContext.getInstance().resetCurrentConversationID();
        MXContext.getInstance().resetCurrentDraftConversationID();

        if (MXPreferenceEngine.getInstance(context).getUserToken() != null) {
            // The image loader gets the auth headers before any avatar request is made.
            WBSysUtils.setHeader2ImageLoader(context);

            UserAccount user = null;
            // A cached object of the wrong type is treated the same as having no cached user.
            try {
                user = MXCacheManager.getInstance().getCurrentUser();
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            }
            if (user != null) {
                if (WBSysUtils.isNetworkConnected(context)) {
                    // The identities are refreshed, but initComplete runs straight after without
                    // waiting for the result.
                    userService.getUserAllIdentify(new WBViewCallBack(context) {
                    });
                }
                initComplete(context);
            } else {
                if (WBSysUtils.isNetworkConnected(context)) {
                    userService.getUserAllIdentify(new WBViewCallBack(context) {
                        @Override
                        public void success(Object ret) {
                            // A null result counts as a failure because initComplete needs the
                            // identities for the app list.
                            if (null != ret) {
                                initComplete(context);
                            } else {
                                if (loginListener != null) {
                                    loginListener.onFail(null);
                                }
                            }
                        }

                        @Override
                        public void failure(MXError error) {
                            if (loginListener != null) {
                                loginListener.onFail(null);
                            }
                            // The default failure handling still runs after the host is told.
                            super.failure(error);
                        }
                    });
                } else {
                    if (loginListener != null) {
                        loginListener.onFail(null);
                    }
                }
            }
        } else {
            //这里处理vpn环境初始化
            MXLaunchTask vpnTask = MXKit.getInstance().getVpnInitTask();
            // The task's listener methods are empty, so its outcome is not reported to the host.
            if (vpnTask != null) {
                vpnTask.execute(context, new MXAppLauncher.MXTaskExecuteListener() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onFail(MXError error) {

                    }
                });
            }
            // Failure is reported right after execute returns, regardless of the VPN task.
            if (loginListener != null) {
                loginListener.onFail(null);
            }
        }
    }

    /**
     * Password login: stores the login name, a random nonce and the password encrypted with that
     * nonce on MXAppLauncher, runs the launch tasks, then requests an OAuth2 token. Results go
     * through callBack to loginListener or initComplete.
     */
    public void loginMXKit(final Context context, final String username, final String password, MXKitLoginListener listener) {

        MXLog.log("mxpush", "[MXKit] [loginMXKit]");
        if (null != listener) {
            loginListener = listener;
        }

        MXAppLauncher.getInstance().setLoginName(username);

        // A new nonce per call, so each login stores a differently encrypted password.
        final String nonce = AESUtil.getRawKey();
        MXAppLauncher.getInstance().setNonce(nonce);
        final String encryptPassword = AESUtil.encrypt(nonce, password);
        MXAppLauncher.getInstance().setPassword(encryptPassword);

        final WBViewCallBack callBack = new WBViewCallBack(context) {

            @Override
            public void success(Object ret) {
                // A null result is reported as failure and nothing else runs.
                if (null == ret) {
                    if (loginListener != null) {
                        loginListener.onFail(null);
                    }
                    return;
                }

                // A String result is a verification URL; any other non-null result means login
                // succeeded and goes to initComplete.
                if (ret instanceof String) {
                    String verifyUrl = (String) ret;
                    // Only a non-empty URL starting with the configured server host opens
                    // verification; for host H, a URL starting with H opens the page, while any
                    // other string ends the callback without telling the listener.
                    if (verifyUrl != null && !"".equals(verifyUrl) && verifyUrl.startsWith(getKitConfiguration().getServerHost())) {
                        WBSysUtils.setWebViewEnabled(context, true);

                        // The web activity reads the launch URL and the plugin config from these
                        // extras.
                        Intent i = new Intent(context, MXWebActivity.class);
                        i.putExtra("MXKIT_WEB_LAUNCH_URL", verifyUrl);

                        // The verification page shows its title but hides the option menu and
                        // toolbar.
                        AppPluginConfig appPluginConfig = new AppPluginConfig();
                        appPluginConfig.setHideOptionMenu(true);
                        appPluginConfig.setHideToolbar(true);
                        appPluginConfig.setHideWebViewTitle(false);
                        appPluginConfig.setLaunchUrl(verifyUrl);

                        i.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", appPluginConfig);
                        if (loginListener != null) {
                            // The host hears onSMSVerify before the verification page starts.
                            loginListener.onSMSVerify();
                        }
                        context.startActivity(i);
                    }
                } else {
                    initComplete(context);
                }
            }

            @Override
            public void failure(MXError error) {
                if (loginListener != null) {
                    loginListener.onFail(error);
                }
            }
        };

        // Launch tasks run first; the OAuth2 request starts only after they complete.
        MXAppLauncher.getInstance().execute(context, new MXAppLauncher.MXTaskExecuteListener() {
            @Override
            public void onComplete() {
                String uniqueIdentifier = getUniqueIdentifier(context);
                WBUserService userService = new WBUserService();
                // The plain password is sent here, while MXAppLauncher holds the nonce-encrypted
                // copy.
                userService.oauth2(context, username, password, MXKit.getInstance().getKitConfiguration().getGrantType(), uniqueIdentifier, callBack);
            }

            @Override
            public void onFail(MXError error) {
                // A launch task failure is routed through callBack, so the host receives it as a
                // normal login failure.
                if (null != callBack) {
                    callBack.failure(error);
                }
            }
        });
    }

    /**
     * Logs in with an SMS code; a non-null result goes to initComplete and a null result or error
     * to loginListener.
     */
    public void loginMXKitWithSMSCode(Context context, String mobileNumber, String SMSCode, MXKitLoginListener listener) {
        MXLog.log("mxpush", "[MXKit] [loginMXKitWithSMSCode]");
        if (null != listener) {
            loginListener = listener;
        }

        final WBViewCallBack callBack = new WBViewCallBack(context) {
            @Override
            public void success(Object ret) {
                if (null == ret) {
                    if (loginListener != null) {
                        loginListener.onFail(null);
                    }
                } else {
                    initComplete(context);
                }
            }

            @Override
            public void failure(MXError error) {
                if (loginListener != null) {
                    loginListener.onFail(error);
                }
            }
        };

        WBUserService userService = new WBUserService();

        userService.verifySMSCode(mobileNumber, SMSCode, callBack);
    }

    /**
     * Stops sync, push and sensor work first, then cleans up. Offline, only local state is cleared
     * and the stored token deleted; online, the server logout runs and clear() follows on either
     * outcome. In both cases the listener hears onLogout.
     */
    public void logout(Context context, final MXKitLogoutListener listener) {

        MXLog.log("mxpush", "[MXKit]logout");
        MXContext.getInstance().resetContactSyncMark();
        // Drops the record of file uploads in progress, so none of them is carried into the next
        // session.
        ConversationMessageSender.getInstance().getUploadingFileMap().clear();
        // Marks the last-seen sync as not finished, so the next login syncs again.
        MXPreferenceEngine.getInstance(context).setFromLastSeenFinished(false);
        PushConnectService.stopService(context);
        SensorService.stopService(context);
        if (!WBSysUtils.isNetworkConnected(context)) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // removeAllCookies exists from Android 5.0 (API 21); older versions use the
            // synchronous removeAllCookie.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                    }
                });
            } else {
                cookieManager.removeAllCookie();
            }

            // The offline branch repeats most of clear() but also clears the conversation
            // synchronizer and deletes the user token, and does not clear the cache manager or
            // mail notifications.
            MXContext.getInstance().destory();
            MXPreferenceEngine.getInstance(context).clearCircleDrafts(MXCacheManager.getInstance().getCurrentUser());

            ConversationSynchronizer.getInstance().clear();

            if (null != listener) {
                listener.onLogout();
            }
            WBSysUtils.setWebViewEnabled(context, false);
            MXMail.setMailServices(context, false);

            // Deleting the token makes the next loginMXKitWithToken take the no-token branch.
            MXPreferenceEngine.getInstance(context).deleteUserToken();
            return;
        }
        // The debug WebSocket service is stopped only when the device is online.
        context.stopService(new Intent(context, WebSocketService.class));
        WBUserService service = new WBUserService();
        service.logout(context, new WBViewCallBack(context) {
            @Override
            public void success(Object ret) {
                // The same cleanup runs on success and failure, so a failed server call still logs
                // the user out locally.
                clear(context);
                if (null != listener) {
                    listener.onLogout();
                }
            }

            @Override
            public void failure(MXError error) {
                clear(context);
                if (null != listener) {
                    listener.onLogout();
                }
            }
        });

    }

    /**
     * Clears cookies, the cache manager, MXContext, circle drafts, web view access and mail
     * services, and logs out of Exchange notifications.
     */
    public void clear(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }
        // The cache is cleared before MXContext is destroyed and before drafts are cleared for the
        // user read from the cache below.
        MXCacheManager.getInstance().clearCache(context);

        MXContext.getInstance().destory();
        MXPreferenceEngine.getInstance(context).clearCircleDrafts(MXCacheManager.getInstance().getCurrentUser());
        WBSysUtils.setWebViewEnabled(context, false);
        MXMail.setMailServices(context, false);
        MXMail.cancelMailNotify(context);

        MXMail.getInstance().logoutExchangeNotify(context, null);
    }

    public void startScan(Activity context) {
        String originUrl = "native://showScan";
        NativeOperation operation = new NativeOperation();
        operation.construct(originUrl);
        NativeOperationInvoker.getInstance().handleNativeInvoke(context, operation, null);
    }

    /**
     * Chat notification hooks set through setupNotification and read by kit code through
     * getChatNotifyListener.
     */
    public static interface MXChatNotificationListener {

        void onChatNotify(Context context, ChatMessage message, boolean is_active_user);

        void onMessageRevoked(Context context, ChatMessage message);

        void dismissNotification(Context context, int conversatoinId);
    }

    public void setupNotification(MXChatNotificationListener listener) {
        this.notifyListener = listener;
    }

    public MXChatNotificationListener getChatNotifyListener() {
        return this.notifyListener;
    }

    public static interface MXMailNotificationListener {
        public void onMailNotify(Context context, MailMessage message);
    }

    public void setupMailNotification(MXMailNotificationListener listener) {
        this.mailNotifyListener = listener;
    }

    public MXMailNotificationListener getMailNotifyListener() {
        return this.mailNotifyListener;
    }

    public void setLifecycleCallbacks(MXKitLifecycleCallbacks callback) {
        this.lifecycleCallbacks = callback;
    }

    public MXKitLifecycleCallbacks getLifecycleCallbacks() {
        return this.lifecycleCallbacks;
    }

    public void setMXUIListener(MXUIListener welbefenUIListener) {
        this.mxUIListener = welbefenUIListener;
    }


    /**
     * The current conversation id is reset only when a UI listener is set.
     */
    public void switchToMainScreen(Context context) {
        if (null != this.mxUIListener) {
            this.mxUIListener.switchToMainScreen(context);
            MXContext.getInstance().resetCurrentConversationID();
        }
    }

    /**
     * Does nothing when no UI listener is set.
     */
    public void reLaunchApp(Context context) {
        if (null != this.mxUIListener) {
            this.mxUIListener.reLaunchApp(context);
        }
    }

    public static interface MXUIListener {
        public void switchToMainScreen(Context context);

        public void reLaunchApp(Context context);
    }

    public static interface MXKitLifecycleCallbacks {
        public void onActivityCreate(Activity activity, Bundle savedInstanceState);

        public void onActivityStart(Activity activity);

        public void onActivityResume(Activity activity);

        public void onActivityPause(Activity activity);

        public void onActivityFinish(Activity activity);


        public void onActivitySaveInstanceState(Activity activity, Bundle outState);

        public void onActivityDestroy(Activity activity);

        public void onActivityConfigurationChanged(Configuration newConfig);

        public void onActivityStop(Activity activity);

        public void onStartActivity(Activity activity);

        public void onStartActivityForResult(Activity activity);


    }

    public static interface MXKitChatFlipperOnClickListener {
        public void onPanelFlipperOnClick(int position);
    }

    public static interface MXTabActivityStatusListener {
        public void onCreate(Activity activity);

        public void onActivityResult(int requestCode, int resultCode, Intent data);

        public void onDestroy(Activity activity);
    }

    public static interface ChangeLoginPassWordlistener {
        public void onSaveButtonClick(String oldPassWord, String newPassWord, Activity activity);
    }

    public static interface GestureInterceptListener {

        public boolean settingGesture(Activity context);

        public boolean checkGesture(Context context, int requestCode, int appId, String password, final boolean ispsw, int reqType);

        public boolean resetGesture(Activity context);

        public boolean forbiddenGesture(Activity context);

    }

    public static interface MXKitLoginListener {
        public void onSuccess();

        public void onFail(MXError error);

        public void onSMSVerify();

    }

    public static interface MXKitLogoutListener {
        public void onLogout();
    }

    public static interface MXKitUserConflictListener {
        public void onUserConflict(MXError error);

        public void onUserChangePassword(MXError error);
    }

    public static interface MXKitForceExitListener {
        public void onForceExit();
    }

    public static interface MXKitMasterClearListener {
        public void onKitMasterClear();
    }

    public static interface MXKitCountEventsListener {
        public void getSendDuration(Context context, String eventId, Map<String, String> attributes, int duration);

        public void getClickNumber(Context context, String eventId, HashMap attributeMap);
    }

    public static interface MXMainPageStatusListener {

        public void onDisplayed(Context context);
    }

    /**
     * Each callback method below forwards to its listener and is a no-op when none is set.
     */
    public void callbackUserConflict(MXError error) {
        if (null != this.conflictListener) {
            this.conflictListener.onUserConflict(error);
        }
    }

    public void callbackUserChangePsd(MXError error) {
        if (null != this.conflictListener) {
            this.conflictListener.onUserChangePassword(error);
        }
    }

    public void callbackKitMasterClear() {
        if (null != this.masterClearListener) {
            this.masterClearListener.onKitMasterClear();
        }
    }

    public void callbackForceExit() {
        if (null != this.forceExitListener) {
            this.forceExitListener.onForceExit();
        }
    }

    /**
     * Forwards a timed event to the host's getSendDuration with the duration as given.
     */
    public void callBackCountDurationEvent(Context context, String key, Map<String, String> keyValue, int time) {
        if (null != this.countEventsListener) {
            this.countEventsListener.getSendDuration(context, key, keyValue, time);
        }
    }

    public void callBackClickNumberEvent(Context context, String key, HashMap keyValue) {
        if (null != this.countEventsListener) {
            this.countEventsListener.getClickNumber(context, key, keyValue);
        }
    }

    public void setConflictListener(MXKitUserConflictListener conflictListener) {
        this.conflictListener = conflictListener;
    }

    public void setForceExitListener(MXKitForceExitListener forceExitListener) {
        this.forceExitListener = forceExitListener;
    }

    public void setMasterClearListener(MXKitMasterClearListener masterClearListener) {
        this.masterClearListener = masterClearListener;
    }

    public MXKitCountEventsListener getCountEventsListener() {
        return countEventsListener;
    }

    public void setCountEventsListener(MXKitCountEventsListener countEventsListener) {
        this.countEventsListener = countEventsListener;
    }

    /**
     * Stored in MXUIEngine, not in this class.
     */
    public void setViewSwitchListener(MXUIEngine.ViewSwitchListener viewSwitchListener) {
        MXUIEngine.getInstance().setViewSwitchListener(viewSwitchListener);
    }


    /**
     * Null until init has read the package version.
     */
    public String getAppVersionName() {
        return APP_VERSION_NAME;
    }

    /**
     * Builds a new APK at newApkFilePath from the patch and the installed APK, and returns
     * PatchHelper's result string.
     */
    public String smartPatch(Context context, String patchFilePath, String newApkFilePath) {
        String currentApkPath = getApkFilePath(context);
        PatchHelper helper = new PatchHelper(context);
        return helper.patch(patchFilePath, newApkFilePath, currentApkPath);
    }

    /**
     * Returns the installed APK's source path, or null when the package lookup throws.
     */
    private String getApkFilePath(Context context) {
        String apkPath = null;
        try {
            PackageInfo pi = WBSysUtils.getCurrentPackageInfo(context);
            apkPath = pi.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apkPath;
    }


    private void configLog(Context context) {
        // Delegates to LogConfigurator; called once at the end of init.
        LogConfigurator.confifure(context);
    }

    /**
     * Clearing the cached options makes the next getAvatarDisplayImageOptions call rebuild them
     * with the new radius.
     */
    public void setAvatarRoundPixels(int avatarRoundPixels) {
        this.avatarRoundPixels = avatarRoundPixels;
        avatarDisplayImageOptions = null;
    }

    public int getAvatarRoundPixels() {
        return avatarRoundPixels;
    }

    public void setAppIconRoundPixels(int appIconRoundPixels) {
        this.appIconRoundPixels = appIconRoundPixels;
    }

    /**
     * Built on first call and reused; images are cached in memory and on disk, and the default
     * avatar is shown for an empty URI or a failed load.
     */
    public DisplayImageOptions getAvatarDisplayImageOptions() {
        if (avatarDisplayImageOptions == null) {
            avatarDisplayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.mx_default_icon_avatar)
                    .showImageOnFail(R.drawable.mx_default_icon_avatar)
                    .displayer(new RoundedBitmapDisplayer(avatarRoundPixels))
                    .build();
        }
        return avatarDisplayImageOptions;
    }

    /**
     * Same caching and fallback image as the avatar options, rounded with appIconRoundPixels when
     * first built.
     */
    public DisplayImageOptions getAppIconImageOptions() {
        if (AppIconDisplayImageOptions == null) {
            AppIconDisplayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.mx_default_icon_avatar)
                    .showImageOnFail(R.drawable.mx_default_icon_avatar)
                    .displayer(new RoundedBitmapDisplayer(appIconRoundPixels))
                    .build();
        }
        return AppIconDisplayImageOptions;
    }

    /**
     * Clearing the cached options makes the next getNewsImageOptions call rebuild them with the
     * new radius.
     */
    public void setNewsRoundPixels(int newsImageRoundPixels) {
        this.newsImageRoundPixels = newsImageRoundPixels;
        newsDisplayImageOptions = null;
    }

    /**
     * Built on first call with newsImageRoundPixels; uses the same default avatar for empty URIs
     * and failures.
     */
    public DisplayImageOptions getNewsImageOptions() {
        if (newsDisplayImageOptions == null) {
            newsDisplayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.mx_default_icon_avatar)
                    .showImageOnFail(R.drawable.mx_default_icon_avatar)
                    .displayer(new RoundedBitmapDisplayer(newsImageRoundPixels))
                    .build();
        }
        return newsDisplayImageOptions;
    }

    /**
     * Holds the permission name set in init, the package name plus ".permission.SIGNIGNATURE".
     */
    public String getAppSignaturePermission() {
        return appSignaturePermission;
    }

    public int getStartPushRetryTimes() {
        return startPushRetryTimes;
    }

    public void setStartPushRetryTimes(int startPushRetryTimes) {
        this.startPushRetryTimes = startPushRetryTimes;
    }

    public static interface OnVerifyClickListener {
        void onClick(String phone, String verifyCode);
    }

    /**
     * SMS验证码校验完成后的回调
     */
    public static interface OnVerifyCompleteListener {
        void onComplete();
    }

    /**
     * Asks the system for at most one running task and returns the short class name of its top
     * activity, or null when the list is null.
     */
    public String getTopActivity(Context context) {
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            return runningTaskInfos.get(0).topActivity.getShortClassName().toString();
        } else {
            return null;
        }
    }


    /**
     * Moves the contact database from the account-keyed name to the identity-keyed name once; for
     * account 7 and identity 42, databases/LOCALCONTACT_7.db becomes LOCALCONTACT_42.db. Nothing
     * happens if the new file exists or the old one is missing, and any exception is logged.
     */
    private void upgradeLocalContatsDB(UserAccount userInfo) {
        try {
            File newFile;
            String oldName = "LOCALCONTACT_" + userInfo.getAccount_id() + ".db";
            String newName = "LOCALCONTACT_" + userInfo.getCurrentIdentity().getId() + ".db";
            newFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", newName);
            if (newFile.exists()) {
                return;
            } else {
                newFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", oldName);
                if (!newFile.exists()) {
                    return;
                } else {
                    // The boolean result of renameTo is not checked.
                    newFile.renameTo(new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", newName));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isForeground() {
        return isForeground;
    }

    public boolean isStartGesturePsd() {
        return isStartGesturePsd;
    }

    public void setStartGesturePsd(boolean startGesturePsd) {
        isStartGesturePsd = startGesturePsd;
    }

    public boolean isStartFingerPsd() {
        return isStartFingerPsd;
    }

    public void setStartFingerPsd(boolean boo) {
        this.isStartFingerPsd = boo;
    }

    /**
     * Adds to the detector singleton directly rather than through the foreBackgroundDetector
     * field.
     */
    public void addBackgroundListener(MXForegroundListener listener) {
        ForeBackgroundDetector.getInstance().addListener(listener);
    }

    public boolean isOfficeLibraryExits() {
        return officeLibraryExits;
    }

    /**
     * Probes for the office library by class name: if Class.forName throws, the flag is false,
     * otherwise true, and the result is passed to WBSysUtils.setOfficeEnabled.
     */
    private void initOfficeKit(Context context) {
        try {
            Class<?> name = Class.forName("com.olivephone.office.demo.R");
            if (name == null)
                this.officeLibraryExits = false;
            else
                this.officeLibraryExits = true;
        } catch (Exception e) {
            this.officeLibraryExits = false;
        }
        WBSysUtils.setOfficeEnabled(context, officeLibraryExits);
    }

    // 初始化定时上传后台服务
    public void initScheduleUpload(Context context) {
        // Does nothing when scheduled upload is turned off in configuration.
        if (!WBSysUtils.isScheduleUpload(context)) {
            return;
        }

        //check if service started
        boolean isServiceExist = PushUtil.isServiceRunning(context, ScheduleUploadService.class);
        // An already running service is left alone, so repeated calls never start a second one.
        if (isServiceExist) {
            return;
        }

        // The service intent is built with the application context, not the caller's context.
        Intent service = new Intent(context.getApplicationContext(), ScheduleUploadService.class);
        context.startService(service);
    }

    /**
     * Falls back to 1.0.0 while the version name is null or empty. For version 5.2.0, manufacturer
     * M, model X and release 9 the result is "WelbefenMessenger/5.2.0 (M-X; Android/9)".
     */
    public String getUseragent() {
        String userAgent = "WelbefenMessenger/1.0.0";

        String versionName = getAppVersionName();
        if (versionName != null && !"".equals(versionName)) {
            userAgent = "WelbefenMessenger/" + versionName;
        }

        // The semicolon is part of osName, so it ends up right before " Android/" in the result.
        String osName = Build.MANUFACTURER + "-" + Build.MODEL + ";";
        String osVersion = Build.VERSION.RELEASE;
        String userAgentInfo = "";

        StringBuffer userAgentSB = new StringBuffer();
        userAgentSB.append(userAgent).append(" (").append(osName).append(" Android/").append(osVersion).append(")");
        userAgentInfo = userAgentSB.toString();

        return userAgentInfo;
    }

    /**
     * Starts a background thread that syncs history from the last seen message, and on the calling
     * thread immediately pulls unread marks. With no cached user the thread returns without
     * calling any callback. A caller-supplied cb replaces the default callback entirely, so that
     * caller must set the last-seen flag and restart push itself.
     */
    public void refreshConversations(final Context context, final WBViewCallBack cb, final boolean isNeedRestartPush) {
        MXLog.log("mxpush", "[MXKit][refreshConversations]");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UserAccount userInfo = MXCacheManager.getInstance().getCurrentUser();
                if (userInfo == null) {
                    return;
                }

                // The default callback below is built only when cb is null, so its forwarding to
                // cb never reaches a caller callback.
                WBViewCallBack callback = cb;
                if (callback == null) {
                    callback = new WBViewCallBack(context) {
                        @Override
                        public void success(Object ret) {
                            super.success(ret);
                            // If the user logged out during the sync, the finished flag is not set
                            // and push is not restarted.
                            if (MXCacheManager.getInstance().getCurrentUser() == null) {
                                return;
                            }
                            MXPreferenceEngine.getInstance(context).setFromLastSeenFinished(true);
                            if (isNeedRestartPush) {
                                PushConnectService.startService(context);
                            }
                            if (null != cb) {
                                cb.success(ret);
                            }
                        }

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                            // Failure still marks the sync finished and records the time, so the
                            // flag does not stay unfinished after an error.
                            MXPreferenceEngine.getInstance(context).setFromLastSeenFinished(true);
                            MXPreferenceEngine.getInstance(context).setFromlastseenStartTime(System.currentTimeMillis());
                            if (isNeedRestartPush) {
                                PushConnectService.startService(context);
                            }
                            if (null != cb) {
                                cb.failure(error);
                            }
                        }
                    };
                }
                // Both the last message id and the sequence number come from the account's stored
                // state and tell the server where the sync resumes.
                int lastMessageIdFromPreference = getLastMessageID(context, userInfo);
                int seq = MXPreferenceEngine.getInstance(context).getConversationLastMessageSeq(userInfo.getAccount_id());

                // With isNeedRestartPush the push connection is stopped for the sync; the default
                // callback or the caller's callback restarts it afterwards.
                if (isNeedRestartPush) {
                    PushConnectService.stopService(context);
                }
                // The flag is cleared and the timestamp recorded before the sync request, so
                // readers see the sync as in progress until a callback sets it again.
                MXPreferenceEngine.getInstance(context).setFromLastSeenFinished(false);
                MXPreferenceEngine.getInstance(context).setFromlastseenTimestamp(System.currentTimeMillis());
                ChatController.getInstance().syncHistoryMessage(seq, lastMessageIdFromPreference, context, callback, true, isNeedRestartPush);
            }
        }).start();
        // Runs right after the thread starts, in parallel with the sync rather than after it.
        MessageReadMarker messageReadMarker = MessageReadMarker.getInstance();
        messageReadMarker.pullUnread(context);
    }

    public void setLoginListener(MXKitLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public MXKitLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLocationProvider(MXLocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    public MXLocationProvider getLocationProvider() {
        return locationProvider;
    }

    /**
     * Full resync with push stopped: whether the sync succeeds or fails, the last-seen flag is set
     * and startPushService runs its stop-and-restart cycle; the elapsed time since timeStart is
     * logged on both paths.
     */
    public void syncConversationMessagesFromLastSeen(Context context) {
        refreshConversations(context, new WBViewCallBack(context) {
            @Override
            public void success(Object ret) {
                super.success(ret);
                // mContext comes from the WBViewCallBack base class.
                MXPreferenceEngine.getInstance(mContext).setFromLastSeenFinished(true);
                startPushService(mContext);
                MXLog.log("mxmessage", "[MXKit][success] android.os.Debug.stopMethodTracing  timeDifis {} ", (System.currentTimeMillis() - timeStart));
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                MXLog.log("mxpush", "[MXKit][syncConversationMessage error is {} ", error);
                MXLog.log("mxpush", "[MXKit][syncConversationMessage fail and  setFromLastSeenFinished true");
                MXPreferenceEngine.getInstance(mContext).setFromLastSeenFinished(true);
                startPushService(mContext);
                MXLog.log("mxmessage", "[MXKit][failure] android.os.Debug.stopMethodTracing  timeDifis {} ", (System.currentTimeMillis() - timeStart));
            }
        }, true);
    }

    public void addLaunchTask(MXLaunchTask task) {
        MXAppLauncher.getInstance().addTask(task);
    }

    public void setMDMOperationManagerFactory(MXOperationManagerFactory factory) {
        this.operationManagerFactory = factory;
    }

    public MXOperationManagerFactory getOperationManagerFactory() {
        return operationManagerFactory;
    }

    /**
     * A process whose name contains no colon is the main process, so a.b gives true and a.b:push
     * gives false; an empty or null name gives false.
     */
    public static boolean isMasterProcess(Context context) {
        int pid = android.os.Process.myPid();
        String processName = PushUtil.getProcessName(context, pid);
        android.util.Log.e("mxpush", "PushUtil[isPushProcess]processName:" + processName);
        if (!TextUtils.isEmpty(processName)) {
            return !processName.contains(":");
        }

        return false;
    }

    /**
     * Returns false without a stored user token; otherwise returns whether the MQTT client reports
     * it is ready to connect.
     */
    public boolean isFromLastSeenFinished(Context ctx) {
        if (MXPreferenceEngine.getInstance(ctx).getUserToken() == null)
            return false;

        return MXMQTTClient.isReadyToMqttConnect(ctx);
    }

    public void stopPushService(Context ctx) {
        PushConnectService.stopService(ctx);
    }


    public void clearPushData(Context context) {
        // Starts the push data handling service with its flag set to true.
        PushDataHandleService.startService(context, true);
    }

    public MXMainPageStatusListener getMxMainPageStatusListener() {
        return this.mxMainPageStatusListener;
    }

    public void setMxMainPageStatusListener(MXMainPageStatusListener mxMainPageStatusListener) {
        this.mxMainPageStatusListener = mxMainPageStatusListener;
    }

    /**
     * Package-private; set by init in the main process and by refreshInitTimestamp, and compared
     * by the foreground listener against a one-minute window.
     */
    long initTimestamp = 0;

    public long getInitTimestamp() {
        return initTimestamp;
    }

    /**
     * Updates and returns the timestamp, restarting the one-minute window in which a return to
     * foreground skips the conversation refresh.
     */
    public long refreshInitTimestamp() {
        this.initTimestamp = System.currentTimeMillis();
        return this.initTimestamp;
    }

    public boolean isShadowSocksDebugLog(Context context) {
        return MXSharePreferenceEngine.isShadowSocksEnable(context);
    }

    /*************************************************设置密码入口操作方法*************************************************************/
    public void setBackgroundDetector(boolean isDetectorStop) {
        BackgroundDetector.getInstance().setDetectorStop(isDetectorStop);
    }

    /**
     * True only when a password entry type other than PASS_TYPE_NONE is set for the login name and
     * the helper also says the entry is needed.
     */
    public boolean needShowPwdEntry(Context ctx, String loginName) {
        boolean isBioMetricsOpen = PasswordEntryHelper.getInstance().getPwdEntryType(ctx, loginName) != PasswordEntryHelper.PASS_TYPE_NONE ? true : false;
        return PasswordEntryHelper.getInstance().needShowPwdEntry(ctx, loginName) && isBioMetricsOpen;
    }

    public boolean isGesturePwdViewEnabled(Context ctx) {
        return BackgroundDetector.getInstance().isGesturePwdViewEnabled(ctx);
    }

    public boolean isPasswordCheckActive() {
        return BackgroundDetector.getInstance().isPasswordCheckActive();
    }

    public void showPasswordEntry(Context ctx, String loginName, int requestCode, int reqType) {
        PasswordEntryHelper.getInstance().showPasswordEntry(ctx, loginName, requestCode, reqType);
    }

    /**
     * Delegates to BackgroundDetector, which the other password-entry methods above also use.
     */
    public void initBackgroundDetector(Context ctx) {
        BackgroundDetector.getInstance().init(ctx);
    }
    /*************************************************设置密码入口操作方法*************************************************************/

    public MXKit.MXTabActivityStatusListener getTabActivityStatusListener() {
        return tabActivityStatusListener;
    }

    public void setTabActivityStatusListener(MXKit.MXTabActivityStatusListener tabActivityStatusListener) {
        this.tabActivityStatusListener = tabActivityStatusListener;
    }

    /*************************************************VPN相关配置*************************************************************/
    public void setProxyPort(int port) {
        // Read by the proxy helpers each time they build the local proxy address, so a new port
        // applies to the next connection they open.
        this.proxyPort = port;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyWhiteList(List<String> list) {
        // Stored as given and returned by getProxyWhiteList.
        this.proxyWhiteList = list;
    }

    public List<String> getProxyWhiteList() {
        return proxyWhiteList;
    }

    public MXLaunchTask getVpnInitTask() {
        return vpnInitTask;
    }

    /**
     * Run by loginMXKitWithToken when no token is stored.
     */
    public void setVpnInitTask(MXLaunchTask vpnInitTask) {
        this.vpnInitTask = vpnInitTask;
    }

    /**
     * Host hooks for the VPN; set with setVPNListener and read back with getVPNListener.
     */
    public interface MXVPNListener {

        public void handleWhiteList(String url);

        public void stopVPN();
    }


    public MXKit.OnVerifyClickListener getOnVerifyClickListener() {
        return onVerifyClickListener;
    }

    public void setOnVerifyClickListener(MXKit.OnVerifyClickListener onVerifyClickListener) {
        this.onVerifyClickListener = onVerifyClickListener;
    }

    public MXKit.OnVerifyCompleteListener getOnVerifyCompleteListener() {
        return onVerifyCompleteListener;
    }

    public void setOnVerifyCompleteListener(MXKit.OnVerifyCompleteListener onVerifyCompleteListener) {
        this.onVerifyCompleteListener = onVerifyCompleteListener;
    }

    //获取当前的domainId
    public int getCurrentDomainId(Context context) {
        // Uses the domain saved for the account, or the identity's default domain when the saved
        // value is negative; returns -1 when there is no user or no current identity.
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            int domainId = MXPreferenceEngine.getInstance(context).getCurrentDomain(user.getAccount_id());
            if (domainId < 0) {
                return user.getCurrentIdentity().getDefault_domain_id();
            }
            return domainId;
        }
        return -1;
    }

    //通过domainId去获取对应的domainName
    public String getCurrentDomainNameById(Context context, int domainId) {
        // Scans the current user's domains for a matching id; returns null when there is no user
        // or no match, and the first match wins.
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        String domainName = null;
        if (user == null) {
            return null;
        }
        for (MXDomain domain : user.getDomains()) {
            if (domain.getId() == domainId) {
                domainName = domain.getName();
                break;
            }
        }
        return domainName;
    }

    /**
     * Saves the domain for the cached account, then tells every registered listener in the order
     * added; with no user nothing is saved and no listener is called.
     */
    public void saveCurrentDomainId(Context context, int id) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        MXPreferenceEngine.getInstance(context).saveCurrentDomain(id, user.getAccount_id());
        for (DomainSwitchListener listener : domainSwitchListenerList) {
            listener.switchDomain(id);
        }
    }

    public static interface DomainSwitchListener {
        void switchDomain(int id);
    }

    /**
     * Listeners are never removed, and adding the same one twice makes it get called twice on each
     * switch.
     */
    public void addDomainSwitchListener(DomainSwitchListener listener) {
        if (domainSwitchListenerList != null) {
            domainSwitchListenerList.add(listener);
        }
    }

    public void setSocksSocket(ISocksSocket socket) {
        socksSocket = socket;
    }

    public ISocksSocket getSocksSocket() {
        return socksSocket;
    }

    //添加header扩展参数
    public void addHeaderExtParams(String key, String value) {
        // Stores a header in the account's extension params, creating them on first use; a
        // repeated key replaces the earlier value. Does nothing without a cached user.
        MXLog.log("mxmessage", "[HrAuth][addHeaderExtParams]key:{}", key);
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        int accountId = user.getAccount_id();
        ExtParam extParam = MXCacheManager.getInstance().getExtParams(accountId);
        if (extParam == null) {
            extParam = new ExtParam();
        }
        extParam.getHeaders().put(key, value);
        MXCacheManager.getInstance().saveExtParams(extParam, accountId);
    }

    public HashMap getCustomHeaders(String url) {
        // Returns null without a user or stored params. With a null or empty whitelist the headers
        // apply to every URL; otherwise only URLs that isUrlInWhiteList accepts get them.
        MXLog.log("mxmessage", "[HrAuth][getCustomHeaders]");
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        int accountId = user.getAccount_id();
        ExtParam extParam = MXCacheManager.getInstance().getExtParams(accountId);
        if (extParam == null) {
            return null;
        }
        //不使用白名单验证
        if (extParam.getWhiteList() == null || extParam.getWhiteList().isEmpty()) {
            return extParam.getHeaders();
        }
        //使用白名单验证
        boolean f = extParam.isUrlInWhiteList(url);
        if (f) {
            MXLog.log("mxmessage", "[HrAuth][getCustomHeaders]url in white list");
            return extParam.getHeaders();
        }
        return null;
    }

    //添加扩展参数白名单
    public void addExtParamsWhiteList(String host) {
        // Appends the host to the account's whitelist and saves it; the same host added twice
        // appears twice. Once the list is non-empty, getCustomHeaders limits the headers to
        // matching URLs.
        MXLog.log("mxmessage", "[HrAuth][addExtParamsWhiteList]host:{}", host);
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        int accountId = user.getAccount_id();
        ExtParam extParam = MXCacheManager.getInstance().getExtParams(accountId);
        if (extParam == null) {
            extParam = new ExtParam();
        }
        List<String> list = extParam.getWhiteList();
        MXLog.log("mxmessage", "[HrAuth][addExtParamsWhiteList]add host:{} finish", host);
        list.add(host);
        MXCacheManager.getInstance().saveExtParams(extParam, accountId);
    }

    public void clearExtParamsWhiteList() {
        // Empties the whitelist and saves it; afterwards getCustomHeaders returns the headers for
        // every URL again, since an empty list turns the check off.
        MXLog.log("mxmessage", "[HrAuth][clearExtParamsWhiteList]");
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        int accountId = user.getAccount_id();
        ExtParam extParam = MXCacheManager.getInstance().getExtParams(accountId);
        if (extParam == null) {
            extParam = new ExtParam();
        }
        List<String> list = extParam.getWhiteList();
        list.clear();
        MXCacheManager.getInstance().saveExtParams(extParam, accountId);
    }

    /**
     * Called by prepareResource in the order onStart, optional onProgress, then exactly one of
     * onFail or onComplete.
     */
    public interface MXKitPrepareResourceListener {
        void onStart();

        void onProgress(String progressDescription);


        void onFail(MXError error);

        void onComplete();
    }

    /**
     * Implemented inside prepareResource to relay the plugin upgrader's progress and result to the
     * host.
     */
    public interface MXKitPluginUpgradeListener {
        void onProcessing(String processDescription);


        void onFail(MXError error);

        void onComplete();
    }

    /**
     * Returns the helper's entry type for the login name; needShowPwdEntry treats PASS_TYPE_NONE
     * as no entry.
     */
    public int getPassWordEntryType(Context context, String loginName) {
        return PasswordEntryHelper.getInstance().getPwdEntryType(context, loginName);
    }

    /**
     * Reads the mx_fingerprint_invisible flag from the host's configuration.
     */
    public boolean getPassWordEntryConfig(Context context) {
        return ResourceUtil.getConfBoolean(context, "mx_fingerprint_invisible");
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public synchronized HttpClient setHttpClientProxy(HttpClient httpClient) throws Exception {
        while (!proxyServerReady()) {
            Thread.sleep(100);
        }
        //将httpClient设置代理
        HttpHost proxy = new HttpHost("127.0.0.1", MXKit.getInstance().getProxyPort());
        httpClient.getParams().setParameter("http.route.default-proxy", proxy);
        return httpClient;
    }

    public synchronized HttpURLConnection setHttpURLConnectionProxy(URL url) throws IOException {
        while (!proxyServerReady()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        //将httpUrlConnection设置代理
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", MXKit.getInstance().getProxyPort());
        Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
        return (HttpURLConnection) url.openConnection(proxy);
    }

    /**
     * Same as setHttpURLConnectionProxy but casts the result to HttpsURLConnection, so the URL
     * must use the https scheme or the cast throws.
     */
    public synchronized HttpsURLConnection setHttpsURLConnectionProxy(URL url) throws IOException {
        while (!proxyServerReady()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        //将httpUrlConnection设置代理
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", MXKit.getInstance().getProxyPort());
        Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
        return (HttpsURLConnection) url.openConnection(proxy);
    }

    /**
     * Loads the VPN manager class by name, creates a new instance with its no-arg constructor on
     * every call and invokes checkProxyServer. A null result, a missing class or any other
     * exception gives false, and exceptions are logged.
     */
    public synchronized boolean proxyServerReady() {
        boolean f = false;
        try {
            Class vpnManagerClass = Class.forName("com.welbefen.mxsocks.manager.MXVPNKit");
            if (vpnManagerClass != null) {
                Method serverReady = vpnManagerClass.getMethod("checkProxyServer");
                Object vpnManager = vpnManagerClass.newInstance();
                if (serverReady != null) {
                    Boolean re = (Boolean) serverReady.invoke(vpnManager);
                    if (re != null) {
                        f = re.booleanValue();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "check proxy server error", e);
        }
        return f;

    }

}
