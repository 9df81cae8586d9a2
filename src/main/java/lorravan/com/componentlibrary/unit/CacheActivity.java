package lorravan.com.componentlibrary.unit;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens of one flow (start-up, scan, web login) kept together so that they can be closed at
 * once when the flow ends.
 */
public class CacheActivity {

    private static final List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
        ZTActivityUnit.track(activity);
    }

    /**
     * Finishes every kept screen and forgets them.
     */
    public static void finishActivity() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
