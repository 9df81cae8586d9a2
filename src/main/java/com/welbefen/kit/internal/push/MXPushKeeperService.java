/*
 * Sticky keep-alive service for the push connection. On creation it schedules a periodic wake-up:
 * a JobScheduler job on API 21+, otherwise a repeating alarm back to this service. Each start
 * command can post a foreground notification and forces PushConnectService's component enabled.
 * The job runs JobSchedulerService, which starts this service again with the alarm action, so the
 * two keep restarting each other. Task removal and destruction send an end-start intent back to
 * this service, and cancelJobAlarmSub undoes the schedule.
 */
package com.welbefen.kit.internal.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

public class MXPushKeeperService extends Service
{
    /**
     * One shared id serving as the job id, the alarm PendingIntent request code and the foreground
     * notification id; cancelJobAlarmSub cancels the job by this same value.
     */
    protected static final int HASH_CODE = 2;

    /**
     * Action strings that getActionIntent puts on an explicit intent to this class, one per
     * factory method below.
     */
    private static final String ACTION_START = "MXPushKeeperService.Action.Start";

    private static final String ACTION_ALARM = "MXPushKeeperService.Action.Alarm";

    private static final String ACTION_END_START = "MXPushKeeperService.Action.EndStart";

    /**
     * Per-instance flag so onCreate and onStartCommand schedule the wake-up only once per service
     * object; a new instance after a restart schedules again.
     */
    private boolean mIsAddAliveAlarm = false;

    /**
     * 1000 * 60 * 3 = 180000 ms (3 minutes), the job period on API 21 to 23 and the alarm interval
     * below API 21.
     */
    private static final int KEEP_ALIVE_INTERVAL = 1000 * 60 * 3;

    /**
     * Static so cancelJobAlarmSub, which has no service instance, can cancel the alarm; it stays
     * null unless addAliveAlarm took the pre-21 branch in this process.
     */
    private static PendingIntent pendingIntent;

    @Override
    public IBinder onBind( Intent intent )
    {
        // Started-only service; returning null means clients cannot bind.
        return null;
    }

