package com.s1.lib.plugin.interfaces;

import android.app.Activity;

/** A plugin told when the SDK initializes with the game's first activity. */
public interface OnAppInitListener extends PluginInterface {
    void onAppInit(Activity activity);
}
