/*
 * Stand-in for the Apollo voice engine's device manager (com.tencent.apollo, not served by any
 * registry). The real one binds the native voice engine to the activity's audio devices; here it
 * only logs.
 */
package com.tencent.apollo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class ApolloVoiceDeviceMgr {
    public static int ApolloVoiceDeviceInit(Context context, Activity activity) {
        Log.i("ApolloVoiceDeviceMgr", "ApolloVoiceDeviceInit " + activity.getClass().getName());
        return 0;
    }
}
