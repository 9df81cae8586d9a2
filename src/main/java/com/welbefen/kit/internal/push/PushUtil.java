/*
 * Static ActivityManager queries for the push code. Scanning getRunningServices, it reports
 * whether a service class of this package runs, how many matching entries exist and the pid of the
 * first one. Naming the current process from getRunningAppProcesses tells the ":push" process from
 * the main one. Service matches need both the class name and this app's package name, and these
 * service queries answer a null context with false, 0 or -1.
 */
package com.welbefen.kit.internal.push;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public class PushUtil
{
    /**
     * Returns true on the first entry whose component has this package and clazz's name;
     * Integer.MAX_VALUE requests the whole list.
     */
    public static boolean isServiceRunning( final Context context, final Class<?> clazz )
    {
        if ( context == null )
        {
            return false;
        }

        Context c = context.getApplicationContext();
        ActivityManager activityManager = (ActivityManager) c.getSystemService( Context.ACTIVITY_SERVICE );
        if ( activityManager != null )
        {
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices( Integer.MAX_VALUE );
            if ( serviceList != null && !serviceList.isEmpty() )
            {
                for ( ActivityManager.RunningServiceInfo serviceInfo : serviceList )
                {
                    ComponentName serviceName = serviceInfo.service;
                    if ( serviceName != null && serviceName.getPackageName().equals( context.getPackageName() ) &&
                            clazz.getName().equals( serviceName.getClassName() ) )
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when the current process name ends with ":push", e.g. "pkg:push"; a name that is
     * not found gives false.
     */
    public static boolean isPushProcess( Context context )
    {
        String processName = getProcessName( context , android.os.Process.myPid() );
        Log.e( "mxpush", "PushUtil[isPushProcess]processName:" + processName );
        return processName != null && processName.endsWith( ":push" );
    }
    /**
     * The main process is the one whose name has no ':' separator; a null or empty name gives
     * false.
     */
    public static boolean isMasterProcess( Context context )
    {
        String processName = getProcessName( context , android.os.Process.myPid() );
        Log.e( "mxpush", "PushUtil[isPushProcess]processName:" + processName );
        if(!TextUtils.isEmpty( processName )) {
            return !processName.contains( ":" );
        }
        return false;
    }
    /**
     * Linear scan for pid in the running app processes; null when that list is null or no entry
     * has the pid.
     */
    public static String getProcessName( Context context, int pid )
    {
        ActivityManager am = ( (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE ) );
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if ( processInfos == null )
        {
            return null;
        }
        for ( ActivityManager.RunningAppProcessInfo rap : processInfos )
        {
            if ( rap.pid == pid )
            {
                return rap.processName;
            }
        }
        return null;
    }

    /**
     *  判断是否有多个PushService在后台运行
     */
    public static boolean isDuplicatePushServiceExist( final Context context, final Class<?> clazz )
    {
        // More than one matching entry counts as duplicate: 2 gives true, 1 or 0 gives false.
        final int serviceRunningNumber = getServiceRunningNumber( context , clazz );
        MXLog.log( "mxpush", "[PushUtil] [isDuplicatePushServiceExist] getServiceRunningNumber {} " , serviceRunningNumber  );
        return serviceRunningNumber > 1;
    }
    /**
     *  获取运行中PushService的数量
     */
    public static int getServiceRunningNumber( final Context context, final Class<?> clazz )
    {
        // Unlike isServiceRunning, it counts every match instead of stopping at the first, and
        // compares against the application context's package name.
        int number = 0;
        if ( context == null )
        {
            return 0;
        }

        final Context c = context.getApplicationContext();
        ActivityManager activityManager = (ActivityManager) c.getSystemService( Context.ACTIVITY_SERVICE );
        if ( activityManager != null )
        {
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices( Integer.MAX_VALUE );
            if ( serviceList != null && !serviceList.isEmpty() )
            {
                for ( ActivityManager.RunningServiceInfo serviceElement : serviceList )
                {
                    String serviceName = serviceElement.service.getClassName();
                    if ( clazz.getName().equals( serviceName )
                            && c.getPackageName().equals( serviceElement.service.getPackageName() ) )
                    {
                        number++;
                    }
                }
            }
        }
        return number;
    }

    /**
     *  获取PushService的进程ID
     */
    public static int getPushServicePid( final Context context, final Class clazz )
    {

        // -1 when there is no context, no ActivityManager or no matching entry; callers check for
        // -1 before killing.
        if ( context == null )
        {
            return -1;
        }
        Context c = context.getApplicationContext();
        ActivityManager activityManager = (ActivityManager) c.getSystemService( Context.ACTIVITY_SERVICE );
        if ( activityManager != null )
        {
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices( Integer.MAX_VALUE );
            if ( serviceList != null && !serviceList.isEmpty() )
            {
                for ( ActivityManager.RunningServiceInfo serviceInfo : serviceList )
                {
                    ComponentName serviceName = serviceInfo.service;
                    if ( serviceName != null && serviceName.getPackageName().equals( context.getPackageName() ) &&
                            clazz.getName().equals( serviceName.getClassName() ) )
                    {
                        // pid of the first matching entry; later matches are not examined.
                        return serviceInfo.pid;
                    }
                }
            }
        }
        return -1;
    }
}
