package com.tencent.android.gcm;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for XG's GCM background executor: one worker thread for the process. */
public class CountDownTickTimer implements Executor {
    private static final CountDownTickTimer INSTANCE = new CountDownTickTimer();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "xg-gcm");
        thread.setDaemon(true);
        return thread;
    });

    public static CountDownTickTimer getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        worker.execute(task);
    }
}
