/*
 * Adapts the fetch callback so the token response body is handed to the entry activity's login
 * method.
 */
package com.talvetro.wechat;

final class LoginCallback implements AsyncFetcher.Callback {
    final WXEntryActivityAbstract activity;

    LoginCallback(WXEntryActivityAbstract activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onResult(String tokenInfo) {
        activity.login(tokenInfo);
    }
}
