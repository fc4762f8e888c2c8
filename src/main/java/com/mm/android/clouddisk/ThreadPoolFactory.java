package com.mm.android.clouddisk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool of five threads. Tasks beyond five wait in an unbounded queue.
 */
public class ThreadPoolFactory {
    private ExecutorService mThreadPool;
    private static ThreadPoolFactory mInstance;

    public static synchronized ThreadPoolFactory getInstance() {
        if (mInstance == null) {
            mInstance = new ThreadPoolFactory();
        }
        return mInstance;
    }

    private ThreadPoolFactory() {
        mThreadPool = Executors.newFixedThreadPool(5);
    }

    public void execute(Runnable run) {

        mThreadPool.submit(run);
    }

    public void stopAll() {

        // Interrupts running tasks and discards queued ones. A fresh pool takes its place, so
        // later execute calls still run.
        mThreadPool.shutdownNow();
        mThreadPool = Executors.newFixedThreadPool(5);
    }
}
