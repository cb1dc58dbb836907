package com.dornero.android.user.impl;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.OnAppInitListener;
import com.s1.lib.plugin.interfaces.PluginInterface;

/**
 * The SDK's own plugin, "skynet": the platform account. Skynet.initialize calls initialize, which
 * tells every OnAppInitListener plugin that the app has started with this activity.
 */
public class UserPlugin extends Plugin {
    private static UserPlugin instance;

    public static synchronized UserPlugin getInstance() {
        if (instance == null) {
            instance = new UserPlugin();
        }
        return instance;
    }

    public void initialize(Activity activity, String consumerKey, String consumerSecret, PluginResultHandler handler,
            boolean debug) {
        for (PluginInterface plugin : PluginManager.getDefault(null).findAllPlugins(OnAppInitListener.class)) {
            ((OnAppInitListener) plugin).onAppInit(activity);
        }
        if (handler != null) {
            handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
        }
    }
}
