/*
 * Builds a form row for choosing people: a name label plus a value TextView that, when tapped,
 * hands itself to an ICallCheckUserListener with the people-choose and multi-choose options.
 * Whenever its text changes, the global form callback gets the EditField stored as the view's tag.
 * Call peopleChckLayout first, because it stores the inflater, tab info and shared list and
 * creates lineView, all of which setReView611_12_13 reads. setReView611_12_13 can then be called
 * again to rebuild the row in place. setMustInputLoacal only works after a build, since it
 * restyles the tvEditValue assigned there.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditSubForm;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.ui.formConfig.CallBackDoAction;
import lorravan.com.componentlibrary.listener.ICallCheckUserListener;
import lorravan.com.componentlibrary.unit.AccssFormKey;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.List;

//611：用户的选择组件
public class PeopleCheck611_612_613 {
    /**
     * Caller-owned list; each build appends the label and the value view to it and removes
     * nothing, so every rebuild adds two more entries.
     */
    private List<TextView> list_tvsize;
    private CallBackDoAction mCallBackDoAction;
    private LayoutInflater mInflater;
    private TextView tvEditValue;
    /**
     * Copied from tabInfo. A value of 1 selects the "net" layouts, a right-aligned value and an
     * icon; 0 selects stroked value backgrounds.
     */
    private int tabStyle;
    private InfoTab tabInfo;
    private LinearLayout lineView;
    private String VlineVisible;
    private int isWaterSecurity = 0;// 是否有水印
    public Context context;

    /**
     * When false, the value view gets no EditField tag, so the text-change callback receives
     * whatever tag the view already has.
     */
    private Boolean isNeedAddtoEditFileds = true;//是否需要给控件设置EditField标签
    ICallCheckUserListener iCallCheckUserListener;

    public PeopleCheck611_612_613(Context context) {
        this.context = context;
    }

    /**
     * Replaced on each tap with the tapped view, which is then passed to the choose-user listener.
     */
    private TextView currentEditTextView;//当前点击的组件
    private EditSubForm.Row row = null;

    /**
     * 指定组件必输校验
     */
    public void setMustInputLoacal(){
        if (tabStyle==0){
            tvEditValue.setBackgroundResource(R.drawable.form_input_bg_must_local);
        }
        else {
            tvEditValue.setBackgroundResource(R.drawable.form_input_bg_must_style_local);
        }

    }

    /**
     * Every argument is stored in a field before the row is built, because setReView611_12_13
     * reads them from the fields. tabInfoInput must not be null, since tabStyle is read from it
     * directly.
     */
    public LinearLayout peopleChckLayout(final EditSubForm.Row row,Boolean isNeedAddtoEditFileds,String VlineVisible, FieldItem item, LayoutInflater mInflater, List<TextView> list_tvsize, TextView currentEditTextViewd,CallBackDoAction mCallBackDoActions,
                                         InfoTab tabInfoInput, int isWaterSecurity,ICallCheckUserListener iCallCheckUserListener){
        this.isNeedAddtoEditFileds=isNeedAddtoEditFileds;
        currentEditTextView=currentEditTextViewd;
        mCallBackDoAction=mCallBackDoActions;
        this.mInflater = mInflater;
        this.tabInfo = tabInfoInput;
        this.tabStyle = this.tabInfo.tabStyle;
        this.list_tvsize = list_tvsize;
        this.isWaterSecurity = isWaterSecurity;
        this.row=row;
        this.iCallCheckUserListener=iCallCheckUserListener;
        // 父线性布局
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));

        this.VlineVisible=VlineVisible;
        // lineView must exist before this call, because the rebuild clears it and adds the new
        // cell to it.
        setReView611_12_13(item);

        return lineView;
    }

    public LinearLayout setReView611_12_13(FieldItem item) {

        // Clearing first lets a repeated call replace the cell instead of stacking a second one.
        lineView.removeAllViews();

        LinearLayout linear_layout = null;
        // There are four layouts: the style picks net or plain, and isNameRN picks vertical or
        // horizontal; for example, style 1 with isNameRN false inflates
        // layout_formdetail_cell_textview_net_lib.
        if (tabStyle == 1) {// 根据表格样式和名称是否换行选择布局
            if (item.isNameRN()) {
                linear_layout = (LinearLayout) mInflater
                        .inflate(
                                R.layout.layout_formdetail_cell_textview_vertical_net_lib,
                                null);
            } else {
                linear_layout = (LinearLayout) mInflater
                        .inflate(
                                R.layout.layout_formdetail_cell_textview_net_lib, null);
            }
        } else {
            if (item.isNameRN()) {
                linear_layout = (LinearLayout) mInflater
                        .inflate(
                                R.layout.layout_formdetail_cell_textview_vertical_lib,
                                null);
            } else {
                linear_layout = (LinearLayout) mInflater
                        .inflate(R.layout.layout_formdetail_cell_textview_lib,
                                null);
            }
        }

        TextView tvName = (TextView) linear_layout
                .findViewById(R.id.form_fielditem_text);
        if (tabStyle == 1) {
            tvName.setGravity(Gravity.CENTER_VERTICAL
                    | Gravity.LEFT);
            tvName.setTextColor(Color.parseColor("#999999"));
            // This changes the caller's FieldItem itself, turning off its split-line flag in style
            // 1.
            item.setIsSplitWithLine(0);
        } else {
            // getAlign must not be null, and case is ignored; any value other than center, left or
            // right keeps the layout's own gravity.
            if (item.getAlign().equalsIgnoreCase("center")) {
                tvName.setGravity(Gravity.CENTER);
            } else if (item.getAlign().equalsIgnoreCase("left")) {
                tvName.setGravity(Gravity.CENTER_VERTICAL
                        | Gravity.LEFT);
            } else if (item.getAlign().equalsIgnoreCase("right")) {
                tvName.setGravity(Gravity.CENTER_VERTICAL
                        | Gravity.RIGHT);

            }
        }
        if (item.isNameVisible()) {
            tvName.setText(item.getName() + item.getSplitString());
        } else {
            tvName.setVisibility(View.GONE);
        }
        // The label is added to the list even when it is hidden.
        list_tvsize.add(tvName);
        tvEditValue = (TextView) linear_layout
                .findViewById(R.id.form_fielditem_editvalue);
        tvEditValue.setVisibility(View.VISIBLE);
        tvEditValue.setText(AccssFormKey.findKeyToByValue(tvEditValue, item.getKey(),item.getValue()));

        // 值的字体颜色
        tvEditValue.setTextColor(item.getValueFontColor());
        // 已选择人员时，如有ValueDesc值则显示到控件中
        if (item.getValue() != null) {
            if (row!=null&&row.getEditFields()!=null){
                for (EditField editField : row.getEditFields()) {
                    if (editField.getKey().equals(item.getKey()) && editField.getValueDesc() != null) {
                        tvEditValue.setText(editField.getValueDesc());
                    }
                }
            }
        }

        // 必输项显示标记
        if (item.isMustInput()&&tabStyle ==   1) {
            linear_layout.findViewById(R.id.form_fielditem_mustinput).setVisibility(View.VISIBLE);
        }
        // This EditField carries the form key, key, input, mode, ext flag and the tab's dataId to
        // the form callback through the view tag.
        final EditField editField = new EditField();
        editField.setFormKey(item.getFormKey());

        editField.setKey(item.getKey());
        editField.setInput(item.getInput());
        editField.setMode(item.getMode());
        editField.setIsExt(item.isExtBoolean() ? 1 : 0);
        editField.setDataId(tabInfo.dataId);
        if (isNeedAddtoEditFileds){
            tvEditValue.setTag(editField);
        }
        tvEditValue.setHint("请选择一个或多个人员");
        tvEditValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                currentEditTextView = (TextView) v;//当前选中的控件
                if (iCallCheckUserListener!=null){
                    iCallCheckUserListener.getCheckUserListener(currentEditTextView, ICallCheckUserListener.IChooseWay.PEOPLECHOOSE, ICallCheckUserListener.Choose.MORE_CHOOSE);//回调值

                }


            }
        });
        // The watcher is attached after the initial setText calls, so building the row does not
        // fire the form callback; only later changes, such as the picker writing a result, do.
        tvEditValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


                String content = tvEditValue.getText()
                        .toString();
                // This relies on a form listener already registered on the ComponentInit
                // singleton.
                ComponentInit.getInstance().getmCallbackFormListener()
                        .onFormClick((EditField) tvEditValue.getTag(),tabInfo);


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (tabStyle == 0) {//表格样式为上下结构
            // A value that is null or only whitespace counts as empty, so a required field with
            // the value "  " still gets the must-input stroke.
            if (item.isMustInput()&&(item.getValue()==null ||item.getValue().trim().length()==0)) {
                tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke);
            } else {
                tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
            }

        } else {
            // In net style the value sits at the end edge next to a visible group icon.
            tvEditValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            ImageView imgEditValue = (ImageView) linear_layout
                    .findViewById(R.id.form_fielditem_editimage);
            imgEditValue.setImageResource(R.drawable.group_fill);

            imgEditValue.setVisibility(View.VISIBLE);

        }
        list_tvsize.add(tvEditValue);

        // The layout fills the width, wraps its height and has weight 1.
        LinearLayout.LayoutParams paramsTvOne = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        paramsTvOne.gravity = (Gravity.CENTER_VERTICAL);
        lineView.addView(linear_layout, paramsTvOne);


        // 127 out of 255 makes the existing backgrounds about half transparent; views without a
        // background are skipped.
        if (lineView != null&&lineView.getBackground()!=null) {
            lineView.getBackground().setAlpha(127);
        }
        if (tvName != null&&tvName.getBackground()!=null) {
            tvName.getBackground().setAlpha(127);
        }

        // This returns the same lineView that peopleChckLayout returned, now holding the rebuilt
        // cell.
        return lineView;
    }
}
