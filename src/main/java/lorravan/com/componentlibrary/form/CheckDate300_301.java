/*
 * Builds one editable date or time row of a form. getCheckDateLayout stores the caller's shared
 * lists, picker helper and tab data, creates the outer container, and hands off to
 * setReView300_301, which inflates the cell and wires its tap. A tap opens a PopChooseTimeHelper
 * whose wheels come from getTimeEnums for the field's input code. Confirming writes the text into
 * the view, a per-row EditField and the FieldItem, merges it through detailEdit, then notifies the
 * global form callback. setMustInputLoacal and setReView300_301 read fields set by
 * getCheckDateLayout, so that method must run first; getName uses no instance state.
 */
package lorravan.com.componentlibrary.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.datepicker.PopChooseTimeHelper;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.myEnum.TimeEnum;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 300-311：日期时间控件。300 年月日上下午，302 年，303 年月，304 年周，其他 年月日时分。
 */
public class CheckDate300_301 {
    /**
     * Also used as the Activity that hosts the time picker, so the object passed to the
     * constructor must be an Activity or a tap throws ClassCastException.
     */
    private Context context;
    private LinearLayout lineView;
    private TextView tvEditValue;
    private LayoutInflater mInflater;
    private List<TextView> list_tvsize;
    /**
     * Caller-owned list shared with other rows; detailEdit updates entries in place or appends to
     * it.
     */
    private List<EditField> EditFileds;
    /**
     * Replaced by a new helper on every tap; any previous one still showing is dismissed first.
     */
    private PopChooseTimeHelper mPopBirthHelper;
    private TextView currentEditTextView;
    private InfoTab tabInfo;
    private DocResultInfo mDocResultInfo;
    private int isWaterSecurity = 0;
    /**
     * When false, the value view carries no EditField tag and detailEdit only updates existing
     * entries, never appending.
     */
    private Boolean isNeedAddtoEditFileds = true;

    public CheckDate300_301(Context context) {
        this.context = context;
    }

    /**
     * 按控件类型选择时间滚轮
     */
    public static TimeEnum[] getTimeEnums(int input) {
        // The wheel set is keyed only on these four codes; 301 and every other code get the
        // five-wheel default ending in HOUR and SEX.
        switch (input) {
            case 300:
                return new TimeEnum[]{TimeEnum.YEAR, TimeEnum.MONTH, TimeEnum.DAY, TimeEnum.AMPM};
            case 302:
                return new TimeEnum[]{TimeEnum.YEAR};
            case 303:
                return new TimeEnum[]{TimeEnum.YEAR, TimeEnum.MONTH};
            case 304:
                return new TimeEnum[]{TimeEnum.YEAR, TimeEnum.Y_WEEK};
            default:
                return new TimeEnum[]{TimeEnum.YEAR, TimeEnum.MONTH, TimeEnum.DAY, TimeEnum.HOUR, TimeEnum.SEX};
        }
    }

    /**
     * 按控件类型的格式给出时间值：300 "yyyy-MM-dd 上午"，302 "yyyy"，303 "yyyy-MM"，304 "yyyy年第w周"，
     * 其他 "yyyy-MM-dd HH:mm"。date 为空时取当前时间，无法识别时原样返回。
     */
    public String getName(int input, String date) {
        // A null or empty date means the current moment is formatted.
        Date value = new Date();
        if (!TextUtils.isEmpty(date)) {
            value = null;
            // SimpleDateFormat.parse does not need to consume the whole text, so patterns go from
            // longest to shortest; "2024-05-06 14:30" fails the first (no seconds) and matches the
            // second, whereas trying "yyyy" first would keep only the year.
            for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM", "yyyy"}) {
                try {
                    value = new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim());
                    break;
                } catch (ParseException e) {
                    // 尝试下一种格式
                }
            }
            // No pattern matched, so the caller gets its input back unchanged.
            if (value == null) {
                return date;
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        switch (input) {
            case 300:
                // The half-day suffix comes from AM_PM; for 14:30 it is PM, so the afternoon word
                // is appended after the date.
                return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(value)
                        + (calendar.get(Calendar.AM_PM) == Calendar.AM ? " 上午" : " 下午");
            case 302:
                return new SimpleDateFormat("yyyy", Locale.CHINA).format(value);
            case 303:
                return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(value);
            case 304:
                // Week number follows Calendar.getInstance(), so its first-day-of-week rules come
                // from the device's default locale, not Locale.CHINA.
                return calendar.get(Calendar.YEAR) + "年第" + calendar.get(Calendar.WEEK_OF_YEAR) + "周";
            default:
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(value);
        }
    }

