/*
 * Small working replacement of Android-PickerView (com.bigkoo.pickerview), written from the project's
 * callers: a dialog with a bar (cancel, title, confirm) over the picker's wheels, at the bottom of the
 * screen unless it is set to show as a dialog.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions options;
    protected final Dialog dialog;
    protected final LinearLayout wheels;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(options.cancelable);
        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(options.context);
        bar.setBackgroundColor(options.bgColorTitle);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(options.textContentCancel, options.textColorCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = new TextView(options.context);
        title.setTextColor(options.textColorTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.textSizeTitle);
        title.setGravity(Gravity.CENTER);
        final TextView submit = button(options.textContentConfirm, options.textColorConfirm);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(submit);
                dialog.dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        wheels = new LinearLayout(options.context);
        wheels.setGravity(Gravity.CENTER);
        wheels.setBackgroundColor(options.bgColorWheel);
        root.addView(bar);
        root.addView(wheels);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(options.isDialog ? Gravity.CENTER : Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView button(String text, int color) {
        TextView tv = new TextView(options.context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (12 * options.context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    protected NumberPicker wheel() {
        NumberPicker picker = new NumberPicker(options.context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent,
                options.context.getResources().getDisplayMetrics()));
        return picker;
    }

    protected abstract void onSubmit(View submit);

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
