/*
 * Reacts when the floating layer asks for a login. If the shared cache holds a user id, it opens
 * the online service plugin; otherwise it runs a not-logged-in task on the activity's UI thread.
 */
package com.dornero.android.floatlayer.widget;

import android.app.Activity;

import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginManager;

final class LoginCallback implements FloatLayerView.Callback {
    final FloatLayerController owner;
    final Activity activity;

    LoginCallback(FloatLayerController owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onLoginRequired() {
        // Any non-null cached userid counts as logged in.
        if (SkynetCache.get().get("userid") != null) {
            PluginManager.getDefault(activity)
                    .findPlugin(
                            "online_service")
                    .invoke("showOnlineService", null,
                            null);
        } else {
            // runOnUiThread runs the task at once if already on the UI thread, and queues it
            // otherwise.
            activity.runOnUiThread(new NotLoggedInTask(this));
        }
    }
}
