package lorravan.com.componentlibrary.unit;

import com.alibaba.fastjson.JSONObject;

import backend.Store;

/** Apps of portal 1 that a test adds to the stand-in's catalogue before the user signs in (the sync brings them). */
public final class PortalApps {
    private PortalApps() {
    }

    /** Adds the app, its place in portal 1 and its one version, unless the server has it already. */
    public static void add(Store store, long appId, String code, String name, int type, String packageName, int version,
                           String fileLocation) {
        if (store.find("app_info", "app_id", appId) != null) {
            return;
        }
        store.list("app_info").add(new JSONObject().fluentPut("app_id", appId).fluentPut("app_code", code)
                .fluentPut("app_name", name).fluentPut("app_shortname", name).fluentPut("app_type", type)
                .fluentPut("comp_code", code).fluentPut("plugin_code", "").fluentPut("parent_app_id", "")
                .fluentPut("app_logo", "").fluentPut("app_desc", name).fluentPut("status_flag", 1));
        store.list("portal_app").add(new JSONObject().fluentPut("portal_id", 1).fluentPut("app_id", appId)
                .fluentPut("status_flag", 1).fluentPut("display_title", name).fluentPut("picture_normal", "")
                .fluentPut("picture_selected", "").fluentPut("picture_disabled", "").fluentPut("appcenter_include", 0)
                .fluentPut("appcenter_include_atfirst", 0).fluentPut("appcenter_diplay_order", 0).fluentPut("appcenter_remove", 0));
        store.list("app_version").add(new JSONObject().fluentPut("app_version_id", appId * 10).fluentPut("app_id", appId)
                .fluentPut("version_number", version).fluentPut("version_name", version + ".0").fluentPut("version_type", 0)
                .fluentPut("version_desc", "").fluentPut("mustupdated", 0).fluentPut("app_filesize", 2048)
                .fluentPut("hash_code", "").fluentPut("file_location", fileLocation).fluentPut("package_name", packageName)
                .fluentPut("package_main", "").fluentPut("status_flag", 1));
    }
}
