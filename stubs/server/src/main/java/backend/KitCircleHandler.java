/*
 * Back-end stand-in, the chat kit's work circle (paths of internal.core.MXInterface, read by
 * WBMessageService, CircleMessageParser and CircleSearchMessageParser): posts and replies
 * ("circleMessages": id, thread_id, group_id, sender_id, body, created_at, app_type, module (the story's
 * properties of a task, event or poll, with the answers), share_link, attachments (file ids of "kitFiles"),
 * shared_message_id, replied_to_id, liked_by, deleted), the topics ("circleTopics"; a thread starter keeps
 * its topic ids in "topics"), the report reasons ("circleErrorReasons") and the reports made
 * ("circleReports"), and the creation of circle groups (in KitCommonHandler's "kitGroups"). A thread is
 * seen by the members of its group, and by everyone when the group is public. Lists answer in the kit's
 * feed shape: items, references (users, groups, threads, topics, shared messages), threaded_extended
 * (the replies of each thread) and meta. A task, event or poll is answered at its api_url, which is the
 * MODULES_OPERATOR path of its message. Calls need the kit session's bearer token.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

/**
 * Serves the circle endpoints from the shared in-memory Store and edits its JSON records in place.
 * Each route first resolves its message through visible, which answers 404 and returns null when
 * the message is missing, deleted or in a group that is neither public nor joined. page then
 * builds the items, references, threaded_extended and meta of the answer. A thread is a message
 * whose id equals its thread_id. feed keeps visible threads, sorts them by id, newest first, and
 * pages them by older_than, newer_than and limit, which defaults to 20. register must run first,
 * because it sets server and store.
 */
