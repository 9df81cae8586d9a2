/*
 * Builds a vertical list of check boxes for one form field and writes the user's choices back into
 * shared edit-field records. The caller must call setView first, because it creates the lists and
 * sets the layout that setList and createCheckBox use. setList then adds one styled box per
 * CheckForm and pre-checks the boxes whose values match the given strings. setEdit supplies the
 * EditField, the shared list and the DocResultInfo that each click updates.
 */
package lorravan.com.componentlibrary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import lorravan.com.componentlibrary.entity.CheckForm;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.unit.DensityUtil;
import lorravan.com.componentlibrary.unit.GetPinyin;

import java.util.ArrayList;
import java.util.List;

public class LorravanCheckBox {
    private LinearLayout layout;
    private Context context;
    /**
     * Height in dp. The constructor converts it to pixels in height.
     */
    private float heightLinear = 50;
    int height;
    private List<CheckBox> listCB;
    private List<CheckForm> listText;
    private List<String> listContent;
    private  String[] checkValueName;
    private EditField edt;
    private List<EditField> EditFileds;
    private InfoTab tabInfo;
    private FieldItem itemInfo;
    private Boolean isNeedAddtoEditFileds;
    /**
     * Only stores the context, tab and item and resets the edit targets, so a click before setEdit
     * has no EditField to write to.
     */
    public LorravanCheckBox(Context context,InfoTab tabInfoInput,FieldItem item){
        EditFileds = null;
        edt = null;
        mDocResultInfo = null;
        heightLinear = 50;
        isNeedAddtoEditFileds = true;

        this.context = context;
        height = DensityUtil.dip2px(context,heightLinear);
        tabInfo = tabInfoInput;
        itemInfo = item;
    }

    /**
     * Appends to the list that setView created, then builds boxes for the whole list.
     */
    public void setList(List<CheckForm> listText, String[] checkValueString){
        checkValueName = checkValueString;
        this.listText.addAll(listText);
        createCheckBox();
    }


    private void createCheckBox(){
        GetPinyin getPinyin = new GetPinyin();
        for (int i=0;i<listText.size();i++) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setTextColor(itemInfo.getValueFontColor());
            checkBox.setTextAppearance(context,R.style.FormCheckBox);
            checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.formcheckbox_selector));
            int textHeight = DensityUtil.dip2px(context,40);
            // A box is checked when any given string equals the value as text, or equals that
            // value's String2Alpha form with every "0" removed. The loop stops at the first match.
            if(checkValueName!=null){
                for (String str : checkValueName) {
                    if(str.equals(listText.get(i).getValue()+"")){
                        checkBox.setChecked(true);
                        break;
                    }
                    String filedValuePinYin = getPinyin.String2Alpha(listText.get(i).getValue(),"s");
                    if(str.equals(filedValuePinYin.replaceAll("0",""))){
                        checkBox.setChecked(true);
                        break;
                    }
                }
            }

            int paddingLeft = DensityUtil.dip2px(context,12);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textHeight);
            params.setMargins(paddingLeft, 0, 0, 0);
            checkBox.setLayoutParams(params);
            checkBox.setPadding(paddingLeft, 0, 0, 0);
            checkBox.setText(listText.get(i).name);
            // The tag holds the raw value, so the click handler joins values while getContent
            // reads the visible labels.
            checkBox.setTag(listText.get(i).getValue());
            checkBox.setOnClickListener(new CheckBoxOnclick());
            listCB.add(checkBox);
            layout.addView(checkBox);

        }
        layout.setPadding(20, 0, 0, 0);
    }

    /**
     * Must run before setList and getContent. Calling it again gives fresh empty lists but leaves
     * the views already added to the layout.
     */
    public void setView(LinearLayout linearlayout){

        layout = linearlayout;
        layout.setOrientation(LinearLayout.VERTICAL);
        listText = new ArrayList<CheckForm>();
        listCB = new ArrayList<CheckBox>();
        listContent = new ArrayList<String>();
    }

    /**
     * Collects the label text of each checked box into the list kept in listContent.
     */
    public List<String> getContent(){
        for (int i=0;i<listCB.size();i++){
            if(listCB.get(i).isChecked()){
                listContent.add(listCB.get(i).getText().toString());
            }
        }
        return listContent;
    }

    private DocResultInfo mDocResultInfo;
    /**
     * Gives the click handler its targets: the field to fill, the shared list, and whether a
     * missing field may be appended.
     */
    public void setEdit(Boolean isNeedAddtoEditFileds, List<EditField> editFileds,EditField edt,DocResultInfo mDocResultInfo){
        this.isNeedAddtoEditFileds = isNeedAddtoEditFileds;
        EditFileds = editFileds;
        this.edt = edt;
        this.mDocResultInfo = mDocResultInfo;
    }

    public class CheckBoxOnclick implements View.OnClickListener{//多选

        @Override
        public void onClick(View view){
            String value = "";
            boolean exist = false;
            // Joins the tags of the checked boxes. The separator is left off only after the last
            // box in the list, not the last checked one. With tags A, B and C, checking A and C
            // gives "A;C", while checking A and B gives "A;B;".
            for(int i=0;i<listCB.size();i++){
                if(listCB.get(i).isChecked()){
                    if( i < listCB.size() - 1){
                        value += listCB.get(i).getTag().toString() + ";";
                    }else{
                        value += listCB.get(i).getTag().toString();
                    }
                }
            }
            edt.setValue(value);
            // An empty shared list gets this field appended directly. Otherwise an entry with the
            // same key is updated in place, and the field is appended only when no key matches and
            // appending is allowed.
            if(EditFileds!=null&&EditFileds.size()==0&&isNeedAddtoEditFileds){
                EditFileds.add(edt);
            }else{
                for(int i=0;i<EditFileds.size();i++){
                    if(EditFileds.get(i).getKey().equals(edt.getKey()))
                    {
                        EditFileds.get(i).setValue(edt.getValue());
                        exist = true;
                        break;
                    }
                }
                if(!exist&&isNeedAddtoEditFileds){
                    EditFileds.add(edt);
                }
            }
            // Pushes the updated list into the result under this tab's dataId.
            mDocResultInfo.getResult().setEditFields(EditFileds,tabInfo.dataId);
            EditFieldList editFieldList = EditFieldList.getInstance();
            // Also writes the joined value into every entry of the singleton list whose key
            // matches, ignoring case.
            for(int i=0;i<editFieldList.getList().size();i++){
                if(editFieldList.getList().get(i).getKey().equalsIgnoreCase(edt.getKey())){
                    editFieldList.getList().get(i).setValue(value);
                }
            }
        }
    }
}
