package com.s1.lib.plugin.interfaces;

/** Marks a plugin that wants the application lifecycle from the channel. */
public interface ApplicationListener extends PluginInterface {
}
