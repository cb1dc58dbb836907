package com.s1.lib.plugin;

import android.content.Context;
import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.interfaces.PluginInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Loads the plugins named in the registry asset, one "label=class" a line. A class with a public
 * static getInstance() is taken from it, so the registry and the class's own callers share one
 * object; any other class is made with its no-arg constructor.
 */
public class PluginManager {
    static final String REGISTRY = "skynet/plugins";
    private static final String TAG = "PluginManager";
    private static PluginManager sDefault;

    private final Context context;
    private final LinkedHashMap<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    private boolean loaded;

    private PluginManager(Context context) {
        this.context = context;
    }

    /** The one manager; a null context returns the one already made. */
    public static synchronized PluginManager getDefault(Context context) {
        if (context != null) {
            SkynetCache.setContext(context);
        }
        if (sDefault == null) {
            sDefault = new PluginManager(SkynetCache.get().getApplicationContext());
        }
        return sDefault;
    }

    /** Loads every plugin once; false (with the cause logged) when one cannot be made. */
    public synchronized boolean loadAllPlugins() {
        if (loaded) {
            return true;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(REGISTRY), "UTF-8"));
            for (String line; (line = in.readLine()) != null;) {
                int eq = line.indexOf('=');
                if (line.trim().startsWith("#") || eq < 0) {
                    continue;
                }
                Plugin plugin = create(Class.forName(line.substring(eq + 1).trim()));
                plugin.label = line.substring(0, eq).trim();
                plugins.put(plugin.label, plugin);
            }
            in.close();
            for (Plugin plugin : plugins.values()) {
                plugin.applicationContext = context;
                plugin.onInitialize(context);
            }
            loaded = true;
        } catch (Exception e) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(TAG, "cannot load the plugins of " + REGISTRY, e);
            }
        }
        return loaded;
    }

    private static Plugin create(Class<?> clazz) throws Exception {
        try {
            Method getInstance = clazz.getMethod("getInstance");
            if (Modifier.isStatic(getInstance.getModifiers())) {
                return (Plugin) getInstance.invoke(null);
            }
        } catch (NoSuchMethodException e) {
            // no singleton: made below
        }
        return (Plugin) clazz.getConstructor().newInstance();
    }

    public Plugin findPlugin(String label) {
        return plugins.get(label);
    }

    /** The loaded plugins of that type, in registry order. */
    public ArrayList<PluginInterface> findAllPlugins(Class<?> type) {
        ArrayList<PluginInterface> result = new ArrayList<PluginInterface>();
        for (Plugin plugin : plugins.values()) {
            if (type.isInstance(plugin)) {
                result.add(plugin);
            }
        }
        return result;
    }
}
