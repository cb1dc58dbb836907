package com.s1.lib.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's one store (SdkInfoConfig is the same store under its older name). Values keep their
 * Java types; commit() writes the String, Boolean, Integer, Long and Float ones to
 * SharedPreferences, from which a new process reads them back.
 */
public class SkynetCache {
    static final String SDK_VERSION = "2.0";
    private static SkynetCache sInstance;

    private final HashMap<String, Object> values = new HashMap<String, Object>();
    private Context applicationContext;
    private Activity currentActivity;

    public static synchronized SkynetCache get() {
        if (sInstance == null) {
            sInstance = new SkynetCache();
        }
        return sInstance;
    }

    /** The store, bound to the context's application. */
    public static SkynetCache get(Context context) {
        setContext(context);
        return get();
    }

    /** Binds the store to the application; the first binding reads the committed values. */
    public static synchronized void setContext(Context context) {
        SkynetCache cache = get();
        boolean first = cache.applicationContext == null;
        Context app = context.getApplicationContext();
        cache.applicationContext = app != null ? app : context;
        if (first) {
            for (Map.Entry<String, ?> e : cache.prefs().getAll().entrySet()) {
                if (!cache.values.containsKey(e.getKey())) {
                    cache.values.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    private SharedPreferences prefs() {
        return applicationContext.getSharedPreferences("skynet_cache", Context.MODE_PRIVATE);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    /**
     * The goods info cached under a product name: its "price" is the one the game set with
     * Skynet.setSkynetCache(productName, price); null when the game set none.
     */
    public synchronized HashMap<String, String> getGoodsInfo(String item) {
        if (!(values.get(item) instanceof String)) {
            return null;
        }
        HashMap<String, String> goodsInfo = new HashMap<String, String>();
        goodsInfo.put("price", (String) values.get(item));
        return goodsInfo;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized void commit() {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v == null) {
                editor.remove(e.getKey());
            } else if (v instanceof String) {
                editor.putString(e.getKey(), (String) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Float) {
                editor.putFloat(e.getKey(), (Float) v);
            }
        }
        editor.apply();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public String getConsumerKey() {
        return (String) get("consumer_key");
    }

    public String getConsumerSecret() {
        return (String) get("consumer_secret");
    }

    /** The logged-in player's platform oauth token. */
    public String getAccessToken() {
        return (String) get("access_token");
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /** The channel id named in the channel config asset. */
    public String getChannelId() {
        return ChannelConfig.getInstance(applicationContext).getString("channel_id");
    }

    /** Keeps the Facebook access token under its key. */
    public void putFBtoken(String key, String token) {
        put(key, token);
    }

    public String getFBtoken(String key) {
        return (String) get(key);
    }
}
