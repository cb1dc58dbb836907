package com.s1.lib.plugin.interfaces;

import android.content.Context;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

/** A pay method, known by its method id. */
public interface IPay extends PluginInterface {
    int getMethodId();

    void pay(Context context, Map<String, Object> params, PluginResultHandler handler);
}
