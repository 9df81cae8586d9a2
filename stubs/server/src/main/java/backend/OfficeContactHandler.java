/*
 * Back-end stand-in, office Java API under /javaapi/: my profile (addressbook.PeopleMessageEditActivity
 * through request.RequestPeopleModel: restapi/orguser/update with the whole entity.OrgUser) and my
 * contacts (request.AddOrDeleteModel: orgusercontactcontroller/save|delete with entity.T_UserRelationship
 * {userId, cUserId}). Answers are {Result, Message {StatusCode, StatusMessage}, Status} (Status 1 is
 * success). Profile fields go to the user in "users" under the names the org sync writes them from;
 * contacts go to "org_user_contact", which the org sync hands back.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

public class OfficeContactHandler implements BackendServer.Handler {
    /** OrgUser field, then the field of "users" that SyncData writes that column from. */
    private static final String[][] FIELDS = {{"user_name", "userName"}, {"gender", "gender"}, {"mobile_phone", "mobile"},
            {"office_phone", "officePhone"}, {"email", "email"}, {"pic_path", "avatar"}, {"title", "title"}};

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/javaapi/restapi/orguser/update", (req, res) -> {
            JSONObject body = req.json();
            JSONObject user = store.find("users", "userId", body.getString("user_id"));
            if (user == null) {
                res.json(reply(0, "用户不存在"));
                return;
            }
            for (String[] field : FIELDS) {
                if (body.containsKey(field[0])) {
                    user.put(field[1], body.get(field[0]));
                }
            }
            res.json(reply(1, ""));
        });
        server.route("POST", "/javaapi/orgusercontactcontroller/save", (req, res) -> {
            JSONObject body = req.json();
            JSONObject user = store.find("users", "userId", body.getString("userId"));
            if (user == null || store.find("users", "userId", body.getString("cUserId")) == null) {
                res.json(reply(0, "用户不存在"));
                return;
            }
            remove(store, body);
            JSONObject contact = new JSONObject();
            contact.put("user_id", body.getLongValue("userId"));
            contact.put("contact_id", body.getLongValue("cUserId"));
            contact.put("group_corp_id", user.getLongValue("groupCorpId"));
            store.list("org_user_contact").add(contact);
            res.json(reply(1, ""));
        });
        server.route("POST", "/javaapi/orgusercontactcontroller/delete", (req, res) -> {
            JSONObject body = req.json();
            res.json(remove(store, body) ? reply(1, "") : reply(0, "不是常用联系人"));
        });
    }

    private static boolean remove(Store store, JSONObject body) {
        return store.list("org_user_contact").removeIf(o -> ((JSONObject) o).getString("user_id").equals(body.getString("userId"))
                && ((JSONObject) o).getString("contact_id").equals(body.getString("cUserId")));
    }

    private static JSONObject reply(int status, String message) {
        JSONObject statusMessage = new JSONObject();
        statusMessage.put("StatusCode", 200);
        statusMessage.put("StatusMessage", message);
        JSONObject reply = new JSONObject();
        reply.put("Result", "");
        reply.put("Message", statusMessage);
        reply.put("Status", status);
        return reply;
    }
}
