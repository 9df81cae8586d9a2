/*
 * Back-end stand-in, office API: the user's app centre (ui.applicationcenter: app/removeapp,
 * getremovedapp, addremovedapp, resortapp under /empapi/) and the to-do shortcuts of ui.appcenter.AppCenterSelectActivity
 * (GetMobileData/GetUserShortcuts, SaveUserShortcuts under /oaapi/, answered {Result, Message, Status}).
 * Removed apps are "appCenterRemoved" {userId, portalId, appId}; the order is "appCenterOrder"
 * {userId, portalId, appId, displayOrder}; shortcuts are the object "userShortcuts" by user id.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class OfficeAppCenterHandler implements BackendServer.Handler {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/empapi/app/removeapp/{portalId}/{userId}", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            for (String appId : req.param("appids").split(",")) {
                if (store.find("app_info", "app_id", appId) == null) {
                    res.json(Sessions.officeReply(500, "应用不存在", null));
                    return;
                }
                JSONObject removed = new JSONObject();
                removed.put("userId", user.getString("userId"));
                removed.put("portalId", req.path("portalId"));
                removed.put("appId", appId);
                store.list("appCenterRemoved").add(removed);
            }
            res.json(Sessions.officeReply(200, "删除成功", null));
        });
        server.route("POST", "/empapi/app/getremovedapp/{portalId}/{userId}", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONArray apps = new JSONArray();
            for (Object item : store.list("appCenterRemoved")) {
                JSONObject removed = (JSONObject) item;
                JSONObject app = store.find("app_info", "app_id", removed.getString("appId"));
                if (removed.getString("userId").equals(user.getString("userId")) && removed.getString("portalId").equals(req.path("portalId"))) {
                    JSONObject row = new JSONObject();
                    row.put("appId", app.getLongValue("app_id"));
                    row.put("appCode", app.getString("app_code"));
                    row.put("appName", app.getString("app_name"));
                    row.put("appShortname", app.getString("app_shortname"));
                    row.put("appDesc", app.getString("app_desc"));
                    row.put("compCode", app.getString("comp_code"));
                    row.put("picPath", app.getString("app_logo"));
                    apps.add(row);
                }
            }
            res.json(Sessions.officeReply(200, "", apps));
        });
        server.route("POST", "/empapi/app/addremovedapp/{portalId}/{userId}", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            for (String appId : req.param("appids").split(",")) {
                store.list("appCenterRemoved").removeIf(item -> ((JSONObject) item).getString("appId").equals(appId)
                        && ((JSONObject) item).getString("userId").equals(user.getString("userId"))
                        && ((JSONObject) item).getString("portalId").equals(req.path("portalId")));
            }
            res.json(Sessions.officeReply(200, "添加成功", null));
        });
        server.route("POST", "/empapi/app/resortapp", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            for (Object item : JSONArray.parseArray(req.body())) {
                JSONObject order = (JSONObject) item;
                order.put("userId", user.getString("userId"));
                store.list("appCenterOrder").removeIf(o -> ((JSONObject) o).getString("appId").equals(order.getString("appId"))
                        && ((JSONObject) o).getString("userId").equals(order.getString("userId"))
                        && ((JSONObject) o).getString("portalId").equals(order.getString("portalId")));
                store.list("appCenterOrder").add(order);
            }
            res.json(Sessions.officeReply(200, "排序成功", null));
        });
        server.route("GET", "/oaapi/GetMobileData/GetUserShortcuts", (req, res) -> {
            String shortcuts = store.object("userShortcuts").getString(req.param("userid"));
            res.json(oaReply(shortcuts == null ? "" : shortcuts));
        });
        server.route("POST", "/oaapi/GetMobileData/SaveUserShortcuts", (req, res) -> {
            JSONObject body = req.json();
            JSONObject context = body.getJSONObject("Context");
            if (context == null || store.find("users", "userId", context.getString("UserID")) == null) {
                JSONObject reply = oaReply("");
                reply.put("Status", 0);
                reply.getJSONObject("Message").put("StatusMessage", "用户不存在");
                res.json(reply);
                return;
            }
            store.object("userShortcuts").put(context.getString("UserID"), body.getString("Shortoucs"));
            res.json(oaReply(""));
        });
    }

    /** The OA API's answer (entity.netcommon.Message): StatusCode 200 and Status 1 for success. */
    private static JSONObject oaReply(String result) {
        JSONObject message = new JSONObject();
        message.put("StatusCode", 200);
        message.put("StatusMessage", "");
        JSONObject reply = new JSONObject();
        reply.put("Result", result);
        reply.put("Message", message);
        reply.put("Status", 1);
        return reply;
    }
}
