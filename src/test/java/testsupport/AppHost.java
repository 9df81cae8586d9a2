package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android system's part (Robolectric only records what the app asks for): creates the
 * activities and services that the app starts, with the manifest's launch modes, destroys what
 * finishes or stops, and lets the main looper's clock follow real time while a test waits.
 */
public final class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication system = shadowOf(app);
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** The class of every activity created so far, in order. */
    public final List<Class<?>> created = new ArrayList<>();
    /** Every intent the app has started an activity with so far (also those no activity of the app handles). */
    public final List<Intent> started = new ArrayList<>();
    private ActivityController<? extends Activity> resumed;
    private boolean away;
    /** For each activity started while another was on top: that one and the intent, for a result to go back. */
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<Activity, Intent> requests = new HashMap<>();
    private long clock = System.currentTimeMillis();
    private int startId;

    /** Creates the manifest's content providers, as the system does when the app's process starts. */
    public AppHost() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity in a new task. */
    public AppHost launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
        step();
        return this;
    }

    /** Leaves the app as the Home key does: the screen on top pauses and stops, none comes back until one is started. */
    public void toBackground() {
        if (resumed != null) {
            resumed.pause().stop();
            resumed = null;
        }
        away = true;
        step();
    }

    /** The screen on top, or null. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    public <T extends Activity> T waitFor(Class<T> type) {
        until(() -> type.isInstance(current()), 30000, type.getSimpleName());
        return type.cast(current());
    }

    /** Runs the app until the condition holds; fails after the timeout, naming the screen shown. */
    public void until(BooleanSupplier condition, long timeoutMillis, String what) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; shown: " + texts());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One round: the main looper runs what is due by now, then started and stopped components are handled. */
    public void step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        boolean busy = true;
        while (busy) {
            busy = false;
            Intent intent;
            while ((intent = system.getNextStartedService()) != null) {
                startService(intent);
                busy = true;
            }
            while ((intent = system.getNextStoppedService()) != null) {
                destroyService(intent.getComponent() != null ? intent.getComponent().getClassName() : resolveService(intent));
                busy = true;
            }
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    destroyService(name);
                    busy = true;
                }
            }
            while ((intent = system.getNextStartedActivity()) != null) {
                started.add(intent);
                startActivity(intent);
                busy = true;
            }
            // As on a device: the finishing screen pauses, the one below comes back, then the finished one stops.
            ActivityController<? extends Activity> gone = null;
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    deliverResult(controller.get());
                    activities.remove(controller);
                    if (controller == resumed) {
                        gone = controller.pause();
                        resumed = null;
                    } else {
                        controller.destroy();
                    }
                    busy = true;
                }
            }
            if (resumed == null && !away && current() != null) {
                resumed = controllerOf(current()).restart().resume();
            }
            if (gone != null) {
                gone.stop().destroy();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        reportTask();
    }

    /** What ActivityManager.getRunningTasks reports: the app's task with the screen on top. */
    private void reportTask() {
        Activity top = current();
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (top != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top.getComponentName();
            task.baseActivity = activities.get(0).get().getComponentName();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** Saves a PNG of a screen, for the start command (drawn by Robolectric's native graphics). */
    public void screenshot(Activity screen, java.io.File file) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        System.out.println("start: screen saved to " + file);
    }

    /** The texts that the top screen and its shown dialog display, for messages and the start command. */
    public String texts() {
        List<String> texts = new ArrayList<>();
        Activity activity = current();
        if (activity != null) {
            texts.add("[" + activity.getClass().getSimpleName() + "]");
            collect(activity.getWindow().getDecorView(), texts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void startActivity(Intent intent) {
        PackageManager pm = app.getPackageManager();
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(pm);
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return; // nothing in this app handles it (a browser, the home screen, another installed app…)
        }
        int launchMode;
        try {
            ActivityInfo info = pm.getActivityInfo(component, 0);
            launchMode = info.launchMode;
            if (info.targetActivity != null) { // an activity-alias starts its target activity
                component = new ComponentName(component.getPackageName(), info.targetActivity);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError("activity not in the manifest: " + component.getClassName());
        }
        away = false;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> controller : activities) {
                controller.get().finish();
            }
        }
        ActivityController<? extends Activity> existing = null;
        for (ActivityController<? extends Activity> controller : activities) {
            if (!controller.get().isFinishing() && controller.get().getClass().getName().equals(component.getClassName())) {
                existing = controller;
            }
        }
        boolean reuse = existing != null && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && existing.get() == current()));
        if (reuse) {
            for (int i = activities.indexOf(existing) + 1; i < activities.size(); i++) {
                activities.get(i).get().finish();
            }
            existing.newIntent(intent);
            return;
        }
        created.add(activityClass(component));
        // The system launches, resumes and lays out a new screen before any other message of the main
        // thread runs (a server reply to a request of onCreate comes after the first layout).
        int barrier = holdMessages();
        try {
            startHeld(component, intent);
        } finally {
            Looper.getMainLooper().getQueue().removeSyncBarrier(barrier);
        }
    }

    private static int holdMessages() {
        try {
            return (int) MessageQueue.class.getMethod("postSyncBarrier").invoke(Looper.getMainLooper().getQueue());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startHeld(ComponentName component, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(component), intent).create();
        if (controller.get().isFinishing()) {
            controller.destroy();
            return;
        }
        ActivityController<? extends Activity> below = resumed;
        if (below != null) {
            below.pause();
        }
        activities.add(controller);
        if (below != null) {
            callers.put(controller.get(), below.get());
            requests.put(controller.get(), intent);
        }
        resumed = controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        if (below != null) {
            below.stop();
        }
    }

    /** Hands a finishing activity's result to the activity that started it with startActivityForResult. */
    private void deliverResult(Activity finished) {
        Activity caller = callers.remove(finished);
        Intent request = requests.remove(finished);
        if (caller == null || caller.isFinishing()) {
            return;
        }
        try {
            if (requestCode(request) < 0) {
                return; // started with startActivity: no result goes back
            }
            shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (NullPointerException e) {
            if (e.getMessage() == null || !e.getMessage().startsWith("No intent matches")) {
                throw e;
            }
            // started without startActivityForResult: no result goes back
        }
    }

    /** The request code that the start was logged with (-1 for startActivity), as receiveResult looks it up. */
    private static int requestCode(Intent request) {
        try {
            Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
            Method find = ShadowInstrumentation.class.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            find.setAccessible(true);
            Object target = find.invoke(instrumentation, request);
            Field code = target.getClass().getDeclaredField("requestCode");
            code.setAccessible(true);
            return code.getInt(target);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException("not hosted: " + activity);
    }

    private void startService(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : resolveService(intent);
        if (name == null) {
            return;
        }
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass(name), intent).create();
            services.put(name, controller);
            reapKilledProcess(name);
        } else {
            controller.withIntent(intent);
        }
        if (services.get(name) == controller) {
            controller.startCommand(0, ++startId);
            reapKilledProcess(name);
        }
    }

    /** A service that kills its process (Process.killProcess) ends that process's services, without onDestroy. */
    private void reapKilledProcess(String name) {
        if (!ShadowProcess.wasKilled(android.os.Process.myPid())) {
            return;
        }
        ShadowProcess.clearKilledProcesses();
        String process = processOf(name);
        for (String other : new ArrayList<>(services.keySet())) {
            if (processOf(other).equals(process)) {
                services.remove(other);
            }
        }
    }

    private String processOf(String service) {
        try {
            return app.getPackageManager().getServiceInfo(new ComponentName(app, service), 0).processName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError("service not in the manifest: " + service);
        }
    }

    private void destroyService(String name) {
        ServiceController<? extends Service> controller = name == null ? null : services.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    private String resolveService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info == null ? null : info.serviceInfo.name;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ComponentName component) {
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no class for " + component.getClassName());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no class for " + name);
        }
    }
}
