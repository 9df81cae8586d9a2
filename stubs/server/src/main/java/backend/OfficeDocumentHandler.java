/*
 * Back-end stand-in, office API: the document library (ui.document: fsdocnode/* under /empapi/) and the
 * notice list (ui.announcement.AnnouncementListActivity, gateway/flowClawController/transmit/
 * getNoticeListByCondition under /javaapi/). Folders are "documentNodes" {id, parentId ("0" at the top),
 * name, picPath, statusFlag (0 in use), groupCorpId}; documents are "documents" {nodeId, id, name,
 * filename, extname, filePath, updateBy, createTime}; notices are "notices" {appId, id, title, time, …}.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

public class OfficeDocumentHandler implements BackendServer.Handler {
    /** FsDocResultList.type of a folder and of a document (ui.document.data.DocumentBaseEntity). */
    private static final int FOLDER = 1;
    private static final int DOCUMENT = 2;

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/empapi/fsdocnode/getDocumentNodeTopLevel/{userId}", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            res.json(Sessions.officeReply(200, "", nodes(store, user, n -> "0".equals(n.getString("parentId")))));
        });
        server.route("POST", "/empapi/fsdocnode/screeningDocumentNode", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject body = req.json();
            List<String> ids = Arrays.asList(String.valueOf(body.getString("nodeIds")).split(","));
            String name = body.getString("name") == null ? "" : body.getString("name");
            res.json(Sessions.officeReply(200, "", nodes(store, user,
                    n -> ids.contains(n.getString("id")) && n.getString("name").contains(name))));
        });
        server.route("POST", "/empapi/fsdocnode/getSubNodeAndList", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject body = req.json();
            String parentId = body.getString("parentId");
            String name = body.getString("name") == null ? "" : body.getString("name");
            JSONArray list = new JSONArray();
            for (Object node : nodes(store, user, n -> n.getString("parentId").equals(parentId) && n.getString("name").contains(name))) {
                JSONObject row = new JSONObject();
                row.put("type", FOLDER);
                for (String key : new String[]{"id", "name", "picPath"}) {
                    row.put(key, ((JSONObject) node).get(key));
                }
                list.add(row);
            }
            for (Object item : store.list("documents")) {
                JSONObject doc = (JSONObject) item;
                if (doc.getString("nodeId").equals(parentId) && doc.getString("name").contains(name)) {
                    JSONObject row = (JSONObject) doc.clone();
                    row.put("type", DOCUMENT);
                    row.put("filePath", "http://" + req.header("Host") + doc.getString("filePath"));
                    list.add(row);
                }
            }
            JSONObject result = new JSONObject();
            result.put("fsDocList", list);
            res.json(Sessions.officeReply(200, "", result));
        });
        server.route("POST", "/javaapi/gateway/flowClawController/transmit/getNoticeListByCondition", (req, res) -> {
            if (Sessions.officeUser(store, req) == null) {
                res.json(Sessions.officeUnauthorized());
                return;
            }
            JSONObject body = req.json();
            String key = body.getString("titleKeyWord") == null ? "" : body.getString("titleKeyWord");
            JSONArray list = new JSONArray();
            for (Object item : store.list("notices")) {
                JSONObject notice = (JSONObject) item;
                if (notice.getString("appId").equals(body.getString("appId")) && notice.getString("title").contains(key)) {
                    list.add(notice);
                }
            }
            list.sort((a, b) -> ((JSONObject) b).getString("time").compareTo(((JSONObject) a).getString("time")));
            int from = Math.min(list.size(), body.getIntValue("recordStartIndex"));
            int to = Math.min(list.size(), body.getIntValue("recordEndIndex") + 1);
            JSONObject reply = new JSONObject();
            reply.put("code", 200);
            reply.put("msg", "");
            reply.put("result", new JSONArray(list.subList(from, Math.max(from, to))));
            res.json(reply);
        });
    }

    private interface NodeFilter {
        boolean accept(JSONObject node);
    }

    /** The folders in use of the user's group company that the filter accepts. */
    private static JSONArray nodes(Store store, JSONObject user, NodeFilter filter) {
        JSONArray nodes = new JSONArray();
        for (Object item : store.list("documentNodes")) {
            JSONObject node = (JSONObject) item;
            if (node.getIntValue("statusFlag") == 0 && user.getString("groupCorpId").equals(node.getString("groupCorpId"))
                    && filter.accept(node)) {
                nodes.add(node);
            }
        }
        return nodes;
    }
}
