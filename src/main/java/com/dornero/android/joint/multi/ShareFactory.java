/*
 * Gathers enabled IShare plugins once, keyed by label, and dispatches share requests to the plugin
 * whose label equals the requested name. The constructor runs the plugin lookup and loadPlugins
 * fills the map. getInstance builds the single instance on first use. getEnabledShares makes a
 * second, narrower selection: it also drops plugins whose labels occur in a string kept in the
 * app's shared preferences. dispatchShare resolves names against the map built at load, not
 * against that narrower selection.
 */
package com.dornero.android.joint.multi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Share 插件的工厂类，用于统一处理插件
 */
public final class ShareFactory {

    /**
     * Assigned by the first getInstance call and returned from then on.
     */
    private static ShareFactory instance;

    /**
     * Only plugins enabled at load time; a repeated label keeps the last plugin seen.
     */
    private HashMap<String, IShare> shares = new HashMap<String, IShare>();


    /**
     * Full lookup result, disabled plugins included; getEnabledShares rescans it on each call.
     */
    private ArrayList plugins;

    private static final String TAG = "ShareFactory";

    private ShareFactory() {
        plugins = PluginManager.getDefault(null).findAllPlugins(IShare.class);
        loadPlugins();
    }

    private void loadPlugins() {

        // A null or empty lookup leaves shares empty, so dispatchShare then always answers not
        // found.
        if (plugins == null || plugins.isEmpty()) return;
        for (int i = 0; i < plugins.size(); i++) {
            Plugin p = (Plugin) plugins.get(i);
            if (!p.isEnabled()) continue;
            IShare f = (IShare) p;
            shares.put(p.getLabel(), f);
        }
    }


    public static ShareFactory getInstance() {
        if (instance == null) {
            instance = new ShareFactory();
        }
        return instance;
    }


    /**
     * A new list in HashMap order, detached from the map.
     */
    public final List<IShare> getShares() {
        List<IShare> result = new ArrayList<IShare>();
        Set<Entry<String, IShare>> values = shares.entrySet();
        if (shares != null && !shares.isEmpty()) {
            Iterator i = values.iterator();
            while (i.hasNext()) {
                Entry<String, IShare> e = (Entry<String, IShare>) i.next();
                result.add(e.getValue());
            }
        }
        return result;
    }

    /**
     * Rereads enablement and the stored string on every call, so it can differ from the shares map
     * built at load.
     */
    private ArrayList<IShare> getEnabledShares() {
        ArrayList<IShare> enabledShares = new ArrayList<IShare>();
        if (plugins == null || plugins.isEmpty()) return enabledShares;
        // The stored string is searched with indexOf, so a label is dropped whenever it occurs
        // anywhere inside it: with stored text "xy,zz" a plugin labelled "y" is excluded.
        String s = SkynetCache.get().getApplicationContext()
                .getSharedPreferences("tw_s", Context.MODE_PRIVATE)
                .getString("tw_u_shut down", "");
        for (int i = 0; i < plugins.size(); i++) {
            Plugin p = (Plugin) plugins.get(i);
            if (!p.isEnabled()) continue;
            if (-1 == s.indexOf(p.getLabel())) {
                enabledShares.add((IShare) p);
            }
        }
        return enabledShares;
    }

    public final void dispatchShare(Activity activity, String shareName, Map<String, Object> parameters,
                                    PluginResultHandler handler) {
        // A missing activity is rejected before the name lookup, with a text message rather than
        // the numeric code used for an unknown name.
        if (activity == null) {
            handler.onHandlePluginResult(new PluginResult(Status.ERROR, "activity is null"));
            return;
        }

        if (shares.containsKey(shareName)) {
            IShare f = shares.get(shareName);
            f.share(activity, parameters, handler);
        } else {
            // With a null handler an unknown name is ignored without any result.
            if (handler != null) {
                if (SkynetConfig.DEBUG_VERSION) {
                    Log.d(TAG, shareName + "not found");
                }
                handler.onHandlePluginResult(new PluginResult(Status.ERROR, 5));
            }
        }
    }


}