public class KitCircleHandler implements BackendServer.Handler {
    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        feed("/api/v1/messages/default", (user, m) -> true);
        feed("/api/v1/messages/attention", (user, m) -> true);
        feed("/api/v1/messages/mine", (user, m) -> user.getString("userId").equals(m.getString("sender_id")));
        feed("/api/v1/messages/storaged", (user, m) -> store.list("kitCollections").stream().map(o -> (JSONObject) o)
                .anyMatch(c -> user.getString("userId").equals(c.getString("userId")) && m.getString("id").equals(c.getString("message_id"))));
        route("GET", "/api/v1/messages/groups/{id}", (user, req, res) ->
                res.json(feed(user, req, m -> req.path("id").equals(m.getString("group_id")))));
        route("GET", "/api/v1/messages/users/{id}", (user, req, res) ->
                res.json(feed(user, req, m -> req.path("id").equals(m.getString("sender_id")))));
        route("GET", "/api/v1/messages/topics/{id}", (user, req, res) ->
                res.json(feed(user, req, m -> list(m, "topics").contains(Integer.parseInt(req.path("id"))))));
        route("GET", "/api/v1/messages/threads/{id}", (user, req, res) -> {
            JSONObject starter = visible(user, req.path("id"), res);
            if (starter != null) {
                res.json(page(user, java.util.Collections.singletonList(starter), true));
            }
        });
        route("GET", "/api/v1/messages/threads/{id}/replies", (user, req, res) -> {
            JSONObject starter = visible(user, req.path("id"), res);
            if (starter != null) {
                int olderThan = intParam(req, "older_than");
                List<JSONObject> replies = replies(starter);
                replies.removeIf(r -> olderThan > 0 && r.getIntValue("id") >= olderThan);
                replies.sort(Comparator.comparingInt((JSONObject r) -> r.getIntValue("id")).reversed());
                res.json(page(user, replies.subList(0, Math.min(replies.size(), limit(req))), false));
            }
        });
        route("GET", "/api/v1/messages/query", (user, req, res) -> {
            int size = intParam(req, "page_size") > 0 ? intParam(req, "page_size") : 20;
            int pageNo = Math.max(1, intParam(req, "page"));
            String q = String.valueOf(req.param("q"));
            List<JSONObject> found = messages().stream().filter(m -> canSee(user, m) && text(m).contains(q))
                    .sorted(Comparator.comparingInt((JSONObject m) -> m.getIntValue("id")).reversed())
                    .skip((long) (pageNo - 1) * size).limit(size).collect(Collectors.toList());
            JSONArray items = new JSONArray();
            JSONArray references = new JSONArray();
            for (JSONObject m : found) {
                JSONObject item = new JSONObject();
                item.put("id", m.getIntValue("id"));
                item.put("sender_id", m.getIntValue("sender_id"));
                item.put("group_id", m.getIntValue("group_id"));
                item.put("message_thread_id", m.getIntValue("thread_id"));
                item.put("app_type", m.getString("app_type") == null ? "update" : m.getString("app_type"));
                item.put("body", text(m));
                item.put("created_at", m.getString("created_at"));
                items.add(item);
                reference(references, "users", "userId", m.getString("sender_id"));
            }
            JSONObject body = new JSONObject();
            body.put("items", items);
            body.put("references", references);
            res.json(body);
        });
        route("POST", "/api/v1/messages", (user, req, res) -> {
            JSONObject m = post(user, req, res);
            if (m != null) {
                res.json(page(user, java.util.Collections.singletonList(m), false));
            }
        });
        route("POST", "/api/v1/messages/like", (user, req, res) -> {
            JSONObject m = visible(user, req.param("message_id"), res);
            if (m != null) {
                list(m, "liked_by").remove(user.getString("userId"));
                list(m, "liked_by").add(0, user.getString("userId"));
                res.json(new JSONObject());
            }
        });
        route("DELETE", "/api/v1/messages/{id}/unlike", (user, req, res) -> {
            JSONObject m = visible(user, req.path("id"), res);
            if (m != null) {
                list(m, "liked_by").remove(user.getString("userId"));
                res.json(new JSONObject());
            }
        });
        route("DELETE", "/api/v1/messages/{id}/delete", (user, req, res) -> {
            JSONObject m = visible(user, req.path("id"), res);
            if (m != null && !user.getString("userId").equals(m.getString("sender_id"))) {
                Sessions.kitError(res, 403, "只能删除自己发的消息");
            } else if (m != null) {
                m.put("deleted", true);
                res.json(new JSONObject());
            }
        });
        route("GET", "/api/v1/messages/{id}/modules", (user, req, res) -> {
            JSONObject m = visible(user, req.path("id"), res);
            if (m != null) {
                res.json(module(m, user));
            }
        });
        route("POST", "/api/v1/messages/{id}/modules", (user, req, res) -> {
            JSONObject m = visible(user, req.path("id"), res);
            if (m != null && m.getJSONObject("module") != null) {
                answer(user, m, req, res);
            } else if (m != null) {
                Sessions.kitError(res, 400, "该消息不能操作");
            }
        });
        route("POST", "/api/v1/tasks/{id}", (user, req, res) -> {
            JSONObject m = visible(user, req.path("id"), res);
            if (m != null && !"mini_task".equals(m.getString("app_type"))) {
                Sessions.kitError(res, 400, "该消息不是任务");
            } else if (m != null && !user.getString("userId").equals(m.getString("sender_id"))) {
                Sessions.kitError(res, 403, "只有创建者可以修改任务");
            } else if (m != null) {
                JSONObject properties = JSON.parseObject(req.param("story")).getJSONObject("properties");
                m.getJSONObject("module").put("title", properties.getString("title"));
                m.getJSONObject("module").put("check_items", checkItems(properties.getJSONArray("check_items"),
                        m.getJSONObject("module").getJSONArray("check_items")));
                JSONObject body = new JSONObject();
                body.put("items", listOf(module(m, user)));
                body.put("references", references(user, java.util.Collections.singletonList(m)));
                res.json(body);
            }
        });

