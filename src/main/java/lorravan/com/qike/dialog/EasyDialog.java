/*
 * Builds a dialog whose whole content is one inflated or supplied view. The Builder collects the
 * view, cancel behaviour, listeners, gravity, animation and window size, and create passes the
 * Builder to the private constructor, which applies all of these to the window. The Builder's
 * text, colour and click methods act on the content view right away, so setContentView must come
 * before them. After creation, getView and setText look up views in the same content view.
 */
package lorravan.com.qike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 以一个布局为内容的对话框，由 Builder 设置文字、点击和窗口大小位置
 */
public class EasyDialog extends Dialog {
    private final View contentView;

    private EasyDialog(Builder builder) {
        // Uses a theme without an action bar, and the background is made transparent below, so
        // only the layout's own background shows.
        super(builder.context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.contentView = builder.contentView;
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        setCancelable(builder.cancelable);
        setOnCancelListener(builder.onCancelListener);
        setOnDismissListener(builder.onDismissListener);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(builder.gravity);
        if (builder.animation) {
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Both default to WRAP_CONTENT unless setWidthAndHeight supplied other values.
        params.width = builder.width;
        params.height = builder.height;
        window.setAttributes(params);
    }

    public View getView(int viewId) {
        return contentView.findViewById(viewId);
    }

    /**
     * The id must name a TextView inside the content view.
     */
    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private boolean cancelable = true;
        /**
         * By default the dialog sits in the middle of the screen with no custom animation.
         */
        private int gravity = android.view.Gravity.CENTER;
        private boolean animation;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(int layoutId) {
            // Inflated without a parent, so the layout root's own size parameters are not applied;
            // the window size comes from width and height instead.
            this.contentView = LayoutInflater.from(context).inflate(layoutId, null);
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * @param gravity   窗口位置
         * @param animation 是否带进出动画
         */
        public Builder addCustomAnimation(int gravity, boolean animation) {
            this.gravity = gravity;
            this.animation = animation;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Sets the text immediately on the content view, so setContentView must have been called
         * first.
         */
        public Builder setText(int viewId, CharSequence text) {
            ((TextView) contentView.findViewById(viewId)).setText(text);
            return this;
        }

        public Builder setTextColor(int viewId, int color) {
            ((TextView) contentView.findViewById(viewId)).setTextColor(color);
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setOnClickListener(int viewId, View.OnClickListener listener) {
            contentView.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        /**
         * The constructor copies every setting, so changing the Builder afterwards does not affect
         * the returned dialog.
         */
        public EasyDialog create() {
            return new EasyDialog(this);
        }
    }
}
