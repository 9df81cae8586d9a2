/*
 * Keeps a weak reference to the activity in front. track() fills it with the given activity when
 * nothing is held. Once per process, it also registers lifecycle callbacks on the Application:
 * each resumed activity becomes current, and the current one is cleared when destroyed.
 * getActivity() and finsh() can meet null and must cope with it.
 */
package lorravan.com.componentlibrary.unit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Knows the screen in front, for code that runs outside any activity (the H5 plugins). The
 * screens are followed from the first screen switch through the activity lifecycle.
 */
public class ZTActivityUnit {

    /**
     * Weak, so this holder alone does not keep an activity from being collected.
     */
    private static WeakReference<Activity> sCurrent = new WeakReference<>(null);
    private static boolean sTracking;

    public static Activity getActivity() {
        return sCurrent.get();
    }

    /**
     * Closes the screen in front.
     */
    public static void finsh() {
        Activity activity = sCurrent.get();
        if (activity != null) {
            activity.finish();
        }
    }

    public static void switchTo(Activity activity, Class<?> target, Map<String, ?> params) {
        activity.startActivity(HTActivityUnit.getSwitchActivity(activity, target, params));
    }

    static synchronized void track(Context context) {
        // Only fills an empty slot; after that, resumes decide the current screen.
        if (context instanceof Activity && sCurrent.get() == null) {
            sCurrent = new WeakReference<>((Activity) context);
        }
        if (sTracking) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // Without an Application context the flag stays false, so a later call tries again.
        if (!(appContext instanceof Application)) {
            return;
        }
        // The flag is set under the class lock before registering, so concurrent calls cannot
        // register twice.
        sTracking = true;
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrent = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is still current, so destroying a screen
                // behind another keeps the newer one.
                if (sCurrent.get() == activity) {
                    sCurrent = new WeakReference<>(null);
                }
            }
        });
    }
}
