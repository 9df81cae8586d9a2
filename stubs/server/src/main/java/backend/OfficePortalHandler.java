/*
 * Back-end stand-in, office (EMP) API: the portal's home tiles (homepage.HomeGridListSysle,
 * tilecontroller/init/{portalId}) and the user's current portal theme (addressbook.InitWebView,
 * section/getUserCurrentPortalTheme). Tiles are the collection "tiles" (PageResult by portalId); themes
 * are "portalThemes" (Template by portalId, isDefault "1" for the portal's default), and a user's choice
 * is "userPortalThemes" {userId, portalId, themeId}.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class OfficePortalHandler implements BackendServer.Handler {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/empapi/tilecontroller/init/{portalId}", (req, res) -> {
            if (Sessions.officeUser(store, req) == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject tiles = store.find("tiles", "portalId", req.path("portalId"));
            res.json(tiles == null ? Sessions.officeReply(500, "门户不存在", null) : Sessions.officeReply(200, "", tiles));
        });
        server.route("POST", "/empapi/section/getUserCurrentPortalTheme", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            List<JSONObject> portals = SyncData.portals(store, user);
            JSONObject template = null;
            if (!portals.isEmpty()) {
                String portalId = portals.get(0).getString("portal_id");
                for (Object item : store.list("userPortalThemes")) {
                    JSONObject choice = (JSONObject) item;
                    if (user.getString("userId").equals(choice.getString("userId")) && portalId.equals(choice.getString("portalId"))) {
                        template = theme(store, portalId, "themeId", choice.getString("themeId"));
                    }
                }
                if (template == null) {
                    template = theme(store, portalId, "isDefault", "1");
                }
            }
            if (template == null) {
                res.json(Sessions.officeReply(500, "没有可用的门户模板", null));
                return;
            }
            template = (JSONObject) template.clone();
            template.put("url", "http://" + req.header("Host") + template.getString("url"));
            JSONObject result = new JSONObject();
            result.put("template", template);
            res.json(Sessions.officeReply(200, "", result));
        });
    }

    private static JSONObject theme(Store store, String portalId, String key, String value) {
        for (Object item : store.list("portalThemes")) {
            JSONObject theme = (JSONObject) item;
            if (portalId.equals(theme.getString("portalId")) && value.equals(theme.getString(key))) {
                return theme;
            }
        }
        return null;
    }
}
