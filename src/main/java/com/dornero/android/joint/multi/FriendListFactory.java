/*
 * Gathers the enabled FriendList plugins once, keyed by label, and routes friend-list requests to
 * the plugin whose label equals the requested method. The constructor looks the plugins up, and
 * loadPlugins fills the map from that lookup. getInstance builds the one instance on its first
 * call, so plugin enablement is read only at that moment. Results and errors reach the caller
 * through the same PluginResultHandler the plugin uses.
 */
package com.dornero.android.joint.multi;

import android.app.Activity;
import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.FriendList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Friend list 插件的工厂类，用于统一处理插件
 */
public final class FriendListFactory {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static FriendListFactory instance;

    /**
     * Label to plugin; disabled plugins never enter it, and a later plugin with the same label
     * replaces an earlier one.
     */
    private HashMap<String, FriendList> friendLists = new HashMap<String, FriendList>();


    /**
     * Full lookup result as returned, disabled plugins included.
     */
    private ArrayList plugins;

    private static final String TAG = "FriendListFactory";

    private FriendListFactory() {
        plugins = PluginManager.getDefault(null).findAllPlugins(FriendList.class);
        loadPlugins();
    }

    private void loadPlugins() {

        // A null or empty lookup leaves the map empty, so every request then gets the not-found
        // result.
        if (plugins == null || plugins.isEmpty()) return;
        for (int i = 0; i < plugins.size(); i++) {
            Plugin p = (Plugin) plugins.get(i);
            if (!p.isEnabled()) continue;
            FriendList f = (FriendList) p;
            friendLists.put(p.getLabel(), f);
        }
    }


    public static FriendListFactory getInstance() {
        if (instance == null) {
            instance = new FriendListFactory();
        }
        return instance;
    }


    /**
     * Order follows HashMap iteration, not lookup order; the list is new on each call, so changing
     * it leaves the map untouched.
     */
    public final List<FriendList> getFriendLists() {
        List<FriendList> result = new ArrayList<FriendList>();
        Set<Entry<String, FriendList>> values = friendLists.entrySet();
        if (friendLists != null && !friendLists.isEmpty()) {
            Iterator i = values.iterator();
            while (i.hasNext()) {
                Entry<String, FriendList> e = (Entry<String, FriendList>) i.next();
                result.add(e.getValue());
            }
        }
        return result;
    }


    public final void requestFriendList(Activity activity, String method, Map<String, Object> parameters,
                                        PluginResultHandler handler) {
        // A missing activity is rejected before the label lookup, with a text message rather than
        // the numeric code used for an unknown label.
        if (activity == null) {
            handler.onHandlePluginResult(new PluginResult(Status.ERROR, "activity is null"));
            return;
        }

        // method is matched against plugin labels. parameters is forwarded to the plugin as given.
        if (friendLists.containsKey(method)) {
            FriendList f = friendLists.get(method);
            f.GetFriendList(activity, parameters, handler);
        } else {
            // With a null handler an unknown label produces no result and no log.
            if (handler != null) {
                if (SkynetConfig.DEBUG_VERSION) {
                    Log.d(TAG, method + "not found");
                }
                handler.onHandlePluginResult(new PluginResult(Status.ERROR, 5));
            }
        }
    }


}
