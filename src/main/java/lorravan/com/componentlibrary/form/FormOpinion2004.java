/*
 * Builds and rebuilds the vertical block for an opinion field: an empty, clickable input row when
 * the field has no opinions yet, or one row per saved opinion showing its text, signer and save
 * time. Opinion2004 stores the inflater, the caller's list and the click listener, creates the
 * container and then calls setReView2004, which does the drawing. setReView2004 can be called
 * again later to redraw into the same container. Each row's text view carries an EditField tag and
 * forwards its clicks to the shared YiJianOnclickLisener. setMustInputLoacal then reads the text
 * views kept from the last draw.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.form.listener.YiJianOnclickLisener;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.List;

/**
 * 意见控件2004
 */
public class FormOpinion2004 {

    /**
     * Container returned to the caller; it is created in Opinion2004 and emptied and refilled by
     * each setReView2004 call.
     */
    private LinearLayout lineView;
    private LayoutInflater mInflater;
    /**
     * Caller-owned list; every drawn row appends its four TextViews, and nothing here clears it,
     * so redraws keep adding entries.
     */
    private List<TextView> list_tvsize;
    private YiJianOnclickLisener mCellOnclickLisener;
    public Context context;
    /**
     * text is the input view of the empty-state row; textup is overwritten on every loop pass, so
     * after a draw it holds only the last opinion row's text view.
     */
    private TextView text, textup;
    private int com_workflow_mobileconfig_IM_enabled;

    public FormOpinion2004(Context mContext) {
        context = mContext;
    }

    private int isWaterSecurity = 0;
    /**
     * 必填字段判断
     */
    public void setMustInputLoacal() {

        // Does nothing until setReView2004 has set these views. When one is empty, its background
        // is switched to the must-input drawable; the text watchers restore the normal stroke once
        // text appears.
        if (textup != null) {
            if (TextUtils.isEmpty(textup.getText().toString())) {
                textup.setBackgroundResource(R.drawable.form_input_bg_must_local);
            }
        }
        if (text != null) {
            if (TextUtils.isEmpty(text.getText().toString())) {

                text.setBackgroundResource(R.drawable.form_input_bg_must_local);
            }
        }

    }

