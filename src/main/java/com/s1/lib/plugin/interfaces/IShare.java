/*
 * A plugin that shares content built from the params and answers through the handler.
 */
package com.s1.lib.plugin.interfaces;

import android.content.Context;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

public interface IShare extends PluginInterface {
    void share(Context context, Map<String, Object> params, PluginResultHandler handler);
}
