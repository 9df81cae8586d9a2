/*
 * Back-end stand-in, office (EMP) API under /empapi/: login by password or by the saved sso token,
 * logout, access-token refresh (the app's and the H5 plugin's) and the client version check. Answers
 * are {code, message, result} with HTTP 200; code 200 is success (GetFinalRefreshTokenAfterRequestValue's codes).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class OfficeLoginHandler implements BackendServer.Handler {
    /** The key with which the app's LoginActivity encodes the password (unit.DesUtil). */
    static final String PASSWORD_KEY = "YOUR_KEY";

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/empapi/logincontroller/login", (req, res) -> {
            JSONObject body = req.json();
            JSONObject user = store.find("users", "loginName", body.getString("loginName"));
            if (user == null || !desEncode(user.getString("password")).equals(body.getString("loginPassword"))) {
                res.json(Sessions.officeReply(500, "用户名或密码错误", null));
                return;
            }
            JSONObject session = new JSONObject();
            session.put("userId", user.getString("userId"));
            session.put("ssoToken", Sessions.newToken());
            session.put("qkAccessToken", Sessions.newToken());
            renew(session);
            store.list("officeSessions").add(session);
            res.json(Sessions.officeReply(200, "登录成功", loginResult(store, user, session)));
        });
        server.route("POST", "/empapi/logincontroller/userauth/tokenlogin/{ssoToken}", (req, res) -> {
            JSONObject session = store.find("officeSessions", "ssoToken", req.path("ssoToken"));
            JSONObject user = session == null ? null : store.find("users", "userId", session.getString("userId"));
            if (user == null || !user.getString("loginName").equals(req.json().getString("loginName"))) {
                res.json(Sessions.officeReply(402, "登录已失效，请重新登录", null));
                return;
            }
            renew(session);
            res.json(Sessions.officeReply(200, "登录成功", loginResult(store, user, session)));
        });
        server.route("POST", "/empapi/logincontroller/loginout", (req, res) -> {
            boolean removed = store.remove("officeSessions", "accessToken", req.header("accessToken"));
            res.json(removed ? Sessions.officeReply(200, "退出成功", null) : Sessions.officeUnauthorized());
        });
        BackendServer.Endpoint refresh = (req, res) -> {
            JSONObject session = store.find("officeSessions", "refreshToken", req.header("refreshToken"));
            if (session == null) {
                res.json(Sessions.officeReply(402, "refreshToken 已失效", null));
                return;
            }
            renew(session);
            JSONObject result = new JSONObject();
            result.put("accessToken", session.getString("accessToken"));
            result.put("refreshToken", session.getString("refreshToken"));
            res.json(Sessions.officeReply(200, "", result));
        };
        server.route("POST", "/empapi/accesstokencontroller/accesstoken", refresh);
        // the H5 plugin's refreshUserToken (HTMICordovaSuport): the same renewal
        server.route("POST", "/empapi/accesstokencontroller/refreshToken", refresh);
        server.route("POST", "/empapi/appclientversion/hasnewappversion", (req, res) -> {
            if (Sessions.officeUser(store, req) == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject body = req.json();
            JSONObject newest = null;
            for (Object item : store.list("appclient_version")) {
                JSONObject version = (JSONObject) item;
                if (String.valueOf(version.get("env_type")).equals(body.getString("envType"))
                        && version.getLongValue("version_no") > body.getLongValue("versionNo")
                        && (newest == null || version.getLongValue("version_no") > newest.getLongValue("version_no"))) {
                    newest = version;
                }
            }
            JSONObject info = null;
            if (newest != null) {
                info = new JSONObject();
                info.put("app_name", "client");
                info.put("version", newest.getString("version_name"));
                info.put("version_code", newest.getIntValue("version_no"));
                info.put("description", newest.getString("update_desc"));
                info.put("upgrade_url", newest.getString("download_url"));
                info.put("mandatoryUpgrade", newest.getIntValue("mustupdated") == 1);
                info.put("needUpgrade", true);
            }
            res.json(Sessions.officeReply(200, "", info));
        });
    }

    static void renew(JSONObject session) {
        session.put("accessToken", Sessions.newToken());
        session.put("refreshToken", Sessions.newToken());
    }

    /** LoginEntity.Result: the tokens, the user, its QK tenants and the portals it may enter. */
    static JSONObject loginResult(Store store, JSONObject user, JSONObject session) {
        JSONObject result = new JSONObject();
        result.put("accessToken", session.getString("accessToken"));
        result.put("refreshToken", session.getString("refreshToken"));
        result.put("ssoToken", session.getString("ssoToken"));
        result.put("QKAccessToken", session.getString("qkAccessToken"));
        result.put("loginName", user.getString("loginName"));
        result.put("userName", user.getString("userName"));
        result.put("userId", user.getString("userId"));
        result.put("groupCorpId", user.getString("groupCorpId"));
        result.put("isEMIUser", user.getIntValue("isEMIUser"));
        result.put("QKTenantList", user.getJSONArray("qkTenants"));
        result.put("cisAccountList", new JSONArray());
        JSONArray portals = new JSONArray();
        for (JSONObject portal : SyncData.portals(store, user)) {
            JSONObject pn = new JSONObject();
            pn.put("portalId", portal.getString("portal_id"));
            pn.put("portalName", portal.getString("portal_name"));
            pn.put("mxNetworkId", portal.getString("emi_network_id"));
            pn.put("mxAppid", portal.getString("mx_appid"));
            pn.put("networkName", portal.getString("network_name"));
            pn.put("networkCode", portal.getString("network_code"));
            portals.add(pn);
        }
        result.put("pnList", portals);
        return result;
    }

    /** The password as unit.DesUtil encodes it: DES/ECB/PKCS5Padding, Base64 without line breaks. */
    private static String desEncode(String password) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(PASSWORD_KEY.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }
}
