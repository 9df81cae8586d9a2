/*
 * Builds progress dialogs, alert dialogs and toasts, with overloads that take either literal text
 * or string resource ids resolved through getString. Callers create a dialog first and then attach
 * buttons by button id, such as DialogInterface.BUTTON_POSITIVE. Buttons added without a listener
 * get a fresh listener from getOnClickListener that only dismisses the dialog. Alert dialogs from
 * creatDialog are non-cancelable, while progress dialogs built with a title and message are
 * cancelable.
 */
package lorravan.com.componentlibrary.commonx.base.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

public class DialogFactory {
    public static ProgressDialog creatProgressDialog(Context context) {
        return new ProgressDialog(context);
    }

    public static ProgressDialog creatProgressDialog(Context context, String title, String mes) {
        ProgressDialog dialog = creatProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(mes);
        // Cancelable, so the back key dismisses the dialog even if no button was added.
        dialog.setCancelable(true);
        return dialog;
    }

    public static ProgressDialog creatProgressDialog(Context context, int title, String mes) {
        // Only the title is a resource id here; the message is used as literal text.
        return creatProgressDialog(context, getString(context, title), mes);
    }

    public static ProgressDialog creatProgressDialog(Context context, int title, int mes) {
        return creatProgressDialog(context, getString(context, title), context.getResources().getString(mes));
    }

    public static void addProgressDialogButton(ProgressDialog dialog, String bname, int buttonid) {
        // With no listener argument, the button gets one that only dismisses the dialog. setButton
        // keeps one button per id, so a repeated id replaces the earlier button.
        dialog.setButton(buttonid, bname, getOnClickListener());
    }

    public static void addProgressDialogButton(ProgressDialog dialog, int bname, int buttonid) {
        dialog.setButton(buttonid, getString(dialog.getContext(), bname), getOnClickListener());
    }

    public static void addProgressDialogButtons(ProgressDialog dialog, int[] buttonid, String[] bname, DialogInterface.OnClickListener listener) {
        if (buttonid == null)
            return;
        // The loop runs over buttonid, so bname must be at least as long or it throws
        // ArrayIndexOutOfBoundsException. For example, buttonid of length 2 with bname of length 1
        // fails at i = 1.
        for (int i = 0; i < buttonid.length; i++) {
            dialog.setButton(buttonid[i], bname[i], listener);
        }
    }

    public static void addProgressDialogButtons(ProgressDialog dialog, int[] buttonid, int[] bname, DialogInterface.OnClickListener listener) {
        if (buttonid == null)
            return;
        for (int i = 0; i < buttonid.length; i++) {
            dialog.setButton(buttonid[i], getString(dialog.getContext(), bname[i]), listener);
        }
    }

    public static void addProgressDialogButtons(ProgressDialog dialog, int[] buttonid, String[] bname, DialogInterface.OnClickListener[] listeners) {
        // Both arrays are checked for null because listeners is indexed per button. It must be as
        // long as buttonid, just like bname.
        if (buttonid == null || listeners == null)
            return;
        for (int i = 0; i < buttonid.length; i++) {
            dialog.setButton(buttonid[i], bname[i], listeners[i]);
        }
    }

    public static void addProgressDialogButtons(ProgressDialog dialog, int[] buttonid, int[] bname, DialogInterface.OnClickListener[] listeners) {
        if (buttonid == null || listeners == null)
            return;
        for (int i = 0; i < buttonid.length; i++) {
            dialog.setButton(buttonid[i], getString(dialog.getContext(), bname[i]), listeners[i]);
        }
    }


    /**
     * Non-cancelable means the back key does not close the dialog, so the caller must add a button
     * or dismiss it in code.
     */
    public static Dialog creatDialog(Context context, int title, int mes) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(getString(context, title)).setMessage(getString(context, mes)).setCancelable(false)
                .create();
        return dialog;
    }

    public static Dialog creatDialog(Context context, int title, String mes) {//传入Int默认为R.String
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(getString(context, title)).setMessage(mes).setCancelable(false)
                .create();
        return dialog;
    }

    public static Dialog creatDialog(Context context, String title, String mes) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(title).setMessage(mes).setCancelable(false)
                .create();
        return dialog;
    }

    public static Dialog creatDialog(Context context, String title, int mes) {//传入Int默认为R.String
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(title).setMessage(getString(context, mes)).setCancelable(false)
                .create();
        return dialog;
    }

    /**
     * The given view, for example an input field, is shown below the message through setView.
     */
    public static Dialog creatDialog(Context context, int title, String mes, View edittext) {//传入Int默认为R.String
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(getString(context, title)).setMessage(mes).setView(edittext).setCancelable(false)
                .create();
        return dialog;
    }

    /**
     * The cast requires an AlertDialog, which every creatDialog overload returns. Any other Dialog
     * throws ClassCastException.
     */
    public static void addDialogButton(Dialog dialog, int buttonid, int bname) {
        ((AlertDialog) dialog).setButton(buttonid, getString(dialog.getContext(), bname), getOnClickListener());
    }

    public static void addDialogButton(Dialog dialog, int buttonid, String bname) {
        ((AlertDialog) dialog).setButton(buttonid, bname, getOnClickListener());
    }

    public static void addDialogButton(Dialog dialog, int buttonid, int bname, DialogInterface.OnClickListener listeners) {
        ((AlertDialog) dialog).setButton(buttonid, getString(dialog.getContext(), bname), listeners);
    }

    public static void addDialogButton(Dialog dialog, int buttonid, String bname, DialogInterface.OnClickListener listeners) {
        ((AlertDialog) dialog).setButton(buttonid, bname, listeners);
    }

    public static void addDialogButtons(Dialog dialog, int[] buttonid, String[] bname, DialogInterface.OnClickListener listeners) {
        if (buttonid == null)
            return;
        // Unlike the progress-dialog loops, this one is bounded by bname. buttonid must be at
        // least as long as bname, and a null bname throws even though buttonid was checked.
        for (int i = 0; i < bname.length; i++) {
            ((AlertDialog) dialog).setButton(buttonid[i], bname[i], listeners);
        }
    }

    public static void addDialogButtons(Dialog dialog, int[] buttonid, int[] bname, DialogInterface.OnClickListener listeners) {
        if (buttonid == null)
            return;
        for (int i = 0; i < bname.length; i++) {
            ((AlertDialog) dialog).setButton(buttonid[i], getString(dialog.getContext(), bname[i]), listeners);
        }
    }

    static public String getString(Context context, int strid) {
        // An unknown id makes Resources throw NotFoundException instead of returning null.
        return context.getResources().getString(strid);
    }

    /**
     * Each call creates a new listener that only dismisses the dialog that was clicked.
     */
    private static DialogInterface.OnClickListener getOnClickListener() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        return onClickListener;
    }


    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showToast(Context context, int messageid, int duration) {
        // This overload passes a string resource id, which Toast resolves itself.
        Toast.makeText(context, messageid, duration).show();
    }

    public static void showToastLong(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    /**
     * Uses Toast.LENGTH_SHORT, the short counterpart of showToastLong.
     */
    public static void showToasShort(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, int messageid) {
        showToast(context, messageid, Toast.LENGTH_LONG);
    }

    public static void showToasShort(Context context, int messageid) {
        showToast(context, messageid, Toast.LENGTH_SHORT);
    }
}
