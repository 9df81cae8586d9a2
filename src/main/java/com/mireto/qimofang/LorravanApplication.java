/*
 * Sets up process-wide services when the app process starts and exposes the results through static
 * getters. onCreate runs the steps in order: analytics pre-init with the channel key, both skin
 * libraries, database and upload helpers, capture of the main-thread handler, looper, thread and
 * id, image loading, the location interval, the shared OkHttp client with an IPv4-first resolver,
 * and the shared Gson. Those static values stay null or 0 until onCreate has run; only instance()
 * is set earlier, by the constructor. The class also stores two call-record beans and a few public
 * static flags that other classes read and write.
 */
package com.mireto.qimofang;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.feng.skin.manager.loader.SkinManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.umeng.commonsdk.UMConfigure;
import com.zhy.http.okhttp.OkHttpUtils;

import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.mail.util.ImageUtil;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.commonx.base.app.BaseApplication;
import lorravan.com.componentlibrary.commonx.base.bitmap.BitmapGlobalConfig;
import lorravan.com.componentlibrary.dao.ParamDao;
import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.db.DbUtil;
import lorravan.com.componentlibrary.entity.UploadCallRecordInfoBean;
import lorravan.com.componentlibrary.unit.BitmapUtils;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.uploadfile.UploadManager;

import java.lang.reflect.Type;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;

public class LorravanApplication extends BaseApplication implements IBaseCallback {
    /**
     * These public static fields are process-wide state for other classes; nothing in this class
     * changes them after their initial values.
     */
    public static int alertCount = 0;
    public static Activity contactActivity = null;
    public static boolean isAdvShow = true;
    public static boolean isHomeBack = false;
    public static boolean isLoginoutEvent = false;
    public static boolean isPortalSwitch;
    public static boolean isVersionUpdate;
    public static boolean needUpdate;
    public static boolean isWelcom = true;
    public static String MobPushRegistrationId = "";
    private static BaseApplication mContext;
    private static LorravanApplication mApplication;
    private static Looper mMainThreadLooper;
    private static Handler mMainThreadHandler;
    private static Thread mMainThead;
    private static int mMainTheadId;
    public static boolean cjDownLoad;
    private Handler handler;

    public static boolean isBackGroundUpdate() {
        return backGroundUpdate;
    }

    public static void setBackGroundUpdate(boolean backGroundUpdate) {
        LorravanApplication.backGroundUpdate = backGroundUpdate;
    }

    public static boolean backGroundUpdate;
    public LorravanApplication() {
        // The instance is stored at construction, so instance() works before onCreate, unlike
        // getApplication(), which is set only in onCreate.
        mApplication = this;
    }

    public static LorravanApplication instance() {
        return mApplication;
    }

