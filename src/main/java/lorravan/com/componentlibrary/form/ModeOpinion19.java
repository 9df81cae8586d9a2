/*
 * Builds the read-only block for an opinion or signature field: a vertical container holding one
 * inflated cell per entry. Input 2002 renders obj.signs, 2001 and 2003 render obj.opintions, and
 * any other code or a missing list returns the bare container. Every cell's four text views are
 * appended to the caller's list, the field name shows only on the first cell, and tabStyle chooses
 * between stroked cells (0) and cells followed by 10 dp spacers (1). When the IM flag is non-zero,
 * names of users that the registered listener accepts become clickable and open a chat through
 * PersonOnClick.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.unit.Base64Unit;
import lorravan.com.componentlibrary.unit.DensityUtil;
import lorravan.com.componentlibrary.unit.DrawableUtils;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.List;

/**
 * 意见控件--显示意见样式
 */

public class ModeOpinion19 {

    private int isWaterSecurity = 0;
    /**
     * Used to build views, read colors, start Glide loads, and by PersonOnClick to open a chat.
     */
    public Context context;

    public ModeOpinion19(Context mContext) {
        context = mContext;
    }

    /***
     * 模式意见布局---有边框背景
     *
     * @param com_workflow_mobileconfig_IM_enabled  是否允许查看IM
     * @param obj 字段项
     * @return
     */
    public LinearLayout modeOpinionLayout(Boolean isNeedAddtoEditFileds, String lineVisible,
                                          FieldItem obj, LayoutInflater mInflater, List<TextView> list_tvsize, int com_workflow_mobileconfig_IM_enabled, final InfoTab tabInfoInput, int isWaterSecurity) {
        LinearLayout lineView = new LinearLayout(context);
        this.isWaterSecurity = isWaterSecurity;
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(obj.getBackColor()));

        //单个意见背景色不透明修改一下做统一的变换，有分隔线的背景
        lineView.setBackgroundColor(SysConvertUtil.formattingH(obj.getBackColor()));
        if (lineVisible.equalsIgnoreCase("true") && tabInfoInput.tabStyle == 0)//有分割线
            lineView.setBackground(DrawableUtils.getLayerDrawable(context, obj.getBackColor()));

