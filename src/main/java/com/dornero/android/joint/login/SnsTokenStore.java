/*
 * Keeps a token and secret for each SNS id in a private SharedPreferences file named "sns_tokens",
 * under the keys id + ".token" and id + ".secret". One shared instance, built from the first
 * caller's application context, serves every read and write.
 */
package com.dornero.android.joint.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** The platform tokens of each SNS account, by its SNS id, kept across starts. */
public class SnsTokenStore {
    private static SnsTokenStore sInstance;
    private final SharedPreferences prefs;

    private SnsTokenStore(Context context) {
        // The application context is used so the long-lived singleton does not hold on to the
        // first Activity.
        prefs = context.getApplicationContext().getSharedPreferences("sns_tokens", Context.MODE_PRIVATE);
    }

    public static synchronized SnsTokenStore getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new SnsTokenStore(activity);
        }
        return sInstance;
    }

    /** {"token", "secret"} saved for the SNS id, or null. */
    public Map<String, String> getTokens(String snsId) {
        String token = prefs.getString(snsId + ".token", null);
        // Only the token key decides whether tokens exist, so a returned map can still carry a
        // null "secret".
        if (token == null) {
            return null;
        }
        Map<String, String> tokens = new HashMap<String, String>();
        tokens.put("token", token);
        tokens.put("secret", prefs.getString(snsId + ".secret", null));
        return tokens;
    }

    public void saveTokens(String snsId, String token, String secret) {
        // apply() writes to disk in the background, but a getTokens call right after already sees
        // the new values.
        prefs.edit().putString(snsId + ".token", token).putString(snsId + ".secret", secret).apply();
    }
}
