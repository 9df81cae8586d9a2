/*
 * Call order is setView, setTextList, then setEdit. setView puts a RadioGroup into the given
 * layout; setTextList adds a button per CheckForm, tagged with its value, and pre-checks the one
 * matching the current value. When the user checks a button, onChoose writes its tag into the
 * edited field, into the editFileds list, into the document result under this tab's dataId and
 * into every entry of the shared EditFieldList with the same key.
 */
package lorravan.com.componentlibrary;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import lorravan.com.componentlibrary.entity.CheckForm;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.unit.DensityUtil;

import java.util.List;

/**
 * Single choice of a form field (inputs 501–503): one radio button per choice inside the given
 * layout; choosing one writes its value into the edited fields and the document result.
 */
public class LorravanRadioButton {

    private final Context context;
    private final InfoTab tabInfo;
    private final FieldItem itemInfo;
    private LinearLayout layout;
    private RadioGroup radioGroup;
    /**
     * When false, a choice only updates an entry already in editFileds and the edited field is
     * never appended.
     */
    private Boolean isNeedAddtoEditFileds = true;
    private List<EditField> editFileds;
    /**
     * While null, checking a button writes nothing, because the check listener tests for it.
     */
    private EditField edt;
    private DocResultInfo mDocResultInfo;

    public LorravanRadioButton(Context context, InfoTab tabInfo, FieldItem item) {
        this.context = context;
        this.tabInfo = tabInfo;
        this.itemInfo = item;
    }

    /** Must run first: the buttons go into this layout. */
    public void setView(LinearLayout linearLayout) {
        layout = linearLayout;
        layout.setOrientation(LinearLayout.VERTICAL);
        radioGroup = new RadioGroup(context);
        layout.addView(radioGroup);
    }

    /**
     * Adds one button per choice; the one whose value or name equals value starts checked.
     */
    public void setTextList(List<CheckForm> listText, String value) {
        // 40 dp per button, converted to pixels for this screen.
        int height = DensityUtil.dip2px(context, 40);
        for (final CheckForm form : listText) {
            RadioButton button = new RadioButton(context);
            button.setText(form.name);
            button.setTextColor(itemInfo.getValueFontColor());
            // The group reports the checked button by id, so each button needs its own.
            button.setId(android.view.View.generateViewId());
            // The tag carries the value handed to onChoose; the text only shows the name.
            button.setTag(form.getValue());
            radioGroup.addView(button, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            // Matches on value or on name, so a stored value of either form pre-checks the button;
            // a null value leaves all buttons unchecked.
            if (value != null && (value.equals(form.getValue()) || value.equals(form.name))) {
                button.setChecked(true);
            }
        }
        // Set after the pre-checks, so pre-checking a button does not write anything back.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checked = group.findViewById(checkedId);
                // Ignores events with no matching checked button and any before setEdit has
                // supplied the field.
                if (checked != null && checked.isChecked() && edt != null) {
                    onChoose(String.valueOf(checked.getTag()));
                }
            }
        });
    }

    /** Must run before a button is chosen. */
    public void setEdit(Boolean isNeedAddtoEditFileds, List<EditField> editFileds, EditField edt, DocResultInfo mDocResultInfo) {
        this.isNeedAddtoEditFileds = isNeedAddtoEditFileds;
        this.editFileds = editFileds;
        this.edt = edt;
        this.mDocResultInfo = mDocResultInfo;
    }

    /**
     * The editFileds lookup compares keys exactly and stops at the first match; the shared list
     * below compares them ignoring case and updates every match.
     */
    private void onChoose(String value) {
        edt.setValue(value);
        boolean exist = false;
        for (EditField field : editFileds) {
            if (field.getKey().equals(edt.getKey())) {
                field.setValue(value);
                exist = true;
                break;
            }
        }
        // Appends only a key not found above; an existing entry was already updated in place.
        if (!exist && isNeedAddtoEditFileds) {
            editFileds.add(edt);
        }
        if (mDocResultInfo != null && mDocResultInfo.getResult() != null) {
            // Hands the whole edited list to the document result under this tab's dataId, skipped
            // when there is no document or result.
            mDocResultInfo.getResult().setEditFields(editFileds, tabInfo.dataId);
        }
        for (EditField field : EditFieldList.getInstance().getList()) {
            if (field.getKey().equalsIgnoreCase(edt.getKey())) {
                field.setValue(value);
            }
        }
    }
}
