/*
 * Gives the sdk_manager plugin one main-thread Handler that every instance shares, so post and
 * makeToast can be called from any thread and their work still runs on the UI thread.
 * setInitListener wraps the game's InitListener in a PluginResultHandler and passes it to the
 * PluginResultHandler overload of setInitListener.
 */
package com.s1.lib.plugin.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dornero.android.Skynet;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * Base of the "sdk_manager" plugin: the main-thread handler its tasks are posted to, and the
 * game's InitListener turned into the result handler the manager takes.
 */
public abstract class JointMangerAbstract extends Plugin implements JointManagerInterface {
    /**
     * Static and bound to the main looper, so it is built once per class load and every posted
     * Runnable runs on the UI thread whatever thread posted it.
     */
    protected static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public void makeToast(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                // The Toast is shown inside the posted Runnable, which is why makeToast can be
                // called from worker threads.
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setInitListener(final Skynet.InitListener listener) {
        setInitListener(new PluginResultHandler() {
            @Override
            public void onHandlePluginResult(PluginResult result) {
                // Only OK reaches onSuccess; any other status, CANCEL included, goes to onError
                // with the result's message.
                if (result.getStatus() == PluginResult.Status.OK) {
                    listener.onSuccess();
                } else {
                    listener.onError(result.getMessage());
                }
            }
        });
    }
}
