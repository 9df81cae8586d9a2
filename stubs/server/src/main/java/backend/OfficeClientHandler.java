/*
 * Back-end stand-in, office (EMP) API under /empapi/ for the app shell: login by phone and SMS code
 * (the codes it issues are kept in "smsCodes" {phone, code, bid}: the test reads them as the user reads
 * the SMS), the PC login confirmed by QR ("qrLogins"), the QK user of a chosen tenant (user/getInfo),
 * the password change, push receipts ("pushReceipts"), written feedback ("feedbacks" {userId, content}),
 * the portal templates (section/…, the choice in "userPortalThemes") and device safety: the safe config
 * ("deviceSafeConfigs" by groupCorpId, a user's own by userId), the bound devices ("deviceBinds"),
 * identity checks, bind applications ("deviceApplies") and their photos ("uploadedFiles").
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class OfficeClientHandler implements BackendServer.Handler {
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/empapi/userauth/getVerifyCodeBid", (req, res) -> {
            String phone = req.json().getString("phone");
            if (store.find("users", "mobile", phone) == null) {
                res.json(Sessions.officeReply(500, "该手机号未注册", null));
                return;
            }
            JSONObject sms = new JSONObject();
            sms.put("phone", phone);
            sms.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
            sms.put("bid", Sessions.newToken());
            store.remove("smsCodes", "phone", phone);
            store.list("smsCodes").add(sms);
            res.json(Sessions.officeReply(200, "验证码已发送", sms.getString("bid")));
        });
        server.route("POST", "/empapi/userauth/loginAppByVerifyCode", (req, res) -> {
            JSONObject body = req.json();
            JSONObject sms = store.find("smsCodes", "phone", body.getString("phone"));
            if (sms == null || !sms.getString("code").equals(body.getString("phoneVerifyCode"))) {
                res.json(Sessions.officeReply(500, "验证码错误或已失效", null));
                return;
            }
            store.remove("smsCodes", "phone", body.getString("phone"));
            JSONObject user = store.find("users", "mobile", body.getString("phone"));
            JSONObject session = new JSONObject();
            session.put("userId", user.getString("userId"));
            session.put("ssoToken", Sessions.newToken());
            session.put("qkAccessToken", Sessions.newToken());
            OfficeLoginHandler.renew(session);
            store.list("officeSessions").add(session);
            res.json(Sessions.officeReply(200, "登录成功", OfficeLoginHandler.loginResult(store, user, session)));
        });
        server.route("POST", "/empapi/userauth/two-bars/binding-token", (req, res) -> {
            JSONObject session = Sessions.officeSession(store, req);
            JSONObject body = req.json();
            if (session == null || !session.getString("ssoToken").equals(body.getString("token"))) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject login = new JSONObject();
            login.put("serialNo", body.getString("serialNo"));
            login.put("deviceNo", body.getString("deviceNo"));
            login.put("userId", session.getString("userId"));
            store.list("qrLogins").add(login);
            res.json(Sessions.officeReply(200, "授权成功", null));
        });
        server.route("POST", "/empapi/user/getInfo", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            JSONObject body = req.json();
            JSONObject tenant = null;
            for (Object item : user == null ? new JSONArray() : user.getJSONArray("qkTenants")) {
                if (((JSONObject) item).getString("tenantId").equals(body.getString("qk_TenantId"))) {
                    tenant = (JSONObject) item;
                }
            }
            if (tenant == null) {
                res.json(user == null ? Sessions.officeUnauthorized() : Sessions.officeReply(500, "不是该空间的成员", null));
                return;
            }
            JSONObject qkUser = new JSONObject();
            qkUser.put("uid", user.getString("userId"));
            qkUser.put("name", user.getString("userName"));
            qkUser.put("mobile", user.getString("mobile"));
            qkUser.put("avatar", user.getString("avatar"));
            qkUser.put("gender", user.getIntValue("gender"));
            qkUser.put("company", tenant.getString("name"));
            qkUser.put("corpId", tenant.getString("corpId"));
            qkUser.put("openScrm", store.find("memberships", "tenantId", tenant.getString("tenantId")) != null);
            qkUser.put("thirdApps", new JSONArray());
            qkUser.put("active", true);
            qkUser.put("enable", true);
            JSONObject result = new JSONObject();
            result.put("QKUser", qkUser);
            res.json(Sessions.officeReply(200, "", result));
        });
        server.route("POST", "/empapi/logincontroller/updatePassword", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            JSONObject body = req.json();
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            if (!user.getString("password").equals(desDecode(body.getString("oldPasswd")))) {
                res.json(Sessions.officeReply(500, "原密码错误", null));
                return;
            }
            user.put("password", desDecode(body.getString("newPasswd")));
            res.json(Sessions.officeReply(200, "密码修改成功", null));
        });
        server.route("POST", "/empapi/pushcontroller/receipt", (req, res) -> {
            store.list("pushReceipts").add(req.json());
            res.json(Sessions.officeReply(200, "", null));
        });
        server.route("POST", "/empapi/feedbackcontroller/save", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject feedback = new JSONObject();
            feedback.put("userId", user.getString("userId"));
            feedback.put("content", req.json().getString("content"));
            store.list("feedbacks").add(feedback);
            res.json(Sessions.officeReply(200, "提交成功", null));
        });
        registerTemplates(server, store);
        registerDeviceSafety(server, store);
    }

    private static void registerTemplates(BackendServer server, Store store) {
        server.route("POST", "/empapi/section/getPortalThemes", (req, res) -> {
            if (Sessions.officeUser(store, req) == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONArray themes = new JSONArray();
            for (Object item : store.list("portalThemes")) {
                JSONObject theme = (JSONObject) ((JSONObject) item).clone();
                if (theme.getString("portalId").equals(req.json().getString("portalId"))) {
                    theme.put("url", "http://" + req.header("Host") + theme.getString("url"));
                    themes.add(theme);
                }
            }
            res.json(Sessions.officeReply(200, "", themes));
        });
        server.route("POST", "/empapi/section/saveUserdefinePortalTheme", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            JSONObject body = req.json();
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            store.list("userPortalThemes").removeIf(o -> user.getString("userId").equals(((JSONObject) o).getString("userId"))
                    && body.getString("portalId").equals(((JSONObject) o).getString("portalId")));
            JSONObject choice = new JSONObject();
            choice.put("userId", user.getString("userId"));
            choice.put("portalId", body.getString("portalId"));
            choice.put("themeId", body.getString("themeId"));
            store.list("userPortalThemes").add(choice);
            res.json(Sessions.officeReply(200, "保存成功", null));
        });
    }

    private static void registerDeviceSafety(BackendServer server, Store store) {
        server.route("POST", "/empapi/dcsafeconfig/getDcSafeConfig", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            res.json(user == null ? Sessions.officeUnauthorized() : Sessions.officeReply(200, "", safeConfig(store, user)));
        });
        server.route("POST", "/empapi/dcsafeconfig/savedcsafeconfig", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject config = req.json();
            config.put("userId", user.getString("userId"));
            store.remove("deviceSafeConfigs", "userId", user.getString("userId"));
            store.list("deviceSafeConfigs").add(config);
            res.json(Sessions.officeReply(200, "保存成功", null));
        });
        server.route("POST", "/empapi/dcuserdevicebind/findList", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONArray devices = new JSONArray();
            for (Object item : store.list("deviceBinds")) {
                if (user.getString("userId").equals(((JSONObject) item).getString("userId"))) {
                    devices.add(item);
                }
            }
            JSONObject result = new JSONObject();
            result.put("dcUserDeviceBindList", devices);
            res.json(Sessions.officeReply(200, "", result));
        });
        server.route("POST", "/empapi/dcsafeconfig/userAuthentication/{loginName}/{password}", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null || !user.getString("loginName").equals(req.path("loginName"))) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            boolean right = md5(user.getString("password") + "ht1234").equals(req.path("password"));
            res.json(right ? Sessions.officeReply(200, "验证通过", null) : Sessions.officeReply(500, "密码错误", null));
        });
        server.route("POST", "/empapi/dcuserdevicebind/updatebindstatus", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            JSONObject body = req.json();
            JSONObject device = user == null ? null : device(store, user, body.getString("deviceSn"));
            if (device == null) {
                res.json(user == null ? Sessions.officeUnauthorized() : Sessions.officeReply(500, "设备不存在", null));
                return;
            }
            device.put("bindStatus", body.getIntValue("bindStatus"));
            res.json(Sessions.officeReply(200, "操作成功", null));
        });
        server.route("POST", "/empapi/dcdevicebindapply/saveandit", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject apply = req.json();
            apply.put("applyId", store.nextId());
            apply.put("auditStatus", "0");
            store.list("deviceApplies").add(apply);
            res.json(Sessions.officeReply(200, "申请已提交", apply.getString("applyId")));
        });
        server.route("POST", "/empapi/filecontroller/upload", (req, res) -> {
            if (Sessions.officeUser(store, req) == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            String id = store.nextId();
            store.object("uploadedFiles").put(id, Base64.getEncoder().encodeToString(req.bytes()));
            res.json(Sessions.officeReply(200, "", id));
        });
    }

    /** The user's own safe config, else the one of the user's group company. */
    private static JSONObject safeConfig(Store store, JSONObject user) {
        JSONObject own = store.find("deviceSafeConfigs", "userId", user.getString("userId"));
        for (Object item : store.list("deviceSafeConfigs")) {
            JSONObject config = (JSONObject) item;
            if (own == null && !config.containsKey("userId") && user.getString("groupCorpId").equals(config.getString("groupCorpId"))) {
                own = config;
            }
        }
        return own;
    }

    private static JSONObject device(Store store, JSONObject user, String deviceSn) {
        for (Object item : store.list("deviceBinds")) {
            JSONObject device = (JSONObject) item;
            if (user.getString("userId").equals(device.getString("userId")) && device.getString("deviceSn").equals(deviceSn)) {
                return device;
            }
        }
        return null;
    }

    /** The reverse of unit.DesUtil.encode with the login password key. */
    private static String desDecode(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(OfficeLoginHandler.PASSWORD_KEY.getBytes(StandardCharsets.UTF_8))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
