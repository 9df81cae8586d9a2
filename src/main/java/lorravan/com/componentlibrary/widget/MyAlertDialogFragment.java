/*
 * Builds a message dialog in code. The message and icon resource go into the fragment arguments,
 * while both listeners live in fields of the instance. The content is built inside onCreateDialog:
 * an optional icon, the centred message, and a row with a cancel button and a confirm button. Each
 * button hands the dialog to its listener; without a confirm listener, confirm just dismisses the
 * fragment.
 */
package lorravan.com.componentlibrary.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Message dialog with an icon, a confirm button and, when a cancel listener is given, a cancel
 * button. The listeners decide what happens; they usually dismiss this fragment.
 */
public class MyAlertDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_ICON = "icon";

    private DialogCancelListener cancelListener;
    private DialogConfirmListener confirmListener;

    /**
     * cancelable: whether back and a touch outside close the dialog.
     */
    public static MyAlertDialogFragment newInstance(String message, int iconRes, DialogCancelListener cancelListener,
                                                    DialogConfirmListener confirmListener, boolean cancelable) {
        // The listeners cannot go into the Bundle, so they are kept in fields; retaining the
        // instance lets them survive a configuration change along with the arguments.
        MyAlertDialogFragment fragment = new MyAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_ICON, iconRes);
        fragment.setArguments(args);
        fragment.cancelListener = cancelListener;
        fragment.confirmListener = confirmListener;
        fragment.setCancelable(cancelable);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Converts dp to pixels for the current screen, which needs the fragment to be attached for
     * getResources.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BaseDialog dialog = new BaseDialog(requireContext());
        // The no-title feature must be requested before setContentView below, or the window
        // rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(dp(16), dp(16), dp(16), dp(8));
        ImageView icon = new ImageView(requireContext());
        int iconRes = getArguments().getInt(ARG_ICON);
        // A resource id of 0 means no icon, and the ImageView is left empty but still added.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        TextView message = new TextView(requireContext());
        message.setText(getArguments().getString(ARG_MESSAGE));
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, dp(12), 0, dp(12));
        LinearLayout buttons = new LinearLayout(requireContext());
        // The cancel button exists only when a cancel listener was given, so the confirm button
        // alone fills the row.
        if (cancelListener != null) {
            Button cancel = new Button(requireContext());
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the dialog, not the fragment, and decides itself whether
                    // to close.
                    cancelListener.onCancel(dialog);
                }
            });
            // Both buttons take weight 1 and zero width, so they share the row equally.
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        Button confirm = new Button(requireContext());
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(dialog);
                } else {
                    // With no confirm listener, dismissing through the fragment also removes it
                    // from the fragment manager.
                    dismiss();
                }
            }
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(icon);
        root.addView(message);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        return dialog;
    }
}
