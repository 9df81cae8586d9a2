/*
 * Broadcast receiver plus static helpers that keep PushConnectService running. onReceive drops
 * broadcasts until the database is ready and a user token is stored, then runs
 * checkAndRestartService, which JobSchedulerService also calls. That method uses network state,
 * MQTT readiness, whether the service runs, the age of the last stored ping check and the saved
 * connection status. From these it starts the service, starts it with a flag, asks it to finish,
 * or kills its process. stopService asks the service to finish by broadcast and kills its process
 * 200 ms later if it still runs.
 */
package com.welbefen.kit.internal.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.push.MXMQTTClient;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Timer;
import java.util.TimerTask;

public class PushReceiver extends BroadcastReceiver
{

    /**
     * Action of the one-shot alarm built by startServiceAlarm; onReceive only logs when it
     * arrives.
     */
    public final static String MXKIT_PUSH_LAUNCH_WAKEUP_ALARM = "com.welbefen.kit.push.service.weakup.alarm";
    private String TAG = "PushReceiver";

    @Override
    public void onReceive( Context context, Intent intent )
    {
        MXLog.log( "mxalive", "[PushReceiver] [onReceive]  action {}" , intent.getAction() );

        // Both guards return before any service start, so nothing is restarted while the database
        // is not ready or no user token is stored.
        if ( !WBSysUtils.dbReday() )
        {
            Log.i( TAG , "WBSysUtils db notReday!" );
            return;
        }

        if ( !isCurrentUserExist( context ) )
        {
            MXLog.log( "mxalive", "[PushReceiver]CurrentUser not Exist!" );
            Log.i( TAG , "currentUser not exist  RETURN!" );
            return;
        }

        checkAndRestartService( context );

        if ( intent.getAction().equals( MXKIT_PUSH_LAUNCH_WAKEUP_ALARM ) )
            Log.i( TAG , "start another alarm in 60s" );
    }

