/*
 * Builds one form row for picking departments. departmentLayout copies the caller's inflater,
 * style, field list, sub-form row and listener into fields, creates a vertical container, then
 * calls setReView911_912. That method inflates a label-plus-value cell, fills it from the
 * FieldItem, and wires a click handler and a text watcher that read those same fields.
 * departmentLayout must run before setReView911_912 because lineView and mInflater are set there.
 * Calling setReView911_912 again rebuilds the row inside the same container.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditSubForm;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.ui.formConfig.CallBackDoAction;
import lorravan.com.componentlibrary.listener.ICallCheckUserListener;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.List;

/**
 *  部门选择控件
 */
public class DepartmentCheck911_912 {

    /**
     * Outer container handed back to callers; created anew in departmentLayout and emptied at the
     * start of every rebuild.
     */
    private LinearLayout lineView;
    /**
     * Holds the TextView passed to departmentLayout until a click replaces it with the clicked
     * value view; the text watcher reads its text, not tvEditValue's.
     */
    private TextView currentEditTextView;//当前输入控件（TextView）
    private LayoutInflater mInflater;
    /**
     * setReView911_912 picks the cell layout by testing for 1 but picks backgrounds by testing for
     * 0, and setMustInputLoacal also tests for 0.
     */
    private int TabStyle;  //显示风格(0：经典风格，1：简洁风格)
    private int isWaterSecurity = 0;
    private List<EditField> EditFileds;
    private Context context;
    private CallBackDoAction mCallBackDoAction;
    /**
     * When false, the value view gets no EditField tag, though it is still clickable and styled.
     */
    private Boolean isNeedAddtoEditFileds = true; //是否需要给输入框设置编辑字段标记，默认为需要
    /**
     * Sub-form row whose edit fields supply display descriptions; null skips that lookup.
     */
    private EditSubForm.Row row = null;
    private ICallCheckUserListener mICallCheckUserListener;

    public DepartmentCheck911_912(Context context){
         this.context = context;
    }

    /**
     * 设置已经填写内容且必填输入框颜色
     */
    public void  setMustInputLoacal(){
        // Uses the value view from the last setReView911_912 call, so it must run after that
        // method has built the row.
        if(TabStyle == 0){
            tvEditValue.setBackgroundResource(R.drawable.form_input_bg_must_local);
        }else{
            tvEditValue.setBackgroundResource(R.drawable.form_input_bg_must_style_local);

        }
    }
    /**
     * Every argument is stored in a field first because the rebuild and its listeners read the
     * state from there rather than from parameters.
     */
    public LinearLayout departmentLayout(EditSubForm.Row row, Boolean isNeedAddtoEditFileds, String VlineVisible ,
                                     FieldItem item0, LayoutInflater inflater,
                                     TextView currentTextView , CallBackDoAction callBack, int TabStyle
                                     , List<EditField> EditFileds, int isWaterSecurity,ICallCheckUserListener mICallCheckUserListener){

      this.isNeedAddtoEditFileds = isNeedAddtoEditFileds;
      this.currentEditTextView = currentTextView;
      this.mCallBackDoAction = callBack;
      this.mInflater = inflater;
      this.TabStyle = TabStyle;
      this.isWaterSecurity = isWaterSecurity;
      this.EditFileds = EditFileds;
      this.row = row;
      // The click handler reads iCallCheckUserListener, so the listener is stored in that field;
      // mICallCheckUserListener stays unset here.
      this.iCallCheckUserListener=mICallCheckUserListener;

      lineView = new LinearLayout(context);
      lineView.setOrientation(LinearLayout.VERTICAL);
      lineView.setBackgroundColor(SysConvertUtil.formattingH(item0.getBackColor()));
      return setReView911_912(item0);
  }



