/*
 * Back-end stand-in, the chat kit's core API (paths of internal.core.MXInterface): the SMS login (picture
 * captcha, the code "sent" to the phone, its check), file upload in segments (HttpUploadConnection:
 * Content-Range and Session-ID, 201 per segment, 200 with the file when whole) and by tus (TusFileUploader:
 * pre_upload, the tus 1.0 creation/HEAD/PATCH of /files/tus, then uploaded), the download of stored files
 * and apps' SSO tokens. The code of an SMS or a captcha is only kept in "kitSmsCodes"/"kitCaptchas" (a
 * test reads it there, as a user reads the phone or the picture). Calls need the kit session's bearer
 * token (401 without it), except the ones made before login.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

public class KitCoreHandler implements BackendServer.Handler {
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("GET", "/api/v1/sms/graphic_code", (req, res) -> {
            JSONObject captcha = new JSONObject();
            captcha.put("hash", Sessions.newToken());
            captcha.put("code", digits(4));
            store.list("kitCaptchas").add(captcha);
            String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"80\" height=\"30\"><text x=\"8\" y=\"22\""
                    + " font-size=\"20\">" + captcha.getString("code") + "</text></svg>";
            JSONObject body = new JSONObject();
            body.put("hash", captcha.getString("hash"));
            body.put("image", "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(svg.getBytes(StandardCharsets.UTF_8)));
            res.json(body);
        });
        server.route("GET", "/api/v1/sms/request/{phone}", (req, res) -> {
            String hash = req.param("captcha_hash");
            if (hash != null) {
                JSONObject captcha = store.find("kitCaptchas", "hash", hash);
                store.remove("kitCaptchas", "hash", hash);
                if (captcha == null || !captcha.getString("code").equalsIgnoreCase(String.valueOf(req.param("captcha_code")))) {
                    Sessions.kitError(res, 400, "图形验证码错误");
                    return;
                }
            }
            if (store.find("users", "mobile", req.path("phone")) == null) {
                Sessions.kitError(res, 400, "手机号未注册");
                return;
            }
            store.remove("kitSmsCodes", "phone", req.path("phone"));
            JSONObject sms = new JSONObject();
            sms.put("phone", req.path("phone"));
            sms.put("code", digits(6));
            store.list("kitSmsCodes").add(sms);
            JSONObject body = new JSONObject();
            body.put("message", "验证码已发送");
            res.json(body);
        });
        server.route("POST", "/api/v1/sms/code_verify", (req, res) -> {
            String phone = req.param("cellvoice1");
            JSONObject sms = store.find("kitSmsCodes", "phone", phone);
            JSONObject user = store.find("users", "mobile", phone);
            if (sms == null || user == null
                    || !sms.getString("code").equals(KitAuthHandler.decrypt(req.param("nonce"), req.param("valid_code")))) {
                Sessions.kitError(res, 400, "验证码错误");
                return;
            }
            store.remove("kitSmsCodes", "phone", phone);
            JSONObject session = new JSONObject();
            session.put("userId", user.getString("userId"));
            session.put("mqttPassword", Sessions.newToken());
            session.put("accessToken", Sessions.newToken());
            session.put("refreshToken", Sessions.newToken());
            store.list("kitSessions").add(session);
            JSONObject body = new JSONObject();
            body.put("access_token", session.getString("accessToken"));
            body.put("token_type", "bearer");
            body.put("expires_in", 7200);
            body.put("refresh_token", session.getString("refreshToken"));
            body.put("mqtt_password", session.getString("mqttPassword"));
            res.json(body);
        });

        BackendServer.Endpoint segment = (req, res) -> {
            JSONObject user = Sessions.kitUser(store, req);
            if (user == null) {
                Sessions.kitError(res, 401, "access_token 无效");
                return;
            }
            String[] range = String.valueOf(req.header("Content-Range")).replaceFirst("^bytes ", "").split("[-/]");
            String key = user.getString("userId") + ":" + req.header("Session-ID");
            JSONObject upload = store.find("kitUploads", "key", key);
            if (upload == null) {
                upload = new JSONObject();
                upload.put("key", key);
                upload.put("data", new byte[0]);
                store.list("kitUploads").add(upload);
            }
            byte[] data = (byte[]) upload.get("data");
            if (range.length != 3 || Long.parseLong(range[0]) != data.length) {
                Sessions.kitError(res, 416, "分段不连续");
                return;
            }
            data = concat(data, req.bytes());
            upload.put("data", data);
            if (data.length < Long.parseLong(range[2])) {
                res.status(201);
                return;
            }
            store.remove("kitUploads", "key", key);
            String disposition = String.valueOf(req.header("Content-Disposition"));
            String name = disposition.replaceFirst("(?s).*filename=\"(.*)\".*", "$1");
            JSONObject file = newFile(store, java.net.URLDecoder.decode(name, "UTF-8"), user);
            file.put("content_type", req.header("Content-Type"));
            file.put("path", req.path());
            complete(file, data);
            res.json(list(file));
        };
        server.route("POST", "/api/v1/files/upload", segment);
        server.route("POST", "/api/v1/mobile/log_report", segment);

        server.route("POST", "/api/v1/files/pre_upload", (req, res) -> {
            JSONObject user = Sessions.kitUser(store, req);
            if (user == null) {
                Sessions.kitError(res, 401, "access_token 无效");
                return;
            }
            JSONObject file = newFile(store, req.param("file_name"), user);
            file.put("size", Long.parseLong(req.param("file_size")));
            file.put("file_pointer", Sessions.newToken());
            res.json(list(file));
        });
        // Creation here reads only Upload-Length, so an upload of deferred length cannot be
        // opened, and the request's Tus-Resumable version is never checked, unlike tus 1.0
        // servers, which answer an unsupported version with 412.
        server.route("POST", "/api/v1/files/tus", (req, res) -> {
            if (Sessions.kitUser(store, req) == null) {
                res.status(401);
                return;
            }
            JSONObject tus = new JSONObject();
            tus.put("uid", Sessions.newToken());
            tus.put("length", Long.parseLong(req.header("Upload-Length")));
            tus.put("metadata", req.header("Upload-Metadata"));
            tus.put("data", new byte[0]);
            store.list("kitTusUploads").add(tus);
            res.status(201).header("Tus-Resumable", "1.0.0").header("Location", "/api/v1/files/tus/" + tus.getString("uid"));
        });
        // The HEAD answer leaves out the Upload-Metadata stored at creation, unlike tus 1.0
        // servers with the creation extension, which send it back whenever the upload has
        // metadata; the 401 and 404 answers also carry no Tus-Resumable header, which tus 1.0 puts
        // on every response but OPTIONS.
        server.route("HEAD", "/api/v1/files/tus/{uid}", (req, res) -> {
            JSONObject tus = store.find("kitTusUploads", "uid", req.path("uid"));
            if (Sessions.kitUser(store, req) == null || tus == null) {
                res.status(Sessions.kitUser(store, req) == null ? 401 : 404);
                return;
            }
            res.header("Tus-Resumable", "1.0.0").header("Cache-Control", "no-store")
                    .header("Upload-Offset", String.valueOf(((byte[]) tus.get("data")).length))
                    .header("Upload-Length", tus.getString("length"));
        });
        BackendServer.Endpoint patch = (req, res) -> {
            JSONObject tus = store.find("kitTusUploads", "uid", req.path("uid"));
            if (Sessions.kitUser(store, req) == null || tus == null) {
                res.status(Sessions.kitUser(store, req) == null ? 401 : 404);
                return;
            }
            byte[] data = (byte[]) tus.get("data");
            // The body's Content-Type is not checked, unlike tus 1.0 servers, which answer a PATCH
            // whose body is not application/offset+octet-stream with 415; the 409 and 413 answers
            // below also go out without the Tus-Resumable header.
            if (!"PATCH".equals(req.method()) && !"PATCH".equals(req.header("X-HTTP-Method-Override"))
                    || Long.parseLong(req.header("Upload-Offset")) != data.length) {
                res.status(409);
                return;
            }
            data = concat(data, req.bytes());
            if (data.length > tus.getLongValue("length")) {
                res.status(413);
                return;
            }
            tus.put("data", data);
            res.status(204).header("Tus-Resumable", "1.0.0").header("Upload-Offset", String.valueOf(data.length));
        };
        server.route("PATCH", "/api/v1/files/tus/{uid}", patch);
        server.route("POST", "/api/v1/files/tus/{uid}", patch);
        server.route("POST", "/api/v1/files/uploaded", (req, res) -> {
            if (Sessions.kitUser(store, req) == null) {
                Sessions.kitError(res, 401, "access_token 无效");
                return;
            }
            JSONObject tus = store.find("kitTusUploads", "uid", req.param("uid"));
            JSONObject file = store.find("kitFiles", "file_pointer", req.param("file_pointer"));
            if (tus == null || file == null || ((byte[]) tus.get("data")).length != tus.getLongValue("length")) {
                Sessions.kitError(res, 400, "文件未上传完成");
                return;
            }
            store.remove("kitTusUploads", "uid", req.param("uid"));
            file.put("fingerprint", req.param("fingerprint"));
            complete(file, (byte[]) tus.get("data"));
            res.json(list(file));
        });
        server.route("GET", "/api/v1/files/{id}/download", (req, res) -> {
            JSONObject file = store.find("kitFiles", "id", req.path("id"));
            if (Sessions.kitUser(store, req) == null) {
                Sessions.kitError(res, 401, "access_token 无效");
            } else if (file == null || file.get("data") == null) {
                Sessions.kitError(res, 404, "文件不存在");
            } else {
                res.header("Content-Disposition", "attachment; filename=\"" + java.net.URLEncoder.encode(file.getString("name"), "UTF-8") + "\"");
                res.bytes((byte[]) file.get("data"), file.getString("content_type") == null
                        ? "application/octet-stream" : file.getString("content_type"));
            }
        });

        server.route("POST", "/api/v1/appstore/sso_token", (req, res) -> {
            JSONObject user = Sessions.kitUser(store, req);
            if (user == null) {
                Sessions.kitError(res, 401, "access_token 无效");
                return;
            }
            JSONObject token = new JSONObject();
            token.put("userId", user.getString("userId"));
            token.put("appId", req.param("app_id"));
            token.put("sso_token", Sessions.newToken());
            store.list("kitSsoTokens").add(token);
            JSONObject body = new JSONObject();
            body.put("sso_token", token.getString("sso_token"));
            res.json(body);
        });
    }

    private static String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** A stored file (without its bytes until complete), downloadable at its download_url. */
    private static JSONObject newFile(Store store, String name, JSONObject user) {
        JSONObject file = new JSONObject();
        String id = store.nextId();
        file.put("id", Integer.parseInt(id));
        file.put("name", name);
        file.put("creator_id", user.getIntValue("userId"));
        file.put("download_url", "/api/v1/files/" + id + "/download");
        store.list("kitFiles").add(file);
        return file;
    }

    private static void complete(JSONObject file, byte[] data) {
        file.put("data", data);
        file.put("size", data.length);
    }

    /** The file as the app reads it: a list of one, without the bytes. */
    private static JSONArray list(JSONObject file) {
        JSONObject shown = (JSONObject) file.clone();
        shown.remove("data");
        JSONArray list = new JSONArray();
        list.add(shown);
        return list;
    }
}