    public static void checkAndRestartService( final Context context )
    {
        // Nothing is started without network or before the MQTT client allows a connect; the
        // running state is examined only after both checks pass.
        if ( !WBSysUtils.isNetworkConnected( context ) )
        {
            return;
        }
        if ( !MXMQTTClient.isReadyToMqttConnect( context ) )
        {
            MXLog.log( "mxalive", "[PushReceiver] [checkAndRestartService]  FromLastSeen Not Finished!" );
            return;
        }
        final boolean isServiceExist = PushUtil.isServiceRunning( context , PushConnectService.class );

        MXLog.log( "mxalive", "[PushReceiver] [checkAndRestartService]  isServiceExist: {}" , isServiceExist );
        if ( isServiceExist )
        {
            final long lastMQTTPingCheckTimestamp = MXPreferenceEngine.getInstance( context )
                    .getMQTTPingCheckTimestamp();
            // Age of the last stored ping check, e.g. now minus stored = 150000 ms, which exceeds
            // 120000 ms (2 minutes) and sets lastMQTTPingNotActive.
            long timeFromLastMQTTPing = System.currentTimeMillis() - lastMQTTPingCheckTimestamp;
            MXLog.log( "mxalive", "[PushReceiver] [checkAndRestartService]  timeFromLastMQTTPing {}" ,
                    timeFromLastMQTTPing );
            boolean lastMQTTPingNotActive = timeFromLastMQTTPing > 120000 ? true : false;

            final boolean isMqttConnectedLost = isMqttConnectedLost( context );

            // With a running service and a ping check 120000 ms old or newer, nothing is done.
            if ( lastMQTTPingNotActive )
            {
                MXLog.log( "mxalive",
                        "[PushReceiver] [checkAndRestartService]  lastMQTTPingNotActive is{} and restart service " ,
                        lastMQTTPingNotActive );
                // A lost connection gets a plain start; otherwise the start is made with the true
                // flag.
                if ( isMqttConnectedLost )
                {
                    PushConnectService.startService( context );
                }
                else
                {
                    PushConnectService.startService( context , true );
                }

                // Past 300000 ms (5 minutes) and up to 600000 ms (10 minutes), after the start request
                // above, the push side is also sent the package-scoped ".finish" broadcast.
                if ( timeFromLastMQTTPing > 300000 && timeFromLastMQTTPing <= 600000 )
                {
                    Intent intent = new Intent( context.getPackageName() + ".finish" );
                    context.sendBroadcast( intent );
                }
                else if ( timeFromLastMQTTPing > 600000 )
                {
                    try
                    {
                        android.os.Process.killProcess(
                                PushUtil.getPushServicePid( context , PushConnectService.class ) );
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Between 120000 and 300000 ms, e.g. 200000 ms, the start request above is
                    // issued a second time with the same lost or not-lost choice.
                    MXLog.log( "mxpush",
                            "[PR] [checkAndRestartService]  isMqttConnectedLost is{} and restart service " ,
                            isMqttConnectedLost );
                    if ( isMqttConnectedLost )
                    {
                        PushConnectService.startService( context );
                    }
                    else
                    {
                        PushConnectService.startService( context , true );
                    }
                }
            }
        }
        else
        {
            // No PushConnectService of this package is running, so it is started plainly whatever
            // the ping age or status.
            MXLog.log( "mxalive", "[PushReceiver]Service not exist anymore, try launch MXPushService!!" );
            PushConnectService.startService( context );
        }
    }

    /**
     * Schedules one non-repeating wake-up broadcast to this receiver 60000 ms of elapsed realtime
     * from now. Setting an alarm for a matching PendingIntent replaces the earlier one.
     */
    private void startServiceAlarm( Context context )
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        Intent intent = new Intent( context , PushReceiver.class );
        intent.setAction( MXKIT_PUSH_LAUNCH_WAKEUP_ALARM );
        PendingIntent alarmIntent = PendingIntent.getBroadcast( context , 0 , intent , 0 );
        alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP , SystemClock.elapsedRealtime() + 1 * 60 * 1000 ,
                alarmIntent );
    }

    /**
     * A stored UserToken counts as a current user; null means none.
     */
    private boolean isCurrentUserExist( Context context )
    {
        UserToken token = null;
        MXPreferenceEngine preference = MXPreferenceEngine.getInstance( context );
        token = preference.getUserToken();
        return token != null;
    }

    /**
     * CONNECTED and PING_SUCCESS give false, LOST and PING_FAIL give true, and any other saved
     * value also gives false.
     */
    private static boolean isMqttConnectedLost( Context context )
    {
        final int lastMqttStatus = MXSharePreferenceEngine.getMqttConnectStatus( context );
        MXLog.log( "mxalive", "[PushReceiver][isMqttConnectedLost]lastMqttStatus is {} " , lastMqttStatus );
        if ( lastMqttStatus == Constant.LastMqttStatus.CONNECTED )
        {
            return false;
        }
        else if ( lastMqttStatus == Constant.LastMqttStatus.PING_SUCCESS )
        {
            return false;
        }
        else if ( lastMqttStatus == Constant.LastMqttStatus.LOST )
        {
            return true;
        }
        else if ( lastMqttStatus == Constant.LastMqttStatus.PING_FAIL )
        {
            return true;
        }
        return false;
    }

    /**
     * Class-level synchronized serializes the check and the broadcast; the kill runs later on the
     * timer thread, outside the lock.
     */
    public synchronized static void stopService( final Context context )
    {
        MXLog.log( "mxpush", "[PR] [stopService]" );
        boolean isServiceExist = PushUtil.isServiceRunning( context , PushConnectService.class );
        if ( isServiceExist )
        {
            MXLog.log( "mxpush", "[PR] [stopService]isServiceExist : {}" , isServiceExist );
            // The service is first asked to finish through the package-scoped ".MX_MQTT_FINISH" broadcast.
            Intent intent = new Intent( context.getPackageName() + ".MX_MQTT_FINISH" );
            context.sendBroadcast( intent );

            // A new daemon Timer per call, so its thread does not keep the process alive. The task
            // runs once, 200 ms later, and kills the process only if the service is still listed
            // after the finish broadcast.
            Timer timer = new Timer( true );
            timer.schedule( new TimerTask()
            {
                public void run()
                {
                    boolean isServiceExist = PushUtil
                            .isServiceRunning( context , PushConnectService.class );
                    MXLog.log( "mxpush", "[PR] [stopService]  isServiceExist {}" , isServiceExist );
                    if ( !isServiceExist )
                    {
                        return;
                    }
                    else
                    {
                        try
                        {
                            final int pushServicePid = PushUtil.getPushServicePid( context ,
                                    PushConnectService.class );
                            MXLog.log( "mxpush", "[PR] [stopService]  pushServicePid {}" , pushServicePid );
                            // -1 is getPushServicePid's not-found value, so only a pid actually
                            // found is killed.
                            if ( pushServicePid != -1 )
                            {
                                android.os.Process.killProcess( pushServicePid );
                            }
                        }
                        catch ( Exception e )
                        {
                            MXLog.log( "mxpush", "[PR] [stopService]  killProcess fail exception is{}" , e );
                            e.printStackTrace();
                        }
                    }
                }
            } , 200 );
        }
    }
}
