/*
 * Back-end stand-in, office (EMP) API: the function log under /empapi/logfunction/ (unit.NetWorkManager).
 * LogFunctionStart opens an entry of "functionLogs" and answers its functionLogId (the app sends it back
 * in later calls); LogFunctionFinish closes the entry it names; LogFunctionOnce stores a closed entry;
 * LogBehaviorAdd stores a "behaviorLogs" row. The calling user comes from the body (userId).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

public class OfficeLogHandler implements BackendServer.Handler {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/empapi/logfunction/LogFunctionStart", (req, res) -> {
            JSONObject log = req.json().getJSONObject("logfunction");
            if (log == null) {
                res.json(Sessions.officeReply(500, "缺少 logfunction", null));
                return;
            }
            log.put("functionLogId", Long.parseLong(store.nextId()));
            store.list("functionLogs").add(log);
            JSONObject result = new JSONObject();
            result.put("functionLogId", log.getLongValue("functionLogId"));
            res.json(Sessions.officeReply(200, "", result));
        });
        server.route("POST", "/empapi/logfunction/LogFunctionFinish", (req, res) -> {
            JSONObject finish = req.json();
            JSONObject log = store.find("functionLogs", "functionLogId", finish.getLong("functionLogId"));
            if (log == null) {
                store.list("functionLogs").add(finish);
            } else {
                log.putAll(finish);
            }
            res.json(Sessions.officeReply(200, "", null));
        });
        server.route("POST", "/empapi/logfunction/LogFunctionOnce", (req, res) -> {
            store.list("functionLogs").add(req.json());
            res.json(Sessions.officeReply(200, "", null));
        });
        server.route("POST", "/empapi/logfunction/LogBehaviorAdd", (req, res) -> {
            store.list("behaviorLogs").add(req.json());
            res.json(Sessions.officeReply(200, "", null));
        });
    }
}
