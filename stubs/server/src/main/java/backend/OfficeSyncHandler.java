/*
 * Back-end stand-in, office (EMP) API: the data sync of service.BookService (getBaseSyncData) and
 * BigDataBookService (getBigSyncData). The body {userId, lastSyncTime, groupCorpId, corpId} is kept as
 * the session's last sync request; the answer's result is the URL of a zip of the whole data for the
 * session's user (SyncData), which DownLoaderTask fetches from files/{name} without a token.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

public class OfficeSyncHandler implements BackendServer.Handler {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/empapi/syncdatacontroller/getBaseSyncData", (req, res) -> sync(store, req, res, "base"));
        server.route("POST", "/empapi/syncdatacontroller/getBigSyncData", (req, res) -> sync(store, req, res, "big"));
        server.route("GET", "/empapi/syncdatacontroller/files/{name}", (req, res) -> {
            String zip = store.object("syncFiles").getString(req.path("name"));
            if (zip == null) {
                res.status(404).text("not found");
                return;
            }
            res.bytes(Base64.getDecoder().decode(zip), "application/zip");
        });
    }

    private static void sync(Store store, Request req, Response res, String kind) throws Exception {
        JSONObject session = Sessions.officeSession(store, req);
        JSONObject user = session == null ? null : store.find("users", "userId", session.getString("userId"));
        if (user == null) {
            res.json(Sessions.officeUnauthorized());
            return;
        }
        session.put(kind + "SyncRequest", req.json());
        String text = "base".equals(kind) ? SyncData.base(store, user) : SyncData.big(store, user);
        String name = kind + "-" + user.getString("userId") + "-" + Sessions.newToken() + ".zip";
        byte[] zip = SyncData.zip(kind + ".txt", text, user.getString("loginName"));
        store.object("syncFiles").put(name, Base64.getEncoder().encodeToString(zip));
        String url = "http://" + req.header("Host") + "/empapi/syncdatacontroller/files/" + name;
        res.json(Sessions.officeReply(200, "", url));
    }
}
