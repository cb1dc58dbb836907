package com.dornero.server;

import com.dornero.server.PlatformServer.Answer;
import com.dornero.server.PlatformServer.Request;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The server stand-in's login paths: an SNS login (Facebook token, or WeChat openid with its
 * access token) finds or makes the account's player and gives it platform oauth tokens; the
 * signed requests then get the token's player (account/basic_info) and its openid and a new
 * session in the game (account/openid_sessionid). WeChat's OAuth endpoint, which exchanges the
 * WeChat app's auth code for an access token, is played here too. Tables: "players" (id -> player
 * map: id, nickname, is_new_player "true" until its first basic_info), "sns_players"
 * ("fb:token" / "wx:openid" -> player id), "oauth_tokens" (token_key -> player id), "games"
 * (consumer key -> game id), "sessions" (session id -> player id), "wechat_codes" (used codes),
 * "wechat_tokens" (WeChat access token -> openid).
 */
final class LoginRoutes {
    static void register(final PlatformServer server) {
        server.route("sns/oauth2/access_token", r -> wechatToken(server, r));
        server.route("sns/facebookLogin", r -> snsLogin(server, r, "fb", r.param("token")));
        server.route("sns/tencentLogin", r -> r.param("openid") != null
                && r.param("openid").equals(server.table("wechat_tokens").get(String.valueOf(r.param("openkey"))))
                        ? snsLogin(server, r, "wx", r.param("openid")) : Answer.error(401, 401, "invalid openkey"));
        server.route("account/basic_info", r -> {
            Map<String, Object> player = tokenPlayer(server, r);
            if (player == null) {
                return Answer.error(401, 401, "invalid token");
            }
            Map<String, Object> account = new HashMap<String, Object>();
            account.put("player", new HashMap<String, Object>(player));
            account.put("game", Collections.singletonMap("id", gameId(server, r)));
            player.put("is_new_player", "false");
            return Answer.ok(account);
        });
        server.route("account/openid_sessionid", r -> {
            Map<String, Object> player = tokenPlayer(server, r);
            if (player == null || !player.get("id").equals(r.param("player_id"))) {
                return Answer.error(401, 401, "player_id is not the token's player");
            }
            String session = random();
            server.table("sessions").put(session, player.get("id"));
            Map<String, Object> ids = new HashMap<String, Object>();
            ids.put("openid", openid(gameId(server, r), player.get("id")));
            ids.put("sessionid", session);
            return Answer.ok(ids);
        });
    }

    /** WeChat's answer: the token for a code the WeChat app gave ("account.nonce"), or an errcode. */
    private static Answer wechatToken(PlatformServer server, Request r) {
        String code = r.param("code");
        int dot = code == null ? -1 : code.indexOf('.');
        Map<String, Object> answer = new HashMap<String, Object>();
        if (empty(r.param("appid")) || empty(r.param("secret"))) {
            answer.put("errcode", 41002);
            answer.put("errmsg", "appid or secret missing");
        } else if (dot < 1) {
            answer.put("errcode", 40029);
            answer.put("errmsg", "invalid code");
        } else if (server.table("wechat_codes").putIfAbsent(code, r.param("appid")) != null) {
            answer.put("errcode", 40163);
            answer.put("errmsg", "code been used");
        } else {
            String openid = "o" + hash(r.param("appid") + ":" + code.substring(0, dot)).substring(0, 27);
            String token = random();
            server.table("wechat_tokens").put(token, openid);
            answer.put("access_token", token);
            answer.put("expires_in", 7200);
            answer.put("refresh_token", random());
            answer.put("openid", openid);
            answer.put("scope", "snsapi_userinfo");
        }
        return Answer.raw(answer);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Answer snsLogin(PlatformServer server, Request r, String platform, String snsId) {
        if (empty(snsId) || empty(r.param("appid")) || empty(r.param("channel_id"))) {
            return Answer.error(400, 400, "appid, channel_id and the account are required");
        }
        String id = (String) server.table("sns_players").get(platform + ":" + snsId);
        if (id == null) {
            Map<String, Object> player = newPlayer(server);
            id = (String) player.get("id");
            player.put("nickname", platform + "_" + id);
            server.table("sns_players").put(platform + ":" + snsId, id);
        }
        Map<String, Object> tokens = tokens(server, id);
        tokens.put("nickname", ((Map<String, Object>) server.table("players").get(id)).get("nickname"));
        return Answer.ok(tokens);
    }

    /** A new player of the next id in "players", named by the caller. */
    static synchronized Map<String, Object> newPlayer(PlatformServer server) {
        Map<String, Object> players = server.table("players");
        Map<String, Object> player = new HashMap<String, Object>();
        player.put("id", String.valueOf(10001 + players.size()));
        player.put("is_new_player", "true");
        players.put((String) player.get("id"), player);
        return player;
    }

    /** New platform oauth tokens (token_key, token_secret) of the player, kept in "oauth_tokens". */
    static Map<String, Object> tokens(PlatformServer server, Object playerId) {
        Map<String, Object> tokens = new HashMap<String, Object>();
        tokens.put("token_key", random());
        tokens.put("token_secret", random());
        server.table("oauth_tokens").put((String) tokens.get("token_key"), playerId);
        return tokens;
    }

    /** The player id of the request's oauth token, null when it has none or an unknown one. */
    static Object playerId(PlatformServer server, Request r) {
        return r.token() == null ? null : server.table("oauth_tokens").get(r.token());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> tokenPlayer(PlatformServer server, Request r) {
        Object id = playerId(server, r);
        return id == null ? null : (Map<String, Object>) server.table("players").get(id);
    }

    /** The player's openid in the game. */
    static String openid(String gameId, Object playerId) {
        return hash(gameId + ":" + playerId).substring(0, 24);
    }

    /** The game of the request's consumer key, made on first use. */
    static synchronized String gameId(PlatformServer server, Request r) {
        String consumer = r.consumerKey();
        Map<String, Object> games = server.table("games");
        if (!games.containsKey(consumer)) {
            games.put(consumer, String.valueOf(101 + games.size()));
        }
        return (String) games.get(consumer);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String hash(String s) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
