/*
 * An EditText that shows a drop-down list of option strings in a PopupWindow and reports the
 * chosen entry through IValueChagedEvent. setOption or setMyOption inflates one combobox_layout
 * row per option into the shared LinearLayout c_ll. onSizeChanged wraps c_ll in a ScrollView popup
 * as wide as the box the first time it gets a size, so options may be set before or after layout.
 * onTouchEvent opens or closes the popup from taps: across the whole width when not editable, and
 * only on the right-hand strip otherwise. A row tap copies its text into the box, finds that
 * option's index and passes the matching value and ids entries to the listener.
 */
package lorravan.com.componentlibrary.commonx.base.view.combo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;

public class ComboBox extends EditText {
    /**
     * When false, taps anywhere across the width toggle the popup and keyboard input is off, as
     * set by setIsEditable.
     */
    private boolean isEditable = true;
    /**
     * Width in pixels of the right-hand strip that toggles the popup in editable mode; only the
     * two-argument constructor sets it, to 30.
     */
    private int buttonwidth;
    /**
     * Created once, on the first size change, and null before that, so taps cannot open anything
     * until the view has been laid out.
     */
    private PopupWindow popupWindow = null;
    /**
     * Parallel with value and ids: the display text at index i pairs with value[i] and ids[i] when
     * that row is chosen.
     */
    private String[] option = null;
    private String[] value = null;
    private String[] ids = null;
    /**
     * Vertical container for the option rows, shared by setPopupWindowValues and the popup's
     * ScrollView; whichever runs first creates it.
     */
    private LinearLayout c_ll = null;
    private IValueChagedEvent valuechanged;

