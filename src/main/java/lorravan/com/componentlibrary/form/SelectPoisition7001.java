/*
 * Builds a form row where the user types or picks a location, and keeps the form's field lists in
 * step with it. selectPoisitionLayout inflates the row, fills the text box from the starting
 * title, and attaches a watcher that turns each edit into a JSON value written to EditFiledsd and
 * to the shared EditFieldList. Tapping the location icon hands this object to a listener, which
 * can push a chosen place back through setLocationTitle.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.form.listener.PositionOnclickListener;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.List;

/**
 * 高德定位
 */
public class SelectPoisition7001 {
    public List<EditField> EditFiledsd;
    public Context context;
    public String app_id;
    public static EditText title;
    public String cpTitle ="";
    /**
     * Decides whether a field with no matching key and form key is appended to EditFiledsd; the
     * value passed to selectPoisitionLayout replaces this default.
     */
    private Boolean isNeedAddtoEditFileds = true;
    private int isWaterSecurity = 0;
    public PositionOnclickListener mPositionOnclickListener;
    private String VlineVisible;
    /**
     * etLocation is set by selectPoisitionLayout; the other two are only stored and returned for
     * callers and are not read by this class.
     */
    private EditText etLocation, JDeditext, WDeditext;

    public SelectPoisition7001(final Context context,
                               String app_id, String title,
                               List<EditField> EditFiledsd, String vlineVisible,PositionOnclickListener mPositionOnclickListener) {

        this.context = context;
        this.mPositionOnclickListener = mPositionOnclickListener;
        VlineVisible = vlineVisible;
        this.app_id = app_id;
        if(!TextUtils.isEmpty(title)){
            this.cpTitle = title;
        }

        this.EditFiledsd = EditFiledsd;
    }

    public EditText getJDeditext() {
        return JDeditext;
    }

    public void setJDeditext(EditText JDeditext) {
        this.JDeditext = JDeditext;
    }

    public EditText getWDeditext() {
        return WDeditext;
    }

    public void setWDeditext(EditText WDeditext) {
        this.WDeditext = WDeditext;
    }
    public LinearLayout selectPoisitionLayout(Boolean isNeedAddtoEditFileds,
                                              LayoutInflater mInflater, final FieldItem item, InfoTab tabInfoinput, final int isWaterSecurity) {
        this.isNeedAddtoEditFileds = isNeedAddtoEditFileds;
        this.isWaterSecurity = isWaterSecurity;
        View view = mInflater.inflate(R.layout.layout_select_poisition, null);
        LinearLayout selectPoisitionRoot = (LinearLayout) view
                .findViewById(R.id.select_poisition_root);
        TextView tv_item_name =  view
                .findViewById(R.id.tv_item_name);
        selectPoisitionRoot.setBackgroundColor(SysConvertUtil.formattingH(item
                .getBackColor()));

        etLocation = (EditText) view.findViewById(R.id.et_edit);
        etLocation.setTextColor(item.getValueFontColor());
        title = etLocation;
        if (!item.isNameVisible()) {
            tv_item_name.setVisibility(View.GONE);
        } else {
            tv_item_name.setVisibility(View.VISIBLE);
            tv_item_name.setText(item.getName());
        }

          // The starting title may be a saved JSON value, so one whose positionDesc is "Home"
          // shows "Home", while plain text fails to parse and is shown as it is. This runs before
          // the watcher is attached, so the initial text is not written to the field lists.
          try {
            JSONObject jsonObject = JSONObject.parseObject(cpTitle);
            String o = (String) jsonObject.get("positionDesc");
            etLocation.setText(""+o);
        } catch (Exception e) {
            etLocation.setText(""+cpTitle);
            e.printStackTrace();
        }
        // Copies the item's identity and value into a new EditField that the watcher updates; it
        // is also the text box's tag, so code holding the view can reach it.
        final EditField edit = new EditField();
        edit.setKey(item.getKey());
        edit.setInput(item.getInput());
        edit.setMode(item.getMode());
        edit.setFormKey(item.getFormKey());
        edit.setValue(item.getValue());
        edit.setIsExt(item.isExtBoolean() ? 1 : 0);
        etLocation.setTag(edit);

        etLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change rebuilds the value from scratch with empty coordinates, so typing
                // "Park" stores a JSON string whose positionDesc is "Park" and whose latitude and
                // longitude are blank.
                JSONObject json = new JSONObject();
                json.put("latitude", "");
                json.put("longitude", "");
                json.put("source_type", "gaode");
                json.put("positionDesc", etLocation.getText().toString());

                edit.setValue(json.toString());
                boolean isUpdate = false;
                // Updates only the first entry whose key and form key both match; entries in other
                // forms with the same key are left alone.
                for (int i = 0; i < EditFiledsd.size(); i++) {
                    if (EditFiledsd.get(i).getKey().equals(edit.getKey())
                            && EditFiledsd.get(i).getFormKey()
                            .equals(edit.getFormKey())) {
                        EditFiledsd.get(i).setValue(edit.getValue());
                        isUpdate = true;
                        break;
                    }
                }
                if (!isUpdate && isNeedAddtoEditFileds) {
                    EditFiledsd.add(edit);
                }
                // Unlike the loop above, this matches on key alone, ignoring case, and updates
                // every match in the shared list without adding missing ones.
                EditFieldList instance = EditFieldList.getInstance();
                for (int i = 0; i < instance.getList().size(); i++) {
                    if(instance.getList().get(i).getKey().equalsIgnoreCase(edit.getKey())){
                        instance.getList().get(i).setValue(json.toString());

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        ImageView ivLocation = (ImageView) view
                .findViewById(R.id.iv_location);
        ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A caller-supplied listener gets this object so it can set the chosen place on
                // it; without one, the listener registered in ComponentInit starts the search.
                if (mPositionOnclickListener != null) {
                    mPositionOnclickListener.onClick(SelectPoisition7001.this);
                } else {
                    ComponentInit.getInstance().getmISelectPoisitionListener().startSchedulePoiSearchContext();
                }


            }
        });

        // Alpha 127 of 255 makes the background colour about half transparent.
        if (selectPoisitionRoot != null
                && selectPoisitionRoot.getBackground() != null)
            selectPoisitionRoot.getBackground().setAlpha(127);

        if (item.isMustInput()) {
            selectPoisitionRoot.findViewById(R.id.form_fielditem_mustinput)
                    .setVisibility(View.VISIBLE);
        }
        return selectPoisitionRoot;
    }

    public EditText getEtLocation() {
        return etLocation;
    }

    /**
     * Works only after selectPoisitionLayout has created etLocation; since the watcher is attached
     * by then, the new title is also written to the field lists.
     */
    public void setLocationTitle(String title){
        etLocation.setText(title);
    }
}
