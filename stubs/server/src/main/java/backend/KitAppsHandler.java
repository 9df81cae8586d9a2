/*
 * Back-end stand-in, the chat kit's app store (paths of internal.core.MXInterface read by
 * AppCenterService, HealthService and PluginUpgrader): the store's apps and categories ("kitStoreApps":
 * the fields AppCenterService parses; type 0 is a category whose "apps" are app ids (the numeric id as
 * text), 1 a phone app, 2 a web address, 3 a plugin whose "files" (path to text) make its zip package),
 * the ids of the users who added each ("users"), launches ("kitAppLaunches") and domains ("kitDomains":
 * the Domain fields, "members" and "recommended"), the news home and learning corner ("kitNewsCategories":
 * id, kind news/learning, title, category_type, optional group; "kitNews": the article fields, its
 * category id, a carousel flag). A plugin's package and its upgrade answer are served
 * under /api/v1/appstore/apps/<app_id>/; the fingerprint is the MD5 of the zip. An app whose "patch_from"
 * holds an older version (version, version_code, files) carries a bsdiff patch from that version's zip to
 * its own ("smart_url", "smart_size"; made at seed time and served as a kit file), offered to that version
 * only. Calls need the kit session's bearer token, except the no-auth update list.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class KitAppsHandler implements BackendServer.Handler {
    private static final String[] APP_KEYS = {"id", "app_id", "name", "type", "description", "avatar_url", "url", "package_name",
            "android_launcher", "version", "version_code", "categories", "apps", "display_order", "auth_enable", "network_id",
            "upgrade_info_url", "max_version_size", "hidden", "is_default_install", "bundled_install"};

    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        for (Object item : store.list("kitStoreApps")) {
            JSONObject app = (JSONObject) item;
            if (app.getJSONObject("patch_from") != null) {
                ByteArrayOutputStream patch = new ByteArrayOutputStream();
                try {
                    Diff.diff(zip(app.getJSONObject("patch_from")), zip(app), patch);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                JSONObject file = new JSONObject();
                file.put("id", Integer.parseInt(store.nextId()));
                file.put("name", app.getString("app_id") + ".patch");
                file.put("data", patch.toByteArray());
                file.put("size", patch.size());
                file.put("download_url", "/api/v1/files/" + file.getString("id") + "/download");
                store.list("kitFiles").add(file);
                app.put("smart_url", file.getString("download_url"));
                app.put("smart_size", patch.size());
            }
        }

        route("GET", "/api/v1/appstore/apps/mine", (user, req, res) -> res.json(apps(user, true)));
        route("GET", "/api/v1/appstore/apps/not_installed", (user, req, res) -> res.json(apps(user, false)));
        route("GET", "/api/v1/appstore/all_apps", (user, req, res) -> {
            JSONObject body = new JSONObject();
            JSONArray added = new JSONArray();
            JSONArray apps = new JSONArray();
            JSONArray categories = new JSONArray();
            for (Object item : store.list("kitStoreApps")) {
                JSONObject app = (JSONObject) item;
                if (users(app).contains(user.getString("userId"))) {
                    added.add(app.getString("id"));
                }
                (app.getIntValue("type") == 0 ? categories : apps).add(shown(app));
            }
            body.put("added", added);
            body.put("apps", apps);
            body.put("categories", categories);
            res.json(body);
        });
        route("GET", "/api/v1/appstore/apps/{id}", (user, req, res) -> {
            JSONObject app = store.find("kitStoreApps", "app_id", req.path("id"));
            if (app == null) {
                Sessions.kitError(res, 404, "应用不存在");
                return;
            }
            res.json(shown(app));
        });
        route("GET", "/api/v1/appstore/categories/{id}/apps", (user, req, res) -> {
            JSONArray apps = new JSONArray();
            for (Object item : store.list("kitStoreApps")) {
                JSONObject app = (JSONObject) item;
                if (app.getIntValue("type") != 0 && ids(app, "categories").contains(req.path("id"))) {
                    apps.add(shown(app));
                }
            }
            res.json(apps);
        });
        route("POST", "/api/v1/appstore/apps/mine/add", (user, req, res) -> {
            List<JSONObject> chosen = new ArrayList<>();
            for (String token : String.valueOf(req.param("app_id")).split(",")) {
                JSONObject app = app(token);
                if (!token.isEmpty() && app == null) {
                    Sessions.kitError(res, 404, "应用不存在");
                    return;
                }
                if (app != null) {
                    chosen.add(app);
                }
            }
            JSONArray added = new JSONArray();
            for (Object item : store.list("kitStoreApps")) {
                JSONObject app = (JSONObject) item;
                boolean had = users(app).remove(user.getString("userId"));
                if (chosen.contains(app) || had && !"true".equals(req.param("full"))) {
                    users(app).add(user.getString("userId"));
                }
                if (chosen.contains(app) && !had) {
                    JSONObject result = new JSONObject();
                    result.put("status", 0);
                    result.put("app", shown(app));
                    added.add(result);
                }
            }
            res.json(added);
        });
        route("DELETE", "/api/v1/appstore/apps/mine/{ids}", (user, req, res) -> {
            for (String token : req.path("ids").split(",")) {
                JSONObject app = app(token);
                if (app == null) {
                    Sessions.kitError(res, 404, "应用不存在");
                    return;
                }
                users(app).remove(user.getString("userId"));
            }
            res.json(new JSONObject());
        });
        route("GET", "/api/v1/appstore/update_info/{list}", (user, req, res) -> res.json(updates(req.path("list"))));
        server.route("GET", "/api/v1/appstore/noauth/update_info/{list}", (req, res) -> res.json(updates(req.path("list"))));
        route("GET", "/api/v1/appstore/apps/{id}/upgrade_info", (user, req, res) -> {
            JSONObject app = store.find("kitStoreApps", "app_id", req.path("id"));
            if (app == null) {
                Sessions.kitError(res, 404, "应用不存在");
                return;
            }
            int current = req.param("version_code") == null ? 0 : Integer.parseInt(req.param("version_code"));
            res.json(app.getIntValue("version_code") > current ? upgrade(app, current) : new JSONObject());
        });
        route("GET", "/api/v1/appstore/apps/{id}/package", (user, req, res) -> {
            JSONObject app = store.find("kitStoreApps", "app_id", req.path("id"));
            if (app == null || app.getJSONObject("files") == null) {
                Sessions.kitError(res, 404, "安装包不存在");
                return;
            }
            res.bytes(zip(app), "application/zip");
        });
        route("GET", "/api/v1/analysis/{kind}/apps/{id}", (user, req, res) -> {
            JSONObject launch = new JSONObject();
            launch.put("userId", user.getString("userId"));
            launch.put("id", req.path("id"));
            store.list("kitAppLaunches").add(launch);
            res.json(new JSONObject());
        });

        for (String[] page : new String[][]{{"/api/v2/news/home", "news"}, {"/api/v2/learning/corner", "learning"}}) {
            route("GET", page[0], (user, req, res) -> res.json(news(page[1], req)));
        }

        route("GET", "/api/v1/domains/joined", (user, req, res) -> res.json(domains(store, d -> ids(d, "members").contains(user.getString("userId")))));
        route("GET", "/api/v1/domains/recommend", (user, req, res) ->
                res.json(domains(store, d -> d.getBooleanValue("recommended") && !ids(d, "members").contains(user.getString("userId")))));
        route("GET", "/api/v1/domains/search", (user, req, res) ->
                res.json(domains(store, d -> d.getString("name").contains(String.valueOf(req.param("keyword"))))));
        for (String action : new String[]{"join", "leave"}) {
            route("POST", "/api/v1/domains/" + action, (user, req, res) -> {
                JSONObject domain = store.find("kitDomains", "id", req.param("domain_id"));
                if (domain == null || "leave".equals(action) && !domain.getBooleanValue("can_exit")) {
                    Sessions.kitError(res, domain == null ? 404 : 403, domain == null ? "域不存在" : "该域不允许退出");
                    return;
                }
                ids(domain, "members").remove(user.getString("userId"));
                if ("join".equals(action)) {
                    ids(domain, "members").add(user.getString("userId"));
                }
                res.json(new JSONObject());
            });
        }
    }

    /**
     * A news page: its categories (the one asked for by "cate", else the first, is current), and
     * that category's articles (newest first, "limit" a page from page 0) and carousel figures.
     */
    private JSONObject news(String kind, Request req) {
        JSONArray categories = new JSONArray();
        String current = req.param("cate");
        for (Object item : store.list("kitNewsCategories")) {
            JSONObject category = (JSONObject) item;
            if (kind.equals(category.getString("kind")) && (category.getString("group") == null || category.getString("group").equals(req.param("group")))) {
                if (current == null) {
                    current = category.getString("id");
                }
                JSONObject shown = (JSONObject) category.clone();
                shown.remove("kind");
                shown.remove("group");
                shown.put("is_current", category.getString("id").equals(current));
                categories.add(shown);
            }
        }
        List<JSONObject> articles = new ArrayList<>();
        JSONArray carousel = new JSONArray();
        for (Object item : store.list("kitNews")) {
            JSONObject article = (JSONObject) item;
            if (article.getString("category").equals(current)) {
                articles.add(article);
                if (article.getBooleanValue("carousel")) {
                    JSONObject figure = new JSONObject();
                    figure.put("url", article.getString("url"));
                    figure.put("title", article.getString("title"));
                    figure.put("pic_url", article.getString("pic_url"));
                    carousel.add(figure);
                }
            }
        }
        articles.sort((a, b) -> Long.compare(b.getLongValue("created"), a.getLongValue("created")));
        int limit = req.param("limit") == null ? articles.size() : Integer.parseInt(req.param("limit"));
        int from = req.param("page") == null ? 0 : Integer.parseInt(req.param("page")) * limit;
        JSONObject data = new JSONObject();
        data.put("categories", categories);
        data.put("articles", new JSONArray(new ArrayList<>(articles.subList(Math.min(from, articles.size()), Math.min(from + limit, articles.size())))));
        data.put("carousel_figures", carousel);
        JSONObject body = new JSONObject();
        body.put("data", data);
        return body;
    }

    /** The user's added apps and categories (mine), else the apps the user has not added. */
    private JSONArray apps(JSONObject user, boolean mine) {
        JSONArray apps = new JSONArray();
        for (Object item : store.list("kitStoreApps")) {
            JSONObject app = (JSONObject) item;
            if (users(app).contains(user.getString("userId")) == mine && (mine || app.getIntValue("type") != 0)) {
                apps.add(shown(app));
            }
        }
        return apps;
    }

    /** The upgrades of [{app_id, version_code}] that the store has newer. */
    private JSONArray updates(String list) throws Exception {
        JSONArray result = new JSONArray();
        for (Object item : JSON.parseArray(list)) {
            JSONObject asked = (JSONObject) item;
            JSONObject app = store.find("kitStoreApps", "app_id", asked.getString("app_id"));
            if (app != null && app.getIntValue("version_code") > asked.getIntValue("version_code")) {
                result.add(upgrade(app, asked.getIntValue("version_code")));
            }
        }
        return result;
    }

    /** The app's upgrade answer for the installed version; a patch only when it starts from that version. */
    private JSONObject upgrade(JSONObject app, int current) throws Exception {
        JSONObject upgrade = new JSONObject();
        upgrade.put("app_id", app.getString("app_id"));
        upgrade.put("app_name", app.getString("name"));
        upgrade.put("version", app.getString("version"));
        upgrade.put("version_code", app.getIntValue("version_code"));
        upgrade.put("description", app.getString("description"));
        upgrade.put("created_at", "2024-05-01T09:00:00+08:00");
        upgrade.put("mandatory_upgrade", app.getBooleanValue("mandatory_upgrade"));
        upgrade.put("upgrade_url", "/api/v1/appstore/apps/" + app.getString("app_id") + "/package");
        if (app.getJSONObject("files") != null) {
            byte[] zip = zip(app);
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
                md5.append(String.format("%02x", b & 0xff));
            }
            upgrade.put("size", zip.length);
            upgrade.put("fingerprint", md5.toString());
        }
        if (app.getString("smart_url") != null && app.getJSONObject("patch_from").getIntValue("version_code") == current) {
            upgrade.put("smart_url", app.getString("smart_url"));
            upgrade.put("smart_size", app.getLongValue("smart_size"));
        }
        return upgrade;
    }

    /** The plugin's files as a zip, in path order. */
    private static byte[] zip(JSONObject app) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, Object> file : new TreeMap<>(app.getJSONObject("files")).entrySet()) {
                ZipEntry entry = new ZipEntry(file.getKey());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(String.valueOf(file.getValue()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** The app by its app_id or by its numeric id as text. */
    private JSONObject app(String token) {
        JSONObject app = store.find("kitStoreApps", "app_id", token);
        return app != null ? app : store.find("kitStoreApps", "id", token);
    }

    private static JSONObject shown(JSONObject app) {
        JSONObject json = new JSONObject();
        for (String key : APP_KEYS) {
            if (app.containsKey(key)) {
                json.put(key, app.get(key));
            }
        }
        return json;
    }

    /** The domains that pass the filter, as the app reads them (no members, no recommended flag). */
    static JSONArray domains(Store store, java.util.function.Predicate<JSONObject> filter) {
        JSONArray domains = new JSONArray();
        for (Object item : store.list("kitDomains")) {
            JSONObject domain = (JSONObject) item;
            if (filter.test(domain)) {
                JSONObject json = (JSONObject) domain.clone();
                json.remove("members");
                json.remove("recommended");
                domains.add(json);
            }
        }
        return domains;
    }

    private static JSONArray users(JSONObject app) {
        return ids(app, "users");
    }

    static JSONArray ids(JSONObject item, String key) {
        if (item.getJSONArray(key) == null) {
            item.put(key, new JSONArray());
        }
        return item.getJSONArray(key);
    }

    private void route(String method, String path, Sessions.KitCall call) {
        Sessions.kitRoute(server, method, path, call);
    }
}
