package com.dornero.server;

import com.dornero.server.PlatformServer.Answer;
import com.dornero.server.PlatformServer.Request;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The server stand-in's payment paths: a logged-in player's order (payment/order) and the Google
 * Play confirmation of a paid order (glepay). Tables: "orders" (order id -> the order's params
 * with id, player_id, state "created" or "paid", submit_time, "tries": its confirmations so far),
 * "consumer_secrets" (consumer key
 * -> secret, the games the platform knows), "glepay" ("busy" -> true makes each confirmation
 * answer the passing code E00000002, as when the game's server cannot be reached).
 */
final class PaymentRoutes {
    static void register(final PlatformServer server) {
        server.route("payment/order", r -> {
            Object player = LoginRoutes.playerId(server, r);
            float money;
            try {
                money = Float.parseFloat(r.param("money"));
            } catch (RuntimeException e) {
                money = 0;
            }
            if (player == null) {
                return Answer.error(401, 401, "invalid token");
            } else if (!(money > 0) || r.param("paymethod") == null) {
                return Answer.error(400, 400, "paymethod and a money above 0 are required");
            }
            Map<String, Object> orders = server.table("orders");
            Map<String, Object> order = new HashMap<String, Object>(r.params);
            synchronized (orders) {
                order.put("id", String.valueOf(20000001 + orders.size()));
                orders.put((String) order.get("id"), order);
            }
            order.put("player_id", player);
            order.put("state", "created");
            order.put("submit_time", String.valueOf(System.currentTimeMillis() / 1000));
            Map<String, Object> payment = new HashMap<String, Object>();
            for (String key : new String[] { "id", "paymethod", "submit_time" }) {
                payment.put(key, order.get(key));
            }
            payment.put("paymentstate", order.get("state"));
            payment.put("product", Collections.singletonMap("description", order.get("product_name")));
            return Answer.ok(payment);
        });
        server.route("glepay", r -> confirm(server, r));
    }

    /** "success" once the signed purchase matches a Google Play order; else a JSON code. */
    @SuppressWarnings("unchecked")
    private static synchronized Answer confirm(PlatformServer server, Request r) throws Exception {
        Map<String, Object> order = (Map<String, Object>) server.table("orders").get(String.valueOf(r.param("orderId")));
        Object secret = server.table("consumer_secrets").get(r.consumerKey());
        String signed = r.param("packageName") + r.param("productId") + r.param("token") + r.param("orderId")
                + r.param("purchaseTime") + r.param("subscrid") + secret;
        String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
        boolean busy = Boolean.TRUE.equals(server.table("glepay").get("busy"));
        if (order == null || secret == null || !"244".equals(order.get("paymethod"))
                || !String.valueOf(order.get("p_identifier")).equals(r.param("productId")) || !sign.equals(r.param("sign"))) {
            return Answer.raw("{\"code\":\"E00000001\"}");
        }
        order.put("tries", order.get("tries") == null ? 1 : (Integer) order.get("tries") + 1);
        if (busy) {
            return Answer.raw("{\"code\":\"E00000002\"}");
        }
        order.put("state", "paid");
        order.put("google_token", r.param("token"));
        return Answer.raw("success");
    }
}
