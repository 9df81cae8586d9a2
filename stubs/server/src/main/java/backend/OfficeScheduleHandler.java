/*
 * Back-end stand-in, office (EMP) API: schedules (activity.ScheduleMainActivity's Fragment1,
 * ScheduleSearchActivity, ScheduleDetailActivityNew, schedule.activity.ScheduleCreatActivity) and
 * their dictionary (diccontroller/getDicListByTable). Schedules are the collection "schedules"
 * {schId, appId, createBy, schTitle, schBeginTime, schEndTime, schPlace, classfy, priority, publicFlag,
 * renewFlag, confirmFlag, firstRemind, remark, participants [userId], confirmed [userId], orgIds};
 * the coded fields hold positions in the lists of "scheduleDictionary" (the app sends positions).
 * The creator is always a participant; only the creator edits or deletes; participants confirm when
 * confirmFlag is 1.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OfficeScheduleHandler implements BackendServer.Handler {
    private static final String[] SAVED = {"appId", "schTitle", "schBeginTime", "schEndTime", "remark", "classfy",
            "priority", "publicFlag", "renewFlag", "confirmFlag", "firstRemind"};

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/empapi/diccontroller/getDicListByTable", (req, res) -> {
            JSONObject dictionary = store.object("scheduleDictionary");
            res.json("sch_schedule".equals(req.json().getString("tableName")) ? Sessions.officeReply(200, "", dictionary)
                    : Sessions.officeReply(500, "没有该表的字典", null));
        });
        server.route("POST", "/empapi/schschedule/schlist", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject body = req.json();
            String userId = user.getString("userId");
            String flags = body.getString("schFlag");
            JSONArray list = new JSONArray();
            for (Object item : store.list("schedules")) {
                JSONObject s = (JSONObject) item;
                boolean mine = userId.equals(s.getString("createBy"));
                boolean joined = !mine && s.getJSONArray("participants").contains(userId);
                boolean shared = !mine && !joined && s.getIntValue("publicFlag") == 0;
                if (s.getString("appId").equals(body.getString("appId"))
                        && s.getString("schBeginTime").startsWith(body.getString("schDate"))
                        && s.getString("schTitle").contains(body.getString("schTitle"))
                        && (mine && flags.contains("0") || joined && flags.contains("1") || shared && flags.contains("2"))) {
                    JSONObject row = new JSONObject();
                    row.put("schId", s.getString("schId"));
                    row.put("schTitle", s.getString("schTitle"));
                    row.put("schDate", s.getString("schBeginTime").substring(0, 10));
                    row.put("schBeginTime", s.getString("schBeginTime"));
                    row.put("beginTime", s.getString("schBeginTime"));
                    row.put("endTime", s.getString("schEndTime"));
                    row.put("createBy", s.getString("createBy"));
                    row.put("creater", userName(store, s.getString("createBy")));
                    row.put("scheduleUsers", users(store, s.getJSONArray("participants")));
                    list.add(row);
                }
            }
            int size = body.getIntValue("pageSize");
            int from = Math.min(list.size(), body.getIntValue("pageNum") * size);
            JSONObject result = new JSONObject();
            result.put("scheduleList", new JSONArray(list.subList(from, Math.min(list.size(), from + size))));
            res.json(Sessions.officeReply(200, "", result));
        });
        server.route("POST", "/empapi/schschedule/detail", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject s = store.find("schedules", "schId", req.json().getString("schId"));
            if (s == null) {
                res.json(Sessions.officeReply(800, "该日程已被删除", null));
                return;
            }
            res.json(Sessions.officeReply(200, "", detail(store, s, user.getString("userId"))));
        });
        server.route("POST", "/empapi/schschedule/save", (req, res) -> save(store, req, res, null));
        server.route("POST", "/empapi/schschedule/update", (req, res) -> {
            JSONObject s = store.find("schedules", "schId", req.json().getString("schId"));
            save(store, req, res, s == null ? new JSONObject() : s);
        });
        server.route("POST", "/empapi/schschedule/confirm", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            JSONObject s = store.find("schedules", "schId", req.json().getString("schId"));
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
            } else if (s == null || s.getIntValue("confirmFlag") != 1 || !s.getJSONArray("participants").contains(user.getString("userId"))) {
                res.json(Sessions.officeReply(500, "无需确认该日程", null));
            } else {
                JSONArray confirmed = s.getJSONArray("confirmed");
                if (!confirmed.contains(user.getString("userId"))) {
                    confirmed.add(user.getString("userId"));
                }
                res.json(Sessions.officeReply(200, "确认成功", null));
            }
        });
        server.route("POST", "/empapi/schschedule/deleteschedule", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            JSONObject s = store.find("schedules", "schId", req.json().getString("schId"));
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
            } else if (s == null || !user.getString("userId").equals(s.getString("createBy"))) {
                res.json(Sessions.officeReply(500, "只有创建人可以删除日程", null));
            } else {
                store.remove("schedules", "schId", s.getString("schId"));
                res.json(Sessions.officeReply(200, "删除成功", null));
            }
        });
    }

    /** save (s null) or update of the session user's schedule s; the participants come as "id|id". */
    private static void save(Store store, Request req, Response res, JSONObject s) {
        JSONObject user = Sessions.officeUser(store, req);
        if (user == null) {
            res.json(Sessions.officeUnauthorized());
            return;
        }
        if (s != null && !user.getString("userId").equals(s.getString("createBy"))) {
            res.json(Sessions.officeReply(500, "只有创建人可以修改日程", null));
            return;
        }
        JSONObject body = req.json();
        if (s == null) {
            s = new JSONObject();
            s.put("schId", store.nextId());
            s.put("createBy", user.getString("userId"));
            s.put("confirmed", new JSONArray());
            store.list("schedules").add(s);
        }
        for (String key : SAVED) {
            s.put(key, body.get(key));
        }
        JSONObject place = body.getJSONObject("schPlace");
        s.put("schPlace", place == null ? "" : place.getString("cpTitle"));
        String participation = body.getString("participation");
        JSONArray participants = participation == null || participation.isEmpty() ? new JSONArray()
                : new JSONArray(new java.util.ArrayList<>(java.util.Arrays.asList(participation.split("\\|"))));
        if (!participants.contains(s.getString("createBy"))) {
            participants.add(0, s.getString("createBy"));
        }
        s.put("participants", participants);
        JSONObject scope = body.getJSONObject("publicScope");
        s.put("orgIds", scope == null ? new JSONArray() : scope.getJSONArray("orgIds"));
        JSONObject result = new JSONObject();
        for (String key : new String[]{"schId", "appId", "schTitle", "schBeginTime", "firstRemind"}) {
            result.put(key, s.get(key));
        }
        res.json(Sessions.officeReply(200, "保存成功", result));
    }

    /** ScheduleDetailResult: the schedule with its coded fields named, its users, and what the user may do. */
    private static JSONObject detail(Store store, JSONObject s, String userId) {
        JSONObject dictionary = store.object("scheduleDictionary");
        JSONObject schedule = new JSONObject();
        schedule.putAll(s);
        schedule.put("creater", userName(store, s.getString("createBy")));
        schedule.put("cpTitle", s.getString("schPlace"));
        schedule.put("classfyName", text(dictionary, "classfy", s.getIntValue("classfy")));
        schedule.put("priorityName", text(dictionary, "priority", s.getIntValue("priority")));
        schedule.put("publicFlagName", text(dictionary, "public_flag", s.getIntValue("publicFlag")));
        schedule.put("renewFlagName", text(dictionary, "renew_flag", s.getIntValue("renewFlag")));
        schedule.put("firstRemindName", text(dictionary, "first_remind", s.getIntValue("firstRemind")));
        schedule.put("confirmFlagName", s.getIntValue("confirmFlag") == 1 ? "是" : "否");
        JSONArray pending = new JSONArray();
        if (s.getIntValue("confirmFlag") == 1) {
            for (Object id : s.getJSONArray("participants")) {
                if (!s.getJSONArray("confirmed").contains(id)) {
                    pending.add(id);
                }
            }
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        schedule.put("schStatus", pending.contains(userId) ? "待确认" : now.compareTo(s.getString("schBeginTime")) < 0 ? "待开始"
                : now.compareTo(s.getString("schEndTime")) < 0 ? "进行中" : "已结束");
        JSONArray orgs = new JSONArray();
        for (Object item : s.getJSONArray("orgIds")) {
            JSONObject org = (JSONObject) ((JSONObject) item).clone();
            JSONObject dept = store.find("departments", "deptId", org.getString("orgId"));
            org.put("orgName", dept == null ? "" : dept.getString("deptName"));
            orgs.add(org);
        }
        JSONObject scope = new JSONObject();
        scope.put("orgIds", orgs);
        scope.put("userIds", new JSONArray());
        JSONArray actions = new JSONArray();
        actions.add(action("share", "分享"));
        if (userId.equals(s.getString("createBy"))) {
            actions.add(action("edit", "编辑"));
            actions.add(action("delete", "删除"));
        }
        if (pending.contains(userId)) {
            actions.add(action("confirm", "确认"));
        }
        JSONObject result = new JSONObject();
        result.put("schedule", schedule);
        result.put("scheduleUsers", users(store, s.getJSONArray("participants")));
        result.put("confirmUsers", users(store, s.getJSONArray("confirmed")));
        result.put("needConfirmUsers", users(store, pending));
        result.put("cancelUsers", new JSONArray());
        result.put("publicScope", scope);
        result.put("actions", actions);
        return result;
    }

    private static JSONObject action(String id, String name) {
        JSONObject action = new JSONObject();
        action.put("actionId", id);
        action.put("actionName", name);
        return action;
    }

    private static String text(JSONObject dictionary, String list, int value) {
        for (Object item : dictionary.getJSONArray(list)) {
            if (((JSONObject) item).getIntValue("fieldValue") == value) {
                return ((JSONObject) item).getString("fieldText");
            }
        }
        return "";
    }

    private static String userName(Store store, String userId) {
        JSONObject user = store.find("users", "userId", userId);
        return user == null ? "" : user.getString("userName");
    }

    private static JSONArray users(Store store, JSONArray ids) {
        JSONArray users = new JSONArray();
        for (Object id : ids) {
            JSONObject user = new JSONObject();
            user.put("userId", String.valueOf(id));
            user.put("userName", userName(store, String.valueOf(id)));
            users.add(user);
        }
        return users;
    }
}