        route("POST", "/api/v1/messages/{id}/topic", (user, req, res) -> {
            JSONObject m = visible(user, req.path("id"), res);
            if (m != null) {
                JSONObject topic = topic(req.param("name"));
                if (!list(thread(m), "topics").contains(topic.getIntValue("id"))) {
                    list(thread(m), "topics").add(topic.getIntValue("id"));
                }
                res.json(topic);
            }
        });
        route("POST", "/api/v1/messages/{id}/topics", (user, req, res) -> {
            JSONObject m = visible(user, req.path("id"), res);
            if (m != null) {
                JSONArray topics = list(thread(m), "topics");
                topics.clear();
                for (String id : String.valueOf(req.param("topic_ids")).split(",")) {
                    if (store.find("circleTopics", "id", id.trim()) != null) {
                        topics.add(Integer.parseInt(id.trim()));
                    }
                }
                res.json(topics.stream().map(id -> store.find("circleTopics", "id", id))
                        .collect(Collectors.toCollection(JSONArray::new)));
            }
        });
        route("DELETE", "/api/v1/messages/{id}/topics/{topic}", (user, req, res) -> {
            JSONObject m = visible(user, req.path("id"), res);
            if (m != null) {
                list(thread(m), "topics").remove(Integer.valueOf(req.path("topic")));
                res.json(store.find("circleTopics", "id", req.path("topic")));
            }
        });
        route("POST", "/api/v1/topics/create", (user, req, res) -> {
            if (req.param("name") == null || req.param("name").trim().isEmpty()) {
                Sessions.kitError(res, 400, "话题名称不能为空");
            } else {
                res.json(topic(req.param("name").trim()));
            }
        });
        route("GET", "/api/v1/topics", (user, req, res) -> {
            int lastId = intParam(req, "last_id");
            res.json(topics().stream().filter(t -> lastId <= 0 || t.getIntValue("id") < lastId).limit(limit(req))
                    .collect(Collectors.toCollection(JSONArray::new)));
        });
        route("GET", "/api/v1/topics/autocomplete", (user, req, res) -> {
            String q = req.param("q");
            res.json(topics().stream().filter(t -> q == null || t.getString("name").contains(q))
                    .collect(Collectors.toCollection(JSONArray::new)));
        });

        route("GET", "/api/v1/circle/error_reasons", (user, req, res) -> res.json(store.list("circleErrorReasons")));
        route("POST", "/api/v1/circle/error_reasons/post", (user, req, res) -> {
            if (visible(user, req.param("message_id"), res) == null) {
                return;
            }
            if (store.find("circleErrorReasons", "type", req.param("reason_type")) == null) {
                Sessions.kitError(res, 400, "举报原因无效");
                return;
            }
            JSONObject report = new JSONObject();
            report.put("userId", user.getString("userId"));
            report.put("message_id", req.param("message_id"));
            report.put("reason_type", req.param("reason_type"));
            store.list("circleReports").add(report);
            res.json(new JSONObject());
        });

