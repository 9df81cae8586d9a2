package lorravan.com.componentlibrary.unit;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Opens screens with a map of extras (see HTActivityUnit for how the values are put).
 */
public class ActivityUnit {

    public static void switchTo(Context context, Class<?> target, Map<String, ?> params) {
        context.startActivity(HTActivityUnit.getSwitchActivity(context, target, params));
    }

    /**
     * Opens the screen for a result, which comes back to the activity's onActivityResult with
     * this request code.
     */
    public static void switchTo(Activity activity, Class<?> target, int requestCode, Map<String, ?> params) {
        activity.startActivityForResult(HTActivityUnit.getSwitchActivity(activity, target, params), requestCode);
    }
}
