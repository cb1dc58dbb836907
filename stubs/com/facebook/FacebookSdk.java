package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry class: keeps the application context it is initialized
 * with. It logs nothing, so its debug and logging switches change nothing.
 */
public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
