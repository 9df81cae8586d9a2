/*
 * Handles incoming push messages by type: it refreshes portal data, logs the user out and wipes
 * local data, starts an app upgrade check, sets schedule reminders, or posts a system notification
 * that opens the matching app screen when tapped. Each instance is built with a Context and one
 * ReceiverBean, and each handler method reads the push fields from that bean or from a bean passed
 * in. Most handlers end in showNotification, which tags the notification with a per-type number
 * and numbers it with the shared LorravanApplication.alertCount. Several handlers also write the
 * static mAppInfo/appId slots of ApplicationAllEnum before ClentAppUnit builds the target Intent,
 * so those enum constants act as shared state. The static dialogList is shared by all instances,
 * so only one data-change dialog shows at a time.
 */
package lorravan.com.componentlibrary.client.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.addressbook.InitWebView;
import lorravan.com.componentlibrary.addressbook.PeopleMessageEditActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.client.LoginActivity;
import lorravan.com.componentlibrary.client.receiver.PushReceiverBean.ReceiverBean;
import lorravan.com.componentlibrary.client.receiver.PushReceiverBean.RequestReceiptBean;
import lorravan.com.componentlibrary.client.receiver.pushmodel.receiptpushmodel;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import lorravan.com.componentlibrary.client.upgrade.EmpmAppUpgradeInfo;
import lorravan.com.componentlibrary.client.upgrade.SmartUpgradeHelper;
import lorravan.com.componentlibrary.client.util.ConfigStyleUtil;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.AppVersionConfig;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.entity.ScheduleDetailBean;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.listener.CallBackSuccess;
import lorravan.com.componentlibrary.listener.MXKitLogoutListener;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.managerApp.ClentAppUnit;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.service.BookService;
import lorravan.com.componentlibrary.service.UpdateServiceHanle;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.unit.CacheDeleteUtils;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.HTActivityUnit;
import lorravan.com.componentlibrary.unit.NotificationUtils;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ResourceUtil;
import utils.ScheduleUtils;
import lorravan.com.componentlibrary.unit.SecuritySharedPreference;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.widget.AlertDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements three callback interfaces so that one instance can be the listener for the upgrade
 * HTTP request, for the receipt model and for ComponentInit's sync callback.
 */