    @Override
    public void onCreate()
    {
        MXLog.log( "mxalive", "[MXPushKeeperService][onCreate]。。。。。。。。。。。。。。。。。。。。。。。" );
        if ( !mIsAddAliveAlarm )
        {
            addAliveAlarm();
            mIsAddAliveAlarm = true;
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        MXLog.log( "mxalive", "[MXPushKeeperService][onStartCommand]" );
        // A START_STICKY restart delivers a null intent, so the action is read only when an intent
        // is present.
        if ( intent != null )
        {
            String action = intent.getAction();
            switch ( action )
            {
                case ACTION_START :

                    break;
                case ACTION_END_START :

                    break;
                case ACTION_ALARM :

                    break;
            }
        }

        // Normally already done in onCreate; this repeats the guarded call in case it was not.
        if ( !mIsAddAliveAlarm )
        {
            addAliveAlarm();
            mIsAddAliveAlarm = true;
        }

        // false is passed as the default, so the notification is posted unless the host app
        // configures mx_hide_push_keeper_notification as true.
        boolean mxHidePushKeeperNotification = ResourceUtil.getConfBoolean( this,
                "mx_hide_push_keeper_notification" , false );
        if ( !mxHidePushKeeperNotification )
        {
            // API 24 及以下
            if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.N )
            {
                NotificationCompat.Builder builder = new NotificationCompat.Builder( this );
                builder.setContentTitle( getString( R.string.mx_push_keep_notification_title ,
                        "\"" + getString( R.string.app_name ) + "\"" ) );
                builder.setContentText( getString( R.string.mx_push_keep_notification_msg ) );
                // Tapping the notification opens the system application-details settings screen
                // for this package.
                PendingIntent pendingIntent = PendingIntent.getActivity( this , 0 ,
                        new Intent().setAction( "android.settings.APPLICATION_DETAILS_SETTINGS" ).setData(
                                Uri.fromParts( "package" , getPackageName() , null ) ) ,
                                PendingIntent.FLAG_UPDATE_CURRENT );
                builder.setContentIntent( pendingIntent );
                // Android5.0以上要设置setSmallIcon为透明图, 这个icon需要另外定义
                boolean hasLollipop = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                // getIdentifier returns 0 when the host app defines no drawable of that name. The
                // small icon therefore falls back to the app icon, and the custom one is used only
                // on API 21+.
                int smallIconId = getResources().getIdentifier( "notification_small_icon" , "drawable" ,
                        getPackageName() );
                builder.setSmallIcon( smallIconId > 0 && hasLollipop ? smallIconId
                        : getApplicationInfo().icon );
                int largeIconId = getResources().getIdentifier( "ic_launcher" , "drawable" , getPackageName() );
                // Falls back to the kit's own launcher drawable when the host app has no
                // ic_launcher drawable.
                largeIconId = largeIconId > 0 ? largeIconId : R.drawable.mx_ic_launcher;
                builder.setLargeIcon( BitmapFactory.decodeResource( getResources() , largeIconId ) );
                startForeground( HASH_CODE , builder.build() ); // 开始前台服务
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
                {
                    try
                    {
                        // Starts the nested WatchDogNotificationService, which posts the same
                        // notification under the same id HASH_CODE and stops itself; any exception
                        // is only printed.
                        startService( new Intent( this , WatchDogNotificationService.class ) );
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 勿杀
        getPackageManager().setComponentEnabledSetting(
                new ComponentName( getPackageName() , PushConnectService.class.getName() ) ,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED , PackageManager.DONT_KILL_APP );
        // PushConnectService's component was just forced enabled, with DONT_KILL_APP so the change
        // does not kill the app process. START_STICKY asks the system to recreate this service
        // after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved( Intent rootIntent )
    {
        // Both task removal and onDestroy send an end-start intent to this service, which starts
        // it again.
        onEnd();
    }

    @Override
    public void onDestroy()
    {
        onEnd();
        super.onDestroy();
    }

    private void onEnd()
    {
        startService( getIntentEndStart( getApplicationContext() ) );
    }

    /**
     * Schedules a periodic wake-up: a {@link JobScheduler} job running {@link JobSchedulerService}
     * on API 21 and above, otherwise a repeating {@link AlarmManager} alarm.
     */
    private void addAliveAlarm()
    {
        MXLog.log( "mxalive", "[MXPushKeeperService][addAliveAlarm]" );
        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            // Scheduling with a job id already in use replaces the earlier job, so repeated calls
            // keep a single job.
            JobInfo.Builder builder = new JobInfo.Builder( HASH_CODE ,
                    new ComponentName( getApplication() , JobSchedulerService.class ) );
            builder.setPeriodic( KEEP_ALIVE_INTERVAL );
            if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
            {
                // On API 24+ the 3-minute period is replaced by the platform's minimum period and
                // flex.
                builder.setPeriodic( JobInfo.getMinPeriodMillis() , JobInfo.getMinFlexMillis() );
            }
            // A persisted job survives reboot; the platform requires RECEIVE_BOOT_COMPLETED for
            // that.
            builder.setPersisted( true );
            JobScheduler jobScheduler = (JobScheduler) getSystemService( Context.JOB_SCHEDULER_SERVICE );
            jobScheduler.schedule( builder.build() );
        }
        else
        {
            // The same request code, intent and FLAG_UPDATE_CURRENT give the same PendingIntent.
            // Cancelling it before setRepeating drops any earlier alarm, so one alarm remains:
            // first at now + 180000 ms, then every 180000 ms, waking the device.
            pendingIntent = PendingIntent.getService( this , HASH_CODE , getIntentAlarm( this ) ,
                    PendingIntent.FLAG_UPDATE_CURRENT );
            AlarmManager alarmManager = (AlarmManager) getSystemService( ALARM_SERVICE );
            alarmManager.cancel( pendingIntent );
            alarmManager.setRepeating( AlarmManager.RTC_WAKEUP , System.currentTimeMillis() + KEEP_ALIVE_INTERVAL ,
                    KEEP_ALIVE_INTERVAL , pendingIntent );
        }
    }

    /**
     * Explicit intents to this service that differ only in the action set by getActionIntent.
     */
    public static Intent getIntentStart( Context context )
    {
        return getActionIntent( context , ACTION_START );
    }

    public static Intent getIntentAlarm( Context context )
    {
        return getActionIntent( context , ACTION_ALARM );
    }

    public static Intent getIntentEndStart( Context context )
    {
        return getActionIntent( context , ACTION_END_START );
    }

    private static Intent getActionIntent( Context context, String action )
    {
        Intent intent = new Intent( context , MXPushKeeperService.class );
        intent.setAction( action );
        return intent;
    }

    /**
     * Static counterpart of addAliveAlarm. On API 21+ it cancels job HASH_CODE; below that it can
     * cancel only if addAliveAlarm already stored pendingIntent in this process.
     */
    public static void cancelJobAlarmSub( Context context )
    {
        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            JobScheduler mJobScheduler = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );
            mJobScheduler.cancel( HASH_CODE );
        }
        else
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService( ALARM_SERVICE );
            if ( null != pendingIntent )
            {
                alarmManager.cancel( pendingIntent );
            }
        }
    }

    /**
     * Helper service that builds the same notification as the keeper, puts itself in the
     * foreground under the same id HASH_CODE and then stops itself at once.
     */
    public static class WatchDogNotificationService extends Service
    {
        @Override
        public int onStartCommand( Intent intent, int flags, int startId )
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder( this );
            builder.setContentTitle( getString( R.string.mx_push_keep_notification_title ,
                    "\"" + getString( R.string.app_name ) + "\"" ) );
            builder.setContentText( getString( R.string.mx_push_keep_notification_msg ) );
            PendingIntent pendingIntent = PendingIntent.getActivity( this , 0 ,
                    new Intent().setAction( "android.settings.APPLICATION_DETAILS_SETTINGS" ).setData(
                            Uri.fromParts( "package" , getPackageName() , null ) ) ,
                            PendingIntent.FLAG_UPDATE_CURRENT );
            builder.setContentIntent( pendingIntent );
            // Android5.0以上要设置setSmallIcon为透明图, 这个icon需要另外定义
            boolean hasLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            int smallIconId = getResources().getIdentifier( "notification_small_icon" , "drawable" ,
                    getPackageName() );
            builder.setSmallIcon( smallIconId > 0 && hasLollipop ? smallIconId : getApplicationInfo().icon );
            int largeIconId = getResources().getIdentifier( "ic_launcher" , "drawable" , getPackageName() );
            largeIconId = largeIconId > 0 ? largeIconId : R.drawable.mx_ic_launcher;
            builder.setLargeIcon( BitmapFactory.decodeResource( getResources() , largeIconId ) );
            startForeground( HASH_CODE , builder.build() ); // 开始前台服务

            // stopSelf runs right after startForeground, so this service does no further work once
            // the notification is posted.
            stopSelf();
            return START_STICKY;

        }

        @Override
        public IBinder onBind( Intent intent )
        {
            return null;
        }
    }
}
