/*
 * A singleton, created on first use, turns the open and register events into GET requests on
 * adtrack/open and adtrack/regist. Each request carries the consumer key, game id, player id, SDK
 * version and channel id. Responses only produce log lines in debug builds, and callers get no
 * result back.
 */
package com.talvetro.tool.adtrack;

import android.app.Activity;
import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;

import java.util.HashMap;

/** Ad-tracking pings to the platform server: the app opened, a new player registered. */
public class AdsTrackManager {
    private static final String TAG = "AdsTrackManager";
    private static AdsTrackManager instance;

    /**
     * synchronized so that threads making the first call at the same time still share one
     * instance.
     */
    public static synchronized AdsTrackManager getInstance() {
        if (instance == null) {
            instance = new AdsTrackManager();
        }
        return instance;
    }

    public void requestUrlForOpen(Activity activity, String consumerKey, String gameId, String playerId, String sdkVersion, String channelId) {
        ping("open", consumerKey, gameId, playerId, sdkVersion, channelId);
    }

    public void requestUrlForRegist(Activity activity, String consumerKey, String gameId, String playerId, String sdkVersion, String channelId) {
        ping("regist", consumerKey, gameId, playerId, sdkVersion, channelId);
    }

    /**
     * event names both the URL path and the log lines; for example, "open" requests adtrack/open
     * and logs "open tracked".
     */
    private void ping(final String event, String consumerKey, String gameId, String playerId, String sdkVersion, String channelId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("consumer_key", consumerKey);
        params.put("game_id", gameId);
        params.put("player_id", playerId);
        params.put("sdk_version", sdkVersion);
        params.put("channel_id", channelId);
        ServerRequest.request("GET", "adtrack/" + event, params, 256, null, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // Release builds log nothing, whether the ping succeeds or fails.
                if (SkynetConfig.DEBUG_VERSION) {
                    Log.d(TAG, event + " tracked");
                }
            }

            @Override
            public void onFail(ServerError error) {
                if (SkynetConfig.DEBUG_VERSION) {
                    Log.e(TAG, event + " not tracked: " + error);
                }
            }
        });
    }
}
