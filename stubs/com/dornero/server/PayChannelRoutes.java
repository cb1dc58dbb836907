package com.dornero.server;

import com.dornero.server.PlatformServer.Answer;
import com.dornero.server.PlatformServer.Request;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The server stand-in's paths for the MyCard, Gash and FunApp (Taiwan Mobile) payments, on the
 * orders of table "orders" (see PaymentRoutes), each for the signed player's own order of that
 * pay method. MyCard: authglobalpay gives the order an AuthCode (its "auth_code"), and
 * zhiguanappcallbacks marks an authorized order "paid". Gash: gash_authglobalpay gives the order
 * a TOKEN ("gash_token"). FunApp: tiantianzuan_callback marks the order "paid" when Taiwan Mobile's
 * bill is paid in full, or, with the order id alone, tells whether it is paid;
 * tiantianzuan_exception tells the state of each replayed order ("&"-joined ids).
 */
final class PayChannelRoutes {
    static void register(final PlatformServer server) {
        server.route("authglobalpay", r -> authorize(server, r, "billno", "245", "auth_code", "AuthCode"));
        server.route("gash_authglobalpay", r -> authorize(server, r, "orderid", "246", "gash_token", "TOKEN"));
        server.route("zhiguanappcallbacks", r -> {
            Map<String, Object> order = order(server, r, r.param("CP_TxID"), "245");
            if (order == null || order.get("auth_code") == null) {
                return Answer.error(400, 400, "no authorized MyCard order " + r.param("CP_TxID"));
            }
            order.put("state", "paid");
            return Answer.raw(Collections.singletonMap("result", true));
        });
        server.route("tiantianzuan_callback", r -> {
            Map<String, Object> order = order(server, r, r.param("extraInfo"), "258");
            String why = order == null ? "no FunApp order " + r.param("extraInfo") : null;
            if (why == null && r.param("status") != null) {
                if (!"paid".equals(r.param("status")) || Float.parseFloat(r.param("paidPrice")) != Float.parseFloat((String) order.get("money"))) {
                    why = "bill " + r.param("trans_no") + " is " + r.param("status") + " for " + r.param("paidPrice");
                } else {
                    order.put("state", "paid");
                    order.put("trans_no", r.param("trans_no"));
                }
            }
            return result(why == null && "paid".equals(order.get("state")), why == null ? (String) order.get("state") : why);
        });
        server.route("tiantianzuan_exception", r -> {
            StringBuilder states = new StringBuilder();
            boolean known = true;
            for (String id : String.valueOf(r.param("extraInfo")).split("&")) {
                Map<String, Object> order = order(server, r, id, "258");
                known &= order != null;
                states.append(states.length() > 0 ? "&" : "").append(id).append('=').append(order == null ? "unknown" : order.get("state"));
            }
            return result(known, states.toString());
        });
    }

    /** The signed player's order of that id and pay method, else null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> order(PlatformServer server, Request r, String id, String paymethod) {
        Map<String, Object> order = (Map<String, Object>) server.table("orders").get(String.valueOf(id));
        Object player = LoginRoutes.playerId(server, r);
        return order != null && paymethod.equals(order.get("paymethod")) && order.get("player_id").equals(player) ? order : null;
    }

    /** {"result": 0, "msg": {name: code}} with a new code kept in the order, when the amount is the order's. */
    static Answer authorize(PlatformServer server, Request r, String idParam, String paymethod, String key, String name) {
        Map<String, Object> order = order(server, r, r.param(idParam), paymethod);
        Map<String, Object> answer = new HashMap<String, Object>();
        if (order == null || !String.valueOf(r.param("amount")).equals(order.get("money"))) {
            answer.put("result", 1);
            answer.put("msg", "no order " + r.param(idParam) + " of " + r.param("amount"));
        } else {
            order.put(key, UUID.randomUUID().toString());
            answer.put("result", 0);
            answer.put("msg", Collections.singletonMap(name, order.get(key)));
        }
        return Answer.raw(answer);
    }

    static Answer result(boolean result, String msg) {
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("result", result);
        answer.put("msg", msg);
        return Answer.raw(answer);
    }
}
