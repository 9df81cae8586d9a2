package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class DrawableUtils {

    /**
     * A form row background: the row's colour (a form colour number, see SysConvertUtil) with a
     * 1dp grey separator line along the bottom.
     */
    public static LayerDrawable getLayerDrawable(Context context, int backColor) {
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                new ColorDrawable(Color.rgb(0xDD, 0xDD, 0xDD)),
                new ColorDrawable(SysConvertUtil.formattingH(backColor))});
        drawable.setLayerInset(1, 0, 0, 0, DeviceUtils.dip2px(context, 1));
        return drawable;
    }
}
