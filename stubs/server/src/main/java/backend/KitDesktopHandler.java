/*
 * Back-end stand-in, the chat kit's desktop login (paths of internal.core.MXInterface read by
 * ConversationService.kickOffDesktop and muteIfDesktopLogin): each user's state in "kitDesktop" (userId ->
 * pc_online, web_online, mute_if_desktop_login), which the kit's login answers as "online_status"
 * (KitAuthHandler). Kicking off signs the desktop and web clients out; the mute flag says whether the
 * phone stays quiet while they are signed in. Calls need the kit session's bearer token.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

public class KitDesktopHandler implements BackendServer.Handler {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        Sessions.kitRoute(server, "POST", "/api/v1/desktop/kick_off", (user, req, res) -> {
            JSONObject status = status(store, user.getString("userId"));
            status.put("pc_online", false);
            status.put("web_online", false);
            res.json(new JSONObject());
        });
        Sessions.kitRoute(server, "PUT", "/api/v1/desktop/mute", (user, req, res) -> {
            status(store, user.getString("userId")).put("mute_if_desktop_login", Boolean.parseBoolean(req.param("mute_if_desktop_login")));
            res.json(new JSONObject());
        });
    }

    /** The user's desktop state (made signed out and not muted when there is none). */
    public static JSONObject status(Store store, String userId) {
        synchronized (store) {
            JSONObject status = store.object("kitDesktop").getJSONObject(userId);
            if (status == null) {
                status = new JSONObject();
                status.put("pc_online", false);
                status.put("web_online", false);
                status.put("mute_if_desktop_login", false);
                store.object("kitDesktop").put(userId, status);
            }
            return status;
        }
    }
}
