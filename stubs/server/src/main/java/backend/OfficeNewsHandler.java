/*
 * Back-end stand-in, the news centre (client.cms.Manager.NewsManager) under /cmsapi/ on the office
 * server's address, and the article pages under /mobile/article/{id}.html. Channels are "newsChannels"
 * {id, title}, articles "news" {id, channelId, title, pubtime, author, content, picture}; a user's
 * channels are "newsSubscriptions" {userId, catId} in their order. The app sends state "1" for both
 * subscribing and cancelling, so saveuserchannels toggles the subscription. Articles with a picture
 * make the carousel.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OfficeNewsHandler implements BackendServer.Handler {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/cmsapi/findAllCat", (req, res) -> {
            JSONArray channels = new JSONArray();
            for (Object item : store.list("newsChannels")) {
                channels.add(new JSONObject().fluentPut("cid", ((JSONObject) item).get("id")).fluentPut("title", ((JSONObject) item).get("title")));
            }
            res.json(reply(store, req, channels));
        });
        server.route("POST", "/cmsapi/findSubscribe", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            JSONArray channels = new JSONArray();
            for (JSONObject subscription : subscriptions(store, user)) {
                channels.add(store.find("newsChannels", "id", subscription.getString("catId")));
            }
            res.json(reply(store, req, channels));
        });
        server.route("POST", "/cmsapi/saveuserchannels", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            String catId = req.json().getString("catId");
            if (user != null && store.find("newsChannels", "id", catId) != null) {
                JSONObject subscription = subscription(store, user, catId);
                if (subscription != null) {
                    store.list("newsSubscriptions").remove(subscription);
                } else {
                    store.list("newsSubscriptions").add(new JSONObject().fluentPut("userId", user.getString("userId")).fluentPut("catId", catId));
                }
            }
            res.json(reply(store, req, null));
        });
        server.route("POST", "/cmsapi/saveuserchannelsorder", (req, res) -> {
            JSONObject user = Sessions.officeUser(store, req);
            if (user != null) {
                for (String catId : req.json().getString("cids").split(",")) {
                    JSONObject subscription = subscription(store, user, catId);
                    if (subscription != null) {
                        store.list("newsSubscriptions").remove(subscription);
                        store.list("newsSubscriptions").add(subscription);
                    }
                }
            }
            res.json(reply(store, req, null));
        });
        server.route("POST", "/cmsapi/getchannelarticles", (req, res) -> {
            JSONObject body = req.json();
            List<JSONObject> rows = new ArrayList<>();
            for (Object item : store.list("news")) {
                if (((JSONObject) item).getString("channelId").equals(body.getString("catId"))) {
                    rows.add(summary((JSONObject) item));
                }
            }
            rows.sort((a, b) -> b.getString("pubtime").compareTo(a.getString("pubtime")));
            int size = body.getIntValue("pageSize");
            int from = Math.min((Math.max(1, body.getIntValue("pageNum")) - 1) * size, rows.size());
            JSONObject page = new JSONObject();
            page.put("total", rows.size());
            page.put("rows", new JSONArray(new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())))));
            res.json(reply(store, req, page));
        });
        server.route("POST", "/cmsapi/lbt", (req, res) -> {
            JSONArray banners = new JSONArray();
            for (Object item : store.list("news")) {
                JSONObject article = (JSONObject) item;
                if (article.getString("picture") != null && !article.getString("picture").isEmpty()) {
                    banners.add(new JSONObject().fluentPut("subpath", "http://" + req.header("Host") + article.getString("picture"))
                            .fluentPut("url", "http://" + req.header("Host") + "/mobile/article/" + article.getString("id") + ".html")
                            .fluentPut("title", article.getString("title")));
                }
            }
            res.json(reply(store, req, banners));
        });
        server.route("GET", "/mobile/article/{page}", (req, res) -> {
            JSONObject article = store.find("news", "id", req.path("page").replaceFirst("\\.html$", ""));
            if (article == null) {
                res.status(404).text("not found");
                return;
            }
            res.bytes(("<html><head><title>" + article.getString("title") + "</title></head><body><h1>" + article.getString("title")
                    + "</h1><p>" + article.getString("author") + " " + article.getString("pubtime") + "</p><p>"
                    + article.getString("content") + "</p></body></html>").getBytes(StandardCharsets.UTF_8),
                    "text/html; charset=utf-8");
        });
    }

    private static JSONObject summary(JSONObject article) {
        return new JSONObject().fluentPut("id", article.get("id")).fluentPut("title", article.get("title"))
                .fluentPut("pubtime", article.get("pubtime")).fluentPut("author", article.get("author"));
    }

    private static List<JSONObject> subscriptions(Store store, JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        for (Object item : store.list("newsSubscriptions")) {
            if (user != null && user.getString("userId").equals(((JSONObject) item).getString("userId"))) {
                list.add((JSONObject) item);
            }
        }
        return list;
    }

    private static JSONObject subscription(Store store, JSONObject user, String catId) {
        for (JSONObject subscription : subscriptions(store, user)) {
            if (subscription.getString("catId").equals(catId)) {
                return subscription;
            }
        }
        return null;
    }

    /** The office reply with the result, or the stale-token reply when the request has no session. */
    private static JSONObject reply(Store store, Request req, Object result) {
        return Sessions.officeUser(store, req) == null ? Sessions.officeUnauthorized() : Sessions.officeReply(200, "", result);
    }
}
