package com.talvetro.casual;

import com.s1.lib.internal.ServerRequest;

/** Runs the order-confirmation tasks (LostTask) off the calling thread. */
final class LostOrderIdTask {
    static void execute(Runnable task) {
        ServerRequest.getExecutor().execute(task);
    }
}
