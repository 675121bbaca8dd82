package com.android.async;

import com.android.network.Request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a fixed pool of background threads.
 */
public class AsyncExecutor {
    private final ExecutorService pool;

    public AsyncExecutor(int threads) {
        pool = Executors.newFixedThreadPool(threads);
    }

    public void execute(Request request) {
        pool.execute(request);
    }
}
