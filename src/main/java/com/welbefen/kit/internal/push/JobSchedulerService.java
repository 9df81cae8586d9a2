/*
 * Runs as the periodic job scheduled by MXPushKeeperService, and every job start, job stop or task
 * removal is routed into startMainService. startMainService broadcasts a wake-up and restarts the
 * keeper service. Once the network is up and the MQTT client reports it may connect, it hands over
 * to PushReceiver.checkAndRestartService.
 */
package com.welbefen.kit.internal.push;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.push.MXMQTTClient;
import com.welbefen.kit.utils.logutils.MXLog;

public class JobSchedulerService extends JobService
{
    @Override
    public boolean onStartJob( JobParameters params )
    {
        MXLog.log( "mxalive", "[JobSchedulerService][onStartJob]" );
        startMainService();
        jobFinished( params, false );
        // All work is done synchronously above, so false reports no pending background work; the
        // periodic schedule still fires the job again.
        return false;
    }

    @Override
    public boolean onStopJob( JobParameters params )
    {
        startMainService();
        return false;
    }

    @Override
    public void onTaskRemoved( Intent rootIntent )
    {
        startMainService();
    }

    public void startMainService()
    {
        MXLog.log( "mxalive", "[JobSchedulerService] [startMainService]" );
        Intent intent = new Intent();
        intent.setAction( "com.welbefen.kit.weakup.alarm" );
        // Only receivers holding the permission returned by getAppSignaturePermission get this
        // broadcast.
        sendBroadcast( intent, MXKit.getInstance().getAppSignaturePermission() );
        // Starting a service from the background can throw IllegalStateException on newer Android
        // versions; it is only logged, so the network and MQTT checks below still run.
        try
        {
            startService( MXPushKeeperService.getIntentAlarm( JobSchedulerService.this ) );
        }
        catch ( IllegalStateException e )
        {
            MXLog.log( "mxalive", "[JobSchedulerService] [startMainService] keeper start not allowed: " + e );
        }
        if ( !WBSysUtils.isNetworkConnected( this ) )
        {
            return;
        }
        if ( !MXMQTTClient.isReadyToMqttConnect( this ) )
        {
            MXLog.log( "mxalive",
                    "[JobSchedulerService] [checkAndRestartService]  FromLastSeen Not Finished!" );
            return;
        }

        // isServiceExist is only logged here; checkAndRestartService repeats the same running
        // check itself.
        boolean isServiceExist = PushUtil.isServiceRunning( this , PushConnectService.class );
        MXLog.log( "mxalive", "[JobSchedulerService][onStartJob]isServiceExist is :" + isServiceExist );
        PushReceiver.checkAndRestartService( this );
    }
}
