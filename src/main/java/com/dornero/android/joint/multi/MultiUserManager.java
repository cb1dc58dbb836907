package com.dornero.android.joint.multi;

import android.app.Activity;

import com.dornero.android.user.impl.UserPlugin;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IUser;
import com.s1.lib.plugin.interfaces.PluginInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The login plugins (IUser), found by their label, and the own account ("ledou", the "skynet" plugin's login). */
public final class MultiUserManager {
    public static final String LEDOU = "ledou";
    private static MultiUserManager instance;
    final UserPlugin loginManager = UserPlugin.getInstance();

    public static synchronized MultiUserManager getInstance() {
        if (instance == null) {
            instance = new MultiUserManager();
        }
        return instance;
    }

    /** Every registered login plugin. */
    public List getPlugins() {
        return PluginManager.getDefault(null).findAllPlugins(IUser.class);
    }

    public ArrayList<IUser> getSupportedUsers() {
        ArrayList<IUser> users = new ArrayList<IUser>();
        for (PluginInterface p : PluginManager.getDefault(null).findAllPlugins(IUser.class)) {
            if (((Plugin) p).isEnabled()) {
                users.add((IUser) p);
            }
        }
        return users;
    }

    /**
     * Logs in with the enabled plugin of that label, or with the own account after the privacy
     * consent; an unknown label answers ERROR 5.
     */
    public void login(Activity activity, String label, PluginResultHandler handler) {
        if (LEDOU.equals(label)) {
            new ProxyLoginContext(this, activity, handler).login();
            return;
        }
        for (IUser user : getSupportedUsers()) {
            if (user.getLabel().equals(label)) {
                user.login(activity, new HashMap<String, Object>(), handler);
                return;
            }
        }
        handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, 5));
    }
}
