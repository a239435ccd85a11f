/*
 * Stand-in backend (see BackendServer): the endpoints of one area of the app.
 * The older flow (com.zalreza screens, under /machine-project): the machines, a machine's dishes,
 * placing an order (stock is checked and reserved), a phone number's orders, an order's detail,
 * cancelling an unpaid order (its stock goes back), and placeholder pictures. Its orders live in
 * "oldOrders", with that flow's states: 1 waiting for payment, 2 waiting to be taken, 3 taken,
 * 4 timed out, 5 cancelled. A machine's deviceId is its machineId, its mIcon its icon.
 */
package com.evdeza.server;

import static com.evdeza.server.BackendServer.text;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class OldFlowEndpoints {

    static void register(final BackendServer server) {
        server.on("/machine-project/api/machine/getDeviceList", r -> {
            JsonArray content = new JsonArray();
            for (JsonElement e : server.list("machines")) {
                JsonObject m = e.getAsJsonObject();
                int left = 0;
                for (JsonElement s : server.list("stock")) {
                    if (text(m, "machineId").equals(text(s.getAsJsonObject(), "machineId"))) {
                        left += s.getAsJsonObject().get("count").getAsInt();
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("deviceId", text(m, "machineId"));
                row.addProperty("mIcon", text(m, "icon"));
                row.addProperty("symbolicAddress", text(m, "address"));
                row.addProperty("buildingName", text(m, "address"));
                row.addProperty("floorName", "");
                row.addProperty("deviceCode", text(m, "deviceCode"));
                row.addProperty("capacity", text(m, "capacity"));
                row.addProperty("effectCapacity", String.valueOf(left));
                content.add(row);
            }
            return BackendServer.Reply.ok(r, content);
        });
        server.on("/machine-project/app/order/getDishList", r -> {
            JsonArray content = new JsonArray();
            int slot = 0;
            for (JsonElement e : server.list("stock")) {
                JsonObject s = e.getAsJsonObject();
                if (text(s, "machineId").equals(r.get("deviceId"))) {
                    JsonObject goods = find(server, "goods", "goodsId", text(s, "goodsId"));
                    JsonObject row = new JsonObject();
                    row.addProperty("image", text(goods, "icon"));
                    row.addProperty("goodsId", text(goods, "goodsId"));
                    row.addProperty("goodsName", text(goods, "goodsName"));
                    row.addProperty("price", text(goods, "price"));
                    row.addProperty("dishAreaNum", String.valueOf(++slot));
                    row.addProperty("dishEffectNum", text(s, "count"));
                    content.add(row);
                }
            }
            return BackendServer.Reply.ok(r, content);
        });
        server.on("/machine-project/app/order/confirmOrder", r -> confirmOrder(server, r));
        server.on("/machine-project/app/order/getUserOrderList", r -> {
            JsonArray content = new JsonArray();
            for (JsonElement e : server.list("oldOrders")) {
                JsonObject o = e.getAsJsonObject();
                if (text(o, "mobileNum").equals(r.get("mobileNum"))) {
                    JsonObject row = new JsonObject();
                    for (String field : new String[] {"deviceId", "orderNum", "placeOrderTime", "orderState", "totalNum", "totalFee"}) {
                        row.addProperty(field, text(o, field));
                    }
                    JsonObject m = find(server, "machines", "machineId", text(o, "deviceId"));
                    row.addProperty("mIcon", text(m, "icon"));
                    row.addProperty("deviceCode", text(m, "deviceCode"));
                    content.add(row);
                }
            }
            return BackendServer.Reply.ok(r, content);
        });
        server.on("/machine-project/app/order/getOrderDetail", r -> {
            JsonObject o = find(server, "oldOrders", "orderNum", r.get("orderNum"));
            if (o.size() == 0) {
                return BackendServer.Reply.of(r, "0", "订单不存在");
            }
            JsonObject content = o.deepCopy();
            JsonObject m = find(server, "machines", "machineId", text(o, "deviceId"));
            content.addProperty("mName", text(m, "deviceCode"));
            content.addProperty("address", text(m, "address"));
            return BackendServer.Reply.ok(r, content);
        });
        server.on("/machine-project/app/order/cancelAppOrder", r -> {
            JsonObject o = find(server, "oldOrders", "orderNum", r.get("orderNum"));
            if (!"1".equals(text(o, "orderState"))) {
                return BackendServer.Reply.of(r, "0", "订单不能取消");
            }
            o.addProperty("orderState", "5");
            for (JsonElement e : o.getAsJsonArray("itemList")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject line = GoodsEndpoints.stockLine(server.data, text(o, "deviceId"), text(item, "goodsId"));
                line.addProperty("count", line.get("count").getAsInt() + Integer.parseInt(text(item, "dishAreaNum")));
            }
            return BackendServer.Reply.ok(r, "订单已取消");
        });
        server.on("/machine-project/images/", r -> {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, 0xFFB0BEC5);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return BackendServer.Reply.status(200, "image/png", png.toByteArray());
        });
    }

    /**
     * Code "0" with the short dishes and what is left of each when the machine lacks any; else
     * the stock is reserved and the order waits for payment (code "1").
     */
    static BackendServer.Reply confirmOrder(BackendServer server, BackendServer.Request r) {
        JsonObject body = r.json();
        String deviceId = r.get("deviceId");
        String mobileNum = r.get("mobileNum");
        if (find(server, "machines", "machineId", deviceId).size() == 0 || mobileNum == null || mobileNum.isEmpty()
                || !body.has("orderList") || body.getAsJsonArray("orderList").size() == 0) {
            return BackendServer.Reply.of(r, "2", "订单信息不完整");
        }
        JsonArray items = body.getAsJsonArray("orderList");
        JsonArray lack = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject line = GoodsEndpoints.stockLine(server.data, deviceId, text(item, "goodsId"));
            int left = line == null ? 0 : line.get("count").getAsInt();
            if (left < Integer.parseInt(text(item, "goodsNum"))) {
                JsonObject row = new JsonObject();
                row.addProperty("goodsId", text(item, "goodsId"));
                row.addProperty("usefulGoodsNum", String.valueOf(left));
                lack.add(row);
            }
        }
        if (lack.size() > 0) {
            return BackendServer.Reply.of(r, "0", lack);
        }
        BigDecimal total = BigDecimal.ZERO;
        int totalNum = 0;
        JsonArray itemList = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            int count = Integer.parseInt(text(item, "goodsNum"));
            JsonObject line = GoodsEndpoints.stockLine(server.data, deviceId, text(item, "goodsId"));
            line.addProperty("count", line.get("count").getAsInt() - count);
            JsonObject goods = find(server, "goods", "goodsId", text(item, "goodsId"));
            BigDecimal price = new BigDecimal(text(goods, "price"));
            BigDecimal fee = price.multiply(BigDecimal.valueOf(count));
            total = total.add(fee);
            totalNum += count;
            JsonObject row = new JsonObject();
            row.addProperty("goodsId", text(goods, "goodsId"));
            row.addProperty("goodsName", text(goods, "goodsName"));
            row.addProperty("dishAreaNum", String.valueOf(count));
            row.addProperty("price", money(price));
            row.addProperty("itemFee", money(fee));
            itemList.add(row);
        }
        if (!server.data.has("oldOrders")) {
            server.data.add("oldOrders", new JsonArray());
        }
        Date now = new Date();
        JsonObject order = new JsonObject();
        order.addProperty("orderNum", new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA).format(now)
                + String.format(Locale.ENGLISH, "%06d", server.data.getAsJsonArray("oldOrders").size() + 1));
        order.addProperty("deviceId", deviceId);
        order.addProperty("mobileNum", mobileNum);
        order.addProperty("placeOrderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now));
        order.addProperty("endTime", r.get("endTime"));
        order.addProperty("orderState", "1");
        order.addProperty("totalNum", String.valueOf(totalNum));
        order.addProperty("totalFee", money(total));
        order.add("itemList", itemList);
        server.data.getAsJsonArray("oldOrders").add(order);
        JsonObject content = new JsonObject();
        content.addProperty("orderNum", text(order, "orderNum"));
        content.addProperty("placeOrderTime", text(order, "placeOrderTime"));
        content.addProperty("totalPrice", text(order, "totalFee"));
        return BackendServer.Reply.ok(r, content);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** A record, or an empty one when there is none. */
    private static JsonObject find(BackendServer server, String collection, String field, String value) {
        JsonObject o = server.find(collection, field, value);
        return o == null ? new JsonObject() : o;
    }


}
