/*
 * Stores each deferred call as a reflective record of class, target, method name, parameter types
 * and arguments, and replays the records in the order they were added.
 */
package com.s1.lib.internal;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;

import java.util.ArrayList;

/** Calls made before the SDK finished initializing, replayed by name once it has. */
public final class PendingCallQueue {
    private static final String TAG = "PendingCallQueue";
    private static PendingCallQueue sInstance;
    private final ArrayList<Object[]> calls = new ArrayList<Object[]>();

    public static synchronized PendingCallQueue getInstance() {
        if (sInstance == null) {
            sInstance = new PendingCallQueue();
        }
        return sInstance;
    }

    public synchronized void addPendingCall(Class<?> clazz, Object target, String method, Class<?>[] types, Object[] args) {
        calls.add(new Object[] { clazz, target, method, types, args });
    }

    public void invokePendingCalls() {
        ArrayList<Object[]> pending;
        synchronized (this) {
            // Copying and clearing under the lock means calls added during a replay wait for the
            // next invokePendingCalls instead of running now.
            pending = new ArrayList<Object[]>(calls);
            calls.clear();
        }
        for (Object[] c : pending) {
            try {
                ((Class<?>) c[0]).getMethod((String) c[2], (Class<?>[]) c[3]).invoke(c[1], (Object[]) c[4]);
            } catch (Exception e) {
                // A failing call is skipped and logged only in debug builds, and the remaining
                // calls still run.
                if (SkynetConfig.DEBUG_VERSION) {
                    Log.e(TAG, "replay of " + c[2] + " failed", e);
                }
            }
        }
    }
}
