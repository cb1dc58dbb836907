package com.dornero.server;

import com.dornero.server.PlatformServer.Answer;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The server stand-in's service paths. sns/onlineService?userid=: the customer-service page (HTML)
 * of that player in table "players". sns/activation: the activation-code check, which this stand-in
 * refuses for every code (403).
 */
final class ServiceRoutes {
    static void register(final PlatformServer server) {
        server.route("sns/onlineService", r -> {
            Map<?, ?> player = (Map<?, ?>) server.table("players").get(String.valueOf(r.param("userid")));
            if (player == null) {
                return Answer.error(404, 404, "no such player: " + r.param("userid"));
            }
            String page = "<html><head><meta charset=\"utf-8\"><title>客服中心</title></head><body><h1>客服中心</h1>"
                    + "<p>" + player.get("nickname") + " (" + player.get("id") + ")</p></body></html>";
            return Answer.bytes("text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        });
        server.route("sns/activation", r -> Answer.error(403, 403, "啟動碼「" + r.param("code") + "」無效"));
    }
}
