/*
 * Small working replacement of Android-PickerView (com.bigkoo.pickerview), written from the project's
 * callers: told the chosen date when the time picker is confirmed.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
