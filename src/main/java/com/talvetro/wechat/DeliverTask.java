/*
 * Runnable posted back through the Handler that passes a fetched result, possibly null, to the
 * task's callback.
 */
package com.talvetro.wechat;

final class DeliverTask implements Runnable {
    final FetchTask task;
    final String result;

    DeliverTask(FetchTask task, String result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        this.task.callback.onResult(this.result);
    }
}
