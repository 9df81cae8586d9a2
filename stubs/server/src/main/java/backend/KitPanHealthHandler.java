/*
 * Back-end stand-in, the chat kit's cloud drive and health (step ranking) app (paths of
 * internal.core.MXInterface read by PanService, WBUserService.syncPanData and HealthService, and
 * SensorService's step upload). Drive entries ("kitPanFiles": the pan_store fields fid, parent, name,
 * size, type dir/file/group, icon, creator, editor, times; "owner" the user id, or "members" for a
 * shared area and what lies in it; "content" a file's text) are read back by the sync, which always
 * answers a full list. An upload names its finished tus upload (KitCoreHandler) by uid. Sending to a chat
 * makes the file a chat file ("kitFiles") in a "file" message (KitChatHandler). Health: "kitHealthSettings" (userId,
 * join_ranking, rev_ranking, rev_like, image_url), "kitHealthSteps" (userId, date yyyy-MM-dd, steps),
 * "kitHealthPraises" (from, to, date, time). The main page's range is "month" (30 days) or a week.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KitPanHealthHandler implements BackendServer.Handler {
    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();

        route("GET", "/api/v1/pan/sync/{time}", (user, req, res) -> {
            JSONArray items = new JSONArray();
            for (Object item : store.list("kitPanFiles")) {
                if (visible((JSONObject) item, user)) {
                    items.add(shown((JSONObject) item));
                }
            }
            JSONObject body = new JSONObject();
            body.put("syncFull", true);
            body.put("items", items);
            res.json(body);
        });
        route("POST", "/api/v1/pan/create_dir", (user, req, res) -> {
            JSONObject parent = "0".equals(req.param("parent")) ? null : file(user, req.param("parent"));
            if (!"0".equals(req.param("parent")) && parent == null) {
                Sessions.kitError(res, 404, "文件夹不存在");
                return;
            }
            res.json(shown(add(user, parent, Long.parseLong(req.param("parent")), req.param("name"), "dir", null)));
        });
        route("PUT", "/api/v1/pan/rename", (user, req, res) -> {
            JSONObject file = file(user, req.param("fid"));
            if (file == null) {
                Sessions.kitError(res, 404, "文件不存在");
                return;
            }
            file.put("name", req.param("name"));
            touch(file, user);
            res.json(shown(file));
        });
        route("PUT", "/api/v1/pan/move", (user, req, res) -> {
            JSONObject file = file(user, req.param("srcFid"));
            JSONObject dest = "0".equals(req.param("destParent")) ? null : file(user, req.param("destParent"));
            if (file == null || dest == null && !"0".equals(req.param("destParent")) || below(dest, file)) {
                Sessions.kitError(res, file == null || dest == null ? 404 : 400, file == null || dest == null ? "文件不存在" : "不能移动到自身之下");
                return;
            }
            file.put("parent", Long.parseLong(req.param("destParent")));
            touch(file, user);
            res.json(shown(file));
        });
        route("DELETE", "/api/v1/pan/files/{fids}", (user, req, res) -> {
            for (String fid : req.path("fids").split(",")) {
                JSONObject file = file(user, fid);
                if (file == null) {
                    Sessions.kitError(res, 404, "文件不存在");
                    return;
                }
                List<Object> gone = new ArrayList<>();
                for (Object item : store.list("kitPanFiles")) {
                    if (below((JSONObject) item, file)) {
                        gone.add(item);
                    }
                }
                store.list("kitPanFiles").removeAll(gone);
            }
            res.json(new JSONObject());
        });
        route("GET", "/api/v1/pan/download_url", (user, req, res) -> {
            if (fileOrError(user, req.param("fid"), res) != null) {
                JSONObject body = new JSONObject();
                body.put("downloadUrl", "/api/v1/pan/files/" + req.param("fid") + "/content");
                res.json(body);
            }
        });
        route("GET", "/api/v1/pan/files/{fid}/content", (user, req, res) -> {
            JSONObject file = fileOrError(user, req.path("fid"), res);
            if (file != null) {
                res.header("Content-Disposition", "attachment; filename=\"" + java.net.URLEncoder.encode(file.getString("name"), "UTF-8") + "\"");
                res.bytes(String.valueOf(file.getString("content")).getBytes(StandardCharsets.UTF_8), "application/octet-stream");
            }
        });
        route("GET", "/api/v1/pan/preview", (user, req, res) -> {
            if (fileOrError(user, req.param("fid"), res) != null) {
                JSONObject body = new JSONObject();
                body.put("previewUrl", server.baseUrl() + "/api/v1/pan/files/" + req.param("fid") + "/content");
                res.json(body);
            }
        });
        route("GET", "/api/v1/pan/group", (user, req, res) -> {
            JSONObject group = fileOrError(user, req.param("gid"), res);
            if (group != null) {
                JSONObject body = new JSONObject();
                body.put("name", group.getString("name"));
                body.put("membership", group.getString("membership"));
                res.json(body);
            }
        });
        route("POST", "/api/v1/pan/mx_upload", (user, req, res) -> {
            JSONObject doc = store.find("kitFiles", "id", req.param("mxfid"));
            if (doc == null) {
                Sessions.kitError(res, 404, "文件不存在");
                return;
            }
            res.json(shown(addFile(user, req.param("pos"), doc.getString("name"), (byte[]) doc.get("data"))));
        });
        route("POST", "/api/v1/pan/upload", (user, req, res) -> {
            JSONObject doc = store.find("kitTusUploads", "uid", req.param("uuid"));
            if (doc == null || ((byte[]) doc.get("data")).length != doc.getLongValue("length")) {
                Sessions.kitError(res, 404, "文件未上传");
                return;
            }
            store.list("kitTusUploads").remove(doc);
            res.json(shown(addFile(user, req.param("pos"), req.param("name"), (byte[]) doc.get("data"))));
        });
        route("POST", "/api/v1/pan/forward/single_chat", (user, req, res) -> {
            JSONObject file = fileOrError(user, req.param("fid"), res);
            if (file == null) {
                return;
            }
            if (store.find("users", "userId", req.param("uid")) == null) {
                Sessions.kitError(res, 404, "用户不存在");
                return;
            }
            KitChatHandler chat = KitChatHandler.of(server);
            JSONObject conv = chat.single(user.getString("userId"), req.param("uid"), false);
            if (conv == null) {
                conv = chat.create(user, Collections.singletonList(req.param("uid")), false, false);
            }
            JSONObject sent = sendFile(user, file, conv.getString("id"));
            JSONObject reference = chat.conversationJson(conv, user.getString("userId"));
            reference.put("type", "conversation");
            JSONObject body = new JSONObject();
            body.put("references", new JSONArray(Collections.singletonList(reference)));
            body.put("items", new JSONArray(Collections.singletonList(chat.messageJson(sent, user.getString("userId")))));
            res.json(body);
        });
        route("POST", "/api/v1/pan/forward/multi_chat", (user, req, res) -> {
            JSONObject file = fileOrError(user, req.param("fid"), res);
            KitChatHandler chat = KitChatHandler.of(server);
            String[] cids = String.valueOf(req.param("cid")).split(",");
            for (String cid : cids) {
                if (file == null || chat.member(user, cid, res) == null) {
                    return;
                }
            }
            JSONObject sent = null;
            for (String cid : cids) {
                sent = sendFile(user, file, cid);
            }
            res.json(chat.messageJson(sent, user.getString("userId")));
        });

        route("GET", "/api/v1/health/settings", (user, req, res) -> {
            JSONObject settings = (JSONObject) settings(user).clone();
            settings.remove("userId");
            settings.put("account_id", user.getIntValue("userId"));
            res.json(settings);
        });
        for (String flag : new String[]{"join_ranking", "rev_ranking", "rev_like"}) {
            route("POST", "/api/v1/health/" + flag + "/{value}", (user, req, res) -> {
                settings(user).put(flag, Boolean.parseBoolean(req.path("value")));
                res.json(new JSONObject());
            });
        }
        route("POST", "/api/app/running_man/step/{count}", (user, req, res) -> {
            steps(user.getString("userId"), LocalDate.now().toString()).put("steps", Integer.parseInt(req.path("count")));
            res.json(new JSONObject());
        });
        route("GET", "/api/v1/health/ranking/{date}", (user, req, res) -> {
            String date = req.path("date");
            if (req.param("step") != null && !"0".equals(req.param("step")) && date.equals(LocalDate.now().toString())) {
                steps(user.getString("userId"), date).put("steps", Integer.parseInt(req.param("step")));
            }
            List<JSONObject> ranking = new ArrayList<>();
            for (Object item : store.list("kitHealthSteps")) {
                JSONObject row = (JSONObject) item;
                if (date.equals(row.getString("date")) && settings(store.find("users", "userId", row.getString("userId"))).getBooleanValue("join_ranking")) {
                    ranking.add(row);
                }
            }
            ranking.sort((a, b) -> b.getIntValue("steps") - a.getIntValue("steps"));
            JSONObject body = new JSONObject();
            JSONArray people = new JSONArray();
            for (JSONObject row : ranking) {
                people.add(person(user, row.getString("userId"), date, ranking.indexOf(row) + 1));
            }
            JSONArray likeMe = new JSONArray();
            for (Object item : store.list("kitHealthPraises")) {
                JSONObject praise = (JSONObject) item;
                if (user.getString("userId").equals(praise.getString("to")) && date.equals(praise.getString("date"))) {
                    likeMe.add(person(user, praise.getString("from"), date, 0));
                }
            }
            JSONObject me = person(user, user.getString("userId"), date, 0);
            for (Object p : people) {
                if (((JSONObject) p).getIntValue("user_id") == user.getIntValue("userId")) {
                    me = (JSONObject) p;
                }
            }
            body.put("me", me);
            body.put("like_me", likeMe);
            body.put("ranking", people);
            res.json(body);
        });
        route("POST", "/api/v1/health/praise/{account}/{date}", (user, req, res) -> {
            if (store.find("users", "userId", req.path("account")) == null) {
                Sessions.kitError(res, 404, "用户不存在");
                return;
            }
            if (!praised(user.getString("userId"), req.path("account"), req.path("date"))) {
                JSONObject praise = new JSONObject();
                praise.put("from", user.getString("userId"));
                praise.put("to", req.path("account"));
                praise.put("date", req.path("date"));
                praise.put("time", System.currentTimeMillis());
                store.list("kitHealthPraises").add(praise);
            }
            JSONObject body = new JSONObject();
            body.put("like_count", likes(req.path("account"), req.path("date")));
            res.json(body);
        });
        route("GET", "/api/v1/health/praise_me/{date}", (user, req, res) -> {
            JSONArray list = new JSONArray();
            for (Object item : store.list("kitHealthPraises")) {
                JSONObject praise = (JSONObject) item;
                JSONObject from = store.find("users", "userId", praise.getString("from"));
                if (user.getString("userId").equals(praise.getString("to")) && req.path("date").equals(praise.getString("date")) && from != null) {
                    JSONObject row = new JSONObject();
                    row.put("running_date", praise.getString("date"));
                    row.put("account_id", from.getIntValue("userId"));
                    row.put("avatar_url", from.getString("avatar"));
                    row.put("user_name", from.getString("userName"));
                    row.put("time", praise.getLongValue("time"));
                    list.add(row);
                }
            }
            res.json(list);
        });
        route("GET", "/api/v1/health/main_page/{user}", (user, req, res) -> {
            JSONObject owner = store.find("users", "userId", req.path("user"));
            if (owner == null) {
                Sessions.kitError(res, 404, "用户不存在");
                return;
            }
            int days = "month".equals(req.param("range")) ? 30 : 7;
            JSONArray steps = new JSONArray();
            for (int i = days - 1; i >= 0; i--) {
                JSONObject row = store.find("kitHealthSteps", "key", owner.getString("userId") + "@" + LocalDate.now().minusDays(i));
                steps.add(row == null ? 0 : row.getIntValue("steps"));
            }
            JSONObject body = new JSONObject();
            body.put("account_id", owner.getIntValue("userId"));
            body.put("user_id", owner.getIntValue("userId"));
            body.put("avatar_url", owner.getString("avatar"));
            body.put("image_url", settings(owner).getString("image_url"));
            body.put("steps", steps);
            res.json(body);
        });
    }

    private JSONObject person(JSONObject viewer, String userId, String date, int ranking) {
        JSONObject user = store.find("users", "userId", userId);
        JSONObject row = store.find("kitHealthSteps", "key", userId + "@" + date);
        JSONObject p = new JSONObject();
        p.put("account_id", user.getIntValue("userId"));
        p.put("user_id", user.getIntValue("userId"));
        p.put("user_name", user.getString("userName"));
        p.put("avatar_url", user.getString("avatar"));
        p.put("image_url", settings(user).getString("image_url"));
        p.put("running_date", date);
        p.put("step_count", row == null ? 0 : row.getIntValue("steps"));
        p.put("like_count", likes(userId, date));
        p.put("has_like", praised(viewer.getString("userId"), userId, date));
        p.put("ranking", ranking);
        return p;
    }

    private int likes(String userId, String date) {
        int count = 0;
        for (Object item : store.list("kitHealthPraises")) {
            JSONObject praise = (JSONObject) item;
            if (userId.equals(praise.getString("to")) && date.equals(praise.getString("date"))) {
                count++;
            }
        }
        return count;
    }

    private boolean praised(String from, String to, String date) {
        for (Object item : store.list("kitHealthPraises")) {
            JSONObject praise = (JSONObject) item;
            if (from.equals(praise.getString("from")) && to.equals(praise.getString("to")) && date.equals(praise.getString("date"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject steps(String userId, String date) {
        JSONObject row = store.find("kitHealthSteps", "key", userId + "@" + date);
        if (row == null) {
            row = new JSONObject();
            row.put("key", userId + "@" + date);
            row.put("userId", userId);
            row.put("date", date);
            row.put("steps", 0);
            store.list("kitHealthSteps").add(row);
        }
        return row;
    }

    private JSONObject settings(JSONObject user) {
        JSONObject settings = store.find("kitHealthSettings", "userId", user.getString("userId"));
        if (settings == null) {
            settings = new JSONObject();
            settings.put("userId", user.getString("userId"));
            settings.put("join_ranking", true);
            settings.put("rev_ranking", true);
            settings.put("rev_like", true);
            store.list("kitHealthSettings").add(settings);
        }
        return settings;
    }

    /** The drive file as a chat file ("kitFiles", downloadable by the chat), sent by the user in a file message. */
    private JSONObject sendFile(JSONObject user, JSONObject file, String conversationId) {
        byte[] data = file.getString("content") == null ? new byte[0] : file.getString("content").getBytes(StandardCharsets.UTF_8);
        String id = store.nextId();
        JSONObject doc = new JSONObject();
        doc.put("id", Integer.parseInt(id));
        doc.put("name", file.getString("name"));
        doc.put("creator_id", user.getIntValue("userId"));
        doc.put("download_url", "/api/v1/files/" + id + "/download");
        doc.put("data", data);
        doc.put("size", data.length);
        store.list("kitFiles").add(doc);
        return KitChatHandler.post(server, conversationId, user.getString("userId"), "file", null, false, id);
    }

    private JSONObject addFile(JSONObject user, String pos, String name, byte[] data) {
        JSONObject parent = "0".equals(pos) ? null : file(user, pos);
        JSONObject file = add(user, parent, parent == null ? 0 : Long.parseLong(pos), name, "file", data);
        file.put("size", data == null ? 0 : data.length);
        return file;
    }

    private JSONObject add(JSONObject user, JSONObject parent, long parentId, String name, String type, byte[] data) {
        JSONObject file = new JSONObject();
        file.put("fid", Long.parseLong(store.nextId()));
        file.put("parent", parentId);
        file.put("name", name);
        file.put("type", type);
        file.put("size", 0);
        file.put("icon", "dir".equals(type) ? "folder" : name.substring(name.lastIndexOf('.') + 1));
        file.put("creator", user.getString("userName"));
        file.put("c_ctime", System.currentTimeMillis());
        file.put("c_atime", System.currentTimeMillis());
        if (parent != null && parent.containsKey("members")) {
            file.put("members", parent.get("members"));
        } else {
            file.put("owner", user.getString("userId"));
        }
        if (data != null) {
            file.put("content", new String(data, StandardCharsets.UTF_8));
        }
        touch(file, user);
        store.list("kitPanFiles").add(file);
        return file;
    }

    private static void touch(JSONObject file, JSONObject user) {
        file.put("editor", user.getString("userName"));
        file.put("c_mtime", System.currentTimeMillis());
        file.put("s_mtime", System.currentTimeMillis());
        file.put("rs_mtime", System.currentTimeMillis());
    }

    /** True when the item is the folder or lies somewhere under it. */
    private boolean below(JSONObject item, JSONObject folder) {
        for (JSONObject at = item; at != null; at = store.find("kitPanFiles", "fid", at.getString("parent"))) {
            if (at == folder) {
                return true;
            }
            if (at.getLongValue("parent") == 0) {
                return false;
            }
        }
        return false;
    }

    private JSONObject file(JSONObject user, String fid) {
        JSONObject file = store.find("kitPanFiles", "fid", fid);
        return file != null && visible(file, user) ? file : null;
    }

    private JSONObject fileOrError(JSONObject user, String fid, Response res) {
        JSONObject file = file(user, fid);
        if (file == null) {
            Sessions.kitError(res, 404, "文件不存在");
        }
        return file;
    }

    private static boolean visible(JSONObject item, JSONObject user) {
        JSONArray members = item.getJSONArray("members");
        return members != null ? members.contains(user.getString("userId")) : user.getString("userId").equals(item.getString("owner"));
    }

    private static JSONObject shown(JSONObject file) {
        JSONObject json = (JSONObject) file.clone();
        json.remove("owner");
        json.remove("members");
        json.remove("content");
        return json;
    }

    private void route(String method, String path, Sessions.KitCall call) {
        Sessions.kitRoute(server, method, path, call);
    }
}
