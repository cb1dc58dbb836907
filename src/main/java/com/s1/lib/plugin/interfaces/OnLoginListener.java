package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import java.util.Map;

/** A plugin told of each finished login, with the player_id, open_id and game_id of it. */
public interface OnLoginListener extends PluginInterface {
    void onLogin(Activity activity, Map<String, Object> loginInfo);
}
