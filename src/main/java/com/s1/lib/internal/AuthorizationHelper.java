package com.s1.lib.internal;

import android.util.Base64;

import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The OAuth-style Authorization header of a request: the game's consumer key, the logged-in
 * player's access token, and an HMAC-SHA1 signature over method, URL, nonce and time keyed with
 * the consumer secret and the token secret.
 */
public class AuthorizationHelper {
    public static String getAuthorization(String method, String url) {
        SkynetCache cache = SkynetCache.get();
        String key = cache.getConsumerKey();
        String token = (String) cache.get("access_token");
        String nonce = UUID.randomUUID().toString();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String base = method + "&" + url + "&" + nonce + "&" + time;
        String secret = cache.get("consumer_secret") + "&" + (cache.get("token_secret") == null ? "" : cache.get("token_secret"));
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return "OAuth oauth_consumer_key=\"" + key + "\", oauth_token=\"" + (token == null ? "" : token)
                + "\", oauth_nonce=\"" + nonce + "\", oauth_timestamp=\"" + time + "\", oauth_signature=\"" + signature + "\"";
    }
}
