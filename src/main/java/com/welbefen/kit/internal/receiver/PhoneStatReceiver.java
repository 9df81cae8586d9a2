/*
 * Shows a floating window naming the matching local contact while an incoming call rings, and
 * removes it when the call is answered or ends. onReceive acts only when a current user exists and
 * that user's current identity has call reminding enabled. On ringing, telRinging starts
 * PhoneCheckThread, which looks up the number in the background. If a contact is found, it is
 * posted to the main thread after a delay and handed to popPhone, which builds and adds the
 * overlay. The static mFloatLayout holds that view so a later offhook or idle broadcast can remove
 * it through popPhoneRemove.
 */
package com.welbefen.kit.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.CallRemindContact;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.LocalContactStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

public class PhoneStatReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneStatReceiver";
    /**
     * Static, so the ringing broadcast can set it and a later offhook broadcast, possibly on
     * another receiver instance, can read it to log an accepted incoming call.
     */
    private static boolean incomingFlag = false;
    private static String incoming_number = null;
    /**
     * Static so that popPhoneRemove, run for an offhook or idle broadcast, can reach the view that
     * popPhone added while handling the ringing broadcast.
     */
    private static FrameLayout mFloatLayout;
    private TextView phone_name, phone_description;
    private WindowManager.LayoutParams wmParams;
    private Context context;
    private Handler handler;
    /**
     * While true, telRinging starts no new lookup; it is reset only when the overlay is removed by
     * its click listener or popPhoneRemove.
     */
    private boolean firstNew = false;
    /**
     * Area code of the current identity, used by the lookup only for numbers of six digits or
     * fewer.
     */
    private String areaCode = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept for the lookup, the delayed Runnable and popPhone, which all run after onReceive
        // returns.
        this.context = context;
        try {

            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                if (currentUser == null) return;
                // The setting is per identity, keyed by the current identity's id; when it is off
                // the method returns before any call-state handling, so no overlay is removed
                // either.
                boolean isPhoneCall = MXPreferenceEngine.getInstance(context).isCallRemindEnable(currentUser.getCurrentIdentity().getId());
                if (!isPhoneCall) return;
                areaCode = currentUser.getCurrentIdentity().getArea_code();

            // An outgoing call only clears incomingFlag, so the offhook that follows is not logged
            // as an accepted incoming call; every other action goes to the call-state switch.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                incomingFlag = false;
                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                Log.i(TAG, "call OUT:" + phoneNumber);

            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                MXLog.log("mxdebug", "[PhoneCheckThread]doInBackground", tm.getCallState());
                // Branches on the live call state from TelephonyManager, not on a state extra in
                // the intent.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        incomingFlag = true;
                        // If this extra is null, replaceAll in doInBackground throws, the catch
                        // there returns null, and no window appears.
                        incoming_number = intent.getStringExtra("incoming_number");

                        try {
                            telRinging(incoming_number);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.i(TAG, "RINGING :" + incoming_number);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (incomingFlag) {
                            Log.i(TAG, "incoming ACCEPT :" + incoming_number);
                        }
                        try {
                            // Offhook and idle both take the overlay down, so it is visible only
                            // while ringing.
                            popPhoneRemove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.i(TAG, "incoming IDLE");
                        try {
                            popPhoneRemove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "onReceive method unkown exception!");
            e.printStackTrace();
        }
    }


    private void telRinging(String phoneNumber) {
        if (!firstNew) {
            // Created on the main looper so that the Runnable posted in onPostExecute runs on the
            // UI thread, where views can be added.
            handler = new Handler(context.getMainLooper());
            firstNew = true;
            new PhoneCheckThread(phoneNumber).execute();
        }

    }

    private class PhoneCheckThread extends AsyncTask<Void, Void, CallRemindContact> {

        private String phoneNumber;

        public PhoneCheckThread(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected CallRemindContact doInBackground(Void... params) {

            CallRemindContact localContact = null;
            try {
                MXLog.log("mxdebug", "[PhoneCheckThread]doInBackground");
                // Dashes are stripped and only the last 11 characters are kept; for example,
                // "0086-13812345678" becomes "008613812345678" and then "13812345678".
                phoneNumber = phoneNumber.replaceAll("-", "");
                if (phoneNumber.length() > 11) {
                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
                }
                // Contacts are looked up by the CRC32 code of the number's trailing digits
                if (StringUtils.checkMobileNumber(phoneNumber)) {
                    // A mobile number is keyed by its last 8 digits, e.g. "13812345678" gives
                    // 12345678, which is passed as the second query argument.
                    String subPhoneNumber = phoneNumber.substring(phoneNumber.length() - 8);
                    String encryptPhoneNumber = WBSysUtils.getCRC32Code(Integer.parseInt(subPhoneNumber));
                    localContact = LocalContactStoreHelper.getInstance(context).queryLocalContact(context, encryptPhoneNumber, null, null);
                } else {
                    // A non-mobile number of 7 digits is hashed whole, and one of 8 or more by its
                    // last 8; either key goes in the fourth argument with no area code, and eight
                    // digits always fit in an int.
                    if (phoneNumber.length() > 6) {
                        String subPhoneNumber = phoneNumber;
                        if (phoneNumber.length() >= 8) {
                            subPhoneNumber = phoneNumber.substring(phoneNumber.length() - 8);
                        }
                        String encryptPhoneNumber = WBSysUtils.getCRC32Code(Integer.parseInt(subPhoneNumber));
                        localContact = LocalContactStoreHelper.getInstance(context).queryLocalContact(context, null, null, encryptPhoneNumber);
                    } else {
                        // Numbers of six digits or fewer also pass the stored areaCode.
                        // Integer.parseInt throws on any non-digit such as "+" or a space, which
                        // the catch turns into a null result.
                        String encryptPhoneNumber = WBSysUtils.getCRC32Code(Integer.parseInt(phoneNumber));
                        localContact = LocalContactStoreHelper.getInstance(context).queryLocalContact(context, null, areaCode, encryptPhoneNumber);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return localContact;
        }

        @Override
        protected void onPostExecute(final CallRemindContact localContact) {
            if (localContact == null) {
                return;
            }
            try {
                // Shown 500 ms after the lookup completes, on the main thread, if still ringing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
                            return;
                        }
                        try {
                            popPhone(phoneNumber, localContact);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void popPhone(String phoneNumber, CallRemindContact localContact) {
        // Fresh parameters for each overlay, centred, full width and as tall as its content.
        wmParams = new WindowManager.LayoutParams();

        // TYPE_SYSTEM_ALERT needs the SYSTEM_ALERT_WINDOW permission. Without it, addView throws
        // and the exception is caught in the posted Runnable.
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        // Not focusable, so key input and focus stay with the window underneath while the overlay
        // is shown.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            wmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        wmParams.format = PixelFormat.TRANSLUCENT;

        wmParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        wmParams.gravity = Gravity.CENTER;

        LayoutInflater inflater = LayoutInflater.from(context);

        mFloatLayout = (FrameLayout) inflater.inflate(R.layout.mx_phone_call_window, null);

        phone_name = (TextView) mFloatLayout.findViewById(R.id.phone_name);
        phone_description = (TextView) mFloatLayout.findViewById(R.id.phone_description);
        // The description is the department name, followed by the title in parentheses when the
        // title is non-empty, e.g. "Sales(Manager)".
        String description = localContact.getDept_name() + "";
        if (localContact.getTitle() != null && !"".equals(localContact.getTitle())) {
            description = description + "(" + localContact.getTitle() + ")";
        }
        phone_name.setText(localContact.getName());
        phone_description.setText(description);

        // Obtained from the application context; the click listener removes the view through the
        // same kind of lookup.
        final WindowManager mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mFloatLayout, wmParams);
        // This listener is the only removal path: a tap on the overlay and popPhoneRemove's
        // performClick both remove the view and clear firstNew.
        mFloatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view != null) {
                    try {
                        WindowManager mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        mWindowManager.removeView(view);
                        firstNew = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void popPhoneRemove() {
        Log.i(TAG, "[popPhoneRemove]");
        Log.i(TAG, "[popPhoneRemove]mFloatLayout:" + mFloatLayout);
        if (mFloatLayout != null) {
            // performClick runs the listener synchronously, which removes the view; any failure
            // there is caught inside the listener.
            mFloatLayout.performClick();
            firstNew = false;
        }
        // Cleared even when nothing was shown, so a repeated offhook or idle broadcast finds no
        // view and does nothing.
        mFloatLayout = null;

    }
}
