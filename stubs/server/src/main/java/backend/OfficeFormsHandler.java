/*
 * Back-end stand-in: the common forms of the OA API (GetMobileData/GetCommonFormList, GetCommonFormDetail and
 * DoCommonFormAction under /oaapi/, answering {Result, Message{StatusCode, StatusMessage}, Status})
 * and the alert centre of the office (EMP) API (sysalertinfo/…). Common forms are "commonForms"
 * {id, appId, userId, todoflag, title, time, iconurl, newtag, regions, editfields [{key, value}]}; alerts are "alerts"
 * {alertId, userId, alertTitle, alertContent, sourceType, sourceUserId, sourceUserName, createTime,
 * dealFlag}. Opening an alert marks it dealt with. Submitting a form (DoCommonFormAction: app_id, id, editfields)
 * keeps each posted field among its editfields and as the value of its field item.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OfficeFormsHandler implements BackendServer.Handler {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/oaapi/GetMobileData/GetCommonFormList", (req, res) -> {
            JSONObject body = req.json();
            String userId = oaUserId(store, req, body);
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : store.list("commonForms")) {
                JSONObject form = (JSONObject) o;
                if (form.getString("userId").equals(userId) && form.getString("appId").equals(body.getString("app_id"))
                        && form.getString("todoflag").equals(body.getString("todoflag"))) {
                    JSONObject row = (JSONObject) form.clone();
                    row.remove("regions");
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
            int from = Math.min(body.getIntValue("recordStartIndex"), rows.size());
            int to = Math.max(from, Math.min(body.getIntValue("recordEndIndex") + 1, rows.size()));
            res.json(oaReply(userId == null ? 401 : 200, userId == null ? "请重新登录" : "",
                    userId == null ? null : new JSONArray(new ArrayList<>(rows.subList(from, to)))));
        });
        server.route("POST", "/oaapi/GetMobileData/GetCommonFormDetail", (req, res) -> {
            JSONObject body = req.json();
            JSONObject form = store.find("commonForms", "id", body.getString("id"));
            if (form == null || !form.getString("userId").equals(oaUserId(store, req, body))) {
                res.json(oaReply(404, "表单不存在", null));
                return;
            }
            JSONObject detail = new JSONObject();
            detail.put("regions", form.getJSONArray("regions"));
            detail.put("editfields", form.containsKey("editfields") ? form.getJSONArray("editfields") : new JSONArray());
            res.json(oaReply(200, "", detail));
        });
        server.route("POST", "/oaapi/GetMobileData/DoCommonFormAction", (req, res) -> {
            JSONObject body = req.json();
            JSONObject form = store.find("commonForms", "id", body.getString("id"));
            if (form == null || !form.getString("userId").equals(oaUserId(store, req, body))) {
                res.json(oaReply(404, "表单不存在", null));
                return;
            }
            if (!form.containsKey("editfields")) {
                form.put("editfields", new JSONArray());
            }
            JSONArray editfields = form.getJSONArray("editfields");
            JSONArray posted = body.getJSONArray("editfields");
            for (int i = 0; posted != null && i < posted.size(); i++) {
                JSONObject field = posted.getJSONObject(i);
                editfields.removeIf(o -> field.getString("key").equals(((JSONObject) o).getString("key")));
                editfields.add(field);
                for (Object region : form.getJSONArray("regions")) {
                    JSONArray items = ((JSONObject) region).getJSONArray("fielditems");
                    for (int j = 0; items != null && j < items.size(); j++) {
                        if (field.getString("key").equals(items.getJSONObject(j).getString("key"))) {
                            items.getJSONObject(j).put("value", field.getString("value"));
                        }
                    }
                }
            }
            JSONObject result = new JSONObject();
            result.put("result_code", "0");
            result.put("result_info", "提交成功");
            res.json(oaReply(200, "", result));
        });
        server.route("POST", "/empapi/sysalertinfo/getListInformation", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject body = req.json();
            int days = body.getIntValue("filterDays");
            String since = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - days * 86400000L));
            String keyWord = body.getString("keyWord");
            String sourceType = body.getString("sourceType");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject alert : alerts(store, user)) {
                if ((days <= 0 || alert.getString("createTime").compareTo(since) >= 0)
                        && (keyWord == null || alert.getString("alertTitle").contains(keyWord))
                        && (sourceType == null || sourceType.isEmpty() || sourceType.equals(alert.getString("sourceType")))) {
                    rows.add(alert);
                }
            }
            rows.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
            int size = Math.max(1, body.getIntValue("pageSize"));
            int from = Math.min((Math.max(1, body.getIntValue("pageNum")) - 1) * size, rows.size());
            res.json(Sessions.officeReply(200, "", new JSONArray(new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size()))))));
        });
        server.route("POST", "/empapi/sysalertinfo/getAlertCount", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            int open = 0;
            for (JSONObject alert : alerts(store, user)) {
                open += alert.getIntValue("dealFlag") == 0 ? 1 : 0;
            }
            JSONObject count = new JSONObject();
            count.put("noDealCount", String.valueOf(open));
            JSONObject result = new JSONObject();
            result.put("alertCount", count);
            res.json(Sessions.officeReply(200, "", result));
        });
        server.route("POST", "/empapi/sysalertinfo/getInformation", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            JSONObject alert = user == null ? null : store.find("alerts", "alertId", req.json().getString("alertId"));
            if (alert == null || !alert.getString("userId").equals(user.getString("userId"))) {
                res.json(user == null ? Sessions.officeUnauthorized() : Sessions.officeReply(500, "提醒不存在", null));
                return;
            }
            alert.put("dealFlag", 1);
            res.json(Sessions.officeReply(200, "", alert));
        });
    }

    private static List<JSONObject> alerts(Store store, JSONObject user) {
        List<JSONObject> alerts = new ArrayList<>();
        for (Object o : store.list("alerts")) {
            if (user.getString("userId").equals(((JSONObject) o).getString("userId"))) {
                alerts.add((JSONObject) o);
            }
        }
        return alerts;
    }

    /** The user of an OA request: its office session, else the context the app puts in the body. */
    private static String oaUserId(Store store, Request req, JSONObject body) {
        JSONObject user = Sessions.officeUser(store, req);
        if (user != null) {
            return user.getString("userId");
        }
        JSONObject context = body.getJSONObject("context");
        return context == null || store.find("users", "userId", context.getString("UserID")) == null ? null : context.getString("UserID");
    }

    private static JSONObject oaReply(int statusCode, String message, Object result) {
        JSONObject status = new JSONObject();
        status.put("StatusCode", statusCode);
        status.put("StatusMessage", message);
        JSONObject reply = new JSONObject();
        reply.put("Result", result);
        reply.put("Message", status);
        reply.put("Status", statusCode == 200 ? 1 : 0);
        return reply;
    }
}
