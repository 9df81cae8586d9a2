/*
 * Tests the shortcut picker. A kit app is added to the store's kitApps list, and the test waits
 * until the kit reports it. Ticking its cell and tapping the title's right button saves the choice
 * for the user as Base64-encoded JSON under userShortcuts, with result code 19. The tests that add
 * data remove it again in finally, so later tests see the store as before. The third test holds
 * the store's lock so that save is tapped before the saved shortcuts arrive.
 */
package lorravan.com.componentlibrary.ui.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppInfoCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ScheduleMainActivityTest;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** 快捷方式 (opened from the to-do list's grid, request 19): the kit's apps to pick from, the choice saved for the user. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterSelectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * One kit app: app_id kit_notice is the id the saved shortcut must name, and name 公告速览 is the
     * text the helpers look for on the screen.
     */
    private static final String KIT_APP = "{\"network_id\": 1, \"id\": 7201, \"app_id\": \"kit_notice\", \"name\": \"公告速览\","
            + " \"description\": \"\", \"type\": 1, \"avatar_url\": \"\"}";

    /**
     * This returns at once with whatever onResult has added so far, so it can be empty. The caller
     * polls it through host.until, and each poll sends a new request.
     */
    private List<MXAppInfo> kitApps() {
        List<MXAppInfo> apps = new ArrayList<>();
        MXAPI.getInstance(app).getAppCenterInfos(new AppInfoCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onLoading() {
            }

            @Override
            public void onResult(List<MXAppInfo> list) {
                apps.addAll(list);
            }

            @Override
            public void onFail(MXError error) {
            }
        });
        return apps;
    }

    @Test
    public void theTickedAppIsSavedAsTheUsersShortcutAndShownTickedNextTime() {
        JSONObject kitApp = JSON.parseObject(KIT_APP);
        Backend.server().store().list("kitApps").add(kitApp);
        try {
            SignIn.as(host, "zhangsan", "zs123456");
            host.until(() -> !kitApps().isEmpty(), 20000, "the kit's apps");
            AppCenterSelectActivity screen = openShowingTheKitApp();
            // Tapping the image in the cell toggles the app's tick.
            cell(screen).findViewById(R.id.imageview_griditem).performClick();
            screen.findViewById(R.id.title_right_button).performClick();
            host.until(screen::isFinishing, 10000, "the save");
            // Result code 19 matches the request code the to-do list uses to open this screen.
            assertEquals(19, shadowOf(screen).getResultCode());

            String saved = Backend.server().store().object("userShortcuts").getString("1001");
            // The saved value is decoded twice: first from Base64 to UTF-8 text, then from JSON to
            // an array whose first entry's appID is the ticked app.
            JSONArray shortcuts = JSON.parseArray(new String(Base64.getDecoder().decode(saved), StandardCharsets.UTF_8));
            assertEquals("kit_notice", shortcuts.getJSONObject(0).getString("appID"));

            // Reopening the screen reads the saved shortcuts back, so the same app's checkbox
            // shows ticked.
            AppCenterSelectActivity again = openShowingTheKitApp();
            assertTrue(((CheckBox) cell(again).findViewById(R.id.checkbox_griditem)).isChecked());
        } finally {
            Backend.server().store().list("kitApps").remove(kitApp);
            Backend.server().store().object("userShortcuts").remove("1001");
        }
    }

    /** A saved shortcut string that is not Base64 leaves every app unticked instead of closing the screen. */
    @Test
    public void aSavedShortcutStringThatDoesNotDecodeLeavesTheAppsUnticked() {
        JSONObject kitApp = JSON.parseObject(KIT_APP);
        Backend.server().store().list("kitApps").add(kitApp);
        // "kit_notice" contains an underscore, which is outside the standard Base64 alphabet, so
        // decoding it fails.
        Backend.server().store().object("userShortcuts").put("1001", "kit_notice");
        try {
            SignIn.as(host, "zhangsan", "zs123456");
            host.until(() -> !kitApps().isEmpty(), 20000, "the kit's apps");
            AppCenterSelectActivity screen = openShowingTheKitApp();
            assertFalse(((CheckBox) cell(screen).findViewById(R.id.checkbox_griditem)).isChecked());
        } finally {
            Backend.server().store().list("kitApps").remove(kitApp);
            Backend.server().store().object("userShortcuts").remove("1001");
        }
    }

    /** Save tapped before the saved shortcuts have arrived does nothing; the screen stays and then shows the apps. */
    @Test
    public void saveBeforeTheSavedShortcutsArriveKeepsTheScreen() {
        SignIn.as(host, "zhangsan", "zs123456");
        AppCenterSelectActivity screen;
        // the stand-in answers no request while its data is held, so the shortcuts' reply has not come yet
        synchronized (Backend.server().store()) {
            app.startActivity(new Intent(app, AppCenterSelectActivity.class).putExtra("app_id", "102").putExtra("todoFlag", "0")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            screen = host.waitFor(AppCenterSelectActivity.class);
            screen.findViewById(R.id.title_right_button).performClick();
        }
        // A non-null adapter shows that the shortcuts' reply has been handled; only then is the
        // screen checked to be still open.
        host.until(() -> ((GridView) screen.findViewById(R.id.center_gridview)).getAdapter() != null, 10000, "the saved shortcuts");
        assertFalse(screen.isFinishing());
    }

    private AppCenterSelectActivity openShowingTheKitApp() {
        app.startActivity(new Intent(app, AppCenterSelectActivity.class).putExtra("app_id", "102").putExtra("todoFlag", "0")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AppCenterSelectActivity screen = host.waitFor(AppCenterSelectActivity.class);
        host.until(() -> host.texts().contains("公告速览"), 10000, "the apps to pick from");
        return screen;
    }

    /**
     * Starts at the view showing the app's name and climbs through the parents until one contains
     * the grid image, which is the whole cell holding both the image and the checkbox.
     */
    private static View cell(AppCenterSelectActivity screen) {
        View view = ScheduleMainActivityTest.find(screen.getWindow().getDecorView(), "公告速览");
        while (view.findViewById(R.id.imageview_griditem) == null) {
            view = (View) view.getParent();
        }
        return view;
    }
}
