/*
 * Shows a bottom popup of wheel pickers whose settings are turned into a preview string and handed
 * to a listener. The constructor inflates the layout, creates the PopupWindow, then runs initView,
 * initPop and initData. initData fills every wheel from the current Calendar and attaches one
 * shared scroll listener. setTimeEnums picks which wheels are shown and the segment order used by
 * formatText. Each finished scroll rebuilds the text in tv_show_time, and OK passes it on. show
 * dims the Activity window to 0.7; the button handlers and the dismiss listener set it back to 1.
 */
package lorravan.com.componentlibrary.datepicker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.datepicker.wheelview.OnWheelScrollListener;
import lorravan.com.componentlibrary.datepicker.wheelview.WheelView;
import lorravan.com.componentlibrary.datepicker.wheelview.adapter.ArrayWheelAdapter;
import lorravan.com.componentlibrary.datepicker.wheelview.adapter.NumericWheelAdapter;
import lorravan.com.componentlibrary.myEnum.TimeEnum;

import java.util.Calendar;
import java.util.Date;

public class PopChooseTimeHelper {
    private WheelView year;
    private WheelView month;
    private WheelView day;
    private WheelView week;
    private WheelView time;
    private WheelView ampm;
    private WheelView min;
    private WheelView sec;
    private WheelView seconds;
    private WheelView y_week;
    private Button btnOK;
    private Button btnCancel;
    private TextView tv_show_time;
    private int mMonth = 6;
    private int mDay = 13;
    private PopupWindow pop;
    private Context context;
    private View view;
    /**
     * Defaults to false, so formatText uses "-" and ":" separators unless setTimeChinese(true) is
     * called.
     */
    private boolean isChinese;

    /**
     * Ordered to match Calendar.AM_PM, so initData can use 0 or 1 directly as the wheel index, and
     * the wheel index maps back into this array.
     */
    private String[] am_pm = new String[]{"上午", "下午"};
    /**
     * Starts with Sunday because Calendar.DAY_OF_WEEK counts Sunday as 1, so DAY_OF_WEEK minus 1
     * is the index; Wednesday (4) gives index 3.
     */
    private String[] weeks = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private OnClickOkListener onClickOkListener;

    /**
     * Stays null until setTimeEnums is called; while null, setAttribute returns at once and
     * formatText yields "".
     */
    public TimeEnum[] mTimeEnums;

    /**
     * initView must run before initData, which attaches the click listeners to btnOK and
     * btnCancel. show dims the activity window. context must be an Activity because of the casts.
     */
    public PopChooseTimeHelper(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.wheel_date_picker, null);