        LinearLayout cell;
        // The input code is parsed here and again below, so a non-numeric input throws
        // NumberFormatException before any cell is built; with signs null, the opinion branch is
        // tried next.
        if (Integer.parseInt(obj.getInput()) == 2002 && obj.signs != null) {
            cell = null;
            // One cell per signature entry, in list order; cell keeps only the last one for the
            // alpha step after the branches.
            for (int k = 0; k < obj.signs.size(); k++) {

                cell = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_foropion_lib, null);

                TextView mTvKey = (TextView) cell.findViewById(R.id.form_fielditem_option_name);
                // All four labels of each cell go into the caller's list, so n entries add 4n
                // views.
                list_tvsize.add(mTvKey);
                TextView mTvValue = (TextView) cell.findViewById(R.id.form_fielditem_option_text);
                list_tvsize.add(mTvValue);
                TextView mTvUserName = (TextView) cell.findViewById(R.id.form_fielditem_option_username);
                list_tvsize.add(mTvUserName);
                TextView mTvSaveTime = (TextView) cell.findViewById(R.id.form_fielditem_option_saveTime);
                list_tvsize.add(mTvSaveTime);

                final ImageView signPic = (ImageView) cell.findViewById(R.id.form_fielditem_sign_image);


                // Style 1 gives the name label a button background and pushes the user name and
                // time to the end; other styles only center them vertically.
                if (tabInfoInput.tabStyle == 1) {//只有在有边框的背景下才修改
                    mTvKey.setGravity(Gravity.CENTER_VERTICAL);
                    mTvKey.setBackgroundResource(R.drawable.corners_bg_white_press_button_blue);
                    mTvUserName.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    mTvSaveTime.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

                } else {
                    mTvKey.setGravity(Gravity.CENTER_VERTICAL);
                    mTvValue.setGravity(Gravity.CENTER_VERTICAL);
                    mTvUserName.setGravity(Gravity.CENTER_VERTICAL);
                    mTvSaveTime.setGravity(Gravity.CENTER_VERTICAL);
                }
                // In signature cells the opinion text view is hidden, and the user shows as a name
                // or as an image instead.
                mTvValue.setVisibility(View.GONE);
                boolean isVisible = obj.isNameVisible();
                // Only the first cell carries the field label, built as name plus split string,
                // e.g. name "Approval" and split ":" give "Approval:".
                if (k == 0 && isVisible) {
                    String strValue = obj.getName() + obj.getSplitString();
                    mTvKey.setVisibility(View.VISIBLE);
                    mTvKey.setText(strValue);
                    mTvValue.setText(obj.signs.get(k).userName);
                    mTvUserName.setText(obj.signs.get(k).userName);
                } else {
                    mTvKey.setVisibility(View.GONE);
                }
                mTvValue.setText(obj.signs.get(k).userName);
                // signType "2" carries the image inline as Base64 and "1" as a URL; both hide the
                // name view and show the time, while any other type shows the user name as text.
                if (TextUtils.equals("2", obj.signs.get(k).signType)) {
                    signPic.setVisibility(View.VISIBLE);
                    mTvUserName.setVisibility(View.GONE);
                    signPic.setImageBitmap(Base64Unit.base64ToBitmap(obj.signs.get(k).signPic));
                    mTvSaveTime.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("1", obj.signs.get(k).signType)) {
                    signPic.setVisibility(View.VISIBLE);
                    mTvUserName.setVisibility(View.GONE);
                    // Loads the image at its original size, with the signature drawable shown
                    // while loading and on error.
                    Glide.with(context)
                            .asBitmap()
                            .load(obj.signs.get(k).signPicUrl)
                            .placeholder(R.drawable.btn_singnature)
                            .error(R.drawable.btn_singnature)
                            .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                                    int width = bitmap.getWidth();
                                    int height = bitmap.getHeight();
                                    ViewGroup.LayoutParams para = signPic.getLayoutParams();
                                    // The image view is sized to twice the bitmap, e.g. a 120x40
                                    // bitmap gets 240x80 pixels.
                                    para.height = height * 2;
                                    para.width = width * 2;

                                    signPic.setImageBitmap(bitmap);

                                }


                            });

                    mTvSaveTime.setVisibility(View.VISIBLE);
                } else {
                    mTvUserName.setText(obj.signs.get(k).userName);
                }
                if (obj != null && obj.signs != null && obj.signs.get(k) != null) {
                    // A zero IM flag leaves every name as plain text with no click.
                    if (com_workflow_mobileconfig_IM_enabled != 0) {
                        if (ComponentInit.getInstance().getmHTCallbackEMIUserListener().isEMIUser(obj.signs.get(k).userId)) {
                            String strLoginName = obj.signs.get(k).loginName;

                            // Entries for admin or for the logged-in user, compared ignoring case,
                            // get the plain color and no listener.
                            if (strLoginName.equalsIgnoreCase("admin") || strLoginName.equalsIgnoreCase(ComponentInit.getInstance().getLoginName(context))) {
                                mTvUserName.setTextColor(context.getResources().getColor(R.color.form_bg_uncontent));
                            } else {
                                mTvUserName.setTextColor(context.getResources().getColor(R.color.windowbackgroundcolor));
                                // Color styles 1 and 3 override the default color; other styles
                                // keep windowbackgroundcolor.
                                if (ComponentInit.getInstance().getUsingColorStyle() == 1) {//风格颜色
                                    mTvUserName.setTextColor(context.getResources().getColor(R.color.form_bg_user));
                                } else if (ComponentInit.getInstance().getUsingColorStyle() == 3) {//风格颜色
                                    mTvUserName.setTextColor(context.getResources().getColor(R.color.form_bg_user_red));
                                }

                                // Both the name and the signature image get the same listener, so
                                // a chat opens from whichever one is visible.
                                PersonOnClick personOnClick = new PersonOnClick(strLoginName);
                                mTvUserName.setOnClickListener(personOnClick);
                                signPic.setOnClickListener(personOnClick);
                            }
                        }
                    }
                }
                mTvSaveTime.setText(obj.signs.get(k).saveTime);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                lp.gravity = Gravity.CENTER_VERTICAL;
                // Style 0 draws a stroked frame around each cell.
                if (tabInfoInput.tabStyle == 0) {
                    cell.setBackgroundResource(R.drawable.corners_bg_white_press_stroke);
                }
                // The container already has a background from the start of the method, so
                // getBackground returns a drawable here.
                lineView.getBackground().setAlpha(127);
                lineView.addView(cell, lp);

                //添加空白部分
                if (tabInfoInput.tabStyle == 1) {
                    // Style 1 separates cells with a strip 10 dp high, converted to pixels by
                    // DensityUtil.
                    LinearLayout errorview = new LinearLayout(context);

                    int dp = DensityUtil.dip2px(context, 10f);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp, 1);

                    errorview.setBackgroundResource(R.drawable.corners_bg_white_empty_little_stroke_style1);
                    errorview.getBackground().setAlpha(127);

                    lineView.addView(errorview, lp1);
                }
            }

        } else if ((Integer.parseInt(obj.getInput()) == 2001 || Integer.parseInt(obj.getInput()) == 2003) && obj.opintions != null) {
            cell = null;
            // Opinion entries use the same cell layout as signatures, but show the opinion text
            // and the user name as text, with no image handling.
            for (int k = 0; k < obj.opintions.size(); k++) {

                cell = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_foropion_lib, null);

                TextView mTvKey = (TextView) cell.findViewById(R.id.form_fielditem_option_name);
                list_tvsize.add(mTvKey);
                TextView mTvValue = (TextView) cell.findViewById(R.id.form_fielditem_option_text);
                list_tvsize.add(mTvValue);
                TextView mTvUserName = (TextView) cell.findViewById(R.id.form_fielditem_option_username);
                list_tvsize.add(mTvUserName);
                TextView mTvSaveTime = (TextView) cell.findViewById(R.id.form_fielditem_option_saveTime);
                list_tvsize.add(mTvSaveTime);

                if (tabInfoInput.tabStyle == 1) {//只有在有边框的背景下才修改
                    mTvKey.setGravity(Gravity.CENTER_VERTICAL);
                    mTvKey.setBackgroundResource(R.drawable.corners_bg_white_press_button_blue);
                    mTvUserName.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    mTvSaveTime.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

                } else {
                    mTvKey.setGravity(Gravity.CENTER_VERTICAL);

                    mTvValue.setGravity(Gravity.CENTER_VERTICAL);
                    mTvUserName.setGravity(Gravity.CENTER_VERTICAL);
                    mTvSaveTime.setGravity(Gravity.CENTER_VERTICAL);
                }
                boolean isVisible = obj.isNameVisible();
                if (k == 0 && isVisible) {
                    String strValue = obj.getName() + obj.getSplitString();
                    mTvKey.setVisibility(View.VISIBLE);
                    mTvKey.setText(strValue);
                } else {
                    mTvKey.setVisibility(View.GONE);
                }

                // String.replace is literal: each run of two backslashes, r, two backslashes, n in
                // the text becomes a real CR LF line break.
                mTvValue.setText(obj.opintions.get(k).opinionText.replace("\\\\r\\\\n", "\r\n"));
                mTvUserName.setText(obj.opintions.get(k).userName);


                if (com_workflow_mobileconfig_IM_enabled != 0) {
                    // Unlike the signature branch, a null LoginName is checked before the user
                    // lookup and skips the IM styling.
                    if (obj.opintions.get(k).LoginName != null && ComponentInit.getInstance().getmHTCallbackEMIUserListener().isEMIUser(obj.opintions.get(k).UserID)) {

                        String strLoginName = obj.opintions.get(k).LoginName;
                        if (strLoginName.equalsIgnoreCase("admin") || strLoginName.equalsIgnoreCase(ComponentInit.getInstance().getLoginName(context))) {
                            mTvUserName.setTextColor(context.getResources().getColor(R.color.form_bg_uncontent));
                        } else {
                            mTvUserName.setTextColor(context.getResources().getColor(R.color.windowbackgroundcolor));
                            if (ComponentInit.getInstance().getUsingColorStyle() == 1) {//风格颜色
                                mTvUserName.setTextColor(context.getResources().getColor(R.color.form_bg_user));
                            } else if (ComponentInit.getInstance().getUsingColorStyle() == 3) {//风格颜色
                                mTvUserName.setTextColor(context.getResources().getColor(R.color.form_bg_user_red));
                            }
                            // Only the name view gets the listener in opinion cells.
                            PersonOnClick personOnClick = new PersonOnClick(strLoginName);
                            mTvUserName.setOnClickListener(personOnClick);
                        }

                    }
                }
                mTvSaveTime.setText(obj.opintions.get(k).saveTime);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                lp.gravity = Gravity.CENTER_VERTICAL;
                if (tabInfoInput.tabStyle == 0) {
                    cell.setBackgroundResource(R.drawable.corners_bg_white_press_stroke);
                }
                lineView.getBackground().setAlpha(127);
                lineView.addView(cell, lp);

                //添加空白部分
                if (tabInfoInput.tabStyle == 1) {
                    LinearLayout errorview = new LinearLayout(context);

                    int dp = DensityUtil.dip2px(context, 10f);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp, 1);
                    if (tabInfoInput.tabStyle == 1) {//只有在有边框的背景下才修改
                        errorview.setBackgroundResource(R.drawable.corners_bg_white_empty_little_stroke_style1);
                        errorview.getBackground().setAlpha(127);
                    }
                    lineView.addView(errorview, lp1);
                }

            }


        } else {
            cell = null;
        }
        // Final pass at alpha 127 of 255 over the container background and the background of the
        // last cell built, if any.
        if (lineView != null && lineView.getBackground() != null) lineView.getBackground().setAlpha(127);
        if (cell != null && cell.getBackground() != null) cell.getBackground().setAlpha(127);
        return lineView;
    }


    /**
     * Holds the login name passed by the builder, whatever the field is called, and opens a chat
     * with it through ConcreteLogin using the outer class's context.
     */
    public class PersonOnClick implements View.OnClickListener {

        private String userName;

        public PersonOnClick(String userName) {
            this.userName = userName;
        }

        @Override
        public void onClick(View view) {
            ConcreteLogin.getInstance().chatMX(context, userName);
        }
    }

}
