package lorravan.com.componentlibrary.unit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Map;

/**
 * Opens screens with the values of a map as intent extras, each put with its own type (String,
 * Integer, Boolean, Long, Double, Float, Parcelable, Serializable), so that the screen reads
 * them with the matching getXxxExtra.
 */
public class HTActivityUnit {

    public static void switchTo(Activity activity, Class<?> target, Map<String, ?> params) {
        activity.startActivity(getSwitchActivity(activity, target, params));
    }

    /**
     * Opens a screen by its class name, e.g. one that lives in an optional module.
     */
    public static void switchTo(Activity activity, String className, Map<String, ?> params) {
        Intent intent = new Intent();
        intent.setClassName(activity, className);
        putExtras(intent, params);
        ZTActivityUnit.track(activity);
        activity.startActivity(intent);
    }

    /**
     * The intent that switchTo starts; from a context that is not an activity it starts a new
     * task.
     */
    public static Intent getSwitchActivity(Context context, Class<?> target, Map<String, ?> params) {
        Intent intent = new Intent(context, target);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        putExtras(intent, params);
        ZTActivityUnit.track(context);
        return intent;
    }

    static void putExtras(Intent intent, Map<String, ?> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null || value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, (Double) value);
            } else if (value instanceof Float) {
                intent.putExtra(key, (Float) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(key, (Serializable) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
    }
}
