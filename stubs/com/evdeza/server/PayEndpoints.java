/*
 * Stand-in backend (see BackendServer): the endpoints of one area of the app.
 * Pay: an order of "orders" (orderState "0" waits for payment) is paid from the customer's
 * balance with the md5 pay password, and becomes "1" (paid, waiting to be taken). A paid order of
 * at least LUCKY_FROM yuan wins a red packet (a new "luckyMoney" record), told once by
 * getLuckyMoneyFrame.
 */
package com.evdeza.server;

import static com.evdeza.server.BackendServer.text;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class PayEndpoints {

    /** The least paid amount that wins a red packet, and the packet's amount. */
    static final BigDecimal LUCKY_FROM = new BigDecimal("10.00");
    static final String LUCKY_AMOUNT = "2.00";

    static void register(final BackendServer server) {
        // "1" paid; "0" wrong pay password; "2" the order can't be paid or the balance is too small;
        // "3" the pay password is locked.
        server.on("/api/app/balancePay", r -> {
            JsonObject c = AccountEndpoints.customer(server, r.get("customerId"));
            JsonObject order = server.find("orders", "orderNum", r.get("orderNum"));
            if (c == null || order == null || !text(order, "customerId").equals(text(c, "customerId"))
                    || !text(order, "orderState").equals("0")) {
                return BackendServer.Reply.of(r, "2", "订单不能支付");
            }
            if (c.has("lockTime") && c.get("lockTime").getAsLong() + AccountEndpoints.LOCK_MS > System.currentTimeMillis()) {
                return BackendServer.Reply.of(r, "3", "支付密码已锁定");
            }
            if (text(c, "payPassword").isEmpty() || !text(c, "payPassword").equals(r.get("payPassword"))) {
                return BackendServer.Reply.of(r, "0", "支付密码错误");
            }
            BigDecimal balance = new BigDecimal(text(c, "balance").isEmpty() ? "0" : text(c, "balance"));
            BigDecimal due = new BigDecimal(text(order, "realMoney"));
            if (balance.compareTo(due) < 0) {
                return BackendServer.Reply.of(r, "2", "余额不足");
            }
            c.addProperty("balance", balance.subtract(due).setScale(2, RoundingMode.HALF_UP).toPlainString());
            order.addProperty("orderState", "1");
            JsonObject content = new JsonObject();
            content.addProperty("orderNum", text(order, "orderNum"));
            return BackendServer.Reply.ok(r, content);
        });
        server.on("/api/common/getOrderStatus", r -> {
            JsonObject order = server.find("orders", "orderNum", r.get("orderNum"));
            if (order == null) {
                return BackendServer.Reply.of(r, "0", "订单不存在");
            }
            return BackendServer.Reply.ok(r, text(order, "orderState"));
        });
        // The customer's latest paid order not yet looked at decides: validLuckyMoney "1" when it won.
        server.on("/api/app/getLuckyMoneyFrame", r -> {
            String customerId = r.get("customerId");
            JsonObject paid = null;
            for (JsonElement e : server.data.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (text(o, "customerId").equals(customerId) && text(o, "orderState").equals("1") && !o.has("luckyChecked")) {
                    paid = o;
                }
            }
            boolean won = paid != null && new BigDecimal(text(paid, "realMoney")).compareTo(LUCKY_FROM) >= 0;
            if (paid != null) {
                paid.addProperty("luckyChecked", won ? "1" : "0");
            }
            if (won) {
                JsonArray lucky = server.data.getAsJsonArray("luckyMoney");
                long now = System.currentTimeMillis();
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                JsonObject packet = new JsonObject();
                packet.addProperty("luckyMoneyId", String.valueOf(lucky.size() + 1));
                packet.addProperty("customerId", customerId);
                packet.addProperty("amount", LUCKY_AMOUNT);
                packet.addProperty("status", "0");
                packet.addProperty("startTime", day.format(new Date(now)));
                packet.addProperty("endTime", day.format(new Date(now + 30L * 24 * 3600 * 1000)));
                lucky.add(packet);
            }
            JsonObject content = new JsonObject();
            content.addProperty("validLuckyMoney", won ? "1" : "0");
            return BackendServer.Reply.ok(r, content);
        });
    }


}