    private TextView tvEditValue;  //当前正在操作的TextView文本框
    ICallCheckUserListener iCallCheckUserListener;
        /**
         * Clears lineView and builds one cell into it, so repeated calls replace the row instead
         * of stacking rows; returns the same lineView.
         */
        public  LinearLayout setReView911_912(final FieldItem item){
            final FieldItem item0 = item;
            lineView.removeAllViews();
            LinearLayout view_911_912_current;
            // Four layouts: concise or classic style, each in a vertical variant chosen when
            // isNameRN is true, otherwise a side-by-side variant.
            if(TabStyle == 1){  //简洁风格
                if(item0.isNameRN()){
                    view_911_912_current = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_textview_vertical_net_lib,null);
                }else {
                    view_911_912_current = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_textview_net_lib,null);
                }
            }else {  //经典风格
                if(item0.isNameRN()){
                    view_911_912_current = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_textview_vertical_lib,null);
                }else{
                    view_911_912_current = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_textview_lib,null);
                }
            }

            TextView txtName = (TextView) view_911_912_current.findViewById(R.id.form_fielditem_text);

            if(TabStyle == 1){
                txtName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                txtName.setTextColor(Color.parseColor("#999999"));
                // Concise style writes back to the FieldItem, turning off its split line for
                // anyone who reads the item later.
                item0.setIsSplitWithLine(0);
            }else {
                // getAlign must be non-null here; a value other than center, left or right keeps
                // the layout's own gravity.
                if(item0.getAlign().equalsIgnoreCase("center")){ //照常居中处理
                    txtName.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
                }else if(item0.getAlign().equalsIgnoreCase("left")){
                    txtName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }else if(item0.getAlign().equalsIgnoreCase("right")){
                    txtName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            }



            if(item0.isNameVisible()){
                // Label is the name followed by the split string, so a name "Dept" with ":" shows
                // "Dept:".
                txtName.setText(""+item0.getName()+item0.getSplitString());
            }else{
                txtName.setVisibility(View.GONE);
            }

            tvEditValue = (TextView) view_911_912_current.findViewById(R.id.form_fielditem_editvalue);

            tvEditValue.setVisibility(View.VISIBLE);

            //设置默认值(从当前业务数据实体对象中设置值)
            tvEditValue.setText(item0.getValue());

            //设置控件字体颜色
            tvEditValue.setTextColor(item0.getValueFontColor());

            if (item0.isMustInput() && TabStyle == 1) {//针对简洁样式
                view_911_912_current.findViewById(R.id.form_fielditem_mustinput).setVisibility(View.VISIBLE);  //显示出该必输红色星号提示
            }

            //有值时，用子表行中同一字段的显示描述作为显示文本
            if(item0.getValue() != null) {
                // Replaces the raw value with a description from the row's field having the same
                // key; if several match, the last one with a non-null description wins, e.g. raw
                // "12" with description "Sales" shows "Sales".
                if(this.row != null) {
                    if(this.row.getEditFields() != null){
                        for (EditField f : this.row.getEditFields()){
                            if(f.getKey().equals(item0.getKey())) {
                                if(f.getValueDesc() != null) {
                                    tvEditValue.setText(f.getValueDesc());
                                }
                            }
                        }
                    }
                }
            }

            //创建相应控件的对用的自定义属性对象，并赋值
            final EditField editField = new EditField();
            // The EditField copies the item's identifying properties so whoever reads the view's
            // tag can map it back to the form field.
            editField.setFormKey(item0.getFormKey());
            editField.setKey(item0.getKey());
            editField.setInput(item0.getInput());
            // The boolean ext flag is stored as an int, 1 for true and 0 for false.
            editField.setIsExt(item0.isExtBoolean()?1:0);
            editField.setMode(item0.getMode());

            if(isNeedAddtoEditFileds){
                tvEditValue.setTag(editField);//需要的话，就设置到控件的标记上
            }

            //部门选择点击跳转监听处理过程
            tvEditValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Records the clicked view so the listener fills the correct TextView and the
                    // watcher checks it.
                    currentEditTextView = (TextView)v;//当前操作的控件对象
                    //交给选择监听打开部门多选
                    if(iCallCheckUserListener!=null){
                        // Delegates the actual choosing to the listener with the department-choice
                        // and multi-choice flags; with no listener a click does nothing.
                        iCallCheckUserListener.getCheckUserListener(currentEditTextView, ICallCheckUserListener.IChooseWay.DEPARTMENTCHOOSE, ICallCheckUserListener.Choose.MORE_CHOOSE);
                    }
                }
            });

            /***文本输入框提示*/
            tvEditValue.setHint("请选择一个或多个部门");

            // Only a style of exactly 0 gets stroke backgrounds; every other value takes the
            // concise branch with the right-aligned text and icon.
            if(TabStyle == 0){  //如果是显示为经典风格的表单，则其修改背景的时候，按照一定的规则做判断处理
                if(item0.isMustInput()){//如果是表单是必输
                    // A must-input value of "  " trims to length 0, so it gets the must-input
                    // stroke; "Sales" gets the plain stroke.
                    if(item0.getValue() == null || item0.getValue().trim().length() == 0){ //为空和字符串去除空字符串长度作为判断条件
                        //必输且为空的状态
                        tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke);
                    }else {
                        //如果是必输，但是不是为空值，则采用非必输的样式
                        tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
                    }
                }else {//如果是表单不是必输
                    tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
                }
            } else  {//采用简洁样式的表单的风格

                //设置右侧显示部门选择图片
                tvEditValue.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
                // In concise style the department icon from the cell layout is shown instead of a
                // stroke border.
                tvEditValue.setBackgroundResource(R.drawable.text_back);

                //部门选择图片
                ImageView imageView_911_912_current;
                imageView_911_912_current = (ImageView) view_911_912_current.findViewById(R.id.form_fielditem_editimage);
                imageView_911_912_current.setImageResource( R.drawable.department_group_fill);
                imageView_911_912_current.setVisibility(View.VISIBLE);
            }

            //文本改变监听处理过程，动态修改部门输入框的样式来显示（主要是基于记录必输输入提示框的样式改变）
            tvEditValue.addTextChangedListener(new TextWatcher() {

                // Reacts only when the text becomes non-empty; clearing the text keeps whatever
                // background was last set.
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

                    //监听的输入框的值不为空
                    if (!TextUtils.isEmpty(currentEditTextView.getText().toString())) {
                        if(TabStyle == 1) {
                            // Concise style drops the text background to transparent once there is
                            // a value.
                            tvEditValue.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        } else if(item0.isMustInput()){//如果是表单是必输
                            tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke);
                        }else {//如果是表单不是必输
                            tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });

            // Full width, content height and weight 1, so the cell fills the container's width.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            layoutparams.gravity = Gravity.CENTER_VERTICAL;

            lineView.addView(view_911_912_current, layoutparams);

            if(lineView != null){

                if(lineView.getBackground()!=null){
                    // Alpha 127 is about half of the 0 to 255 range, so the container background
                    // shows at roughly half opacity.
                    lineView.getBackground().setAlpha(127);//设置透明 0透明 255不透明
                }
            }

            if(txtName != null){
                if(txtName.getBackground()!=null){
                    // The label background, when the layout gives it one, gets the same half
                    // opacity.
                    txtName.getBackground().setAlpha(127);//设置透明 0透明 255不透明
                }
            }

            // Returns the container, not the inflated cell, so callers always hold the view that
            // later rebuilds refill.
            return lineView;
        }

}
