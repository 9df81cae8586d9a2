/*
 * Adds a clear mark to the right end of an input box and empties the box when the mark is tapped.
 * The mark is re-evaluated on every text change and on every focus change, so it shows only while
 * the box has focus and holds text. The view installs its own focus listener on the superclass; a
 * listener set through setOnFocusChangeListener is stored and called after the mark is updated.
 * Touches are checked first for a release over the mark before normal handling.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Input box with a clear mark at its right end, shown while it has focus and text; tapping the
 * mark empties the box.
 */
public class CustomEditText extends EditText {

    private Drawable clearDrawable;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of the compound drawables is the right one, so a right drawable given in the
        // layout becomes the clear mark; the platform close icon is the fallback.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables draws with the bounds it is given, so they are set here to a square
        // matching the text size; for example, a 42px text size gives a 42 by 42 mark.
        int size = (int) getTextSize();
        clearDrawable.setBounds(0, 0, size, size);
        // Runs before any focus is gained, so the mark starts hidden even if the layout supplied a
        // right drawable.
        updateClearMark();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearMark();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Registered on the superclass because the override below only stores the caller's
        // listener, which keeps this handler in place whatever callers set.
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearMark();
                if (focusListener != null) {
                    focusListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    /**
     * The caller's focus listener, called after the mark is updated; null means there is no extra
     * callback.
     */
    private OnFocusChangeListener focusListener;

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusListener = listener;
    }

    /**
     * Keeps the left, top and bottom drawables and swaps only the right slot between the mark and
     * null.
     */
    private void updateClearMark() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right slot is non-null only while the mark is shown, so taps on a hidden mark fall
        // through. The hit zone is everything right of the text area; for example, a width of 600
        // with total right padding 80 means x above 520 clears the box.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            // The release is consumed so the superclass doesn't also treat it as a tap in the
            // text.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
