/*
 * Small working replacement of Android-PickerView (com.bigkoo.pickerview), written from the project's
 * callers: told the chosen position when the option picker is confirmed.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
