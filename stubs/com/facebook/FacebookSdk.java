package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's entry class: keeps the application context it is initialized
 * with and the debug and logging switches it is told.
 */
public final class FacebookSdk {
    private static Context applicationContext;
    private static boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<LoggingBehavior>();

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static synchronized boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return loggingBehaviors.contains(behavior);
    }
}
