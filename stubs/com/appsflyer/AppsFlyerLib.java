package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer tracking SDK (4.x API): it sends nothing, and keeps what it is told:
 * the settings, the application and dev key it tracks with, and each event as "name {values}".
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public boolean collectIMEI = true;
    public Application application;
    public String devKey;
    public final List<String> events = new ArrayList<String>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCollectIMEI(boolean collect) {
        collectIMEI = collect;
    }

    public void setAndroidIdData(String id) {
    }

    public void startTracking(Application app, String key) {
        application = app;
        devKey = key;
    }

    public synchronized void trackEvent(Context context, String name, Map<String, Object> values) {
        events.add(name + " " + values);
    }
}
