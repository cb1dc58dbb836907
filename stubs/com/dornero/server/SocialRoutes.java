package com.dornero.server;

import com.dornero.server.PlatformServer.Answer;
import com.dornero.server.PlatformServer.Request;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * The server stand-in's social paths. sns/getFriendList: the friends of the signed-in player's SNS
 * account (platform + access_token must be that player's account in "sns_players", and openid its
 * openid in the game) are the other players known with an account on the same platform, each as
 * {openid, username (nickname), picture}. sns/picture?openid=: that player's picture, a PNG of one
 * colour taken from the openid.
 */
final class SocialRoutes {
    static void register(final PlatformServer server) {
        server.route("sns/getFriendList", r -> friends(server, r));
        server.route("sns/picture", r -> {
            String openid = r.param("openid");
            if (openid == null || openid.isEmpty()) {
                return Answer.error(400, 400, "openid is required");
            }
            BufferedImage picture = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 50 * 50; i++) {
                picture.setRGB(i % 50, i / 50, openid.hashCode() & 0xffffff);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            return Answer.bytes("image/png", png.toByteArray());
        });
    }

    @SuppressWarnings("unchecked")
    private static Answer friends(PlatformServer server, Request r) {
        String platform = r.param("platform") + ":";
        Object player = LoginRoutes.playerId(server, r);
        String game = LoginRoutes.gameId(server, r);
        if (player == null || !player.equals(server.table("sns_players").get(platform + r.param("access_token")))
                || !LoginRoutes.openid(game, player).equals(r.param("openid"))) {
            return Answer.error(401, 401, "the access_token and openid are not the signed-in player's");
        }
        List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Object> account : new TreeMap<String, Object>(server.table("sns_players")).entrySet()) {
            if (account.getKey().startsWith(platform) && !account.getValue().equals(player)) {
                String openid = LoginRoutes.openid(game, account.getValue());
                Map<String, Object> friend = new HashMap<String, Object>();
                friend.put("openid", openid);
                friend.put("username", ((Map<String, Object>) server.table("players").get(account.getValue())).get("nickname"));
                friend.put("picture", server.url() + "sns/picture?openid=" + openid);
                friends.add(friend);
            }
        }
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("friendlist", friends);
        return Answer.raw(answer);
    }
}
