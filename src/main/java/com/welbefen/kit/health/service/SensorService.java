/*
 * Runs in the background to feed sensor events into the step handlers and manage periodic work.
 * onStartCommand registers the service as a listener on either the step counter or the
 * accelerometer. It then starts a timer and registers a finish receiver. onSensorChanged routes
 * each event by sensor type to the HandleSCData or HandleALMTData singleton, which update the
 * per-user "health_sp_today_step" entry that upLoadStep later reads. The timer and scheduled task
 * share the static scheduleTimer, which each start replaces. onDestroy undoes the listener,
 * receiver and timer.
 */
package com.welbefen.kit.health.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.health.sensor.HandleALMTData;
import com.welbefen.kit.health.sensor.HandleSCData;
import com.welbefen.kit.health.utils.DateUtils;
import com.welbefen.kit.health.utils.SpUtils;
import com.welbefen.kit.health.utils.StringUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

/**
 * Background step service: from KitKat on it uses the step counter when the device has one,
 * otherwise the accelerometer. It uploads today's count every hour and stops itself once the
 * install flag is false.
 */
public class SensorService extends Service implements SensorEventListener {

    /**
     * 3,600,000 ms, the period of the upload and install check.
     */
    private static final int TIME = 3600 * 1000;// 每小时向服务器上报一次数据

    /**
     * Static, so a repeated start cancels the earlier timer instead of stacking a second one.
     */
    private static Timer scheduleTimer;

    /**
     * Five of these give 300,000,000 µs, a maximum report latency of five minutes that lets the
     * hardware batch step-counter events.
     */
    private static final int MICROSECONDS_IN_ONE_MINUTE = 60000000; // 1分钟对应的微秒

