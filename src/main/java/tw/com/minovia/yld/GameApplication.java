/*
 * Application subclass that, before the base attachBaseContext runs, reads a string from its own
 * manifest metadata. It passes that string and the base context to Skynet.attachBaseContext only
 * when the string is present and non-empty. After the base onCreate it calls
 * Skynet.onApplicationCreate.
 */
package tw.com.minovia.yld;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dornero.android.Skynet;

import tw.com.mycard.sdk.libs.PSDKApplication;

public class GameApplication extends PSDKApplication {
    @Override
    protected void attachBaseContext(final Context base) {
        Log.i("application", "attachBaseContext");
        // Runs before super.attachBaseContext, so the metadata is handled first.
        talvetroAttachBaseContext(base);
        super.attachBaseContext(base);
    }

    @Override
    public String getPackageName() {
        return super.getPackageName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Skynet.onApplicationCreate(this);
    }
    
    private void talvetroAttachBaseContext(final Context base) {
        try {
            ApplicationInfo info =
                    base.getPackageManager().getApplicationInfo(base.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle values = info.metaData;
                if (values != null) {
                    String type = values.getString("TALVETRO_LEDOU_APPLICATION_TYPE");
                    // An empty value is treated the same as a missing one, and a missing package
                    // info is only logged.
                    if (type != null && !"".equals(type)) {
                        Skynet.attachBaseContext(base, type);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("application", "no such attachBaseContext data");
        }
    }
}
