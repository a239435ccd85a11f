/*
 * Stand-in backend (see BackendServer): the endpoints of one area of the app.
 * Account: log in by SMS code, profile, pay password and its lock, feedback. No SMS is sent: a
 * code is kept in the state ("verifyCodes", or the customer's "forgetCode") and printed on standard
 * output; the login code is also handed back in the reply as the app reads it.
 * Customer record: customerId, mobileNum, nickName, balance ("50.00"), payPassword (md5 hex, ""
 * when unset), integral, sex, place, universityName, grade, dormitory, studentCard, lockTime (ms).
 */
package com.evdeza.server;

import static com.evdeza.server.BackendServer.text;

import java.net.URLDecoder;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AccountEndpoints {

    /** How long the pay password stays locked after three wrong tries. */
    static final long LOCK_MS = 30 * 60 * 1000L;

    private static final Random RANDOM = new Random();

    static void register(final BackendServer server) {
        server.on("/api/app/getCustomerBaseInfo", r -> {
            JsonObject c = customer(server, r.get("customerId"));
            if (c == null) {
                return BackendServer.Reply.of(r, "0", "用户不存在");
            }
            int coupon = 0;
            for (JsonElement e : server.list("luckyMoney")) {
                JsonObject m = e.getAsJsonObject();
                if (text(m, "customerId").equals(text(c, "customerId")) && text(m, "status").equals("0")) {
                    coupon++;
                }
            }
            JsonObject content = new JsonObject();
            content.addProperty("balance", text(c, "balance").isEmpty() ? "0.00" : text(c, "balance"));
            content.addProperty("integral", text(c, "integral").isEmpty() ? "0" : text(c, "integral"));
            content.addProperty("coupon", String.valueOf(coupon));
            content.addProperty("payPwdCheck", text(c, "payPassword").isEmpty() ? "0" : "1");
            return BackendServer.Reply.ok(r, content);
        });
        // Locks on the first call after the app counted three wrong tries; later calls tell the
        // time left, and "0" once it has passed (which lifts the lock).
        server.on("/api/app/lockPassword", r -> {
            JsonObject c = customer(server, r.get("customerId"));
            if (c == null) {
                return BackendServer.Reply.of(r, "0", "用户不存在");
            }
            long now = System.currentTimeMillis();
            if (!c.has("lockTime")) {
                c.addProperty("lockTime", now);
            }
            long left = c.get("lockTime").getAsLong() + LOCK_MS - now;
            if (left <= 0) {
                c.remove("lockTime");
                return BackendServer.Reply.ok(r, "0");
            }
            return BackendServer.Reply.ok(r, ((left + 59999) / 60000) + "分钟");
        });
        server.on("/api/app/sendVerifyCodeMessage", r -> {
            String mobile = r.get("mobileNum");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return BackendServer.Reply.of(r, "0", "手机号码不正确");
            }
            String code = code(mobile);
            JsonObject entry = new JsonObject();
            entry.addProperty("mobileNum", mobile);
            entry.addProperty("code", code);
            JsonArray codes = server.list("verifyCodes");
            remove(codes, "mobileNum", mobile);
            codes.add(entry);
            JsonObject c = server.find("customers", "mobileNum", mobile);
            JsonObject content = new JsonObject();
            content.addProperty("verifyCode", code);
            content.addProperty("nickName", c == null ? "" : text(c, "nickName"));
            return BackendServer.Reply.ok(r, content);
        });
        server.on("/api/app/registLoginCodeVerify", r -> {
            String mobile = r.get("mobileNum");
            JsonArray codes = server.list("verifyCodes");
            JsonObject sent = null;
            for (JsonElement e : codes) {
                if (text(e.getAsJsonObject(), "mobileNum").equals(mobile)) {
                    sent = e.getAsJsonObject();
                }
            }
            if (sent == null || !text(sent, "code").equals(r.get("verifyCode"))) {
                return BackendServer.Reply.of(r, "0", "验证码错误");
            }
            remove(codes, "mobileNum", mobile);
            JsonObject c = server.find("customers", "mobileNum", mobile);
            if (c == null) {
                long id = 1000;
                for (JsonElement e : server.list("customers")) {
                    id = Math.max(id, Long.parseLong(text(e.getAsJsonObject(), "customerId")));
                }
                c = new JsonObject();
                c.addProperty("customerId", String.valueOf(id + 1));
                c.addProperty("mobileNum", mobile);
                c.addProperty("nickName", "");
                c.addProperty("balance", "0.00");
                c.addProperty("payPassword", "");
                server.list("customers").add(c);
            }
            JsonObject content = new JsonObject();
            content.addProperty("customerId", text(c, "customerId"));
            return BackendServer.Reply.ok(r, content);
        });
        server.on("/api/app/getCustomerDetail", r -> {
            JsonObject c = customer(server, r.get("customerId"));
            if (c == null) {
                return BackendServer.Reply.of(r, "0", "用户不存在");
            }
            JsonObject content = new JsonObject();
            for (String name : new String[] {"customerId", "nickName", "mobileNum", "sex", "place", "universityName",
                    "grade", "dormitory", "studentCard"}) {
                content.addProperty(name, text(c, name));
            }
            content.addProperty("integral", text(c, "integral").isEmpty() ? "0" : text(c, "integral"));
            content.addProperty("isNewUser", text(c, "payPassword").isEmpty() ? "0" : "1");
            return BackendServer.Reply.ok(r, content);
        });
        server.on("/api/app/saveCustomerInfo", r -> {
            JsonObject c = customer(server, r.get("customerId"));
            if (c == null) {
                return BackendServer.Reply.of(r, "0", "用户不存在");
            }
            for (String name : new String[] {"nickName", "sex", "place", "universityName", "grade", "dormitory",
                    "studentCard"}) {
                if (r.get(name) != null) {
                    c.addProperty(name, URLDecoder.decode(r.get(name), "UTF-8"));
                }
            }
            return BackendServer.Reply.ok(r, "保存成功");
        });
        // newPassword "" sets oldPassword as the password; otherwise oldPassword must match.
        server.on("/api/app/updatePayPassword", r -> {
            JsonObject c = customer(server, r.get("customerId"));
            String oldPassword = r.get("oldPassword");
            String newPassword = r.get("newPassword");
            if (c == null) {
                return BackendServer.Reply.of(r, "0", "用户不存在");
            }
            if (oldPassword == null || oldPassword.isEmpty()) {
                return BackendServer.Reply.of(r, "0", "密码不能为空");
            }
            if (newPassword == null || newPassword.isEmpty()) {
                c.addProperty("payPassword", oldPassword);
                c.remove("lockTime");
                return BackendServer.Reply.ok(r, "设置成功");
            }
            if (!oldPassword.equalsIgnoreCase(text(c, "payPassword"))) {
                return BackendServer.Reply.of(r, "0", "原密码错误");
            }
            c.addProperty("payPassword", newPassword);
            return BackendServer.Reply.ok(r, "修改成功");
        });
        server.on("/api/app/forgetPasswordSendMessage", r -> {
            JsonObject c = customer(server, r.get("customerId"));
            if (c == null || !text(c, "mobileNum").equals(r.get("mobileNum"))) {
                return BackendServer.Reply.of(r, "0", "手机号码不匹配");
            }
            c.addProperty("forgetCode", code(text(c, "mobileNum")));
            return BackendServer.Reply.ok(r, "发送成功");
        });
        server.on("/api/app/verifyForgetPasswordSendCode", r -> {
            JsonObject c = customer(server, r.get("customerId"));
            if (c == null || !c.has("forgetCode") || !text(c, "forgetCode").equals(r.get("code"))) {
                return BackendServer.Reply.of(r, "0", "验证码错误");
            }
            c.remove("forgetCode");
            return BackendServer.Reply.ok(r, "验证成功");
        });
        server.on("/api/app/commitFeedBack", r -> {
            String mobile = r.get("mobileNum");
            String content = r.get("feedBackContent");
            if (mobile == null || content == null || URLDecoder.decode(content, "UTF-8").trim().isEmpty()) {
                return BackendServer.Reply.of(r, "0", "意见内容不能为空");
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("mobileNum", mobile);
            entry.addProperty("content", URLDecoder.decode(content, "UTF-8"));
            server.list("feedback").add(entry);
            return BackendServer.Reply.ok(r, "提交成功");
        });
    }

    static JsonObject customer(BackendServer server, String customerId) {
        return customerId == null ? null : server.find("customers", "customerId", customerId);
    }

    private static void remove(JsonArray array, String name, String value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (text(array.get(i).getAsJsonObject(), name).equals(value)) {
                array.remove(i);
            }
        }
    }


    private static String code(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }
}
