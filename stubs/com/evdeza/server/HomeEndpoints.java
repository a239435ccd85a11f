/*
 * Stand-in backend (see BackendServer): the endpoints of one area of the app.
 * Home: the banner's ad pictures, the machines near a place (distance in metres from the given
 * coordinates, nearest first), the search for companies by name, the first-order discount, and
 * the placeholder pictures under /images/ (one solid colour each, made here).
 */
package com.evdeza.server;

import static com.evdeza.server.BackendServer.text;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class HomeEndpoints {

    /** Order states that do not count as a customer's order: waiting for payment, cancelled, closed. */
    private static final List<String> NOT_ORDERED = java.util.Arrays.asList("0", "2", "6");

    static void register(final BackendServer server) {
        server.on("/api/app/getAppAdPictures", r -> {
            String type = r.get("adPicType");
            List<JsonObject> ads = new ArrayList<JsonObject>();
            for (JsonElement e : server.list("ads")) {
                if (type == null || type.equals(text(e.getAsJsonObject(), "adPicType"))) {
                    ads.add(e.getAsJsonObject());
                }
            }
            Collections.sort(ads, Comparator.comparingInt(a -> Integer.parseInt(text(a, "picSortNum"))));
            JsonArray content = new JsonArray();
            for (JsonObject ad : ads) {
                content.add(ad);
            }
            return BackendServer.Reply.ok(r, content);
        });
        server.on("/api/app/getMachinesByGPSLocation", r -> {
            String companyId = r.get("companyId");
            double lon, lat;
            try {
                lon = Double.parseDouble(r.get("longitude"));
                lat = Double.parseDouble(r.get("latitude"));
            } catch (RuntimeException e) {
                return BackendServer.Reply.of(r, "0", "没有位置信息");
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : server.list("machines")) {
                JsonObject m = e.getAsJsonObject();
                if (companyId != null && !companyId.equals(text(m, "companyId"))) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("machineId", text(m, "machineId"));
                row.addProperty("deviceCode", text(m, "deviceCode"));
                row.addProperty("address", text(m, "address"));
                row.addProperty("machineIcon", text(m, "icon"));
                row.addProperty("grade", text(m, "grade"));
                row.addProperty("companyId", text(m, "companyId"));
                row.addProperty("companyName", text(server.find("companies", "companyId", text(m, "companyId")), "companyName"));
                row.addProperty("effectCapacity", String.valueOf(stock(server, text(m, "machineId"))));
                row.addProperty("monthSaleAmount", String.valueOf(sales(server, m)));
                row.addProperty("distance", String.valueOf(Math.round(metres(lat, lon,
                        Double.parseDouble(text(m, "latitude")), Double.parseDouble(text(m, "longitude"))))));
                rows.add(row);
            }
            Collections.sort(rows, Comparator.comparingLong(row -> Long.parseLong(text(row, "distance"))));
            JsonArray content = new JsonArray();
            for (JsonObject row : rows) {
                content.add(row);
            }
            return BackendServer.Reply.ok(r, content);
        });
        server.on("/api/app/getCompanyListByLocation", r -> {
            String name = r.get("locationName");
            JsonArray content = new JsonArray();
            for (JsonElement e : server.list("companies")) {
                JsonObject c = e.getAsJsonObject();
                if (name != null && !name.isEmpty() && text(c, "companyName").contains(name)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("companyId", text(c, "companyId"));
                    row.addProperty("companyName", text(c, "companyName"));
                    content.add(row);
                }
            }
            return content.size() == 0 ? BackendServer.Reply.of(r, "0", "没有找到相关地点")
                    : BackendServer.Reply.ok(r, content);
        });
        // discountSymbol: "0" the customer has ordered already (no first-order discount), "1" a
        // first order but the profile is not complete yet (the app asks to complete it), "2" a
        // first order with a complete profile: deductibleAmount comes off the order.
        server.on("/api/app/firstOrderDiscount", r -> {
            JsonObject c = AccountEndpoints.customer(server, r.get("customerId"));
            if (c == null) {
                return BackendServer.Reply.of(r, "0", "用户不存在");
            }
            String symbol = "2";
            for (String field : new String[] {"nickName", "sex", "place", "universityName", "grade", "dormitory", "studentCard"}) {
                if (text(c, field).isEmpty()) {
                    symbol = "1";
                }
            }
            int coupon = 0;
            for (JsonElement e : server.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (text(o, "customerId").equals(text(c, "customerId")) && !NOT_ORDERED.contains(text(o, "orderState"))) {
                    symbol = "0";
                }
            }
            for (JsonElement e : server.list("luckyMoney")) {
                JsonObject m = e.getAsJsonObject();
                if (text(m, "customerId").equals(text(c, "customerId")) && text(m, "status").equals("0")) {
                    coupon++;
                }
            }
            JsonObject content = new JsonObject();
            content.addProperty("discountSymbol", symbol);
            content.addProperty("deductibleAmount", symbol.equals("0") ? "0" : server.data.get("firstOrderDiscount").getAsString());
            content.addProperty("discountType", "0");
            content.addProperty("coupon", String.valueOf(coupon));
            return BackendServer.Reply.ok(r, content);
        });
        server.on("/images/", r -> {
            Color colour = Color.getHSBColor((r.path.hashCode() & 0xff) / 256f, 0.5f, 0.9f);
            BufferedImage image = r.path.contains("/ad") ? new BufferedImage(360, 150, BufferedImage.TYPE_INT_RGB)
                    : new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, colour.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return BackendServer.Reply.status(200, "image/png", png.toByteArray());
        });
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int stock(BackendServer server, String machineId) {
        int count = 0;
        for (JsonElement e : server.list("stock")) {
            if (machineId.equals(text(e.getAsJsonObject(), "machineId"))) {
                count += e.getAsJsonObject().get("count").getAsInt();
            }
        }
        return count;
    }

    /** The machine's orders that were paid (not waiting, cancelled or closed). */
    private static int sales(BackendServer server, JsonObject machine) {
        int count = 0;
        for (JsonElement e : server.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if ((text(o, "machineId").equals(text(machine, "machineId")) || text(o, "deviceCode").equals(text(machine, "deviceCode")))
                    && !NOT_ORDERED.contains(text(o, "orderState"))) {
                count++;
            }
        }
        return count;
    }



}
