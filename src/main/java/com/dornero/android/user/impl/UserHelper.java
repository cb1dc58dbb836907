package com.dornero.android.user.impl;

import android.app.Activity;

import com.dornero.android.joint.bean.Account;
import com.dornero.android.user.bean.PrivacyInfo;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;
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

    /**
     * Reloads the signed-in account's security info (account/getProtectInfo), then its nickname
     * (account/basic_info). With showError a failure is toasted; the handler, if any, hears OK or
     * ERROR. The activity is the screen asking, when there is one.
     */
    public void refreshUserInfo(Activity activity, final boolean showError, final PluginResultHandler handler) {
        ServerRequest.request("GET", "account/getProtectInfo", null, 257, PrivacyInfo.class, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof PrivacyInfo) {
                    plugin.privacyInfo = (PrivacyInfo) result;
                    ServerRequest.request("GET", "account/basic_info", null, 257, Account.class, this);
                    return;
                }
                plugin.extendValues.put("NICK_NAME", ((Account) result).player.nickname);
                plugin.extendValues.put("LAST_LOGIN_NICK_NAME", ((Account) result).player.nickname);
                answer(new PluginResult(PluginResult.Status.OK));
            }

            @Override
            public void onFail(ServerError error) {
                if (showError) {
                    plugin.makeToast(error.toString());
                }
                answer(new PluginResult(PluginResult.Status.ERROR, error.toString()));
            }

            private void answer(PluginResult result) {
                if (handler != null) {
                    handler.onHandlePluginResult(result);
                }
            }
        });
    }
}
