/*
 * Back-end stand-in, office (EMP) API: work briefs (lorravan.com.brief) under /empapi/briefing/.
 * Briefs are "briefings" {bfId, appId, userId, bfTheme, bfType (0 day, 1 week, 2 month, 3 other),
 * bfDate (yyyy-MM-dd), submitTime, modifyTime, editFields: [{key, value, …}]}; save stores what the
 * app sends for the calling user, update replaces the fields of the user's own brief. The departments
 * whose briefs a user may view are "briefOrgViewers" {userId, orgId}.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OfficeBriefHandler implements BackendServer.Handler {
    private static final String[] TYPES = {"日报", "周报", "月报", "随心报"};
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/empapi/briefing/orglist", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONArray orgs = new JSONArray();
            for (Object item : store.list("briefOrgViewers")) {
                if (user.getString("userId").equals(((JSONObject) item).getString("userId"))) {
                    JSONObject dept = store.find("departments", "deptId", ((JSONObject) item).getString("orgId"));
                    orgs.add(new JSONObject().fluentPut("orgId", dept.getLongValue("deptId")).fluentPut("orgName", dept.get("deptName"))
                            .fluentPut("orgShortname", dept.containsKey("shortName") ? dept.get("shortName") : dept.get("deptName"))
                            .fluentPut("parentOrgId", dept.getLongValue("parentId")).fluentPut("displayOrder", dept.getIntValue("displayOrder"))
                            .fluentPut("statusFlag", 1));
                }
            }
            res.json(Sessions.officeReply(200, "", orgs));
        });
        server.route("POST", "/empapi/briefing/mylist", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject body = req.json();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject brief : briefs(store, user.getString("userId"), body.getString("appId"))) {
                String date = brief.getString("bfDate");
                if (date.compareTo(body.getString("beginTime")) >= 0 && date.compareTo(body.getString("endTime")) <= 0) {
                    rows.add(new JSONObject().fluentPut("bfId", brief.getString("bfId")).fluentPut("bfDate", date)
                            .fluentPut("byTypeName", TYPES[brief.getIntValue("bfType")]).fluentPut("dayWeek", dayWeek(date))
                            .fluentPut("submitTime", brief.getString("submitTime")).fluentPut("isSubmit", 1)
                            .fluentPut("action", new JSONObject().fluentPut("actionName", "查看")));
                }
            }
            rows.sort((a, b) -> b.getString("bfDate").compareTo(a.getString("bfDate")));
            res.json(Sessions.officeReply(200, "", rows));
        });
        server.route("POST", "/empapi/briefing/detail", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            JSONObject brief = user == null ? null : store.find("briefings", "bfId", req.json().getString("bfId"));
            if (brief == null) {
                res.json(user == null ? Sessions.officeUnauthorized() : Sessions.officeReply(500, "简报不存在", null));
                return;
            }
            JSONObject owner = store.find("users", "userId", brief.getString("userId"));
            JSONObject dept = store.find("departments", "deptId", owner.getString("deptId"));
            JSONObject briefing = new JSONObject();
            for (String key : new String[]{"bfId", "userId", "bfTheme", "bfType", "bfDate", "submitTime", "modifyTime"}) {
                briefing.put(key, brief.get(key));
            }
            briefing.put("bfTypeName", TYPES[brief.getIntValue("bfType")]);
            briefing.put("dayWeek", dayWeek(brief.getString("bfDate")));
            briefing.put("userName", owner.getString("userName"));
            briefing.put("orgId", dept.getLongValue("deptId"));
            briefing.put("orgName", dept.getString("deptName"));
            briefing.put("orgShortname", dept.containsKey("shortName") ? dept.getString("shortName") : dept.getString("deptName"));
            JSONObject result = new JSONObject();
            result.put("briefing", briefing);
            result.put("editFields", brief.getJSONArray("editFields"));
            res.json(Sessions.officeReply(200, "", result));
        });
        server.route("POST", "/empapi/briefing/save", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject body = req.json();
            JSONObject brief = new JSONObject();
            brief.put("bfId", store.nextId());
            brief.put("appId", body.getString("appId"));
            brief.put("userId", user.getString("userId"));
            brief.put("bfTheme", body.getString("bfTheme"));
            brief.put("bfType", body.getIntValue("bfType"));
            brief.put("bfDate", body.getString("bfDate"));
            brief.put("submitTime", now());
            brief.put("modifyTime", brief.getString("submitTime"));
            brief.put("editFields", body.getJSONArray("editFields"));
            store.list("briefings").add(brief);
            res.json(Sessions.officeReply(200, "保存成功", brief.getString("bfId")));
        });
        server.route("POST", "/empapi/briefing/update", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            JSONObject body = req.json();
            JSONObject brief = user == null ? null : store.find("briefings", "bfId", body.getString("bfId"));
            if (brief == null || !brief.getString("userId").equals(user.getString("userId"))) {
                res.json(user == null ? Sessions.officeUnauthorized() : Sessions.officeReply(500, "只能修改自己的简报", null));
                return;
            }
            brief.put("editFields", body.getJSONArray("editFields"));
            brief.put("modifyTime", now());
            res.json(Sessions.officeReply(200, "修改成功", null));
        });
    }

    private static List<JSONObject> briefs(Store store, String userId, String appId) {
        List<JSONObject> list = new ArrayList<>();
        for (Object item : store.list("briefings")) {
            JSONObject brief = (JSONObject) item;
            if (brief.getString("userId").equals(userId) && brief.getString("appId").equals(appId)) {
                list.add(brief);
            }
        }
        return list;
    }

    private static String dayWeek(String date) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
