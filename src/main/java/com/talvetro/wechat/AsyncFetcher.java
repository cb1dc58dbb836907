/*
 * Runs an HTTP GET on a new thread and hands the body to a callback on the calling thread's
 * looper.
 */
package com.talvetro.wechat;

import android.os.Handler;

public final class AsyncFetcher {
    public interface Callback {
        public void onResult(String result);
    }

    public static void fetchAsync(String url, Callback callback) {
        Handler handler = new Handler();
        Thread thread = new Thread(new FetchTask(url, handler, callback));
        thread.start();
    }
}
