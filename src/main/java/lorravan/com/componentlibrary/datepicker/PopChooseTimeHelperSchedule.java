/*
 * Shows a bottom popup of scrollable wheels for picking date and time parts and hands back the
 * chosen value as formatted text. The constructor inflates the layout, binds the buttons, styles
 * the popup and then builds every wheel preset to the current date and time. setTimeEnums must
 * come after that, because it reads those wheels to reveal the chosen ones and fill the preview.
 * Each finished scroll rebuilds the preview through formatText in the order of mTimeEnums, and OK
 * passes that preview to the OnClickOkListener. show dims the host Activity window to 0.7 alpha;
 * the buttons and the dismiss listener set it back to 1.
 */
package lorravan.com.componentlibrary.datepicker;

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
import lorravan.com.componentlibrary.unit.DeviceUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择
 */
public class PopChooseTimeHelperSchedule {
    private PopupWindow pop;
    private View view;
    private Context context;
    private Button btnOK, btnCancel;
    /**
     * min is the hour wheel (1 to 23), sec the minute wheel (0 to 59), seconds the second wheel (1
     * to 59), y_week the week-of-year wheel (1 to 53), and time shows a three-entry string array;
     * every read adds the matching adapter start to getCurrentItem.
     */
    private WheelView year, month, day, week, time, ampm, min, sec, seconds, y_week;
    /**
     * Preview text. Its content is what OK returns, and whether it is shown decides how the scroll
     * listener updates it.
     */
    private TextView tv_show_time;
    private int mMonth = 6;
    private int mDay = 13;
    /**
     * The array order sets the order of segments in formatText; while it is null nothing is
     * revealed and formatText returns "".
     */
    public TimeEnum[] mTimeEnums;
    /**
     * Picks unit characters (年, 月, 时…) over "-" and ":" separators. It is only read inside
     * formatText, so set it before setTimeEnums to affect the first preview.
     */
    private boolean isChinese;
    private String[] am_pm = {"上午", "下午"};
    /**
     * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus 1, since Calendar numbers Sunday as
     * 1.
     */
    private String[] weeks = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
    /**
     * Called by both buttons; Cancel passes "".
     */
    private OnClickOkListener onClickOkListener;

