/*
 * Builds a read-only form row. setNotEditLayout stores its arguments in fields, creates a vertical
 * LinearLayout coloured from the item and hands off to setReView. setReView inflates one of four
 * cell layouts, chosen by tab style and name placement, fills the label and value views and adds
 * the cell to that container. The shown value is the item's value passed through AccssFormKey
 * between its before and end strings, unless a matching EditField on the given row supplies a
 * description. Fields whose value looks like a phone number get a dial click, tested with
 * isNumeric.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.SuperTextView;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditSubForm;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoRegion;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.unit.AccssFormKey;
import lorravan.com.componentlibrary.unit.DensityUtil;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.List;

public class NotEditLayout {
    private LinearLayout lineView;
    private FieldItem item;
    private InfoRegion region;
    private LayoutInflater mInflater;
    private List<EditField> EditFileds;
    private String value;
    private String VlineVisible;
    private  List<TextView> list_tvsize;
    private InfoTab tabInfo;
    private DocResultInfo mDocResultInfo;
    private int isWaterSecurity;
    /**
     * Copied from tabInfo.tabStyle. Value 1 selects the net layouts, a fixed grey label and
     * end-aligned keyed values; any other value selects the plain layouts with the item's own
     * alignment and label colour.
     */
    public int TabStyle;
    private Context context;
    private Boolean isNeedAddtoEditFileds = true;

    public LinearLayout getLineView() {
        return lineView;
    }

    public NotEditLayout(Context context) {
        this.context=context;
    }

    public void setLineView(LinearLayout lineView) {
        this.lineView = lineView;
    }

    /**
     * Must run before setReView, because it creates lineView and stores the inflater, region,
     * style and VlineVisible that setReView reads. Each call replaces lineView with a new
     * container, so views returned by earlier calls are left as they were.
     */
    public LinearLayout setNotEditLayout(EditSubForm.Row row, Boolean isNeedAddtoEditFileds, FieldItem item, InfoRegion region, LayoutInflater mInflater, String VlineVisible,
                                         InfoTab tabInfo, String value, List<EditField> EditFileds, List<TextView> list_tvsize, DocResultInfo mDocResultInfo, int isWaterSecurity) {

        this.isNeedAddtoEditFileds = isNeedAddtoEditFileds;
        this.item = item;
        this.region = region;
        this.mInflater = mInflater;
        this.VlineVisible = VlineVisible;
        this.tabInfo = tabInfo;
        this.TabStyle = tabInfo.tabStyle;
        this.value = value;
        this.EditFileds = EditFileds;
        this.list_tvsize = list_tvsize;
        this.mDocResultInfo = mDocResultInfo;
        this.isWaterSecurity = isWaterSecurity;
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));
        return setReView(row, item);
    }

    public LinearLayout setReView(EditSubForm.Row row, FieldItem item) {
        // The Java literal matches the six characters backslash, backslash, r, backslash,
        // backslash, n and turns each occurrence into a real CR LF before the key lookup. This
        // value, with its before and end strings, is also what the phone test below checks.
        value = item.getBeforeValueString() + AccssFormKey.findKeyToByValue(lineView, item.getKey(), item.getValue().replace("\\\\r\\\\n", "\r\n")) + item.getEndValueString();

        // Clearing first lets a second setReView call rebuild the row in the same container
        // without stacking cells.
        lineView.removeAllViews();
        LinearLayout cellLayout;
        if (TabStyle == 1) {
            // A name set to break onto its own line, or input code "102", picks the vertical
            // layout variant.
            if (item.isNameRN()||item.getInput().equals("102")) {
                cellLayout = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_textview_super_vertical_net_lib, null);
            } else {
                cellLayout = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_textview_super_net_lib, null);
            }
            // This writes the field itself, so the choice persists into later rebuilds and also
            // selects the bottom-only margin further down.
            VlineVisible="false";//网格表单就要
            cellLayout.setBackgroundResource(R.drawable.corners_bg_white_press_stroke_style1);
        } else {
            if (item.isNameRN()||item.getInput().equals("102")) {
                cellLayout = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_textview_super_vertical_lib, null);
            } else {
                cellLayout = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_textview_super_lib, null);
            }
            if (VlineVisible.equalsIgnoreCase("true")) {
                cellLayout.setBackgroundResource(R.drawable.corners_bg_white_press_stroke_v);
            }
        }

        int tvColor=item.getNameFontColor();
        int tvEditColor=item.getValueFontColor();

        TextView tv = (TextView) cellLayout.findViewById(R.id.form_fielditem_text);
        if (TabStyle == 1) {
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // This changes the shared FieldItem, not a copy, so the cleared split flag outlives
            // this call.
            item.setIsSplitWithLine(0);
            tv.setTextColor(context.getResources().getColor(R.color.color_ff999999));
       } else {
            tv.setTextColor(tvColor);
                if (item.getAlign().equalsIgnoreCase("center")) {
                    tv.setGravity(Gravity.CENTER);
                } else if (item.getAlign().equalsIgnoreCase("left")) {
                    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else if (item.getAlign().equalsIgnoreCase("right")) {
                    tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }



        }


            if (item.isNameVisible()) {
                tv.setText(item.getName() + item.getSplitString());
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }


        SuperTextView tvEditValue = (SuperTextView) cellLayout.findViewById(R.id.form_fielditem_editvalue);
        tvEditValue.setHint("");

            if (TabStyle == 1) {
                // In style 1 a value that has a key and an input code other than "102" is
                // end-aligned whatever getAlign() says. An align string other than center, left or
                // right keeps the gravity from the inflated layout.
                if (!TextUtils.isEmpty(item.getKey())&&!item.getInput().equals("102")) {
                    tvEditValue.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                } else if (item.getAlign().equalsIgnoreCase("center")) {
                    tvEditValue.setGravity(Gravity.CENTER);
                } else if (item.getAlign().equalsIgnoreCase("left")) {
                    tvEditValue.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else if (item.getAlign().equalsIgnoreCase("right")) {
                    tvEditValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            } else {
                if (item.getAlign().equalsIgnoreCase("center")) {
                    tvEditValue.setGravity(Gravity.CENTER);
                } else if (item.getAlign().equalsIgnoreCase("left")) {
                    tvEditValue.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else if (item.getAlign().equalsIgnoreCase("right")) {
                    tvEditValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            }

            String newValue=value;
        // With a row given, the text becomes the valueDesc of a row EditField whose key equals the
        // item's key. The loop does not stop at the first hit, so the last non-null match wins:
        // two matches with descs "X" and "Y" show "Y".
        if (row!=null) {
            if (row.getEditFields()!=null) {
                List<EditField> editFieldList = row.getEditFields();
                for (EditField ef : editFieldList) {
                    if (ef.getKey().equals(item.getKey())) {
                        if (ef.getValueDesc() != null) {
                            newValue = ef.getValueDesc();
                        }
                    }

                }


            }


        }

        // 名称像电话号码且值为纯数字时，点击拨号
        String valueTemp=value;
        // The test uses value, not newValue. For example, a name containing one of the three words
        // with value "12345678" (8 digits) gets the link colour and a dial click, while a 10-digit
        // value does not.
        if (item.getName().contains("电话")||item.getName().contains("手机")||item.getName().contains("联系")){
            if ((value.length()==7||value.length()==8||value.length()==11)&&isNumeric(value)){
                tvEditColor= Color.parseColor("#5782ab");
                tvEditValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // valueTemp is a local captured at build time, so a later rebuild that
                        // reassigns the field does not change the number this listener dials.
                        Uri uri = Uri.parse("tel:" + valueTemp);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        context.startActivity(intent);
                    }
                });
            }



        }

        // SuperTextView.setTexts receives newValue and the item, and returns the string that the
        // colour span below covers in full.
        String notEditTvString= tvEditValue.setTexts(newValue,item);

        SpannableStringBuilder style= new SpannableStringBuilder(notEditTvString);

        // With an empty value no span is set and the text keeps the view's own colour.
        // SPAN_EXCLUSIVE_INCLUSIVE also colours text appended at the end.
        if (value.length()>0) {
                style.setSpan(new ForegroundColorSpan(tvEditColor), 0, notEditTvString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        tvEditValue.setText(style);

        // The value view is stretched to fill the cell only when the back colour is neither 0 nor
        // -1 and both the option and image views of the inflated cell are hidden.
        if (item.getBackColor() != 0 && item.getBackColor() != -1 && cellLayout.findViewById(R.id.form_fielditem_option).getVisibility() == View.GONE && cellLayout.findViewById(R.id.form_fielditem_editimage).getVisibility() == View.GONE) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            if (VlineVisible.equalsIgnoreCase("true")) {
                // The one-pixel margins leave an edge of the cell around the value: sides and
                // bottom when vertical lines are on, bottom only otherwise.
                lp.setMargins(1, 0, 1, 1);
            } else {
                lp.setMargins(0, 0, 0, 1);
            }

            lp.gravity = Gravity.CENTER_VERTICAL;
            tvEditValue.setLayoutParams(lp);
        }


        if (lineView != null) {
            // 50 * 255 / 100 is 127 in integer arithmetic, roughly half opacity.
            if (lineView.getBackground()!=null)
                lineView.getBackground().setAlpha(50 * 255 / 100);
        }
        if (tvEditValue != null) {
            if (tvEditValue.getBackground()!=null)
                tvEditValue.getBackground().setAlpha(50 * 255 / 100);
        }

        // 子表单和查询明细表不支持切换复制文本
        if (region.isSplitRegion() || !TextUtils.isEmpty(region.getParentTableID()) || !TextUtils.isEmpty(region.getParentRegionID())) {
            tv.setTextIsSelectable(false);
            tvEditValue.setTextIsSelectable(false);
        }

        // Horizontal padding is 1dp converted to pixels, while the vertical 5 is passed as raw
        // pixels.
        int edge = DensityUtil.dip2px(context, 1);
        tvEditValue.setPadding(edge, 5, edge, 5);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lineView.addView(cellLayout, lp);
        return lineView;
    }

    /**
     * Scans from the last character to the first and accepts only ASCII 0 to 9. "0123" passes;
     * "12a4", "-5" and full-width digits fail. An empty string returns true because the loop never
     * runs.
     */
    public static boolean isNumeric(String str) {
        for (int i = str.length(); --i >= 0; ) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
