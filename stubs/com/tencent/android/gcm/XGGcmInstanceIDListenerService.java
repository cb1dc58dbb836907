package com.tencent.android.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for XG's GCM token listener (a Google Play services InstanceIDListenerService). Google
 * Play services starts it with the action "com.google.android.gms.iid.InstanceID" when the device's
 * tokens are to be fetched again; onTokenRefresh then registers XG push again (e).
 */
public class XGGcmInstanceIDListenerService extends Service {
    public void onTokenRefresh() {
        new e(this).run();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
