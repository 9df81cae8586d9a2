/*
 * Builds one vertical form row for a field whose input code makes it a single choice (501–503) or
 * a multiple choice (511–513, and 421–423 on the tab-style-1 path). radioButtonLayout stores the
 * caller's inflater, label list, shared EditField list and result holder in fields, then hands off
 * to one of two builders. With tab style 1, the row shows a tappable value text and arrow that
 * open a choice popup or dialog; otherwise it embeds radio buttons or checkboxes directly. On the
 * tappable path, chosen names are turned back into stored values through mapList, upserted into
 * the EditField list, saved to the DocResultInfo result under the tab's dataId, and copied into
 * the EditFieldList singleton. The builder methods read fields that radioButtonLayout sets, so it
 * must run first.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.GeneralDialogJava;
import lorravan.com.componentlibrary.LorravanCheckBox;
import lorravan.com.componentlibrary.LorravanRadioButton;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.SingleChoicePopupWindow;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.entity.CheckForm;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.view.View.GONE;

//单选，多选
public class RadioButton501_02_03_11_513 {
    /**
     * Maps each option's display name to its stored value. It is filled only when a choice dialog
     * or popup is used, and read by the text watcher, so a name never put here resolves to null.
     */
    private Map<String, String> mapList = new HashMap<String, String>();
    private List<EditField> EditFileds;
    private LinearLayout lineView;
    private LayoutInflater mInflater;
    private List<TextView> list_tvsize;
    private int isWaterSecurity = 0;
    private Context context;
    private DocResultInfo mDocResultInfo;
    private InfoTab tabInfo;
    /**
     * Kept so that a second tap can dismiss the popup that is already open before a new one is
     * created.
     */
    private SingleChoicePopupWindow mSingleChoicePopupWindow;
    public RadioButton501_02_03_11_513(Context activity) {
        context = activity;
    }

    /**
     * Overwritten on each radioButtonLayout call and passed to the radio and checkbox widgets with
     * the shared list.
     */
    private Boolean isNeedAddtoEditFileds=true;

    /**
     * Stores the call's collaborators in fields, then creates a fresh vertical container whose
     * background color is converted from the field's back color by SysConvertUtil.formattingH.
     */
    public LinearLayout radioButtonLayout(Boolean isNeedAddtoEditFileds, String VlineVisible, FieldItem fd,
                           LayoutInflater mInflater, List<TextView> list_tvsize,
                           List<EditField> EditFileds, InfoTab tab, DocResultInfo mDocResultInfo,
                           int isWaterSecurity) {
        this.isNeedAddtoEditFileds=isNeedAddtoEditFileds;
        this.mInflater = mInflater;
        this.EditFileds = EditFileds;
        this.list_tvsize = list_tvsize;
        this.mDocResultInfo = mDocResultInfo;
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        this.lineView.setBackgroundColor(SysConvertUtil.formattingH(fd.getBackColor()));

        this.isWaterSecurity = isWaterSecurity;
        tabInfo = tab;
        // Only tabStyle 1 gets the tap-to-choose row; for example, styles 0 and 2 both get the
        // inline radio or checkbox row.
        if (tab.tabStyle == 1) {
            return setReView501_02_03_11_513_net(fd);
        } else {
            return setReView501_02_03_11_513(fd);
        }

    }

    /**
     * Option list rebuilt by each builder call and read later by OnClickItem, so any dialog shows
     * the options of the most recently built field.
     */
    List<CheckForm> listform;

    /**
     * 单选，多选
     */

    public LinearLayout setReView501_02_03_11_513(final FieldItem fd) {
        // Clears earlier content so that repeated builds on the same container do not stack rows.
        lineView.removeAllViews();
        listform = new ArrayList<CheckForm>();
        // Inflated with no parent; the date area is hidden and ll_Container is shown so it can
        // host the inline choice widgets.
        LinearLayout lineView_textview = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_textview_net_lib, null);
        lineView_textview.findViewById(R.id.rl_date).setVisibility(View.GONE);
        LinearLayout ll_Container = (LinearLayout) lineView_textview.findViewById(R.id.ll_Container);
        ll_Container.setVisibility(View.VISIBLE);
        TextView tv1 = (TextView) lineView_textview.findViewById(R.id.form_fielditem_text);
        // Registers the label in the caller-supplied text view list.
        list_tvsize.add(tv1);
        tv1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        lineView_textview.findViewById(R.id.form_fielditem_editvalue).setVisibility(GONE);
        lineView_textview.findViewById(R.id.form_fielditem_editimage).setVisibility(GONE);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        layoutParam.gravity = Gravity.CENTER_VERTICAL;
        this.lineView.addView(lineView_textview, layoutParam);
        // The label is the before string, the name and the end string, plus the split string only
        // when isSplitWithLine is 1; for example "", "Sex", "" and ":" with flag 1 give "Sex:".
        if (fd.isNameVisible()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(fd.getBeforeValueString());
            buffer.append(fd.getName());
            buffer.append(fd.getEndValueString());
            String splitString = fd.getSplitString();
            if (fd.isSplitWithLine() == 1) {
                buffer.append(splitString);
            }
            tv1.setText(buffer.toString());
        } else {
            tv1.setVisibility(GONE);
        }


        // The value is left unset here; the radio or checkbox widget receives ef and the shared
        // list through setEdit.
        final EditField ef = new EditField();
        ef.setKey(fd.getKey());
        ef.setInput(fd.getInput());
        ef.setMode(fd.getMode());
        ef.setIsExt(fd.isExtBoolean() ? 1 : 0);
        ef.setFormKey(fd.getFormKey());
        int input = 0;
        // With no dictionary entries, no options and no widget are built, so the row shows only
        // its label.
        if (fd.Dics == null || fd.Dics.size() == 0) {

        } else {

            //构建列表
            input = Integer.parseInt(fd.getInput().trim());
            // The input code decides which parts of each dictionary entry become a CheckForm:
            // 501/511 keep id and name, 502/512 keep only the name, 503/513 keep name and value;
            // other codes add nothing. A non-numeric input string makes parseInt throw
            // NumberFormatException.
            for (int i = 0; i < fd.Dics.size(); i++) {

                switch (input) {
                    case 501:
                    case 511:
                        listform.add(new CheckForm(fd.Dics.get(i).id, fd.Dics.get(i).name, ""));
                        break;
                    case 502:
                    case 512:
                        listform.add(new CheckForm("", fd.Dics.get(i).name, ""));
                        break;
                    case 503:
                    case 513:
                        listform.add(new CheckForm("", fd.Dics.get(i).name, fd.Dics.get(i).value));
                        break;
                }

            }
            // Single-choice codes pass the raw current value to the radio widget; multi-choice
            // codes pass it split into selected entries. Any other code builds no widget.
            switch (input) {
                case 501:
                case 502:
                case 503:

                    LorravanRadioButton mLorravanRadioButton = new LorravanRadioButton(context, tabInfo, fd);
                    mLorravanRadioButton.setView(ll_Container);
                    mLorravanRadioButton.setTextList(listform, fd.getValue());
                    mLorravanRadioButton.setEdit(isNeedAddtoEditFileds,EditFileds, ef, mDocResultInfo);


                    break;
                case 511:
                case 512:
                case 513:
                    String tagString[] = null;
                    // A null or empty value leaves tagString null; otherwise both ';' and '|'
                    // separate entries, so "A;B|C" gives A, B and C.
                    if (fd.getValue() != null && !fd.getValue().equals("")) {
                        tagString = fd.getValue().split("[;|]");
                    }
                    LorravanCheckBox mLorravanCheckBox = new LorravanCheckBox(context, tabInfo, fd);
                    mLorravanCheckBox.setView(ll_Container);
                    mLorravanCheckBox.setList(listform, tagString);
                    mLorravanCheckBox.setEdit(isNeedAddtoEditFileds,EditFileds, ef, mDocResultInfo);

                    break;
            }

        }

        // Sets backgrounds to alpha 127 of 255, about half transparent, on the container and label
        // when they have one.
        if (lineView != null) {
            if (lineView.getBackground() != null) {
                lineView.getBackground().setAlpha(127);
            }
        }
        if (tv1 != null) {
            if (tv1.getBackground() != null) {
                tv1.getBackground().setAlpha(127);
            }
        }
        return lineView;
    }

    /**
     * Value view of the most recently tapped row. OnClickItem sets it, and the text watcher and
     * the selection callbacks read and write through it.
     */
    private TextView currentEditTextViews;

    public LinearLayout setReView501_02_03_11_513_net(final FieldItem fd) {
        lineView.removeAllViews();
        listform = new ArrayList<CheckForm>();
        LinearLayout lineView_textview = null;
        // isNameRN chooses the vertical cell layout, with the label above the value; otherwise the
        // same horizontal cell as the inline builder is used.
        if (fd.isNameRN()) {
            lineView_textview = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_textview_vertical_net_lib, null);
        } else {
            lineView_textview = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_textview_net_lib, null);
        }
        final TextView tv1 = (TextView) lineView_textview.findViewById(R.id.form_fielditem_text);
        list_tvsize.add(tv1);

        tv1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv1.setTextColor(Color.parseColor("#999999"));
        // The split flag is forced to 0, so the split string is never appended to the label on
        // this path.
        fd.setIsSplitWithLine(0);
        if (fd.isNameVisible()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(fd.getBeforeValueString());
            buffer.append(fd.getName());
            buffer.append(fd.getEndValueString());
            String splitString = fd.getSplitString();
            if (fd.isSplitWithLine() == 1) {
                buffer.append(splitString);
            }
            tv1.setText(buffer.toString());
        } else {
            tv1.setVisibility(GONE);
        }


        final TextView tvEditValue = (TextView) lineView_textview.findViewById(R.id.form_fielditem_editvalue);
        // Tab style 0 keeps the value text left-aligned; any other style aligns it to the end.
        if (tabInfo.tabStyle == 0) {
            tvEditValue.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            tvEditValue.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        list_tvsize.add(tv1);
        list_tvsize.add(tvEditValue);
        tvEditValue.setVisibility(View.VISIBLE);
        tvEditValue.setText(fd.getValue());
        tvEditValue.setTextColor(fd.getValueFontColor());
        final EditField ef = new EditField();
        ef.setKey(fd.getKey());
        ef.setInput(fd.getInput());
        ef.setMode(fd.getMode());
        ef.setFormKey(fd.getFormKey());
        ef.setValue(fd.getValue());
        // The EditField travels as the view's tag, so the text watcher can recover the key and
        // form key from whichever view it reads.
        tvEditValue.setTag(ef);

        // A field that already has a non-blank value is reported through the form-click callback
        // and stored at build time. A non-empty list gets the first entry with the same key and
        // form key (ignoring case) updated, or ef appended if none matches; an empty list gets ef
        // appended.
        if (!(fd.getValue() == null || fd.getValue().trim().equals(""))) {
            int isSave = 0;
            //回调点击事件
            ComponentInit.getInstance().getmCallbackFormListener().onFormClick(ef, tabInfo);
            if (EditFileds == null || EditFileds.size() != 0) {
                for (int i = 0; i < EditFileds.size(); i++) {
                    if (EditFileds.get(i).getKey().equalsIgnoreCase(ef.getKey()) && EditFileds.get(i).getFormKey().equalsIgnoreCase(ef.getFormKey())) {
                        EditFileds.get(i).setValue(ef.getValue());
                        isSave = 1;
                        break;
                    }
                }
                if (isSave == 0) {
                    EditFileds.add(ef);
                }
            } else {
                EditFileds.add(ef);
            }
            //保存
            mDocResultInfo.getResult().setEditFields(EditFileds, tabInfo.dataId);
            //添加编辑数据
            List<EditField> mListField = EditFieldList.getInstance().getList();
            // Every matching entry in the singleton list is updated, but none is added when
            // nothing matches.
            for (int k = 0; k < mListField.size(); k++) {
                if ((mListField.get(k)).getKey().equalsIgnoreCase(ef.getKey()) && (mListField.get(k)).getFormKey().equalsIgnoreCase(ef.getFormKey())) {
                    (mListField.get(k)).setValue(ef.getValue());
                }
            }

        }


        //编辑部分
        int input = Integer.parseInt(fd.getInput().trim());

        // The value text and the arrow image share the same click handling, so tapping either
        // opens the same chooser.
        tvEditValue.setOnClickListener(new OnClickItem(input, tvEditValue));
        tvEditValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The shown text holds option names, and these are converted back to stored values
                // through mapList. For example, "Red;Blue" with Red→1 and Blue→2 gives "1;2"; a
                // name missing from the map appends the text null.
                String strValue = currentEditTextViews.getText().toString();
                EditField et = (EditField) currentEditTextViews.getTag();

                if (strValue.contains(";") || strValue.contains("|")) {
                    //多选
                    String setStrs[] = strValue.split("[;|]");
                    StringBuffer sbt = new StringBuffer();
                    for (int i = 0; i < setStrs.length; i++) {
                        sbt.append(mapList.get(setStrs[i]));
                        if (i < setStrs.length - 1) {
                            sbt.append(";");
                        }
                    }
                    et.setValue(sbt.toString());

                } else {
                    et.setValue(mapList.get(strValue));
                }
                int isSave = 0;
                // Unlike the build-time sync, this match uses the key only and is case-sensitive.
                if (EditFileds != null && EditFileds.size() != 0) {
                    for (int i = 0; i < EditFileds.size(); i++) {
                        if (EditFileds.get(i).getKey().equals(et.getKey())) {
                            EditFileds.get(i).setValue(et.getValue());
                            isSave = 1;
                            break;
                        }
                    }
                    if (isSave == 0) {
                        EditFileds.add(et);
                    }
                } else {
                    EditFileds.add(et);
                }
                mDocResultInfo.getResult().setEditFields(EditFileds, tabInfo.dataId);
                //添加编辑数据
                List<EditField> mListField = EditFieldList.getInstance().getList();
                for (int k = 0; k < mListField.size(); k++) {

                    // Singleton entries receive the displayed names, not the mapped values written
                    // to EditFileds.
                    if (mListField.get(k).getKey().equalsIgnoreCase(((EditField) currentEditTextViews.getTag()).getKey()) && (mListField.get(k).getFormKey().equalsIgnoreCase(((EditField) currentEditTextViews.getTag()).getFormKey()))) {
                        mListField.get(k).setValue(strValue);
                    }
                }
                // The form-click callback fires only after both stores are updated, so listeners
                // see the new value.
                ComponentInit.getInstance().getmCallbackFormListener().onFormClick(et, tabInfo);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final ImageView image = (ImageView) lineView_textview.findViewById(R.id.form_fielditem_editimage);
        image.setImageResource(R.drawable.header_arrow_right);
        //编辑部分
        image.setVisibility(View.VISIBLE);
        image.setOnClickListener(new OnClickItem(input, tvEditValue));
        // Required fields get a hint in the value text and show the must-input marker.
        if (fd.isMustInput()) {
            tvEditValue.setHint("（必填）");
            lineView_textview.findViewById(R.id.form_fielditem_mustinput).setVisibility(View.VISIBLE);
            tvEditValue.setHintTextColor(context.getResources().getColor(R.color.hintColor));
        }
        // This option build also accepts 421–423, which map the same way as 501/511, 502/512 and
        // 503/513 respectively.
        if (fd.Dics == null || fd.Dics.size() == 0) {

        } else {

            //构建列表
            input = Integer.parseInt(fd.getInput().trim());
            for (int i = 0; i < fd.Dics.size(); i++) {
                switch (input) {
                    case 511:
                    case 421:
                    case 501:
                        listform.add(new CheckForm(fd.Dics.get(i).id, fd.Dics.get(i).name, ""));
                        break;
                    case 512:
                    case 422:
                    case 502:
                        listform.add(new CheckForm("", fd.Dics.get(i).name, ""));
                        break;
                    case 503:
                    case 423:
                    case 513:
                        listform.add(new CheckForm("", fd.Dics.get(i).name, fd.Dics.get(i).value));
                        break;
                }

            }


        }
        // The row is attached only after the listeners and options are in place; listform is read
        // later, on tap.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        layoutParam.gravity = Gravity.CENTER_VERTICAL;
        this.lineView.addView(lineView_textview, layoutParam);
        if (lineView != null) {
            if (lineView.getBackground() != null) {
                lineView.getBackground().setAlpha(127);
            }
        }
        if (tv1 != null) {
            if (tv1.getBackground() != null) {
                tv1.getBackground().setAlpha(127);
            }
        }
        return lineView;
    }


    /**
     * Returns an empty string for null and otherwise an equal copy of the argument.
     */
    public String setText(String singleChoice) {
        StringBuffer sb = new StringBuffer();
        if (singleChoice == null)
            return "";
        sb.append(singleChoice);
        return sb.toString();
    }

    /**
     * Click handler bound to one row's value view and input code. It records that view as current,
     * then opens a multi-choice dialog or a single-choice popup over listform.
     */
    class OnClickItem implements View.OnClickListener {
        private int input;
        private TextView tvEditValue;

        public OnClickItem(int input, TextView tvEditValue) {
            this.input = input;
            this.tvEditValue = tvEditValue;
        }

        @Override
        public void onClick(View v) {
            currentEditTextViews = tvEditValue;
            // Codes outside the listed ones do nothing on tap, although the current view is still
            // recorded.
            switch (input) {
                case 501://单选
                case 502:
                case 503:
                case 511://多选
                case 512:
                case 513:
                case 421:
                case 422:
                case 423:
                    if (input == 511 || input == 512 || input == 513
                            || input == 421
                            || input == 422
                            || input == 423) {
                        // The dialog callback joins the picked names with ';' and records each
                        // name's value in mapList; for example, picks A, null and B give "A;B",
                        // because a null or empty pick adds nothing.
                        new GeneralDialogJava(context, listform, new GeneralDialogJava.IGeneralDialogItem() {
                            @Override
                            public void ItemClick(ArrayList<CheckForm> cl) {
                                StringBuffer buffer = new StringBuffer();
                                for (int i = 0; i < cl.size(); i++) {
                                    if (cl.get(i) != null && !cl.get(i).name.equals("")) {
                                        buffer.append(cl.get(i).name);
                                        mapList.put(cl.get(i).name, cl.get(i).getValue());
                                        if (i < cl.size() - 1) {
                                            buffer.append(";");

                                        }

                                    } else {
                                        buffer.append("");
                                    }


                                }
                                // Setting the text fires the row's text watcher, which performs
                                // the mapping and storing.
                                currentEditTextViews.setText(buffer);
                            }

                        }).builder().show();
                    } else {
                        // For single choice, mapList is filled for every option when the popup
                        // opens, so the watcher can map whichever name is picked. An empty option
                        // list shows the popup without items.
                        if (mSingleChoicePopupWindow != null) {
                            mSingleChoicePopupWindow.dismiss();
                        }
                        mSingleChoicePopupWindow = new SingleChoicePopupWindow(context);
                        if (listform.size() > 0) {
                            String[] items = new String[listform.size()];
                            for (int i = 0; i < listform.size(); i++) {
                                items[i] = listform.get(i).name;
                                mapList.put(listform.get(i).name, listform.get(i).getValue());
                            }
                            mSingleChoicePopupWindow.setCheckForm(items);
                        }
                        mSingleChoicePopupWindow.show(v);
                        // The OK listener is attached after show(); an empty or null pick leaves
                        // the shown text and stored value unchanged.
                        mSingleChoicePopupWindow.setOnClickOkListener(new SingleChoicePopupWindow.OnClickOkListener() {
                            @Override
                            public void onClickOk(String birthday) {
                                if (birthday != null && !birthday.equals("")) {
                                    currentEditTextViews.setText(birthday);
                                }
                            }
                        });
                    }
                    break;


            }
        }
    }
}
