/*
 * Gathers the enabled IInvite plugins once, keyed by label, and forwards invite requests to the
 * plugin whose label matches. The constructor runs the plugin lookup and loadPlugins fills the
 * map. getInstance creates that single instance on first use, so later changes to enablement are
 * not seen. Unknown names are answered through the caller's handler when one is given.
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
import com.s1.lib.plugin.interfaces.IInvite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Invite 插件的工厂类，用于统一处理插件
 */
public final class InviteFactory {

    /**
     * Set by the first getInstance call and reused afterwards.
     */
    private static InviteFactory instance;

    /**
     * Holds only plugins that were enabled at load time; a duplicate label keeps the last plugin
     * seen.
     */
    private HashMap<String, IInvite> invites = new HashMap<String, IInvite>();


    private ArrayList plugins;

    private static final String TAG = "InviteFactory";

    private InviteFactory() {
        plugins = PluginManager.getDefault(null).findAllPlugins(IInvite.class);
        loadPlugins();
    }

    private void loadPlugins() {

        // With no plugins found the map stays empty and every sendInvite call takes the not-found
        // branch.
        if (plugins == null || plugins.isEmpty()) return;
        for (int i = 0; i < plugins.size(); i++) {
            Plugin p = (Plugin) plugins.get(i);
            if (!p.isEnabled()) continue;
            IInvite f = (IInvite) p;
            invites.put(p.getLabel(), f);
        }
    }


    public static InviteFactory getInstance() {
        if (instance == null) {
            instance = new InviteFactory();
        }
        return instance;
    }


    /**
     * Returns a new list in HashMap order; editing it does not change the registered invites.
     */
    public final List<IInvite> getInvites() {
        List<IInvite> result = new ArrayList<IInvite>();
        Set<Entry<String, IInvite>> values = invites.entrySet();
        if (invites != null && !invites.isEmpty()) {
            Iterator i = values.iterator();
            while (i.hasNext()) {
                Entry<String, IInvite> e = (Entry<String, IInvite>) i.next();
                result.add(e.getValue());
            }
        }
        return result;
    }


    public final void sendInvite(Activity activity, String inviteName, Map<String, Object> parameters,
                                 PluginResultHandler handler) {

        // No activity check is made here, so the activity reaches the plugin exactly as passed.
        if (invites.containsKey(inviteName)) {
            IInvite f = invites.get(inviteName);
            f.invite(activity, parameters, handler);
        } else {
            // When the handler is null an unknown name is ignored without any result.
            if (handler != null) {
                if (SkynetConfig.DEBUG_VERSION) {
                    Log.d(TAG, inviteName + "not found");
                }
                handler.onHandlePluginResult(new PluginResult(Status.ERROR, 5));
            }
        }
    }


}
