package testsupport;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import org.robolectric.internal.ClassTracker;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

/**
 * Robolectric creates a new Application for every test in the same JVM, while the app's classes
 * keep their statics from the test before (singletons, kept contexts, open databases under the old
 * test's files). On a device every run starts in a new process: before each test's Application is
 * created, this drops that state from the app's loaded classes (static fields holding their own
 * singleton, a Context, a View or Dialog, a database or its open helper, and EventBus's default bus)
 * once the last test's background work has ended, and closes the last test's push connection.
 * Registered in META-INF/services.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {
    private static final String[] PACKAGES = {"com/welbefen/", "com/mireto/", "com/lorravan/", "lorravan/"};
    private static List<String> appClasses;

    @Override
    public void onSetupApplicationState() {
        ClassLoader loader = NewProcess.class.getClassLoader();
        if (!(loader instanceof ClassTracker)) {
            return;
        }
        ClassTracker tracker = (ClassTracker) loader;
        closePush(tracker, loader);
        settle(tracker, loader);
        List<String> names = new ArrayList<>(appClasses(loader));
        names.add("org.greenrobot.eventbus.EventBus");
        for (String name : names) {
            if (!tracker.isClassLoaded(name)) {
                continue;
            }
            try {
                Class<?> type = Class.forName(name, false, loader);
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && kept(field)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                // a class that failed to load or initialise holds nothing
            }
        }
    }

    /**
     * The last test's process would be gone with its threads: its app code still running on other
     * threads (a sync, a request waiting for its reply) is waited for, so that it cannot write into
     * the statics of the next test's app; the tasks still queued on the app's static executors and
     * its timers are dropped. What those threads post to the main looper is dropped after this.
     */
    private static void settle(ClassTracker tracker, ClassLoader loader) {
        List<ThreadPoolExecutor> executors = new ArrayList<>();
        for (String name : appClasses(loader)) {
            if (!tracker.isClassLoaded(name)) {
                continue;
            }
            try {
                for (Field field : Class.forName(name, false, loader).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && ExecutorService.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        if (field.get(null) instanceof ThreadPoolExecutor) {
                            executors.add((ThreadPoolExecutor) field.get(null));
                        }
                    }
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                // a class that failed to load or initialise runs nothing
            }
        }
        executors.forEach(executor -> executor.getQueue().clear());
        cancelTimers();
        long end = System.currentTimeMillis() + 30000;
        Thread busy;
        while ((busy = busyThread()) != null) {
            if (System.currentTimeMillis() > end) {
                System.err.println("NewProcess: still running app code after 30 s: " + busy.getName());
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        executors.forEach(executor -> executor.getQueue().clear());
        cancelTimers();
    }

    /** A thread other than this one that runs app code now (not waiting without end, like an idle worker). */
    private static Thread busyThread() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() == Thread.State.WAITING) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (appClass(frame.getClassName())) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    private static boolean appClass(String name) {
        for (String p : PACKAGES) {
            if (name.startsWith(p.replace('/', '.'))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the app's timer tasks still scheduled (java.util.Timer keeps its queue private and
     * java.util is not opened to the tests: it is read through Unsafe; TimerTask.cancel is public).
     */
    private static void cancelTimers() {
        try {
            Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            Method offset = unsafe.getClass().getMethod("objectFieldOffset", Field.class);
            Method get = unsafe.getClass().getMethod("getObject", Object.class, long.class);
            Class<?> timerThread = Class.forName("java.util.TimerThread");
            Object queueOffset = offset.invoke(unsafe, timerThread.getDeclaredField("queue"));
            Object tasksOffset = offset.invoke(unsafe, Class.forName("java.util.TaskQueue").getDeclaredField("queue"));
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (timerThread.isInstance(thread)) {
                    Object queue = get.invoke(unsafe, thread, queueOffset);
                    for (Object task : (Object[]) get.invoke(unsafe, queue, tasksOffset)) {
                        if (task != null && appClass(task.getClass().getName())) {
                            ((TimerTask) task).cancel();
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("cannot cancel the last test's timers", e);
        }
    }

    private static boolean kept(Field field) {
        Class<?> type = field.getType();
        return type == field.getDeclaringClass() || Context.class.isAssignableFrom(type) || View.class.isAssignableFrom(type)
                || Dialog.class.isAssignableFrom(type) || database(type);
    }

    private static boolean database(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (c.getName().endsWith(".SQLiteDatabase") || c.getName().endsWith(".SQLiteOpenHelper")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The last test's MQTT client stays connected (its process would be gone): it is disconnected,
     * and its connection events no longer reach that process's push service.
     */
    private static void closePush(ClassTracker tracker, ClassLoader loader) {
        String name = "com.welbefen.kit.internal.core.push.MXMQTTClient";
        if (!tracker.isClassLoaded(name)) {
            return;
        }
        try {
            Field instance = Class.forName(name, false, loader).getDeclaredField("instance");
            instance.setAccessible(true);
            Object push = instance.get(null);
            Field client = push == null ? null : push.getClass().getDeclaredField("client");
            if (client != null) {
                Field handler = push.getClass().getDeclaredField("mqttStatusHandler");
                handler.setAccessible(true);
                handler.set(push, null);
                client.setAccessible(true);
                Object mqtt = client.get(push);
                if (mqtt != null) {
                    Field async = mqtt.getClass().getDeclaredField("aClient");
                    async.setAccessible(true);
                    Object connection = async.get(mqtt);
                    try {
                        connection.getClass().getMethod("disconnectForcibly", long.class, long.class).invoke(connection, 0L, 1000L);
                    } finally {
                        connection.getClass().getMethod("close").invoke(connection);
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // not connected
        }
    }

    /** The names of the app's own classes, from the folder they were compiled into. */
    private static synchronized List<String> appClasses(ClassLoader loader) {
        if (appClasses == null) {
            appClasses = new ArrayList<>();
            try {
                Path root = Paths.get(loader.getResource("com/mireto/qimofang/LorravanApplication.class").toURI())
                        .getParent().getParent().getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.forEach(file -> {
                        String path = root.relativize(file).toString().replace(File.separatorChar, '/');
                        for (String p : PACKAGES) {
                            if (path.startsWith(p) && path.endsWith(".class")) {
                                appClasses.add(path.substring(0, path.length() - 6).replace('/', '.'));
                            }
                        }
                    });
                }
            } catch (URISyntaxException | java.io.IOException | RuntimeException e) {
                throw new IllegalStateException("cannot list the app's classes", e);
            }
        }
        return appClasses;
    }
}
