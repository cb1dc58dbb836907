package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for a Graph API request. The Graph API is outside this machine, so every request
 * answers, on the main thread, with an error saying so.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final String path;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(String path, GraphJSONObjectCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest("me", callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(null, new GraphResponse(new FacebookException("/" + path + ": the Graph API is not reachable"), null));
            }
        });
    }
}
