/*
 * Wakes on an alarm to check mail for every account that has a positive check interval. It then
 * schedules the next alarm at the smallest such interval. Each start runs on a new thread, checks
 * mail only when the action is CHECK_MAIL and the service is enabled, then always reschedules and
 * stops that start. actionReset and actionRestartPushers only reach the rescheduling step.
 */
package com.welbefen.kit.mail.k9.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.account.AccountSetupActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.mail.AuthenticationFailedException;
import com.welbefen.kit.mail.k9.mail.CertificateValidationException;

/**
 * Checks the accounts' inboxes for new mail at the shortest interval the accounts ask for,
 * while the mail services are on and background work is allowed.
 */
public class MailService extends Service {
    /**
     * These three actions are the only ones sent here; only CHECK_MAIL leads to a check.
     */
    private static final String ACTION_RESET = "com.welbefen.kit.mail.service.RESET";
    private static final String ACTION_RESTART_PUSHERS = "com.welbefen.kit.mail.service.RESTART_PUSHERS";
    private static final String ACTION_CHECK_MAIL = "com.welbefen.kit.mail.service.CHECK_MAIL";

    /**
     * Plans the next check again from the current accounts and settings.
     */
    public static void actionReset(Context context, Integer wakeLockId) {
        // The action is not CHECK_MAIL, so onStartCommand skips the check and only plans the next
        // alarm.
        context.startService(new Intent(context, MailService.class).setAction(ACTION_RESET));
    }

    /**
     * The store has no pushers of its own (see Store.isPushCapable), so this plans the next
     * check again as well.
     */
    public static void actionRestartPushers(Context context, Integer wakeLockId) {
        context.startService(new Intent(context, MailService.class).setAction(ACTION_RESTART_PUSHERS));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent, which the system can pass to a restarted service, counts as no check.
        final boolean check = intent != null && ACTION_CHECK_MAIL.equals(intent.getAction());
        // Checking does network work, so it runs off the main thread that delivers onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (check && isEnabled()) {
                    checkAccounts();
                }
                // Runs after every start, including ones that skipped the check, so the alarm
                // always matches the current accounts and settings.
                reschedule();
                // stopSelf with this startId leaves the service running if a newer start arrived
                // meanwhile.
                stopSelf(startId);
            }
        }).start();
        // The service is not restarted after being killed, because the alarm starts it again.
        return START_NOT_STICKY;
    }

    private boolean isEnabled() {
        return MXMail.isMailServicesEnabled(this) && MXMail.getBackgroundOps() != MXMail.BACKGROUND_OPS.NEVER;
    }

    private void checkAccounts() {
        for (Account account : Preferences.getPreferences(this).getAccounts()) {
            // An interval of 0 or below turns automatic checks off for that account, both here and
            // in reschedule.
            if (account.getAutomaticCheckIntervalMinutes() <= 0) {
                continue;
            }
            // Each account's errors are caught separately, so one failing account does not stop
            // the others from being checked.
            try {
                MessagingController.getInstance(this).checkMail(account);
            } catch (CertificateValidationException e) {
                MXMail.notify(this, account, MXMail.NOTIFICATION_CERTIFICATE_INCOMING,
                        getString(R.string.mx_mail_notification_certificate_error_title), account.getDescription(),
                        AccountSetupActivity.intentActionEditIncomingSettings(this, account)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (AuthenticationFailedException e) {
                MXMail.authFailed(this, e.getMessage(), account.getDescription());
            } catch (Exception e) {
                Log.w("MXMail", "Mail check failed for " + account.getDescription(), e);
            }
        }
    }

    private void reschedule() {
        // Integer.MAX_VALUE marks "no account wants checks". For example, intervals of 15, 5 and 0
        // give 5.
        int minutes = Integer.MAX_VALUE;
        for (Account account : Preferences.getPreferences(this).getAccounts()) {
            if (account.getAutomaticCheckIntervalMinutes() > 0) {
                minutes = Math.min(minutes, account.getAutomaticCheckIntervalMinutes());
            }
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The same request code and intent yield the same PendingIntent each time, so set replaces
        // the earlier alarm and cancel finds it.
        PendingIntent check = PendingIntent.getService(this, 0,
                new Intent(this, MailService.class).setAction(ACTION_CHECK_MAIL),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!isEnabled() || minutes == Integer.MAX_VALUE) {
            alarmManager.cancel(check);
        } else {
            // The long literal keeps the product from overflowing an int; 5 minutes gives 300000
            // ms. RTC_WAKEUP wakes the device, and since API 19 set() may deliver the alarm late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60000L, check);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
