/*
 * Stand-in backend (see BackendServer): the endpoints of one area of the app.
 * Balance: the recharge offers ("rechargeActivities": activityId, realMoney paid, totalMoney
 * credited; the bonus activityMoney is their difference), recharge orders ("rechargeOrders",
 * state "0" until a payment service tells it paid, which none here does), the customer's red
 * packets ("luckyMoney": status "0" unused, "1" used by an order) as the app shows them
 * (luckyMoneyStatus "0" usable, "1" ends within WILL_EXPIRE_DAYS, "2" used; ended ones are gone),
 * and the two instruction pages the app's WebViews load.
 */
package com.evdeza.server;

import static com.evdeza.server.BackendServer.text;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class BalanceEndpoints {

    static final int WILL_EXPIRE_DAYS = 3;

    static void register(final BackendServer server) {
        server.on("/api/app/getRechargeActivity", r -> {
            JsonArray offers = new JsonArray();
            for (JsonElement e : server.data.getAsJsonArray("rechargeActivities")) {
                JsonObject a = e.getAsJsonObject();
                BigDecimal real = new BigDecimal(text(a, "realMoney"));
                BigDecimal total = new BigDecimal(text(a, "totalMoney"));
                JsonObject offer = new JsonObject();
                offer.addProperty("activityId", text(a, "activityId"));
                offer.addProperty("realMoney", text(a, "realMoney"));
                offer.addProperty("totalMoney", text(a, "totalMoney"));
                offer.addProperty("activityMoney", total.subtract(real).stripTrailingZeros().toPlainString());
                offers.add(offer);
            }
            return BackendServer.Reply.ok(r, offers);
        });
        // payMode "1" Alipay, "2" WeChat; the order waits for that service to be paid.
        server.on("/api/app/commitRechargeOrder", r -> {
            JsonObject c = AccountEndpoints.customer(server, r.get("customerId"));
            JsonObject offer = null;
            for (JsonElement e : server.data.getAsJsonArray("rechargeActivities")) {
                if (text(e.getAsJsonObject(), "activityId").equals(r.get("activityId"))) {
                    offer = e.getAsJsonObject();
                }
            }
            String payMode = r.get("payMode");
            if (c == null || offer == null || !("1".equals(payMode) || "2".equals(payMode))) {
                return BackendServer.Reply.of(r, "0", "不能充值");
            }
            JsonArray orders = server.data.getAsJsonArray("rechargeOrders");
            String orderNum = "R" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                    + String.format(Locale.US, "%04d", orders.size() + 1);
            JsonObject order = new JsonObject();
            order.addProperty("orderNum", orderNum);
            order.addProperty("customerId", text(c, "customerId"));
            order.addProperty("activityId", text(offer, "activityId"));
            order.addProperty("money", text(offer, "realMoney"));
            order.addProperty("totalMoney", text(offer, "totalMoney"));
            order.addProperty("payMode", payMode);
            order.addProperty("state", "0");
            orders.add(order);
            JsonObject content = new JsonObject();
            content.addProperty("orderNum", orderNum);
            content.addProperty("money", text(offer, "realMoney"));
            content.addProperty("payPwdCheck", text(c, "payPassword").isEmpty() ? "0" : "1");
            return BackendServer.Reply.ok(r, content);
        });
        server.on("/api/app/getLuckyMoney", r -> {
            JsonObject c = AccountEndpoints.customer(server, r.get("customerId"));
            if (c == null) {
                return BackendServer.Reply.of(r, "0", "用户不存在");
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String today = day.format(new Date());
            String soon = day.format(new Date(System.currentTimeMillis() + WILL_EXPIRE_DAYS * 24L * 3600 * 1000));
            JsonArray packets = new JsonArray();
            for (JsonElement e : server.data.getAsJsonArray("luckyMoney")) {
                JsonObject m = e.getAsJsonObject();
                String end = text(m, "endTime");
                if (!text(m, "customerId").equals(text(c, "customerId")) || end.compareTo(today) < 0) {
                    continue;
                }
                JsonObject packet = new JsonObject();
                packet.addProperty("luckMoneyId", text(m, "luckyMoneyId"));
                packet.addProperty("luckyMoney", text(m, "amount"));
                packet.addProperty("validStartDate", text(m, "startTime"));
                packet.addProperty("validEndDate", end);
                packet.addProperty("luckyMoneyStatus", text(m, "status").equals("1") ? "2" : end.compareTo(soon) <= 0 ? "1" : "0");
                packets.add(packet);
            }
            return BackendServer.Reply.ok(r, packets);
        });
        server.on("/moblieHTML5/ss.html", r -> page("余额使用说明",
                "余额可通过微信或支付宝充值，部分充值金额另有赠送。",
                "下单时可用余额支付，需输入支付密码。"));
        server.on("/moblieHTML5/LuckyMoney/red.html", r -> page("红包使用说明",
                "下单时可选用一个红包抵扣订单金额。",
                "红包须在有效期内使用，用过的红包不能再用。"));
    }

    private static BackendServer.Reply page(String title, String... lines) throws Exception {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>");
        for (String line : lines) {
            html.append("<p>").append(line).append("</p>");
        }
        html.append("</body></html>");
        return BackendServer.Reply.status(200, "text/html; charset=utf-8", html.toString().getBytes("UTF-8"));
    }

}
