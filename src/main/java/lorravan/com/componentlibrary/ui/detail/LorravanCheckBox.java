/*
 * Builds a vertical column of check boxes inside a supplied layout from a list of CheckForm
 * entries, and writes the checked values into form data on each click. setView must run before
 * setList, because it creates the lists that setList and createCheckBox fill. setEdit must run
 * before any click, since the click handler writes through the EditField and DocResultInfo it
 * stores. Each click joins the tags of all checked boxes, stores that string on the edit field,
 * merges the field into the edit-field list by key, updates matching EditFieldList entries and
 * notifies the form callback listener.
 */
package lorravan.com.componentlibrary.ui.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.CheckForm;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.htnativestartformplugin.NativeStart;
import lorravan.com.componentlibrary.unit.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class LorravanCheckBox {

    private LinearLayout layout = null;
    private List<CheckForm> listText = null;
    private List<CheckBox> listCB = null;
    private Context context = null;
    private String[] checkValueName;
    private List<String> listContent;
    private List<EditField> EditFileds = null;
    private EditField edt = null;
    private DocResultInfo mDocResultInfo = null;

    private float heightLinear = 50;
    int height = DeviceUtils.dip2px(LorravanApplication.getApplication(), heightLinear);

    public LorravanCheckBox(Context context) {
        this.context = context;
    }

    /**
     * Appends the entries and creates boxes only for the new ones; a null checkValueName leaves
     * every new box unchecked.
     */
    public void setList(final List<CheckForm> list, String[] checkValueName) {
        this.checkValueName = checkValueName;
        listText.addAll(list);
        createCheckBox();
    }

    // 动态创建复选框
    private void createCheckBox() {

        // Starting at listCB.size() skips entries that already have a box, so with 3 boxes and 5
        // entries only indices 3 and 4 get new boxes.
        for (int i = listCB.size(); i < listText.size(); i++) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setTextAppearance(context, R.style.FormCheckBox);
            checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.formcheckbox_selector));
            // 每个Checkbox高40dp
            int height = Dp2Px(context, 40);
            String[] arrCheckName = checkValueName;
            if (arrCheckName != null) {
                for (String name : arrCheckName) {
                    // Matching compares text, so a name matches whenever it equals the value's
                    // string form.
                    if (name.equals("" + listText.get(i).getValue())) {
                        checkBox.setChecked(true);
                        break;
                    }
                }
            }
            int left = Dp2Px(context, 12);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            lp.setMargins(left, 0, 0, 0);
            checkBox.setLayoutParams(lp);
            checkBox.setPadding(left, 0, 0, 0);
            checkBox.setText(listText.get(i).name);
            // The tag holds the entry's value, which the click handler joins; getContent returns
            // the visible text instead.
            checkBox.setTag(listText.get(i).getValue());
            checkBox.setOnClickListener(new CheckBoxOnclick());
            listCB.add(checkBox);
            layout.addView(checkBox);
        }
        layout.setPadding(20,0,0,0);
    }

    // dip转为PX
    private int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 40 dp at density 2.0 gives
        // 80.5, which becomes 80.
        return (int) (dp * scale + 0.5f);
    }

    public void setView(LinearLayout layout) {
        this.layout = layout;
        this.layout.setOrientation(LinearLayout.VERTICAL);
        // Calling setView again replaces these lists, dropping all tracked entries and boxes.
        listText = new ArrayList<>();
        listCB = new ArrayList<>();
        listContent = new ArrayList<>();
    }

    /**
     * 获取选中复选框的文本
     *
     * @return 选中项的文本列表
     */
    public List<String> getContent() {
        // One list is cleared and reused, so a list returned earlier changes on later calls.
        listContent.clear();
        for (int index = 0; index < listCB.size(); index++) {
            if (listCB.get(index).isChecked()) {
                listContent.add(listCB.get(index).getText().toString());
            }
        }
        return listContent;
    }

    public void setEdit(List<EditField> editFileds, EditField edt, DocResultInfo mDocResultInfo) {
        this.EditFileds = editFileds;
        this.edt = edt;
        this.mDocResultInfo = mDocResultInfo;
    }

    /**
     * 事件监听
     */
    public class CheckBoxOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Every checked tag is followed by ";", so boxes tagged 1 and 3 give "1;3;".
            String strValue = "";
            for (int i = 0; i < listCB.size(); i++) {
                if (listCB.get(i).isChecked()) {
                    if (i == listCB.size()) {
                        strValue += listCB.get(i).getTag().toString();
                    } else {
                        strValue += listCB.get(i).getTag().toString() + ";";
                    }
                }
            }


            // If a field with the same key is already listed, only its value is copied there;
            // otherwise edt itself is added.
            edt.setValue(strValue);
            if (EditFileds == null) {
                EditFileds = new ArrayList<>();
            }
            if (EditFileds == null || EditFileds.size() == 0) {
                EditFileds.add(edt);
            } else {
                boolean isExist = false;
                for (int i = 0; i < EditFileds.size(); i++) {
                    if (EditFileds.get(i).getKey().equals(edt.getKey())) {
                        EditFileds.get(i).setValue(edt.getValue());
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    EditFileds.add(edt);
                }
            }
            mDocResultInfo.getResult().setEditFields(EditFileds);

            EditFieldList mEditFieldList = EditFieldList.getInstance();
            // Unlike the exact key match above, this ignores case and updates every matching
            // entry.
            for (int i = 0; i < mEditFieldList.getList().size(); i++) {
                if (mEditFieldList.getList().get(i).getKey().equalsIgnoreCase(edt.getKey())) {
                    mEditFieldList.getList().get(i).setValue(strValue);
                }
            }

            NativeStart.getInstance().getCallbackFormListener().onFormClick(edt);

        }
    }
}
