/*
 * Builds a sign-opinion row: editableOpinionSig stores the caller's lists, listener and settings
 * and creates the container, then setReView2003 shows earlier opinions from ModeOpinion19 above an
 * inflated option cell. The cell does not edit anything itself; a tap is passed to the host
 * YiJianOnclickLisener with the cell as the view, and the cell's tag holds an EditField carrying
 * the item's current value. refreshView2003 rebuilds the row from the item's updated values.
 * editableOpinionSig must run before the other instance methods because they use the stored
 * inflater, container and settings.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.form.listener.YiJianOnclickLisener;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.List;

/**
 * 2003：签署意见项。上方显示已有意见，下方的意见单元格交由宿主的意见回调录入，
 * 录入结果由宿主写回该单元格携带的编辑字段。
 */
public class EditableOpinionSig2003 {
    private Context context;
    private LinearLayout lineView;
    private TextView tvOption;
    private LayoutInflater mInflater;
    private List<TextView> list_tvsize;
    private List<RadioButton> list_rbsize;
    private List<EditField> EditFileds;
    /**
     * May be null, in which case tapping the cell does nothing.
     */
    private YiJianOnclickLisener mYiJianOnclickLisener;
    private DocResultInfo mDocResultInfo;
    private InfoTab tabInfo;
    private String VlineVisible;
    private int com_workflow_mobileconfig_IM_enabled;
    private int isWaterSecurity = 0;
    private Boolean isNeedAddtoEditFileds = true;

    public EditableOpinionSig2003(Context context) {
        this.context = context;
    }

    /**
     * 必填字段判断
     */
    public void setMustInputLoacal() {
        // tvOption exists only after setReView2003 has run.
        tvOption.setBackgroundResource(R.drawable.form_input_bg_must_local);
    }

    /**
     * Stores all arguments for later rebuilds, creates a new vertical container tinted with the
     * item's back color and builds the row into it.
     */
    public LinearLayout editableOpinionSig(Boolean isNeedAddtoEditFileds, String VlineVisible, FieldItem item, LayoutInflater mInflater,
                                           List<TextView> list_tvsize, List<RadioButton> list_rbsize, List<EditField> EditFileds,
                                           YiJianOnclickLisener mYiJianOnclickLisener, int com_workflow_mobileconfig_IM_enabled,
                                           DocResultInfo mDocResultInfo, InfoTab tabInfo, int isWaterSecurity) {
        this.isNeedAddtoEditFileds = isNeedAddtoEditFileds;
        this.VlineVisible = VlineVisible;
        this.mInflater = mInflater;
        this.list_tvsize = list_tvsize;
        this.list_rbsize = list_rbsize;
        this.EditFileds = EditFileds;
        this.mYiJianOnclickLisener = mYiJianOnclickLisener;
        this.com_workflow_mobileconfig_IM_enabled = com_workflow_mobileconfig_IM_enabled;
        this.mDocResultInfo = mDocResultInfo;
        this.tabInfo = tabInfo;
        this.isWaterSecurity = isWaterSecurity;
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));
        return setReView2003(item);
    }

    /**
     * 按字段的新值重建（表单事件刷新时调用）
     */
    public LinearLayout refreshView2003(FieldItem item) {
        // Same build as setReView2003, which clears the container first, so calling it again
        // replaces the row.
        return setReView2003(item);
    }

    public LinearLayout setReView2003(FieldItem item) {
        lineView.removeAllViews();
        LinearLayout history = new ModeOpinion19(context).modeOpinionLayout(false, VlineVisible, item, mInflater, list_tvsize,
                com_workflow_mobileconfig_IM_enabled, tabInfo, isWaterSecurity);
        // Earlier opinions are shown only when ModeOpinion19 produced at least one child.
        if (history.getChildCount() > 0) {
            lineView.addView(history);
        }

        LinearLayout cell = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_opiontext_lib, null);
        tvOption = (TextView) cell.findViewById(R.id.form_fielditem_option);
        tvOption.setVisibility(View.VISIBLE);
        // The name prefix is added only when there is no history block and the name is visible;
        // with name "A" and split ":" the hint becomes "A:" followed by the prompt.
        tvOption.setHint(history.getChildCount() > 0 || !item.isNameVisible()
                ? "点击此处签署您的意见" : item.getName() + item.getSplitString() + "点击此处签署您的意见");
        tvOption.setGravity(Gravity.CENTER_VERTICAL);
        // The inflated cell's user-name and signature-image views are hidden.
        cell.findViewById(R.id.form_fielditem_option_username).setVisibility(View.GONE);
        cell.findViewById(R.id.form_fielditem_sign_image).setVisibility(View.GONE);
        // Required and blank (null or whitespace) gets the warning stroke, otherwise the normal
        // one.
        if (item.isMustInput() && (item.getValue() == null || item.getValue().trim().length() == 0)) {
            tvOption.setBackgroundResource(R.drawable.form_edittext_stroke);
        } else {
            tvOption.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
        }
        list_tvsize.add(tvOption);

        // Unlike a blank field, this one starts with the item's current value so the host can see
        // what is already stored.
        final EditField field = new EditField();
        field.setKey(item.getKey());
        field.setInput(item.getInput());
        field.setMode(item.getMode());
        field.setValue(item.getValue());
        field.setIsExt(item.isExtBoolean() ? 1 : 0);
        field.setFormKey(item.getFormKey());
        // 与2001相同：只有值中已含当前用户名时才带入原值
        field.tempValue = "";
        // tempValue keeps the old value only when it contains the current OA user name; with value
        // "agree userA" and user name "userA" it keeps that text, otherwise it stays empty.
        if (item.getValue() != null && item.getValue().contains(ComponentInit.getInstance().getOAUserName())) {
            field.tempValue = item.getValue();
        }
        tvOption.setTag(field);
        tvOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYiJianOnclickLisener != null) {
                    mYiJianOnclickLisener.onClick(v);
                }
            }
        });
        // Weight 1 with full width lets the cell fill the row below any history.
        lineView.addView(cell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        // Sets the background to 127 of 255; repeating it on rebuild does not compound.
        if (lineView.getBackground() != null) {
            lineView.getBackground().setAlpha(127);
        }
        return lineView;
    }
}
