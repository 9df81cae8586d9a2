package lorravan.com.componentlibrary.unit;

import android.content.Context;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetConnectionUtils.hasNetWorkConnection(context);
    }
}
