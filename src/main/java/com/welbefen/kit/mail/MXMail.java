package com.welbefen.kit.mail;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.FontSizes;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.mail.LoginExtraInfo;
import com.welbefen.kit.mail.k9.service.MailService;
import com.welbefen.kit.mail.util.PreferenceUtils;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;

import java.util.HashMap;

/**
 * The kit's mail module: global mail settings, its link to the app center's mail app, the mail
 * services and mail notifications.
 */
public class MXMail {
    public enum BACKGROUND_OPS {
        ALWAYS, NEVER, WHEN_CHECKED_AUTO_SYNC
    }

    public static final String ACTION_LOGOUT = "com.welbefen.mail.logout";
    private static final String KEY_DEBUG = "enableDebugLogging";
    private static final String KEY_BACKGROUND_OPS = "backgroundOperations";
    private static final String KEY_MAIL_SERVICES = "mailServicesEnabled";
    private static final String KEY_MAIL_APP_ENABLE = "mailAppEnable";
    private static final String NOTIFICATION_TAG = "mxmail";
    public static final int NOTIFICATION_NEW_MAIL = 1;
    public static final int NOTIFICATION_CERTIFICATE_INCOMING = 2;
    public static final int NOTIFICATION_CERTIFICATE_OUTGOING = 3;

    /**
     * The application context, set when the mail preferences are first read.
     */
    public static Context app;
    public static boolean DEBUG = false;
    private static BACKGROUND_OPS sBackgroundOps = BACKGROUND_OPS.WHEN_CHECKED_AUTO_SYNC;
    private static final FontSizes sFontSizes = new FontSizes();
    private static HashMap<String, LoginExtraInfo> sLoginExtraInfoHashMap;
    private static MXMail sInstance;

    public static synchronized MXMail getInstance() {
        if (sInstance == null) {
            sInstance = new MXMail();
        }
        return sInstance;
    }

    public static void loadPrefs(SharedPreferences prefs) {
        DEBUG = prefs.getBoolean(KEY_DEBUG, false);
        sBackgroundOps = BACKGROUND_OPS.valueOf(prefs.getString(KEY_BACKGROUND_OPS, sBackgroundOps.name()));
    }

    public static void save(SharedPreferences.Editor editor) {
        editor.putBoolean(KEY_DEBUG, DEBUG);
        editor.putString(KEY_BACKGROUND_OPS, sBackgroundOps.name());
    }

    public static BACKGROUND_OPS getBackgroundOps() {
        return sBackgroundOps;
    }

    /**
     * Sets when mail may be checked in the background; a change resets the mail service.
     */
    public static void setBackgroundOps(BACKGROUND_OPS backgroundOps) {
        if (backgroundOps != sBackgroundOps) {
            sBackgroundOps = backgroundOps;
            if (app != null) {
                SharedPreferences.Editor editor = Preferences.getPreferences(app).getPreferences().edit();
                save(editor);
                editor.commit();
                MailService.actionReset(app, null);
            }
        }
    }

    public static FontSizes getFontSizes() {
        return sFontSizes;
    }

    public static int messageListPreviewLines() {
        return 2;
    }

    /**
     * Mail login details per kit account id; null while the login gave none.
     */
    public static HashMap<String, LoginExtraInfo> getLoginExtraInfoHashMap() {
        return sLoginExtraInfoHashMap;
    }

    /**
     * Where attachments opened from mail are saved.
     */
    public static String getAttachmentDefaultPath() {
        return MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/mail";
    }