    public PopChooseTimeHelperSchedule(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.wheel_date_picker2, null);
        pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // The width is the screen width less 300 px; for example, 1080 px gives a 780 px popup,
        // which show places 150 px from the left, leaving 150 px on the right.
        pop.setWidth(DeviceUtils.getScreenWidthPx(context)-300);
        // Order matters: initData attaches listeners to btnOK and btnCancel, so initView must bind
        // them first.
        initView();
        initPop();
        initData();

    }

    /**
     * 设置显示的时间项
     */
    public void setTimeEnums(TimeEnum... timeEnums) {
        this.mTimeEnums = timeEnums;
        // Applies the selection at once, so the wheels must already exist, which the constructor
        // guarantees.
        setAttribute();
    }

    public void setTimeChinese(boolean chinese) {
        isChinese = chinese;
    }

    public PopupWindow getPop() {
        return pop;
    }

    public void initView() {
        btnOK = (Button) view.findViewById(R.id.btnOK);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

    }

    private void initPop() {
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        dw.setAlpha(100);
        pop.setBackgroundDrawable(dw);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    /***选择时间逻辑
     *
     */
    public void setAttribute() {

        if (mTimeEnums == null) {
            return;
        }

        // Only makes listed wheels visible; a wheel revealed by an earlier call stays visible even
        // if the new list omits it.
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
                case  SECONDS:
                    seconds.setVisibility(View.VISIBLE);
                    break;
                case TIME:
                    // With TIME listed the preview is hidden, and the scroll listener then shows
                    // just the scrolled wheel's item text instead of the full formatted value.
                    time.setVisibility(View.VISIBLE);
                    tv_show_time.setVisibility(View.GONE);
                    break;
                case AMPM:
                    ampm.setVisibility(View.VISIBLE);
                    break;
                case WEEK:
                    week.setVisibility(View.VISIBLE);
                    break;
                case  Y_WEEK:
                    y_week.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Each offset mirrors its adapter's start value; for example, year index 34 gives 1990 +
        // 34 = 2024, and hour index 8 gives hour 9.
        int year_int = year.getCurrentItem() + 1990;
        int month_int = month.getCurrentItem() + 1;
        int day_int = day.getCurrentItem() + 1;

        int hour_int = min.getCurrentItem() + 1;
        int min_int = sec.getCurrentItem();
        int sec = seconds.getCurrentItem() + 1;
        int ywwek_int = y_week.getCurrentItem() + 1;

        String ampm_str = am_pm[ampm.getCurrentItem()];
        String week_str = weeks[week.getCurrentItem()];

        // Arguments are positional: the hour goes into formatText's min parameter, the minute into
        // sec, and the seconds value last.
        tv_show_time.setText(formatText(year_int, month_int, day_int, hour_int, min_int, ampm_str, week_str,ywwek_int,sec));
    }

    /**
     * 初始化数据
     */
    public void initData() {
        final Calendar c = Calendar.getInstance();


        int curYear = c.get(Calendar.YEAR);
        int curMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
        int curDate = c.get(Calendar.DATE);

        // AM_PM is 0 for morning and 1 for afternoon, which indexes am_pm directly.
        int curAmPm = c.get(Calendar.AM_PM);
        int currWeek = c.get(Calendar.DAY_OF_WEEK);

        int curHours = c.get(Calendar.HOUR_OF_DAY);
        int curMin = c.get(Calendar.MINUTE);
        int curSec = c.get(Calendar.SECOND);


        final Calendar ca = Calendar.getInstance();
        ca.setFirstDayOfWeek(Calendar.MONDAY);  //以周一为首日
        ca.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // With Monday as the first day and seven minimal days, week 1 is the first full
        // Monday-to-Sunday week, so days before the first Monday count toward the previous year's
        // last week.
        ca.setMinimalDaysInFirstWeek(7);     //一年中的第一周，需要包含7天
        ca.setTime(new Date(System.currentTimeMillis()));
        int weekNum = ca.get(Calendar.WEEK_OF_YEAR);

        // 年
        year = (WheelView) view.findViewById(R.id.year);
        // Covers 1990 through 50 years past the current year; the current-item index is always the
        // year minus 1990.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 1990, curYear + 50);
        numericWheelAdapter.setLabel("年");
        year.setViewAdapter(numericWheelAdapter);
        year.setCyclic(false);
        year.addScrollingListener(scrollListener);

        // 月
        month = (WheelView) view.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(context, 1, 12, "%02d");
        numericWheelAdapter1.setLabel("月");
        month.setViewAdapter(numericWheelAdapter1);
        month.setCyclic(false);

        month.addScrollingListener(scrollListener);

        // 日
        day = (WheelView) view.findViewById(R.id.day);
        // Sizes the day wheel for the current month; the scroll listener rebuilds it after every
        // scroll.
        initDay(curYear, curMonth);
        day.setCyclic(false);
        day.addScrollingListener(scrollListener);

        // 星期
        week = (WheelView) view.findViewById(R.id.week);
        ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(context, weeks);
        week.setViewAdapter(arrayWheelAdapter);
        week.setCyclic(false);
        week.addScrollingListener(scrollListener);


        // 时间
        time = (WheelView) view.findViewById(R.id.time);
        // Shown only when TIME is listed; its text reaches the preview solely through the
        // single-wheel branch of the scroll listener.
        String timess[] = {"未知", "男", "女"};
        ArrayWheelAdapter arrayWheelAdapter1 = new ArrayWheelAdapter(context, timess);
        time.setViewAdapter(arrayWheelAdapter1);
        time.setCyclic(false);
        time.addScrollingListener(scrollListener);

        // 上下午
        ampm = (WheelView) view.findViewById(R.id.ampm);
        ArrayWheelAdapter arrayWheelAdapter2 = new ArrayWheelAdapter(context, am_pm);
        ampm.setViewAdapter(arrayWheelAdapter2);
        ampm.setCyclic(false);
        ampm.addScrollingListener(scrollListener);

        /**小时*/
        min = (WheelView) view.findViewById(R.id.min);
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(context, 1, 23, "%02d");
        numericWheelAdapter3.setLabel("时");
        min.setViewAdapter(numericWheelAdapter3);
        min.setCyclic(false);
        min.addScrollingListener(scrollListener);

        // 分
        sec = (WheelView) view.findViewById(R.id.sec);
        NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(context, 0, 59, "%02d");
        numericWheelAdapter4.setLabel("分");
        sec.setViewAdapter(numericWheelAdapter4);
        sec.setCyclic(false);
        sec.addScrollingListener(scrollListener);

        /**秒*/
        seconds = (WheelView) view.findViewById(R.id.seconds);
        NumericWheelAdapter numericWheelAdapter6 = new NumericWheelAdapter(context, 1, 59, "%02d");

        numericWheelAdapter6.setLabel("秒");
        seconds.setViewAdapter(numericWheelAdapter6);
        seconds.setCyclic(false);
        seconds.addScrollingListener(scrollListener);


        /**周*/
        y_week = (WheelView) view.findViewById(R.id.y_week);
        // Fifty-three entries cover the largest week number a year can have.
        NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(context, 1, 53, "%02d");
        numericWheelAdapter5.setLabel("周");
        y_week.setViewAdapter(numericWheelAdapter5);
        y_week.setCyclic(false);
        y_week.addScrollingListener(scrollListener);


        /**设置可见条目数*/
        year.setVisibleItems(6);
        month.setVisibleItems(6);
        day.setVisibleItems(6);
        min.setVisibleItems(6);
        sec.setVisibleItems(6);
        seconds.setVisibleItems(6);
        week.setVisibleItems(6);
        y_week.setVisibleItems(6);

        /**设置当前的值*/
        year.setCurrentItem(curYear - 1990);
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);
        min.setCurrentItem(curHours - 1);
        sec.setCurrentItem(curMin);
        seconds.setCurrentItem(curSec -1);
        ampm.setCurrentItem(curAmPm);
        week.setCurrentItem(currWeek-1);
        y_week.setCurrentItem(weekNum - 1);

        // Looked up after the wheels are built; the scroll listener reads it only once the user
        // scrolls.
        tv_show_time = (TextView) view.findViewById(R.id.tv_show_time);

        // 确定点击事件
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickOkListener != null) {
                    // Drops one trailing "-" left by a non-Chinese YEAR or MONTH segment, for
                    // example "2024-06-" becomes "2024-06"; other trailing separators such as ":"
                    // pass through unchanged.
                    if((tv_show_time.getText().toString().trim().substring(tv_show_time.getText().toString().trim().length() - 1).equals("-"))){
                        onClickOkListener.onClickOk(""+tv_show_time.getText().toString().trim().substring(0, tv_show_time.getText().toString().trim().length() - 1));
                    }else {
                        onClickOkListener.onClickOk("" + tv_show_time.getText().toString());
                    }
                }
                pop.dismiss();
                WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity)context).getWindow().setAttributes(params);
            }
        });

        // 取消点击事件
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickOkListener != null) {

                    // Cancel reports "" through the same callback, so callers tell cancel apart
                    // from OK by the empty string.
                    onClickOkListener.onClickOk("");
                }
                WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity)context).getWindow().setAttributes(params);
                pop.dismiss();
            }
        });

        // 取消屏幕灰色
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window alpha when the popup closes by an outside touch, where no
                // button ran; calling setOnDismissListener later replaces this listener.
                WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity)context).getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Builds one segment per entry of mTimeEnums, in that order. For example, YEAR, MONTH, DAY,
     * HOUR and SEX with isChinese false give "2024-06-13 09:05:", and with isChinese true they
     * give "2024年06月13日 09时05分".
     */
    public String formatText(int year, int month, int data,int min,int sec,String am_pm,String week, int y_week,int seconds) {


        StringBuffer sb = new StringBuffer();
        if (mTimeEnums == null) {
            return "";
        }
        for (TimeEnum timeEnum : mTimeEnums) {
            switch (timeEnum) {
                case YEAR:
                    if (isChinese) {
                        sb.append(year + "年");
                    } else {
                        sb.append(year + "-");
                    }
                    break;
                case MONTH:
                    String mMonth = "";
                    // Pads one-digit values to two digits, so month 6 becomes "06".
                    if (month < 10) {
                        mMonth = "0" + month;
                    } else {
                        mMonth = month + "";
                    }
                    if (isChinese) {
                        sb.append(mMonth + "月");
                    } else {
                        sb.append(mMonth + "-");
                    }
                    break;
                case DAY:
                    String mData = "";
                    if (data < 10) {
                        mData = "0" + data;
                    } else {
                        mData = data + "";
                    }
                    if (isChinese) {
                        sb.append(mData + "日");
                    } else {
                        sb.append(mData);
                    }
                    break;
                case HOUR:

                    // Pads by string length; the leading space separates the time from the date,
                    // giving " 09:" or " 09时".
                    String mMin = "" + min;
                    String mMin1;
                    if (isChinese) {
                        if(mMin.length() == 1) {
                            mMin1 = "0" + min+ "时";
                        }else{
                            mMin1 = min+ "时";
                        }
                        sb.append(" " + mMin1);
                    }else {
                        if(mMin.length() == 1) {
                            mMin1 = "0" + min;
                        }else{
                            mMin1 = min+ "";
                        }
                        sb.append(" " + mMin1 + ":");
                    }

                    break;
                case SEX:
                    String mSec ="" +sec;
                    String mSec1;
                    if (isChinese) {
                        if(mSec.length() == 1) {
                            mSec1 = "0" + sec+ "分";
                        }else{
                            mSec1 = sec+ "分";
                        }
                        sb.append(mSec1);
                    }else {
                        if(mSec.length() == 1) {
                            mSec1 = "0" + sec;
                        }else{
                            mSec1 = sec+ "";
                        }
                        sb.append(mSec1 + ":");
                    }
                    break;
                case SECONDS:
                    String mSeconds = "" + seconds;
                    String mSecond;
                    if (isChinese) {
                        if (mSeconds.length() == 1) {

                            mSecond = "0" + seconds+ "秒";
                        } else {
                            mSecond = "" + seconds+ "秒";
                        }
                        sb.append(mSecond);
                    } else {
                        if (mSeconds.length() == 1) {
                            mSecond = "0" + seconds;
                        } else {
                            mSecond = "" + seconds;
                        }
                        sb.append(mSecond);
                    }
                    break;
                case AMPM:
                    // AMPM and WEEK segments carry a two-space prefix, so "2024-06-13" followed by
                    // WEEK becomes "2024-06-13  星期四".
                    sb.append("  "+am_pm);
                    break;
                case WEEK:
                    sb.append("  "+week);
                    break;
                case Y_WEEK:
                    /**去掉末尾多余的一个字符*/
                    String sb_s = sb.toString();
                    // Replaces the last character of what came before, so YEAR must precede
                    // Y_WEEK: "2024-" or "2024年" both turn into "2024年第12周" for week 12.
                    sb = new StringBuffer(sb_s.substring(0, sb.length()- 1));
                    sb.append("年第"+y_week+"周");
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * Returns the month's day count so the scroll listener can clamp the selected day to it.
     */
    private int initDay(int arg1, int arg2) {
        int day = getDay(arg1, arg2);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(context, 1, day, "%02d");
        numericWheelAdapter2.setLabel("日");
        this.day.setViewAdapter(numericWheelAdapter2);
        return day;
    }

    /**
     * 获取天数
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        // Every year divisible by 4 counts as a leap year here, so 2024 gives February 29 days and
        // 2023 gives 28.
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

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // False when TIME hid the preview; then only the scrolled wheel's own item text is
            // shown.
            if (!tv_show_time.isShown()) {
                // Every wheel uses one of the two adapter types, so the else branch can cast to
                // NumericWheelAdapter.
                if (wheel.getViewAdapter() instanceof ArrayWheelAdapter) {
                    tv_show_time.setText("" + ((ArrayWheelAdapter) wheel.getViewAdapter()).getItemText(wheel.getCurrentItem()) + "");
                } else {
                    tv_show_time.setText("" + ((NumericWheelAdapter) wheel.getViewAdapter()).getItemText(wheel.getCurrentItem()) + "");
                }
            } else {
                int year_int = year.getCurrentItem() + 1990;
                int month_int = month.getCurrentItem() + 1;
                // Rebuilds the day wheel for the selected year and month before reading the day,
                // so the range follows month changes.
                int day_m = initDay(year_int, month_int);
                int day_int = day.getCurrentItem() + 1;
                int hours_int = min.getCurrentItem() + 1;
                int min_int = sec.getCurrentItem() + 0;
                int seconds_int = seconds.getCurrentItem() +1;

                int week_int = y_week.getCurrentItem() + 1;
                String am_pm_str= am_pm[ampm.getCurrentItem()];
                String weeks_str= weeks[week.getCurrentItem()];

                // Clamps only the displayed day: choosing day 31 and then February 2023 gives
                // day_m 28, so the preview shows 28.
                if (day_int > day_m) {
                    day_int = day_m;
                }
                tv_show_time.setText(formatText(year_int, month_int, day_int,hours_int,min_int,am_pm_str,weeks_str,week_int,seconds_int));
            }
        }
    };

    public void show(View view) {
        WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        // Dims the host window while the popup is open; the cast requires the constructor's
        // context to be an Activity.
        params.alpha = 0.7f;
        ((Activity)context).getWindow().setAttributes(params);
        // Anchored to the bottom-left corner of the anchor view's window, offset 150 px right and
        // 150 px up.
        pop.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 150, 150);
    }

    /**
     * 是否正在显示
     */
    public boolean isShowing(){
        return pop.isShowing();
    }
    /**
     * 关闭窗口
     */
    public void dismiss() {
        // Skips the call when the popup is already closed.
        if (pop != null && isShowing()) {
            pop.dismiss();
        }

    }

    /**
     * 关闭监听
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        // Replaces the alpha-restoring listener set in initData, so callers who use this must
        // restore the window alpha themselves.
        pop.setOnDismissListener(onDismissListener);
    }

    /**
     * 点击确定按钮动作
     */
    public interface OnClickOkListener {
        /**
         * Receives the preview text, trimmed of one trailing "-", or "" on cancel.
         */
        public void onClickOk(String time);
    }

    /**
     * 可以什么都不用写，需要触发时 写
     */
    public interface OnClickCancelListener {
        public void onClickCancel();
    }

    public void setOnClickOkListener(OnClickOkListener onClickOkListener) {
        // May be left unset; both buttons check for null before calling it.
        this.onClickOkListener = onClickOkListener;
    }

    /**
     * 设置月份值
     */
    public void setMonth(int month) {
        this.mMonth = month;
    }

    /**
     * 设置日期值
     */
    public void setDay(int day) {
        this.mDay = day;
    }
}
