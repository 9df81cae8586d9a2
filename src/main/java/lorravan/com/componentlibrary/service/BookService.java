/*
 * Runs a background sync of the user's contact book. When started for a logged-in user, it reads
 * the caller's flags and posts a sync request built from the user, corp and last-sync time. When
 * the request succeeds and the server returns a zip address, the service downloads and parses that
 * archive. If the address is empty, it skips straight to the follow-up BigDataBookService. Results
 * go back to the UI as "AddressFragment" broadcasts and EventBus ClassEvent posts, chosen by the
 * shared isback, isSys and from fields captured when the service starts.
 */
package lorravan.com.componentlibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mireto.qimofang.LorravanApplication;
import com.zhy.http.okhttp.callback.FileCallBack;

import lorravan.com.componentlibrary.Task.DownLoaderTask;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.entity.DataCrabSyncDataParameter;
import lorravan.com.componentlibrary.entity.DataCrabSyncDataResultInfo;
import lorravan.com.componentlibrary.entity.SyncDataResultInfo;
import lorravan.com.componentlibrary.listener.ObserverCallBack;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.listener.WatcherBook;
import lorravan.com.componentlibrary.log.DeleteFileUtil;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.CompressUtil;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own network callback: syncBook passes this both as the context and as the listener,
 * so the replies arrive in success/fail below. The nested download and parse callbacks read the
 * same instance fields (isSys, isback, from) when they fire, not when they were created.
 */
