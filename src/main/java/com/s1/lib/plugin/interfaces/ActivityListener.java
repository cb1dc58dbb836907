package com.s1.lib.plugin.interfaces;

/** Marks a plugin that wants the activity lifecycle from the channel. */
public interface ActivityListener extends PluginInterface {
}
