/*
 * Callbacks of one channel class: the activity lifecycle, application start through
 * attachBaseContext and onApplicationCreate, and init, logout and exit, which answer through a
 * handler. Unlike the plugin interfaces beside it, it does not extend PluginInterface.
 */
package com.s1.lib.plugin.interfaces;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

/** The channel class that ApiPlugin reaches by reflection. */
public interface ISdkListener {
    void init(Context context, Map<String, Object> params, PluginResultHandler handler);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onDestroy(Context context);

    void onStop(Context context);

    void onPause(Context context);

    void onResume(Context context);

    void onCreate(Context context, Bundle savedInstanceState);

    void logout(Context context, PluginResultHandler handler);

    void exit(Context context, PluginResultHandler handler);

    void submitExtraData(String data);

    void onApplicationCreate(Context context);

    void attachBaseContext(Context context);
}
