/*
 * Background Runnable that performs the blocking GET, then posts a DeliverTask to the handler so
 * the callback runs on the handler's thread, not this one.
 */
package com.talvetro.wechat;

import android.os.Handler;

final class FetchTask implements Runnable {
    final String url;
    final Handler handler;
    final AsyncFetcher.Callback callback;

    FetchTask(String url, Handler handler, AsyncFetcher.Callback callback) {
        this.handler = handler;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String result = HttpUtil.httpGet(url);
        handler.post(new DeliverTask(this, result));
    }
}
