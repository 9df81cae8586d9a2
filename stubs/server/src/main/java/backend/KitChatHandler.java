/*
 * Back-end stand-in, the chat kit's conversations (paths of MXInterface.CONVERSATION_*, read by
 * internal.core.service.ConversationService and common.parser.ConversationParser): conversations
 * ("chatConversations": id, name, creatorId, multiUser, secret, userIds, closeFriends, muted, contactOf,
 * onlyAdminInvite, onlyAdminChangeName, notice, readMarks {userId: message id}, categoryId) and their messages
 * ("chatMessages": id, conversationId, senderId, messageType, body, system, createdAt, fileId, …,
 * seqs {userId: seq}, readBy). Every message a member receives takes that member's next sequence number
 * ("chatSeqs"), which the history sync pages by. A sent message is pushed to the other members
 * ({"type":"private_message","data":…}), a revoke as {"type":"revoke_message","data":[…]}. A message
 * favourited from its own screen (a location) joins the user's favourites ("kitCollections").
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class KitChatHandler implements BackendServer.Handler {
    private static final String[] MESSAGE_FIELDS = {"body", "message_type", "plugin_key", "plugin_data", "graph_id",
            "title", "description", "url", "thumbnail_url", "app_url", "source_id", "source_type"};

    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        for (Object item : store.list("chatMessages")) {
            JSONObject message = (JSONObject) item;
            if (message.getJSONObject("seqs") == null) {
                deliver(message, conversation(message.getString("conversationId")));
            }
        }
        route("POST", "/api/v1/conversations", (user, req, res) -> {
            List<String> ids = ids(req.param("user_ids"));
            for (Object item : store.list("users")) {
                if (ids(req.param("dept_ids")).contains(((JSONObject) item).getString("deptId"))) {
                    ids.add(((JSONObject) item).getString("userId"));
                }
            }
            ids.remove(user.getString("userId"));
            boolean multi = "true".equals(req.param("multi_user")) || ids.size() > 1;
            JSONObject conv = multi ? null : single(user.getString("userId"), ids.get(0), false);
            if (conv == null) {
                conv = create(user, ids, multi, false);
            }
            if (req.param("body") != null || req.param("attachment") != null) {
                JSONObject reply = conversationJson(conv, user.getString("userId"));
                reply.put("last_message", messageJson(post(user, conv, req), user.getString("userId")));
                res.json(reply);
                return;
            }
            res.json(conversationJson(conv, user.getString("userId")));
        });
        route("POST", "/api/v1/conversations/secret", (user, req, res) -> {
            String other = ids(req.param("user_ids")).get(0);
            JSONObject conv = single(user.getString("userId"), other, true);
            res.json(conversationJson(conv != null ? conv : create(user, ids(other), false, true), user.getString("userId")));
        });
        route("GET", "/api/v1/conversations/contacts", (user, req, res) -> {
            JSONArray list = new JSONArray();
            for (Object item : store.list("chatConversations")) {
                JSONArray contactOf = ((JSONObject) item).getJSONArray("contactOf");
                if (contactOf != null && contactOf.contains(user.getString("userId"))) {
                    list.add(conversationJson((JSONObject) item, user.getString("userId")));
                }
            }
            res.json(list);
        });
        route("GET", "/api/v1/conversations/messages/sync", (user, req, res) -> {
            String uid = user.getString("userId");
            int since = intParam(req, "since_seq");
            boolean forward = !"backward".equals(req.param("direction"));
            List<String> missing = ids(req.param("missing_seqs"));
            List<JSONObject> page = new ArrayList<>();
            for (Object item : store.list("chatMessages")) {
                JSONObject seqs = ((JSONObject) item).getJSONObject("seqs");
                Integer seq = seqs == null ? null : seqs.getInteger(uid);
                if (seq != null && ((forward ? seq > since : seq < since) || missing.contains(String.valueOf(seq)))) {
                    page.add((JSONObject) item);
                }
            }
            page.sort((a, b) -> a.getJSONObject("seqs").getIntValue(uid) - b.getJSONObject("seqs").getIntValue(uid));
            JSONArray list = new JSONArray();
            for (JSONObject message : page.subList(0, Math.min(page.size(), 50))) {
                list.add(messageJson(message, uid));
            }
            res.json(list);
        });
        route("POST", "/api/v1/conversations/messages/mark_read", (user, req, res) -> {
            JSONArray marked = new JSONArray();
            for (String id : ids(req.param("message_ids"))) {
                JSONObject message = store.find("chatMessages", "id", id);
                if (message != null && !user.getString("userId").equals(message.getString("senderId"))) {
                    readBy(message).add(user.getString("userId"));
                    marked.add(Integer.parseInt(id));
                }
            }
            res.json(marked);
        });
        route("GET", "/api/v1/conversations/messages/unread", (user, req, res) -> {
            JSONArray unread = new JSONArray();
            for (Object item : store.list("chatMessages")) {
                JSONObject message = (JSONObject) item;
                JSONObject conv = conversation(message.getString("conversationId"));
                if (user.getString("userId").equals(message.getString("senderId")) && conv != null
                        && message.getIntValue("id") > intParam(req, "since_id") && readBy(message).size() < members(conv).size() - 1) {
                    unread.add(message.getIntValue("id"));
                }
            }
            JSONObject reply = new JSONObject();
            reply.put("unread", unread);
            res.json(reply);
        });
        route("POST", "/api/v1/conversations/messages/{id}/read_mark", (user, req, res) -> {
            JSONObject message = store.find("chatMessages", "id", req.path("id"));
            JSONObject conv = message == null ? null : member(user, message.getString("conversationId"), res);
            if (conv != null) {
                marks(conv).put(user.getString("userId"), message.getIntValue("id"));
                res.json(new JSONObject());
            }
        });
        route("GET", "/api/v1/conversations/{id}", (user, req, res) -> {
            JSONObject conv = member(user, req.path("id"), res);
            if (conv != null) {
                res.json(conversationJson(conv, user.getString("userId")));
            }
        });
        route("DELETE", "/api/v1/conversations/{id}", (user, req, res) -> {
            JSONObject conv = admin(user, req.path("id"), res);
            if (conv != null) {
                store.list("chatConversations").remove(conv);
                res.json(new JSONObject());
            }
        });
        route("DELETE", "/api/v1/conversations/{id}/quit", (user, req, res) -> {
            JSONObject conv = member(user, req.path("id"), res);
            if (conv != null) {
                members(conv).remove(user.getString("userId"));
                res.json(new JSONObject());
            }
        });
        route("POST", "/api/v1/conversations/{id}/users", (user, req, res) -> {
            JSONObject conv = member(user, req.path("id"), res);
            if (conv == null) {
                return;
            }
            if (conv.getBooleanValue("onlyAdminInvite") && !user.getString("userId").equals(conv.getString("creatorId"))) {
                Sessions.kitError(res, 403, "只有群主可以邀请成员");
                return;
            }
            for (String id : ids(req.param("user_ids"))) {
                if (store.find("users", "userId", id) != null && !members(conv).contains(id)) {
                    members(conv).add(id);
                }
            }
            res.json(conversationJson(conv, user.getString("userId")));
        });
        route("DELETE", "/api/v1/conversations/{id}/users/{user}", (user, req, res) -> {
            JSONObject conv = admin(user, req.path("id"), res);
            if (conv != null) {
                members(conv).remove(req.path("user"));
                res.json(new JSONObject());
            }
        });
        route("PUT", "/api/v1/conversations/{id}/name", (user, req, res) -> {
            JSONObject conv = member(user, req.path("id"), res);
            if (conv == null) {
                return;
            }
            if (conv.getBooleanValue("onlyAdminChangeName") && !user.getString("userId").equals(conv.getString("creatorId"))) {
                Sessions.kitError(res, 403, "只有群主可以修改群名称");
                return;
            }
            conv.put("name", req.param("name"));
            res.json(new JSONObject());
        });
        for (String method : new String[]{"POST", "DELETE"}) {
            route(method, "/api/v1/conversations/{id}/close_friends/{user}", (user, req, res) -> {
                JSONObject conv = member(user, req.path("id"), res);
                if (conv != null) {
                    list(conv, "closeFriends").remove(req.path("user"));
                    if ("POST".equals(req.method())) {
                        list(conv, "closeFriends").add(req.path("user"));
                    }
                    res.json(new JSONObject());
                }
            });
            route(method, "/api/v1/conversations/{id}/contact", (user, req, res) -> {
                JSONObject conv = member(user, req.path("id"), res);
                if (conv != null) {
                    list(conv, "contactOf").remove(user.getString("userId"));
                    if ("POST".equals(req.method())) {
                        list(conv, "contactOf").add(user.getString("userId"));
                    }
                    res.json(new JSONObject());
                }
            });
        }
        route("PUT", "/api/v1/conversations/{id}/admin", (user, req, res) -> {
            JSONObject conv = admin(user, req.path("id"), res);
            if (conv != null && members(conv).contains(req.param("admin_id"))) {
                conv.put("creatorId", req.param("admin_id"));
                res.json(new JSONObject());
            } else if (conv != null) {
                Sessions.kitError(res, 400, "该用户不在群聊中");
            }
        });
        route("PUT", "/api/v1/conversations/{id}/settings", (user, req, res) -> {
            JSONObject conv = member(user, req.path("id"), res);
            if (conv == null) {
                return;
            }
            if (req.param("notify") != null) {
                list(conv, "muted").remove(user.getString("userId"));
                if ("false".equals(req.param("notify"))) {
                    list(conv, "muted").add(user.getString("userId"));
                }
            }
            if (req.param("only_admin_invite") != null) {
                conv.put("onlyAdminInvite", Boolean.parseBoolean(req.param("only_admin_invite")));
            }
            if (req.param("only_admin_change_name") != null) {
                conv.put("onlyAdminChangeName", Boolean.parseBoolean(req.param("only_admin_change_name")));
            }
            res.json(new JSONObject());
        });
        route("GET", "/api/v1/conversations/{id}/notice", (user, req, res) -> {
            JSONObject conv = member(user, req.path("id"), res);
            if (conv != null) {
                res.json(conv.getJSONObject("notice") == null ? new JSONObject() : conv.getJSONObject("notice"));
            }
        });
        route("POST", "/api/v1/conversations/{id}/notice", (user, req, res) -> {
            JSONObject conv = member(user, req.path("id"), res);
            if (conv == null) {
                return;
            }
            JSONObject notice = new JSONObject();
            notice.put("notice_id", store.nextId());
            notice.put("updated_at", Instant.now().toString());
            notice.put("body", req.param("body"));
            conv.put("notice", notice);
            JSONObject message = newMessage(user, conv);
            message.put("message_type", "text_message");
            message.put("body", req.param("body"));
            res.json(messageJson(send(message, conv), user.getString("userId")));
        });
        route("POST", "/api/v1/conversations/{id}/messages", (user, req, res) -> {
            JSONObject conv = member(user, req.path("id"), res);
            if (conv != null) {
                res.json(messageJson(post(user, conv, req), user.getString("userId")));
            }
        });
        route("POST", "/api/v1/conversations/{id}/messages/{message}/revoke", (user, req, res) -> {
            JSONObject conv = member(user, req.path("id"), res);
            JSONObject message = store.find("chatMessages", "id", req.path("message"));
            if (conv == null) {
                return;
            }
            String uid = user.getString("userId");
            if (message == null || !(uid.equals(message.getString("senderId")) || uid.equals(conv.getString("creatorId")))) {
                Sessions.kitError(res, 400, "无法撤回该消息");
                return;
            }
            message.put("message_type", "revoked_message");
            JSONObject revoke = new JSONObject();
            revoke.put("message_id", message.getIntValue("id"));
            revoke.put("conversation_id", conv.getIntValue("id"));
            revoke.put("network_id", conv.getIntValue("networkId"));
            revoke.put("revoker_id", Integer.parseInt(uid));
            JSONObject push = new JSONObject();
            push.put("type", "revoke_message");
            push.put("data", new JSONArray(Arrays.asList(revoke)));
            for (String member : members(conv)) {
                if (!member.equals(uid)) {
                    server.push(member, push);
                }
            }
            res.json(new JSONObject());
        });
        route("POST", "/api/v1/messages/favorite/current", (user, req, res) -> {
            JSONObject message = store.find("chatMessages", "id", req.param("message_id"));
            if (message == null) {
                Sessions.kitError(res, 404, "消息不存在");
            } else if (member(user, message.getString("conversationId"), res) != null) {
                JSONObject item = new JSONObject();
                item.put("id", Integer.parseInt(store.nextId()));
                item.put("userId", user.getString("userId"));
                item.put("message_id", message.getIntValue("id"));
                item.put("message_type", message.getString("message_type"));
                item.put("title", message.getString("body"));
                item.put("sender_id", message.getIntValue("senderId"));
                item.put("conversation_id", message.getString("conversationId"));
                item.put("created_at", Instant.now().toString());
                store.list("kitCollections").add(item);
                res.json(new JSONObject());
            }
        });
        route("GET", "/qr_conversation/get_qrcode", (user, req, res) -> {
            JSONObject conv = member(user, req.param("conversation_id"), res);
            if (conv != null) {
                String join = "http://" + req.header("Host") + "/qr_conversation/join?conversation_id=" + conv.getString("id");
                BitMatrix matrix = new QRCodeWriter().encode(join, BarcodeFormat.QR_CODE, 240, 240);
                BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
                for (int x = 0; x < matrix.getWidth(); x++) {
                    for (int y = 0; y < matrix.getHeight(); y++) {
                        image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "PNG", png);
                res.bytes(png.toByteArray(), "image/png");
            }
        });
        route("POST", "/api/v1/conversations/{id}/ocu_menus/{menu}/event", (user, req, res) -> {
            // the menus are those of a public account, in the user's conversation with it (KitContactsHandler)
            JSONObject ocu = store.find("kitOcuConversations", "id", req.path("id"));
            JSONObject conv = ocu != null && user.getString("userId").equals(ocu.getString("userId")) ? ocu : member(user, req.path("id"), res);
            if (conv != null) {
                JSONObject event = new JSONObject();
                event.put("userId", user.getString("userId"));
                event.put("conversationId", req.path("id"));
                event.put("menuId", req.path("menu"));
                store.list("chatOcuMenuEvents").add(event);
                res.json(new JSONObject());
            }
        });
        route("POST", "/api/v1/conversations/{id}/files/{file}/doc_view", (user, req, res) -> {
            JSONObject conv = member(user, req.path("id"), res);
            if (conv != null) {
                JSONObject reply = new JSONObject();
                reply.put("code", 0);
                reply.put("uri", "/doc_view/" + req.path("id") + "/" + req.path("file") + "?user_id=" + user.getString("userId"));
                res.json(reply);
            }
        });
    }

    /**
     * For tests only: the member sends a text message to the conversation, as the app's send does
     * (stored, then pushed to the other members); returns the stored message.
     */
    public static JSONObject say(BackendServer server, String conversationId, String senderId, String text) {
        return post(server, conversationId, senderId, "text_message", text, false);
    }

    /**
     * For tests only: a message of that type and body (text, or a JSON object for articles and
     * notifications) arrives in the conversation from the member, as a pop-up when popup is set.
     */
    public static JSONObject post(BackendServer server, String conversationId, String senderId, String type, Object body,
                                  boolean popup) {
        return post(server, conversationId, senderId, type, body, popup, null);
    }

    /** For tests only: as above, with a stored file ("kitFiles" id) as the message's attachment. */
    public static JSONObject post(BackendServer server, String conversationId, String senderId, String type, Object body,
                                  boolean popup, String fileId) {
        KitChatHandler handler = new KitChatHandler();
        handler.server = server;
        handler.store = server.store();
        JSONObject conv = handler.conversation(conversationId);
        JSONObject message = handler.newMessage(server.store().find("users", "userId", senderId), conv);
        message.put("message_type", type);
        message.put("body", body);
        message.put("popup", popup);
        message.put("file_id", fileId);
        return handler.send(message, conv);
    }

    /** For other handlers that send into conversations (the drive's forward to a chat). */
    static KitChatHandler of(BackendServer server) {
        KitChatHandler handler = new KitChatHandler();
        handler.server = server;
        handler.store = server.store();
        return handler;
    }

    private void route(String method, String path, Sessions.KitCall call) {
        Sessions.kitRoute(server, method, path, call);
    }

    private static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        for (String id : text == null ? new String[0] : text.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static int intParam(Request req, String name) {
        String value = req.param(name);
        return value == null || value.isEmpty() ? -1 : Integer.parseInt(value);
    }

    private static JSONArray list(JSONObject o, String key) {
        if (o.getJSONArray(key) == null) {
            o.put(key, new JSONArray());
        }
        return o.getJSONArray(key);
    }

    @SuppressWarnings("unchecked")
    private static List<String> members(JSONObject conv) {
        return (List<String>) (List<?>) list(conv, "userIds");
    }

    private static JSONArray readBy(JSONObject message) {
        return list(message, "readBy");
    }

    private static JSONObject marks(JSONObject conv) {
        if (conv.getJSONObject("readMarks") == null) {
            conv.put("readMarks", new JSONObject());
        }
        return conv.getJSONObject("readMarks");
    }

    private JSONObject conversation(String id) {
        return store.find("chatConversations", "id", id);
    }

    /** The conversation if the user is one of its members; else an error answer and null. */
    JSONObject member(JSONObject user, String id, Response res) {
        JSONObject conv = conversation(id);
        if (conv == null || !members(conv).contains(user.getString("userId"))) {
            Sessions.kitError(res, 404, "该会话不存在");
            return null;
        }
        return conv;
    }

    /** The conversation if the user created (administers) it; else an error answer and null. */
    private JSONObject admin(JSONObject user, String id, Response res) {
        JSONObject conv = member(user, id, res);
        if (conv != null && !user.getString("userId").equals(conv.getString("creatorId"))) {
            Sessions.kitError(res, 403, "只有群主可以执行此操作");
            return null;
        }
        return conv;
    }

    JSONObject single(String a, String b, boolean secret) {
        for (Object item : store.list("chatConversations")) {
            JSONObject conv = (JSONObject) item;
            if (!conv.getBooleanValue("multiUser") && conv.getBooleanValue("secret") == secret && members(conv).size() == 2
                    && members(conv).contains(a) && members(conv).contains(b)) {
                return conv;
            }
        }
        return null;
    }

    JSONObject create(JSONObject user, List<String> others, boolean multi, boolean secret) {
        JSONObject conv = new JSONObject();
        conv.put("id", store.nextId());
        conv.put("creatorId", user.getString("userId"));
        conv.put("multiUser", multi);
        conv.put("secret", secret);
        conv.put("networkId", SyncData.portals(store, user).get(0).getIntValue("emi_network_id"));
        JSONArray userIds = new JSONArray();
        userIds.add(user.getString("userId"));
        for (String id : others) {
            if (store.find("users", "userId", id) != null && !userIds.contains(id)) {
                userIds.add(id);
            }
        }
        conv.put("userIds", userIds);
        conv.put("updatedAt", Instant.now().toString());
        store.list("chatConversations").add(conv);
        return conv;
    }

    private JSONObject newMessage(JSONObject user, JSONObject conv) {
        JSONObject message = new JSONObject();
        message.put("id", store.nextId());
        message.put("conversationId", conv.getString("id"));
        message.put("senderId", user.getString("userId"));
        message.put("createdAt", Instant.now().toString());
        return message;
    }

    /** Stores the message the request sends to the conversation and hands it to the members. */
    private JSONObject post(JSONObject user, JSONObject conv, Request req) {
        JSONObject message = newMessage(user, conv);
        for (String field : MESSAGE_FIELDS) {
            message.put(field, req.param(field));
        }
        message.put("system", "true".equals(req.param("system")) ? "true" : "false");
        message.put("direct_to_user_id", req.param("direct_to_user_id"));
        message.put("is_secret_chat", req.param("is_secret_chat"));
        String attachment = req.param("attachment");
        if (attachment != null) {
            message.put("file_id", attachment.substring(attachment.indexOf(':') + 1));
            message.put("original_image", attachment.startsWith("original_image:"));
        }
        return send(message, conv);
    }

    private JSONObject send(JSONObject message, JSONObject conv) {
        store.list("chatMessages").add(message);
        deliver(message, conv);
        conv.put("updatedAt", message.getString("createdAt"));
        for (String member : members(conv)) {
            if (!member.equals(message.getString("senderId"))) {
                JSONObject push = new JSONObject();
                push.put("type", "private_message");
                push.put("data", messageJson(message, member));
                server.push(member, push);
            }
        }
        return message;
    }

    /** Gives the message the next sequence number of each member. */
    private void deliver(JSONObject message, JSONObject conv) {
        JSONObject seqs = new JSONObject();
        JSONObject counters = store.object("chatSeqs");
        synchronized (counters) {
            for (String member : members(conv)) {
                int seq = counters.getIntValue(member) + 1;
                counters.put(member, seq);
                seqs.put(member, seq);
            }
        }
        message.put("seqs", seqs);
    }

    /** The message as ConversationParser.parseMessage reads it, for that member. */
    JSONObject messageJson(JSONObject message, String viewer) {
        JSONObject conv = conversation(message.getString("conversationId"));
        JSONObject o = new JSONObject();
        o.put("id", message.getIntValue("id"));
        o.put("conversation_id", message.getIntValue("conversationId"));
        o.put("network_id", conv == null ? 0 : conv.getIntValue("networkId"));
        o.put("sender_id", message.getIntValue("senderId"));
        o.put("created_at", message.getString("createdAt"));
        for (String field : MESSAGE_FIELDS) {
            o.put(field, message.get(field));
        }
        o.put("message_type", message.getString("message_type") == null ? "text_message" : message.getString("message_type"));
        o.put("system", message.getString("system") == null ? "false" : message.getString("system"));
        o.put("direct_to_user_id", message.getString("direct_to_user_id"));
        o.put("is_secret_chat", conv != null && conv.getBooleanValue("secret") ? "true" : "false");
        o.put("original_image", message.getBooleanValue("original_image"));
        o.put("popup", message.getBooleanValue("popup"));
        if (message.getString("file_id") != null) {
            o.put("file_id", message.getIntValue("file_id"));
            JSONObject file = store.find("kitFiles", "id", message.getString("file_id"));
            if (file != null) {
                for (String key : new String[]{"name", "size", "content_type", "download_url", "thumbnail_url", "preview_url"}) {
                    o.put(key, file.get(key));
                }
            }
        }
        JSONObject seqs = message.getJSONObject("seqs");
        o.put("seq", seqs == null ? 0 : seqs.getIntValue(viewer));
        // the sender's own message is unread until every other member has read it
        o.put("unread", viewer.equals(message.getString("senderId"))
                ? conv != null && readBy(message).size() < members(conv).size() - 1 : !readBy(message).contains(viewer));
        return o;
    }

    /** The conversation as ConversationParser.parseConversation reads it, for that member. */
    JSONObject conversationJson(JSONObject conv, String viewer) {
        JSONObject o = new JSONObject();
        o.put("id", conv.getIntValue("id"));
        o.put("name", conv.getString("name"));
        StringBuilder names = new StringBuilder();
        JSONArray ids = new JSONArray();
        for (String member : members(conv)) {
            ids.add(Integer.parseInt(member));
            JSONObject person = store.find("users", "userId", member);
            if (person != null && (!member.equals(viewer) || conv.getBooleanValue("multiUser"))) {
                names.append(names.length() > 0 ? "," : "").append(person.getString("userName"));
            }
        }
        JSONObject userIds = new JSONObject();
        userIds.put("ids", ids);
        o.put("user_ids", userIds);
        o.put("default_name", names.toString());
        JSONArray vips = new JSONArray();
        for (Object id : list(conv, "closeFriends")) {
            vips.add(Integer.parseInt(String.valueOf(id)));
        }
        o.put("close_friends", vips);
        o.put("creator_id", conv.getIntValue("creatorId"));
        o.put("is_multi_user", String.valueOf(conv.getBooleanValue("multiUser")));
        o.put("is_secret_chat", conv.getBooleanValue("secret"));
        o.put("remind", String.valueOf(!list(conv, "muted").contains(viewer)));
        o.put("invite_confirm", String.valueOf(conv.getBooleanValue("onlyAdminInvite")));
        o.put("only_admin_change_name", String.valueOf(conv.getBooleanValue("onlyAdminChangeName")));
        o.put("network_id", conv.getIntValue("networkId"));
        o.put("type", "normal");
        o.put("category_id", conv.getString("categoryId"));
        o.put("updated_at", conv.getString("updatedAt"));
        o.put("message_order", "asc");
        JSONObject last = null;
        int unread = 0;
        int mark = marks(conv).getIntValue(viewer);
        for (Object item : store.list("chatMessages")) {
            JSONObject message = (JSONObject) item;
            if (conv.getString("id").equals(message.getString("conversationId"))) {
                last = message;
                if (message.getIntValue("id") > mark && !viewer.equals(message.getString("senderId"))) {
                    unread++;
                }
            }
        }
        o.put("last_message", last == null ? null : messageJson(last, viewer));
        JSONObject stats = new JSONObject();
        stats.put("unread_messages_count", unread);
        o.put("stats", stats);
        return o;
    }
}
