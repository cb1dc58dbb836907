/*
 * Answers the platform's own-account requests by registering one handler per path on the server,
 * all reading and changing the account maps in its shared "accounts" table. An account is found by
 * its name or bound phone, or through the player id that LoginRoutes maps from the request's
 * signed token. A code from accounts/getCode must come first for phone registration, phone binding
 * and phone password reset. Each code works once, because useCode removes it only when it matches.
 */
package com.dornero.server;

import com.dornero.server.PlatformServer.Answer;
import com.dornero.server.PlatformServer.Request;
import com.s1.lib.utils.SignUtils;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The server stand-in's own-account paths: login by account (or bound phone) and password,
 * registration by account or by phone with an SMS code, the codes themselves (kept, not sent), the
 * protection info and the password reset by SMS code or by security question, binding a phone or
 * a security question to the signed-in account, the login screen's service switch, and the
 * privacy terms page. A granted login answers new platform oauth tokens for the account's player,
 * kept in LoginRoutes' tables "players" and "oauth_tokens", so account/basic_info and
 * openid_sessionid serve it. Tables: "accounts" (name -> Map name, password, player, mobile,
 * security_question, security_answer, system_password: one the server made), "sms_codes" ("type phone" -> the code last sent),
 * "service_switch" (wx_login, email: the check_business answer).
 */
