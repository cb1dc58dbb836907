package com.s1.lib.internal;

import android.content.Context;

import com.dornero.android.joint.ResourceConfig;

/** The SDK's config values by key: those of the channel config asset that ResourceConfig reads. */
public final class ChannelConfig {
    private static ChannelConfig sInstance;
    private final ResourceConfig config;

    private ChannelConfig(Context context) {
        config = new ResourceConfig(context);
    }

    public static synchronized ChannelConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ChannelConfig(context);
        }
        return sInstance;
    }

    public String getString(String key) {
        return config.getString(key);
    }
}
