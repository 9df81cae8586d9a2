/*
 * Routes outgoing intents before Android starts them and hides the soft keyboard on finish, as a
 * base for the kit's activities. The overridden startActivity checks VIEW intents that are not
 * BROWSABLE, and every SENDTO intent. It sends mailto links into the built-in mail composer. It
 * passes phone, map, store and content style links, plus resolvable file links, to the system. It
 * opens any other link in the in-app web activity. All other intents go straight to the platform.
 */
package com.welbefen.kit.internal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXDialog;

public class BaseActivity extends RootActivity {

    @Override
    public void startActivity(Intent intent) {
        // Because && binds tighter than ||, a SENDTO intent is always routed here whatever its
        // categories; the BROWSABLE check applies only to VIEW.
        if(intent.getAction() != null && "android.intent.action.VIEW".equals(intent.getAction()) && (intent.getCategories() == null || !intent.getCategories().contains("android.intent.category.BROWSABLE")) || "android.intent.action.SENDTO".equals(intent.getAction())) {
            // The "direct" extra skips all routing below, so callers can force the system handler
            // for a VIEW or SENDTO intent.
            if(intent.getBooleanExtra("direct", false)) {
                super.startActivity(intent);
                return;
            }
            String dataString = intent.getDataString();
            // Intents with no data, or with smsto: data, go straight to the system at the outer
            // else.
            if( !TextUtils.isEmpty(dataString) && !dataString.startsWith("smsto:") ) {
                PackageManager pm = getPackageManager();
                // resolveActivity returns null when no installed activity can handle the intent;
                // the mailto and file branches depend on that.
                final ResolveInfo r = pm.resolveActivity(intent, 0);
                final String value = dataString;
                // indexOf matches the scheme anywhere in the string, not only as a prefix, so the
                // order of these checks decides the branch.
                if(dataString.indexOf("mailto:") != -1) {
                    if( r == null ) {
                        WBSysUtils.toast(this, getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
                    } else {
                        Boolean mailEnabled = MXFeatureEngine.getInstance(this).isMailEnable();
                        // This reduces to: mail feature off, or mail app not enabled; either way
                        // the original intent goes to the system mail handler.
                        if(!mailEnabled || (mailEnabled && !MXMail.isMailAppEnable(this))){
                            MXMail.setMailAppUnable(this,false);
                            super.startActivity(intent);
                            return;
                        }
                        Preferences preferences = Preferences.getPreferences(this);
                        Account[] accounts = preferences.getAccounts();
                        // One account composes at once with the original intent; with null or zero
                        // accounts neither branch runs and nothing is started.
                        if(accounts != null && accounts.length == 1) {
                            intent.setClass(BaseActivity.this, MessageCompose.class);
                            super.startActivity(intent);
                        } else if(accounts != null && accounts.length > 1){
                            // emailList keeps the same order as accounts, so the dialog's "which"
                            // index selects the matching address.
                            final String[] emailList = new String[accounts.length];
                            for( int i = 0; i < accounts.length; i++) {
                                emailList[i] = accounts[i].getEmail();
                            }
                            MXDialog.Builder builder = new MXDialog.Builder(this);
                            builder.setTitle(getString(R.string.mx_mail_select_out_box));
                            builder.setItems(emailList, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String selectEmail = emailList[which];
                                    Uri uri = Uri.parse(value);
                                    // A new SENDTO intent is built from the captured data string,
                                    // carrying the chosen address as the sender extra.
                                    Intent i = new Intent("android.intent.action.SENDTO", uri);
                                    i.putExtra("extra_new_message_from", selectEmail);
                                    i.setClass(BaseActivity.this, MessageCompose.class);
                                    // BaseActivity.super calls the platform method directly, so
                                    // this intent is not routed through the override again.
                                    BaseActivity.super.startActivity(i);
                                }
                            }).show();
                        }

                    }
                } else {

                    // These schemes are handed to the system; if no activity handles one, the
                    // exception is caught and nothing happens.
                    if( dataString.indexOf("tel:") != -1 || dataString.indexOf("sms:")  != -1 || dataString.indexOf("geo:") != -1 || dataString.indexOf("market:") != -1 || dataString.indexOf("content:") != -1 || dataString.indexOf("data:") != -1 ) {
                        try {
                            super.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No installed activity handles this scheme.
                        }
                    } else if(dataString.indexOf("file://") != -1) {
                        if(r == null) {
                            WBSysUtils.toast(this, getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
                        } else {
                            super.startActivity(intent);
                        }

                    } else {
                        // Everything else, such as http links, opens in the in-app web view; the
                        // new intent has no action, so the override passes it to the platform.
                        Intent i = new Intent(this, MXWebActivity.class);
                        i.putExtra("MXKIT_WEB_LAUNCH_URL", dataString);
                        startActivity(i);
                    }

                }

            } else {
                super.startActivity(intent);
            }

        } else {
            super.startActivity(intent);
        }

    }

    @Override
    public void finish() {

        // With a focused view, its window token is used to close the soft keyboard before the
        // activity goes away.
        if(getCurrentFocus() != null) {

            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);

        }  

        super.finish();

    }
}
