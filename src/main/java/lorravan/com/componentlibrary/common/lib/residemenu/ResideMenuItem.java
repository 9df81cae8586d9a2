package lorravan.com.componentlibrary.common.lib.residemenu;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An entry of the side menu: an icon and a title in a row.
 */
public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        addView(titleView);
    }
}