    private SensorManager sensorManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here so it is ready before any onStartCommand or onDestroy uses it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service; the proxy port is then left
        // unchanged.
        int proxy_port = intent != null ? intent.getIntExtra("proxy_port", -1) : -1;
        if (proxy_port != -1)
            MXKit.getInstance().setProxyPort(proxy_port);
        String time = DateUtils.getCurDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        MXLog.log("pedometer", "time:====" + time + "========SensorService [onStartCommand] ");
        // The step counter sensor type exists only from KitKat on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //使用传统的加速计传感器
            Sensor sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
        } else {
            //如果当前机型支持计步传感，使用计步传感；反之使用加速计传感
            if (isSupportStepCountSensor(this) && sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null) {
                //如果当前机型有计步传感
                Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                //注册传感监听
                sensorManager.registerListener(this, detectorSensor, SensorManager.SENSOR_DELAY_NORMAL, 5 * MICROSECONDS_IN_ONE_MINUTE);
            } else {
                //如果当前机型不支持计步传感
                Sensor sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
        //安排定时上传步数
        scheduleUploadStep();
        registReceiver();
        // Each start also reschedules the timer, so the first upload and check run again
        // immediately.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        // Step-counter events go through the cumulative-delta handler; accelerometer events go
        // through peak detection.
        if (type == Sensor.TYPE_STEP_COUNTER) {
            //计步传感会返回从系统启动后的步数，所以就需要把这个数字和本地存的当日历史步数相加计算
            HandleSCData.getInstance().judgeStep(event.values[0], this);
        } else if (type == Sensor.TYPE_ACCELEROMETER) {
            //加速计传感不返回步数，就需要根据简单的加速计算去判断和计步
            float[] values = event.values;
            HandleALMTData.getInstance().judgeStep(values, this);
        }
    }

    /**
     * 安排步数的上传
     */
    private void scheduleUploadStep() {
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
            scheduleTimer = null;
        }
        scheduleTimer = new Timer();
        // A delay of 0 runs the first upload and install check at once, then every hour on the
        // Timer's own thread.
        scheduleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //步数的定时结算
                upLoadStep();
                //安装情况的定时检查
                checkAppInstall();
            }
        }, 0, TIME);
    }

    /**
     * 上传步数
     */
    private void upLoadStep() {
        // Nothing is uploaded when there is no current user or the stored date is not today.
        MXAPI api = MXAPI.getInstance(this);
        MXCurrentUser currentUser = api.currentUser();
        if (currentUser != null) {
            int currentUserID = currentUser.getId();
            SpUtils spUtils = new SpUtils(this);
            String[] values = StringUtils.handleSpValue(spUtils.getString("health_sp_today_step" + currentUserID, StringUtils.getDefaultVal()));
            String date = values[0];
            if (!TextUtils.equals(date, DateUtils.getcurrentDay())) {
                MXLog.log("pedometer", "not today");
            } else {
                MXLog.log("pedometer", "Start upLoad steps to server,step count is " + values[1] + ",currentUserID is [" + currentUserID + "]" + "----loginName is [" + currentUser.getLoginName() + "]");
                if (TextUtils.equals(values[0], DateUtils.getcurrentDay())) {
                    final List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The step count is sent as the last path segment; the params list stays
                    // empty.
                    String requestUrl = "/api/app/running_man/step/" + values[1];
                    MXHttpRequestInfo requstInfo = new MXHttpRequestInfo();
                    requstInfo.setMethod("POST");
                    requstInfo.setRequestUrl(requestUrl);
                    requstInfo.setParams(params);
                    requstInfo.setHeaders(null);
                    requstInfo.setFileUrls(null);
                    requstInfo.setSilent(true);
                    // Results are only logged; a failed upload is not retried until the next
                    // hourly run.
                    MXAPI.getInstance(this).invokeRequest(requstInfo, new MXRequestCallBack(this) {
                        @Override
                        public void onSuccess(String result) {
                            MXLog.log("pedometer", " upLoad success [" + currentUser.getLoginName() + "]");
                        }

                        @Override
                        public void onFailure(MXError error) {
                            MXLog.log("pedometer", " upLoad failure");
                        }
                    });
                }

            }
        }
    }

    /**
     * 判断当前系统是否有计步传感
     */
    private boolean isSupportStepCountSensor(Context context) {
        // Returns true if either a step counter or a step detector is present.
        SensorManager sensorManager = (SensorManager) context.getSystemService(SENSOR_SERVICE);
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (countSensor != null || detectorSensor != null) {
            return true;
        }
        return false;
    }

    /**
     * 定时检查安装情况
     */
    private void checkAppInstall() {
        MXAPI api = MXAPI.getInstance(this);
        MXCurrentUser currentUser = api.currentUser();
        int currentUserID = 0;
        if (currentUser != null)
            currentUserID = currentUser.getId();
        SpUtils spUtils = new SpUtils(this);
        // A missing flag reads as false, which also stops the service. With no current user the
        // flag for id 0 is read.
        boolean isInstall = spUtils.getBoolean("health_install" + currentUserID, false);
        if (!isInstall) {
            MXLog.log("pedometer", "=====[checkAppInstall]=====running_man is unInstall====================");
            // stopSelf leads to onDestroy, which cancels the timer and unregisters the sensors.
            stopSelf();
        } else {
            MXLog.log("pedometer", "=====[checkAppInstall]=====running_man is install====================");
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Listens for the "<package>.finish" action; it stops sensor input and kills the process that
     * hosts this service, found by getPushServicePid.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //收到结束广播时停止传感监听并结束服务进程
            if ((context.getPackageName() + ".finish").equals(intent.getAction())) {
                MXLog.log("pedometer", "[SensorService] [BroadcastReceiver]stopSelf!");
                sensorManager.unregisterListener(SensorService.this);
                android.os.Process.killProcess(getPushServicePid(context, SensorService.class));

            }
        }
    };

    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".finish");
        // Only senders holding the permission from MXKit can deliver the finish broadcast.
        registerReceiver(receiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);
    }

    /* 当服务销毁时，注销传感 */
    @Override
    public void onDestroy() {
        super.onDestroy();
        String time = DateUtils.getCurDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        MXLog.log("pedometer", "time:====" + time + "========SensorService [onDestroy] ");
        // Unregisters the listener, the receiver and the timer that onStartCommand set up.
        sensorManager.unregisterListener(this);
        unregisterReceiver(receiver);
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
            scheduleTimer = null;
        }
    }

    /**
     * Finds the pid of the running service whose package and class match; returns -1 for a null
     * context or when no match is found.
     */
    private static int getPushServicePid(Context context, Class<SensorService> serviceClass) {
        if (context == null) {
            return -1;
        }
        final ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
            if (services != null && !services.isEmpty()) {
                for (ActivityManager.RunningServiceInfo service : services) {
                    final ComponentName component = service.service;
                    if (component != null && component.getPackageName().equals(context.getPackageName())
                            && serviceClass.getName().equals(component.getClassName())) {
                        return service.pid;
                    }
                }
            }
        }
        return -1;
    }


    /**
     * Ends the service by killing its process rather than through a normal stop, so onDestroy does
     * not run.
     */
    public static synchronized void stopService(final Context context) {
        MXLog.log("pedometer", "[SensorService] [BroadcastReceiver]stopSelf!");
        int pid = getPushServicePid(context, SensorService.class);
        // -1 表示服务未在运行，不能传给 killProcess
        if (pid != -1) {
            android.os.Process.killProcess(pid);
        }

    }

}