public class PushReceiverFunctionService implements IBaseCallback, ObserverCallBackType, CallBackSuccess {
    public Context mContext;
    private NotificationManager notificationManager;
    public int notifycation_flag = 0;//通知栏标志
    /**
     * Push payload read by the handler methods that take only (pushid, isreceipt); mPush holds the
     * raw JSON fields and push_title / is_need_alert the parsed header values.
     */
    public ReceiverBean mReceiverBean;
    /**
     * Static, so it is shared by every instance: SynchData checks it to avoid stacking a second
     * dialog and dismisses older ones before showing a new one.
     */
    public static ArrayList<AlertDialog> dialogList = new ArrayList<>();
    /**
     * The NotificationManager fetched here is the system service, while showNotification posts
     * through the manager that NotificationUtils returns.
     */
    public PushReceiverFunctionService(Context context, ReceiverBean mReceiverBean) {
        this.mContext = context;
        this.mReceiverBean = mReceiverBean;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Decides how to react to a data-sync push from the screen now on top. On the login screen it
     * does nothing. On the contact edit screen, or with the app in the background, it starts a
     * silent BookService sync. On the tab screen with the portal push flag set, it shows a confirm
     * dialog. On any other screen it only marks that an update is pending.
     */
    public void SynchData(String pushid,final int isreceipt){
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first running task is requested, and its top activity class name drives every
        // branch below.
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        String topActivity = rti.get(0).topActivity.getClassName();
        // Registers this instance before any early return, so the sysUserSuccess call further
        // down, made through ComponentInit, reaches this object's override.
        ComponentInit.getInstance().setSuccess(this);
        if(topActivity.equals(LoginActivity.class.getName())){
            return;
        }
        // The contact edit and background cases start the same BookService intent (isback false,
        // isSys true) and return without any dialog.
        if(topActivity.equals(PeopleMessageEditActivity.class.getName())){
            Intent intent1 = new Intent(mContext, BookService.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isback",false);
            bundle.putBoolean("isSys",true);
            intent1.putExtras(bundle);
            mContext.startService(intent1);
            return;
        }
        if(Utils.isBackground(mContext)){
            Intent intent1 = new Intent(mContext, BookService.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isback",false);
            bundle.putBoolean("isSys",true);
            intent1.putExtras(bundle);
            mContext.startService(intent1);
            return;
        }
        // If any dialog from an earlier push is still showing, this push is dropped so that
        // dialogs don't pile up.
        if(dialogList!=null&& dialogList.size()>0){
            for(int i = 0; i< dialogList.size(); i++){
                if(dialogList.get(i).isShow()){
                    return;
                }
            }
        }
        AppliationCenterDao appliationCenterDao = new AppliationCenterDao(mContext);
        // Only the first value of the corp parameter counts, and only "1" enables the dialog or
        // the pending-update flag; a null or empty list falls through both branches and does
        // nothing.
        final ArrayList<String> status = appliationCenterDao.getParamGroupCorpValue("emp_portal_app_ispush");
        if(topActivity.equals(ClientTabActivity.class.getName())&&status!=null&&status.size()>0&&status.get(0).equals("1")){
            // Dismisses every earlier dialog in the shared list before a new one is added.
            for(int i= 0;i< dialogList.size();i++){
                dialogList.get(i).setDismiss();
            }
            // Goes through ComponentInit, which was set to this instance above, so it runs this
            // class's sysUserSuccess and brings ClientTabActivity forward.
            ComponentInit.getInstance().getSuccess().sysUserSuccess(true);
            // Starts a sync as the current user, marked as coming from login, before the user
            // answers the dialog.
            Intent intent = new Intent(mContext, BookService.class);
            intent.putExtra("LoginName", OAConText.getInstance(LorravanApplication.instance()).UserID);
            intent.putExtra("from", "login");
            mContext.startService(intent);
            // Built on the ClientTabActivity instance, not mContext, because the dialog needs that
            // activity's window; this branch runs only when that activity is on top.
            AlertDialog dialog = new AlertDialog(ClientTabActivity.getInstance());
            dialog.builder()
                    .setTitle("提示")
                    .setMsg("应用信息发生变化")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm starts BookService with isback true and no isSys flag,
                            // unlike the other BookService starts in this method.
                            Intent intent12 = new Intent(ClientTabActivity.getInstance(), BookService.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isback",true);
                            intent12.putExtras(bundle);
                            mContext.startService(intent12);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel dismisses all dialogs, switches portals through the DAO (any
                            // error is printed and ignored), then starts a silent sync with isback
                            // false and isSys true.
                            for(int i= 0;i< dialogList.size();i++){
                                dialogList.get(i).setDismiss();
                            }
                            try {
                                AppliationCenterDao appliationCenterDao = new AppliationCenterDao(mContext);
                                appliationCenterDao.switchPortalAll();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //更换门户后自动同步数据
                            Intent intent1 = new Intent(ClientTabActivity.getInstance(), BookService.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isback",false);
                            bundle.putBoolean("isSys",true);
                            intent1.putExtras(bundle);
                            mContext.startService(intent1);
                        }
                    }).show();
            // Kept in the shared list so that a later push sees it through isShow() and can
            // dismiss it.
            dialogList.add(dialog);
        }else if(status!=null&&status.size()>0&&status.get(0).equals("1")){
            // On any other screen only the global flag is set; no sync starts here.
            LorravanApplication.needUpdate = true;
        }
    }
    /**
     * 换皮肤
     */
    public void ChangeTiles(String pushid, int isreceipt)
    {
        // Posts a TilesChange event on the default EventBus so that registered subscribers reload
        // the skin.
        ClassEvent eve = new ClassEvent();
        eve.msg = "TilesChange";
        EventBus.getDefault().post(eve);
        // is_need_alert equal to 1 is the only value that posts a notification; the tag is "0" and
        // there is no tap action.
        if( mReceiverBean.is_need_alert == 1){
            showNotification("", "",mReceiverBean.push_title, 0, 0, null);
        }
    }

    /**
     * 设备挂失
     */
    public void DeviceLossPush(String pushid, int isreceipt)
    {
        // The push is acted on only if its device_sn field equals this device's id.
        String deviceID = DeviceUtils.getDeviceId(LorravanApplication.getApplication());
        // A bean with no mPush, or a device_sn for another device, skips the logout; the alert
        // check below still runs.
        if(mReceiverBean!=null&&mReceiverBean.mPush!=null&& mReceiverBean.mPush.getString("device_sn").equals(deviceID)){
            ClearCacheData(pushid,isreceipt);
            // Uses the push_title from the JSON when it is present, else a fixed loss-notice text.
            Toast.makeText(mContext,
                    this.mReceiverBean.mPush.getString("push_title")==null?"您的设备由于挂失将要停用，请您知悉":this.mReceiverBean.mPush.getString("push_title")
                    ,Toast.LENGTH_SHORT).show();
        }
        // Runs whether or not the device matched, so a notification can appear even on devices
        // that were not logged out.
        if( this.mReceiverBean.is_need_alert == 1){
            showNotification("", "", this.mReceiverBean.push_title, 0, 0, null);
        }
    }

    /**
     * App版本升级推送
     */
    public void NeedUpdateAppVersion(String pushid, int isreceipt)
    {
        //获取当前Activity
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        rti.get(0).topActivity.getClassName();
        if( this.mReceiverBean != null && !this.mReceiverBean.equals(""))
        {
            // Request body for the version check: the user id, this build's version name, its
            // version code sent as a string, and fixed type and envType codes.
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("userId", PreferenceUtils.getEMPUserID(mContext));
            jsonParam.put("versionName", ResourceUtil.getVerName(mContext));
            jsonParam.put("versionNo",ResourceUtil.getVerCode(mContext) +"");
            jsonParam.put("type", "3");
            jsonParam.put("envType", "2");
            // Asynchronous; the response comes back to success() with the tag "upgrade", which is
            // the only tag that method handles.
            AnsynHttpRequest.requestByPostWithToken(mContext, jsonParam.toJSONString(), ServerUrlConstant.SERVER_EMPAPI_URL() + "appclientversion/hasnewappversion", CHTTP.POSTWITHTOKEN, this, "upgrade", LogManagerEnum.APP_CENTER_DELETE.getFunctionCode());
        }
    }

    /**
     * 系统停用
     */
    public void SystemUserStop(String pushid, int isreceipt)
    {
        // The system-stop and user-stop pushes both run the full logout and data wipe in
        // ClearCacheData.
        ClearCacheData(pushid,isreceipt);
    }

    /**
     * 用户停用
     */
    public void UserDeceiveStop(String pushid, int isreceipt)
    {
        ClearCacheData(pushid,isreceipt);
    }

    /**
     * Logs out, and once the logout completes it resets the sync timestamp, deletes the external
     * cache folder, clears preferences and BookInit's portal fields, and restarts
     * ClientTabActivity with a clear request.
     */
    public void ClearCacheData(final String pushid, final int isreceipt)
    {
        // All cleanup runs inside onLogout, so none of it happens until ConcreteLogin reports the
        // logout as done.
        ConcreteLogin.getInstance().logout(mContext,new MXKitLogoutListener() {
            @Override
            public void onLogout() {
                //退出登录的时候把服务器同步时间改为以前的日期
                SecuritySharedPreference spfNew2 = new SecuritySharedPreference(mContext, "system_preference2", Context.MODE_PRIVATE);
                // Stores a fixed early timestamp; commit() writes it at once, before the cleanup
                // below.
                spfNew2.edit().putString("lastTime", "1999-01-01 00:00:00").commit();

                String rootPath = "";
                // With external storage not mounted the path stays empty and the file deletion is
                // skipped; preferences are still cleared.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    rootPath = "";
                } else {
                    rootPath = CommonSettings.extRootFolder + File.separator + "lorravan";
                }
                // A final copy is needed because rootPath is reassigned, and the anonymous
                // Runnable can capture only effectively final locals.
                final String tmpPath = rootPath;
                if (!"".equals(tmpPath)) {
                    // File deletion runs on its own thread so that the logout callback does not
                    // block on disk work; it may still be running while the steps below clear
                    // preferences and restart the activity.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CacheDeleteUtils.cleanApplicationData(mContext, tmpPath);
                        }
                    }).start();
                }
                // Blanks the portal and network fields kept in the BookInit singleton so that the
                // next login starts with no portal selected.
                PreferenceUtils.clearAllPreference(mContext);
                BookInit.getInstance().setPortalId("");
                BookInit.getInstance().setPortalName("");
                BookInit.getInstance().setEmi_network_id("");
                BookInit.getInstance().setMx_appid("");
                BookInit.getInstance().setNetwork_name("");
                BookInit.getInstance().setNetwork_code("");
                // The "finish" action and the clear=true extra are what ClientTabActivity receives
                // to handle the logout.
                Intent i = new Intent(mContext, ClientTabActivity.class);
                i.setAction("finish");//finish,自己随便命名
                i.putExtra("clear",true);
                // NEW_TASK is required because mContext may not be an Activity; CLEAR_TOP removes
                // any activities above an existing ClientTabActivity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(i);
            }
        });
    }

