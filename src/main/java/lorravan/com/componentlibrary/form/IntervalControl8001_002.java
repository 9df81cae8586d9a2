/*
 * Builds a slider row for a form field and writes each slider move back into the form's edit data.
 * radioButtonLayout stores the inflater, edit list, result holder, tab and flag in fields, creates
 * the vertical container and then calls setReView8001_8002, so that method must not run before the
 * first radioButtonLayout call. The input code picks the slider: 8001 gives one thumb holding a
 * single number, and 8002 gives two thumbs holding a low;high pair. Each change goes through
 * detailEdit, which updates or appends the field in the list, pushes the list into the result
 * holder and copies the value into the global EditFieldList.
 */
package lorravan.com.componentlibrary.form;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.SeekBarPressure;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.List;

/**
 * 区间控件
 */

public class IntervalControl8001_002 {
    /**
     * This flag and EditFileds are read by the slider listeners when each change happens, not when
     * the listener is made, so a later radioButtonLayout call on the same instance changes where
     * earlier sliders write.
     */
    private Boolean isNeedAddtoEditFileds = true;
    private LayoutInflater mInflater;
    private List<EditField> EditFileds;
    private DocResultInfo mDocResultInfo = null;
    private Context context;
    private InfoTab tabInfo;
    private int isWaterSecurity = 0;

    private LinearLayout lineView;

    public IntervalControl8001_002(Context context) {
        this.context = context;
    }

