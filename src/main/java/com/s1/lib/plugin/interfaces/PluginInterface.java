package com.s1.lib.plugin.interfaces;

/** Marker of everything PluginManager hands out. */
public interface PluginInterface {
}
