/*
 * Builds a grid of tappable text options inside a supplied LinearLayout and tracks which ones are
 * selected in single-select or multi-select mode. The constructor sorts the options by name
 * length, then lays them into rows whose widths come from the screen width. Short names share rows
 * of three, medium names share rows of two, and long names get a row each. Options whose names
 * match the preset string csfs start highlighted and are added to the selected list. Each option
 * gets a NameOnClickListener that updates highlighting and the selected list, then reports the
 * chosen id, value or name through OnClickChecked.
 */
package lorravan.com.componentlibrary;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.ReportSosoResult;
import lorravan.com.componentlibrary.unit.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioCheckLayout {
    private Context context;
    private Type input_type = Type.SingleSelect;
    /**
     * Selected options. Preset matches are added at build time, multi-select clicks toggle entries
     * by name, and single-select clicks append an entry.
     */
    private ArrayList<DamageCaeck> mDamageCaeckList = new ArrayList<DamageCaeck>();
    /**
     * Per-position list holding only the latest single-select choice; every listener here is
     * created with position 0, so only key 0 is used.
     */
    private Map<Integer, ArrayList<DamageCaeck>> cacheMap;
    private TextView checkView;
    private OnClickChecked mOnClickChecked;
    private int isWaterSecurity = 0;
    private List<EditField> EditFileds = null;
    private EditField edt = null;
    private DocResultInfo mDocResultInfo = null;


    /**
     * Pairs an option with a flag and position; the flag is false for preset entries and true for
     * entries added by a click.
     */
    private class DamageCaeck {
        ReportSosoResult mDictitemlist;
        boolean isFlag;
        int postion;

        public DamageCaeck(ReportSosoResult mDictitemlist, boolean isFlag, int postion) {
            this.mDictitemlist = mDictitemlist;
            this.isFlag = isFlag;
            this.postion = postion;
        }

    }

    /** 设置控件的风格类型*/
    public enum Type {
        /** 单选*/
        SingleSelect,
        /** 多选*/
        MultiSelect;
    }

    /**
     * 支持多选单选两类操作
     *
     * @param context
     * @param layout_type
     * @param checkOptionslist
     */
    public RadioCheckLayout(Context context, LinearLayout layout_type, List<ReportSosoResult> checkOptionslist, String csfs, Type type, int isWaterSecurity) {
        // The context must be an Activity, because the screen width is read through its window
        // manager.
        this.context = context;
        this.input_type = type;
        this.isWaterSecurity = isWaterSecurity;
        this.cacheMap = new HashMap<Integer, ArrayList<DamageCaeck>>();
        LinearLayout layout_content = new LinearLayout(context);
        layout_content.setOrientation(LinearLayout.VERTICAL);
        layout_content.setGravity(Gravity.CENTER_VERTICAL);
        layout_content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout_type.addView(layout_content);

        int height;

        int widthPixel = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

        // Both branches give 40dp, so every row is 40dp high whatever the screen width.
        if (1080 == widthPixel) {
            height = DensityUtil.dip2px(context, 40) ;
        } else {
            height = DensityUtil.dip2px(context, 40) ;
        }
        LinearLayout lin = new LinearLayout(context);
        lin.setOrientation(LinearLayout.VERTICAL);
        lin.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        // Row margins are in pixels: 10 above and below, 20 on the right.
        params_.setMargins(0, 10, 20, 10);

        lin.setLayoutParams(params_);
        lin.setOrientation(LinearLayout.HORIZONTAL);
        // Sorts the caller's list in place by ascending name length; because Collections.sort is
        // stable, names of equal length keep their input order. Sorting places short, medium and
        // long names consecutively, which the row-filling logic below depends on.
        Collections.sort(checkOptionslist, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                ReportSosoResult dict1 = (ReportSosoResult) o;
                ReportSosoResult dict2 = (ReportSosoResult) t1;
                if (dict1.name.length() < dict2.name.length()) {
                    return -1;
                } else if (dict1.name.length() == dict2.name.length()) {
                    return 0;
                } else if (dict1.name.length() > dict2.name.length()) {
                    return 1;
                }
                return 0;
            }
        });

        // Column widths in pixels. On a 1080-pixel screen Four is 230, Thrid is 333, Double is 500
        // and Single is 1040.
        int Four = (widthPixel - 160) / 4;
        int Thrid = (widthPixel - 80) / 3;
        int Double = (widthPixel - 80) / 2;
        int Single = (widthPixel - 40) / 1;
        int line = 0;
        int lines = 0;
        for (ReportSosoResult dictitemlist : checkOptionslist) {
            // Estimates text width at 34 pixels per character. On a 1080-pixel screen a
            // 6-character name (204) is short, a 7-character name (238) is medium and a
            // 15-character name (510) gets its own row.
            int len = dictitemlist.name.length() * 34;
            if (len < Four) {
                //设置行数;
                if (line == 0) {
                    lin = new LinearLayout(context);
                    lin.setLayoutParams(params_);
                    layout_content.addView(lin);
                }
                //设置text
                TextView textview = new TextView(context);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        Four, height, 1f);
                textParams.setMargins(20, 0, 0, 0);
                textview.setText(dictitemlist.name);
                textview.setBackgroundResource(R.drawable.zt_fragment_gridview_adapter);
                textview.setLayoutParams(textParams);
                textview.setTextSize(14);
                textview.setGravity(Gravity.CENTER);
                textview.setPadding(10, 10, 10, 10);
                textview.setOnClickListener(new NameOnClickListener(layout_content, dictitemlist, textview, 0));
                lin.addView(textview);
                line++;
                // line counts short items in the current row and wraps to a new row after three.
                if (3 == line) {
                    line = 0;
                }
                initChecked(textview, dictitemlist, csfs, type);
            } else if (len < Double) {
                // When the current row holds exactly one short item, that item is narrowed to
                // Thrid and loses its weight so this medium item can share the row.
                if (line != 0 && lin.getChildCount() < 2) {
                    TextView srcv = (TextView) lin.getChildAt(0);
                    LinearLayout.LayoutParams textParams_ = new LinearLayout.LayoutParams(
                            Thrid, height);
                    textParams_.setMargins(20, 0, 0, 0);
                    srcv.setLayoutParams(textParams_);
                } else {
                    // lines tracks how full the current medium row is; it resets once the row
                    // holds two children.
                    if (lines == 0) {
                        lin = new LinearLayout(context);
                        lin.setLayoutParams(params_);
                        lin.removeAllViews();
                        layout_content.addView(lin);
                    }

                }

                TextView textview = new TextView(context);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        Double, height, 1f);
                textParams.setMargins(20, 0, 0, 0);
                textview.setText(dictitemlist.name);
                textview.setBackgroundResource(R.drawable.zt_fragment_gridview_adapter);
                textview.setLayoutParams(textParams);
                textview.setTextSize(14);
                textview.setGravity(Gravity.CENTER);
                textview.setPadding(10, 10, 10, 10);
                textview.setOnClickListener(new NameOnClickListener(layout_content, dictitemlist, textview, 0));
                lin.addView(textview);
                lines++;
                if (2 == lin.getChildCount()) {
                    lines = 0;
                }
                initChecked(textview, dictitemlist, csfs, type);
                // Clears the short-row counter so a later short item starts a fresh row.
                line = 0;
            } else {
                // Long names get their own full-width row, limited to one line and ellipsized at
                // the end.
                lin = new LinearLayout(context);
                lin.setLayoutParams(params_);
                lin.removeAllViews();
                TextView textview = new TextView(context);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        Single, height, 1f);
                textParams.setMargins(20, 0, 0, 0);
                textview.setText(dictitemlist.name);
                //避免文字路过长
                textview.setSingleLine(true);
                textview.setEllipsize(TextUtils.TruncateAt.END);
                textview.setBackgroundResource(R.drawable.zt_fragment_gridview_adapter);
                textview.setLayoutParams(textParams);
                textview.setTextSize(14);
                textview.setGravity(Gravity.CENTER);
                textview.setPadding(10, 10, 10, 10);
                textview.setOnClickListener(new NameOnClickListener(layout_content, dictitemlist, textview, 0));
                lin.addView(textview);
                layout_content.addView(lin);
                initChecked(textview, dictitemlist, csfs, type);
            }

        }
        // Adds a 20-pixel empty row as bottom spacing; it has no children, so the reset loop in
        // onClick passes over it.
        final LinearLayout Ges = new LinearLayout(context);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 20);
        Ges.setLayoutParams(params1);
        if (layout_content.getBackground() != null) {
            layout_content.getBackground().setAlpha(127);
        }
        layout_content.addView(Ges);

    }

    /**
     * Returns the live list rather than a copy, so callers see later changes.
     */
    public ArrayList<DamageCaeck> getCheckAll() {

        return mDamageCaeckList;
    }

    private void initChecked(TextView textview, ReportSosoResult mDictitemlist, String csfs, Type type) {

        switch (type) {
            case SingleSelect:
                // Single-select preset matches only when the name equals csfs exactly; a null csfs
                // matches nothing.
                if (mDictitemlist.getName().equals(csfs)) {
                    textview.setTextColor(context.getResources().getColor(R.color.white));
                    textview.setBackgroundResource(R.drawable.fragment_gridview_adapter_down);
                    mDamageCaeckList.add(new DamageCaeck(mDictitemlist, false, 0));
                }
                break;
            case MultiSelect:
                if (csfs == null || csfs.equals("")) {
                    break;
                }
                // The character class splits on either ';' or '|', so "A;B|C" yields A, B and C.
                String cc[] = csfs.split("[;|]");
                if (cc != null) {
                    for (String csfs_iss : cc) {
                        if (mDictitemlist.getName().equals(csfs_iss)) {
                            textview.setTextColor(context.getResources().getColor(R.color.white));
                            textview.setBackgroundResource(R.drawable.fragment_gridview_adapter_down);
                            // Preset entries use flag false and position 0; break stops after the
                            // first matching token so an option is added at most once.
                            mDamageCaeckList.add(new DamageCaeck(mDictitemlist, false, 0));
                            break;
                        }
                    }
                }
                break;
        }
    }

    public class NameOnClickListener implements View.OnClickListener {
        private ReportSosoResult mDictitemlist;
        private LinearLayout layout_child;
        private TextView tvName;
        private int postion = 0;

        public NameOnClickListener(LinearLayout layout_child, ReportSosoResult mDictitemlist, TextView tvName, int postion) {
            this.mDictitemlist = mDictitemlist;
            this.tvName = tvName;
            this.layout_child = layout_child;
            this.postion = postion;
        }

        @Override
        public void onClick(View v) {
            // A null type falls back to single-select.
            if (input_type == null || input_type.equals("")) {
                input_type = Type.SingleSelect;
            }
            String RETURN_VALUE = "";
            if (!input_type.equals(Type.SingleSelect)) {
                boolean isflag = true;
                // Removing and then breaking at once avoids a ConcurrentModificationException from
                // continuing the for-each loop after the list changes.
                for (DamageCaeck content : mDamageCaeckList) {
                    if (content.mDictitemlist.getName().equals(mDictitemlist.getName())) {
                        mDamageCaeckList.remove(content);
                        isflag = false;
                        tvName.setTextColor(context.getResources().getColor(R.color.ht_check_text_color));
                        tvName.setBackgroundResource(R.drawable.zt_fragment_gridview_adapter);
                        break;
                    }
                }
                if (isflag) {
                    tvName.setTextColor(context.getResources().getColor(R.color.white));
                    tvName.setBackgroundResource(R.drawable.fragment_gridview_adapter_down);
                    mDamageCaeckList.add(new DamageCaeck(mDictitemlist, isflag, postion));
                }
                // Joins the id of each selected entry, or its value when the id is empty, or its
                // name when both are empty. For example, ids "1" and "" with value "v" give "1;v";
                // an empty selection reports "".
                StringBuffer sb = new StringBuffer();
                for (DamageCaeck content : mDamageCaeckList) {
                    if (!content.mDictitemlist.getId().equals("")) {
                        sb.append(content.mDictitemlist.getId());
                    } else if (!content.mDictitemlist.getValue().equals("")) {
                        sb.append(content.mDictitemlist.getValue());
                    } else {
                        sb.append(content.mDictitemlist.getName());
                    }
                    sb.append(";");
                }
                if (sb.length() > 0) {
                    RETURN_VALUE = sb.substring(0, sb.length() - 1).toString();
                }

                if (mOnClickChecked != null) {
                    mOnClickChecked.getOnChecked(RETURN_VALUE);
                }
                return;
            }


            // Creates the position's list if it is missing or empty, then clears it, so it ends up
            // holding only the new choice.
            if (cacheMap.get(postion) == null || cacheMap.get(postion).size() == 0) {
                cacheMap.put(postion, new ArrayList<DamageCaeck>());
            }


            cacheMap.get(postion).clear();

            // Resets every option to the unselected style; this relies on each child of
            // layout_content being a LinearLayout of TextViews, which is how the constructor
            // builds it.
            for (int i = 0; i < layout_child.getChildCount(); i++) {
                LinearLayout linear_child = (LinearLayout) layout_child.getChildAt(i);
                for (int j = 0; j < linear_child.getChildCount(); j++) {
                    TextView tv_nameValue = (TextView) (linear_child.getChildAt(j));
                    tv_nameValue.setTextColor(context.getResources().getColor(R.color.ht_check_text_color));
                    tv_nameValue.setBackgroundResource(R.drawable.zt_fragment_gridview_adapter);
                }
            }
            tvName.setTextColor(context.getResources().getColor(R.color.white));
            tvName.setBackgroundResource(R.drawable.fragment_gridview_adapter_down);


            cacheMap.get(postion).add(new DamageCaeck(mDictitemlist, true, postion));
            mDamageCaeckList.add(new DamageCaeck(mDictitemlist, true, postion));
            checkView = tvName;
            // Reports the id if it is not empty, else the value, else the name.
            if (!mDictitemlist.getId().equals("")) {
                RETURN_VALUE = mDictitemlist.getId();
            } else if (!mDictitemlist.getValue().equals("")) {
                RETURN_VALUE = mDictitemlist.getValue();
            } else {
                RETURN_VALUE = mDictitemlist.getName();
            }
            if (mOnClickChecked != null) {
                mOnClickChecked.getOnChecked(RETURN_VALUE);
            }
        }
    }

    public void setOnClickChecked(OnClickChecked mOnClickChecked) {
        this.mOnClickChecked = mOnClickChecked;
    }

    public interface OnClickChecked {
        void getOnChecked(String value);
    }

}
