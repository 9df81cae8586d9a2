package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.KitLogin;
import com.welbefen.kit.R;

import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.Backend;

/** The kit's app store as the tests arrange it on the stand-in, and its grid as a user works it. */
public final class StoreApps {
    private StoreApps() {
    }

    /**
     * A plugin app (type 3) that zhangsan has added: "native" runs the MXPlugin class launcher with
     * the params, "html5" opens www/index.html. Tests remove it when done.
     */
    public static JSONObject plugin(String appId, String name, String type, String launcher, String params) {
        JSONObject files = new JSONObject();
        files.put("plugin.properties", "type=" + type + "\nversion_code=1\nversion_name=1.0\nscheme_url=" + appId + "://\n");
        if ("native".equals(type)) {
            files.put("android/config.properties", "launcher=" + launcher + "\n" + (params == null ? "" : "launcher_params=" + params + "\n"));
        } else {
            files.put("www/config.properties", "launchUrl=index.html\n");
            files.put("www/index.html", "<html><body>" + name + "</body></html>");
        }
        JSONObject app = new JSONObject();
        app.put("id", Integer.parseInt(Backend.server().store().nextId()));
        app.put("app_id", appId);
        app.put("name", name);
        app.put("type", 3);
        app.put("version", "1.0");
        app.put("version_code", 1);
        app.put("max_version_size", 1024);
        app.put("network_id", 1);
        app.put("display_order", 0);
        app.put("upgrade_info_url", "/api/v1/appstore/apps/" + appId + "/upgrade_info");
        app.put("users", new JSONArray(java.util.Collections.singletonList("1001")));
        app.put("files", files);
        Backend.server().store().list("kitStoreApps").add(app);
        return app;
    }

    public static void remove(JSONObject app) {
        Backend.server().store().list("kitStoreApps").remove(app);
    }

    /** zhangsan signed in to the kit, on the app grid with the server's apps shown. */
    public static MXAppCenterActivity openGrid(AppHost host) {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, MXAppCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        MXAppCenterActivity screen = host.waitFor(MXAppCenterActivity.class);
        host.until(() -> host.texts().contains("通知公告"), 10000, "the apps");
        return screen;
    }

    /** Taps the app's cell on the grid shown, once it is there (and, for a plugin, installed). */
    public static void tap(AppHost host, String name) {
        GridView grid = host.current().findViewById(R.id.mx_gridview);
        host.until(() -> cell(grid, name) != null, 10000, name);
        View cell = cell(grid, name);
        host.until(() -> cell.findViewById(R.id.app_need_install_flag).getVisibility() != View.VISIBLE
                && cell.findViewById(R.id.app_upgrade_progress).getVisibility() != View.VISIBLE, 10000, name + " installed");
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
    }

    /** The shown cell whose app name is the text, else null. */
    public static View cell(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            TextView label = child.findViewById(R.id.brand_service_nickname);
            if (label != null && name.contentEquals(label.getText()) && child.findViewById(R.id.app_info_container).getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }
}
