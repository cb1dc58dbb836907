/*
 * Runnable that ends a failed login by dismissing the loading dialog and reporting ERROR with the
 * given state code. The dialog and handler are read from LoginManager when it runs, not when it is
 * built.
 */
package com.dornero.android.joint.login;

import com.s1.lib.plugin.PluginResult;

final class LoginErrorNotifier implements Runnable {

    final LoginManager loginManager;

    final int state;

    LoginErrorNotifier(LoginManager manager, int nState) {
        super();
        loginManager = manager;
        state= nState;
       
    }

    public final void run() {
        
        if (loginManager.loadingDialog != null) {
            loginManager.loadingDialog.dismissLoading();
        }
        
        if (loginManager.resultHandler != null)
        	loginManager.resultHandler.onHandlePluginResult(
                    new PluginResult(PluginResult.Status.ERROR, state));

    }
}
