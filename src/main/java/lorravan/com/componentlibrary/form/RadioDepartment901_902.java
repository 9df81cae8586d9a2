/*
 * Builds a single-department picker row of a form, optionally inside a sub-form row.
 * departmentLayout stores the row, style, inflater and listeners and creates the container, then
 * setReView901_02 inflates the cell, fills the display text, tags the value view with an EditField
 * and passes taps to ICallCheckUserListener in department, single-choice mode. The choice itself
 * is made outside this class; the row reacts only through a TextWatcher that restyles the value
 * view once it has text. No EditField value is written here. setMustInputLoacal and
 * setReView901_02 use fields set by departmentLayout, so it must run first.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditSubForm;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.listener.ICallCheckUserListener;
import lorravan.com.componentlibrary.ui.formConfig.CallBackDoAction;
import lorravan.com.componentlibrary.unit.AccssFormKey;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

//901、902：单个部门的选择组件
public class RadioDepartment901_902 {
    public Context context;
    private LayoutInflater mInflater;
    private TextView tvEditValue;
    private LinearLayout lineView;
    private TextView currentEditTextView;
    private CallBackDoAction mCallBackDoAction;
    private ICallCheckUserListener iCallCheckUserListener;
    private Boolean isNeedAddtoEditFileds = true;
    /**
     * Null when the field is not inside a sub-form row; when set, its edit fields supply the
     * display name of an existing selection.
     */
    private EditSubForm.Row row = null;
    private String VlineVisible;
    /**
     * 0 selects the boxed input style; 1 the net layouts with an icon and a required marker.
     */
    private int tabStyle;
    private int isWaterSecurity = 0;

    public RadioDepartment901_902(Context context) {
        this.context = context;
    }

    /**
     * 指定组件必输校验
     */
    public void setMustInputLoacal() {
        // tabStyle 0 gets the boxed warning background; any other style gets the styled variant.
        if (tabStyle == 0) {
            tvEditValue.setBackgroundResource(R.drawable.form_input_bg_must_local);
        } else {
            tvEditValue.setBackgroundResource(R.drawable.form_input_bg_must_style_local);
        }
    }

    /**
     * Stores every argument for later rebuilds, creates a new vertical container tinted with the
     * item's back color and builds the row into it.
     */
    public LinearLayout departmentLayout(EditSubForm.Row row, Boolean isNeedAddtoEditFileds, String VlineVisible, FieldItem item, LayoutInflater mInflater,
                                         TextView currentEditTextView, CallBackDoAction mCallBackDoAction, int tabStyle, int isWaterSecurity,
                                         ICallCheckUserListener iCallCheckUserListener) {
        this.row = row;
        this.isNeedAddtoEditFileds = isNeedAddtoEditFileds;
        this.VlineVisible = VlineVisible;
        this.mInflater = mInflater;
        this.currentEditTextView = currentEditTextView;
        this.mCallBackDoAction = mCallBackDoAction;
        this.tabStyle = tabStyle;
        this.isWaterSecurity = isWaterSecurity;
        this.iCallCheckUserListener = iCallCheckUserListener;
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));
        return setReView901_02(item);
    }

    /**
     * 清空后重建该行，departmentLayout 须先执行
     */
    public LinearLayout setReView901_02(final FieldItem item) {
        // Cleared so a rebuild replaces the cell instead of adding a second one.
        lineView.removeAllViews();
        int layoutId;
        // Two flags pick one of four layouts: tabStyle 1 selects the net variants, isNameRN the
        // vertical ones.
        if (tabStyle == 1) {
            layoutId = item.isNameRN() ? R.layout.layout_formdetail_cell_textview_vertical_net_lib : R.layout.layout_formdetail_cell_textview_net_lib;
        } else {
            layoutId = item.isNameRN() ? R.layout.layout_formdetail_cell_textview_vertical_lib : R.layout.layout_formdetail_cell_textview_lib;
        }
        LinearLayout linear_layout = (LinearLayout) mInflater.inflate(layoutId, null);

        TextView tvName = (TextView) linear_layout.findViewById(R.id.form_fielditem_text);
        // Style 1 forces a grey, left-aligned label and also sets the item's split-with-line flag
        // to 0, changing the caller's FieldItem; other styles follow align case-insensitively.
        if (tabStyle == 1) {
            tvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvName.setTextColor(Color.parseColor("#999999"));
            item.setIsSplitWithLine(0);
        } else if (item.getAlign().equalsIgnoreCase("center")) {
            tvName.setGravity(Gravity.CENTER);
        } else if (item.getAlign().equalsIgnoreCase("left")) {
            tvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else if (item.getAlign().equalsIgnoreCase("right")) {
            tvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
        if (item.isNameVisible()) {
            tvName.setText(item.getName() + item.getSplitString());
        } else {
            tvName.setVisibility(View.GONE);
        }

        tvEditValue = (TextView) linear_layout.findViewById(R.id.form_fielditem_editvalue);
        tvEditValue.setVisibility(View.VISIBLE);
        // The first display text comes from AccssFormKey for this key and stored value.
        tvEditValue.setText(AccssFormKey.findKeyToByValue(tvEditValue, item.getKey(), item.getValue()));
        tvEditValue.setTextColor(item.getValueFontColor());
        // 子表行中已选部门的显示名取自该行编辑字段的ValueDesc
        if (item.getValue() != null && row != null && row.getEditFields() != null) {
            // Key matching here is case-sensitive, and each match with a non-null ValueDesc
            // overwrites the text, so the last such match wins.
            for (EditField editField : row.getEditFields()) {
                if (editField.getKey().equals(item.getKey()) && editField.getValueDesc() != null) {
                    tvEditValue.setText(editField.getValueDesc());
                }
            }
        }
        // Only style 1 shows the required marker; style 0 signals required fields through the
        // stroke background.
        if (item.isMustInput() && tabStyle == 1) {
            linear_layout.findViewById(R.id.form_fielditem_mustinput).setVisibility(View.VISIBLE);
        }

        // dataId comes from the item itself; the value is never set in this class.
        final EditField editField = new EditField();
        editField.setFormKey(item.getFormKey());
        editField.setKey(item.getKey());
        editField.setInput(item.getInput());
        editField.setMode(item.getMode());
        editField.setIsExt(item.isExtBoolean() ? 1 : 0);
        editField.setDataId(item.getDataId());
        // The tag is attached only when the field should be collected.
        if (isNeedAddtoEditFileds) {
            tvEditValue.setTag(editField);
        }
        tvEditValue.setHint("请选择部门");
        tvEditValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, a tap only records the view.
                currentEditTextView = (TextView) v;
                if (iCallCheckUserListener != null) {
                    iCallCheckUserListener.getCheckUserListener(currentEditTextView, ICallCheckUserListener.IChooseWay.DEPARTMENTCHOOSE, ICallCheckUserListener.Choose.SINGLE_CHOOSE);
                }
            }
        });
        // Registered after the initial setText calls, so filling in an existing value does not
        // trigger it; only later changes do.
        tvEditValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 已选择后按必输与否恢复输入框样式
                if (!TextUtils.isEmpty(tvEditValue.getText().toString())) {
                    if (tabStyle == 1) {
                        // Style 1 drops the background to transparent; style 0 picks the stroke by
                        // the required flag.
                        tvEditValue.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    } else if (item.isMustInput()) {
                        tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke);
                    } else {
                        tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Style 0 starts with the warning stroke when required and blank (null or whitespace);
        // other styles right-align the value and show the department icon.
        if (tabStyle == 0) {
            if (item.isMustInput() && (item.getValue() == null || item.getValue().trim().length() == 0)) {
                tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke);
            } else {
                tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
            }
        } else {
            tvEditValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            ImageView imgEditValue = (ImageView) linear_layout.findViewById(R.id.form_fielditem_editimage);
            imgEditValue.setImageResource(R.drawable.department_group_fill);
            imgEditValue.setVisibility(View.VISIBLE);
        }

        // Weight 1 with full width lets the cell fill the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.gravity = Gravity.CENTER_VERTICAL;
        lineView.addView(linear_layout, params);
        // Sets the background to 127 of 255; repeating it on rebuild does not compound.
        if (lineView.getBackground() != null) {
            lineView.getBackground().setAlpha(127);
        }
        return lineView;
    }
}