        // The final true makes the popup focusable at creation. Width fills the screen and height
        // wraps the picker layout.
        pop = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);

        initView();
        initPop();
        // setAttribute is not called here, so no preview text is formatted until setTimeEnums
        // supplies the types.
        initData();
    }

    /**
     * 设置时间类型
     * eg：setTimeEnums(TimeEnum.YEAR)
     */
    public void setTimeEnums(TimeEnum... timeEnums) {

        // The order of the enums sets the order of the text segments in formatText. Call this only
        // after the constructor, since it uses the wheels and tv_show_time created in initData.
        mTimeEnums = timeEnums;

        setAttribute();
    }

    /**
     * Read only inside formatText, so it takes effect on the next setTimeEnums or scroll; set it
     * before setTimeEnums for the first text to use it.
     */
    public void setTimeChinese(boolean isChinese) {
        this.isChinese = isChinese;
    }

    /**
     * Calling setOnDismissListener on the returned popup replaces the listener from initData that
     * restores window alpha.
     */
    public PopupWindow getPop() {

        return pop;
    }

    public void initView() {

        btnOK = (Button) view.findViewById(R.id.btnOK);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
    }

    private void initPop() {

        // Focusable plus outside-touchable, together with the background drawable set below, lets
        // a touch outside the popup dismiss it.
        pop.setFocusable(true);//获取焦点
        pop.setOutsideTouchable(true);

        pop.setAnimationStyle(R.style.AnimBottom);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        dw.setAlpha(100);

        pop.setBackgroundDrawable(dw);

        // Resize mode lets the window shrink rather than be covered if a soft keyboard appears.
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 按时间类型显示对应的滚轮并刷新显示文本
     */
    public void setAttribute() {
        if (mTimeEnums == null) return;
        // Only turns wheels on and never hides any, so wheels not listed keep whatever visibility
        // the layout gives them.
        for (TimeEnum timeEnum : mTimeEnums) {
            switch (timeEnum) {
                case YEAR:
                    year.setVisibility(View.VISIBLE);
                    break;
                case MONTH:
                    month.setVisibility(View.VISIBLE);
                    break;
                case DAY:
                    day.setVisibility(View.VISIBLE);
                    break;
                case HOUR:
                    min.setVisibility(View.VISIBLE);
                    break;
                case SEX:
                    sec.setVisibility(View.VISIBLE);
                    break;
                case SECONDS:
                    seconds.setVisibility(View.VISIBLE);
                    break;
                case TIME:
                    time.setVisibility(View.VISIBLE);
                    // Hiding the preview changes onScrollingFinished: with tv_show_time not shown,
                    // it writes just the scrolled wheel's item text there.
                    tv_show_time.setVisibility(View.GONE);
                    break;
                case AMPM:
                    ampm.setVisibility(View.VISIBLE);
                    break;
                case WEEK:
                    week.setVisibility(View.VISIBLE);
                    break;
                case Y_WEEK:
                    y_week.setVisibility(View.VISIBLE);
                    break;
            }

        }
        // Items are zero-based offsets from each adapter's first value. Year item 34 gives 2024.
        // The min wheel starts at 1, so item 8 gives 9. The sec wheel starts at 0, so its item is
        // the value itself.
        int iYear = this.year.getCurrentItem() + 1990;
        int iMonth = this.month.getCurrentItem() + 1;
        int iDay = this.day.getCurrentItem() + 1;
        int iMin = this.min.getCurrentItem() + 1;
        int iSec = this.sec.getCurrentItem();
        int iSeconds = this.seconds.getCurrentItem() + 1;
        int iY_Week = this.y_week.getCurrentItem() + 1;

        String s_ampm = am_pm[this.ampm.getCurrentItem()];
        String s_week = weeks[this.week.getCurrentItem()];
        StringBuffer sb = new StringBuffer();
        String text = formatText(iYear, iMonth, iDay, iMin, iSec, s_ampm, s_week, iY_Week, iSeconds);
        sb.append("" + text);
        tv_show_time.setText(sb.toString());
    }

    /**
     * 初始化数据
     */
    public void initData() {

        Calendar c = Calendar.getInstance();
        int cYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so May (4) becomes 5 to match the 1-based month used in
        // initDay and getDay.
        int cMonth = c.get(Calendar.MONTH) + 1;
        int cDay = c.get(Calendar.DAY_OF_MONTH);
        int cAmPm = c.get(Calendar.AM_PM);
        int cWeeks = c.get(Calendar.DAY_OF_WEEK);
        int cHour = c.get(Calendar.HOUR_OF_DAY);
        int cMin = c.get(Calendar.MINUTE);
        int cSec = c.get(Calendar.SECOND);

        Calendar c1 = Calendar.getInstance();
        // With Monday as first day and seven minimal days, week 1 is the first full
        // Monday-to-Sunday week of the year. Days before it count in the last week of the prior
        // year.
        c1.setFirstDayOfWeek(Calendar.MONDAY);
        c1.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c1.setMinimalDaysInFirstWeek(7);
        c1.setTime(new Date());

        int cY_Weeks = c1.get(Calendar.WEEK_OF_YEAR);
        year = (WheelView) view.findViewById(R.id.year);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(context, 1990, cYear + 50);
        numericWheelAdapter1.setLabel("年");
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(false);//是否可循环滑动
        year.addScrollingListener(scrollListener);

        month = (WheelView) view.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(context, 1, 12, "%02d");
        numericWheelAdapter2.setLabel("月");
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(false);
        month.addScrollingListener(scrollListener);


        day = (WheelView) view.findViewById(R.id.day);
        // day must be found first, because initDay sets its adapter to the current month's length,
        // for example 30 items for April.
        initDay(cYear, cMonth);
        day.setCyclic(false);
        day.addScrollingListener(scrollListener);

        week = (WheelView) view.findViewById(R.id.week);
        ArrayWheelAdapter weekArrayAdapter = new ArrayWheelAdapter<String>(context, weeks);
        week.setViewAdapter(weekArrayAdapter);
        week.setCyclic(false);
        week.addScrollingListener(scrollListener);

        time = (WheelView) view.findViewById(R.id.time);
        String arrTime[] = new String[]{"未知", "男", "女"};
        ArrayWheelAdapter timeArrayAdapter = new ArrayWheelAdapter<String>(context, arrTime);
        time.setViewAdapter(timeArrayAdapter);
        time.setCyclic(false);
        time.addScrollingListener(scrollListener);

        ampm = (WheelView) view.findViewById(R.id.ampm);
        ArrayWheelAdapter ampmArrayAdapter = new ArrayWheelAdapter<String>(context, am_pm);
        ampm.setViewAdapter(ampmArrayAdapter);
        ampm.setCyclic(false);
        ampm.addScrollingListener(scrollListener);

        min = (WheelView) view.findViewById(R.id.min);
        NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(context, 1, 23, "%02d");
        numericWheelAdapter4.setLabel("时");
        min.setViewAdapter(numericWheelAdapter4);
        min.setCyclic(false);
        min.addScrollingListener(scrollListener);

        sec = (WheelView) view.findViewById(R.id.sec);
        NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(context, 0, 59, "%02d");
        numericWheelAdapter5.setLabel("分");
        sec.setViewAdapter(numericWheelAdapter5);
        sec.setCyclic(false);
        sec.addScrollingListener(scrollListener);

        seconds = (WheelView) view.findViewById(R.id.seconds);
        NumericWheelAdapter numericWheelAdapter6 = new NumericWheelAdapter(context, 1, 59, "%02d");
        numericWheelAdapter6.setLabel("秒");
        seconds.setViewAdapter(numericWheelAdapter6);
        seconds.setCyclic(false);
        seconds.addScrollingListener(scrollListener);

        y_week = (WheelView) view.findViewById(R.id.y_week);
        NumericWheelAdapter numericWheelAdapter7 = new NumericWheelAdapter(context, 1, 53, "%02d");
        numericWheelAdapter7.setLabel("周");
        y_week.setViewAdapter(numericWheelAdapter7);
        y_week.setCyclic(false);
        y_week.addScrollingListener(scrollListener);


        //文本显示
        year.setVisibleItems(6);
        month.setVisibleItems(6);
        day.setVisibleItems(6);
        min.setVisibleItems(6);
        sec.setVisibleItems(6);
        seconds.setVisibleItems(6);
        week.setVisibleItems(6);
        y_week.setVisibleItems(6);
        //直接显示默认当前时间
        year.setCurrentItem(cYear - 1990);
        month.setCurrentItem(cMonth - 1);
        day.setCurrentItem(cDay - 1);
        min.setCurrentItem(cHour - 1);
        sec.setCurrentItem(cMin);
        seconds.setCurrentItem(cSec - 1);
        ampm.setCurrentItem(cAmPm);
        week.setCurrentItem(cWeeks - 1);
        y_week.setCurrentItem(cY_Weeks - 1);

        // Looked up only here, after all wheels, and read by setAttribute and the scroll listener.
        tv_show_time = (TextView) view.findViewById(R.id.tv_show_time);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (onClickOkListener != null) {
                    // In non-Chinese mode YEAR and MONTH end with "-" and HOUR and SEX with ":", so
                    // YEAR+MONTH gives "2024-05-". The trailing separator is cut so the listener gets
                    // "2024-05" (or "2024-05-07 09:30").
                    if (tv_show_time.getText().toString().trim().endsWith("-") || tv_show_time.getText().toString().trim().endsWith(":")) {
                        onClickOkListener.onClickOk(
                                tv_show_time.getText().toString().trim().substring(0,
                                        tv_show_time.getText().toString().trim().length() - 1) + "");
                    } else {
                        onClickOkListener.onClickOk(tv_show_time.getText().toString() + "");
                    }
                }
                pop.dismiss();
                // This undoes the 0.7 dimming applied in show. The dismiss listener below does
                // the same for dismissals that don't go through the buttons.
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(params);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel reports through the same OK listener with an empty string, so callers
                // must treat "" as a cancel.
                if (onClickOkListener != null) {
                    onClickOkListener.onClickOk("");
                }
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(params);
                pop.dismiss();
            }
        });

        // Restores full window alpha when the popup closes by an outside touch or the back key,
        // which skip the button handlers.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 生成文本内容
     */
    public String formatText(int year, int month, int data, int min, int sec, String am_pm, String week, int y_week, int seconds) {
        StringBuffer sb = new StringBuffer();
        if (mTimeEnums == null) return "";
        // Segments are appended in mTimeEnums order. A duplicated enum appends its segment twice.
        for (TimeEnum timeEnum : mTimeEnums) {
            switch (timeEnum) {
                case YEAR:
                    if (isChinese) sb.append(year + "年");
                    else sb.append(year + "-");
                    break;
                case MONTH:
                    if (isChinese) sb.append((month < 10 ? "0" + month + "月" : month + "月"));
                    else sb.append((month < 10 ? "0" + month + "-" : month + "-"));
                    break;
                case DAY:
                    if (isChinese) sb.append((data < 10 ? "0" + data + "日" : data + "日"));
                    else sb.append(data < 10 ? "0" + data : data);
                    break;
                case HOUR:
                    // A one-digit value gets a leading zero: 9 becomes "09", 14 stays "14".
                    if (isChinese) sb.append(" " + (("" + min).length() == 1 ? "0" + min : min) + "时");
                    else sb.append(" " + (("" + min).length() == 1 ? "0" + min : min) + ":");
                    break;
                case SEX:
                    if (isChinese) sb.append((("" + sec).length() == 1 ? "0" + sec : sec) + "分");
                    else sb.append((("" + sec).length() == 1 ? "0" + sec : sec) + ":");
                    break;
                case SECONDS:
                    if (isChinese) sb.append((("" + seconds).length() == 1 ? "0" + seconds : seconds) + "秒");
                    else sb.append(("" + seconds).length() == 1 ? "0" + seconds : seconds);
                    break;
                case AMPM:
                    // AMPM and WEEK are each preceded by two spaces to set them off from the date
                    // and time.
                    sb.append("  " + am_pm);
                    break;
                case WEEK:
                    sb.append("  " + week);
                    break;
                case Y_WEEK:
                    // Drops the last character already built, such as the "-" after a non-Chinese
                    // YEAR ("2024-" becomes "2024"), then appends the week-number suffix.
                    sb = new StringBuffer(sb.substring(0, sb.length() - 1));
                    sb.append("年第" + y_week + "周");
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * One instance is registered on all ten wheels, so each handler gets the wheel that stopped
     * and reads the others from fields.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

            StringBuffer sb = new StringBuffer();
            // This branch runs when tv_show_time is hidden, for example after TIME sets it to
            // GONE. It shows only the stopped wheel's item text, read from either adapter type.
            if (!tv_show_time.isShown()) {
                if (wheel.getViewAdapter() instanceof ArrayWheelAdapter)
                    sb.append("" + ((ArrayWheelAdapter) wheel.getViewAdapter()).getItemText(wheel.getCurrentItem()));
                else
                    sb.append("" + ((NumericWheelAdapter) wheel.getViewAdapter()).getItemText(wheel.getCurrentItem()));
                tv_show_time.setText(sb.toString());
                return;
            }
            int iYear = year.getCurrentItem() + 1990;
            int iMonth = month.getCurrentItem() + 1;

            // The day adapter is rebuilt on every finished scroll so its length follows the chosen
            // year and month; moving to February 2023 leaves 28 items.
            int iMonthDay = initDay(iYear, iMonth);
            int iDay = day.getCurrentItem() + 1;

            int iMin = min.getCurrentItem() + 1;
            int iSec = sec.getCurrentItem();
            int iSeconds = seconds.getCurrentItem() + 1;
            int iY_Week = y_week.getCurrentItem() + 1;

            String s_ampm = am_pm[ampm.getCurrentItem()];
            String s_week = weeks[week.getCurrentItem()];

            // Only the text is clamped. With day item 30 (the 31st) after switching to April, the
            // text shows 30.
            if (iDay > iMonthDay) {
                iDay = iMonthDay;
            }
            String text = formatText(iYear, iMonth, iDay, iMin, iSec, s_ampm, s_week, iY_Week, iSeconds);
            sb.append("" + text);
            tv_show_time.setText(sb.toString());
        }
    };

    /**
     * 计算day的最大值
     */
    private int initDay(int year, int month) {

        // The adapter spans 1 to day_num with two-digit labels, so item index plus one is the day.
        int day_num = getDay(year, month);

        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 1, day_num, "%02d");
        numericWheelAdapter.setLabel("日");
        day.setViewAdapter(numericWheelAdapter);

        return day_num;
    }

    /**
     * 计算天数
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        // Any year divisible by 4 counts as leap: 2024 gives February 29 days and 2023 gives 28.
        // Other months are 31 or 30 from the switch.
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }


    public void show(View view) {
        // Dims the whole Activity window to 0.7 behind the popup. The OK, cancel and dismiss paths
        // set alpha back to 1.
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 0.7f;
        ((Activity) context).getWindow().setAttributes(params);
        // Anchored to the bottom of the given view's window with no offset; the AnimBottom style
        // from initPop animates it.
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return pop.isShowing();
    }

    public void dismiss() {
        // Dismissing fires the popup's dismiss listener, which by default restores the window
        // alpha.
        if (pop != null && isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * PopupWindow keeps a single dismiss listener, so this replaces the alpha-restoring one from
     * initData.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        pop.setOnDismissListener(onDismissListener);
    }

    /**
     * The listener is called from OK with the formatted text and from cancel with "", before each
     * dismisses the popup.
     */
    public void setOnClickOkListener(OnClickOkListener onClickOkListener) {
        this.onClickOkListener = onClickOkListener;
    }

    public interface OnClickOkListener {
        /**
         * Receives the preview text with a trailing "-" or ":" removed, or "" on cancel.
         */
        void onClickOk(String message);
    }

    public interface OnClickCancelListener {
        void onClickCancel();
    }

    /**
     * 设置初始化的月份
     */
    public void setMonth(int month) {
        mMonth = month;
    }

    /**
     * 设置初始化的日
     */
    public void setDay(int day) {
        mDay = day;
    }

}
