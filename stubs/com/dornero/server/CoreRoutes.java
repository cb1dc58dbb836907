package com.dornero.server;

import com.dornero.server.PlatformServer.Answer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's core paths: the ad-tracking pings and the pay methods allowed for a
 * channel (table "paymethods": channel id to its list of pay plugin labels).
 */
final class CoreRoutes {
    static void register(final PlatformServer server) {
        server.table("paymethods").put("23", Arrays.asList("googlepay", "mycard", "gash", "funapp", "friday"));
        PlatformServer.Route adtrack = r -> {
            if (r.param("consumer_key") == null || r.param("channel_id") == null) {
                return Answer.error(400, 400, "consumer_key and channel_id are required");
            }
            Map<String, Object> pings = server.table("adtrack");
            String key = r.path + " " + r.param("consumer_key") + " " + r.param("player_id");
            Integer n = (Integer) pings.get(key);
            pings.put(key, n == null ? 1 : n + 1);
            return Answer.ok(pings.get(key));
        };
        server.route("adtrack/open", adtrack);
        server.route("adtrack/regist", adtrack);
        server.route("sns/payverify", r -> {
            List<?> labels = (List<?>) server.table("paymethods").get(String.valueOf(r.param("channel_id")));
            return labels == null ? Answer.error(400, 400, "unknown channel " + r.param("channel_id")) : Answer.raw(labels);
        });
    }
}
