/*
 * Builds the block for an electronic-signature opinion field: an optional label row, followed by a
 * row showing the signature image, which is decoded from Base64 text held in the field's value.
 * Opinion2006 stores the inflater, lists and tab settings, creates the container and calls
 * setReView2006. setMustInputLoacal needs a prior draw because it uses the input area found during
 * that draw.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.List;

/**
 * 意见控件2006（电子签章）
 */

public class FormOpinion2006 {


    /**
     * layout_yijian is the input area inside the signature row; it is reassigned on each draw and
     * used by setMustInputLoacal.
     */
    private LinearLayout lineView, layout_yijian;
    private LayoutInflater mInflater;
    private Context context;
    private List<EditField> EditFileds;
    private List<TextView> list_tvsize;
    private InfoTab tabInfo;
    private int com_workflow_mobileconfig_IM_enabled, com_workflow_mobileconfig_opinion_style;
    private DocResultInfo mDocResultInfo;
    private FieldItem item;

    public FormOpinion2006(Context mContext) {
        context = mContext;
    }

    /**
     * 必填字段判断
     */
    public void setMustInputLoacal() {

        // Throws a NullPointerException if called before setReView2006 has set layout_yijian.
        layout_yijian.setBackgroundResource(R.drawable.form_input_bg_must_local);


    }