final class AccountRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final PlatformServer s) {
        s.route("accounts/login", r -> {
            Map<String, Object> account = find(s, r.param("name"));
            if (account == null) {
                return Answer.error(404, 404, "此帳號不存在");
            }
            return account.get("password").equals(r.param("password")) ? Answer.ok(LoginRoutes.tokens(s, account.get("player"))) : Answer.error(403, 403, "密碼錯誤");
        });
        s.route("accounts/register", r -> create(s, r.param("name"), r.param("password"), null));
        s.route("accounts/getCode", r -> {
            String phone = r.param("phone");
            boolean registered = find(s, phone) != null;
            if (phone == null || !phone.matches("[0-9]{8,15}")) {
                return Answer.error(400, 400, "手機號碼格式錯誤");
            } else if (registered != "getPassword".equals(r.param("type"))) {
                return Answer.error(409, 409, registered ? "此手機號碼已註冊" : "此手機號碼未綁定帳號");
            }
            s.table("sms_codes").put(r.param("type") + " " + phone, String.format("%06d", RANDOM.nextInt(1000000)));
            return Answer.ok("success");
        });
        s.route("accounts/registerByPhone", r -> useCode(s, "register", r.param("phone"), r.param("code"))
                ? create(s, r.param("phone"), r.param("password"), r.param("phone")) : Answer.error(403, 403, "驗證碼錯誤"));
        s.route("account/getProtectInfo", r -> {
            Map<String, Object> account = r.param("name") != null ? find(s, r.param("name")) : tokenAccount(s, r);
            if (account == null) {
                return Answer.error(404, 404, "此帳號不存在");
            }
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("mobile", account.get("mobile"));
            info.put("is_mobile_activate", account.get("mobile") != null);
            info.put("has_password", account.get("password") != null && !account.get("password").equals(account.get("system_password")));
            info.put("security_question", account.get("security_question"));
            return Answer.ok(info);
        });
        s.route("accounts/accountBind", r -> {
            Map<String, Object> account = tokenAccount(s, r);
            String question = r.param("security_question");
            if (account == null) {
                return Answer.error(401, 401, "請先登入");
            } else if (r.param("password") != null && !r.param("password").equals(account.get("password"))) {
                return Answer.error(403, 403, "密碼錯誤");
            } else if ("mobile".equals(r.param("type"))) {
                if (!useCode(s, "bindPhone", r.param("mobile"), r.param("code"))) {
                    return Answer.error(403, 403, "驗證碼錯誤");
                }
                account.put("mobile", r.param("mobile"));
            } else if ("mb".equals(r.param("type")) && question != null && !question.isEmpty() && r.param("security_answer") != null) {
                account.put("security_question", question);
                account.put("security_answer", r.param("security_answer"));
            } else {
                return Answer.error(400, 400, "參數錯誤");
            }
            return Answer.ok("success");
        });
        s.route("accounts/security_question", r -> {
            Map<String, Object> account = find(s, r.param("name"));
            if (account == null) {
                return Answer.error(404, 404, "此帳號不存在");
            } else if (!answers(account, r)) {
                return Answer.error(403, 403, "密保答案錯誤");
            }
            account.put("password", String.format("%06d", RANDOM.nextInt(1000000)));
            account.put("system_password", account.get("password")); // until the user sets one of his own
            return Answer.ok(Collections.singletonMap("password", account.get("password")));
        });
        s.route("check_business", r -> {
            Map<String, Object> result = new HashMap<String, Object>(s.table("service_switch"));
            result.putIfAbsent("wx_login", "false");
            result.putIfAbsent("email", "");
            return Answer.ok(result);
        });
        s.route("accounts/getPassword", r -> {
            boolean mobile = "mobile".equals(r.param("type"));
            Map<String, Object> account = find(s, r.param(mobile ? "mobile" : "name"));
            if (account == null || r.param("password") == null) {
                return Answer.error(404, 404, "此帳號不存在");
            } else if (mobile ? !useCode(s, "getPassword", (String) account.get("mobile"), r.param("code"))
                    : !answers(account, r)) {
                return Answer.error(403, 403, mobile ? "驗證碼錯誤" : "密保答案錯誤");
            }
            account.put("password", r.param("password"));
            return Answer.ok("success");
        });
        s.route("sns/serviceprovision", r -> SignUtils.sign(String.valueOf(r.param("md5"))).equals(r.param("sign"))
                ? Answer.raw("<html><body><h1>服務條款</h1><p>頻道 " + r.param("channel_id") + " 的遊戲服務條款與隱私權政策。</p></body></html>")
                : Answer.raw("{\"code\": -1}"));
    }

    /** The account of that name, or the one whose bound phone it is. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(PlatformServer s, String name) {
        for (Object a : s.table("accounts").values()) {
            Map<String, Object> account = (Map<String, Object>) a;
            if (account.get("name").equals(name) || name != null && name.equals(account.get("mobile"))) {
                return account;
            }
        }
        return null;
    }

    /** The account of the request's signed token. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> tokenAccount(PlatformServer s, Request r) {
        Object player = LoginRoutes.playerId(s, r);
        for (Object a : s.table("accounts").values()) {
            if (((Map<String, Object>) a).get("player").equals(player)) {
                return (Map<String, Object>) a;
            }
        }
        return null;
    }

    /** The request names the account's security question and its answer. */
    private static boolean answers(Map<String, Object> account, Request r) {
        return account.get("security_question") != null && account.get("security_question").equals(r.param("security_question"))
                && account.get("security_answer").equals(r.param("security_answer"));
    }

    private static boolean useCode(PlatformServer s, String type, String phone, String code) {
        return code != null && s.table("sms_codes").remove(type + " " + phone, code);
    }

    private static synchronized Answer create(PlatformServer s, String name, String password, String mobile) {
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return Answer.error(400, 400, "帳號和密碼不能為空");
        } else if (find(s, name) != null) {
            return Answer.error(409, 409, "此帳號已存在");
        }
        Map<String, Object> player = LoginRoutes.newPlayer(s);
        player.put("nickname", name);
        Map<String, Object> account = new HashMap<String, Object>();
        account.put("name", name);
        account.put("password", password);
        account.put("player", player.get("id"));
        if (mobile != null) {
            account.put("mobile", mobile);
        }
        s.table("accounts").put(name, account);
        return Answer.ok(LoginRoutes.tokens(s, player.get("id")));
    }
}
