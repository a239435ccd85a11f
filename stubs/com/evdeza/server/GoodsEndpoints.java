/*
 * Stand-in backend (see BackendServer): the endpoints of one area of the app.
 * Goods area: a machine's goods and stock, its company, and placing an order (stock is reserved,
 * the order waits for payment in "orders").
 */
package com.evdeza.server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class GoodsEndpoints {

    /** How long after the order the goods wait in the machine. */
    static final long TAKE_WINDOW_MS = 2 * 60 * 60 * 1000L;

    static void register(final BackendServer server) {
        server.on("/api/common/getSalingGoodsList", new BackendServer.Endpoint() {
            public BackendServer.Reply handle(BackendServer.Request r) {
                JsonObject machine = server.find("machines", "deviceCode", r.get("deviceCode"));
                if (machine == null) {
                    return BackendServer.Reply.of(r, "0", "没有这台机器");
                }
                String machineId = machine.get("machineId").getAsString();
                JsonArray goods = new JsonArray();
                for (JsonElement e : server.data.getAsJsonArray("stock")) {
                    JsonObject line = e.getAsJsonObject();
                    if (machineId.equals(line.get("machineId").getAsString())) {
                        JsonObject g = server.find("goods", "goodsId", line.get("goodsId").getAsString());
                        JsonObject model = new JsonObject();
                        model.addProperty("goodsId", g.get("goodsId").getAsString());
                        model.addProperty("goodsName", g.get("goodsName").getAsString());
                        model.addProperty("goodsPrice", g.get("price").getAsString());
                        model.addProperty("goodsImage", g.get("icon").getAsString());
                        model.addProperty("goodsCount", line.get("count").getAsString());
                        if (g.has("grade")) {
                            model.addProperty("goodsGrade", g.get("grade").getAsString());
                        }
                        goods.add(model);
                    }
                }
                long now = System.currentTimeMillis();
                JsonArray content = new JsonArray();
                content.add(one("takenEndTime", time(now + TAKE_WINDOW_MS)));
                content.add(one("takenStartTime", time(now)));
                content.add(goods);
                return BackendServer.Reply.ok(r, content);
            }
        });

        server.on("/api/app/getCompanyDetailByMachineId", new BackendServer.Endpoint() {
            public BackendServer.Reply handle(BackendServer.Request r) {
                JsonObject machine = server.find("machines", "machineId", r.get("machineId"));
                if (machine == null) {
                    return BackendServer.Reply.of(r, "0", "没有这台机器");
                }
                JsonObject company = server.find("companies", "companyId", machine.get("companyId").getAsString());
                JsonObject content = new JsonObject();
                content.addProperty("companyId", company.get("companyId").getAsString());
                content.addProperty("companyName", company.get("companyName").getAsString());
                content.addProperty("businessHours", company.get("businessHours").getAsString());
                content.addProperty("companyTel", company.get("companyTel").getAsString());
                content.addProperty("address", machine.get("address").getAsString());
                return BackendServer.Reply.ok(r, content);
            }
        });

        server.on("/api/common/commitOrder", new BackendServer.Endpoint() {
            public BackendServer.Reply handle(BackendServer.Request r) {
                return commitOrder(server, r);
            }
        });
    }

    /**
     * Checks the stock of every line (code "2" with the short goods and what is left), reserves
     * it, and stores the order waiting for payment; the first-order discount and the chosen red
     * packet are deducted. An order left with nothing to pay is paid at once (code "3").
     */
    static BackendServer.Reply commitOrder(BackendServer server, BackendServer.Request r) {
        JsonObject body = r.json();
        JsonObject machine = server.find("machines", "deviceCode", r.get("deviceCode"));
        JsonObject customer = server.find("customers", "customerId", r.get("customerId"));
        if (machine == null || customer == null) {
            return BackendServer.Reply.of(r, "0", machine == null ? "没有这台机器" : "请先登录");
        }
        if (!body.has("orderItemList") || body.getAsJsonArray("orderItemList").size() == 0) {
            return BackendServer.Reply.of(r, "0", "没有选择商品");
        }
        String machineId = machine.get("machineId").getAsString();
        JsonArray items = body.getAsJsonArray("orderItemList");
        JsonArray lack = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject line = stockLine(server.data, machineId, item.get("goodsId").getAsString());
            int left = line == null ? 0 : line.get("count").getAsInt();
            if (left < item.get("goodsNum").getAsInt()) {
                JsonObject short_ = new JsonObject();
                short_.addProperty("goodsId", item.get("goodsId").getAsString());
                short_.addProperty("usefulGoodsNum", String.valueOf(left));
                lack.add(short_);
            }
        }
        if (lack.size() > 0) {
            return BackendServer.Reply.of(r, "2", lack);
        }

        String customerId = customer.get("customerId").getAsString();
        JsonObject packet = null;
        String luckyMoneyId = r.get("luckyMoneyId");
        if (luckyMoneyId != null && !"0".equals(luckyMoneyId)) {
            packet = server.find("luckyMoney", "luckyMoneyId", luckyMoneyId);
            if (packet == null || !customerId.equals(packet.get("customerId").getAsString())
                    || !"0".equals(packet.get("status").getAsString())) {
                return BackendServer.Reply.of(r, "0", "红包不可用");
            }
        }

        BigDecimal total = BigDecimal.ZERO;
        int totalNum = 0;
        JsonArray itemList = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String goodsId = item.get("goodsId").getAsString();
            int count = item.get("goodsNum").getAsInt();
            JsonObject line = stockLine(server.data, machineId, goodsId);
            line.addProperty("count", line.get("count").getAsInt() - count);
            JsonObject goods = server.find("goods", "goodsId", goodsId);
            BigDecimal price = new BigDecimal(goods.get("price").getAsString());
            total = total.add(price.multiply(BigDecimal.valueOf(count)));
            totalNum += count;
            JsonObject row = new JsonObject();
            row.addProperty("goodsId", goodsId);
            row.addProperty("goodsName", goods.get("goodsName").getAsString());
            row.addProperty("price", money(price));
            row.addProperty("count", String.valueOf(count));
            itemList.add(row);
        }
        BigDecimal discount = amount(r.get("discountMoney"));
        BigDecimal lucky = packet == null ? BigDecimal.ZERO : new BigDecimal(packet.get("amount").getAsString());
        BigDecimal real = total.subtract(discount).subtract(lucky).max(BigDecimal.ZERO);

        long now = System.currentTimeMillis();
        JsonArray orders = server.data.getAsJsonArray("orders");
        String orderNum = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(now))
                + String.format(Locale.US, "%04d", orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("orderNum", orderNum);
        order.addProperty("customerId", customerId);
        order.addProperty("machineId", machineId);
        order.addProperty("deviceCode", machine.get("deviceCode").getAsString());
        order.addProperty("address", machine.get("address").getAsString());
        order.addProperty("machineIcon", machine.get("icon").getAsString());
        order.addProperty("orderState", real.signum() == 0 ? "1" : "0");
        order.addProperty("totalFee", money(total));
        order.addProperty("discountMoney", money(discount));
        order.addProperty("luckyMoney", money(lucky));
        order.addProperty("luckyMoneyId", packet == null ? "" : luckyMoneyId);
        order.addProperty("realMoney", money(real));
        order.addProperty("totalNum", String.valueOf(totalNum));
        order.addProperty("mobileNum", customer.get("mobileNum").getAsString());
        order.addProperty("placeOrderTime", time(now));
        order.addProperty("takenStartTime", orEmpty(r.get("takenStartTime")));
        order.addProperty("takenEndTime", orEmpty(r.get("takenEndTime")));
        order.add("itemList", itemList);
        orders.add(order);
        if (packet != null) {
            packet.addProperty("status", "1");
            packet.addProperty("orderNum", orderNum);
        }
        if (real.signum() == 0) {
            return BackendServer.Reply.of(r, "3", orderNum);
        }
        JsonObject content = new JsonObject();
        content.addProperty("orderNum", orderNum);
        content.addProperty("placeOrderTime", order.get("placeOrderTime").getAsString());
        return BackendServer.Reply.ok(r, content);
    }

    static JsonObject stockLine(JsonObject data, String machineId, String goodsId) {
        for (JsonElement e : data.getAsJsonArray("stock")) {
            JsonObject line = e.getAsJsonObject();
            if (machineId.equals(line.get("machineId").getAsString()) && goodsId.equals(line.get("goodsId").getAsString())) {
                return line;
            }
        }
        return null;
    }

    private static JsonObject one(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static BigDecimal amount(String value) {
        try {
            return new BigDecimal(value);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
