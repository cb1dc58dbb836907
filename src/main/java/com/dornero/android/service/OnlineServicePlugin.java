/*
 * Opens the customer-service activity, starting it from the plugin's application context.
 */
package com.dornero.android.service;

import android.content.Intent;

import com.s1.lib.plugin.Plugin;

/** The "online_service" plugin: showOnlineService() opens the customer-service screen. */
public class OnlineServicePlugin extends Plugin {
    public void showOnlineService() {
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a context that is not an
        // Activity.
        getApplicationContext().startActivity(new Intent(getApplicationContext(), OnlineServiceActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
