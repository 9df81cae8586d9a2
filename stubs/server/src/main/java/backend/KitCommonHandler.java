/*
 * Back-end stand-in, the chat kit's shared screens (paths of internal.core.MXInterface, read by
 * WBGroupService, WBFileService, CollectionService, WBUserService, ContactService and AppCenterService):
 * circle groups ("kitGroups": id, name, public, free_leave, limit_post, can_post_user_ids, and the user ids
 * of admins, members and pending requests), the kit's files ("kitFiles", shared with KitCoreHandler; seeded
 * from "kitCommonFiles", whose text is the content; "followers" holds user ids), favourites
 * ("kitCollections", each with its owner's userId), the login password change, dial-back requests
 * ("kitDialBacks") and the app-centre banner ("kitOcuBanner"). A file's thumbnail, of any asked size, is the
 * file itself. Calls need the kit session's bearer token.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class KitCommonHandler implements BackendServer.Handler {
    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        for (Object item : store.list("kitCommonFiles")) {
            JSONObject file = (JSONObject) ((JSONObject) item).clone();
            byte[] data = ((String) file.remove("text")).getBytes(StandardCharsets.UTF_8);
            file.put("data", data);
            file.put("size", data.length);
            file.put("download_url", "/api/v1/files/" + file.getString("id") + "/download");
            store.list("kitFiles").add(file);
        }

        route("GET", "/api/v1/groups", (user, req, res) -> {
            JSONObject body = new JSONObject();
            body.put("items", store.list("kitGroups").stream().map(g -> groupJson((JSONObject) g, user))
                    .collect(Collectors.toCollection(JSONArray::new)));
            res.json(body);
        });
        route("POST", "/api/v1/groups/{id}", (user, req, res) -> {
            JSONObject group = group(req, res);
            if (group == null) {
                return;
            }
            String ids = req.param("user_ids");
            if (ids == null) {
                ids(group, group.getBooleanValue("public") ? "members" : "pending").add(user.getString("userId"));
                res.json(groupJson(group, user));
                if (group.getBooleanValue("public")) {
                    syncJoinedGroups(user, "add", groupJson(group, user));
                }
                return;
            }
            if (!isAdmin(group, user) && !(group.getBooleanValue("public") && isMember(group, user))) {
                Sessions.kitError(res, 403, "没有邀请成员的权限");
                return;
            }
            for (String id : ids.split(",")) {
                if (!ids(group, "members").contains(id)) {
                    ids(group, "members").add(id);
                }
            }
            res.json(meta(groupJson(group, user)));
        });
        route("DELETE", "/api/v1/groups/{id}", (user, req, res) -> {
            JSONObject group = group(req, res);
            if (group != null && !group.getBooleanValue("free_leave")) {
                Sessions.kitError(res, 403, "该群不允许自由退出");
            } else if (group != null) {
                ids(group, "members").remove(user.getString("userId"));
                ids(group, "admins").remove(user.getString("userId"));
                res.json(groupJson(group, user));
                syncJoinedGroups(user, "delete", group.getIntValue("id"));
            }
        });
        route("GET", "/api/v1/groups/{id}/members", (user, req, res) -> {
            JSONObject group = group(req, res);
            if (group == null) {
                return;
            }
            if (!group.getBooleanValue("public") && !isMember(group, user)) {
                Sessions.kitError(res, 403, "非群成员不能查看");
                return;
            }
            JSONArray users = new JSONArray();
            for (Object id : ids(group, "members")) {
                JSONObject member = store.find("users", "userId", id);
                if (member != null) {
                    users.add(person(member));
                }
            }
            JSONObject body = new JSONObject();
            body.put("is_admin", isAdmin(group, user));
            body.put("free_leave", group.getBooleanValue("free_leave"));
            body.put("users", users);
            body.put("departments", null);
            res.json(body);
        });
        route("DELETE", "/api/v1/groups/{id}/delete", (user, req, res) -> {
            JSONObject group = adminGroup(user, req, res);
            if (group != null) {
                store.list("kitGroups").remove(group);
                res.json(new JSONObject());
            }
        });
        route("DELETE", "/api/v1/groups/{id}/members/{user}", (user, req, res) -> {
            JSONObject group = adminGroup(user, req, res);
            if (group != null) {
                ids(group, "members").remove(req.path("user"));
                ids(group, "admins").remove(req.path("user"));
                res.json(meta(groupJson(group, user)));
            }
        });
        route("PUT", "/api/v1/groups/{id}/name", (user, req, res) -> {
            JSONObject group = adminGroup(user, req, res);
            if (group != null) {
                group.put("name", req.param("name"));
                res.json(new JSONObject());
            }
        });

        route("GET", "/api/v1/files/uploaded_by_me", (user, req, res) ->
                files(user, req, res, f -> user.getString("userId").equals(f.getString("creator_id"))));
        route("GET", "/api/v1/files/users/{id}", (user, req, res) ->
                files(user, req, res, f -> req.path("id").equals(f.getString("creator_id"))));
        route("GET", "/api/v1/files/groups/{id}", (user, req, res) ->
                files(user, req, res, f -> req.path("id").equals(f.getString("group_id"))));
        route("GET", "/api/v1/files/topics/{id}", (user, req, res) ->
                files(user, req, res, f -> req.path("id").equals(f.getString("topic_id"))));
        route("GET", "/api/v1/files/followed", (user, req, res) ->
                files(user, req, res, f -> ids(f, "followers").contains(user.getString("userId"))));
        route("DELETE", "/api/v1/files/{id}", (user, req, res) -> {
            JSONObject file = store.find("kitFiles", "id", req.path("id"));
            if (file == null || !user.getString("userId").equals(file.getString("creator_id"))) {
                Sessions.kitError(res, file == null ? 404 : 403, file == null ? "文件不存在" : "只能删除自己上传的文件");
                return;
            }
            store.list("kitFiles").remove(file);
            res.json(new JSONObject());
        });
        for (String path : new String[]{"/api/v1/files/{id}/thumbnail", "/api/v1/files/{id}/thumbnail/{size}"}) {
            route("GET", path, (user, req, res) -> {
                JSONObject file = store.find("kitFiles", "id", req.path("id"));
                if (file == null || file.get("data") == null) {
                    Sessions.kitError(res, 404, "文件不存在");
                    return;
                }
                res.bytes((byte[]) file.get("data"), file.getString("content_type"));
            });
        }
        for (String method : new String[]{"GET", "DELETE"}) {
            route(method, "/api/v1/files/{id}/follow", (user, req, res) -> {
                JSONObject file = store.find("kitFiles", "id", req.path("id"));
                if (file == null) {
                    Sessions.kitError(res, 404, "文件不存在");
                    return;
                }
                ids(file, "followers").remove(user.getString("userId"));
                if ("GET".equals(req.method())) {
                    ids(file, "followers").add(user.getString("userId"));
                }
                res.json(new JSONObject());
            });
        }

        route("GET", "/api/v1/collections", (user, req, res) -> {
            String q = req.param("q");
            int olderThan = req.param("older_than") == null ? Integer.MAX_VALUE : Integer.parseInt(req.param("older_than"));
            int limit = req.param("limit") == null ? 20 : Integer.parseInt(req.param("limit"));
            List<JSONObject> items = store.list("kitCollections").stream().map(o -> (JSONObject) o)
                    .filter(c -> user.getString("userId").equals(c.getString("userId")) && c.getIntValue("id") < olderThan)
                    .filter(c -> q == null || (c.getString("title") + " " + c.getString("file_name")).contains(q))
                    .sorted(Comparator.comparingInt((JSONObject c) -> c.getIntValue("id")).reversed())
                    .limit(limit).collect(Collectors.toList());
            JSONArray references = new JSONArray();
            for (JSONObject item : items) {
                JSONObject sender = store.find("users", "userId", item.getString("sender_id"));
                if (sender != null) {
                    references.add(person(sender));
                }
            }
            JSONObject body = new JSONObject();
            body.put("items", items.stream().map(c -> {
                JSONObject shown = (JSONObject) c.clone();
                shown.remove("userId");
                return shown;
            }).collect(Collectors.toCollection(JSONArray::new)));
            body.put("references", references);
            res.json(body);
        });
        route("POST", "/api/v1/collections/add", (user, req, res) -> {
            JSONObject item = new JSONObject();
            String messageId = req.param("message_id");
            if (messageId != null && store.find("circleMessages", "id", messageId) == null) {
                JSONObject message = store.find("chatMessages", "id", messageId);
                if (message == null) {
                    Sessions.kitError(res, 404, "消息不存在");
                    return;
                }
                item.put("message_id", message.getIntValue("id"));
                item.put("message_type", message.getString("message_type"));
                item.put("title", message.getString("body"));
                item.put("sender_id", message.getIntValue("senderId"));
                item.put("conversation_id", message.getString("conversationId"));
                for (String key : new String[]{"file_id", "download_url", "thumbnail_url", "file_name", "file_size",
                        "content_type", "duration", "url", "app_url"}) {
                    item.put(key, message.get(key));
                }
            } else {
                item.put("message_type", "link");
                item.put("message_id", messageId == null ? 0 : Integer.parseInt(messageId));
                item.put("title", req.param("title"));
                item.put("url", req.param("url"));
                item.put("app_url", req.param("app_url"));
                item.put("sender_id", user.getIntValue("userId"));
            }
            item.put("id", Integer.parseInt(store.nextId()));
            item.put("userId", user.getString("userId"));
            item.put("created_at", OffsetDateTime.now(ZoneOffset.ofHours(8)).withNano(0).toString());
            store.list("kitCollections").add(item);
            res.json(new JSONObject());
        });
        route("DELETE", "/api/v1/collections/{id}", (user, req, res) -> {
            JSONObject item = store.find("kitCollections", "id", req.path("id"));
            if (item == null || !user.getString("userId").equals(item.getString("userId"))) {
                Sessions.kitError(res, 404, "收藏不存在");
                return;
            }
            store.list("kitCollections").remove(item);
            res.json(new JSONObject());
        });

        route("POST", "/api/v1/users/reset_password", (user, req, res) -> {
            String current = req.param("current_pwd");
            String next = req.param("new_pwd");
            if (!user.getString("password").equals(current)) {
                Sessions.kitError(res, 400, "原密码错误");
            } else if (next == null || next.trim().isEmpty()) {
                Sessions.kitError(res, 400, "新密码不能为空");
            } else {
                user.put("password", next);
                res.json(new JSONObject());
            }
        });
        route("POST", "/api/v1/contacts/dial_back", (user, req, res) -> {
            String number = req.param("phone_number");
            if (number == null || number.isEmpty()) {
                Sessions.kitError(res, 400, "号码不能为空");
                return;
            }
            JSONObject dial = new JSONObject();
            dial.put("userId", user.getString("userId"));
            dial.put("caller", user.getString("mobile"));
            dial.put("callee", number);
            store.list("kitDialBacks").add(dial);
            JSONObject body = new JSONObject();
            body.put("status", "success");
            body.put("message", "回拨请求已发送，请等待来电");
            res.json(body);
        });
        route("GET", "/api/v1/appcenter/ocu_banner", (user, req, res) -> res.json(store.object("kitOcuBanner")));
    }

    /** Pushes a change of the user's joined_groups (a group's JSON added, an id deleted) as a sync signal. */
    private void syncJoinedGroups(JSONObject user, String method, Object value) {
        JSONObject attr = new JSONObject().fluentPut("method", method).fluentPut("attribute", "joined_groups")
                .fluentPut("value", new JSONArray().fluentAdd(value));
        JSONObject data = new JSONObject().fluentPut("object", "current_user").fluentPut("object_id", user.getString("userId"))
                .fluentPut("attrs", new JSONArray().fluentAdd(attr));
        server.push(user.getString("userId"), new JSONObject().fluentPut("type", "sync").fluentPut("data", data));
    }

    /** The groups that the user has joined, as the identity's joined_groups lists them. */
    public static JSONArray joinedGroups(Store store, JSONObject user) {
        JSONArray groups = new JSONArray();
        for (Object item : store.list("kitGroups")) {
            if (isMember((JSONObject) item, user)) {
                groups.add(groupJson((JSONObject) item, user));
            }
        }
        return groups;
    }

    private static JSONObject groupJson(JSONObject group, JSONObject user) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "name", "public", "free_leave", "limit_post", "can_post_user_ids"}) {
            json.put(key, group.get(key));
        }
        String joined = isMember(group, user) ? "true" : ids(group, "pending").contains(user.getString("userId")) ? "pending" : "false";
        json.put("type", "group");
        json.put("avatar_url", "");
        json.put("admin", isAdmin(group, user));
        json.put("members_count", ids(group, "members").size());
        json.put("has_joined", joined);
        json.put("has_joined_by", joined);
        return json;
    }

    private static JSONObject person(JSONObject user) {
        JSONObject json = new JSONObject();
        json.put("type", "user");
        json.put("id", user.getIntValue("userId"));
        json.put("account_id", user.getIntValue("userId"));
        json.put("name", user.getString("userName"));
        json.put("login_name", user.getString("loginName"));
        json.put("pinyin", user.getString("pinyin"));
        json.put("avatar_url", user.getString("avatar"));
        json.put("cellvoice1", user.getString("mobile"));
        json.put("email", user.getString("email"));
        return json;
    }

    private static JSONObject meta(JSONObject group) {
        JSONObject meta = new JSONObject();
        meta.put("group", group);
        JSONObject body = new JSONObject();
        body.put("meta", meta);
        return body;
    }

    private static JSONArray ids(JSONObject item, String key) {
        if (item.getJSONArray(key) == null) {
            item.put(key, new JSONArray());
        }
        return item.getJSONArray(key);
    }

    private static boolean isMember(JSONObject group, JSONObject user) {
        return ids(group, "members").contains(user.getString("userId"));
    }

    private static boolean isAdmin(JSONObject group, JSONObject user) {
        return ids(group, "admins").contains(user.getString("userId"));
    }

    private JSONObject group(Request req, Response res) {
        JSONObject group = store.find("kitGroups", "id", req.path("id"));
        if (group == null) {
            Sessions.kitError(res, 404, "群组不存在");
        }
        return group;
    }

    private JSONObject adminGroup(JSONObject user, Request req, Response res) {
        JSONObject group = group(req, res);
        if (group != null && !isAdmin(group, user)) {
            Sessions.kitError(res, 403, "只有管理员可以操作");
            return null;
        }
        return group;
    }

    /** One page ("page" from 1, "limit") of the files that pass the filter, newest first, with their creators and groups. */
    private void files(JSONObject user, Request req, Response res, Predicate<JSONObject> filter) {
        int limit = req.param("limit") == null ? 20 : Integer.parseInt(req.param("limit"));
        int page = req.param("page") == null ? 1 : Integer.parseInt(req.param("page"));
        List<JSONObject> files = store.list("kitFiles").stream().map(o -> (JSONObject) o).filter(filter)
                .sorted(Comparator.comparingInt((JSONObject f) -> f.getIntValue("id")).reversed())
                .skip((long) (page - 1) * limit).limit(limit).collect(Collectors.toList());
        JSONArray items = new JSONArray();
        JSONArray references = new JSONArray();
        for (JSONObject file : files) {
            JSONObject shown = (JSONObject) file.clone();
            shown.remove("data");
            shown.remove("followers");
            shown.put("is_followed_by", ids(file, "followers").contains(user.getString("userId")));
            items.add(shown);
            JSONObject creator = store.find("users", "userId", file.getString("creator_id"));
            if (creator != null) {
                references.add(person(creator));
            }
            JSONObject group = store.find("kitGroups", "id", file.getString("group_id"));
            if (group != null) {
                references.add(groupJson(group, user));
            }
        }
        JSONObject body = new JSONObject();
        body.put("items", items);
        body.put("references", references);
        res.json(body);
    }

    private void route(String method, String path, Sessions.KitCall call) {
        Sessions.kitRoute(server, method, path, call);
    }
}
