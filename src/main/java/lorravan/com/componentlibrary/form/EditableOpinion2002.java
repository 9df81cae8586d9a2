/*
 * Builds an editable opinion row: editableOpinion stores the caller's lists and settings and
 * creates the container, then setReView2002 renders earlier opinions through ModeOpinion19 above a
 * multi-line EditText. Each text change copies the full text into the row's EditField and runs
 * detailEdit, which merges it into the shared EditFileds list, the document result and the global
 * EditFieldList. setMustInputLoacal and setReView2002 depend on fields set by editableOpinion, so
 * it must run first.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.unit.DensityUtil;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.List;

/**
 * 2002（编辑状态下的2006亦同）：可编辑意见项。上方显示已有的签名/意见，下方输入框直接录入意见，
 * 录入内容写入编辑字段。
 */
public class EditableOpinion2002 {
    private Context context;
    private LinearLayout lineView;
    private EditText etOpinion;
    private LayoutInflater mInflater;
    private List<TextView> list_tvsize;
    /**
     * Caller-owned list shared across rows; detailEdit updates or appends entries here.
     */
    private List<EditField> EditFileds;
    private DocResultInfo mDocResultInfo;
    private InfoTab tabInfo;
    private String VlineVisible;
    /**
     * Passed through to ModeOpinion19 when rendering earlier opinions.
     */
    private int com_workflow_mobileconfig_IM_enabled;
    private int isWaterSecurity = 0;
    /**
     * When false, the EditText carries no tag and detailEdit never appends, only updates existing
     * entries.
     */
    private Boolean isNeedAddtoEditFileds = true;

    public EditableOpinion2002(Context context) {
        this.context = context;
    }

    /**
     * 必填字段判断
     */
    public void setMustInputLoacal() {
        // etOpinion exists only after setReView2002 has run.
        etOpinion.setBackgroundResource(R.drawable.form_input_bg_must_local);
    }

    /**
     * Stores the arguments for rebuilds, creates a new vertical container tinted with the item's
     * back color and builds the row into it.
     */
    public LinearLayout editableOpinion(Boolean isNeedAddtoEditFileds, String VlineVisible, FieldItem item, LayoutInflater mInflater,
                                        List<TextView> list_tvsize, List<EditField> EditFileds, DocResultInfo mDocResultInfo,
                                        int com_workflow_mobileconfig_IM_enabled, int com_workflow_mobileconfig_opinion_style,
                                        InfoTab tabInfo, int isWaterSecurity) {
        this.isNeedAddtoEditFileds = isNeedAddtoEditFileds;
        this.VlineVisible = VlineVisible;
        this.mInflater = mInflater;
        this.list_tvsize = list_tvsize;
        this.EditFileds = EditFileds;
        this.mDocResultInfo = mDocResultInfo;
        this.com_workflow_mobileconfig_IM_enabled = com_workflow_mobileconfig_IM_enabled;
        this.tabInfo = tabInfo;
        this.isWaterSecurity = isWaterSecurity;
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));
        return setReView2002(item);
    }

    public LinearLayout setReView2002(FieldItem item) {
        // Cleared so a rebuild replaces the content rather than appending a second copy.
        lineView.removeAllViews();
        // 已有签名（2002）显示在输入框上方
        LinearLayout history = new ModeOpinion19(context).modeOpinionLayout(false, VlineVisible, item, mInflater, list_tvsize,
                com_workflow_mobileconfig_IM_enabled, tabInfo, isWaterSecurity);
        // The history block is added only if ModeOpinion19 produced children; otherwise a plain
        // name label is shown when the name is visible, and neither when it is hidden.
        if (history.getChildCount() > 0) {
            lineView.addView(history);
        } else if (item.isNameVisible()) {
            TextView tvName = new TextView(context);
            // 8dp converted to pixels, applied to left, top and right with no bottom padding so
            // the label sits close to the input.
            int padding = DensityUtil.dip2px(context, 8);
            tvName.setPadding(padding, padding, padding, 0);
            tvName.setText(item.getName() + item.getSplitString());
            list_tvsize.add(tvName);
            lineView.addView(tvName);
        }

        // The EditField carries identity only; its value is filled from the text on each change.
        final EditField editField = new EditField();
        editField.setKey(item.getKey());
        editField.setInput(item.getInput());
        editField.setMode(item.getMode());
        editField.setIsExt(item.isExtBoolean() ? 1 : 0);
        editField.setFormKey(item.getFormKey());

        // Built in code rather than inflated: at least three lines tall with text starting
        // top-left.
        etOpinion = new EditText(context);
        etOpinion.setHint("请输入您的意见");
        etOpinion.setMinLines(3);
        etOpinion.setGravity(Gravity.TOP | Gravity.LEFT);
        // Required and blank (null or whitespace) gets the warning stroke, otherwise the normal
        // one.
        if (item.isMustInput() && (item.getValue() == null || item.getValue().trim().length() == 0)) {
            etOpinion.setBackgroundResource(R.drawable.form_edittext_stroke);
        } else {
            etOpinion.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
        }
        if (isNeedAddtoEditFileds) {
            etOpinion.setTag(editField);
        }
        // EditText extends TextView, so it joins the caller's text-size list like other value
        // views.
        list_tvsize.add(etOpinion);
        etOpinion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so typing "ok" merges twice, first with "o" and then with
                // "ok"; value and tempValue always hold the same full text.
                editField.setValue(s.toString());
                editField.tempValue = s.toString();
                detailEdit(editField);
            }
        });
        int margin = DensityUtil.dip2px(context, 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 8dp margin on every side of the input.
        params.setMargins(margin, margin, margin, margin);
        lineView.addView(etOpinion, params);
        // Sets the background to 127 of 255; repeating it on rebuild does not compound.
        if (lineView.getBackground() != null) {
            lineView.getBackground().setAlpha(127);
        }
        return lineView;
    }

    /**
     * 将录入的意见写入本地编辑字段、文档结果和全局编辑字段列表
     */
    private void detailEdit(EditField editField) {
        // Matches on key and formKey, both case-insensitive; only the first match is updated.
        boolean isFind = false;
        for (int i = 0; i < EditFileds.size(); i++) {
            if (EditFileds.get(i).getKey().equalsIgnoreCase(editField.getKey())
                    && EditFileds.get(i).getFormKey().equalsIgnoreCase(editField.getFormKey())) {
                EditFileds.get(i).setValue(editField.getValue());
                isFind = true;
                break;
            }
        }
        // Appends this row's EditField object itself, so later edits find it and update it in
        // place.
        if (!isFind && isNeedAddtoEditFileds) {
            EditFileds.add(editField);
        }
        // tabInfo.dataId is read only when a document result exists.
        if (mDocResultInfo != null && mDocResultInfo.getResult() != null) {
            mDocResultInfo.getResult().setEditFields(EditFileds, tabInfo.dataId);
        }
        // The global list is matched by key alone, and every entry with that key is updated.
        EditFieldList editFieldList = EditFieldList.getInstance();
        for (int i = 0; i < editFieldList.getList().size(); i++) {
            if (editFieldList.getList().get(i).getKey().equalsIgnoreCase(editField.getKey())) {
                editFieldList.getList().get(i).setValue(editField.getValue());
            }
        }
    }
}
