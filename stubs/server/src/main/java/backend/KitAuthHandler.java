/*
 * Back-end stand-in, the chat kit's API (paths of internal.core.MXInterface): OAuth2 login by password
 * and by refresh token, the user's identities, sign-out, device registration and the sync of
 * subscriptions, in the shapes WBUserService and MXHttpClient read. Errors are {"errors":{"message"}}
 * with status 400 (401 only for a stale access token: the kit then refreshes it). The licence part of
 * every answer refuses: all licensed modules false (unless a test granted them in "kitLicences"), no
 * video-chat connections. Each network's preferences (read receipts…) are the "kitNetworkPreferences" entry of its network_id,
 * else receipts off. An identity's joined domains are the "kitDomains" of its network with the user among the members.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KitAuthHandler implements BackendServer.Handler {
    private static final String[] LICENSED_MODULES = {"im", "red_envelope", "mxpp", "running_man", "cloud_drive",
            "work_circle", "file_preview", "tunnel", "mdm", "cafe", "video_chat", "appstore", "mail", "file_share"};

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/api/v1/oauth2/token", (req, res) -> {
            JSONObject session;
            JSONObject user;
            if ("refresh_token".equals(req.param("grant_type"))) {
                session = store.find("kitSessions", "refreshToken", req.param("refresh_token"));
                user = session == null ? null : store.find("users", "userId", session.getString("userId"));
                if (user == null) {
                    Sessions.kitError(res, 400, "refresh_token 无效，请重新登录");
                    return;
                }
            } else {
                user = store.find("users", "loginName", req.param("login_name"));
                if (user == null || !user.getString("password").equals(decrypt(req.param("nonce"), req.param("password")))) {
                    Sessions.kitError(res, 400, "用户名或密码错误");
                    return;
                }
                session = new JSONObject();
                session.put("userId", user.getString("userId"));
                session.put("deviceUuid", req.param("device_uuid"));
                session.put("mqttPassword", Sessions.newToken());
                session.put("refreshToken", Sessions.newToken());
                store.list("kitSessions").add(session);
            }
            // The refresh token stays: the kit refreshes once for each call that got a 401, in parallel.
            session.put("accessToken", Sessions.newToken());
            JSONObject body = identify(store, user);
            if ("true".equals(req.param("include_user"))) {
                body.put("user_info", body.clone());
            }
            body.put("access_token", session.getString("accessToken"));
            body.put("token_type", "bearer");
            body.put("expires_in", 7200);
            body.put("refresh_token", session.getString("refreshToken"));
            body.put("mqtt_password", session.getString("mqttPassword"));
            res.json(body);
        });
        server.route("GET", "/api/v1/users/identify", (req, res) -> {
            JSONObject user = Sessions.kitUser(store, req);
            if (user == null) {
                Sessions.kitError(res, 401, "access_token 无效");
                return;
            }
            res.json(identify(store, user));
        });
        server.route("GET", "/api/v1/ping", (req, res) -> {
            if (Sessions.kitUser(store, req) == null) {
                Sessions.kitError(res, 401, "access_token 无效");
                return;
            }
            res.json(new JSONObject());
        });
        server.route("DELETE", "/api/v1/devices/{uuid}/signout", (req, res) -> {
            JSONObject session = Sessions.kitSession(store, req);
            if (session == null) {
                Sessions.kitError(res, 401, "access_token 无效");
                return;
            }
            store.list("kitSessions").remove(session);
            store.remove("kitDevices", "device_uuid", req.path("uuid"));
            res.json(new JSONObject());
        });
        server.route("POST", "/api/v1/notifications/register", (req, res) -> {
            JSONObject session = Sessions.kitSession(store, req);
            if (session == null) {
                Sessions.kitError(res, 401, "access_token 无效");
                return;
            }
            JSONObject device = new JSONObject();
            device.put("userId", session.getString("userId"));
            for (String key : new String[]{"apn_token", "device_uuid", "device_sn", "device_os_version",
                    "device_fingerprint", "device_name", "client_version"}) {
                device.put(key, req.param(key));
            }
            store.remove("kitDevices", "device_uuid", device.getString("device_uuid"));
            store.list("kitDevices").add(device);
            res.json(new JSONObject());
        });
        server.route("GET", "/api/v1/sync/all_data", (req, res) -> {
            JSONObject user = Sessions.kitUser(store, req);
            if (user == null) {
                Sessions.kitError(res, 401, "access_token 无效");
                return;
            }
            JSONArray friends = new JSONArray();
            JSONArray friendIds = user.getJSONArray("closeFriends");
            for (Object id : friendIds == null ? new JSONArray() : friendIds) {
                JSONObject friend = store.find("users", "userId", id);
                if (friend != null) {
                    JSONObject contact = new JSONObject();
                    contact.put("type", "user");
                    contact.put("id", friend.getIntValue("userId"));
                    contact.put("account_id", friend.getIntValue("userId"));
                    contact.put("name", friend.getString("userName"));
                    contact.put("pinyin", friend.getString("pinyin"));
                    contact.put("cellvoice1", friend.getString("mobile"));
                    contact.put("workvoice", friend.getString("officePhone"));
                    contact.put("avatar_url", friend.getString("avatar"));
                    contact.put("dept_id", friend.getIntValue("deptId"));
                    friends.add(contact);
                }
            }
            JSONArray networks = new JSONArray();
            for (JSONObject portal : SyncData.portals(store, user)) {
                JSONObject subscriptions = new JSONObject();
                subscriptions.put("apps", byNetwork(store, "kitApps", portal));
                subscriptions.put("ocus", KitContactsHandler.followedOcus(store, user, portal));
                subscriptions.put("close_friends", friends);
                JSONObject network = new JSONObject();
                network.put("network_id", portal.getIntValue("emi_network_id"));
                network.put("subscriptions", subscriptions);
                networks.add(network);
            }
            res.json(networks);
        });
    }

    /** The account and its identity in each network of the user's portals, with settings and the (refused) licence. */
    private static JSONObject identify(Store store, JSONObject user) {
        JSONObject dept = store.find("departments", "deptId", user.getString("deptId"));
        JSONArray identities = new JSONArray();
        JSONArray preferences = new JSONArray();
        for (JSONObject portal : SyncData.portals(store, user)) {
            JSONArray preference = byNetwork(store, "kitNetworkPreferences", portal);
            if (preference.isEmpty()) {
                preference.add(new JSONObject().fluentPut("network_id", portal.getIntValue("emi_network_id"))
                        .fluentPut("message_receipt_enable", "false"));
            }
            preferences.addAll(preference);
            JSONObject identity = new JSONObject();
            identity.put("id", user.getIntValue("userId"));
            identity.put("name", user.getString("userName"));
            identity.put("nickname", user.getString("userName"));
            identity.put("type", "user");
            identity.put("network_id", portal.getIntValue("emi_network_id"));
            identity.put("network_name", portal.getString("network_name"));
            identity.put("network_unique_name", portal.getString("network_code"));
            identity.put("home_user", identities.isEmpty());
            identity.put("avatar_url", user.getString("avatar"));
            identity.put("cellvoice1", user.getString("mobile"));
            identity.put("dept_id", dept == null ? 0 : dept.getIntValue("deptId"));
            identity.put("dept_code", dept == null ? null : dept.getString("treeCode"));
            identity.put("dept_name", dept == null ? null : dept.getString("deptName"));
            identity.put("joined_groups", KitCommonHandler.joinedGroups(store, user));
            identity.put("joined_domains", KitAppsHandler.domains(store, d -> portal.getString("emi_network_id").equals(d.getString("network_id"))
                    && KitAppsHandler.ids(d, "members").contains(user.getString("userId"))));
            identities.add(identity);
        }
        JSONObject licensed = new JSONObject();
        // refused, but for the modules that a test's own call granted the user in "kitLicences" (userId -> modules)
        JSONArray granted = store.object("kitLicences").getJSONArray(user.getString("userId"));
        for (String module : LICENSED_MODULES) {
            licensed.put(module, granted != null && granted.contains(module));
        }
        JSONObject videoChat = new JSONObject();
        videoChat.put("video_chat_connections", 0);
        JSONObject licenseMeta = new JSONObject();
        licenseMeta.put("cidentifier", "");
        licenseMeta.put("video_chat", videoChat);
        JSONObject online = (JSONObject) KitDesktopHandler.status(store, user.getString("userId")).clone();
        JSONObject body = new JSONObject();
        body.put("account_id", user.getIntValue("userId"));
        body.put("login_name", user.getString("loginName"));
        body.put("email", user.getString("email"));
        body.put("push_client_id", user.getIntValue("userId"));
        body.put("push_channel_id", BackendServer.pushTopic(user.getString("userId")));
        body.put("users", identities);
        body.put("client_settings", store.object("kitClientSettings"));
        body.put("network_preferences", preferences);
        body.put("licensed_modules", licensed);
        body.put("license_meta", licenseMeta);
        body.put("tunnel_white_list", new JSONArray());
        body.put("online_status", online);
        return body;
    }

    private static JSONArray byNetwork(Store store, String name, JSONObject portal) {
        JSONArray items = new JSONArray();
        for (Object item : store.list(name)) {
            if (portal.getString("emi_network_id").equals(((JSONObject) item).getString("network_id"))) {
                items.add(item);
            }
        }
        return items;
    }

    /** The password as the kit's AESUtil encrypts it: AES/CBC/PKCS5Padding, key = the hex nonce's 16 bytes, zero IV, Base64. */
    static String decrypt(String nonce, String password) {
        try {
            byte[] key = new byte[nonce.length() / 2];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) Integer.parseInt(nonce.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return new String(cipher.doFinal(Base64.getDecoder().decode(password)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
