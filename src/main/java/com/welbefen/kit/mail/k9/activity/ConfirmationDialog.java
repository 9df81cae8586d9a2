/*
 * Builds an AlertDialog for an activity's managed dialogs under a given id. Both buttons close
 * that dialog through dismissDialog, and only the confirm button then runs the action.
 */
package com.welbefen.kit.mail.k9.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * A yes/no dialog for an activity's managed dialogs; the action runs on yes.
 */
public class ConfirmationDialog {

    public static Dialog create(final Activity activity, final int dialogId, int title, String message,
            int confirmButton, int cancelButton, final Runnable action) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(confirmButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismissDialog needs the id under which the activity showed this dialog,
                        // so callers must pass the same dialogId they gave to showDialog. The
                        // dialog is closed before the action runs.
                        activity.dismissDialog(dialogId);
                        action.run();
                    }
                })
                .setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.dismissDialog(dialogId);
                    }
                }).create();
    }
}
