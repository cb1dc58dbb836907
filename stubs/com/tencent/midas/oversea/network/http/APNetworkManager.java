package com.tencent.midas.oversea.network.http;

/** Stand-in for Midas' network manager: cancelling the request in flight, counted in cancelled. */
public class APNetworkManager {
    private static APNetworkManager instance;
    public int cancelled;

    public static APNetworkManager getInstance() {
        if (instance == null) {
            instance = new APNetworkManager();
        }
        return instance;
    }

    public void cancelPreRequest() {
        cancelled++;
    }
}