    public ComboBox(Context context) {
        super(context);
    }

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_matterform_selected);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        buttonwidth = 30;
        // The bitmap's height is kept but the width is forced to buttonwidth, so the icon is
        // scaled into the 30-pixel strip.
        drawable.setBounds(0, 0, buttonwidth, height);
        this.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * @function
     * @usage 设置值改变事件
     */
    public void setValuechanged(IValueChagedEvent valuechanged) {
        this.valuechanged = valuechanged;
    }

    /**
     * @function
     * @usage 设置文本框是否可编辑
     */
    public void setIsEditable(boolean isEditable) {
        // The cursor and keyboard input follow the flag, which also changes how onTouchEvent
        // routes taps.
        this.isEditable = isEditable;
        this.setCursorVisible(isEditable);
        this.setInputType(isEditable ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
    }

    /**
     * @function
     * @usage 设置弹出列表图片
     */
    public void setLinkImage(int resid) {
        // Bounds use the bitmap's own size, unlike the constructor's fixed width; buttonwidth is
        // left unchanged, so the tap strip keeps its earlier width.
        BitmapDrawable drawable = (BitmapDrawable) this.getResources()
                .getDrawable(resid);
        Bitmap bitmap = drawable.getBitmap();
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.setCompoundDrawables(null, null, drawable, null);
        return;
    }

    /**
     * Returning false for taps that toggle the popup skips EditText's own handling, so those taps
     * move no cursor and request no keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getRawX();
        final float y = event.getRawY();
        final float localx = event.getX();
        final float localy = event.getY();
        // When not editable, a tap with 0 < x < width toggles the popup; x at or beyond the width
        // returns false, and x at or below 0 closes the popup and consumes the event.
        if (this.isEditable == false) {
            if (localx > 0 && localx < this.getWidth()) {
                if (popupWindow != null && popupWindow.isShowing() == false) {
                    popupWindow.showAsDropDown(ComboBox.this);
                    popupWindow.update();
                    // Keeping focus on the box matters because the focus listener closes the popup
                    // as soon as focus is lost.
                    ComboBox.this.requestFocus();
                } else {
                    this.closePopupWindow();
                }
                return false;
            } else if (localx > 0) {
                return false;
            } else {
                this.closePopupWindow();
                return true;
            }
        }

        // When editable, with a 200-pixel-wide box and buttonwidth 30, an x between 170 and 200
        // toggles the popup; any x up to 170 closes it and passes the touch to EditText for normal
        // editing.
        if (localx > this.getWidth() - buttonwidth) {
            if (localx < this.getWidth()) {
                if (popupWindow != null && popupWindow.isShowing() == false) {
                    popupWindow.showAsDropDown(ComboBox.this);
                    popupWindow.update();
                    ComboBox.this.requestFocus();
                } else {
                    this.closePopupWindow();
                }
            }
            return false;
        } else {
            this.closePopupWindow();
            return super.onTouchEvent(event);
        }
    }

    public String[] getOption() {
        return option;
    }

    public void setOption(String... option) {
        this.option = option;
        this.setPopupWindowValues();
    }


    /**
     * Shared by every option row; it is attached to each row's TextView, so the cast holds.
     */
    View.OnClickListener oncliclis = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            String strvalue = ((TextView) arg0).getText().toString();
            ComboBox.this.setText(strvalue);
            // Takes the first option equal to the tapped text ignoring case, so with options {"A",
            // "a"} tapping either row gives index 0.
            int pos = 0;
            for (int i = 0; i < option.length; i++) {
                if (option[i].equalsIgnoreCase(strvalue)) {
                    pos = i;
                    break;
                }
            }
            if (ComboBox.this.valuechanged != null) {
                // value and ids need an entry at pos, but they are read only when a listener is
                // set.
                valuechanged.ValueChanged(ComboBox.this, strvalue, value[pos], ids[pos]);
            }
            ComboBox.this.closePopupWindow();
        }
    };

    /**
     * Same as setOption but takes an array instead of varargs; each call appends rows for the
     * given options to c_ll.
     */
    public void setMyOption(String[] option) {
        this.option = option;
        this.setPopupWindowValues();
    }

    public void setMyValue(String[] value) {
        this.value = value;
    }

    public void setMyIds(String[] ids) {
        this.ids = ids;
    }

    /**
     * Builds the popup only on the first call, so later size changes keep the width from that
     * first call.
     */
    private void creatPopupWindow(int w, int h) {
        if (popupWindow == null) {
            ScrollView scrollView = new ScrollView(this.getContext());
            popupWindow = new PopupWindow(scrollView, w,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (c_ll == null) {
                c_ll = new LinearLayout(this.getContext());
            }
            c_ll.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(c_ll, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            // Set here, so it replaces any focus listener set earlier and exists only once the
            // popup does; losing focus dismisses the popup.
            this.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View arg0, boolean hasfocused) {
                    if (hasfocused == false) {
                        ComboBox.this.closePopupWindow();
                    }
                }
            });
        }
    }


    /*
     *
     * @function
     * @usage 设置弹出框的值
     *
     */
    private void setPopupWindowValues() {
        // Rows are appended to c_ll and never removed, so each call adds to the rows already
        // there; null options add a single blank row with no click listener.
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (option != null) {
            int len = option.length;
            for (int i = 0; i < len; i++) {
                View view = inflater.inflate(R.layout.combobox_layout, null);
                TextView textview = (TextView) view
                        .findViewById(R.id.combobox_option);
                textview.setText(option[i]);
                textview.setOnClickListener(oncliclis);
                if (c_ll == null) {
                    c_ll = new LinearLayout(this.getContext());
                }
                c_ll.addView(view, ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            View view = inflater.inflate(R.layout.combobox_layout, null);
            TextView textview = (TextView) view
                    .findViewById(R.id.combobox_option);
            textview.setText("");
            if (c_ll == null) {
                c_ll = new LinearLayout(this.getContext());
            }
            c_ll.addView(view, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    /**
     * Does nothing while the popup has not yet been created.
     */
    public void closePopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * The popup is built here rather than in a constructor because its width comes from the
     * laid-out width w.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.creatPopupWindow(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
