/*
 * Holds a key and secret pair plus a lazily created map of extra parameters; callers fill the map
 * through getParams, which returns the same instance on every call after the first.
 */
package com.dornero.android;

import java.util.HashMap;

public class SkynetSettings {
    public String key;
    public String secret;

    private HashMap<String, Object> params;

    public SkynetSettings(String cpID, String cpKey) {
        this.key = cpID;
        this.secret = cpKey;
    }

    /**
     * Leaves key and secret null until the deprecated setters assign them.
     */
    @Deprecated
    public SkynetSettings() {
    }

    @Deprecated
    public void setLedou_consumer_key(String ledou_consumer_key) {
        this.key = ledou_consumer_key;
    }

    @Deprecated
    public void setLedou_consumer_secret(String ledou_consumer_secret) {
        this.secret = ledou_consumer_secret;
    }

    public HashMap<String, Object> getParams() {
        if (params == null) {
            params = new HashMap<String, Object>(0);
        }

        return params;
    }
}
