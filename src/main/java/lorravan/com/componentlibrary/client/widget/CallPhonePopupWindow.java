/*
 * Popup that lists each phone number as a tappable row, followed by a cancel row. The constructor
 * walks the three number fields in the order given and splits each into single numbers. Tapping a
 * number dismisses the popup, then calls the caller's listener with that row, whose tag holds the
 * number.
 */
package lorravan.com.componentlibrary.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 拨号选择：每个号码一行(多号码按逗号、分号或空格拆开)，行的 tag 是号码，点击交给调用方的监听
 */
public class CallPhonePopupWindow extends PopupWindow {

    public CallPhonePopupWindow(Context context, final View.OnClickListener itemsOnClick, String mobile, String telephone, String homePhone) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        for (String numbers : new String[]{mobile, telephone, homePhone}) {
            // Null or empty fields add no rows.
            if (TextUtils.isEmpty(numbers)) {
                continue;
            }
            // Splits on ASCII and full-width commas and semicolons and on spaces; "123, 456"
            // yields 123, an empty piece and 456, and the empty piece is skipped.
            for (String number : numbers.split("[,，;； ]")) {
                if (number.isEmpty()) {
                    continue;
                }
                TextView row = row(context, number);
                row.setTag(number);
                row.setOnClickListener(v -> {
                    dismiss();
                    itemsOnClick.onClick(v);
                });
                content.addView(row);
            }
        }
        TextView cancel = row(context, "取消");
        // The cancel row has no tag and only dismisses the popup.
        cancel.setOnClickListener(v -> dismiss());
        content.addView(cancel);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key input and the back key can close it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView row(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // Size 17 in scaled pixels, the default unit of setTextSize.
        view.setTextSize(17);
        // 14 dp converted to pixels; for example, 42 at density 3.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
