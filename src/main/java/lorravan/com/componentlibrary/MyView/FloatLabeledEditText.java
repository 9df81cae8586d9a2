/*
 * The constructor adds a hidden label first; each EditText later added as a child, from code or
 * inflated layout, gives the label its hint and gets a text watcher. The watcher shows the label
 * while the field has text, and setHintGone stops that.
 */
package lorravan.com.componentlibrary.MyView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps an EditText and shows its hint as a small label above it once text is typed.
 */
public class FloatLabeledEditText extends LinearLayout {

    private final TextView label;
    private boolean hintGone;

    public FloatLabeledEditText(Context context) {
        this(context, null);
    }

    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setVisibility(INVISIBLE);
        // Index 0 keeps the label above every child added later.
        addView(label, 0);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof EditText) {
            final EditText editText = (EditText) child;
            // The hint is copied once, when the field is added; a later hint change is not
            // followed.
            label.setText(editText.getHint());
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // INVISIBLE rather than GONE keeps the label's space, so the field does not
                    // move as text comes and goes.
                    label.setVisibility(!hintGone && s.length() > 0 ? VISIBLE : INVISIBLE);
                }
            });
        }
    }

    /**
     * The label is not shown any more.
     */
    public void setHintGone() {
        // Read by the text watcher, so the label stays hidden as text changes.
        hintGone = true;
        label.setVisibility(GONE);
    }
}
