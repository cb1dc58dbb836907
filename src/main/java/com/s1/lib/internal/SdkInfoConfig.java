/*
 * A stateless singleton whose other methods forward to SkynetCache.get(); only get(Context) does
 * more, binding the cache to the application first.
 */
package com.s1.lib.internal;

import android.app.Activity;
import android.content.Context;

/** The older name of the SDK's store: every call lands in SkynetCache. */
public final class SdkInfoConfig {
    private static final SdkInfoConfig sInstance = new SdkInfoConfig();

    /**
     * On the first binding SkynetCache loads the committed values, keeping any key already put;
     * later calls only rebind the context.
     */
    public static SdkInfoConfig get(Context context) {
        SkynetCache.setContext(context);
        return sInstance;
    }

    public static SdkInfoConfig get() {
        return sInstance;
    }

    public void put(String key, Object value) {
        SkynetCache.get().put(key, value);
    }

    public Object get(String key) {
        return SkynetCache.get().get(key);
    }

    /**
     * Needs a bound context, since SkynetCache opens its SharedPreferences through it.
     */
    public void commit() {
        SkynetCache.get().commit();
    }

    public static void setCurrentActivity(Activity activity) {
        SkynetCache.get().setCurrentActivity(activity);
    }

    public static Activity getCurrentActivity() {
        return SkynetCache.get().getCurrentActivity();
    }

    public static String getSdkVersion() {
        return SkynetCache.get().getSdkVersion();
    }

    public static String getChannelId() {
        return SkynetCache.get().getChannelId();
    }
}
