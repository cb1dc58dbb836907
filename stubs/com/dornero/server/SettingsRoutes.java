package com.dornero.server;

import com.dornero.server.PlatformServer.Answer;

import java.util.Map;

/**
 * The server stand-in's account-settings paths for the own account of the signed request's player
 * (AccountRoutes.tokenAccount): the password change (the password is then the user's own, not the
 * one the server made) and the nickname change, kept in the player of LoginRoutes' "players".
 * The info, phone binding and security question are AccountRoutes' (getProtectInfo, accountBind).
 */
final class SettingsRoutes {
    @SuppressWarnings("unchecked")
    static void register(final PlatformServer s) {
        s.route("account/update_security", r -> {
            Map<String, Object> account = AccountRoutes.tokenAccount(s, r);
            if (account == null) {
                return Answer.error(401, 401, "請先登入");
            } else if (!"2".equals(r.param("type"))) {
                return Answer.error(400, 400, "參數錯誤");
            } else if (!account.get("password").equals(r.param("old_password"))) {
                return Answer.error(403, 403, "舊密碼錯誤");
            } else if (LoginRoutes.empty(r.param("new_password"))) {
                return Answer.error(400, 400, "新密碼不能為空");
            }
            account.put("password", r.param("new_password"));
            return Answer.ok("success");
        });
        s.route("account/update_nickname", r -> {
            Map<String, Object> account = AccountRoutes.tokenAccount(s, r);
            if (account == null) {
                return Answer.error(401, 401, "請先登入");
            } else if (LoginRoutes.empty(r.param("nickname"))) {
                return Answer.error(400, 400, "暱稱不能為空");
            }
            ((Map<String, Object>) s.table("players").get(account.get("player"))).put("nickname", r.param("nickname"));
            return Answer.ok("success");
        });
    }
}