    /**
     * Posts a plain notification with the push title when is_need_alert is 1; otherwise does
     * nothing.
     */
    public void  TodoBusinessAlert(String pushid, int isreceipt)
    {
        if( this.mReceiverBean != null && !this.mReceiverBean.equals("")){
            if( this.mReceiverBean.is_need_alert == 1){
                showNotification("", "", this.mReceiverBean.push_title, 0, 0, null);
            }
        }
    }

    public void  HurryTodoBusinessAlert(String pushid, int isreceipt)
    {
        if( this.mReceiverBean != null && !this.mReceiverBean.equals(""))
        {
            if( this.mReceiverBean.is_need_alert == 1){
                showNotification("", "", this.mReceiverBean.push_title, 0, 0, null);
            }
        }
    }

    /**
     * 待确定日程
     */
    public void  ToConfirmScheduleAlert(String pushid, int isreceipt)
    {
        // Builds a notification that opens the schedule detail for the pushed appId and schId,
        // with flag "1", and posts it under tag 200.
        AppliationCenterDao appInfoDao = new AppliationCenterDao(mContext);
        PendingIntent pendingIntent = null;
        if( this.mReceiverBean != null && !this.mReceiverBean.equals(""))
        {
            AppInfo appInfo = appInfoDao.getAppInfo(this.mReceiverBean.mPush.getString("appId"));
            Intent activityIntent = null;
            Map<String, Object> hashMap = new HashMap<String, Object>();
            ClentAppUnit nClentAppUnit = ClentAppUnit.getInstance(mContext);
            // SCHEDULEDETAIL is overwritten on every push, but SCHEDULE is filled only the first
            // time, while its mAppInfo is still null.
            ApplicationAllEnum.SCHEDULEDETAIL.mAppInfo = appInfo;
            if (ApplicationAllEnum.SCHEDULE.mAppInfo == null) {
                ApplicationAllEnum.SCHEDULE.appId = appInfo.getApp_id() + "";
                ApplicationAllEnum.SCHEDULE.mAppInfo = appInfo;
            }
            hashMap.put("user_id", OAConText.getInstance(mContext).UserID);
            hashMap.put("app_id", this.mReceiverBean.mPush.getString("appId"));
            hashMap.put("sch_id", this.mReceiverBean.mPush.getString("schId"));
            hashMap.put("title", this.mReceiverBean.mPush.getString("title"));
            hashMap.put("flag", "1");

            try {
                // If the app cannot be resolved, NotApplicationException is logged and
                // pendingIntent stays null, so the notification is still posted, with a null
                // content intent.
                activityIntent = nClentAppUnit.getActivity(ApplicationAllEnum.SCHEDULEDETAIL, hashMap);
                // With request code 0 and FLAG_UPDATE_CURRENT, a later PendingIntent for an equal
                // Intent replaces the extras of the earlier one instead of creating a new one.
                pendingIntent = PendingIntent.getActivity(mContext, 0, activityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (NotApplicationException e) {
                Log.e(getClass().getName(), e.getMessage());
            }

           showNotification(this.mReceiverBean.push_title, "日程确认提醒", this.mReceiverBean.mPush.getString("title"), 0, 200, pendingIntent);
        }
    }

    /**
     * 日程创建提醒
     */
    public void  ScheduleSetupAlert(String pushid, int isreceipt)
    {
        AppliationCenterDao appInfoDao = new AppliationCenterDao(mContext);
        PendingIntent pendingIntent = null;
        if( this.mReceiverBean != null && !this.mReceiverBean.equals("")){
            // push_info holds the schedule as JSON; a null parse result skips both the alarm and
            // the notification.
            ScheduleDetailBean  scheduleDetailBean  = JSONObject.parseObject(this.mReceiverBean.push_info, ScheduleDetailBean.class);
            if(scheduleDetailBean != null){
                //添加通知
                if(scheduleDetailBean.participation.contains(OAConText.getInstance(mContext).UserID)){
                    long longtime = 0;
                    SimpleDateFormat dateformat = null;
                    // A begin time of exactly 18 characters selects the pattern with seconds; any
                    // other length, such as a 16-character value without seconds, uses the minute
                    // pattern.
                    if(scheduleDetailBean.schBeginTime.length() == 18){
                        dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    }else{
                        dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    }
                    try {
                        longtime = dateformat.parse(scheduleDetailBean.schBeginTime).getTime();

                        // Alarm time = begin time minus (firstRemind - 1) × 5 minutes. For
                        // example, firstRemind "3" gives (3-1)×5×60×1000 = 600000 ms, ten minutes
                        // early, and "1" fires at the begin time. A parse failure is printed and
                        // no alarm is set.
                        ScheduleUtils.setAlarmTimeFromNotifycation(mContext,longtime-(Integer.parseInt(scheduleDetailBean.firstRemind)-1)*5*60*1000,scheduleDetailBean.appId,scheduleDetailBean.schId,scheduleDetailBean.schTitle,scheduleDetailBean.firstRemind,this.mReceiverBean.push_title);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Same detail-intent construction as ToConfirmScheduleAlert, including the
                // one-time SCHEDULE fill.
                AppInfo appInfo = appInfoDao.getAppInfo(this.mReceiverBean.mPush.getString("appId"));
                Intent activityIntent = null;
                Map<String, Object> hashMap = new HashMap<String, Object>();
                ClentAppUnit nClentAppUnit = ClentAppUnit.getInstance(mContext);
                ApplicationAllEnum.SCHEDULEDETAIL.mAppInfo = appInfo;
                if (ApplicationAllEnum.SCHEDULE.mAppInfo == null) {
                    ApplicationAllEnum.SCHEDULE.appId = appInfo.getApp_id() + "";
                    ApplicationAllEnum.SCHEDULE.mAppInfo = appInfo;
                }
                hashMap.put("user_id", OAConText.getInstance(mContext).UserID);
                hashMap.put("app_id", this.mReceiverBean.mPush.getString("appId"));
                hashMap.put("sch_id", this.mReceiverBean.mPush.getString("schId"));
                hashMap.put("title", this.mReceiverBean.mPush.getString("title"));
                hashMap.put("flag", "1");
                try {
                    activityIntent = nClentAppUnit.getActivity(ApplicationAllEnum.SCHEDULEDETAIL, hashMap);
                    pendingIntent = PendingIntent.getActivity(mContext, 0, activityIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } catch (NotApplicationException e) {
                    Log.e(getClass().getName(), e.getMessage());
                }
                // Tag 201 keeps setup notices apart from confirm (200) and update (202) notices.
                showNotification(this.mReceiverBean.push_title, "日程成立提醒", this.mReceiverBean.mPush.getString("title"), 0, 201, pendingIntent);
            }
        }
    }

    /**
     * 日程更改提醒
     */
    public void  ScheduleUpdateAlert(String pushid, int isreceipt)
    {
        AppliationCenterDao appInfoDao = new AppliationCenterDao(mContext);
        PendingIntent pendingIntent = null;
        if( this.mReceiverBean != null && !this.mReceiverBean.equals(""))
        {
            // Unlike the setup handler, a null parse result skips only the alarm; the notification
            // is still built and posted.
            ScheduleDetailBean  scheduleDetailBean  = JSONObject.parseObject(this.mReceiverBean.push_info, ScheduleDetailBean.class);
            //修改通知
            if(scheduleDetailBean != null && scheduleDetailBean.participation.contains(OAConText.getInstance(mContext).UserID)){
                long longtime = 0;
                SimpleDateFormat dateformat = null;
                if(scheduleDetailBean.schBeginTime.length() == 18){
                    dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }else{
                    dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                }
                try {
                    longtime = dateformat.parse(scheduleDetailBean.schBeginTime).getTime();
                    // Same offset formula as the setup handler, so an updated begin time or
                    // firstRemind moves the alarm.
                    ScheduleUtils.setAlarmTimeFromNotifycation(mContext,longtime-(Integer.parseInt(scheduleDetailBean.firstRemind)-1)*5*60*1000,scheduleDetailBean.appId,scheduleDetailBean.schId,scheduleDetailBean.schTitle,scheduleDetailBean.firstRemind,this.mReceiverBean.push_title);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            AppInfo appInfo = appInfoDao.getAppInfo(this.mReceiverBean.mPush.getString("appId"));
            Intent activityIntent = null;
            Map<String, Object> hashMap = new HashMap<String, Object>();
            ClentAppUnit nClentAppUnit = ClentAppUnit.getInstance(mContext);
            ApplicationAllEnum.SCHEDULEDETAIL.mAppInfo = appInfo;
            if (ApplicationAllEnum.SCHEDULE.mAppInfo == null)
            {
                ApplicationAllEnum.SCHEDULE.appId = appInfo.getApp_id() + "";
                ApplicationAllEnum.SCHEDULE.mAppInfo = appInfo;
            }
            hashMap.put("user_id", OAConText.getInstance(mContext).UserID);
            hashMap.put("app_id", this.mReceiverBean.mPush.getString("appId"));
            hashMap.put("sch_id", this.mReceiverBean.mPush.getString("schId"));
            hashMap.put("title", this.mReceiverBean.mPush.getString("title"));
            hashMap.put("flag", "1");

            try {
                activityIntent = nClentAppUnit.getActivity(ApplicationAllEnum.SCHEDULEDETAIL, hashMap);
                pendingIntent = PendingIntent.getActivity(mContext, 0, activityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (NotApplicationException e) {
                Log.e(getClass().getName(), e.getMessage());
            }
            // Posted under tag 202 with the title taken from the push JSON.
            showNotification(this.mReceiverBean.push_title, "日程修改提醒", this.mReceiverBean.mPush.getString("title"), 0, 202, pendingIntent);
        }
    }

    /**
     * OA自适应表单推送
     * @param mReceiverBean
     */
    public void  OAflowFormPushInfo(ReceiverBean mReceiverBean)
    {
        AppliationCenterDao appInfoDao = new AppliationCenterDao(mContext);
        PendingIntent pendingIntent = null;
        // Without an app_code no Intent is built, and the notification below is still posted with
        // a null pendingIntent.
        if( mReceiverBean != null && mReceiverBean.mPush.getString("app_code")!=null)
        {
            AppInfo appInfo = appInfoDao.getAppInfoByAppCode(mReceiverBean.mPush.getString("app_code"));
            Intent activityIntent = null;
            Map<String, Object> hashMap = new HashMap<String, Object>();
            ClentAppUnit nClentAppUnit = ClentAppUnit.getInstance(mContext);
            ApplicationAllEnum.DBXQ.mAppInfo = appInfo;

            // DB is filled only when it is still empty and the lookup found an app; DBXQ is
            // assigned even when appInfo is null.
            if (ApplicationAllEnum.DB.mAppInfo == null && appInfo != null) {
                ApplicationAllEnum.DB.appId = appInfo.getApp_id() + "";
                ApplicationAllEnum.DB.mAppInfo = appInfo;
            }

            hashMap.put("DocId", mReceiverBean.mPush.getString("DocId"));
            // Falls back to workid when DocId is null or empty; for example, {"workid":"42"} with
            // no DocId sends DocId "42".
            if (TextUtils.isEmpty(mReceiverBean.mPush.getString("DocId"))) {
                hashMap.put("DocId", mReceiverBean.mPush.getString("workid"));
            }
            hashMap.put("DocType", mReceiverBean.mPush.getString("DocType"));
            hashMap.put("DocTitle", mReceiverBean.mPush.getString("title"));
            hashMap.put("Kind", mReceiverBean.mPush.getString("Kind"));
            hashMap.put("app_id", mReceiverBean.mPush.getString("app_id"));
            hashMap.put("flowId", mReceiverBean.mPush.getString("workFlowId"));
            hashMap.put("IconId", mReceiverBean.mPush.getString("IconId"));
            hashMap.put("TodoFlag", "0");
            try {
                activityIntent = nClentAppUnit.getActivity(ApplicationAllEnum.DBXQ, hashMap);
                pendingIntent = PendingIntent.getActivity(mContext, 0, activityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (NotApplicationException e) {
                Log.e(getClass().getName(), e.getMessage());
            }
        }
        // Runs outside the if-block, so it is posted whether or not an Intent was built.
        showNotification(mReceiverBean.push_title, "您有待办事项", mReceiverBean.mPush.getString("title"), 0, 104, pendingIntent);
    }
    /**
     * OA自适应表单
     * @param mReceiverBean
     */
    public void  completePushInfoWebViewWorkFlow(ReceiverBean mReceiverBean)
    {
        AppliationCenterDao appInfoDao = new AppliationCenterDao(mContext);
        PendingIntent pendingIntent = null;
        if( mReceiverBean != null && mReceiverBean.mPush.getString("appCode")!=null)
        {
            // Looks the app up among all apps by appCode (note the camelCase key here, unlike
            // app_code in the other form handlers).
            AppInfo appInfo = appInfoDao.getAppInfoByAppCodeFromAll(mReceiverBean.mPush.getString("appCode"));
            Intent activityIntent = null;
            Map<String, Object> hashMap = new HashMap<String, Object>();
            if(appInfo!=null){
                if(appInfo.getmAppVersion()!=null) {
                    if (appInfo.getmAppVersion().getAppVersionConfigArrayList() != null) {
                        // 构造出url参数数据
                        for (AppVersionConfig appVersionCinfig : appInfo.getmAppVersion().getAppVersionConfigArrayList()) {
                            if(!hashMap.containsKey(appVersionCinfig.getConfig_code())){
                                hashMap.put(appVersionCinfig.getConfig_code(), appVersionCinfig.getConfig_value());
                            }
                        }
                    }
                }
            }
            try {
                // The keys set here are put after the config values, so they overwrite any config
                // entry with the same name, such as "url".
                hashMap.put("url", (String) mReceiverBean.mPush.get("detailUrl"));
                hashMap.put("is_next_page", "1");
                hashMap.put("native_title_is_showing", "1");
                hashMap.put("com_active_next_navigation_show", "0");
                activityIntent = HTActivityUnit.getSwitchActivity(mContext, InitWebView.class, hashMap);
                // A null appInfo throws here; the catch logs the error and pendingIntent stays
                // null.
                activityIntent.putExtra("app_id",appInfo.getApp_id());
                // Post-increment: the PendingIntent uses the current alertCount as its request
                // code, and the count then rises by one. Each notification therefore keeps its own
                // URL instead of sharing request code 0, and showNotification uses the new count.
                pendingIntent = PendingIntent.getActivity(mContext,  LorravanApplication.alertCount++, activityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Exception e) {
                Log.e(getClass().getName(), e.getMessage());
            }
        }
        // Passes push_title as both the ticker and the title, under tag 104.
        showNotification(mReceiverBean.push_title, mReceiverBean.push_title, mReceiverBean.mPush.getString("title"), 0, 104, pendingIntent);
    }
    /**
     * 本地固化表单待办
     * @param mReceiverBean
     */
    public void  completePushInfoWorkFlowList(ReceiverBean mReceiverBean)
    {
        AppliationCenterDao appInfoDao = new AppliationCenterDao(mContext);
        PendingIntent pendingIntent = null;
        if(mReceiverBean!=null&&mReceiverBean.mPush.getString("app_code")!=null)
        {
            AppInfo appInfo = appInfoDao.getAppInfoByAppCode(mReceiverBean.mPush.getString("app_code"));
            Intent activityIntent = null;
            Map<String, Object> hashMap = new HashMap<String, Object>();
            ClentAppUnit nClentAppUnit = ClentAppUnit.getInstance(mContext);
            // Unlike the other handlers, DB.appId and DB.mAppInfo are overwritten on every push
            // and appInfo is not null-checked.
            ApplicationAllEnum.DB.appId = appInfo.getApp_id() + "";
            ApplicationAllEnum.DB.mAppInfo = appInfo;
            hashMap.put("Type", true);
            try {
                activityIntent = nClentAppUnit.getActivity(ApplicationAllEnum.DB, hashMap);
                pendingIntent = PendingIntent.getActivity(mContext, 0, activityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (NotApplicationException e) {
                Log.e(getClass().getName(), e.getMessage());
            }
        }
        showNotification(mReceiverBean.push_title, "您有待办事项", mReceiverBean.mPush.getString("title"), 0, 104, pendingIntent);
    }

    /**
     * 通用表单推送
     * @param mReceiverBean
     */
    public void commFormPushInfo(ReceiverBean mReceiverBean)
    {
        AppliationCenterDao appInfoDao = new AppliationCenterDao(mContext);
        PendingIntent pendingIntent = null;
        if( mReceiverBean != null && mReceiverBean.mPush.getString("app_id")!=null)
        {
            // Resolves the app by app_id for a general form; TYBDXQ is always reassigned and TYBD
            // is filled only while it is empty.
            AppInfo appInfo = appInfoDao.getAppInfo(mReceiverBean.mPush.getString("app_id"));
            Intent activityIntent = null;
            Map<String, Object> hashMap = new HashMap<String, Object>();
            ClentAppUnit nClentAppUnit = ClentAppUnit.getInstance(mContext);
            ApplicationAllEnum.TYBDXQ.mAppInfo = appInfo;
            if (ApplicationAllEnum.TYBD.mAppInfo == null) {
                ApplicationAllEnum.TYBD.appId = appInfo.getApp_id() + "";
                ApplicationAllEnum.TYBD.mAppInfo = appInfo;
            }

            hashMap.put("user_id", OAConText.getInstance(mContext).UserID);
            hashMap.put("app_id", mReceiverBean.mPush.getString("app_id"));
            hashMap.put("data_id", mReceiverBean.mPush.getString("data_id"));
            hashMap.put("form_id", mReceiverBean.mPush.getString("form_id"));
            hashMap.put("doc_title", mReceiverBean.mPush.getString("title"));
            hashMap.put("iconurl", mReceiverBean.mPush.getString("iconurl"));

            try {
                activityIntent = nClentAppUnit.getActivity(ApplicationAllEnum.TYBDXQ, hashMap);
                pendingIntent = PendingIntent.getActivity(mContext, 0, activityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (NotApplicationException e) {
                Log.e(getClass().getName(), e.getMessage());
            }
        }
        // Tag 105 separates general-form notices from the OA form tag 104.
        showNotification(mReceiverBean.push_title, "您有待办事项", mReceiverBean.mPush.getString("title"), 0, 105, pendingIntent);
    }

    /**
     * 信息提示
     * @param mReceiverBean
     */
    public void comAlertPushInfo(ReceiverBean mReceiverBean)
    {
        AppliationCenterDao appInfoDao = new AppliationCenterDao(mContext);
        PendingIntent pendingIntent = null;
        if(mReceiverBean!=null){
            Intent activityIntent = null;
            Map<String, Object> hashMap = new HashMap<String, Object>();
            ClentAppUnit nClentAppUnit = ClentAppUnit.getInstance(mContext);
            // No app lookup: the message-center target TXZX is opened with the user id, title and
            // source_type from the push.
            hashMap.put("user_id", OAConText.getInstance(mContext).UserID);
            hashMap.put("title", mReceiverBean.mPush.getString("title"));
            hashMap.put("source_type", mReceiverBean.mPush.getString("source_type"));

            try {
                activityIntent = nClentAppUnit.getActivity(ApplicationAllEnum.TXZX, hashMap);
                pendingIntent = PendingIntent.getActivity(mContext, 0, activityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (NotApplicationException e) {
                Log.e(getClass().getName(), e.getMessage());
            }
        }
        // Tag 106 is used only for message-center pushes.
        showNotification(mReceiverBean.push_title, "您有待办事项", mReceiverBean.mPush.getString("title"), 0, 106, pendingIntent);
    }


    @SuppressLint("InlinedApi")

    public void showNotification(String mInfo, String mTitle, String mMsg, int parti, int noti, PendingIntent desintent) {
        // A new NotificationUtils is built on each call, so its builder settings do not carry over
        // between notifications.
        NotificationUtils notificationUtils = new NotificationUtils(mContext);
        NotificationManager manager = notificationUtils.getManager();
        // Plays default sound, vibration and lights, auto-cancels when tapped, and alerts only
        // once; mMsg and mTitle supply the content, mInfo the ticker.
        Notification notify = notificationUtils.setContentIntent(desintent).setDefaults(Notification.DEFAULT_ALL).setTicker(mInfo).setFlags(Notification.FLAG_AUTO_CANCEL).setOnlyAlertOnce(true).getNotification(mMsg, mTitle, R.drawable.ic_launcher);
        // The notification is tagged with noti and numbered with LorravanApplication.alertCount;
        // parti is not read. A later post of the same noti while the count is unchanged replaces
        // the earlier notification.
        manager.notify(String.valueOf(noti), LorravanApplication.alertCount, notify);
    }

    /**
     * Keeps the last parsed upgrade response; an empty response leaves any earlier value in place,
     * so the same info can be shown again.
     */
    public EmpmAppUpgradeInfo upgradeInfos = null;
    @Override
    public void success(String requestResult, int businessType, String scrollTag) {
        // Only responses tagged "upgrade", sent by NeedUpdateAppVersion, are handled; other tags
        // are ignored.
        if (scrollTag.equals("upgrade")) {
            if (requestResult != null && !"".equals(requestResult.trim())) {
                upgradeInfos = JSONObject.parseObject(requestResult, EmpmAppUpgradeInfo.class);
            }
            // A parsed response with no result object shows no dialog and does not set
            // isVersionUpdate.
            if (upgradeInfos != null && upgradeInfos.result != null) {
                UpdateServiceHanle mUpdateServiceHanle = new UpdateServiceHanle(mContext);
                LorravanApplication.isVersionUpdate = true;
                mUpdateServiceHanle.showDialog(upgradeInfos.result);
            }
        }
    }

    /**
     * Failure, no-network and progress callbacks are empty, so a failed version check shows
     * nothing.
     */
    @Override
    public void fail(String failResult, int businessType, String scrollTag) {

    }

    @Override
    public void notNetwork() {

    }

    @Override
    public void callbackMainUI(String resultCode) {

    }

    @Override
    public void onSuccess(int requestTypeId, Object data) {
    }

    @Override
    public void onFail(int requestTypeId, int msgResultCode, String msg, Object data) {

    }

    @Override
    public void setProgressbar(String state) {

    }

    /**
     * Resets broadcast state, the last sync time, the cached org users and bitmaps, then hands the
     * upgrade info to SmartUpgradeHelper to start the update.
     */
    public void ForceUpgradeAppVersion(AppUpgradeInfo info){
        BookInit.getInstance().setBoradCast(false);
        PreferenceUtils.saveLastTime("1999-01-01 00:00:00");
        BookInit.getInstance().setOrgUser(null);
        BookInit.getInstance().bitmapClean();
        SmartUpgradeHelper helper = new SmartUpgradeHelper(mContext,info);
        helper.startUpdate(mContext);
    }
    /**
     * Sends a read receipt for the push, pairing its id with the user id stored under UserID.
     */
    public void ReceiptMessage(String pushid){
        SecuritySharedPreference spfNew1 = new SecuritySharedPreference(mContext, "system_preference", Context.MODE_PRIVATE);
        // If no user id is stored, the default empty string is sent as user_id.
        final String userid = spfNew1.getString("UserID", "");
        receiptpushmodel nReceiptpushmodel = new receiptpushmodel(this);
        RequestReceiptBean mRequestReceiptBean = new RequestReceiptBean();
        mRequestReceiptBean.push_id = pushid;
        mRequestReceiptBean.user_id = userid;
        // Request type 0 is passed straight to the receipt model, which was created with this
        // instance as its callback.
        nReceiptpushmodel.getDataFromServerByType(0,mRequestReceiptBean);
    }

    @Override
    public void sysUserSuccess(boolean isSysUser) {
        Intent ii = new Intent(mContext, ClientTabActivity.class);
        ii.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(ii);
        ConfigStyleUtil.changeTextSize(mContext, false, new ConfigStyleUtil.FinishPortalSwitch() {
            @Override
            public void finishPortalSwitchActivity() {

            }
        });
    }
}
