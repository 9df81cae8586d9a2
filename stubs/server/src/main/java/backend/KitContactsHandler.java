/*
 * Back-end stand-in, the chat kit's contacts (paths of internal.core.MXInterface, read by ContactService,
 * ContactParser, WBUserService and ConversationService): the directory is the seed's "users" and
 * "departments" (ids as numbers; person and department items as ContactParser reads them), each
 * user's personal contacts ("kitPersonalContacts": userId, contactId), friend requests
 * ("kitFriendRequests": userId, contactId, confirmInfo), VIP contacts (the user's "closeFriends", as the
 * login sync sends them), profile edits and avatars (kept on the user), and the official accounts
 * ("kitOcuOwners": id, name, signature, category_id, category_name, network_id, ocu_info, subscribers; the kit's
 * login sync lists those the user follows) and each user's conversation
 * with one ("kitOcuConversations": id, userId, ocuOwnerId, updatedAt). Calls need the kit
 * session's bearer token.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class KitContactsHandler implements BackendServer.Handler {
    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        route("GET", "/api/v1/contacts/list", (user, req, res) -> res.json(items(level(req, null))));
        route("GET", "/api/v1/contacts/list_custom", (user, req, res) -> {
            List<String> codes = ids(req.param("specific_dept_codes"));
            if (req.param("q") != null) {
                res.json(items(search(req.param("q"), req.param("from_dept_id"), true, codes)));
            } else {
                res.json(items(level(req, codes)));
            }
        });
        route("GET", "/api/v1/contacts/search", (user, req, res) -> res.json(items(search(req.param("q"),
                req.param("from_dept_id"), "true".equals(req.param("include_departments")), null))));
        route("GET", "/api/v1/contacts/autocomplete", (user, req, res) -> {
            JSONObject group = req.param("g") == null ? null : store.find("kitGroups", "id", req.param("g"));
            String models = req.param("models");
            int limit = models != null && models.startsWith("user:") ? Integer.parseInt(models.substring(5)) : 50;
            int page = req.param("page") == null ? 1 : Integer.parseInt(req.param("page"));
            JSONArray list = new JSONArray();
            users().stream().filter(u -> group == null || group.getJSONArray("members").contains(u.getString("userId")))
                    .filter(u -> matches(u, req.param("q"))).skip((long) (page - 1) * limit).limit(limit)
                    .forEach(u -> list.add(person(u)));
            res.json(list);
        });
        route("GET", "/api/v1/contacts/all_users", (user, req, res) -> {
            String dept = req.param("dept_id");
            boolean sub = "true".equals(req.param("include_subdivision"));
            JSONArray list = new JSONArray();
            users().stream().filter(u -> dept.equals(u.getString("deptId")) || sub && under(u.getString("deptId"), dept))
                    .forEach(u -> list.add(person(u)));
            res.json(list);
        });
        route("GET", "/api/v1/contacts/all_depts", (user, req, res) ->
                res.json(depts().stream().map(this::department).collect(Collectors.toCollection(JSONArray::new))));
        route("GET", "/api/v1/contacts/{person}/personal_info/{viewer}", (user, req, res) -> {
            JSONObject person = store.find("users", "userId", req.path("person"));
            if (person == null) {
                Sessions.kitError(res, 404, "该用户不存在");
                return;
            }
            res.json(personalInfo(person, user));
        });
        for (String all : new String[]{"", "/all"}) {
            route("GET", "/api/v1/contacts/personal" + all, (user, req, res) ->
                    res.json(sync(personalIds(user), ids(req.param("user_ids")))));
        }
        route("POST", "/api/v1/contacts/personal/depts/{dept}", (user, req, res) -> {
            JSONArray added = new JSONArray();
            for (JSONObject u : users()) {
                if (req.path("dept").equals(u.getString("deptId")) && !u.getString("userId").equals(user.getString("userId"))) {
                    addPersonal(user, u.getString("userId"));
                    added.add(person(u));
                }
            }
            res.json(added);
        });
        route("POST", "/api/v1/contacts/personal/{id}", (user, req, res) -> {
            JSONObject other = store.find("users", "userId", req.path("id"));
            if (other == null) {
                Sessions.kitError(res, 404, "该用户不存在");
            } else if (req.param("confirm_info") != null) {
                JSONObject request = new JSONObject();
                request.put("userId", user.getString("userId"));
                request.put("contactId", req.path("id"));
                request.put("confirmInfo", req.param("confirm_info"));
                store.list("kitFriendRequests").add(request);
                res.json(new JSONObject());
            } else {
                addPersonal(user, req.path("id"));
                res.json(new JSONObject());
            }
        });
        route("DELETE", "/api/v1/contacts/personal/{id}", (user, req, res) -> {
            store.list("kitPersonalContacts").removeIf(o -> user.getString("userId").equals(((JSONObject) o).getString("userId"))
                    && req.path("id").equals(((JSONObject) o).getString("contactId")));
            res.json(new JSONObject());
        });
        route("GET", "/api/v1/contacts/vip", (user, req, res) -> res.json(sync(vips(user), ids(req.param("user_ids")))));
        route("POST", "/api/v1/contacts/vip/add", (user, req, res) -> {
            for (String id : ids(req.param("user_ids"))) {
                if (store.find("users", "userId", id) != null && !vips(user).contains(id)) {
                    vips(user).add(id);
                }
            }
            res.json(new JSONObject());
        });
        route("DELETE", "/api/v1/contacts/vip/{id}", (user, req, res) -> {
            vips(user).remove(req.path("id"));
            res.json(new JSONObject());
        });
        route("PUT", "/api/v1/users/{id}/account_info", (user, req, res) -> {
            if (!user.getString("userId").equals(req.path("id"))) {
                Sessions.kitError(res, 403, "只能修改自己的资料");
                return;
            }
            JSONObject edits = user.getJSONObject("kitProfile");
            if (edits == null) {
                edits = new JSONObject();
                user.put("kitProfile", edits);
            }
            for (String column : new String[]{"name", "title", "cellvoice1", "workvoice", "email", "signature"}) {
                if (req.param(column) != null) {
                    edits.put(column, req.param(column));
                }
            }
            res.json(new JSONObject());
        });
        route("POST", "/api/v1/users/avatar", (user, req, res) -> {
            String id = String.valueOf(req.param("uploaded_file_id")).replaceFirst("^.*:", "");
            if (store.find("kitFiles", "id", id) == null) {
                Sessions.kitError(res, 404, "文件不存在");
                return;
            }
            user.put("avatar", "/api/v1/files/" + id + "/download");
            JSONObject avatar = new JSONObject();
            avatar.put("normal_url", user.getString("avatar"));
            avatar.put("image_url", user.getString("avatar"));
            avatar.put("avatar_url", user.getString("avatar"));
            JSONArray body = new JSONArray();
            body.add(avatar);
            res.json(body);
        });

        route("GET", "/qr_add_friend/get_qrcode", (user, req, res) -> {
            BitMatrix matrix = new QRCodeWriter().encode(server.baseUrl() + "/qr_add_friend?user_id=" + user.getString("userId"),
                    BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            res.bytes(png.toByteArray(), "image/png");
        });

        route("GET", "/api/v1/ocus/owners", (user, req, res) -> res.json(ocus(user, req.param("category_id"), true)));
        route("GET", "/api/v1/ocus/unsubscribed", (user, req, res) -> res.json(ocus(user, req.param("category_id"), false)));
        route("GET", "/api/v1/ocus/owners/{id}", (user, req, res) -> {
            JSONObject ocu = store.find("kitOcuOwners", "id", req.path("id"));
            if (ocu == null) {
                Sessions.kitError(res, 404, "该公众号不存在");
            } else {
                res.json(ocuJson(ocu, user));
            }
        });
        route("GET", "/api/v1/ocus/{ocu}/owner", (user, req, res) -> {
            for (Object item : store.list("kitOcuOwners")) {
                JSONObject ocu = (JSONObject) item;
                if (req.path("ocu").equals(ocu.getJSONObject("ocu_info").getString("id"))) {
                    res.json(ocuJson(ocu, user));
                    return;
                }
            }
            Sessions.kitError(res, 404, "该公众号不存在");
        });
        route("POST", "/api/v1/ocus/owners/{id}/conversation", (user, req, res) -> {
            JSONObject ocu = store.find("kitOcuOwners", "id", req.path("id"));
            if (ocu == null) {
                Sessions.kitError(res, 404, "该公众号不存在");
                return;
            }
            JSONObject conv = null;
            for (Object item : store.list("kitOcuConversations")) {
                JSONObject c = (JSONObject) item;
                if (user.getString("userId").equals(c.getString("userId")) && req.path("id").equals(c.getString("ocuOwnerId"))) {
                    conv = c;
                }
            }
            if (conv == null) {
                conv = new JSONObject();
                conv.put("id", Integer.parseInt(store.nextId()));
                conv.put("userId", user.getString("userId"));
                conv.put("ocuOwnerId", req.path("id"));
                conv.put("updatedAt", java.time.OffsetDateTime.now().withNano(0).toString());
                store.list("kitOcuConversations").add(conv);
            }
            res.json(ocuConversationJson(conv, ocu, user));
        });
        for (String method : new String[]{"POST", "DELETE"}) {
            route(method, "/api/v1/ocus/owners/{id}/subscription", (user, req, res) -> {
                JSONObject ocu = store.find("kitOcuOwners", "id", req.path("id"));
                if (ocu == null) {
                    Sessions.kitError(res, 404, "该公众号不存在");
                    return;
                }
                JSONArray subscribers = ocu.getJSONArray("subscribers");
                subscribers.remove(user.getString("userId"));
                if ("POST".equals(method)) {
                    subscribers.add(user.getString("userId"));
                }
                res.json(new JSONObject());
            });
        }
    }

    /** One level of the directory (a department's sub-departments, then its people), paged by the cursors. */
    private List<JSONObject> level(Request req, List<String> codes) {
        String parent = req.param("parent_id");
        boolean allDept = "true".equals(req.param("all_dept"));
        int lastDept = intParam(req, "last_dept_id");
        int lastUser = intParam(req, "last_user_id");
        int limit = req.param("limit") == null ? 20 : Integer.parseInt(req.param("limit"));
        List<JSONObject> level = new ArrayList<>();
        if (lastUser < 0) {
            for (JSONObject dept : depts()) {
                boolean in = parent == null
                        ? codes == null ? "0".equals(dept.getString("parentId")) : codes.contains(dept.getString("treeCode"))
                        : allDept ? under(dept.getString("deptId"), parent) && !parent.equals(dept.getString("deptId"))
                        : parent.equals(dept.getString("parentId"));
                if (in && dept.getIntValue("deptId") > lastDept) {
                    level.add(department(dept));
                }
            }
        }
        if (parent != null && !"true".equals(req.param("only_dept"))) {
            for (JSONObject u : users()) {
                if (parent.equals(u.getString("deptId")) && u.getIntValue("userId") > lastUser) {
                    level.add(person(u));
                }
            }
        }
        return level.subList(0, Math.min(limit, level.size()));
    }

    /** The people (and departments) whose name, pinyin, login name or mobile holds the text, under a department if given. */
    private List<JSONObject> search(String q, String fromDept, boolean withDepts, List<String> codes) {
        List<JSONObject> found = new ArrayList<>();
        if (withDepts) {
            for (JSONObject dept : depts()) {
                if (q != null && (dept.getString("deptName").contains(q) || dept.getString("pinyin").contains(q))
                        && (fromDept == null || under(dept.getString("deptId"), fromDept)) && inCodes(dept, codes)) {
                    found.add(department(dept));
                }
            }
        }
        for (JSONObject u : users()) {
            JSONObject dept = store.find("departments", "deptId", u.getString("deptId"));
            if (matches(u, q) && (fromDept == null || under(u.getString("deptId"), fromDept)) && (dept == null || inCodes(dept, codes))) {
                found.add(person(u));
            }
        }
        return found.subList(0, Math.min(50, found.size()));
    }

    private static boolean inCodes(JSONObject dept, List<String> codes) {
        return codes == null || codes.isEmpty() || codes.stream().anyMatch(c -> dept.getString("treeCode").startsWith(c));
    }

    private static boolean matches(JSONObject u, String q) {
        return q == null || q.isEmpty() || u.getString("userName").contains(q) || u.getString("pinyin").contains(q.toLowerCase())
                || u.getString("loginName").contains(q) || u.getString("mobile").contains(q);
    }

    /** Whether the department is the other one or lies below it. */
    private boolean under(String deptId, String ancestor) {
        for (JSONObject dept = store.find("departments", "deptId", deptId); dept != null;
             dept = store.find("departments", "deptId", dept.getString("parentId"))) {
            if (ancestor.equals(dept.getString("deptId"))) {
                return true;
            }
        }
        return false;
    }

    /** The server's list of ids as the kit syncs it: the items, and in meta the ids the device holds that are gone. */
    private JSONObject sync(List<String> ids, List<String> local) {
        JSONArray items = new JSONArray();
        for (String id : ids) {
            JSONObject u = store.find("users", "userId", id);
            if (u != null) {
                items.add(person(u));
            }
        }
        JSONObject meta = new JSONObject();
        meta.put("deleted_ids", local.stream().filter(id -> !ids.contains(id)).collect(Collectors.toCollection(JSONArray::new)));
        JSONObject body = new JSONObject();
        body.put("items", items);
        body.put("meta", meta);
        return body;
    }

    private List<String> personalIds(JSONObject user) {
        return store.list("kitPersonalContacts").stream().map(o -> (JSONObject) o)
                .filter(c -> user.getString("userId").equals(c.getString("userId")))
                .map(c -> c.getString("contactId")).collect(Collectors.toList());
    }

    private void addPersonal(JSONObject user, String contactId) {
        if (!personalIds(user).contains(contactId)) {
            JSONObject contact = new JSONObject();
            contact.put("userId", user.getString("userId"));
            contact.put("contactId", contactId);
            store.list("kitPersonalContacts").add(contact);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> vips(JSONObject user) {
        if (user.getJSONArray("closeFriends") == null) {
            user.put("closeFriends", new JSONArray());
        }
        return (List<String>) (List<?>) user.getJSONArray("closeFriends");
    }

    private List<JSONObject> users() {
        return store.list("users").stream().map(o -> (JSONObject) o)
                .sorted(Comparator.comparingInt(u -> u.getIntValue("userId"))).collect(Collectors.toList());
    }

    private List<JSONObject> depts() {
        return store.list("departments").stream().map(o -> (JSONObject) o)
                .sorted(Comparator.comparingInt(d -> d.getIntValue("deptId"))).collect(Collectors.toList());
    }

    private JSONObject department(JSONObject dept) {
        JSONObject parent = store.find("departments", "deptId", dept.getString("parentId"));
        JSONObject json = new JSONObject();
        json.put("type", "department");
        json.put("id", dept.getIntValue("deptId"));
        json.put("short_name", dept.getString("shortName") == null ? dept.getString("deptName") : dept.getString("shortName"));
        json.put("full_name", dept.getString("deptName"));
        json.put("dept_code", dept.getString("treeCode"));
        json.put("parent_dept_id", dept.getIntValue("parentId"));
        json.put("parent_dept_code", parent == null ? null : parent.getString("treeCode"));
        return json;
    }

    /** A person as the contact lists show one, with the edits the user saved to the profile. */
    private JSONObject person(JSONObject u) {
        JSONObject dept = store.find("departments", "deptId", u.getString("deptId"));
        JSONObject json = new JSONObject();
        json.put("type", "user");
        json.put("id", u.getIntValue("userId"));
        json.put("account_id", u.getIntValue("userId"));
        json.put("name", u.getString("userName"));
        json.put("login_name", u.getString("loginName"));
        json.put("pinyin", u.getString("pinyin"));
        json.put("short_pinyin", u.getString("pinyin").substring(0, 1));
        json.put("avatar_url", u.getString("avatar"));
        json.put("cellvoice1", u.getString("mobile"));
        json.put("workvoice", u.getString("officePhone"));
        json.put("email", u.getString("email"));
        json.put("title", u.getString("title"));
        json.put("dept_id", u.getIntValue("deptId"));
        json.put("dept_name", dept == null ? null : dept.getString("deptName"));
        json.put("dept_code", dept == null ? null : dept.getString("treeCode"));
        json.put("permission", u.getIntValue("permission"));
        json.put("role_code", u.getIntValue("role_code"));
        if (u.getJSONObject("kitProfile") != null) {
            json.putAll(u.getJSONObject("kitProfile"));
        }
        return json;
    }

    /** A person's card: the details and the rows it shows (user_show); the viewer may edit the own ones. */
    private JSONObject personalInfo(JSONObject u, JSONObject viewer) {
        JSONObject json = person(u);
        boolean self = u.getString("userId").equals(viewer.getString("userId"));
        json.put("department", json.getString("dept_name"));
        json.put("nickname", json.getString("name"));
        json.put("actived", true);
        json.put("enable_actions", true);
        JSONArray shows = new JSONArray();
        String[][] rows = {{"avatar", "头像"}, {"qrcode", "二维码名片"}, {"name", "姓名"}, {"cellvoice1", "手机"}, {"workvoice", "办公电话"}, {"email", "邮箱"},
                {"dept_name", "部门"}, {"title", "职务"}};
        for (String[] row : rows) {
            JSONObject show = new JSONObject();
            show.put("column", row[0]);
            show.put("name", row[1]);
            show.put("value", json.getString(row[0]));
            show.put("dial", row[0].endsWith("voice1") || row[0].equals("workvoice"));
            show.put("revisable", self && !row[0].equals("dept_name") && !row[0].equals("qrcode"));
            shows.add(show);
        }
        json.put("user_show", shows);
        return json;
    }

    private JSONArray ocus(JSONObject user, String category, boolean subscribed) {
        JSONArray list = new JSONArray();
        for (Object item : store.list("kitOcuOwners")) {
            JSONObject ocu = (JSONObject) item;
            if (ocu.getJSONArray("subscribers").contains(user.getString("userId")) == subscribed
                    && (category == null || category.equals(ocu.getString("category_id")))) {
                list.add(ocuJson(ocu, user));
            }
        }
        return list;
    }

    /** The official accounts of the portal's network that the user follows, as the kit's login sync lists them. */
    static JSONArray followedOcus(Store store, JSONObject user, JSONObject portal) {
        JSONArray list = new JSONArray();
        for (Object item : store.list("kitOcuOwners")) {
            JSONObject ocu = (JSONObject) item;
            if (portal.getString("emi_network_id").equals(ocu.getString("network_id"))
                    && ocu.getJSONArray("subscribers").contains(user.getString("userId"))) {
                list.add(ocuJson(ocu, user));
            }
        }
        return list;
    }

    private static JSONObject ocuJson(JSONObject ocu, JSONObject user) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "name", "avatar_url", "signature", "ocu_info"}) {
            json.put(key, ocu.get(key));
        }
        JSONObject category = new JSONObject();
        category.put("id", ocu.getIntValue("category_id"));
        category.put("name", ocu.getString("category_name"));
        json.put("category", category);
        boolean following = ocu.getJSONArray("subscribers").contains(user.getString("userId"));
        json.put("following", following);
        json.put("followed_by_current", following);
        return json;
    }

    /** The user's conversation with an official account, in the shape ConversationParser reads. */
    private static JSONObject ocuConversationJson(JSONObject conv, JSONObject ocu, JSONObject user) {
        JSONObject json = new JSONObject();
        json.put("id", conv.getIntValue("id"));
        json.put("default_name", ocu.getString("name"));
        JSONObject userIds = new JSONObject();
        userIds.put("ids", new JSONArray(Arrays.asList(user.getIntValue("userId"), ocu.getIntValue("id"))));
        json.put("user_ids", userIds);
        json.put("is_multi_user", "false");
        json.put("remind", "true");
        json.put("type", "ocu");
        json.put("ocu_id", ocu.getJSONObject("ocu_info").getIntValue("id"));
        json.put("avatar_url", ocu.getString("avatar_url"));
        json.put("updated_at", conv.getString("updatedAt"));
        JSONObject stats = new JSONObject();
        stats.put("unread_messages_count", 0);
        json.put("stats", stats);
        return json;
    }

    private static JSONObject items(List<JSONObject> items) {
        JSONObject body = new JSONObject();
        body.put("items", new JSONArray(new ArrayList<>(items)));
        return body;
    }

    private static List<String> ids(String text) {
        return text == null || text.trim().isEmpty() ? new ArrayList<>()
                : Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    private static int intParam(Request req, String name) {
        String value = req.param(name);
        return value == null || value.isEmpty() ? -1 : Integer.parseInt(value);
    }

    private void route(String method, String path, Sessions.KitCall call) {
        Sessions.kitRoute(server, method, path, call);
    }
}
