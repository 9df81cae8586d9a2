/*
 * Empty-state view that stacks an icon above a centered caption, both read from the nodata
 * styleable attributes in XML.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class NoDataView extends LinearLayout {

    private int iconRes;

    private String despriction;

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.nodata);
        // Without no_data_icon the default drawable is used. If the despriction attribute is
        // absent, the string is null.
        iconRes = typedArray.getResourceId(R.styleable.nodata_no_data_icon, R.drawable.mx_comm_nodata_no_text);
        despriction = typedArray.getString(R.styleable.nodata_despriction);
        typedArray.recycle();

        setOrientation(VERTICAL);

        ImageView iconView = new ImageView(context);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // If setting the background fails, the icon is hidden and only the caption remains.
        try{
            iconView.setBackgroundResource(iconRes);
        }catch(Exception e){
            iconView.setVisibility(GONE);
            e.printStackTrace();
        }

        // The size argument is 18 times scaledDensity plus 0.5; for example, a scaledDensity of
        // 2.0 gives 36.5.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        MXVariableTextView textView = new MXVariableTextView(context, 0, scaledDensity * 18 + 0.5f);
        textView.setText(despriction);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.mx_no_data_text_color));;


        addView(iconView, ivParams);
        addView(textView);
    }
}
