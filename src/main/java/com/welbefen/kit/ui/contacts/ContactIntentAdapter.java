/*
 * Routes requests to open a contact picker either to the kit's built-in contact screens or to a
 * launcher configured through the engine's ContactManager. Each result-returning entry point first
 * calls handleConfigurationContact; if that returns true, the configured launcher has already been
 * started and the built-in screen is skipped. A configured launcher can be a web URL, which opens
 * MXWebActivity, or the class name of an Activity. The one-shot launcher path stored in
 * ContactManager is cleared after every configured launch.
 */
package com.welbefen.kit.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.contact.NewCircleActivity;
import com.welbefen.kit.internal.contact.NewCircleChoiceContactsActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class ContactIntentAdapter {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static ContactIntentAdapter adapter = null;

    public static ContactIntentAdapter getInstance() {
        if (adapter == null) {
            adapter = new ContactIntentAdapter();
        }
        return adapter;
    }

    /**
     * Opens the built-in contacts screen without consulting any configured launcher and without
     * asking for a result; the params travel under the "mxkit_contact_params" extra.
     */
    public void startContactActivity(Context context, ContactsParams params) {
        Intent in = new Intent(context, MXContactsActivity.class);
        in.putExtra("mxkit_contact_params", params);
        context.startActivity(in);
    }

    public void startContactActivityForResult(Activity context, ContactsParams params, int requestCode) {

        // True means a configured launcher was already started with this request code, so starting
        // the built-in screen too would open two pickers.
        if (this.handleConfigurationContact(context, params, requestCode)) {
            return;
        }

        Intent in = new Intent(context, MXContactsActivity.class);
        in.putExtra("mxkit_contact_params", params);
        context.startActivityForResult(in, requestCode);
    }

    /**
     * Same flow as startContactActivityForResult, but launches go through cordova so the result is
     * delivered to the plugin rather than to the activity.
     */
    public void cordovaStartContactActivityForResult(CordovaPlugin pl, Activity context, CordovaInterface cordova,
            ContactsParams params, int requestCode) {

        if (this.handleConfigurationContact(context, pl, cordova, params, requestCode)) {
            return;
        }

        Intent in = new Intent(context, MXContactsActivity.class);
        in.putExtra("mxkit_contact_params", params);

        cordova.startActivityForResult(pl, in, requestCode);
    }

    public void startNewCircleActivityForResult(Activity context, ContactsParams params, int requestCode) {

        if (this.handleConfigurationContact(context, params, requestCode)) {
            return;
        }

        Intent in = new Intent(context, NewCircleActivity.class);
        in.putExtra("mxkit_contact_params", params);
        context.startActivityForResult(in, requestCode);
    }

    /**
     * The group name is passed as the "group_name" extra alongside the params.
     */
    public void startContactActivityInCircleForResult(Activity context, ContactsParams params, String groupName,
            int requestCode) {

        if (this.handleConfigurationContact(context, params, requestCode)) {
            return;
        }

        Intent in = new Intent(context, NewCircleChoiceContactsActivity.class);
        in.putExtra("mxkit_contact_params", params);
        in.putExtra("group_name", groupName);
        context.startActivityForResult(in, requestCode);
    }

    /**
     * Returns true only after a configured launcher has been started; false leaves the caller to
     * open its built-in screen.
     */
    public boolean handleConfigurationContact(Activity context, CordovaPlugin pl, CordovaInterface cordova,
            ContactsParams params, int requestCode) {
        ContactManager contactManager = MXUIEngine.getInstance().getContactManager();

        if (contactManager.getContactAdapterListener() == null)
            return false;

        ContactManager.ConfigurationContactListener adapterListener = contactManager.getContactAdapterListener()
                .getAdapter();
        // An explicitly set launcher path takes priority over the mode-based choice below.
        String path = contactManager.getContactLauncher();

        // With no explicit path, the launcher is chosen by the params mode; a mode outside the
        // three listed cases leaves path null and returns false.
        if (adapterListener != null && path == null) {
            switch (params.getMode()) {
                case ContactsParams.CONTACT_NORMAL_MODE:
                    path = adapterListener.getDefaultContactLauncher(params);
                    break;
                case ContactsParams.CONTACT_MULTI_COHICE_MODE:
                    path = adapterListener.getMultiContactLauncher(params);
                    break;
                case ContactsParams.CONTACT_SINGLE_CHOICE_MODE:
                    path = adapterListener.getSingleContactLauncher(params);
                    break;
            }

            if (!TextUtils.isEmpty(path)) {
                this.handleIntentAction(path, context, pl, cordova, contactManager, requestCode, params);
                return true;
            }
            return false;
        } else if (adapterListener != null) {
            this.handleIntentAction(path, context, pl, cordova, contactManager, requestCode, params);
            return true;
        }
        return false;
    }

    /**
     * Non-Cordova form: passing null plugin and interface makes handleIntentAction start through
     * the activity.
     */
    public boolean handleConfigurationContact(Activity context, ContactsParams params, int requestCode) {

        return this.handleConfigurationContact(context, null, null, params, requestCode);
    }

    private void handleIntentAction(String launcherPath, Activity context, CordovaPlugin pl,
            CordovaInterface cordova, ContactManager contactManager, int requestCode, ContactsParams params) {
        Class<?> launcherClass = null;
        Intent intent = null;

        try {

            if (launcherPath == null || "".equals(launcherPath)) {
                launcherClass = null;
            } else if (launcherPath.startsWith("http") || launcherPath.startsWith("launchApp://")) {
                intent = new Intent(context, MXWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", launcherPath);
                intent.putExtra("mxkit_contact_params", params);

            } else {
                launcherClass = Class.forName(launcherPath);
            }

            if (launcherClass != null & Activity.class.isAssignableFrom(launcherClass)) {
                intent = new Intent(context, launcherClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both Cordova objects must be present to route the result to the plugin.
        if (cordova != null && pl != null) {
            cordova.startActivityForResult(pl, intent, requestCode);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
        // Clearing the path makes the next request fall back to the mode-based choice unless a new
        // path is set.
        contactManager.setContactLauncher(null);
    }

}
