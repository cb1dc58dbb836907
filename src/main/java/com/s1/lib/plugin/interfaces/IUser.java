/*
 * Two login entries, a normal and a guest one, each taking a context and params and answering
 * through the handler.
 */
package com.s1.lib.plugin.interfaces;

import android.content.Context;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

/** A login method, known by its label. */
public interface IUser extends PluginInterface {
    /**
     * Plugin.getLabel already satisfies this by returning the registry label.
     */
    String getLabel();

    void login(Context context, Map<String, Object> params, PluginResultHandler handler);

    void guestLogin(Context context, Map<String, Object> params, PluginResultHandler handler);
}
