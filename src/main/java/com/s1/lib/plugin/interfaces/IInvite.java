/*
 * A plugin that sends an invitation built from the params and answers through the handler.
 */
package com.s1.lib.plugin.interfaces;

import android.content.Context;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

public interface IInvite extends PluginInterface {
    void invite(Context context, Map<String, Object> params, PluginResultHandler handler);
}