    /**
     * Keeps its arguments in fields for setReView2006 and makes a fresh container each call.
     * EditFileds and mDocResultInfo are stored but not read by the drawing code.
     */
    public LinearLayout Opinion2006(Boolean isNeedAddtoEditFileds,
                                    String VlineVisible,
                                    FieldItem item,
                                    LayoutInflater mInflater,
                                    List<TextView> list_tvsize,
                                    List<EditField> EditFileds,
                                    DocResultInfo mDocResultInfo,
                                    int com_workflow_mobileconfig_IM_enabled,
                                    int com_workflow_mobileconfig_opinion_style,
                                    InfoTab tabInfoInput) {
        this.item = item;
        this.mInflater = mInflater;
        this.list_tvsize = list_tvsize;
        this.EditFileds = EditFileds;
        this.mDocResultInfo = mDocResultInfo;
        tabInfo = tabInfoInput;
        this.com_workflow_mobileconfig_IM_enabled = com_workflow_mobileconfig_IM_enabled;
        this.com_workflow_mobileconfig_opinion_style = com_workflow_mobileconfig_opinion_style;
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));
        return setReView2006(item);
    }

    /**
     * Clears the container, then adds up to two rows. The label row is added only when there are
     * no opinions and the name is visible; the signature row is always added.
     */
    public LinearLayout setReView2006(FieldItem item) {
        lineView.removeAllViews();
        LayoutParams paramsLinearLayout;
        TextView tv_opionName, tv_title;
        TextView tv_value;
        LinearLayout layout;
        if (item.opintions == null || item.opintions.size() <= 0) {
            layout = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_foropion_lib, null);
            tv_opionName = (TextView) layout.findViewById(R.id.form_fielditem_option_name);
            list_tvsize.add(tv_opionName);
            tv_title = (TextView) layout.findViewById(R.id.form_fielditem_option_text);
            list_tvsize.add(tv_title);
            tv_value = (TextView) layout.findViewById(R.id.form_fielditem_option_username);
            list_tvsize.add(tv_value);
            TextView tv_saveTime = (TextView) layout.findViewById(R.id.form_fielditem_option_saveTime);
            list_tvsize.add(tv_saveTime);
            tv_title.setVisibility(View.GONE);
            tv_value.setVisibility(View.GONE);
            tv_saveTime.setVisibility(View.GONE);
            // With tab style 1, the label and text views are left-aligned and the signer and time
            // views end-aligned; any other style just centres them vertically.
            if (tabInfo.tabStyle == 1) {
                tv_opionName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv_title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv_value.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                tv_saveTime.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            } else {
                tv_opionName.setGravity(Gravity.CENTER_VERTICAL);
                tv_title.setGravity(Gravity.CENTER_VERTICAL);
                tv_value.setGravity(Gravity.CENTER_VERTICAL);
                tv_saveTime.setGravity(Gravity.CENTER_VERTICAL);
            }

            LayoutParams params;
            if (item.isNameVisible()) {
                String value = item.getName() + item.getSplitString();
                tv_opionName.setVisibility(View.VISIBLE);
                tv_opionName.setText(value);
                {
                    //自适应布局
                    params = new LayoutParams(LayoutParams.MATCH_PARENT
                            , LayoutParams.WRAP_CONTENT, 1f);
                }
                params.gravity = Gravity.CENTER_VERTICAL;
                lineView.addView(layout, params);
            }

        }

        // This row is built whatever the opinions hold; its signer view stays hidden.
        layout = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_opiontext_lib, null);
        tv_title = (TextView) layout.findViewById(R.id.form_fielditem_option);
        layout_yijian = (LinearLayout) layout.findViewById(R.id.layout_yijian);
        tv_value = (TextView) layout.findViewById(R.id.form_fielditem_option_username);
        tv_value.setTextColor(context.getResources().getColor(R.color.form_bg_uncontent));
        tv_value.setVisibility(View.GONE);
        tv_title.setGravity(Gravity.CENTER_VERTICAL);

        if (item.isMustInput()) {
            layout_yijian.setBackgroundResource(R.drawable.form_input_bg_must);
        }

        list_tvsize.add(tv_value);

        list_tvsize.add(tv_title);
        String loginId = ComponentInit.getInstance().getOAUserName();
        EditField editField = new EditField();
        // Unlike the 2004 field, tempValue here is the login id itself, set when the value
        // contains it.
        if (item.getValue().contains(loginId)) {
            editField.tempValue = loginId;
        }
        // The input area is hidden when the last CR LF-separated line of the value mentions the
        // user. For example, "x\r\nu1 signed" with user "u1" hides it, while "u1 signed\r\nx"
        // leaves it shown.
        String[] values = item.getValue().split("\r\n");
        if (values[values.length - 1].contains(loginId)) {
            layout_yijian.setVisibility(View.GONE);
        } else {
            layout_yijian.setVisibility(View.VISIBLE);
        }

        editField.setKey(item.getKey());
        editField.setInput(item.getInput());
        editField.setMode(item.getMode());
        int issIn = 0;
        if (item.isExtBoolean()) {
            issIn = 1;
        }
        editField.setIsExt(issIn);
        editField.setFormKey(item.getFormKey());

        // The tag is put on the whole row and not on a text view.
        layout.setTag(editField);
        // 签章图片以Base64形式保存在字段值中
        Bitmap bitmapforsign = null;
        // The trimmed value is decoded as Base64 image bytes. Invalid Base64 throws, which is
        // caught and logged. Bytes that are not an image make BitmapFactory return null.
        if (item.getValue() != null && !"".equals(item.getValue())) {
            String signImageKey = item.getValue().trim();
            // 往页面放置图片
            try {
                byte[] image = Base64.decode(signImageKey, Base64.DEFAULT);
                bitmapforsign = BitmapFactory.decodeByteArray(image, 0, image.length);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ImageView imageView = (ImageView) layout.findViewById(R.id.form_fielditem_sign_image);

        // A null bitmap clears the image, but the ImageView stays visible.
        imageView.setImageBitmap(bitmapforsign);
        imageView.setVisibility(View.VISIBLE);

        {
            //自适应布局
            paramsLinearLayout = new LayoutParams(LayoutParams.MATCH_PARENT
                    , LayoutParams.WRAP_CONTENT, 1f);
        }
        paramsLinearLayout.gravity = Gravity.CENTER_VERTICAL;

        lineView.addView(layout, paramsLinearLayout);


        return lineView;
    }
}
