/*
 * Builds a confirm dialog entirely in code. builder() creates the views and the Dialog, and every
 * other method uses those fields, so builder() must run first. Title, message and both buttons
 * start hidden and appear only once set. The static dialogList is shared by all instances:
 * builder() adds each dialog and setDismiss() removes it.
 */
package lorravan.com.componentlibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's confirm dialog: builder() creates it, then title, message and up to two buttons are
 * set in a chain and show() opens it. A button closes the dialog, then runs its listener. Every
 * dialog built is listed in dialogList, so that all can be closed when the app goes to the
 * background.
 */
public class AlertDialog {

    /**
     * Static and shared by every instance; a dialog stays listed until its setDismiss() runs.
     */
    public static List<Dialog> dialogList = new ArrayList<>();

    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView msgView;
    private Button negativeButton;
    private Button positiveButton;

    public AlertDialog(Context context) {
        this.context = context;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public AlertDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // Rounded white shape on the root; the window background is emptied below so these corners
        // show.
        background.setCornerRadius(dp(8));
        root.setBackground(background);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(dp(16), dp(16), dp(16), dp(8));
        titleView.setVisibility(View.GONE);
        msgView = new TextView(context);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        msgView.setTextColor(Color.DKGRAY);
        msgView.setGravity(Gravity.CENTER);
        msgView.setPadding(dp(16), dp(8), dp(16), dp(16));
        msgView.setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = newButton();
        positiveButton = newButton();
        // Width 0 with weight 1 splits the row equally between the visible buttons; a GONE button
        // takes no share, so a single button fills the row.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleView);
        root.addView(msgView);
        root.addView(buttons);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Content width is 80% of the screen width, for example 864 px on a screen 1080 px wide.
        dialog.setContentView(root, new LinearLayout.LayoutParams(
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT));
        if (dialog.getWindow() != null) {
            // An empty GradientDrawable has no fill, so no default window frame shows around the
            // rounded root.
            dialog.getWindow().setBackgroundDrawable(new GradientDrawable());
        }
        // The dialog is listed at build time, before show(), so even one that is never shown is in
        // the list.
        dialogList.add(dialog);
        return this;
    }

    private Button newButton() {
        // Borderless style keeps the buttons flat on the white background; they stay hidden until
        // bound.
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        button.setVisibility(View.GONE);
        return button;
    }

    public AlertDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        msgView.setText(msg);
        msgView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Lets the dialog show above other apps' windows, when the app has been allowed to draw
     * over them; otherwise it stays an ordinary dialog of its screen.
     */
    public AlertDialog setType() {
        // Needs API 26 or later and the draw-over-apps permission; without either, nothing
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(context) && dialog.getWindow() != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(positiveButton, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(negativeButton, text, listener);
        return this;
    }

    private void bind(Button button, String text, final View.OnClickListener listener) {
        // Binding the same button again replaces both its text and its listener.
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed and unlisted before the caller's listener runs; a null
                // listener only closes it.
                setDismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        // A dialog without buttons still gets one to close it.
        if (positiveButton.getVisibility() == View.GONE && negativeButton.getVisibility() == View.GONE) {
            // The default button has no listener, so it only closes the dialog.
            bind(positiveButton, "确定", null);
        }
        dialog.show();
    }

    public boolean isShow() {
        // False before builder() and after dismissal.
        return dialog != null && dialog.isShowing();
    }

    public void setDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Removal runs even when the dialog is not showing, so a dialog closed another way can
        // still be unlisted here.
        dialogList.remove(dialog);
    }
}
