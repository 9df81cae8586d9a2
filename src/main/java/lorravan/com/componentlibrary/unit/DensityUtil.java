package lorravan.com.componentlibrary.unit;

import android.content.Context;

import lorravan.com.componentlibrary.api.Constant;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * The phone number as shown in the address book: a mobile number is shown with its middle
     * four digits hidden when the address book's mobile secrecy setting is "1".
     */
    public static String cellPhone(String value, String fieldName) {
        return getTagType(value, fieldName);
    }

    /**
     * The phone number kept with a number's view for the call menu; a hidden mobile number keeps
     * its stars, so that it cannot be dialled.
     */
    public static String getTagType(String value, String fieldName) {
        String number = value == null ? "" : value.trim();
        if ("mobile_phone".equalsIgnoreCase(fieldName)
                && "1".equals(Constant.com_addressbook_mobileconfig_mobile_phone_secrecy)
                && number.length() >= 11) {
            int start = (number.length() - 4) / 2;
            return number.substring(0, start) + "****" + number.substring(start + 4);
        }
        return number;
    }
}
