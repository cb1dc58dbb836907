/*
 * Posted to the main looper by LoginManager.notifyLoginListeners, one per plugin, so onLogin runs
 * on the UI thread. It reads the activity and loginParams when it runs, not when posted.
 */
package com.dornero.android.joint.login;

import com.s1.lib.plugin.interfaces.OnLoginListener;
import com.s1.lib.plugin.interfaces.PluginInterface;

/** Tells one OnLoginListener plugin of the login just finished. */
final class LoginListenerNotifier implements Runnable {
    final LoginManager loginManager;
    /**
     * Typed as PluginInterface; the cast in run() holds because the poster checks instanceof
     * OnLoginListener first.
     */
    final PluginInterface listener;

    LoginListenerNotifier(LoginManager loginManager, PluginInterface listener) {
        this.loginManager = loginManager;
        this.listener = listener;
    }

    @Override
    public void run() {
        ((OnLoginListener) listener).onLogin(loginManager.getActivity(), loginManager.loginParams);
    }
}