    public LinearLayout radioButtonLayout(Boolean needAddToEditFileds,String lineVisible,
                                          final FieldItem item, final LayoutInflater mInflater,
                                          final List<EditField> EditFileds, final DocResultInfo mDocResultInfo, final InfoTab tabInfo,int isWaterSecurity) {
        this.isNeedAddtoEditFileds = needAddToEditFileds;
        this.mInflater = mInflater;
        this.EditFileds = EditFileds;
        this.mDocResultInfo = mDocResultInfo;
        this.tabInfo = tabInfo;
        this.isWaterSecurity = isWaterSecurity;

        // A new container is made on each radioButtonLayout call, and setReView8001_8002 reuses it
        // after clearing it.
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setGravity(Gravity.CENTER_VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));
        return setReView8001_8002(item);
    }


    public LinearLayout setReView8001_8002(final FieldItem obj) {

        // Clears earlier children so a repeated call shows only the fresh slider rather than
        // stacked copies.
        lineView.removeAllViews();//界面复用移除

        // One EditField per build, shared by every change from this slider; once it is appended to
        // the list, later changes find it by key and update it in place.
        final EditField edt = new EditField();//EditFiled类与fieldItem思路相同
        edt.setKey(obj.getKey());
        edt.setInput(obj.getInput());
        edt.setMode(obj.getMode());
        edt.setIsExt(obj.isExtBoolean() ? 1 : 0);
        edt.setFormKey(obj.getFormKey());

        //布局的加载
        final LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.layout_interval_control_lib, null);
        // The code is trimmed before parsing, so " 8002 " still selects the range slider; a code
        // other than 8001 or 8002 matches no case, and the layout is added with the slider as
        // inflated.
        int input = Integer.parseInt(obj.getInput().trim());
        // Captured here, so each listener writes to the holder current at build time, unlike the
        // list and flag, which are read from fields.
        final DocResultInfo docResultInfo = mDocResultInfo;
        //按照8001，8002 加载不同的滑筒
        switch (input) {
            case 8001:
                final SeekBarPressure twoProgressBar = (SeekBarPressure) layout.findViewById(R.id.sbp_interval_control);
                twoProgressBar.setTwoProgress(false);//设置为单进度值
                // The stored value is a single number, e.g. "42.5", used as the only thumb
                // position.
                twoProgressBar.setProgressLow(Double.parseDouble(obj.getValue()));//获取value 进行值的设置
                twoProgressBar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {
                        //开始滑动
                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure SeekBarPressure, double progressLow, double progressHigh) {

                        // A move to 3.5 is saved as "3.5".
                        String str = String.valueOf(progressLow);
                        detailEdit(isNeedAddtoEditFileds,str,EditFileds,edt,docResultInfo);
                    }

                    @Override
                    public void onProgressAfter() {
                        //结束滑动
                    }
                });
                break;
            case 8002:
                final SeekBarPressure twoProgressBarRange = (SeekBarPressure) layout.findViewById(R.id.sbp_interval_control);
                //括号内为true 则代表可对两个滑筒的数值进行设置；
                twoProgressBarRange.setTwoProgress(true);
                String value[] = null;
                if(obj.getValue()!=null&& !obj.getValue().equals("")) {
                    // The pattern splits on either ';' or '|', so "10;20" and "10|20" both give
                    // low 10 and high 20.
                    value = obj.getValue().split("[;|]");
                }
                twoProgressBarRange.setProgressLow(Double.parseDouble(value[0]));//设置低值
                twoProgressBarRange.setProgressHigh(Double.parseDouble(value[1]));//设置高值

                twoProgressBarRange.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressBefore() {
                        //开始滑动
                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure SeekBarPressure, double progressLow, double progressHigh) {
                        // Always saved with ';' between the two values, e.g. low 10 and high 20.5
                        // give "10.0;20.5", which the split above reads back.
                        String str = String.valueOf(progressLow) + ";" + String.valueOf(progressHigh);
                        detailEdit(isNeedAddtoEditFileds,str,EditFileds,edt,docResultInfo);
                    }

                    @Override
                    public void onProgressAfter() {
                        //结束滑动
                    }
                });
        }

        // Full width with weight 1, centered vertically inside the container.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.gravity = Gravity.CENTER_VERTICAL;//居中
        lineView.addView(layout, lp);
        // Alpha 127 of 255 leaves the background about half see-through.
        if (lineView != null && lineView.getBackground() != null) lineView.getBackground().setAlpha(127);
        if (layout != null && layout.getBackground() != null) layout.getBackground().setAlpha(127);

        return lineView;
    }

    /**
     * 实现filedItem与editField的交互
     * @param isNeedAddtoEditFileds
     * @param str
     * @param EditFileds
     * @param edt
     * @param mDocResultInfo
     */
    private void detailEdit(Boolean isNeedAddtoEditFileds,String str,List<EditField>EditFileds,EditField edt,DocResultInfo mDocResultInfo) {

        // The value is set before the search, so both a found entry and a newly appended edt carry
        // it.
        edt.setValue(str);
        boolean isContains = false;
        if (EditFileds == null || EditFileds.size() != 0) {
            for (int i = 0; i < EditFileds.size(); i++) {
                // Keys match case-sensitively here, and only the first match is updated; a missing
                // key appends edt only when the flag is true, so with the flag false the list
                // keeps its size.
                if (EditFileds.get(i).getKey().equals(edt.getKey())) {
                    EditFileds.get(i).setValue(edt.getValue());
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                if (isNeedAddtoEditFileds) {
                    EditFileds.add(edt);
                }
            }
        } else {
            if (isNeedAddtoEditFileds) {
                EditFileds.add(edt);
            }
        }

        // Without a result holder the list change stays local, and the global list is not touched.
        if (mDocResultInfo == null) {
            return;
        }
        // The whole list is pushed to the result under the tab's dataId.
        mDocResultInfo.getResult().setEditFields(EditFileds,tabInfo.dataId);

        EditFieldList field = EditFieldList.getInstance();
        // Unlike the search above, this loop compares keys ignoring case and updates every
        // matching entry, not just the first.
        for (int i = 0; i < field.getList().size(); i++) {
            //同步替换全局列表中的字段值
            if (field.getList().get(i).getKey().equalsIgnoreCase(edt.getKey())) {
                field.getList().get(i).setValue(str);
            }
        }
    }
}
