/*
 * Runs every task on one process-wide cached thread pool, reached through getInstance. Tasks may
 * run in parallel and in no set order.
 */
package com.transsion.palmsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background executor for network and start-up work.
 */
public class ThreadExecutors {
    private static final ThreadExecutors INSTANCE = new ThreadExecutors();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadExecutors getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
