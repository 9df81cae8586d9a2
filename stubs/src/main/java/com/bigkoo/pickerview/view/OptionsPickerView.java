/*
 * Small working replacement of Android-PickerView (com.bigkoo.pickerview), written from the project's
 * callers: one wheel over the items; confirming reports the chosen position.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker picker;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        picker = wheel();
        wheels.addView(picker);
    }

    public void setPicker(List<T> items) {
        String[] names = new String[Math.max(items.size(), 1)];
        names[0] = "";
        for (int i = 0; i < items.size(); i++) {
            names[i] = String.valueOf(items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(Math.min(Math.max(options.option1, 0), names.length - 1));
        picker.setWrapSelectorWheel(options.cyclic);
    }

    @Override
    protected void onSubmit(View submit) {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(picker.getValue(), 0, 0, submit);
        }
    }
}