    /**
     * The app center id of the mail app (the app with scheme "mail://") of the current user, or
     * null when the user has none.
     */
    public String getMailAppID(Context context) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return null;
        }
        AppConfig config = AppCenterController.getInstance().getMailAppConfigByScheme(context,
                user.getCurrentIdentity().getId());
        return config != null ? config.getAppID() : null;
    }

    /**
     * Whether mail links open the in-app mail: the user has the mail app, and it was not turned
     * off with setMailAppUnable.
     */
    public static boolean isMailAppEnable(Context context) {
        return Preferences.getPreferences(context).getPreferences().getBoolean(KEY_MAIL_APP_ENABLE, true)
                && getInstance().getMailAppID(context) != null;
    }

    public static void setMailAppUnable(Context context, boolean enable) {
        Preferences.getPreferences(context).getPreferences().edit().putBoolean(KEY_MAIL_APP_ENABLE, enable).commit();
    }

    /**
     * Turns the mail services on after an account is set up, or off at logout. Off also closes
     * the open mail screens.
     */
    public static void setMailServices(Context context, boolean enable) {
        Preferences.getPreferences(context).getPreferences().edit().putBoolean(KEY_MAIL_SERVICES, enable).commit();
        if (enable) {
            setMailAppUnable(context, true);
        } else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LOGOUT));
        }
        MailService.actionReset(context, null);
    }

    public static boolean isMailServicesEnabled(Context context) {
        return Preferences.getPreferences(context).getPreferences().getBoolean(KEY_MAIL_SERVICES, false);
    }

    /**
     * Has the mail service check the current accounts again.
     */
    public static void setServicesEnabled(Context context) {
        MailService.actionReset(context, null);
    }

    /**
     * Marks the account as refused by its server, until a successful setup clears the mark.
     */
    public static void authFailed(Context context, String message, String accountDescription) {
        Log.w("MXMail", "Authentication failed for " + accountDescription + ": " + message);
        PreferenceUtils.saveAuthFailedAccount(context, accountDescription);
    }

    /**
     * Ends the server's Exchange new-mail push for one account (by its description, the email),
     * or for all accounts with null.
     */
    public void logoutExchangeNotify(final Context context, final String accountDescription) {
        if (accountDescription != null && !PreferenceUtils.isSupportExchangeNotify(context, accountDescription)) {
            return;
        }
        MXMailService.getInstance().logoutExchange(accountDescription, new WBViewCallBack(context) {
            @Override
            public void success(Object result) {
                if (accountDescription != null) {
                    PreferenceUtils.logoutExchangePushService(context, accountDescription);
                } else {
                    for (Account account : Preferences.getPreferences(context).getAccounts()) {
                        PreferenceUtils.logoutExchangePushService(context, account.getDescription());
                    }
                }
            }
        });
    }

    /**
     * Once per account after an app upgrade: saves the account again in the current format and
     * puts its conversation back in the chat list.
     */
    public void fixAccountStoredKeyByUpgrade(Context context) {
        Preferences prefs = Preferences.getPreferences(context);
        for (Account account : prefs.getAccounts()) {
            if (!PreferenceUtils.isAccountStoreKey(context, account.getUuid())) {
                account.save(prefs);
                account.refreshMXConversation(context);
                PreferenceUtils.saveAccountUpgrade(context, account.getUuid());
            }
        }
    }

    /**
     * Shows a mail notification for the account; id tells its kinds apart.
     */
    public static void notify(Context context, Account account, int id, String title, String text, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_TAG,
                    context.getString(R.string.mx_mail_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, NOTIFICATION_TAG);
        }
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, account.getUuid().hashCode() + id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        nm.notify(NOTIFICATION_TAG, account.getUuid().hashCode() + id, builder.build());
    }

    public static void cancelNotification(Context context, Account account, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NOTIFICATION_TAG, account.getUuid().hashCode() + id);
    }

    /**
     * Removes the mail notifications of all accounts.
     */
    public static void cancelMailNotify(Context context) {
        for (Account account : Preferences.getPreferences(context).getAccounts()) {
            for (int id = NOTIFICATION_NEW_MAIL; id <= NOTIFICATION_CERTIFICATE_OUTGOING; id++) {
                cancelNotification(context, account, id);
            }
        }
    }
}
