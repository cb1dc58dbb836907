/*
 * A plugin that fetches a friend list and reports it through the given handler.
 */
package com.s1.lib.plugin.interfaces;

import android.content.Context;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

public interface FriendList extends PluginInterface {
    void GetFriendList(Context context, Map<String, Object> params, PluginResultHandler handler);
}