    /**
     * Must run before setReView2004, which reads lineView, mInflater, list_tvsize and the listener
     * stored here. VlineVisible, tabInfoInput and isWaterSecurity do not affect the drawing.
     */
    public LinearLayout Opinion2004(String VlineVisible,
                                    FieldItem item,
                                    LayoutInflater mInflater,
                                    List<TextView> list_tvsize,
                                    YiJianOnclickLisener mCellOnclickLisener,
                                    int com_workflow_mobileconfig_IM_enabled,
                                    InfoTab tabInfoInput, int isWaterSecurity) {

        this.mInflater = mInflater;
        this.list_tvsize = list_tvsize;
        this.mCellOnclickLisener = mCellOnclickLisener;
        this.com_workflow_mobileconfig_IM_enabled = com_workflow_mobileconfig_IM_enabled;
        this.isWaterSecurity = isWaterSecurity;
        // A new container is made on each call, so views returned by earlier calls are not reused.
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        // The background is a solid colour parsed from the item's back-colour string, and
        // setReView2004 later sets it to half alpha.
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));
        return setReView2004(item);

    }


    /**
     * The choice depends on item.opintions: when it is null or empty, one blank input row is
     * built; otherwise one filled row is built per opinion, in list order.
     */
    public LinearLayout setReView2004(final FieldItem item) {
        // Clears the previous rows so that a redraw replaces the content instead of adding to it.
        lineView.removeAllViews();
        LayoutParams paramsLinearLayout;
        if (item.opintions == null || item.opintions.size() <= 0) {
            LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_foropion2004, null);
            TextView tv_opionName = (TextView) layout.findViewById(R.id.form_fielditem_option_name);
            // Four TextViews per row are added in a fixed order: label, text, signer and time.
            list_tvsize.add(tv_opionName);
            text = (TextView) layout.findViewById(R.id.form_fielditem_option_text);
            list_tvsize.add(text);

            TextView tv_SignatureName = (TextView) layout.findViewById(R.id.form_fielditem_option_username);
            list_tvsize.add(tv_SignatureName);
            TextView tv_saveTime = (TextView) layout.findViewById(R.id.form_fielditem_option_saveTime);
            list_tvsize.add(tv_saveTime);
            // In the empty state only the input text stays visible. The label, signer and time
            // views are hidden.
            text.setVisibility(View.VISIBLE);
            tv_SignatureName.setVisibility(View.GONE);
            tv_saveTime.setVisibility(View.GONE);
            tv_opionName.setVisibility(View.GONE);
            tv_opionName.setGravity(Gravity.CENTER_VERTICAL);
            text.setGravity(Gravity.CENTER_VERTICAL);
            tv_SignatureName.setGravity(Gravity.CENTER_VERTICAL);
            tv_saveTime.setGravity(Gravity.CENTER_VERTICAL);
            // The mandatory stroke or the plain stroke is chosen from isMustInput and reapplied by
            // the watcher below.
            if (item.isMustInput()) {
                text.setBackgroundResource(R.drawable.form_edittext_stroke);
            } else {
                text.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
            }
            // Only a non-empty text resets the background, which undoes the must-input highlight
            // from setMustInputLoacal. Clearing the text does not bring the highlight back.
            text.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!TextUtils.isEmpty(text.getText().toString())) {
                        if (item.isMustInput()) {
                            text.setBackgroundResource(R.drawable.form_edittext_stroke);
                        } else {
                            text.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
                        }
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {


                }
            });

            // Both branches set the label text but leave it hidden, then build the same EditField
            // tag and add the row with the same layout params.
            if (item.isNameVisible()) {
                String Name = item.getName() + item.getSplitString();
                tv_opionName.setVisibility(View.VISIBLE);
                tv_opionName.setText(Name);
                tv_opionName.setVisibility(View.GONE);
                String tempValue = "";
                String loginId = ComponentInit.getInstance().getOAUserName();
                EditField editField = new EditField();

                editField.setKey(item.getKey());
                editField.setInput(item.getInput());
                editField.setMode(item.getMode());
                int issIn = 0;
                if (item.isExtBoolean()) {
                    issIn = 1;
                }
                editField.setIsExt(issIn);
                editField.setValue(item.getValue());
                // tempValue gets the whole field value only when that value contains the OA user
                // name; otherwise it stays empty. For example, value "u1 agreed" with user "u1"
                // gives tempValue "u1 agreed".
                if (item.getValue().contains(loginId)) {
                    tempValue = tempValue + item.getValue();
                }
                editField.tempValue = tempValue;

                editField.setFormKey(item.getFormKey());
                // The tag is how the click listener learns which field and form key the tapped
                // view belongs to.
                text.setTag(editField);

                // Clicks are passed straight to the listener given to Opinion2004.
                text.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCellOnclickLisener.onClick(v);
                    }
                });

                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT
                        , LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                lineView.addView(layout, params);
            } else {
                String Name = item.getName() + item.getSplitString();
                tv_opionName.setVisibility(View.VISIBLE);
                tv_opionName.setText(Name);
                tv_opionName.setVisibility(View.GONE);
                String tempValue = "";
                String loginId = ComponentInit.getInstance().getOAUserName();
                EditField editField = new EditField();
                editField.setKey(item.getKey());
                editField.setInput(item.getInput());
                editField.setMode(item.getMode());
                int issIn = 0;
                if (item.isExtBoolean()) {
                    issIn = 1;
                }
                editField.setIsExt(issIn);
                editField.setValue(item.getValue());


                if (item.getValue().contains(loginId)) {
                    tempValue = tempValue + item.getValue();
                }
                editField.tempValue = tempValue;

                editField.setFormKey(item.getFormKey());
                text.setTag(editField);

                text.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCellOnclickLisener.onClick(v);
                    }
                });

                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT
                        , LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                lineView.addView(layout, params);
            }
        } else {
            // 绘制意见列表
            for (int opinionPos = 0; opinionPos < item.opintions.size(); opinionPos++) {
                // Each opinion gets its own inflated row, so three opinions produce three rows and
                // twelve new entries in list_tvsize.
                LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_foropion2004, null);
                TextView tv_opionName = (TextView) layout.findViewById(R.id.form_fielditem_option_name);
                list_tvsize.add(tv_opionName);
                // textup is reassigned here and captured by the watcher below through the field,
                // so every row's watcher reads the most recently assigned view.
                textup = (TextView) layout.findViewById(R.id.form_fielditem_option_text);
                list_tvsize.add(textup);

                TextView tv_SignatureName = (TextView) layout.findViewById(R.id.form_fielditem_option_username);
                list_tvsize.add(tv_SignatureName);
                TextView tv_saveTime = (TextView) layout.findViewById(R.id.form_fielditem_option_saveTime);
                list_tvsize.add(tv_saveTime);
                tv_opionName.setGravity(Gravity.CENTER_VERTICAL);
                textup.setGravity(Gravity.CENTER_VERTICAL);
                tv_SignatureName.setGravity(Gravity.CENTER_VERTICAL);
                tv_saveTime.setGravity(Gravity.CENTER_VERTICAL);
                if (item.isMustInput()) {
                    textup.setBackgroundResource(R.drawable.form_edittext_stroke);
                } else {
                    // Saved-opinion rows that are not mandatory use text_back, while the
                    // empty-state row uses the no-must-input stroke.
                    textup.setBackgroundResource(R.drawable.text_back);
                }
                textup.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!TextUtils.isEmpty(textup.getText().toString())) {
                            if (item.isMustInput()) {
                                textup.setBackgroundResource(R.drawable.form_edittext_stroke);
                            } else {
                                textup.setBackgroundResource(R.drawable.text_back);
                            }
                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {


                    }
                });

                boolean isName = item.isNameVisible();
                // Only the first row shows the field label, and only when the name is visible.
                // Every later row, or all rows when the name is hidden, takes the else branch.
                if (opinionPos == 0 && isName) {
                    String Name = item.getName() + item.getSplitString();
                    tv_opionName.setVisibility(View.VISIBLE);
                    tv_opionName.setText(Name);
                    // Replaces the literal escaped CR LF sequence stored in the opinion text with
                    // a real line break so that it shows on separate lines.
                    textup.setText(item.opintions.get(opinionPos).opinionText.replace("\\\\r\\\\n", "\r\n"));
                    tv_SignatureName.setText(item.opintions.get(opinionPos).userName);
                    tv_saveTime.setText(item.opintions.get(opinionPos).saveTime);
                    // Only when the IM flag is non-zero and the callback reports the opinion's
                    // UserID as an IM user does the signer name get styled, and possibly made
                    // clickable.
                    if (com_workflow_mobileconfig_IM_enabled != 0) {
                        if (ComponentInit.getInstance().getmHTCallbackEMIUserListener().isEMIUser(item.opintions.get(opinionPos).UserID)) {
                            final String user_name = item.opintions.get(opinionPos).LoginName;
                            String formed = "admin";
                            String loginName = ComponentInit.getInstance().getLoginName(context);
                            // The signer name becomes a chat link unless the login name equals
                            // "admin" or the current user's login name, ignoring case. Those two
                            // cases are shown in the uncontent colour without a listener.
                            if (!user_name.equalsIgnoreCase(formed) && !user_name.equalsIgnoreCase(loginName)) {
                                tv_SignatureName.setTextColor(context.getResources().getColor(R.color.windowbackgroundcolor));
                                // Colour style 1 or 3 overrides the default link colour; any other
                                // style keeps windowbackgroundcolor.
                                if (ComponentInit.getInstance().getUsingColorStyle() == 1) {
                                    tv_SignatureName.setTextColor(context.getResources().getColor(R.color.form_bg_user));
                                } else if (ComponentInit.getInstance().getUsingColorStyle() == 3) {
                                    tv_SignatureName.setTextColor(context.getResources().getColor(R.color.form_bg_user_red));
                                }
                                // Tapping the name opens a chat with that opinion's login name.
                                tv_SignatureName.setOnClickListener(new PersonOnClick(user_name));
                            } else {
                                tv_SignatureName.setTextColor(context.getResources().getColor(R.color.form_bg_uncontent));
                            }
                        }
                    }
                } else {
                    // These rows hide the label but fill the text, signer and time in the same
                    // way.
                    tv_opionName.setVisibility(View.GONE);
                    textup.setText(item.opintions.get(opinionPos).opinionText.replace("\\\\r\\\\n", "\r\n"));
                    tv_SignatureName.setText(item.opintions.get(opinionPos).userName);
                    if (com_workflow_mobileconfig_IM_enabled != 0) {
                        if (ComponentInit.getInstance().getmHTCallbackEMIUserListener().isEMIUser(item.opintions.get(opinionPos).UserID)) {
                            final String user_name = item.opintions.get(opinionPos).LoginName;
                            String formed = "admin";
                            String loginName = ComponentInit.getInstance().getLoginName(context);
                            if (!user_name.equalsIgnoreCase(formed) && !user_name.equalsIgnoreCase(loginName)) {
                                tv_SignatureName.setTextColor(context.getResources().getColor(R.color.windowbackgroundcolor));
                                if (ComponentInit.getInstance().getUsingColorStyle() == 1) {
                                    tv_SignatureName.setTextColor(context.getResources().getColor(R.color.form_bg_user));
                                } else if (ComponentInit.getInstance().getUsingColorStyle() == 3) {
                                    tv_SignatureName.setTextColor(context.getResources().getColor(R.color.form_bg_user_red));
                                }
                                tv_SignatureName.setOnClickListener(new PersonOnClick(user_name));
                            } else {
                                tv_SignatureName.setTextColor(context.getResources().getColor(R.color.form_bg_uncontent));
                            }
                        }
                    }
                    tv_saveTime.setText(item.opintions.get(opinionPos).saveTime);

                }

                // The tag values come from the field and not from the individual opinion, so every
                // row in the list carries an equal EditField.
                String tempValue = "";
                String loginId = ComponentInit.getInstance().getOAUserName();
                EditField editField = new EditField();
                editField.setKey(item.getKey());
                editField.setInput(item.getInput());
                editField.setIsExt(item.isExtBoolean() ? 1 : 0);
                editField.setMode(item.getMode());
                editField.setValue(item.getValue());

                if (item.getValue().contains(loginId)) {
                    tempValue = tempValue + item.getValue();
                }

                editField.tempValue = tempValue;

                editField.setFormKey(item.getFormKey());
                textup.setTag(editField);

                textup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCellOnclickLisener.onClick(v);

                    }
                });

                paramsLinearLayout = new LayoutParams(LayoutParams.MATCH_PARENT
                        , LayoutParams.WRAP_CONTENT);
                paramsLinearLayout.gravity = Gravity.CENTER_VERTICAL;
                lineView.addView(layout, paramsLinearLayout);
            }

        }
        // Sets the container's colour drawable to alpha 127 out of 255, so the back colour shows
        // at about half opacity.
        if (lineView != null) {
            if (lineView.getBackground() != null) {
                lineView.getBackground().setAlpha(127);
            }
        }
        return lineView;
    }

    /**
     * Keeps the signer's login name for one row and, on click, asks ConcreteLogin to start a chat
     * with it using the outer class's context.
     */
    public class PersonOnClick implements View.OnClickListener {
        private String user_name;

        public PersonOnClick(String user_name) {
            this.user_name = user_name;
        }

        @Override
        public void onClick(View v) {
            ConcreteLogin application = ConcreteLogin.getInstance();
            application.chatMX(context, user_name);
        }
    }
}
