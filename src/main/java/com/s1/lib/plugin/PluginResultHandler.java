/*
 * Receives the PluginResult that a plugin call reports back to its caller.
 */
package com.s1.lib.plugin;

public interface PluginResultHandler {
    void onHandlePluginResult(PluginResult result);
}