    /**
     * 设置必填且未填写时的输入框样式
     */
    public void setMustInputLoacal() {
        // tabStyle 0 gets the boxed warning background; any other style gets the styled variant.
        // tabInfo and tvEditValue are null until a layout has been built.
        if (tabInfo.tabStyle == 0) {
            tvEditValue.setBackgroundResource(R.drawable.form_input_bg_must_local);
        } else {
            tvEditValue.setBackgroundResource(R.drawable.form_input_bg_must_style_local);
        }
    }

    /**
     * Entry point: keeps every argument for later taps and rebuilds, creates a new vertical
     * container tinted with the item's back color, then builds the row into it.
     */
    public LinearLayout getCheckDateLayout(Boolean isNeedAddtoEditFileds, String VlineVisible, FieldItem item, LayoutInflater mInflater,
                                           List<TextView> list_tvsize, List<EditField> EditFileds, PopChooseTimeHelper mPopBirthHelper,
                                           TextView currentEditTextView, InfoTab tabInfo, DocResultInfo mDocResultInfo, int isWaterSecurity) {
        this.isNeedAddtoEditFileds = isNeedAddtoEditFileds;
        this.mInflater = mInflater;
        this.list_tvsize = list_tvsize;
        this.EditFileds = EditFileds;
        this.mPopBirthHelper = mPopBirthHelper;
        this.currentEditTextView = currentEditTextView;
        this.tabInfo = tabInfo;
        this.mDocResultInfo = mDocResultInfo;
        this.isWaterSecurity = isWaterSecurity;
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));
        return setReView300_301(item);
    }

    public LinearLayout setReView300_301(final FieldItem item) {
        // Clearing first lets this method be called again to rebuild the row instead of stacking a
        // second cell.
        lineView.removeAllViews();
        final int tabStyle = tabInfo.tabStyle;
        int layoutId;
        // Two flags pick one of four layouts: tabStyle 1 selects the net variants, isNameRN the
        // vertical ones.
        if (tabStyle == 1) {
            layoutId = item.isNameRN() ? R.layout.layout_formdetail_cell_textview_vertical_net_lib : R.layout.layout_formdetail_cell_textview_net_lib;
        } else {
            layoutId = item.isNameRN() ? R.layout.layout_formdetail_cell_textview_vertical_lib : R.layout.layout_formdetail_cell_textview_lib;
        }
        LinearLayout layout = (LinearLayout) mInflater.inflate(layoutId, null);
        TextView tvName = (TextView) layout.findViewById(R.id.form_fielditem_text);
        // Style 1 forces a grey, left-aligned label and ignores align; otherwise align is matched
        // case-insensitively, and an unknown value keeps the layout's gravity.
        if (tabStyle == 1) {
            tvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvName.setTextColor(Color.parseColor("#999999"));
        } else if (item.getAlign().equalsIgnoreCase("center")) {
            tvName.setGravity(Gravity.CENTER);
        } else if (item.getAlign().equalsIgnoreCase("right")) {
            tvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else if (item.getAlign().equalsIgnoreCase("left")) {
            tvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        if (item.isNameVisible()) {
            tvName.setText(item.getName() + item.getSplitString());
        } else {
            tvName.setVisibility(View.GONE);
        }
        // Both the label and the value view go into list_tvsize, so the caller's list grows by two
        // on every rebuild.
        list_tvsize.add(tvName);
        // Only style 1 shows the required marker; style 0 signals required fields through the
        // stroke background below.
        if (item.isMustInput() && tabStyle == 1) {
            layout.findViewById(R.id.form_fielditem_mustinput).setVisibility(View.VISIBLE);
        }

        // A fresh EditField per build; its value stays unset until a time is confirmed, and dataId
        // comes from the tab rather than the item.
        final EditField editField = new EditField();
        editField.setKey(item.getKey());
        editField.setInput(item.getInput());
        editField.setMode(item.getMode());
        editField.setIsExt(item.isExtBoolean() ? 1 : 0);
        editField.setFormKey(item.getFormKey());
        editField.setDataId(tabInfo.dataId);

        tvEditValue = (TextView) layout.findViewById(R.id.form_fielditem_editvalue);
        tvEditValue.setVisibility(View.VISIBLE);
        tvEditValue.setText(item.getValue());
        tvEditValue.setTextColor(item.getValueFontColor());
        tvEditValue.setHint("请选择时间");
        if (isNeedAddtoEditFileds) {
            tvEditValue.setTag(editField);
        }
        list_tvsize.add(tvEditValue);
        if (tabStyle == 0) {
            // Required and blank (null or only whitespace) gets the warning stroke; a confirmed
            // pick later switches style 0 to the normal stroke.
            if (item.isMustInput() && (item.getValue() == null || item.getValue().trim().length() == 0)) {
                tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke);
            } else {
                tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
            }
        } else {
            tvEditValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            ImageView image = (ImageView) layout.findViewById(R.id.form_fielditem_editimage);
            image.setImageResource(R.drawable.btn_form_adddate);
            image.setVisibility(View.VISIBLE);
        }
        tvEditValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentEditTextView = (TextView) v;
                if (mPopBirthHelper != null && mPopBirthHelper.isShowing()) {
                    mPopBirthHelper.dismiss();
                }
                mPopBirthHelper = new PopChooseTimeHelper((Activity) context);
                // The input code is trimmed and parsed as an int, so a non-numeric input throws
                // NumberFormatException on tap.
                mPopBirthHelper.setTimeEnums(getTimeEnums(Integer.parseInt(item.getInput().trim())));
                mPopBirthHelper.setOnClickOkListener(new PopChooseTimeHelper.OnClickOkListener() {
                    @Override
                    public void onClickOk(String text) {
                        // Order matters: the view, EditField and FieldItem are updated and merged
                        // before the callback, so the listener receives the field with its value
                        // already stored everywhere.
                        tvEditValue.setText(text);
                        editField.setValue(text);
                        item.setValue(text);
                        detailEdit(editField);
                        if (tabStyle == 0) {
                            tvEditValue.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
                        }
                        ComponentInit.getInstance().getmCallbackFormListener().onFormClick(editField, tabInfo);
                    }
                });
                mPopBirthHelper.show(v);
            }
        });

        // Weight 1 with full width lets the cell fill the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.gravity = Gravity.CENTER_VERTICAL;
        lineView.addView(layout, params);
        // setAlpha sets rather than multiplies, so repeated rebuilds keep the background at 127 of
        // 255.
        if (lineView.getBackground() != null) {
            lineView.getBackground().setAlpha(127);
        }
        return lineView;
    }

    /**
     * 将所选时间写入本地编辑字段、文档结果和全局编辑字段列表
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
        // Appends the same EditField object, so later confirms from this row find it by key and
        // update it in place.
        if (!isFind && isNeedAddtoEditFileds) {
            EditFileds.add(editField);
        }
        // The whole list is pushed with the tab's dataId only when a document result exists.
        if (mDocResultInfo != null && mDocResultInfo.getResult() != null) {
            mDocResultInfo.getResult().setEditFields(EditFileds, tabInfo.dataId);
        }
        // The global list is matched by key alone and every match is updated, so entries with the
        // same key but different formKeys all get the value.
        EditFieldList editFieldList = EditFieldList.getInstance();
        for (int i = 0; i < editFieldList.getList().size(); i++) {
            if (editFieldList.getList().get(i).getKey().equalsIgnoreCase(editField.getKey())) {
                editFieldList.getList().get(i).setValue(editField.getValue());
            }
        }
    }
}
