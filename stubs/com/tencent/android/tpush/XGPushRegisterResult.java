package com.tencent.android.tpush;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for XG push's registration result: the device token and the bound account. */
public class XGPushRegisterResult {
    private final String token;
    private final String account;

    XGPushRegisterResult(String token, String account) {
        this.token = token;
        this.account = account;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("token", token).put("account", account == null ? "" : account);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
