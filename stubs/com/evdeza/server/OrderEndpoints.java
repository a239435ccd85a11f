/*
 * Stand-in backend (see BackendServer): the endpoints of one area of the app.
 * Orders area: a customer's orders (made by GoodsEndpoints.commitOrder) counted and listed by
 * state, one order's detail, cancel (gives the reserved stock back), refund application, delete.
 * Order states: 0 waiting for payment, 1 paid and waiting to be taken, 2 cancelled, 3 taken and
 * waiting for evaluation, 4 not taken in time (refund possible), 5 refund in progress, 6 closed,
 * 7 finished, 8 refund failed, 9 refunded, 10 machine fault.
 */
package com.evdeza.server;

import static com.evdeza.server.BackendServer.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class OrderEndpoints {

    /** The states of the refund list (asked for as orderStatus "5"); the order tabs list the others. */
    static final List<String> REFUND_STATES = Arrays.asList("5", "8", "9", "10");

    /** Whether an order in the given state is listed for the asked orderStatus (none: all but refunds). */
    static boolean listed(String asked, String state) {
        if (asked == null || asked.isEmpty()) {
            return !REFUND_STATES.contains(state);
        }
        return "5".equals(asked) ? REFUND_STATES.contains(state) : asked.equals(state);
    }

    static void register(final BackendServer server) {
        server.on("/api/app/getOrderCountByStatus", r -> {
            List<JsonObject> orders = orders(server, r.get("customerId"));
            JsonObject content = new JsonObject();
            content.addProperty("orderAmountNum", String.valueOf(orders.size()));
            content.addProperty("readyPayCount", count(orders, "0"));
            content.addProperty("readyPickCount", count(orders, "1"));
            content.addProperty("readyCommentCount", count(orders, "3"));
            content.addProperty("readyDealCount", count(orders, "5"));
            return BackendServer.Reply.ok(r, content);
        });

        server.on("/api/app/getOrdersByStatus", r -> {
            JsonArray content = new JsonArray();
            for (JsonObject o : orders(server, r.get("customerId"))) {
                if (listed(r.get("orderStatus"), text(o, "orderState"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("orderNum", text(o, "orderNum"));
                    row.addProperty("orderStatus", text(o, "orderState"));
                    row.addProperty("machineIcon", text(o, "machineIcon"));
                    row.addProperty("address", text(o, "address"));
                    row.addProperty("orderDate", text(o, "placeOrderTime"));
                    row.addProperty("itemCount", text(o, "totalNum"));
                    row.addProperty("totalFee", text(o, "realMoney"));
                    row.addProperty("endDate", text(o, "takenEndTime"));
                    content.add(row);
                }
            }
            return content.size() == 0 ? BackendServer.Reply.of(r, "0", "暂无订单") : BackendServer.Reply.ok(r, content);
        });

        server.on("/api/app/getOrderDetail", r -> {
            JsonObject o = server.find("orders", "orderNum", r.get("orderNum"));
            if (o == null) {
                return BackendServer.Reply.of(r, "0", "没有这个订单");
            }
            JsonObject content = new JsonObject();
            for (String key : new String[] {"machineId", "deviceCode", "address", "orderNum", "orderState", "totalFee",
                    "discountMoney", "realMoney", "totalNum", "mobileNum", "placeOrderTime", "takenStartTime", "takenEndTime"}) {
                content.addProperty(key, text(o, key));
            }
            JsonArray items = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("itemList")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("goodsId", text(item, "goodsId"));
                row.addProperty("goodsName", text(item, "goodsName"));
                row.addProperty("dishAreaNum", text(item, "count"));
                row.addProperty("price", text(item, "price"));
                row.addProperty("itemFee", new java.math.BigDecimal(text(item, "price"))
                        .multiply(new java.math.BigDecimal(text(item, "count"))).setScale(2).toPlainString());
                items.add(row);
            }
            content.add("itemList", items);
            return BackendServer.Reply.ok(r, content);
        });

        // The customer's cancel and the end of the payment time both come here: only an order
        // waiting for payment is cancelled, and its goods go back to the machine's stock.
        server.on("/api/common/cancelOrder", r -> {
            JsonObject o = server.find("orders", "orderNum", r.get("orderNum"));
            if (o == null) {
                return BackendServer.Reply.of(r, "0", "没有这个订单");
            }
            if (!"0".equals(text(o, "orderState"))) {
                return BackendServer.Reply.ok(r, "CANCEL_FAILED");
            }
            o.addProperty("orderState", "2");
            for (JsonElement e : o.getAsJsonArray("itemList")) {
                JsonObject item = e.getAsJsonObject();
                for (JsonElement s : server.data.getAsJsonArray("stock")) {
                    JsonObject line = s.getAsJsonObject();
                    if (text(line, "machineId").equals(text(o, "machineId")) && text(line, "goodsId").equals(text(item, "goodsId"))) {
                        line.addProperty("count", line.get("count").getAsInt() + item.get("count").getAsInt());
                    }
                }
            }
            return BackendServer.Reply.ok(r, "CANCEL_SUCCESS");
        });

        // A refund can be asked for an order that was not taken in time (4); it is then in progress (5).
        server.on("/api/app/customerOrderRefundApply", r -> {
            JsonObject o = server.find("orders", "orderNum", r.get("orderNum"));
            if (o == null || !text(o, "customerId").equals(r.get("customerId")) || !"4".equals(text(o, "orderState"))) {
                return BackendServer.Reply.of(r, "0", "REFUND_APPLY_FAILED");
            }
            o.addProperty("orderState", "5");
            return BackendServer.Reply.ok(r, "REFUND_APPLY_SUCCESS");
        });

        server.on("/api/app/customerOrderDelete", r -> {
            List<String> numbers = new ArrayList<String>();
            JsonObject body = r.json();
            if (body.has("orderNumList")) {
                for (JsonElement e : body.getAsJsonArray("orderNumList")) {
                    numbers.add(text(e.getAsJsonObject(), "orderNum"));
                }
            }
            for (Iterator<JsonElement> it = server.data.getAsJsonArray("orders").iterator(); it.hasNext();) {
                JsonObject o = it.next().getAsJsonObject();
                if (text(o, "customerId").equals(r.get("customerId")) && numbers.contains(text(o, "orderNum"))) {
                    it.remove();
                }
            }
            return BackendServer.Reply.ok(r, "DELETE_SUCCESS");
        });
    }

    /** The customer's orders, newest first. */
    private static List<JsonObject> orders(BackendServer server, String customerId) {
        List<JsonObject> orders = new ArrayList<JsonObject>();
        for (JsonElement e : server.data.getAsJsonArray("orders")) {
            if (text(e.getAsJsonObject(), "customerId").equals(customerId)) {
                orders.add(0, e.getAsJsonObject());
            }
        }
        Collections.sort(orders, (a, b) -> text(b, "placeOrderTime").compareTo(text(a, "placeOrderTime")));
        return orders;
    }

    private static String count(List<JsonObject> orders, String state) {
        int n = 0;
        for (JsonObject o : orders) {
            n += state.equals(text(o, "orderState")) ? 1 : 0;
        }
        return String.valueOf(n);
    }

}
