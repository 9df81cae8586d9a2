/*
 * Back-end stand-in, the SCRM gateway under /scrm (client_scrm_gateway_host) for billing: WeChat pay
 * orders (qike.WXPayUtils, WXPayEntryActivity) and the company's membership order (qike.UserCenterActivity).
 * Calls carry the office login's QK token as "authorization: Bearer …" (HTTP 401 without it); answers are
 * {code: "200", message, data}. Nothing is ever paid here: an order stays "NOTPAY" and there is no
 * membership unless a test's own call sets it (setOrderStatus, setMembership).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

public class BillingHandler implements BackendServer.Handler {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "/scrm/api/aicustomers/pay/create-order/app", (req, res) -> {
            JSONObject user = Sessions.qkUser(store, req);
            if (user == null) {
                res.status(401).json(reply("401", "token 已失效", null));
                return;
            }
            JSONObject product = store.find("products", "productCode", req.json().getString("productCode"));
            if (product == null) {
                res.json(reply("500", "商品不存在", null));
                return;
            }
            JSONObject order = new JSONObject();
            order.put("outTradeNo", Sessions.newToken());
            order.put("productCode", product.getString("productCode"));
            order.put("userId", user.getString("userId"));
            order.put("status", "NOTPAY");
            store.list("payOrders").add(order);
            JSONObject data = new JSONObject();
            data.put("appId", store.object("wechatPay").getString("appId"));
            data.put("mchId", store.object("wechatPay").getString("mchId"));
            data.put("payResp", "prepay-" + order.getString("outTradeNo"));
            data.put("nonceStr", Sessions.newToken());
            data.put("timestamp", System.currentTimeMillis() / 1000);
            data.put("sign", Sessions.newToken());
            data.put("outTradeNo", order.getString("outTradeNo"));
            res.json(reply("200", "", data));
        });
        server.route("GET", "/scrm/api/aicustomers/pay/query-order", (req, res) -> {
            JSONObject user = Sessions.qkUser(store, req);
            if (user == null) {
                res.status(401).json(reply("401", "token 已失效", null));
                return;
            }
            JSONObject order = store.find("payOrders", "outTradeNo", req.param("outTradeNo"));
            if (order == null || !user.getString("userId").equals(order.getString("userId"))) {
                res.json(reply("404", "订单不存在", null));
                return;
            }
            JSONObject data = new JSONObject();
            data.put("outTradeNo", order.getString("outTradeNo"));
            data.put("status", order.getString("status"));
            res.json(reply("200", "", data));
        });
        server.route("GET", "/scrm/api/company/order/info", (req, res) -> {
            if (Sessions.qkUser(store, req) == null) {
                res.status(401).json(reply("401", "token 已失效", null));
                return;
            }
            JSONObject membership = store.find("memberships", "tenantId", req.header("uac_tenant_id"));
            res.json(membership == null ? reply("200", "没有有效的订单", null) : reply("200", "", membership));
        });
    }

    private static JSONObject reply(String code, String message, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    /** For tests only: sets the status of an order ("PAID" makes WXPayEntryActivity report success). */
    public static void setOrderStatus(Store store, String outTradeNo, String status) {
        store.find("payOrders", "outTradeNo", outTradeNo).put("status", status);
    }

    /** For tests only: gives a QK tenant a membership order up to orderEndTime (yyyy-MM-dd). */
    public static void setMembership(Store store, String tenantId, String companyName, int surplusDayNum, String orderEndTime) {
        JSONObject membership = new JSONObject();
        membership.put("tenantId", tenantId);
        membership.put("companyName", companyName);
        membership.put("surplusDayNum", surplusDayNum);
        membership.put("orderEndTime", orderEndTime);
        store.remove("memberships", "tenantId", tenantId);
        store.list("memberships").add(membership);
    }
}
