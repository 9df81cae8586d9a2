package testsupport;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays the system's part for LocalActivityManager (an activity embedded in a screen, as a document's
 * PDF-sign tab runs its viewer): Robolectric's ActivityThread can't launch one, so the embedded
 * activity is created and resumed here (not made visible: its window is handed to the screen that
 * embeds it) and follows that screen's resume, pause and destroy. Tests that open such a page name
 * this in @Config(shadows = …).
 */
@Implements(LocalActivityManager.class)
public class LocalActivityHost {
    private final Map<String, ActivityController<? extends Activity>> embedded = new LinkedHashMap<>();

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> controller = embedded.get(id);
        if (controller == null) {
            controller = Robolectric.buildActivity(activityClass(intent), intent).create().start().postCreate(null).resume();
            embedded.put(id, controller);
        } else {
            controller.newIntent(intent);
        }
        return controller.get().getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        return embedded.containsKey(id) ? embedded.get(id).get() : null;
    }

    @Implementation
    protected void dispatchResume() {
        embedded.values().forEach(ActivityController::resume);
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        embedded.values().forEach(ActivityController::pause);
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        embedded.values().forEach(controller -> controller.stop().destroy());
        embedded.clear();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no class for " + intent.getComponent().getClassName());
        }
    }
}
