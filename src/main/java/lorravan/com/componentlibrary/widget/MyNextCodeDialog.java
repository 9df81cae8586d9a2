/*
 * Dialog that lets the user pick one workflow route from a radio list. onCreate builds the title,
 * a scrolling RadioGroup and a cancel/confirm row in code. The caller then adds each route through
 * setViewValue, so those calls must come after the dialog is shown. The chosen position is read
 * back with getSelectIndex, usually from the confirm listener. The dialog never dismisses itself;
 * its listeners do.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Asks for the next step of a workflow: the routes are added one by one as radio buttons, one of
 * which is chosen; confirm and cancel go to the listeners.
 */
public class MyNextCodeDialog extends BaseDialog implements View.OnClickListener {

    private final DialogConfirmListener onConfirmListener;
    private final DialogCancelListener onCancelListener;
    private TextView title;
    private RadioGroup radioGroup;
    private Button btnConfirm;
    private Button btnCancel;

    public MyNextCodeDialog(Context context, DialogConfirmListener onConfirmListener,
                            DialogCancelListener onCancelListener, int theme) {
        super(context, theme);
        this.onConfirmListener = onConfirmListener;
        this.onCancelListener = onCancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before the content view is set, so it precedes super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        title = new TextView(getContext());
        radioGroup = new RadioGroup(getContext());
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(radioGroup);
        LinearLayout buttons = new LinearLayout(getContext());
        btnCancel = new Button(getContext());
        btnCancel.setText("取消");
        btnConfirm = new Button(getContext());
        btnConfirm.setText("确定");
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btnConfirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(title);
        // Zero height with weight 1 makes the scroll view take only the space that is left, so a
        // long route list scrolls while the buttons stay visible.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Sets the question and adds one route; call after show().
     */
    public void setViewValue(String text, RadioButton radioButton) {
        title.setText(text);
        // Each route gets a new unique id, which the RadioGroup uses to track the checked button
        // and to find it again in getSelectIndex.
        radioButton.setId(View.generateViewId());
        // The title is overwritten on every call, so the text passed last is the one shown.
        radioGroup.addView(radioButton);
    }

    /**
     * Index of the chosen route, or -1 when none is chosen.
     */
    public int getSelectIndex() {
        int checkedId = radioGroup.getCheckedRadioButtonId();
        // Maps the checked id back to a child position; for example, with three routes and the
        // second one checked, the result is 1.
        return checkedId == View.NO_ID ? -1 : radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this handler, so any view that is not confirm is treated
        // as cancel.
        if (v == btnConfirm) {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(this);
            }
        } else if (onCancelListener != null) {
            onCancelListener.onCancel(this);
        }
    }
}