    @Override
    public void init() {
        // The toast appears only when the shared settings' DEBUG flag is on; bitmap loading is
        // always configured with the common image cache folder.
        if (CommonSettings.DEBUG) {
            Toast.makeText(getApplicationContext(), "这是Debug版本！", Toast.LENGTH_SHORT).show();
        }
        BitmapUtils.init(this,
                BitmapGlobalConfig.getInstance(getApplicationContext(), CommonSettings.DEFAULT_CACHE_IMAGE_FOLDER));

    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("LorravanApplication", "UMENG: " + ChannelUtil.getUmengKey(this) + " " + ChannelUtil.getChannel(this));

        // Pre-init takes the same key and channel that the line above logs, both read from
        // ChannelUtil for this context.
        UMConfigure.preInit(this, ChannelUtil.getUmengKey(this), ChannelUtil.getChannel(this));
        SkinCompatManager.withoutActivity(this)                         // 基础控件换肤初始化
                .addInflater(new SkinAppCompatViewInflater())           // 基础控件换肤初始化
                .setSkinStatusBarColorEnable(false)                     // 关闭状态栏换肤
                .setSkinWindowBackgroundEnable(false)                   // 关闭windowBackground换肤
                .loadSkin();
        SkinManager.getInstance().init(this);
        SkinManager.getInstance().load();
        // 初始化工具类
        mContext = this;
        DBCipherManager.getInstance(this);
        DbUtil.setContext(this);
        UploadManager.init(this);
        // A Handler built with no argument binds to the calling thread's looper; because onCreate
        // runs on the main thread, this handler, thread and thread id all refer to the main
        // thread.
        mMainThreadHandler = new Handler();
        mMainThreadLooper = getMainLooper();
        mMainThead = Thread.currentThread();
        ComponentInit.getInstance().setContext(this);
        // Counts the started screens from the first one on, for the kit's foreground listener (ConcreteLogin.initKit).
        MXKit.getInstance().initForeBackgroundDetector(this);
        mMainTheadId = android.os.Process.myTid();

        // An existing PreferenceUtils context is kept; it is filled in only if nothing set it
        // earlier.
        if (PreferenceUtils.mContext == null) {
            PreferenceUtils.mContext = getApplicationContext();
        }

        // 初始化图片加载
        ImageUtil.initImageEngine(getApplicationContext());
        // Failures in setLocation are printed and swallowed so the remaining startup steps still
        // run.
        try {
            setLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All OkHttpUtils requests use this client: 30-second connect and read timeouts, and name
        // resolution through OkHttpDns.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .dns(new OkHttpDns())
                .build();

        OkHttpUtils.initClient(okHttpClient);

        // Doubles with no fractional part are written as integers, so 3.0 becomes 3 while 2.5
        // stays 2.5; getSingleGson() returns null until this line runs.
        gson = new GsonBuilder()
                .registerTypeAdapter(Double.class, new JsonSerializer<Double>() {

                    @Override
                    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                        // NaN never equals its long value, so it stays a double; a huge value such
                        // as 1e300 saturates longValue and fails the comparison, so it stays a
                        // double too.
                        if(src == src.longValue()){
                            return new JsonPrimitive(src.longValue());
                        }
                        return new JsonPrimitive(src);
                    }
                }).create();

    }
    private static Gson gson;
    public static Gson getSingleGson(){
        return gson;

    }
    /**
     * 设置定位时间间隔
     */
    public void setLocation() {
        // 初始化数据
        ParamDao paramDao = new ParamDao(this);
        // A non-empty "mobile_collect_position_minutes" is parsed into Constant.minutes, so "15"
        // gives 15; a non-numeric value throws NumberFormatException, which is caught here and
        // leaves the previous value in place.
        try {
            HashMap<String, String> paramHashMap = paramDao.getParamHashMap();
            if (!TextUtils.isEmpty(paramHashMap.get("mobile_collect_position_minutes"))) {
                Constant.minutes = Integer.parseInt(paramHashMap.get("mobile_collect_position_minutes"));
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }


    public static BaseApplication getApplication(){
        return mContext;
    }

    public static Handler getMainHandler() {
        return mMainThreadHandler;
    }

    public static Looper getMainThreadLooper() {
        return mMainThreadLooper;
    }

    public static Thread getMainThread() {
        return mMainThead;
    }

    public static int getMainThreadId() {
        return mMainTheadId;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void exit() {
        // Ends the process with status 0.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 将标题栏融入主题
     */
    public void handleStatusBarColor(Activity activity) {
        // Only on Lollipop and later: the translucent-status flag is cleared and system bar
        // drawing is enabled so that setStatusBarColor takes effect. Styles 0 and 2 share the
        // title red, 1 is white and 3 is the red bar colour; any other value leaves the colour
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color_style = BookInit.getInstance().getColor_style();
            switch (color_style) {
                case 0:
                    window.setStatusBarColor(getResources().getColor(lorravan.com.componentlibrary.R.color.ht_hred_title));
                    break;
                case 1:
                    window.setStatusBarColor(getResources().getColor(lorravan.com.componentlibrary.R.color.white_bar_color));
                    break;
                case 2:
                    window.setStatusBarColor(getResources().getColor(lorravan.com.componentlibrary.R.color.ht_hred_title));
                    break;
                case 3:
                    window.setStatusBarColor(getResources().getColor(lorravan.com.componentlibrary.R.color.red_bar_color));

                    break;
            }
        }
    }

    /**
     * Both callbacks are empty, so any result delivered to the application as IBaseCallback is
     * ignored.
     */
    @Override
    public void onSuccess(int id, Object result) {

    }

    @Override
    public void onFail(int id, int errcode, String msg, Object result) {

    }

    /**
     * Returns every address of the host, with IPv4 first. Each IPv4 address is inserted at index
     * 0, so IPv4 entries come out in reverse order while IPv6 entries keep theirs: [v6a, v4a, v4b]
     * becomes [v4b, v4a, v6a].
     */
    public class OkHttpDns implements Dns {

        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            List<InetAddress> result;
            try {
                result = new ArrayList<>();
                for (InetAddress address : InetAddress.getAllByName(hostname)) {
                    if (address instanceof Inet4Address) {//优先使用ipv4
                        result.add(0, address);
                    } else {
                        result.add(address);
                    }
                }
            } catch (NullPointerException e) {
                // A NullPointerException thrown during lookup is rethrown as UnknownHostException,
                // with the original as its cause, so OkHttp handles it as an ordinary resolution
                // failure.
                UnknownHostException unknownHostException =
                        new UnknownHostException("Broken system behavior");
                unknownHostException.initCause(e);
                throw unknownHostException;
            }

            return result;
        }
    }

    /**
     * The two call-record slots are independent; each setter stores the given reference and its
     * getter returns that reference.
     */
    private UploadCallRecordInfoBean recordInfoBean;
    public void setRecordInfoBean(UploadCallRecordInfoBean recordInfoBean) {
        this.recordInfoBean = recordInfoBean;
    }

    public UploadCallRecordInfoBean getRecordInfoBean() {
        return recordInfoBean;
    }

    private UploadCallRecordInfoBean recordInfoBeanCallTask;
    public void setRecordInfoBeanCallTask(UploadCallRecordInfoBean recordInfoBean) {
        this.recordInfoBeanCallTask = recordInfoBean;
    }

    public UploadCallRecordInfoBean getRecordInfoBeanCallTask() {
        return recordInfoBeanCallTask;
    }


}
