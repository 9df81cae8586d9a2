/*
 * Back-end stand-in, office (EMP) workflow API (gateway/flowClawController/transmit/…): to-do, done,
 * my-started and followed lists, a document's form, text, attachments and flow, its actions (routes and
 * people to choose), follows, the user's common opinions, field events and the start of new documents.
 * Documents are "workflowDocs" (tabs as the app's InfoTab, actions with their "routes" or "authors",
 * attachments with their file "entries", the text as "docText"); "workflowItems" {userId, docID,
 * todoFlag} put them in a user's lists ("0" to do, "1" done). What the app sends is kept: actions in
 * "workflowActions", steps in "workflowSteps", follows in "workflowAttentions", opinions in
 * "workflowOpinions", events in "workflowEvents", starts in "workflowStarts". Start forms are
 * "workflowStartForms" by appId; field events answer by "workflowEventRules" {formKey, fieldKey,
 * changes: {fieldValue: [ChangedFieldsInfo]}}.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class OfficeWorkflowHandler implements BackendServer.Handler {
    private static final String BASE = "/empapi/gateway/flowClawController/transmit/";
    private static final String FILES = "/empapi/gateway/flowClawController/files/";

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", BASE + "getDocList", (req, res) -> list(store, req, res, "todo"));
        server.route("POST", BASE + "getMySendList", (req, res) -> list(store, req, res, "mystart"));
        server.route("POST", BASE + "getMyAttentionList", (req, res) -> list(store, req, res, "myfav"));
        server.route("POST", BASE + "getDocInfo", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            JSONObject doc = user == null ? null : store.find("workflowDocs", "docId", req.json().getString("docId"));
            if (user == null || doc == null) {
                res.json(user == null ? Sessions.officeUnauthorized() : Sessions.officeReply(500, "公文不存在", null));
                return;
            }
            res.json(Sessions.officeReply(200, "", docInfo(store, req, user, doc)));
        });
        server.route("POST", BASE + "doAction", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            res.json(Sessions.officeReply(200, "", doAction(store, user, req.json())));
        });
        server.route("POST", BASE + "attention", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject body = req.json();
            String userId = user.getString("userId");
            store.list("workflowAttentions").removeIf(a -> userId.equals(((JSONObject) a).getString("userId"))
                    && body.getString("docId").equals(((JSONObject) a).getString("docId")));
            if ("1".equals(body.getString("attentionFlag"))) {
                JSONObject attention = new JSONObject();
                attention.put("userId", userId);
                attention.put("docId", body.getString("docId"));
                store.list("workflowAttentions").add(attention);
            }
            res.json(Sessions.officeReply(200, "", true));
        });
        server.route("POST", BASE + "getDocFlow", (req, res) -> {
            if (Sessions.officeUser(store, req) == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONArray steps = new JSONArray();
            for (Object step : store.list("workflowSteps")) {
                if (req.json().getString("docId").equals(((JSONObject) step).getString("docId"))) {
                    steps.add(step);
                }
            }
            res.json(Sessions.officeReply(200, "", steps));
        });
        server.route("POST", BASE + "downloadDocFile", (req, res) -> {
            JSONObject doc = Sessions.officeUser(store, req) == null ? null : store.find("workflowDocs", "docId", req.json().getString("docId"));
            JSONObject text = doc == null ? null : doc.getJSONObject("docText");
            if (text == null || !text.getString("id").equals(req.json().getString("docAttachmentID"))) {
                res.json(Sessions.officeReply(500, "正文不存在", null));
                return;
            }
            byte[] data = text.getString("content").getBytes(StandardCharsets.UTF_8);
            JSONObject file = new JSONObject();
            file.put("downloadURL", publish(store, req, text.getString("name"), data));
            file.put("byteLength", data.length);
            file.put("fielName", text.getString("name"));
            JSONObject result = new JSONObject();
            result.put("Finished", true);
            result.put("DocFileInfoResult", file);
            res.json(Sessions.officeReply(200, "", result));
        });
        server.route("POST", "/javaapi/gateway/flowClawController/transmit/downloadAttachmentFile", (req, res) -> {
            JSONObject attachment = Sessions.officeUser(store, req) == null ? null : attachment(store, req.json().getString("attachmentId"));
            if (attachment == null) {
                res.json(Sessions.officeReply(500, "附件不存在", null));
                return;
            }
            String id = attachment.getString("attachmentID");
            String type = attachment.getString("attachmentType");
            JSONObject entries = attachment.getJSONObject("entries");
            if (!"zip".equals(type) && !"rar".equals(type)) {
                JSONObject single = new JSONObject();
                single.put(id + "." + type, entries.values().iterator().next());
                entries = single;
            }
            // A RAR goes out as it is; anything else in a zip locked with the attachment's key
            String name = id + ("rar".equals(type) ? ".rar" : ".zip");
            byte[] data = "rar".equals(type) ? rar(entries) : zip(entries, md5(id + md5(id)));
            JSONObject file = new JSONObject();
            file.put("DownloadURL", publish(store, req, name, data));
            file.put("FileName", name);
            JSONObject result = new JSONObject();
            result.put("Finished", true);
            result.put("AttachmentInfoResult", file);
            res.json(Sessions.officeReply(200, "", result));
        });
        server.route("GET", FILES + "{name}", (req, res) -> {
            String data = store.object("workflowDownloads").getString(req.path("name"));
            if (data == null) {
                res.status(404).text("not found");
                return;
            }
            res.bytes(Base64.getDecoder().decode(data), "application/octet-stream");
        });
        server.route("GET", "/empapi/gateway/flowClawController/docview/{docId}", (req, res) -> {
            JSONObject doc = store.find("workflowDocs", "docId", req.path("docId"));
            res.bytes(("<html><body><h3>" + (doc == null ? "" : doc.getString("docTitle")) + "</h3></body></html>")
                    .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
        server.route("POST", BASE + "getUserOpinions", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONArray options = new JSONArray();
            for (Object item : store.list("workflowOpinions")) {
                if (user.getString("userId").equals(((JSONObject) item).getString("userId"))) {
                    options.add(item);
                }
            }
            res.json(Sessions.officeReply(200, "", options));
        });
        server.route("POST", BASE + "addUserOpinion", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            String text = req.json().getJSONObject("option").getString("opinionText");
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject option = new JSONObject();
            option.put("optionId", store.nextId());
            option.put("userId", user.getString("userId"));
            option.put("opinionText", text);
            store.list("workflowOpinions").add(option);
            res.json(Sessions.officeReply(200, "", option));
        });
        server.route("POST", BASE + "editUserOpinion", (req, res) -> editOpinion(store, req, res, false));
        server.route("POST", BASE + "deleteUserOpinion", (req, res) -> editOpinion(store, req, res, true));
        server.route("POST", BASE + "eventResponse", (req, res) -> {
            JSONObject body = req.json();
            store.list("workflowEvents").add(body);
            String formKey = body.containsKey("form_key") ? body.getString("form_key") : body.getString("formKey");
            String fieldKey = body.containsKey("field_key") ? body.getString("field_key") : body.getString("fieldKey");
            String value = body.containsKey("field_value") ? body.getString("field_value") : body.getString("fieldValue");
            JSONArray changed = new JSONArray();
            for (Object item : store.list("workflowEventRules")) {
                JSONObject rule = (JSONObject) item;
                if (rule.getString("formKey").equals(formKey) && rule.getString("fieldKey").equals(fieldKey)
                        && rule.getJSONObject("changes").containsKey(value)) {
                    changed.addAll(rule.getJSONObject("changes").getJSONArray(value));
                }
            }
            JSONObject reply = new JSONObject();
            reply.put("code", 200);
            reply.put("resultStatus", 0);
            JSONObject result = new JSONObject();
            result.put("changedFields", changed);
            reply.put("result", result);
            res.json(reply);
        });
        // the older schedule form's events: kept; the schedule form has no field rules
        server.route("POST", "/javaapi/schschedule/transmit", (req, res) -> {
            store.list("workflowEvents").add(req.json());
            JSONObject result = new JSONObject();
            result.put("changedFields", new JSONArray());
            JSONObject reply = new JSONObject();
            reply.put("code", 200);
            reply.put("resultStatus", 0);
            reply.put("result", result);
            res.json(reply);
        });
        server.route("POST", BASE + "getStartForm", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            JSONObject form = user == null ? null : store.find("workflowStartForms", "appId", req.json().getString("appId"));
            if (form == null) {
                res.json(user == null ? Sessions.officeUnauthorized() : Sessions.officeReply(500, "没有可发起的流程", null));
                return;
            }
            String docId = "N" + store.nextId();
            JSONObject draft = new JSONObject();
            draft.put("docId", docId);
            draft.put("appId", form.getString("appId"));
            draft.put("userId", user.getString("userId"));
            store.list("workflowDrafts").add(draft);
            JSONObject info = new JSONObject();
            info.put("DocID", docId);
            info.put("DocType", form.getString("docType"));
            info.put("FlowId", form.getString("flowId"));
            info.put("FlowName", form.getString("flowName"));
            info.put("CurrentNodeID", "START");
            info.put("TabItems", tabs(form.getJSONArray("tabs"), docId));
            info.put("ListActionInfo", actions(form.getJSONArray("actions")));
            info.put("EditFields", new JSONArray());
            res.json(Sessions.officeReply(200, "", info));
        });
        server.route("POST", BASE + "startDocFlow", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            res.json(Sessions.officeReply(200, "", startDocFlow(store, user, req.json())));
        });
    }

    private static void list(Store store, Request req, Response res, String kind) {
        JSONObject user = Sessions.officeUser(store, req);
        if (user == null) {
            res.json(Sessions.officeUnauthorized());
            return;
        }
        JSONObject body = req.json();
        String userId = user.getString("userId");
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : store.list("workflowDocs")) {
            JSONObject doc = (JSONObject) o;
            JSONObject item = item(store, userId, doc.getString("docId"));
            boolean listed;
            if ("mystart".equals(kind)) {
                listed = userId.equals(doc.getString("starterId"));
            } else if ("myfav".equals(kind)) {
                listed = attention(store, userId, doc.getString("docId"));
            } else {
                String todoFlag = body.getString("todoFlag");
                listed = item != null && (todoFlag == null || todoFlag.isEmpty() || todoFlag.equals(item.getString("todoFlag")));
            }
            String appId = body.getString("appId");
            String title = body.getString("title");
            if (listed && (appId == null || appId.equals(doc.getString("appId")))
                    && (title == null || doc.getString("docTitle").contains(title))) {
                JSONObject row = new JSONObject();
                row.put("docId", doc.getString("docId"));
                row.put("flowId", doc.getString("flowId"));
                row.put("systemCode", doc.getString("docType"));
                row.put("docTitle", doc.getString("docTitle"));
                row.put("sendDate", doc.getString("sendDate"));
                row.put("flowName", doc.getString("flowName"));
                row.put("iconUrl", "");
                row.put("sendFrom", doc.getString("sendFrom"));
                row.put("todoFlag", item == null ? "1" : item.getString("todoFlag"));
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.getString("sendDate").compareTo(a.getString("sendDate")));
        int from = Math.min(body.getIntValue("recordStartIndex"), rows.size());
        int to = Math.max(from, Math.min(body.getIntValue("recordEndIndex") + 1, rows.size()));
        res.json(Sessions.officeReply(200, "", new JSONArray(new ArrayList<>(rows.subList(from, to)))));
    }

    private static JSONObject docInfo(Store store, Request req, JSONObject user, JSONObject doc) {
        String userId = user.getString("userId");
        JSONObject item = item(store, userId, doc.getString("docId"));
        JSONArray actions = item != null && "0".equals(item.getString("todoFlag")) ? actions(doc.getJSONArray("actions")) : new JSONArray();
        JSONObject follow = new JSONObject();
        follow.put("actionID", "Attention");
        follow.put("actionName", attention(store, userId, doc.getString("docId")) ? "取消关注" : "添加关注");
        actions.add(follow);
        JSONArray attachments = new JSONArray();
        for (Object o : doc.getJSONArray("attachments") == null ? new JSONArray() : doc.getJSONArray("attachments")) {
            JSONObject attachment = (JSONObject) ((JSONObject) o).clone();
            attachment.remove("entries");
            attachments.add(attachment);
        }
        JSONObject info = new JSONObject();
        info.put("DocID", doc.getString("docId"));
        info.put("DocType", doc.getString("docType"));
        info.put("Kind", doc.getString("kind"));
        info.put("FlowId", doc.getString("flowId"));
        info.put("FlowName", doc.getString("flowName"));
        info.put("CurrentNodeID", doc.getString("currentNodeId"));
        info.put("CurrentTrackId", "T" + doc.getString("docId"));
        info.put("DocAttachmentID", doc.getJSONObject("docText") == null ? "" : doc.getJSONObject("docText").getString("id"));
        info.put("DocviewUrl", doc.getBooleanValue("docview")
                ? "http://" + req.header("Host") + "/empapi/gateway/flowClawController/docview/" + doc.getString("docId") : "");
        info.put("TabItems", tabs(doc.getJSONArray("tabs"), doc.getString("docId")));
        info.put("ListActionInfo", actions);
        info.put("ListAttInfo", attachments);
        info.put("EditFields", new JSONArray());
        return info;
    }

    /** DoActionResultInfo.Result: 0 done, 1 refused, 2 choose a route, 4 choose people. */
    private static JSONObject doAction(Store store, JSONObject user, JSONObject body) {
        JSONObject doc = store.find("workflowDocs", "docId", body.getString("docId"));
        JSONObject item = doc == null ? null : item(store, user.getString("userId"), doc.getString("docId"));
        JSONObject action = null;
        for (Object o : doc == null ? new JSONArray() : doc.getJSONArray("actions")) {
            if (((JSONObject) o).getString("actionID").equals(body.getString("actionId"))) {
                action = (JSONObject) o;
            }
        }
        JSONObject result = new JSONObject();
        if (item == null || !"0".equals(item.getString("todoFlag")) || action == null) {
            result.put("ResultCode", "1");
            result.put("ResultInfo", action == null && item != null ? "不支持的操作" : "该公文不在您的待办中");
            return result;
        }
        JSONArray selected = body.getJSONArray("selectRoutes");
        if (selected == null || selected.isEmpty()) {
            if (action.getJSONArray("routes") != null) {
                result.put("ResultCode", "2");
                result.put("ResultInfo", "请选择发送路由");
                result.put("IsMultiSelectRoute", action.getBooleanValue("multiRoute"));
                result.put("ListRouteInfo", action.getJSONArray("routes"));
                return result;
            }
            if (action.getJSONArray("authors") != null) {
                JSONObject route = new JSONObject();
                route.put("routeID", action.getString("actionID"));
                route.put("routeName", action.getString("actionName"));
                route.put("isAllowSelectUser", true);
                result.put("ResultCode", "4");
                result.put("ResultInfo", "请选择办理人员");
                result.put("IsMultiSelectUser", action.getBooleanValue("multiUser"));
                result.put("IsFreeSelectUser", action.getBooleanValue("freeUser"));
                result.put("HasSelectedRoute", route);
                result.put("ListAuthorInfo", action.getJSONArray("authors"));
                return result;
            }
        }
        JSONObject record = (JSONObject) body.clone();
        record.put("handledBy", user.getString("userId"));
        store.list("workflowActions").add(record);
        setValues(doc.getJSONArray("tabs"), body.getJSONArray("editFields"));
        item.put("todoFlag", "1");
        for (Object route : selected == null ? new JSONArray() : selected) {
            JSONArray authors = ((JSONObject) route).getJSONArray("routeAuthors");
            for (Object author : authors == null ? new JSONArray() : authors) {
                addTodo(store, ((JSONObject) author).getString("userId"), doc.getString("docId"));
            }
        }
        addStep(store, doc.getString("docId"), doc.getString("currentNodeId"), user, action.getString("actionName"), body.getString("comments"));
        result.put("ResultCode", "0");
        result.put("ResultInfo", action.getString("actionName") + "成功");
        return result;
    }

    private static JSONObject startDocFlow(Store store, JSONObject user, JSONObject body) {
        JSONObject draft = store.find("workflowDrafts", "docId", body.getString("docId"));
        JSONObject form = draft == null ? null : store.find("workflowStartForms", "appId", draft.getString("appId"));
        JSONObject result = new JSONObject();
        if (form == null || !user.getString("userId").equals(draft.getString("userId"))) {
            result.put("ResultCode", "1");
            result.put("ResultInfo", "发起的表单已失效，请重新进入");
            return result;
        }
        String authorIds = body.getString("SelectAuthorID");
        if ((authorIds == null || authorIds.isEmpty()) && form.getJSONArray("authors") != null) {
            result.put("ResultCode", "4");
            result.put("ResultInfo", "请选择办理人员");
            result.put("IsMultiSelectUser", true);
            result.put("ListAuthorInfo", form.getJSONArray("authors"));
            return result;
        }
        store.list("workflowStarts").add(body);
        store.remove("workflowDrafts", "docId", draft.getString("docId"));
        JSONObject doc = new JSONObject();
        doc.put("docId", draft.getString("docId"));
        doc.put("appId", form.getString("appId"));
        doc.put("docType", form.getString("docType"));
        doc.put("kind", form.getString("kind"));
        doc.put("flowId", form.getString("flowId"));
        doc.put("flowName", form.getString("flowName"));
        doc.put("currentNodeId", "N1");
        doc.put("starterId", user.getString("userId"));
        doc.put("sendFrom", user.getString("userName"));
        doc.put("sendDate", now());
        JSONArray tabs = tabs(form.getJSONArray("tabs"), doc.getString("docId"));
        setValues(tabs, body.getJSONArray("editFields"));
        doc.put("tabs", tabs);
        doc.put("docTitle", value(tabs, "title") == null ? form.getString("flowName") : value(tabs, "title"));
        doc.put("actions", form.getJSONArray("nextActions") == null ? new JSONArray() : form.getJSONArray("nextActions"));
        store.list("workflowDocs").add(doc);
        for (String id : authorIds == null ? new String[0] : authorIds.split("\\|")) {
            if (!id.isEmpty()) {
                addTodo(store, id, doc.getString("docId"));
            }
        }
        addStep(store, doc.getString("docId"), "START", user, body.getString("actionName"), body.getString("Comments"));
        result.put("ResultCode", "0");
        result.put("ResultInfo", "发起成功");
        return result;
    }

    private static void editOpinion(Store store, Request req, Response res, boolean delete) {
        JSONObject user = Sessions.officeUser(store, req);
        if (user == null) {
            res.json(Sessions.officeUnauthorized());
            return;
        }
        JSONObject sent = req.json().getJSONObject("option");
        JSONObject option = store.find("workflowOpinions", "optionId", sent.getString("optionId"));
        boolean mine = option != null && user.getString("userId").equals(option.getString("userId"));
        if (mine && delete) {
            store.remove("workflowOpinions", "optionId", option.getString("optionId"));
        } else if (mine) {
            option.put("opinionText", sent.getString("opinionText"));
        }
        res.json(Sessions.officeReply(mine ? 200 : 500, mine ? "" : "常用意见不存在", mine));
    }

    private static JSONObject item(Store store, String userId, String docId) {
        for (Object o : store.list("workflowItems")) {
            JSONObject item = (JSONObject) o;
            if (userId.equals(item.getString("userId")) && docId.equals(item.getString("docID"))) {
                return item;
            }
        }
        return null;
    }

    private static void addTodo(Store store, String userId, String docId) {
        JSONObject item = item(store, userId, docId);
        if (item == null) {
            item = new JSONObject();
            item.put("userId", userId);
            item.put("docID", docId);
            store.list("workflowItems").add(item);
        }
        item.put("todoFlag", "0");
    }

    private static boolean attention(Store store, String userId, String docId) {
        for (Object o : store.list("workflowAttentions")) {
            JSONObject a = (JSONObject) o;
            if (userId.equals(a.getString("userId")) && docId.equals(a.getString("docId"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject attachment(Store store, String id) {
        for (Object doc : store.list("workflowDocs")) {
            for (Object a : ((JSONObject) doc).getJSONArray("attachments") == null ? new JSONArray() : ((JSONObject) doc).getJSONArray("attachments")) {
                if (((JSONObject) a).getString("attachmentID").equals(id)) {
                    return (JSONObject) a;
                }
            }
        }
        return null;
    }

    private static void addStep(Store store, String docId, String node, JSONObject user, String action, String opinion) {
        JSONObject step = new JSONObject();
        step.put("docId", docId);
        step.put("nodeName", node);
        step.put("userName", user.getString("userName"));
        step.put("actionName", action);
        step.put("opinion", opinion == null ? "" : opinion);
        step.put("time", now());
        store.list("workflowSteps").add(step);
    }

    /** The tabs as the app reads them: every field item carries the keys a full field record has. */
    private static JSONArray tabs(JSONArray source, String dataId) {
        JSONArray tabs = JSONArray.parseArray(source.toJSONString());
        for (Object t : tabs) {
            JSONObject tab = (JSONObject) t;
            tab.put("dataId", dataId);
            for (Object r : tab.getJSONArray("regions")) {
                for (Object f : ((JSONObject) r).getJSONArray("fieldItems")) {
                    JSONObject field = (JSONObject) f;
                    field.putIfAbsent("value", "");
                    field.putIfAbsent("mode", "10");
                    field.putIfAbsent("input", "0");
                    field.putIfAbsent("fieldId", field.getString("key"));
                    field.putIfAbsent("formKey", tab.getString("formKey"));
                    field.put("dataId", dataId);
                    field.putIfAbsent("splitString", "：");
                    field.putIfAbsent("beforeValueString", "");
                    field.putIfAbsent("endValueString", "");
                    field.putIfAbsent("align", "left");
                    field.putIfAbsent("nameVisible", true);
                    field.putIfAbsent("percent", 100);
                    field.putIfAbsent("maxLength", 500);
                }
            }
        }
        return tabs;
    }

    private static JSONArray actions(JSONArray source) {
        JSONArray actions = new JSONArray();
        for (Object o : source == null ? new JSONArray() : source) {
            JSONObject action = new JSONObject();
            action.put("actionID", ((JSONObject) o).getString("actionID"));
            action.put("actionName", ((JSONObject) o).getString("actionName"));
            action.put("displayName", ((JSONObject) o).getString("actionName"));
            actions.add(action);
        }
        return actions;
    }

    private static void setValues(JSONArray tabs, JSONArray editFields) {
        for (Object e : editFields == null ? new JSONArray() : editFields) {
            for (Object t : tabs) {
                for (Object r : ((JSONObject) t).getJSONArray("regions")) {
                    for (Object f : ((JSONObject) r).getJSONArray("fieldItems")) {
                        if (((JSONObject) f).getString("key").equalsIgnoreCase(((JSONObject) e).getString("key"))) {
                            ((JSONObject) f).put("value", ((JSONObject) e).getString("value"));
                        }
                    }
                }
            }
        }
    }

    private static String value(JSONArray tabs, String key) {
        for (Object t : tabs) {
            for (Object r : ((JSONObject) t).getJSONArray("regions")) {
                for (Object f : ((JSONObject) r).getJSONArray("fieldItems")) {
                    if (key.equals(((JSONObject) f).getString("key")) && !((JSONObject) f).getString("value").isEmpty()) {
                        return ((JSONObject) f).getString("value");
                    }
                }
            }
        }
        return null;
    }

    /** Keeps the file for download from files/{key}; returns its URL on the host the app called. */
    private static String publish(Store store, Request req, String name, byte[] data) {
        String key = Sessions.newToken() + name.substring(Math.max(0, name.lastIndexOf('.')));
        store.object("workflowDownloads").put(key, Base64.getEncoder().encodeToString(data));
        return "http://" + req.header("Host") + FILES + key;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The entries (name to text) in a zip encrypted (ZipCrypto) with the password. */
    private static byte[] zip(JSONObject entries, String password) throws Exception {
        File dir = Files.createTempDirectory("backend-attachment").toFile();
        File file = new File(dir, "attachment.zip");
        try {
            ZipFile zip = new ZipFile(file);
            for (Map.Entry<String, Object> entry : entries.entrySet()) {
                ZipParameters parameters = new ZipParameters();
                parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                parameters.setPassword(password);
                parameters.setFileNameInZip(entry.getKey());
                parameters.setSourceExternalStream(true);
                zip.addStream(new ByteArrayInputStream(String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8)), parameters);
            }
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
            dir.delete();
        }
    }

    /** The entries (name to text) as a RAR 4 archive of stored (uncompressed) files. */
    private static byte[] rar(JSONObject entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'R', 'a', 'r', '!', 0x1a, 0x07, 0x00}, 0, 7);
        rarBlock(out, 0x73, 0, ByteBuffer.allocate(6).array(), new byte[0]);
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            byte[] name = entry.getKey().getBytes(StandardCharsets.UTF_8);
            byte[] data = String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteBuffer head = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            head.putInt(data.length).putInt(data.length).put((byte) 3).putInt((int) crc.getValue()).putInt(0x58A64A00)
                    .put((byte) 20).put((byte) 0x30).putShort((short) name.length).putInt(0x81A4).put(name);
            rarBlock(out, 0x74, 0x8000, head.array(), data);
        }
        out.write(new byte[]{(byte) 0xc4, 0x3d, 0x7b, 0x00, 0x40, 0x07, 0x00}, 0, 7);
        return out.toByteArray();
    }

    private static void rarBlock(ByteArrayOutputStream out, int type, int flags, byte[] body, byte[] data) {
        ByteBuffer head = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        head.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
        CRC32 crc = new CRC32();
        crc.update(head.array());
        out.write((int) crc.getValue() & 0xff);
        out.write(((int) crc.getValue() >> 8) & 0xff);
        out.write(head.array(), 0, head.array().length);
        out.write(data, 0, data.length);
    }
}
