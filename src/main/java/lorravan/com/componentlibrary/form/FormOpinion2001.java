/*
 * Builds an Android view for an opinion form field: one cell per existing opinion showing its
 * text, author and save time, followed by a tappable entry box for a new opinion. Opinion2001
 * stores the inflater, the caller's text-view list, the click listener and style flags in fields,
 * creates the container, then delegates to setReView2001. setReView2001 reads those fields, so it
 * must not run before Opinion2001; it clears the container and can rebuild it. The entry box
 * carries an EditField tag for the supplied listener, setMustInputLoacal later flags empty views,
 * and highlighted author names open a chat through ConcreteLogin.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.form.listener.YiJianOnclickLisener;
import lorravan.com.componentlibrary.unit.DensityUtil;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.List;

public class FormOpinion2001
{
    /**
     * Container created by Opinion2001 and cleared and refilled by each setReView2001 call;
     * setReView2001 needs it non-null.
     */
    private LinearLayout lineView;
    private Boolean isNeedAddtoEditFileds = true;
    private LayoutInflater mInflater;
    /**
     * Caller-owned list that collects every TextView built here; each setReView2001 call appends
     * its new views and removes none of the earlier ones.
     */
    private List<TextView> list_tvsize;
    private YiJianOnclickLisener mCellOnclickLisener;
    /**
     * Nonzero turns on the per-author lookup that colours user names and makes them clickable.
     */
    private int com_workflow_mobileconfig_IM_enabled;
    /**
     * Its tabStyle picks the look: 0 gives bordered cells and a required or optional stroke on the
     * entry box, 1 adds spacer strips between cells.
     */
    private InfoTab tabInfo;
    private int isWaterSecurity = 0;
    public Context context;
    /**
     * Entry box from the latest setReView2001 call; null before the first call.
     */
    private TextView tvOption;
    /**
     * Text view of the last opinion cell built in the loop; the no-opinion branch uses a local of
     * the same name, so this field is not set there.
     */
    private TextView text;

    public FormOpinion2001(Context context)
    {
        this.context = context;
    }

    /**
     * Applies the local required-field background to the entry box and the last opinion text, but
     * only to those whose text is empty; views with text keep their background, and before
     * setReView2001 both are null, so nothing happens.
     */
    public void setMustInputLoacal()
    {
        if (tvOption != null)
        {
            String tvOptionStr = tvOption.getText().toString();
            if (TextUtils.isEmpty(tvOptionStr))
            {
                tvOption.setBackgroundResource(R.drawable.form_input_bg_must_local);
            }
        }
        if (text != null)
        {
            String textStr = text.getText().toString();
            if (TextUtils.isEmpty(textStr))
            {
                text.setBackgroundResource(R.drawable.form_input_bg_must_local);
            }
        }
    }

    /**
     * Each call makes a fresh container, so a layout returned earlier is no longer the one later
     * setReView2001 calls refill.
     */
    public LinearLayout Opinion2001(Boolean isNeedAddtoEditFileds, String VlineVisible, final FieldItem item, LayoutInflater mInflater, List<TextView> list_tvsize, YiJianOnclickLisener mCellOnclickLisener, int com_workflow_mobileconfig_IM_enabled, InfoTab tabInfoInput, int isWaterSecurity)
    {
        this.isNeedAddtoEditFileds = true;
        this.mInflater = mInflater;
        this.list_tvsize = list_tvsize;
        this.mCellOnclickLisener = mCellOnclickLisener;
        this.com_workflow_mobileconfig_IM_enabled = com_workflow_mobileconfig_IM_enabled;
        tabInfo = tabInfoInput;
        this.isWaterSecurity = isWaterSecurity;

        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        // Setting a colour gives the container a background drawable, which setReView2001 relies
        // on when it sets alpha on lineView.getBackground() without a null check.
        int backColor = SysConvertUtil.formattingH(item.getBackColor());
        lineView.setBackgroundColor(backColor);

        lineView = setReView2001(item);
        return lineView;
    }

    /**
     * Clears the container, adds opinion cells or a label-only placeholder, then always appends
     * the entry cell, and returns the same container.
     */
    public LinearLayout setReView2001(final FieldItem item)
    {
        lineView.removeAllViews();

        // A null list and an empty list both fall through to the placeholder branch.
        if (item.opintions != null && item.opintions.size() > 0)
        {
            //1.显示布局上的label名称，意见人，意见时间，意见
            for (int i = 0; i < item.opintions.size(); i++)
            {
                LinearLayout lineCell = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_foropion_lib, null);

                TextView opinion_name = lineCell.findViewById(R.id.form_fielditem_option_name);
                list_tvsize.add(opinion_name);
                text = lineCell.findViewById(R.id.form_fielditem_option_text);
                list_tvsize.add(text);
                TextView opinion_username = lineCell.findViewById(R.id.form_fielditem_option_username);
                list_tvsize.add(opinion_username);
                TextView opinion_saveTime = lineCell.findViewById(R.id.form_fielditem_option_saveTime);
                list_tvsize.add(opinion_saveTime);
                opinion_name.setGravity(Gravity.CENTER_VERTICAL);
                text.setGravity(Gravity.CENTER_VERTICAL);
                opinion_username.setGravity(Gravity.CENTER_VERTICAL);
                opinion_saveTime.setGravity(Gravity.CENTER_VERTICAL);
                boolean isNameVisible = item.isNameVisible();
                // The field label is shown once, above the first opinion only; later cells, and
                // the first when isNameVisible is false, take the else branch with the label GONE.
                if (i == 0 && isNameVisible)
                {
                    String nameStr = item.getName() + item.getSplitString();
                    opinion_name.setVisibility(View.VISIBLE);
                    opinion_name.setText(nameStr);
                    // Turns the escaped line-break text (two backslashes then r, two backslashes
                    // then n) stored in the opinion into a real CR LF so multi-line opinions wrap.
                    text.setText(item.opintions.get(i).opinionText.replace("\\\\r\\\\n", "\r\n"));
                    opinion_username.setText(item.opintions.get(i).userName);
                    // isEMIUser is queried by UserID; admin or the current login name, compared
                    // case-insensitively, get form_bg_uncontent and no click, while any other such
                    // author gets windowbackgroundcolor, or form_bg_user for colour style 1, or
                    // form_bg_user_red for style 3, plus a chat click.
                    if(com_workflow_mobileconfig_IM_enabled != 0){
                        boolean userEMIUser = ComponentInit.getInstance().getmHTCallbackEMIUserListener().isEMIUser(item.opintions.get(i).UserID);
                        if (userEMIUser) {
                            String LoginNameStr = item.opintions.get(i).LoginName;
                            if (LoginNameStr.equalsIgnoreCase("admin") || LoginNameStr.equalsIgnoreCase(ComponentInit.getInstance().getLoginName(context)))
                            {
                                opinion_username.setTextColor(context.getResources().getColor(R.color.form_bg_uncontent));
                            } else
                            {
                                opinion_username.setTextColor(context.getResources().getColor(R.color.windowbackgroundcolor));
                                if (ComponentInit.getInstance().getUsingColorStyle() == 1){
                                    opinion_username.setTextColor(context.getResources().getColor(R.color.form_bg_user));
                                }else if (ComponentInit.getInstance().getUsingColorStyle() == 3)
                                {
                                    opinion_username.setTextColor(context.getResources().getColor(R.color.form_bg_user_red));
                                }
                                opinion_username.setOnClickListener(new PersonOnClick(LoginNameStr));
                            }
                        }
                    }
                    opinion_saveTime.setText(item.opintions.get(i).saveTime);
                }
                else
                {
                    // Same filling and colouring as the first-cell branch, only with the label
                    // hidden.
                    opinion_name.setVisibility(View.GONE);
                    text.setText(item.opintions.get(i).opinionText.replace("\\\\r\\\\n", "\r\n"));
                    opinion_username.setText(item.opintions.get(i).userName);

                    if(com_workflow_mobileconfig_IM_enabled != 0){
                        boolean userEMIUser = ComponentInit.getInstance().getmHTCallbackEMIUserListener().isEMIUser(item.opintions.get(i).UserID);
                        if (userEMIUser)
                        {
                            String LoginNameStr = item.opintions.get(i).LoginName;
                            if (LoginNameStr.equalsIgnoreCase("admin") || LoginNameStr.equalsIgnoreCase(ComponentInit.getInstance().getLoginName(context)))
                            {
                                opinion_username.setTextColor(context.getResources().getColor(R.color.form_bg_uncontent));
                            } else
                            {
                                opinion_username.setTextColor(context.getResources().getColor(R.color.windowbackgroundcolor));
                                if (ComponentInit.getInstance().getUsingColorStyle() == 1){
                                    opinion_username.setTextColor(context.getResources().getColor(R.color.form_bg_user));
                                }else if (ComponentInit.getInstance().getUsingColorStyle() == 3)
                                {
                                    opinion_username.setTextColor(context.getResources().getColor(R.color.form_bg_user_red));
                                }
                                opinion_username.setOnClickListener(new PersonOnClick(LoginNameStr));
                            }
                        }
                    }
                    opinion_saveTime.setText(item.opintions.get(i).saveTime);
                }

                LinearLayout.LayoutParams paramsCell = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                paramsCell.gravity = Gravity.CENTER_VERTICAL;
                if (tabInfo.tabStyle == 0) {
                    lineCell.setBackgroundResource(R.drawable.corners_bg_white_press_stroke); //lineCell中的背景图片
                }
                // 128 - 1 gives alpha 127 of 255, so the container background is drawn about half
                // transparent.
                lineView.getBackground().setAlpha(128 - 1);
                lineView.addView(lineCell, paramsCell);
                // Style 1 separates cells with a 10dp strip; dip2px converts it to pixels so the
                // gap scales with screen density.
                if (tabInfo.tabStyle == 1) {
                    //画空条
                    LinearLayout transparentLine = new LinearLayout(context);
                    int transparentLineHeight = DensityUtil.dip2px(context, 10f);
                    LinearLayout.LayoutParams paramsTransparentLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, transparentLineHeight, 1.0f);
                    transparentLine.setBackgroundResource(R.drawable.corners_bg_white_empty_little_stroke_style1); //line中的背景图
                    transparentLine.getBackground().setAlpha(128 - 1);
                    lineView.addView(transparentLine, paramsTransparentLine);
                }
            }
        } else
        {
            //NO opinion

            LinearLayout lineCell = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_foropion_lib, null);
            // Placeholder cell for a field with no opinions: only the label can show, yet all four
            // views still go into list_tvsize.
            TextView opinion_name = lineCell.findViewById(R.id.form_fielditem_option_name);
            list_tvsize.add(opinion_name);
            TextView text = lineCell.findViewById(R.id.form_fielditem_option_text);
            list_tvsize.add(text);
            TextView opinion_username = lineCell.findViewById(R.id.form_fielditem_option_username);
            list_tvsize.add(opinion_username);
            TextView opinion_saveTime = lineCell.findViewById(R.id.form_fielditem_option_saveTime);
            list_tvsize.add(opinion_saveTime);
            text.setVisibility(View.GONE);
            opinion_username.setVisibility(View.GONE);
            opinion_saveTime.setVisibility(View.GONE);

            opinion_name.setGravity(Gravity.CENTER_VERTICAL);
            text.setGravity(Gravity.CENTER_VERTICAL);
            opinion_username.setGravity(Gravity.CENTER_VERTICAL);
            opinion_saveTime.setGravity(Gravity.CENTER_VERTICAL);
            if (item.isMustInput())
            {
                //如果是必填的，添加上必填红色的边框
                text.setBackgroundResource(R.drawable.form_edittext_stroke);
            }

            boolean isNameVisible = item.isNameVisible();
            // With the label hidden the placeholder is not added at all, so the entry box is the
            // container's only child.
            if (isNameVisible)
            {
                String nameStr = item.getName() + item.getSplitString();
                opinion_name.setVisibility(View.VISIBLE);
                opinion_name.setText(nameStr);

                LinearLayout.LayoutParams paramsCell = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                paramsCell.gravity = Gravity.CENTER_VERTICAL;
                lineView.addView(lineCell, paramsCell);
            }
        }

        //2.显示用户需要填写的部分
        //用户需要填写的部分
        LinearLayout lineCell2 = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_opiontext, null);
        // Reassigning the tvOption field makes setMustInputLoacal and the watcher below act on the
        // newest entry box.
        tvOption = lineCell2.findViewById(R.id.form_fielditem_option);
        tvOption.setHint("点击此处选择或输入您的意见");
        tvOption.setVisibility(View.VISIBLE);
        tvOption.setGravity(Gravity.CENTER_VERTICAL);
        ImageView image = lineCell2.findViewById(R.id.form_fielditem_editimage);
        image.setVisibility(View.GONE);
        list_tvsize.add(tvOption);

        // Initial stroke for style 0: a required field whose value is null or trims to empty (for
        // example "  ") gets form_edittext_stroke, anything else the optional stroke; other styles
        // right-align the box on a plain background.
        if (tabInfo.tabStyle == 0)
        {
            //检查初始值
            if (item.isMustInput()
                    && (item.getValue() == null || item.getValue().trim().length() == 0))
            {
                tvOption.setBackgroundResource(R.drawable.form_edittext_stroke);
            } else
            {
                tvOption.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
            }
        } else
        {
            tvOption.setGravity(Gravity.END);
            tvOption.setBackgroundResource(R.drawable.text_back);
        }

        tvOption.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Acts only once the box holds text: required fields keep form_edittext_stroke,
                // otherwise an empty last-opinion text view gets the optional stroke; clearing the
                // box changes nothing.
                String tvOptionStr = tvOption.getText().toString();
                if (!TextUtils.isEmpty(tvOptionStr))
                {
                    if (item.isMustInput())
                    {
                        tvOption.setBackgroundResource(R.drawable.form_edittext_stroke);
                    } else
                    {
                        if (text != null)
                        {
                            String textStr = text.getText().toString();
                            if (TextUtils.isEmpty(textStr))
                            {
                                text.setBackgroundResource(
                                        R.drawable.form_edittext_stroke_nomustinput);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        //修改意见签名
        String ocxUserName = ComponentInit.getInstance().getOAUserName();
        final EditField field = new EditField();
        field.setKey(item.getKey());
        field.setInput(item.getInput());
        field.setMode(item.getMode());
        field.setValue(item.getValue());
        field.setIsExt(item.isExtBoolean() ? 1 : 0);

        // tempValue stays empty unless the current value contains the OA user name, in which case
        // it holds a copy of the whole value.
        field.tempValue = "";
        if (item.getValue() != null && item.getValue().contains(ocxUserName))
        {
            field.tempValue = "" + item.getValue();
        }
        field.setFormKey(item.getFormKey());
        tvOption.setTag(field);
        tvOption.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tap is forwarded with the entry box as the view; with no listener the tap does
                // nothing.
                if (mCellOnclickLisener != null)
                {
                    mCellOnclickLisener.onClick(v);
                }
            }
        });

        //组装需要填写的部分
        LinearLayout.LayoutParams paramsCell = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        paramsCell.gravity = Gravity.CENTER_VERTICAL;
        lineView.addView(lineCell2, paramsCell);

        // Both backgrounds get alpha 127 once the entry cell is added.
        if (lineView != null && lineView.getBackground() != null)
        {
            lineView.getBackground().setAlpha(128 - 1);
        }
        if (tvOption != null && tvOption.getBackground() != null)
        {
            tvOption.getBackground().setAlpha(128 - 1);
        }
        return lineView;
    }

    /**
     * Inner class so it can use the outer context; each instance keeps the login name of one
     * opinion author and opens a chat with that name on click.
     */
    public class PersonOnClick implements View.OnClickListener
    {
        private String userName = "";

        public PersonOnClick(String userName)
        {
            this.userName = userName;
        }

        @Override
        public void onClick(View v)
        {
            ConcreteLogin.getInstance().chatMX(context,userName);
        }
    }


}
