/*
 * Small working replacement of Android-PickerView (com.bigkoo.pickerview), written from the project's
 * callers: the settings that the builders collect for the picker views.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public String textContentCancel = "取消";
    public String textContentConfirm = "确定";
    public int textSizeTitle = 18;
    public int textSizeContent = 18;
    public int textColorTitle = Color.BLACK;
    public int textColorConfirm = Color.rgb(0x05, 0x7d, 0xff);
    public int textColorCancel = Color.rgb(0x05, 0x7d, 0xff);
    public int bgColorTitle = Color.rgb(0xf5, 0xf5, 0xf5);
    public int bgColorWheel = Color.WHITE;
    public boolean cancelable = true;
    public boolean cyclic;
    public boolean isDialog;
    public int option1;
    /** year, month, day, hours, minutes, seconds */
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"年", "月", "日", "时", "分", "秒"};
    public boolean isCenterLabel = true;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
}
