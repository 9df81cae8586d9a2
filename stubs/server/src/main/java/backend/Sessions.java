/*
 * Back-end stand-in: the sessions it issues and their checks. Office sessions ("officeSessions":
 * accessToken, refreshToken, ssoToken, qkAccessToken) come from logincontroller/login; kit sessions
 * ("kitSessions": accessToken, refreshToken, mqttPassword) from the kit's OAuth2 login. Handlers of every
 * area find the calling user through these.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

public final class Sessions {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Sessions() {
    }

    /** A new random token, 32 hex digits. */
    public static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    /** The office session whose access token the request sends in its accessToken header, else null. */
    public static JSONObject officeSession(Store store, Request request) {
        return store.find("officeSessions", "accessToken", request.header("accessToken"));
    }

    /** The user of the office session of the request, else null. */
    public static JSONObject officeUser(Store store, Request request) {
        JSONObject session = officeSession(store, request);
        return session == null ? null : store.find("users", "userId", session.getString("userId"));
    }

    /** The user whose office login issued the QK token sent as "authorization: Bearer …", else null. */
    public static JSONObject qkUser(Store store, Request request) {
        JSONObject session = store.find("officeSessions", "qkAccessToken", bearer(request));
        return session == null ? null : store.find("users", "userId", session.getString("userId"));
    }

    /** The kit session whose access token the request sends as "Authorization: Bearer …", else null. */
    public static JSONObject kitSession(Store store, Request request) {
        return store.find("kitSessions", "accessToken", bearer(request));
    }

    /** The user of the kit session of the request, else null. */
    public static JSONObject kitUser(Store store, Request request) {
        JSONObject session = kitSession(store, request);
        return session == null ? null : store.find("users", "userId", session.getString("userId"));
    }

    private static String bearer(Request request) {
        String value = request.header("Authorization");
        return value != null && value.regionMatches(true, 0, "Bearer ", 0, 7) ? value.substring(7).trim() : null;
    }

    /** The office API's answer: {code, message, result}; code 200 is success, 401 a stale access token. */
    public static JSONObject officeReply(int code, String message, Object result) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("debugMsg", "");
        reply.put("result", result);
        return reply;
    }

    /** The office API's answer to a request without a valid access token. */
    public static JSONObject officeUnauthorized() {
        return officeReply(401, "accessToken 已失效", null);
    }

    /** The kit API's error: the status and {"errors":{"message":…}}. */
    public static void kitError(Response response, int status, String message) {
        JSONObject errors = new JSONObject();
        errors.put("message", message);
        JSONObject body = new JSONObject();
        body.put("errors", errors);
        response.status(status).json(body);
    }

    /** A kit endpoint's work, for the signed-in user of the request. */
    public interface KitCall {
        void handle(JSONObject user, Request req, Response res) throws Exception;
    }

    /** Serves a kit endpoint to a request with a valid kit token; others get 401. */
    public static void kitRoute(BackendServer server, String method, String path, KitCall call) {
        server.route(method, path, (req, res) -> {
            JSONObject user = kitUser(server.store(), req);
            if (user == null) {
                kitError(res, 401, "access_token 无效");
                return;
            }
            call.handle(user, req, res);
        });
    }
}
