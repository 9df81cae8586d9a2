/*
 * Builds an editable form row and keeps an EditField record of its value in step with the text.
 * otherLayoutMeth stores the shared lists, result object and style, creates the container and
 * calls setReViewOthers. setReViewOthers inflates a cell, configures the SuperEditText for the
 * item's input code and registers the label, before, end and edit views in the caller's lists.
 * Each value is mirrored into the caller's EditFileds list, the DocResultInfo result for
 * tabInfo.dataId and matching entries of the EditFieldList singleton, and the ComponentInit form
 * listener is notified. The nested touch listener lets a multi-line field scroll inside a
 * scrolling parent.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.SuperEditText;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.List;

public class OtherLayout {
    private LinearLayout lineView;
    private int TabStyle;
    private SuperEditText tvEditValue;

    /**
     * Cell inflated by the last setReViewOthers call. It stays null until then, and
     * setMustInputLoacal reads it.
     */
    LinearLayout editValuelayout = null;
    private Boolean isNeedAddtoEditFileds;
    private List<EditText> list_etsize;
    /**
     * Field that last gained focus. The text watcher writes changes into this view's tagged
     * EditField rather than the view that fired, and does nothing while it is null.
     */
    private EditText currentEditText;
    private List<EditField> EditFileds;
    private  List<TextView> list_tvsize;
    private InfoTab tabInfo;
    private DocResultInfo mDocResultInfo;
    private int isWaterSecurity;

    private boolean isMustInput;

    private LayoutInflater mInflater;
    private Context context;

    public OtherLayout(Context context) {
        this.context=context;
    }

    /**
     * Needs setReViewOthers to have run, since editValuelayout is null before that. It passes the
     * isMustInput captured in otherLayoutMeth together with the given value.
     */
    public void setMustInputLoacal(String value) {
        ((SuperEditText)editValuelayout.findViewById(R.id.form_fielditem_supperedit)).mustInputLocal(isMustInput, value, 0);
    }

    /**
     * Stores every argument for setReViewOthers and its listeners, including the must-input flag
     * read from the item, then builds a new container coloured from item.getBackColor() through
     * SysConvertUtil.formattingH.
     */
    public LinearLayout otherLayoutMeth(Boolean isNeedAddtoEditFileds, String VlineVisible, FieldItem item, LayoutInflater mInflater, List<TextView> list_tvsize,List<EditText> list_etsize, EditText currentEditTextd, List<EditField> EditFiledsd, DocResultInfo mDocResultInfo, InfoTab tabInput, int isWaterSecurity) {

        this.isNeedAddtoEditFileds = isNeedAddtoEditFileds;
        this.list_etsize=list_etsize;
        this.currentEditText=currentEditTextd;
        this.EditFileds=EditFiledsd;
        this.mInflater=mInflater;
        this.mDocResultInfo=mDocResultInfo;
        this.list_tvsize=list_tvsize;
        this.tabInfo = tabInput;
        this.TabStyle = tabInput.tabStyle;
        this.isWaterSecurity = isWaterSecurity;

        this.isMustInput=item.isMustInput();

        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));
        return setReViewOthers(item);
    }

    public LinearLayout setReViewOthers(FieldItem item) {
        // Clearing first lets a repeat call rebuild the row in the same container. The method
        // relies on the inflater, lists and style stored by otherLayoutMeth.
        lineView.removeAllViews();

            if (TabStyle == 1) {
                if (item.isNameRN()||item.getInput().equals("102")) {
                    editValuelayout = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_edittext_vertical_net_lib, null);
                } else {
                    editValuelayout = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_edittext_net_lib, null);
                }
                editValuelayout.setBackgroundResource(R.drawable.corners_bg_white_press_stroke_style1);
            } else {
                // Unlike the style 1 branch, input code "102" does not pick the vertical variant
                // here; only the name flag does.
                if (item.isNameRN()) {
                        editValuelayout = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_edittext_vertical_lib, null);
                } else {
                    editValuelayout = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_edittext_lib, null);
                }
            }

            TextView  tv = (TextView) editValuelayout.findViewById(R.id.form_fielditem_text);
            TextView view1= editValuelayout.findViewById(R.id.form_fielditem_mustinput);
            // The label, before and end text views are appended to the caller's list_tvsize on
            // every build, so a rebuild appends them again.
            list_tvsize.add(tv);

            if (TabStyle == 1) {
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv.setTextColor(Color.parseColor("#999999"));

                item.setIsSplitWithLine(0);
            } else {
                if (item.getAlign().equalsIgnoreCase("center")) {
                    tv.setGravity(Gravity.CENTER);
                } else if (item.getAlign().equalsIgnoreCase("left")) {
                    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else if (item.getAlign().equalsIgnoreCase("right")) {
                    tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            }

            if (item.isNameVisible()) {
                tv.setText(item.getName() + item.getSplitString());
            }else {
                // A hidden name also hides the must-input mark, and the style 1 branch below shows
                // that mark only when the name is visible.
                view1.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
            }

                // Everything up to the closing brace before the return, including adding the cell,
                // runs only when the input code is not "0". For "0", lineView is returned with no
                // children.
                if (!item.getInput().equals("0")) {
                    tvEditValue = (SuperEditText) editValuelayout.findViewById(R.id.form_fielditem_supperedit);
                    tvEditValue.setTabStyle(TabStyle);
                    // The input code is parsed as an integer, so a non-numeric code throws
                    // NumberFormatException. The length filter caps typed and set text at
                    // getMaxLength() characters.
                    tvEditValue.setInputType(Integer.parseInt(item.getInput().trim()), item.getMaxLength());
                    tvEditValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getMaxLength())});
                    if (lineView != null) {
                        if (lineView.getBackground() != null)
                            lineView.getBackground().setAlpha(50 * 255 / 100);
                    }

                    // Both styles use a transparent background and the same hint. Style 1
                    // end-aligns the text and marks must-input only when the item requires it;
                    // other styles pass the item's own flag and always hide the mark.
                    if (TabStyle == 1) {
                        tvEditValue.setHint("请输入");
                        tvEditValue.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        tvEditValue.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        if (item.isMustInput()) {
                            if (item.isNameVisible()) {
                                view1.setVisibility(View.VISIBLE);
                            }
                            tvEditValue.IsMustInput(true, item.getValue());
                        }
                    } else {
                        tvEditValue.setHint("请输入");
                        tvEditValue.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        tvEditValue.setGravity(Gravity.CENTER_VERTICAL);
                        tvEditValue.IsMustInput(item.isMustInput(), item.getValue());
                        view1.setVisibility(View.GONE);
                    }
                    tvEditValue.setVisibility(View.VISIBLE);
                    // Input code 102 gets a fixed four-line, top-left box. Its touch listener
                    // keeps scrolling inside the box instead of the enclosing scroll view.
                    if(Integer.parseInt(item.getInput().trim())==102){
                        tvEditValue.setMaxLines(4);
                        tvEditValue.setMinLines(4);
                        tvEditValue.setGravity(Gravity.TOP | Gravity.LEFT);
                        tvEditValue.setScrollContainer(true);
                        tvEditValue.setOnTouchListener(new SolveEditTextScrollClash(tvEditValue));
                    }
                    list_etsize.add(tvEditValue);
                    tvEditValue.setVisibility(View.VISIBLE);

                    // The text is set before the focus and text listeners are attached, so filling
                    // in the initial value does not run the watcher.
                    try {
                        String newValue = item.getValue().replace("\\\\r\\\\n", "\r\n");
                        tvEditValue.setText(newValue + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The key is copied only when non-blank. Otherwise the EditField keeps
                    // whatever default it has, and key comparisons below treat it as such.
                    EditField edit = new EditField();
                    if (item.getKey() != null && !item.getKey().trim().equals("")) {
                        edit.setKey(item.getKey());
                    }

                    edit.setInput(item.getInput());
                    edit.setIsExt(item.isExtBoolean() ? 1 : 0);
                    edit.setMode(item.getMode());
                    edit.setFormKey(item.getFormKey());
                    edit.setValue(item.getValue());

                    // The tag ties this EditField to the view, and the watcher reads it back
                    // through currentEditText.getTag().
                    tvEditValue.setTag(edit);
                    tvEditValue.setTextColor(item.getValueFontColor());

                    // A non-blank initial value is reported to the form listener and recorded at
                    // once. An empty value is recorded only after the first edit.
                    if (item.getValue() != null && !item.getValue().trim().equals("")) {
                        ComponentInit.getInstance().getmCallbackFormListener().onFormClick(edit,tabInfo);

                        boolean isRepeat = false;
                        // An empty list gets the field added. Otherwise an entry with the same key
                        // and form key, compared ignoring case, gets the new value. With no such
                        // entry the field is added only when isNeedAddtoEditFileds is true, so a
                        // false flag only updates existing entries.
                        if (EditFileds != null && EditFileds.size() == 0 && isNeedAddtoEditFileds) {
                            EditFileds.add(edit);
                        } else {
                            for (int j = 0; j < EditFileds.size(); j++) {
                                if (EditFileds.get(j).getKey().equalsIgnoreCase(edit.getKey()) && EditFileds.get(j).getFormKey().equalsIgnoreCase(edit.getFormKey())) {
                                    EditFileds.get(j).setValue(edit.getValue());
                                    isRepeat = true;
                                    break;
                                }
                            }
                            if (!isRepeat && isNeedAddtoEditFileds) {
                                EditFileds.add(edit);
                            }
                        }

                        Log.d("FormFragment", "EditFileds:" + EditFileds);
                        // The whole list, not only this field, is handed to the result under
                        // tabInfo.dataId.
                        mDocResultInfo.getResult().setEditFields(EditFileds, tabInfo.dataId);
                        // The singleton list is only updated, never extended. Every entry matching
                        // key and form key gets the value, since the loop does not break.
                        EditFieldList editfieldlist = EditFieldList.getInstance();
                        for (int j = 0; j < editfieldlist.getList().size(); j++) {
                            if (editfieldlist.getList().get(j).getKey().equalsIgnoreCase(edit.getKey()) && editfieldlist.getList().get(j).getFormKey().equalsIgnoreCase(edit.getFormKey())) {
                                editfieldlist.getList().get(j).setValue(edit.getValue());
                            }
                        }
                    }

                    // Gaining focus makes this view the watcher's target, turns the label blue and
                    // appends the view to list_etsize on each gain. Losing focus restores the grey
                    // label and hides the keyboard.
                    tvEditValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean fouce) {
                            if (fouce) {
                                currentEditText = (EditText) view;
                                tv.setTextColor(Color.parseColor("#297BFB"));
                                list_etsize.add(currentEditText);
                            } else {
                                tv.setTextColor(Color.parseColor("#999999"));
                                hiddenSoftInputFromWindow(((EditText) view));
                            }
                        }
                    });
                    tvEditValue.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Before any field has gained focus there is no target, so
                            // programmatic text changes made then are not recorded; text set by
                            // refreshViewOthers after a focus does pass through here.
                            if (currentEditText == null) {
                                return;
                            }
                            String currentText= currentEditText.getText().toString();

                            // This local shadows the outer edit and is the tag of the focused
                            // view, which may differ from the view that fired.
                            EditField edit = (EditField) currentEditText.getTag();
                            edit.setValue(currentText);

                            boolean isRepeat = false;
                            if (EditFileds != null && EditFileds.size() == 0 && isNeedAddtoEditFileds) {
                                EditFileds.add(edit);
                            } else {
                                for (int j = 0; j < EditFileds.size(); j++) {
                                    if (EditFileds.get(j).getKey().equalsIgnoreCase(edit.getKey()) && EditFileds.get(j).getFormKey().equalsIgnoreCase(edit.getFormKey())) {
                                        EditFileds.get(j).setValue(edit.getValue());
                                        isRepeat = true;
                                        break;
                                    }
                                }
                                if (!isRepeat && isNeedAddtoEditFileds) {
                                    EditFileds.add(edit);
                                }
                            }

                            Log.d("FormFragment", "EditFileds:" + EditFileds);
                            mDocResultInfo.getResult().setEditFields(EditFileds, tabInfo.dataId);


                            EditFieldList editfieldlist = EditFieldList.getInstance();
                            for (int j = 0; j < editfieldlist.getList().size(); j++) {
                                if (editfieldlist.getList().get(j).getKey().equalsIgnoreCase(((EditField) currentEditText.getTag()).getKey()) && editfieldlist.getList().get(j).getFormKey().equalsIgnoreCase(((EditField) currentEditText.getTag()).getFormKey())) {
                                    editfieldlist.getList().get(j).setValue(currentText);
                                }
                            }
                        }
                        @Override
                        public void afterTextChanged(Editable editable) {

                            // Here edit is the outer EditField tagged on this view, so the
                            // listener gets this field's record even when the update above went to
                            // another focused field.
                            ComponentInit.getInstance().getmCallbackFormListener().onFormClick(edit,tabInfo);
                        }
                    });

            // The before and end strings show beside the input only when non-empty, and are hidden
            // otherwise.
            TextView beforeTextView = (TextView) editValuelayout.findViewById(R.id.form_fielditem_beforetext);
            list_tvsize.add(beforeTextView);
            if (item.getBeforeValueString().length() > 0) {
                beforeTextView.setText(item.getBeforeValueString());
                beforeTextView.setVisibility(View.VISIBLE);
            } else {
                beforeTextView.setVisibility(View.GONE);
            }

            TextView endTextView = (TextView) editValuelayout.findViewById(R.id.form_fielditem_endtext);
            list_tvsize.add(endTextView);
            if (item.getEndValueString().length() > 0) {
                endTextView.setText(item.getEndValueString());
                endTextView.setVisibility(View.VISIBLE);
            } else {
                endTextView.setVisibility(View.GONE);
            }

            // Weight 1 with full width lets the cell take the row's remaining space.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lineView.addView(editValuelayout, lp);
                }
        return lineView;
    }
    /**
     * Needs a prior build with input code other than "0", because tvEditValue is set only there.
     * The setText runs through the text watcher.
     */
    public void refreshViewOthers(FieldItem item) {
        String newValue = item.getValue().replace("\\\\r\\\\n", "\r\n");
        tvEditValue.setText(newValue + "");

    }
    /**
     * 隐藏软键盘
     * @param edit
     */
    public static void hiddenSoftInputFromWindow(EditText edit) {
        // A flags value of 0 hides the keyboard with no extra conditions, using the edit's window
        // token.
        InputMethodManager inputMethodManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public EditText getCurrentEditText() {
        return currentEditText;
    }

    public EditText getTvEditValue() {
        return tvEditValue;
    }

    /**
     * 处理scrollview嵌套editext可滚动问题
     */
    public class SolveEditTextScrollClash implements View.OnTouchListener {
        private EditText editText;

        public SolveEditTextScrollClash(EditText editText) {
            this.editText = editText;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the field can still scroll, the parent and its ancestors are asked not to
            // intercept the gesture, so the field scrolls its own text. ACTION_UP releases that
            // request. Returning false leaves normal touch handling, including focus and cursor,
            // in place.
            if (v.getId() == editText.getId() && canVerticalScroll(editText)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        }

        private boolean canVerticalScroll(EditText editText) {
            int scrollY = editText.getScrollY();
            // The range is text height minus inner view height. With text 400px, view 300px and
            // 20px top and bottom padding, it is 400 - 260 = 140, so scrollY 0 gives true because
            // 0 < 139. Text shorter than the box gives a negative range, and at scrollY 0 the
            // method returns false.
            int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
            return scrollRange != 0 && (scrollY > 0 || scrollY < scrollRange - 1);
        }
    }

}