        route("POST", "/api/v1/groups/new", (user, req, res) -> {
            if (req.param("name") == null || req.param("name").trim().isEmpty()) {
                Sessions.kitError(res, 400, "群组名称不能为空");
                return;
            }
            JSONObject group = new JSONObject();
            group.put("id", Integer.parseInt(store.nextId()));
            group.put("name", req.param("name").trim());
            group.put("public", "true".equals(req.param("public")));
            group.put("free_leave", true);
            group.put("limit_post", false);
            group.put("can_post_user_ids", new JSONArray());
            group.put("admins", listOf(user.getString("userId")));
            group.put("members", listOf(user.getString("userId")));
            group.put("pending", new JSONArray());
            store.list("kitGroups").add(group);
            res.json(listOf(groupJson(group, user)));
        });
    }

    /** Adds a list endpoint of the threads that pass the filter. */
    private void feed(String path, BiPredicate<JSONObject, JSONObject> filter) {
        route("GET", path, (user, req, res) -> res.json(feed(user, req, m -> filter.test(user, m))));
    }

    /** One page of threads, newest first: older_than and newer_than are message ids; limit defaults to 20. */
    private JSONObject feed(JSONObject user, Request req, java.util.function.Predicate<JSONObject> filter) {
        int olderThan = intParam(req, "older_than");
        int newerThan = intParam(req, "newer_than");
        List<JSONObject> threads = messages().stream()
                .filter(m -> m.getIntValue("id") == m.getIntValue("thread_id") && !m.getBooleanValue("deleted") && canSee(user, m))
                .filter(filter).filter(m -> olderThan <= 0 || m.getIntValue("id") < olderThan)
                .filter(m -> newerThan <= 0 || lastActivity(m) > newerThan)
                .sorted(Comparator.comparingInt((JSONObject m) -> m.getIntValue("id")).reversed())
                .limit(limit(req)).collect(Collectors.toList());
        JSONObject body = page(user, threads, true);
        if (newerThan > 0) {
            body.getJSONObject("meta").put("deleted_threads", messages().stream()
                    .filter(m -> m.getBooleanValue("deleted") && m.getIntValue("id") == m.getIntValue("thread_id"))
                    .map(m -> m.getIntValue("id")).collect(Collectors.toCollection(JSONArray::new)));
        }
        return body;
    }

    /** The items as the kit reads a list: with references, the replies of each thread (when asked) and meta. */
    private JSONObject page(JSONObject user, List<JSONObject> items, boolean withReplies) {
        JSONArray shown = new JSONArray();
        List<JSONObject> all = new ArrayList<>(items);
        JSONObject extended = new JSONObject();
        for (JSONObject m : items) {
            shown.add(messageJson(m, user));
            if (withReplies) {
                JSONArray replies = new JSONArray();
                for (JSONObject reply : replies(m)) {
                    replies.add(messageJson(reply, user));
                    all.add(reply);
                }
                extended.put(m.getString("id"), replies);
            }
        }
        JSONObject feed = new JSONObject();
        feed.put("unseen_message_count", 0);
        JSONObject meta = new JSONObject();
        meta.put("feed", feed);
        JSONObject body = new JSONObject();
        body.put("items", shown);
        body.put("references", references(user, all));
        body.put("threaded_extended", extended);
        body.put("meta", meta);
        return body;
    }

    private JSONArray references(JSONObject user, List<JSONObject> messages) {
        JSONArray references = new JSONArray();
        for (JSONObject m : messages) {
            reference(references, "users", "userId", m.getString("sender_id"));
            JSONObject group = store.find("kitGroups", "id", m.getString("group_id"));
            if (group != null && !contains(references, "group", group.getIntValue("id"))) {
                references.add(groupJson(group, user));
            }
            JSONObject starter = thread(m);
            if (!contains(references, "thread", starter.getIntValue("id"))) {
                List<JSONObject> replies = replies(starter);
                JSONObject stats = new JSONObject();
                stats.put("updates", replies.size() + 1);
                stats.put("shares", messages().stream().filter(s -> starter.getString("id").equals(s.getString("shared_message_id"))).count());
                JSONObject thread = new JSONObject();
                thread.put("type", "thread");
                thread.put("id", starter.getIntValue("id"));
                thread.put("thread_starter_id", starter.getIntValue("id"));
                thread.put("has_attachments", !list(starter, "attachments").isEmpty());
                thread.put("updated_at", replies.isEmpty() ? starter.getString("created_at") : replies.get(replies.size() - 1).getString("created_at"));
                thread.put("last_modified_at", lastActivity(starter));
                thread.put("stats", stats);
                thread.put("topics", list(starter, "topics"));
                references.add(thread);
                for (Object id : list(starter, "topics")) {
                    if (!contains(references, "topic", (Integer) id)) {
                        references.add(store.find("circleTopics", "id", id));
                    }
                }
            }
            JSONObject shared = store.find("circleMessages", "id", m.getString("shared_message_id"));
            if (shared != null && !contains(references, "message", shared.getIntValue("id"))) {
                JSONObject json = messageJson(shared, user);
                json.put("type", "message");
                references.add(json);
                reference(references, "users", "userId", shared.getString("sender_id"));
            }
        }
        return references;
    }

    private void reference(JSONArray references, String collection, String key, String id) {
        JSONObject person = store.find(collection, key, id);
        if (person != null && !contains(references, "user", person.getIntValue("userId"))) {
            JSONObject json = new JSONObject();
            json.put("type", "user");
            json.put("id", person.getIntValue("userId"));
            json.put("name", person.getString("userName"));
            json.put("pinyin", person.getString("pinyin"));
            json.put("login_name", person.getString("loginName"));
            json.put("avatar_url", person.getString("avatar"));
            json.put("role_code", person.getIntValue("role_code"));
            references.add(json);
        }
    }

    private static boolean contains(JSONArray references, String type, int id) {
        return references.stream().anyMatch(o -> type.equals(((JSONObject) o).getString("type")) && ((JSONObject) o).getIntValue("id") == id);
    }

    /** A message as the kit reads one (MessageItemPO), its task, event, poll, link and files as attachments. */
    private JSONObject messageJson(JSONObject m, JSONObject user) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "thread_id", "group_id", "sender_id", "created_at", "app_type", "replied_to_id",
                "shared_message_id"}) {
            json.put(key, m.get(key));
        }
        json.put("app_type", m.getString("app_type") == null ? "update" : m.getString("app_type"));
        json.put("type", "update");
        json.put("deleted", m.getBooleanValue("deleted"));
        JSONObject body = new JSONObject();
        body.put("plain", m.getString("body"));
        body.put("rich", m.getString("body"));
        json.put("body", body);
        JSONObject liked = new JSONObject();
        liked.put("count", list(m, "liked_by").size());
        liked.put("ids", list(m, "liked_by"));
        json.put("liked_by", liked);
        JSONArray attachments = new JSONArray();
        for (Object id : list(m, "attachments")) {
            JSONObject file = store.find("kitFiles", "id", id);
            if (file != null) {
                JSONObject attachment = new JSONObject();
                for (String key : new String[]{"id", "name", "content_type", "size", "download_url", "original_image"}) {
                    attachment.put(key, file.get(key));
                }
                attachment.put("type", "uploaded_file");
                if (String.valueOf(file.getString("content_type")).startsWith("image/")) {
                    attachment.put("thumbnail_url", file.getString("download_url"));
                }
                attachments.add(attachment);
            }
        }
        if (m.getJSONObject("module") != null) {
            attachments.add(module(m, user));
        }
        if (m.getJSONObject("share_link") != null) {
            JSONObject link = (JSONObject) m.getJSONObject("share_link").clone();
            link.put("type", "share_link");
            link.put("thumbnail_url", link.remove("image_url"));
            attachments.add(link);
        }
        json.put("attachments", attachments);
        return json;
    }

    /** The task, event or poll of a message, as the viewer sees it (its api_url answers it). */
    private JSONObject module(JSONObject m, JSONObject user) {
        JSONObject module = m.getJSONObject("module");
        JSONObject json = (JSONObject) module.clone();
        String me = user.getString("userId");
        json.put("type", "mmodule");
        json.put("id", m.getIntValue("id"));
        json.put("thread_id", m.getIntValue("thread_id"));
        json.put("group_id", m.getIntValue("group_id"));
        json.put("created_by_id", m.getIntValue("sender_id"));
        json.put("created_at", m.getString("created_at"));
        json.put("api_url", "/api/v1/messages/" + m.getString("id") + "/modules");
        json.put("is_owner", me.equals(m.getString("sender_id")));
        if ("poll".equals(m.getString("app_type"))) {
            JSONArray options = new JSONArray();
            StringBuilder mine = new StringBuilder();
            int voters = 0;
            for (Object item : module.getJSONArray("options")) {
                JSONObject option = (JSONObject) ((JSONObject) item).clone();
                option.put("users_count", list(option, "users").size());
                if (list(option, "users").contains(me)) {
                    mine.append(option.getIntValue("index")).append(",");
                }
                voters += list(option, "users").size();
                options.add(option);
            }
            json.put("options", options);
            json.put("users_voted", voters);
            json.put("has_voted", mine.length() > 0);
            json.put("select_index", mine.toString());
            json.put("end_date", module.getString("endDate"));
            json.put("is_due", OffsetDateTime.parse(module.getString("endDate")).isBefore(OffsetDateTime.now()));
        } else if ("mini_task".equals(m.getString("app_type"))) {
            boolean done = module.getJSONArray("check_items").stream().allMatch(i -> ((JSONObject) i).getBooleanValue("checked"));
            json.put("finished", done ? 1 : 0);
            json.put("status", done ? "completed" : "ongoing");
            json.put("can_modify", me.equals(m.getString("sender_id")));
        } else if ("event".equals(m.getString("app_type"))) {
            JSONObject responses = new JSONObject();
            for (String answer : new String[]{"yes", "no", "maybe"}) {
                JSONObject who = new JSONObject();
                who.put("ids", list(module, "responses_" + answer));
                who.put("count", who.getJSONArray("ids").size());
                responses.put(answer, who);
            }
            json.put("responses", responses);
        }
        return json;
    }

    /** A vote (index, has_voted), a ticked task item (check_item_id, checked), an event's answer (status) or its edit. */
    private void answer(JSONObject user, JSONObject m, Request req, Response res) {
        JSONObject module = m.getJSONObject("module");
        String me = user.getString("userId");
        if ("poll".equals(m.getString("app_type"))) {
            if (OffsetDateTime.parse(module.getString("endDate")).isBefore(OffsetDateTime.now())) {
                Sessions.kitError(res, 400, "投票已结束");
                return;
            }
            List<String> picked = new ArrayList<>();
            for (String index : String.valueOf(req.param("index")).split(",")) {
                if (!index.trim().isEmpty()) {
                    picked.add(index.trim());
                }
            }
            for (Object item : module.getJSONArray("options")) {
                JSONObject option = (JSONObject) item;
                list(option, "users").remove(me);
                if (picked.contains(option.getString("index"))) {
                    list(option, "users").add(me);
                }
            }
            res.json(module(m, user));
        } else if ("mini_task".equals(m.getString("app_type"))) {
            for (Object item : module.getJSONArray("check_items")) {
                JSONObject check = (JSONObject) item;
                if (check.getString("id").equals(req.param("check_item_id"))) {
                    boolean checked = "true".equals(req.param("checked"));
                    check.put("checked", checked);
                    check.put("status", checked ? "completed" : "ongoing");
                    check.put("completer_id", checked ? me : null);
                    check.put("completed_at", checked ? now() : null);
                    res.json(check);
                    return;
                }
            }
            Sessions.kitError(res, 404, "任务项不存在");
        } else if ("update".equals(req.param("proc_name"))) {
            if (!me.equals(m.getString("sender_id"))) {
                Sessions.kitError(res, 403, "只有发起人可以修改活动");
                return;
            }
            for (String key : new String[]{"title", "location", "description", "start", "end", "confirm_end_time"}) {
                module.put(key, req.param(key));
            }
            res.json(module(m, user));
        } else {
            for (String answer : new String[]{"yes", "no", "maybe"}) {
                list(module, "responses_" + answer).remove(me);
            }
            list(module, "responses_" + req.param("status")).add(me);
            res.json(module(m, user));
        }
    }

    /** A new post, reply or share from the form the kit sends (body, group_id, story, attached[], topic[], replied_to_id…). */
    private JSONObject post(JSONObject user, Request req, Response res) throws Exception {
        JSONObject m = new JSONObject();
        m.put("id", nextMessageId(store));
        m.put("sender_id", user.getString("userId"));
        m.put("created_at", now());
        m.put("body", req.param("body") == null ? "" : req.param("body"));
        String repliedTo = req.param("replied_to_id");
        if (repliedTo != null && !repliedTo.isEmpty()) {
            JSONObject to = visible(user, repliedTo, res);
            if (to == null) {
                return null;
            }
            m.put("thread_id", to.getIntValue("thread_id"));
            m.put("group_id", to.getIntValue("group_id"));
            m.put("replied_to_id", to.getIntValue("id"));
        } else {
            JSONObject group = store.find("kitGroups", "id", req.param("group_id"));
            if (group == null) {
                Sessions.kitError(res, 404, "群组不存在");
                return null;
            }
            if (!list(group, "members").contains(user.getString("userId"))
                    || group.getBooleanValue("limit_post") && !list(group, "can_post_user_ids").contains(user.getString("userId"))) {
                Sessions.kitError(res, 403, "你不能在该群组发言");
                return null;
            }
            m.put("thread_id", m.getIntValue("id"));
            m.put("group_id", group.getIntValue("id"));
        }
        if (req.param("shared_message_id") != null) {
            m.put("shared_message_id", req.param("shared_message_id"));
        }
        String story = req.param("story");
        if (story != null && !story.isEmpty()) {
            JSONObject json = JSON.parseObject(story);
            if (json.containsKey("share_link")) {
                m.put("share_link", json.getJSONObject("share_link"));
            } else {
                JSONObject properties = json.getJSONObject("properties");
                m.put("app_type", json.getString("app_name"));
                if ("mini_task".equals(json.getString("app_name"))) {
                    properties.put("check_items", checkItems(properties.getJSONArray("check_items"), new JSONArray()));
                } else if ("poll".equals(json.getString("app_name"))) {
                    JSONArray options = new JSONArray();
                    for (Object name : properties.getJSONArray("options")) {
                        JSONObject option = new JSONObject();
                        option.put("index", options.size());
                        option.put("name", name);
                        option.put("users", new JSONArray());
                        options.add(option);
                    }
                    properties.put("options", options);
                }
                m.put("module", properties);
            }
        }
        JSONArray files = new JSONArray();
        for (String attached : all(req, "attached[]")) {
            files.add(Integer.parseInt(attached.replaceFirst("^.*:", "")));
        }
        m.put("attachments", files);
        JSONArray topics = new JSONArray();
        for (String name : all(req, "topic[]")) {
            topics.add(topic(name).getIntValue("id"));
        }
        m.put("topics", topics);
        store.list("circleMessages").add(m);
        return m;
    }

    /** The check items as sent, numbered; an item with the id of an old one keeps that id. */
    private JSONArray checkItems(JSONArray sent, JSONArray old) {
        JSONArray items = new JSONArray();
        for (Object o : sent) {
            JSONObject item = (JSONObject) o;
            JSONObject check = new JSONObject();
            check.put("id", item.getString("id") != null && old.stream().anyMatch(x -> item.getString("id").equals(((JSONObject) x).getString("id")))
                    ? item.getIntValue("id") : Integer.parseInt(store.nextId()));
            check.put("number", items.size() + 1);
            check.put("content", item.getString("content"));
            check.put("checked", "true".equals(item.getString("checked")));
            check.put("status", check.getBooleanValue("checked") ? "completed" : "ongoing");
            check.put("assignee_id", item.getString("assignee_id"));
            check.put("due_date", item.getString("due_date"));
            items.add(check);
        }
        return items;
    }

    /** A new message id, above every other: the feed pages by message id, newest first. */
    public static int nextMessageId(Store store) {
        return store.list("circleMessages").stream().mapToInt(m -> ((JSONObject) m).getIntValue("id")).max().orElse(0) + 1;
    }

    private JSONObject topic(String name) {
        JSONObject topic = store.find("circleTopics", "name", name);
        if (topic == null) {
            topic = new JSONObject();
            topic.put("type", "topic");
            topic.put("id", Integer.parseInt(store.nextId()));
            topic.put("name", name);
            store.list("circleTopics").add(topic);
        }
        return topic;
    }

    private List<JSONObject> topics() {
        return store.list("circleTopics").stream().map(o -> (JSONObject) o)
                .sorted(Comparator.comparingInt((JSONObject t) -> t.getIntValue("id")).reversed()).collect(Collectors.toList());
    }

    private List<JSONObject> messages() {
        return store.list("circleMessages").stream().map(o -> (JSONObject) o).collect(Collectors.toList());
    }

    private List<JSONObject> replies(JSONObject starter) {
        return messages().stream().filter(r -> r.getIntValue("thread_id") == starter.getIntValue("id")
                && r.getIntValue("id") != starter.getIntValue("id") && !r.getBooleanValue("deleted")).collect(Collectors.toList());
    }

    private JSONObject thread(JSONObject m) {
        return store.find("circleMessages", "id", m.getString("thread_id"));
    }

    private int lastActivity(JSONObject starter) {
        return replies(starter).stream().mapToInt(r -> r.getIntValue("id")).max().orElse(starter.getIntValue("id"));
    }

    private static String text(JSONObject m) {
        JSONObject module = m.getJSONObject("module");
        return m.getString("body") + (module == null ? "" : " " + module.getString("title"));
    }

    private boolean canSee(JSONObject user, JSONObject m) {
        JSONObject group = store.find("kitGroups", "id", m.getString("group_id"));
        return group != null && (group.getBooleanValue("public") || list(group, "members").contains(user.getString("userId")));
    }

    /** The message if it exists, is not deleted and the user may see it; else an error answer and null. */
    private JSONObject visible(JSONObject user, String id, Response res) {
        JSONObject m = store.find("circleMessages", "id", id);
        if (m == null || m.getBooleanValue("deleted") || !canSee(user, m)) {
            Sessions.kitError(res, 404, "该消息不存在或已被删除");
            return null;
        }
        return m;
    }

    private static JSONObject groupJson(JSONObject group, JSONObject user) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "name", "free_leave", "limit_post", "can_post_user_ids"}) {
            json.put(key, group.get(key));
        }
        boolean member = list(group, "members").contains(user.getString("userId"));
        json.put("type", "group");
        json.put("public", group.getBooleanValue("public"));
        json.put("admin", list(group, "admins").contains(user.getString("userId")));
        json.put("members_count", list(group, "members").size());
        json.put("has_joined", String.valueOf(member));
        return json;
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.ofHours(8)).withNano(0).toString();
    }

    private static JSONArray list(JSONObject o, String key) {
        if (o.getJSONArray(key) == null) {
            o.put(key, new JSONArray());
        }
        return o.getJSONArray(key);
    }

    private static JSONArray listOf(Object... items) {
        JSONArray list = new JSONArray();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    /** Every value of a field that the form repeats (attached[], topic[]). */
    private static List<String> all(Request req, String name) throws java.io.UnsupportedEncodingException {
        List<String> values = new ArrayList<>();
        for (String pair : req.body().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                values.add(java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static int limit(Request req) {
        return intParam(req, "limit") > 0 ? intParam(req, "limit") : 20;
    }

    private static int intParam(Request req, String name) {
        String value = req.param(name);
        return value == null || value.isEmpty() ? -1 : Integer.parseInt(value);
    }

    private void route(String method, String path, Sessions.KitCall call) {
        Sessions.kitRoute(server, method, path, call);
    }
}
