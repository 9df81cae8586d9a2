/*
 * Builds a vertical LinearLayout for one form field whose numeric input code picks a single-select
 * or multi-select choice group, and stores the user's choice in shared edit-field lists.
 * radioButtonLayout keeps the caller's inflater, label list, edit-field list, document result and
 * tab in fields, creates the container, then calls setReView521_22_23_31_32_33. That method
 * inflates a label row and turns the item's Dics entries into ReportSosoResult rows for
 * RadioCheckLayout. When RadioCheckLayout reports a choice, detailEdit writes it into the caller's
 * list, the document result and the EditFieldList singleton.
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

public class RadioButton521_22_23_31_32_33 {
    private Context context;
    private LinearLayout lineView;
    private LayoutInflater mInflater;
    private DocResultInfo mDocResultInfo;
    private List<EditField> EditFileds;
    private InfoTab tabInfo;
    private int isWaterSecurity = 0;
    /**
     * When false, a choice only updates entries already in EditFileds and never appends a new one.
     */
    private Boolean isNeedAddtoEditFileds=true;
    /**
     * The caller's list; every label TextView built here is appended to it.
     */
    private List<TextView> list_tvsize;

    public RadioButton521_22_23_31_32_33(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's collections in fields so the listeners can later write into those same
     * lists. It must run before setReView521_22_23_31_32_33, which relies on lineView and
     * mInflater being set here.
     */
    public LinearLayout radioButtonLayout(Boolean editAble, String vlineVisible, FieldItem item, LayoutInflater _mInflater, List<TextView> _list_tvsize, List<EditField> _EditFileds, DocResultInfo _mDocResultInfo, InfoTab _tabInfoInput, int _isWaterSecurity) {
        isNeedAddtoEditFileds=editAble;
        mInflater = _mInflater;
        EditFileds = _EditFileds;
        list_tvsize = _list_tvsize;
        mDocResultInfo = _mDocResultInfo;
        tabInfo = _tabInfoInput;
        isWaterSecurity = _isWaterSecurity;
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));
        return setReView521_22_23_31_32_33(item);
    }

    public LinearLayout setReView521_22_23_31_32_33(FieldItem item) {
        // Clears earlier children so building the view again does not stack duplicate rows.
        lineView.removeAllViews();
        final List<ReportSosoResult> list = new ArrayList<>();

        LinearLayout mLayout = null;

        // Both listeners share this one EditField, so each new choice overwrites its value instead
        // of creating a new entry.
        final EditField edit = new EditField();
        edit.setKey(item.getKey());
        edit.setInput(item.getInput());
        edit.setMode(item.getMode());
        edit.setFormKey(item.getFormKey());

        /**判断文本框排列方向*/
        if (item.isNameRN()) {
            mLayout = (LinearLayout) mInflater.inflate(
                    R.layout.layout_formdetail_cell_edittext_vertical_lib, null);
        } else {
            mLayout = (LinearLayout) mInflater.inflate(
                    R.layout.layout_formdetail_cell_edittext_lib, null);
        }
        TextView formItemName = (TextView) mLayout
                .findViewById(R.id.form_fielditem_text);
        String fieldName = item.getName();
        list_tvsize.add(formItemName);
        // Any align value other than center, left or right leaves the layout's default gravity.
        if (item.getAlign().equalsIgnoreCase("center")) {
            formItemName.setGravity(Gravity.CENTER);
        } else if (item.getAlign().equalsIgnoreCase("left")) {
            formItemName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (item.getAlign().equalsIgnoreCase("right")) {
            formItemName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // When the name is hidden, the whole inflated row is hidden, not only the label.
        if (item.isNameVisible()) {
            formItemName.setText(fieldName + item.getSplitString());
        } else {
            formItemName.setVisibility(View.GONE);
            mLayout.setVisibility(View.GONE);
        }

        if (item.isMustInput()) {
            mLayout.findViewById(R.id.form_fielditem_mustinput).setVisibility(
                    View.VISIBLE);
        }

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        lineParams.gravity = Gravity.CENTER_VERTICAL;
        lineView.addView(mLayout, lineParams);
        // With no dictionary entries, only the dimmed label row is returned and no choice group is
        // built.
        if (item.Dics == null || item.Dics.size() == 0) {
            if (lineView != null && lineView.getBackground() != null) {
                lineView.getBackground().setAlpha(127);
            }
            if (formItemName != null && formItemName.getBackground() != null) {
                formItemName.getBackground().setAlpha(127);
            }
            return lineView;
        }
        // The code is trimmed before parsing, so " 522 " gives 522; a non-numeric value throws
        // NumberFormatException.
        int input = Integer.parseInt(item.getInput().trim());
        // 521/531 rows carry id and name, 522/532 carry name only, and 523/533 carry name and
        // value; any other code adds no rows.
        for (int i = 0; i < item.Dics.size(); i++) {
            switch (input) {
                case 521:
                case 531:
                    list.add(new ReportSosoResult(item.Dics.get(i).id, item.Dics.get(i).name, ""));
                    break;
                case 522:
                case 532:
                    list.add(new ReportSosoResult("", item.Dics.get(i).name, ""));
                    break;
                case 523:
                case 533:
                    list.add(new ReportSosoResult("", item.Dics.get(i).name, item.Dics.get(i).value));
                    break;
            }
        }
        // Codes 52x build a single-select group and 53x a multi-select group, so 532 gives
        // multi-select with name-only rows. Any other code builds no group but still returns the
        // container.
        switch (input) {
            case 521:
            case 522:
            case 523:
                RadioCheckLayout checkLayout_from = new RadioCheckLayout(context, lineView, list, item.getValue(), RadioCheckLayout.Type.SingleSelect, isWaterSecurity);
                // A final local copy lets the anonymous listener reach the document result.
                final DocResultInfo finalDocResultInfo = mDocResultInfo;
                checkLayout_from.setOnClickChecked(new RadioCheckLayout.OnClickChecked() {
                    @Override
                    public void getOnChecked(String result) {
                        detailEdit(isNeedAddtoEditFileds,EditFileds, edit, finalDocResultInfo, result, false);
                    }
                });
                break;
            case 531:
            case 532:
            case 533:
                RadioCheckLayout checkLayout_from2 = new RadioCheckLayout(context, lineView, list, item.getValue(), RadioCheckLayout.Type.MultiSelect, isWaterSecurity);
                final DocResultInfo finalDocResultInfo1 = mDocResultInfo;
                checkLayout_from2.setOnClickChecked(new RadioCheckLayout.OnClickChecked() {
                    @Override
                    public void getOnChecked(String result) {
                        detailEdit(isNeedAddtoEditFileds,EditFileds, edit, finalDocResultInfo1, result, true);
                    }
                });
                break;
        }

        // An alpha of 127 on the 0–255 scale draws the backgrounds at about half opacity.
        if (lineView != null && lineView.getBackground() != null) {
            lineView.getBackground().setAlpha(127);
        }
        if (formItemName != null && formItemName.getBackground() != null) {
            formItemName.getBackground().setAlpha(127);
        }
        return lineView;
    }

    /**
     * 回调方法
     */
    private void detailEdit(Boolean editAble,List<EditField> EditFileds, EditField edit, DocResultInfo mDocResultInfo, String result, boolean isMulti) {
        //单选/多选 赋值
        edit.setValue(result);
        //遍历字段
        boolean flag = false;
        // If the list is empty and editing is allowed, the entry is added directly with no search.
        if (EditFileds != null && EditFileds.size() == 0&&editAble) {
            EditFileds.add(edit);
        }else {
            // Matches on key and form key, ignoring case, and copies the value into the first
            // match only.
            for (int i = 0; i < EditFileds.size(); i++) {
                if (EditFileds.get(i).getKey().equalsIgnoreCase(
                        edit.getKey())
                        && EditFileds.get(i).getFormKey().equalsIgnoreCase(
                        edit.getFormKey())) {
                    EditFileds.get(i).setValue(edit.getValue());
                    flag = true;
                    break;
                }
            }

            // For example, if the list holds only other keys and editAble is true, the shared edit
            // object is appended here.
            if (!flag&&editAble) {
                EditFileds.add(edit);
            }
        }
        // The whole list is pushed into the document result under the tab's dataId after every
        // choice, even if nothing was added.
        mDocResultInfo.getResult().setEditFields(EditFileds, tabInfo.dataId);
        EditFieldList mEditFieldList_Instance = EditFieldList.getInstance();
        // Unlike the search above, this loop updates every matching singleton entry, not just the
        // first, and never adds new ones.
        for (int i = 0; i < mEditFieldList_Instance.getList().size(); i++) {
            if (mEditFieldList_Instance.getList().get(i).getKey()
                    .equalsIgnoreCase(edit.getKey())
                    && mEditFieldList_Instance.getList().get(i).getFormKey()
                    .equalsIgnoreCase(edit.getFormKey())) {
                mEditFieldList_Instance.getList().get(i)
                        .setValue(result);
            }
        }
    }

}
