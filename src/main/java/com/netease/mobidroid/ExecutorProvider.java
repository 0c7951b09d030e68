/*
 * Hands out one process-wide cached thread pool, created on the first getExecutor call through a
 * holder class the JVM initializes once.
 */
package com.netease.mobidroid;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorProvider {
    private Executor executor;

    public static Executor getExecutor() {
        return ExecutorHolder.INSTANCE.executor;
    }

    private ExecutorProvider() {
        executor = Executors.newCachedThreadPool();
    }

    private static class ExecutorHolder {
        private static final ExecutorProvider INSTANCE = new ExecutorProvider();
    }
}