public class BookService extends Service implements IBaseCallback,
        ObserverCallBackType {


    private static final String TAG = "Spider";
    public static String DOWNPATH;
    public final static int STOP = 0;
    private String loginName;
    /**
     * Set to true once any bottom-bar app maps to ApplicationAllEnum.CJ. Nothing in this class
     * resets it, so it stays true for the rest of the service's life.
     */
    private boolean bottomHasCJ;
    /**
     * Holds the version read from the CJ app's local plugin.properties. If reading fails, it keeps
     * its previous value, which is 0 before the first successful read.
     */
    private int cjVersionCodeCurrent;
    private int cjVersionCode;


    /**
     * Returns null, so the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Taken from the start extras. When true, failures are silent, and success only posts the
     * EventBus event with no AddressFragment broadcast.
     */
    public boolean isSys = false;
    /**
     * Taken from the start extras. When true, success posts the EventBus event and a value-1
     * broadcast, then returns before any other handling; it is checked before isSys.
     */
    public boolean isback = false;


    /**
     * Kept between starts. A start with a null intent reuses the extras of the previous start.
     */
    private Bundle bundle;
    /**
     * Built once when the class loads, so later changes to the server base URL are not picked up.
     * It is also passed to the token-refresh helper so that a request can be replayed.
     */
    private static String getDataSync = ServerUrlConstant.SERVER_EMPAPI_URL() + "syncdatacontroller/getBaseSyncData";
    /**
     * Tag passed with the request and compared in success/fail. Only callbacks carrying this name
     * are handled.
     */
    private final static String HTTPSYNCDATA = "syncdata";
    private Gson mGson = new Gson();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Syncs only when a user ID is present. Otherwise the start is accepted but does nothing.
        if (OAConText.getInstance(LorravanApplication.instance()) != null && OAConText.getInstance(LorravanApplication.instance()).UserID != null && OAConText.getInstance(LorravanApplication.instance()).UserID.length() > 0) {

            if (intent != null) {
                bundle = intent.getExtras();
            }

            // Flags left over from an earlier start persist unless this bundle overrides them. A
            // missing "from" becomes "" rather than null.
            if (bundle != null) {
                isSys = bundle.getBoolean("isSys", false);
                isback = bundle.getBoolean("isback", false);
                from = bundle.getString("from") != null ? bundle.getString("from") : "";
            }


            // Looks up the user ID again, after the guard above has made sure it is non-empty.
            loginName = OAConText.getInstance(LorravanApplication.instance()).UserID;
            // 开始同步
            syncBook();
        }

        // Returns the default start mode from Service.onStartCommand.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 同步通讯录 通知 Download放到后台下载Zip
     */
    public void syncBook() {
        // Builds the request body from the user ID, the stored last-sync time and the group corp
        // ID. The result is serialized to JSON in stringToJson so that success can pass the same
        // body on for a retry.
        DataCrabSyncDataParameter mDataCrabSyncDataParameter = new DataCrabSyncDataParameter();


        // Updates the host's progress text only when a success listener has been registered.
        if (ComponentInit.getInstance().getSuccess() != null) {
            ComponentInit.getInstance().getSuccess().setProgressbar("正在下载数据文件...");
        }

        // 用户id
        mDataCrabSyncDataParameter.userId = OAConText.getInstance(LorravanApplication.instance()).UserID;
        // 上次同步时间
        mDataCrabSyncDataParameter.lastSyncTime = PreferenceUtils.getLastTime();
        // 集团用户id
        mDataCrabSyncDataParameter.groupCorpId = OAConText.getInstance(LorravanApplication.instance()).group_corp_id;

        // Sends corpId only when it is non-blank, so a null or whitespace value leaves the field
        // unset.
        if (BookInit.getInstance().getCorp_id() != null && !BookInit.getInstance().getCorp_id().trim().equals("")) {
            mDataCrabSyncDataParameter.corpId = BookInit.getInstance().getCorp_id();
        }

        // 传给服务器之前再转换json
        stringToJson = mGson.toJson(mDataCrabSyncDataParameter);
        // 发送同步通讯录请求
        AnsynHttpRequest.requestByPostWithToken(this, stringToJson, getDataSync,
                CHTTP.POSTWITHTOKEN, this, HTTPSYNCDATA, LogManagerEnum.GGENERAL.functionCode);
    }

    /**
     * Handles only SyncDataResultInfo results; any other or null result is ignored. Unlike
     * dowmZip, this path does not clear Constant.SDCARD_PATH first, and a parse success does not
     * start BigDataBookService.
     */
    @Override
    public void onSuccess(int requestTypeId, Object result) {
        // 同步通讯录，把zip文件下载下来
        if (result != null && result instanceof SyncDataResultInfo) {
            // 获取下载地址
            String mDataZipAddress = ((SyncDataResultInfo) result).getResult();
            // 开线程Download Zip
            new DownLoaderTask(mDataZipAddress,
                    Constant.SDCARD_PATH, BookService.this,
                    new WatcherBook() {
                        // Created lazily on the main looper the first time a download fails, then
                        // reused for later failures of this watcher.
                        private Handler downLoadFail;


                        // 下载完成 解析文件
                        @Override
                        public void update(final boolean disposNetwork, final String
                                pathFile) {


                            // 解析文件
                            AnsynHttpRequest.fileParsing(BookService.this, pathFile, false, new ObserverCallBack() {

                                @Override
                                public void success(String requestValue) {
                                }

                                @Override
                                public void fail(String exceptionMessage) {
                                    // For a system-triggered sync, parse errors are dropped
                                    // without a toast or broadcast.
                                    if (isSys) {
                                        return;
                                    }
                                    // Shows the parse error and then sends broadcast value 1. The
                                    // login-specific extras are added only when the service was
                                    // started from "login".
                                    ToastUtils.showToast(BookService.this, exceptionMessage);
                                    Intent mIntent = new Intent("lorravan.com.componentlibrary.fragment.AddressFragment");
                                    mIntent.putExtra("value", 1);
                                    if (from != null && from.equals("login")) {
                                        mIntent.putExtra("isSuccess", false);
                                        mIntent.putExtra("from", from);
                                    }
                                    sendBroadcast(mIntent);
                                }

                                @Override
                                public void notNetwork() {
                                }

                                @Override
                                public void callbackMainUI(String exceptionMessage) {


                                    // isback takes priority: it posts "ynchronizeData" on EventBus
                                    // and also sends a value-1 broadcast without login extras.
                                    if (isback) {

                                        ClassEvent event = new ClassEvent();
                                        event.msg = "ynchronizeData";
                                        EventBus.getDefault().post(event);

                                        Intent mIntent = new Intent("lorravan.com.componentlibrary.fragment.AddressFragment");
                                        mIntent.putExtra("value", 1);
                                        sendBroadcast(mIntent);
                                        return;
                                    }

                                    // For a system sync, only the EventBus event is posted; the
                                    // fragment gets no broadcast.
                                    if (isSys) {
                                        ClassEvent event = new ClassEvent();
                                        event.msg = "ynchronizeData";
                                        EventBus.getDefault().post(event);

                                        return;
                                    }
                                    // Reached only when neither flag is set. It sends value 1 and,
                                    // for the login flow, marks the result as successful.
                                    Log.d("BookService", exceptionMessage + "------------");
                                    Intent mIntent = new Intent("lorravan.com.componentlibrary.fragment.AddressFragment");
                                    mIntent.putExtra("value", 1);
                                    Log.d("hzw", "onSuccess -onSuccess-update-callbackMainUI");
                                    if (from != null && from.equals("login")) {
                                        mIntent.putExtra("isSuccess", true);
                                        mIntent.putExtra("from", from);
                                    }
                                    sendBroadcast(mIntent);
                                }
                            });

                        }

                        @Override
                        public void DownLoadFail() {
                            // Reuses the same Handler on repeated failures instead of creating one
                            // each time.
                            if (downLoadFail == null) {
                                downLoadFail = new Handler(Looper.getMainLooper());
                            }
                            downLoadFail.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                }
                            }, 60 * 1000);

                            // Only the login flow is told about a download failure, with isSuccess
                            // false. Other callers get no broadcast from this path.
                            if (from != null && from.equals("login")) {
                                Log.d("hzw", "onSuccess -onSuccess-update-DownLoadFail");
                                Intent mIntent = new Intent("lorravan.com.componentlibrary.fragment.AddressFragment");
                                mIntent.putExtra("value", 1);
                                mIntent.putExtra("isSuccess", false);
                                mIntent.putExtra("from", from);
                                sendBroadcast(mIntent);
                            }
                        }
                    });
        }
    }

    /**
     * 下载Zip
     */
    private void dowmZip(DataCrabSyncDataResultInfo mSyncDataResult) {
        // 获取下载地址
        String mDataZipAddress = mSyncDataResult.getResult();
        // 下载之前先删除原来的文件目录
        DeleteFileUtil.deleteDirectory(Constant.SDCARD_PATH);
        // 开线程Download Zip
        new DownLoaderTask(mDataZipAddress,
                Constant.SDCARD_PATH, BookService.this,
                new WatcherBook() {
                    // Lazily created main-looper Handler for download failures, separate from the
                    // one in onSuccess's watcher.
                    private Handler downLoadFail;


                    // 下载完成 解析文件
                    @Override
                    public void update(final boolean disposNetwork, final String
                            pathFile) {


                        // 解析文件
                        AnsynHttpRequest.fileParsing(BookService.this, pathFile, false, new ObserverCallBack() {

                            @Override
                            public void success(String requestValue) {

                            }

                            @Override
                            public void fail(String exceptionMessage) {
                                // System syncs suppress the toast. This path sends no broadcast on
                                // a parse failure, whatever the flags.
                                if (isSys) {
                                    return;
                                }

                                ToastUtils.showToast(BookService.this, exceptionMessage);
                            }

                            @Override
                            public void notNetwork() {
                            }

                            @Override
                            public void callbackMainUI(String exceptionMessage) {

                                /**
                                 * 解析zip文件成功之后，解析大数据zip文件也启动service.
                                 */
                                Intent intent = new Intent(BookService.this, BigDataBookService.class);
                                // Every successful parse starts the big-data sync, even before the
                                // flags are checked, and always tags it as "from login" whatever
                                // this service's own from value is.
                                intent.putExtra("LoginName", OAConText.getInstance(LorravanApplication.instance()).UserID);
                                intent.putExtra("from", "login");
                                startService(intent);

                                // Same precedence as elsewhere: isback first, then isSys, each
                                // ending the callback early.
                                if (isback) {

                                    ClassEvent event = new ClassEvent();
                                    event.msg = "ynchronizeData";
                                    EventBus.getDefault().post(event);

                                    Intent mIntent = new Intent("lorravan.com.componentlibrary.fragment.AddressFragment");
                                    mIntent.putExtra("value", 1);
                                    sendBroadcast(mIntent);
                                    return;
                                }

                                if (isSys) {
                                    ClassEvent event = new ClassEvent();
                                    event.msg = "ynchronizeData";
                                    EventBus.getDefault().post(event);

                                    return;
                                }
                                // Compares the parser's message, ignoring case, with the
                                // completion text. A match means value 0 and a direct success
                                // callback; any other message goes on to the CJ plugin check.
                                if (exceptionMessage.equalsIgnoreCase("同步数据完成")) {
                                    Log.d("BookService", exceptionMessage + "------------");
                                    /***
                                     *  发给 Address处理
                                     *  0 标识执行Address
                                     * */
                                    Intent mIntent = new Intent("lorravan.com.componentlibrary.fragment.AddressFragment");
                                    // Value 0 is used only on the completion-text path here and in
                                    // noSync; the other success paths use 1.
                                    mIntent.putExtra("value", 0);
                                    Log.d("YZJ", "dowmZip-Success同步数据完成" + System.currentTimeMillis() + "-----" + Utils.getCurrentTime());
                                    if (from != null && from.equals("login")) {
                                        mIntent.putExtra("isSuccess", true);
                                        mIntent.putExtra("from", from);
                                    }
                                    /***接口回掉  成功*/
                                    if (ComponentInit.getInstance().getSuccess() != null) {
                                        // Notifies the host listener of success before the
                                        // broadcast is sent.
                                        ComponentInit.getInstance().getSuccess().sysUserSuccess(true);
                                    }

                                    sendBroadcast(mIntent);
                                } else {
                                    Log.d("BookService", exceptionMessage + "------------");
                                    // Prepared now but sent only after any CJ plugin update
                                    // finishes, fails or is skipped, so the fragment refreshes
                                    // after the plugin files are in place.
                                    Intent mIntent = new Intent("lorravan.com.componentlibrary.fragment.AddressFragment");
                                    mIntent.putExtra("value", 1);
                                    Log.d("hzw", "dowmZip -Suucess" + exceptionMessage);
                                    if (from != null && from.equals("login")) {
                                        mIntent.putExtra("isSuccess", true);
                                        mIntent.putExtra("from", from);
                                    }


                                    // Reads the bottom-bar apps from the local database to find
                                    // out whether a CJ app is present.
                                    AppliationCenterDao dao = new AppliationCenterDao(LorravanApplication.getInstance());
                                    ArrayList<AppInfo> buttomInfo = dao.getButtomInfo();

                                    // Scans every app without stopping early, so several CJ
                                    // entries still just set the flag to true.
                                    for (AppInfo mAppInfo : buttomInfo) {
                                        if (ApplicationAllEnum.getAppIdToEnum(mAppInfo) == ApplicationAllEnum.CJ) {
                                            bottomHasCJ = true;
                                        }
                                    }


                                    // 如果有采集应用，同步完数据要更新采集配置文件
                                    if (bottomHasCJ) {

                                        // Handles each CJ app on its own. With two CJ apps, the
                                        // prepared broadcast is sent once per app, so the fragment
                                        // may receive it more than once.
                                        for (final AppInfo mAppInfo : buttomInfo) {
                                            if (ApplicationAllEnum.getAppIdToEnum(mAppInfo) == ApplicationAllEnum.CJ) {
                                                // The file name is the text after the last slash of
                                                // the download location; for example,
                                                // "a/b/plugin.zip" gives "plugin.zip".
                                                String fileName = mAppInfo.getmAppVersion().getFile_location().substring(mAppInfo.getmAppVersion().getFile_location().lastIndexOf("/") + 1);
                                                // Creates the plugin folder as cache root / user ID
                                                // / portal ID / app ID so that the download and
                                                // unzip have a target.
                                                String filePath = CommonSettings.DEFAULT_CACHE_FOLDER + File.separator + OAConText.getInstance(LorravanApplication.getApplication()).UserID
                                                        + File.separator + dao.getPortalId().getPortal_id() + File.separator + mAppInfo.getApp_id();
                                                File file = new File(filePath);
                                                if (!file.exists()) {
                                                    file.mkdirs();
                                                }
                                                // 在本地文件中取得采集应用的版本号
                                                try {
                                                    // Only the first line of plugin.properties is read.
                                                    // If the file is missing or unreadable, the
                                                    // exception is logged and cjVersionCodeCurrent keeps
                                                    // its old value.
                                                    File file1 = new File(filePath + "/plugin.properties");
                                                    InputStreamReader inputReader = new
                                                            InputStreamReader(new FileInputStream(file1));
                                                    BufferedReader bufReader = new BufferedReader(inputReader);
                                                    String line = null;


                                                    // 读取一行
                                                    line = bufReader.readLine();
                                                    bufReader.close();
                                                    Log.e("第一行：", line);
                                                    // Takes the text after the last '=' and drops the
                                                    // final character. For example, "version=12;" gives
                                                    // the substring "12", which parses to 12. A line
                                                    // with no '=' or a non-numeric value throws and is
                                                    // caught below.
                                                    cjVersionCodeCurrent = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1, line.length() - 1));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Downloads only when the server's version number is
                                                // higher than the local one and a download location
                                                // exists. Otherwise it goes straight to the
                                                // broadcast.
                                                if (cjVersionCodeCurrent < mAppInfo.getmAppVersion().getVersion_number() && !TextUtils.isEmpty(mAppInfo.getmAppVersion().getFile_location())) {
                                                    NetRequestUtil.download(
                                                            mAppInfo.getmAppVersion().getFile_location(), filePath,
                                                            fileName, new FileCallBack(filePath,
                                                                    fileName) {
                                                                @Override
                                                                public void inProgress(float progress, long total, int id) {
                                                                    super.inProgress(progress, total, id);


                                                                }

                                                                @Override
                                                                public void onError(Call call, Exception e, int id) {
                                                                    Log.e("zzzzzz", "error");
                                                                    // A failed download still sends the prepared
                                                                    // broadcast, so the fragment is not left waiting.
                                                                    sendBroadcast(mIntent);


                                                                }

                                                                @Override
                                                                public void onResponse(File response, int id) {
                                                                    Log.e("zzzzzz", "success");

                                                                    // Only files whose location ends in "zip" are
                                                                    // unpacked into filePath. Other file types are left
                                                                    // as downloaded.
                                                                    if (mAppInfo.getmAppVersion().getFile_location().endsWith("zip")) {
                                                                        // 把下载下来的文件进行解压
                                                                        File copyFile = new File(CommonSettings.DEFAULT_DOCFILE_CACHE_FOLDER + "/" +
                                                                                mAppInfo.getApp_id() + "/" + mAppInfo.getmAppVersion().getLocalName());

                                                                        try {
                                                                            // Unpacks with the fixed archive password. The
                                                                            // downloaded archive is deleted only when the unzip
                                                                            // succeeds; if it throws, the file is kept and the
                                                                            // error is only logged.
                                                                            CompressUtil.unzip(response,
                                                                                    filePath, "password");

                                                                            response.delete();
                                                                            Log.d("zzzzzz", "应用中心文件解压完成");
                                                                        } catch (ZipException e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                        // Sets the app's apk_flag to 3 after any zip
                                                                        // download, even if the unzip above failed.
                                                                        mAppInfo.setApk_flag(3);
                                                                    }

                                                                    Log.e("zzzzzz", "线程结束发广播");
                                                                    // Broadcasts only after the unzip step, so the
                                                                    // receiver sees the new plugin files.
                                                                    sendBroadcast(mIntent);// 解压完成之后再发广播

                                                                }
                                                            });
                                                } else {
                                                    // No newer version is needed, so the prepared
                                                    // broadcast is sent right away.
                                                    sendBroadcast(mIntent);
                                                }
                                            }
                                        }
                                    } else {
                                        // With no CJ app in the bottom bar, the prepared broadcast
                                        // is sent without touching any plugin files.
                                        sendBroadcast(mIntent);
                                    }


                                }
                            }
                        });

                    }

                    @Override
                    public void DownLoadFail() {
                        // Created on the first failure and reused afterwards. This watcher sends
                        // no broadcast on a download failure.
                        if (downLoadFail == null) {
                            downLoadFail = new Handler(Looper.getMainLooper());
                        }

                        downLoadFail.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                            }
                        }, 60 * 1000);
                    }
                });
    }


    /**
     * JSON body from the last syncBook call. It is passed to the token-refresh helper so that the
     * same request can be sent again.
     */
    private String stringToJson;
    /**
     * Created lazily on the thread that first runs onFail with requestTypeId 2.
     */
    private Handler mHandler;

    /**
     * System syncs return at once. Otherwise the fragment always gets value 11, and the login flow
     * also gets isSuccess false.
     */
    @Override
    public void onFail(int requestTypeId, int statusCode, String errorMsg, Object result) {
        if(isSys){
            return ;
        }
        if (requestTypeId == 2) {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 60 * 1000);
        }
        Intent mIntent = new Intent("lorravan.com.componentlibrary.fragment.AddressFragment");
        mIntent.putExtra("value", 11);
        Log.d("hzw", "dowmZip -onFail");

        // The login extras are added only when the service was started with from set to "login".
        if (from != null && from.equals("login")) {
            mIntent.putExtra("isSuccess", false);
            mIntent.putExtra("from", from);
        }
        sendBroadcast(mIntent);
    }

    /**
     * Defaults to "" and is set on each start from the "from" extra. It decides whether broadcasts
     * carry the isSuccess and from extras.
     */
    private String from = "";

    /**
     * Entry point for the sync request's reply. It ignores replies tagged with any other request
     * name.
     */
    @Override
    public void success(String requestValue, int type, String requestName) {
        if (HTTPSYNCDATA.equals(requestName)) {
            // The helper gets the URL, body and callbacks together with the raw reply, so it can
            // refresh the token and resend. A null or empty return means there is no usable body
            // yet, and nothing more happens here.
            String finalRequestValue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this, requestValue, type, getDataSync, stringToJson, this, requestName, LogManagerEnum.GGENERAL.functionCode);
            if (finalRequestValue != null && !finalRequestValue.equals("")) {
                //请求成功
                DataCrabSyncDataResultInfo mSyncDataResult = mGson.fromJson(finalRequestValue.toString(), DataCrabSyncDataResultInfo.class);
                // An empty result address means there is nothing new to download, so the big-data
                // sync starts directly. Any other value is treated as the zip address.
                if (mSyncDataResult.getResult().equals("")) {
                    //请求成功后result为空,不需要下载zip解析zip
                    noSync();
                } else {
                    // dowmZip clears Constant.SDCARD_PATH before downloading into it.
                    dowmZip(mSyncDataResult);
                }
            }
        }
    }

    /**
     * 无数据,直接启动大数据同步服务
     */
    private void noSync() {
        // Starts the big-data sync tagged as "login", then reports in the same order as a parse
        // success in dowmZip: isback first, then isSys, then value 0 with a success callback.
        Intent intent = new Intent(BookService.this, BigDataBookService.class);
        intent.putExtra("LoginName", OAConText.getInstance(LorravanApplication.instance()).UserID);
        intent.putExtra("from", "login");
        startService(intent);

        // isback sends both the EventBus event and a value-1 broadcast, and skips the host success
        // callback.
        if (isback) {

            ClassEvent event = new ClassEvent();
            event.msg = "ynchronizeData";
            EventBus.getDefault().post(event);

            Intent mIntent = new Intent("lorravan.com.componentlibrary.fragment.AddressFragment");
            mIntent.putExtra("value", 1);
            sendBroadcast(mIntent);
            return;
        }

        // A system sync gets only the EventBus event, with no broadcast and no host callback.
        if (isSys) {
            ClassEvent event = new ClassEvent();
            event.msg = "ynchronizeData";
            EventBus.getDefault().post(event);

            return;
        }
        /***
         *  发给 Address处理
         *  0 标识执行Address
         * */
        Intent mIntent = new Intent("lorravan.com.componentlibrary.fragment.AddressFragment");
        // Value 0 here matches the completion-text path in dowmZip, so the fragment handles both
        // cases the same way.
        mIntent.putExtra("value", 0);
        Log.d("YZJ", "dowmZip-Success同步数据完成" + System.currentTimeMillis() + "-----" + Utils.getCurrentTime());
        if (from != null && from.equals("login")) {
            mIntent.putExtra("isSuccess", true);
            mIntent.putExtra("from", from);
        }
        /***接口回掉  成功*/
        if (ComponentInit.getInstance().getSuccess() != null) {
            // The host listener is told about success only when one has been registered through
            // ComponentInit.
            ComponentInit.getInstance().getSuccess().sysUserSuccess(true);
        }

        sendBroadcast(mIntent);
    }

    /**
     * Reports a failed sync request as broadcast value 11, the same value onFail uses. It ignores
     * other request names and stays silent for system syncs.
     */
    @Override
    public void fail(String exceptionMessage, int type, String requestName) {
        if (HTTPSYNCDATA.equals(requestName)) {
            // Checked only after the request name matches, so other requests are ignored whatever
            // isSys is.
            if(isSys){
                return ;
            }
            Intent mIntent = new Intent("lorravan.com.componentlibrary.fragment.AddressFragment");
            mIntent.putExtra("value", 11);
            Log.d("hzw", "dowmZip -fail-11");
            if (from != null && from.equals("login")) {
                mIntent.putExtra("isSuccess", false);
                mIntent.putExtra("from", from);
            }
            sendBroadcast(mIntent);
        }
    }

    /**
     * Required by the callback interface but left empty; the sync flow reports through success and
     * fail instead.
     */
    @Override
    public void callbackMainUI(String exceptionMessage) {

    }

    /**
     * Empty, so a lost network on the sync request produces no broadcast or event from this
     * service.
     */
    @Override
    public void notNetwork() {

    }
}
