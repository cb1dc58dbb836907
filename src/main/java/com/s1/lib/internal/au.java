package com.s1.lib.internal;

import android.content.Context;

import com.dornero.android.joint.ResourceConfig;

/** The SDK's config values by key: those of the channel config asset that ResourceConfig reads. */
public final class au {
    private static au sInstance;
    private final ResourceConfig config;

    private au(Context context) {
        config = new ResourceConfig(context);
    }

    public static synchronized au a(Context context) {
        if (sInstance == null) {
            sInstance = new au(context);
        }
        return sInstance;
    }

    public String a(String key) {
        return config.getString(key);
    }
}
