package com.dornero.android.user.impl;

import android.app.Activity;

import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResultHandler;

/** The own-account session: its login type (one of UserPlugin's, -1 when none) and whether the login finished. */
public class UserHelper {
    private final UserPlugin plugin;
    int loginType = -1;
    boolean loggedIn;

    UserHelper(UserPlugin plugin) {
        this.plugin = plugin;
    }

    public int getLoginType() {
        return loginType;
    }

    /** Told by the login that called for the dialog whether it finished. */
    public void loginSusses(boolean success) {
        loggedIn = success;
    }

    /** Ends the session (the platform tokens go); with showLogin the login dialog opens again for the handler. */
    public void logout(Activity activity, boolean showLogin, PluginResultHandler handler) {
        loginType = -1;
        loggedIn = false;
        SkynetCache.get().put("access_token", null);
        SkynetCache.get().put("token_secret", null);
        if (showLogin) {
            plugin.login(activity, null, handler);
        }
    }
}
