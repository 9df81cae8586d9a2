/*
 * Back-end stand-in, the chat kit's mail API (paths of internal.core.MXInterface, read by MXMailService):
 * the mail servers of a domain ("kitMailServers", by server_id, in the shape findProviderForDomain reads;
 * the mailbox and SMTP ports are those of this stand-in's GreenMail, as the seed leaves them out), and the
 * Exchange new-mail registrations of the user's mail accounts ("kitExchangeRegistrations": userId, email,
 * username, the password as the kit encrypted it, and the EMAIL_DISTRIBUTE_SIGN header). Calls need the kit
 * session's bearer token; an unknown domain is a 404, which the kit takes for manual settings.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

public class KitMailHandler implements BackendServer.Handler {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("GET", "/api/v1/mail/server_config/{domain}", (req, res) -> {
            if (Sessions.kitUser(store, req) == null) {
                Sessions.kitError(res, 401, "access_token 无效");
                return;
            }
            JSONObject config = store.find("kitMailServers", "server_id", req.path("domain"));
            if (config == null || server.mail() == null) {
                Sessions.kitError(res, 404, "没有该域名的邮箱服务器配置");
                return;
            }
            JSONObject body = (JSONObject) config.clone();
            body.put("mailbox_port", server.mail().imapPort());
            body.put("smtp_port", server.mail().smtpPort());
            res.json(body);
        });
        server.route("POST", "/api/v1/mail/exchange/register", (req, res) -> {
            JSONObject user = Sessions.kitUser(store, req);
            if (user == null) {
                Sessions.kitError(res, 401, "access_token 无效");
                return;
            }
            JSONObject registration = new JSONObject();
            registration.put("userId", user.getString("userId"));
            for (String key : new String[]{"email", "username", "password"}) {
                registration.put(key, req.param(key));
            }
            registration.put("sign", req.header("EMAIL_DISTRIBUTE_SIGN"));
            logout(store, user, registration.getString("email"));
            store.list("kitExchangeRegistrations").add(registration);
            res.json(ok());
        });
        server.route("POST", "/api/v1/mail/exchange/logout", (req, res) -> {
            JSONObject user = Sessions.kitUser(store, req);
            if (user == null) {
                Sessions.kitError(res, 401, "access_token 无效");
                return;
            }
            logout(store, user, req.param("email"));
            res.json(ok());
        });
    }

    /** Drops the user's registration of that email, or all of the user's without an email. */
    private static void logout(Store store, JSONObject user, String email) {
        synchronized (store) {
            store.list("kitExchangeRegistrations").removeIf(item -> user.getString("userId").equals(((JSONObject) item).getString("userId"))
                    && (email == null || email.isEmpty() || email.equals(((JSONObject) item).getString("email"))));
        }
    }

    private static JSONObject ok() {
        JSONObject body = new JSONObject();
        body.put("msg", "OK");
        return body;
    }
}
