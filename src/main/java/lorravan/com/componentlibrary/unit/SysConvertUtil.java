package lorravan.com.componentlibrary.unit;

import android.graphics.Color;

/**
 * Converts the colour numbers that the form service sends (Windows COLORREF order, 0x00BBGGRR)
 * into opaque Android colours (0xFFRRGGBB).
 */
public class SysConvertUtil {

    public static int formattingH(int colorRef) {
        return Color.rgb(colorRef & 0xFF, (colorRef >> 8) & 0xFF, (colorRef >> 16) & 0xFF);
    }
}
