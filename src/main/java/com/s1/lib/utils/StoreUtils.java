/*
 * Every call opens the same private preferences file, named skynet_store, through the SkynetCache
 * application context, so a value written by put is seen by later get calls anywhere in the
 * process.
 */
package com.s1.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.s1.lib.internal.SkynetCache;

/** A small key-value store of Strings, kept across starts in the application's preferences. */
public class StoreUtils {
    private static SharedPreferences prefs() {
        return SkynetCache.get().getApplicationContext().getSharedPreferences("skynet_store", Context.MODE_PRIVATE);
    }

    public static Object get(String key) {
        // Returns null for a missing key; the return type is Object although only Strings are
        // stored.
        return prefs().getString(key, null);
    }

    public static void put(String key, String value) {
        // apply writes to disk later, but get sees the new value at once.
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
