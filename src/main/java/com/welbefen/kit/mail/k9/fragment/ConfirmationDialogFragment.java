/*
 * Builds an alert dialog from values stored in the fragment's arguments and reports the user's
 * answer back to the hosting activity. newInstance packs the id, title, message and button text
 * into a Bundle, and onCreateDialog reads them back. onClick and onCancel look up the activity
 * through getListener on each event and pass along the stored id, so one activity can tell several
 * dialogs apart.
 */
package com.welbefen.kit.mail.k9.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog with a title, a message and one button. The activity that shows it hears the button
 * (doNegativeClick) and cancellation through ConfirmationDialogFragmentListener, with the
 * dialog's id.
 */
public class ConfirmationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String ARG_DIALOG_ID = "dialog_id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CANCEL_TEXT = "cancel";

    public interface ConfirmationDialogFragmentListener {
        void doPositiveClick(int dialogId);

        void doNegativeClick(int dialogId);

        void dialogCancelled(int dialogId);
    }

    /**
     * The values go into the arguments rather than into fields because Android keeps a fragment's
     * arguments when it recreates the fragment, e.g. after a rotation, while fields would be lost.
     */
    public static ConfirmationDialogFragment newInstance(int dialogId, String title, String message,
            String cancelText) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DIALOG_ID, dialogId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_CANCEL_TEXT, cancelText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity()).setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE)).setNegativeButton(args.getString(ARG_CANCEL_TEXT), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConfirmationDialogFragmentListener listener = getListener();
        // onCreateDialog sets only the negative button, so any other button code is ignored.
        if (listener != null && which == DialogInterface.BUTTON_NEGATIVE) {
            listener.doNegativeClick(getArguments().getInt(ARG_DIALOG_ID));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ConfirmationDialogFragmentListener listener = getListener();
        if (listener != null) {
            listener.dialogCancelled(getArguments().getInt(ARG_DIALOG_ID));
        }
    }

    /**
     * Gives null when the activity does not implement the interface or the fragment is detached
     * (getActivity then gives null), and the event is then dropped.
     */
    private ConfirmationDialogFragmentListener getListener() {
        Activity activity = getActivity();
        return activity instanceof ConfirmationDialogFragmentListener ? (ConfirmationDialogFragmentListener) activity : null;
    }
}
