/*
 * Builds a dictionary single-choice row: a label layout followed by a RadioCheckLayout built from
 * the item's Dics entries. radioButtonLayout stores the inflater, the shared edit-field list, the
 * document result and the tab info, creates the outer container, then calls setReView514. When a
 * choice is made, detailEdit writes the chosen id into this row's EditField, the shared EditFileds
 * list and the DocResultInfo. It also writes the id into every EditFieldList entry that has the
 * same key.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.RadioCheckLayout;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.entity.ReportSosoResult;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 514：字典单选控件，显示字典项名称，保存所选字典项的id
 */
public class Zidian514 {
    private Context context;
    private LinearLayout lineView;
    private LayoutInflater mInflater;
    /**
     * Caller-owned list that detailEdit changes in place; it must be non-null by the time a choice
     * is made.
     */
    private List<EditField> EditFileds;
    private DocResultInfo mDocResultInfo;
    /**
     * Its dataId keys the edit fields written into the document result, so it must be set whenever
     * a DocResultInfo is given.
     */
    private InfoTab tabInfo;
    private int isWaterSecurity = 0;
    private Boolean isNeedAddtoEditFileds = true;

    public Zidian514(Context context) {
        this.context = context;
    }

    public LinearLayout radioButtonLayout(Boolean isNeedAddtoEditFileds, String VlineVisible, FieldItem item, LayoutInflater mInflater,
                                          List<EditField> EditFileds, DocResultInfo mDocResultInfo, InfoTab tabInfo, int isWaterSecurity) {
        this.isNeedAddtoEditFileds = isNeedAddtoEditFileds;
        this.mInflater = mInflater;
        this.EditFileds = EditFileds;
        this.mDocResultInfo = mDocResultInfo;
        this.tabInfo = tabInfo;
        this.isWaterSecurity = isWaterSecurity;
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));
        return setReView514(item);
    }

    /**
     * 清空后按字段的字典项重建，radioButtonLayout 须先执行
     */
    public LinearLayout setReView514(FieldItem item) {
        lineView.removeAllViews();
        // A fresh EditField per rebuild, captured by the listener; its value is set only when a
        // choice is made.
        final EditField edit = new EditField();
        edit.setKey(item.getKey());
        edit.setInput(item.getInput());
        edit.setMode(item.getMode());
        edit.setIsExt(item.isExtBoolean() ? 1 : 0);
        edit.setFormKey(item.getFormKey());

        int layoutId = item.isNameRN() ? R.layout.layout_formdetail_cell_edittext_vertical_lib : R.layout.layout_formdetail_cell_edittext_lib;
        LinearLayout mLayout = (LinearLayout) mInflater.inflate(layoutId, null);
        TextView formItemName = (TextView) mLayout.findViewById(R.id.form_fielditem_text);
        if (item.getAlign().equalsIgnoreCase("center")) {
            formItemName.setGravity(Gravity.CENTER);
        } else if (item.getAlign().equalsIgnoreCase("left")) {
            formItemName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (item.getAlign().equalsIgnoreCase("right")) {
            formItemName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        if (item.isNameVisible()) {
            formItemName.setText(item.getName() + item.getSplitString());
        } else {
            // Hiding the name hides the whole label layout, must-input marker included.
            mLayout.setVisibility(View.GONE);
        }
        if (item.isMustInput()) {
            mLayout.findViewById(R.id.form_fielditem_mustinput).setVisibility(View.VISIBLE);
        }
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        lineParams.gravity = Gravity.CENTER_VERTICAL;
        lineView.addView(mLayout, lineParams);

        // With no dictionary entries, the row shows only the label and offers nothing to choose.
        if (item.Dics != null && item.Dics.size() > 0) {
            List<ReportSosoResult> list = new ArrayList<>();
            for (int i = 0; i < item.Dics.size(); i++) {
                // Each entry's id and name become a choice; the third value is always empty here.
                list.add(new ReportSosoResult(item.Dics.get(i).id, item.Dics.get(i).name, ""));
            }
            // Receives lineView as its parent and the current value, in single-select mode.
            RadioCheckLayout checkLayout = new RadioCheckLayout(context, lineView, list, item.getValue(), RadioCheckLayout.Type.SingleSelect, isWaterSecurity);
            // Captures the DocResultInfo held at rebuild time for the listener.
            final DocResultInfo docResultInfo = mDocResultInfo;
            checkLayout.setOnClickChecked(new RadioCheckLayout.OnClickChecked() {
                @Override
                public void getOnChecked(String result) {
                    detailEdit(result, edit, docResultInfo);
                }
            });
        }
        if (lineView.getBackground() != null) {
            lineView.getBackground().setAlpha(127);
        }
        return lineView;
    }

    /**
     * 将所选值写入本地编辑字段、文档结果和全局编辑字段列表
     */
    private void detailEdit(String result, EditField edit, DocResultInfo docResultInfo) {
        // The local EditField always takes the value, even when it never joins the shared list.
        edit.setValue(result);
        boolean isFind = false;
        for (int i = 0; i < EditFileds.size(); i++) {
            // Key and form key are compared ignoring case, and only the first match is updated.
            // For example, an entry with key "Type" matches an edit key "type" in the same form.
            if (EditFileds.get(i).getKey().equalsIgnoreCase(edit.getKey())
                    && EditFileds.get(i).getFormKey().equalsIgnoreCase(edit.getFormKey())) {
                EditFileds.get(i).setValue(result);
                isFind = true;
                break;
            }
        }
        // Added at most once: later choices find this same object and update it in the loop above.
        if (!isFind && isNeedAddtoEditFileds) {
            EditFileds.add(edit);
        }
        if (docResultInfo != null) {
            docResultInfo.getResult().setEditFields(EditFileds, tabInfo.dataId);
        }
        EditFieldList editFieldList = EditFieldList.getInstance();
        // Every entry with a matching key is updated, whatever its form key, since the loop does
        // not break.
        for (int i = 0; i < editFieldList.getList().size(); i++) {
            if (editFieldList.getList().get(i).getKey().equalsIgnoreCase(edit.getKey())) {
                editFieldList.getList().get(i).setValue(result);
            }
        }
    }
}
