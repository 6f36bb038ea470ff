package app.concurrent;

import java.util.concurrent.Executor;

import app.executor.ExecutorWrapper;

// A pair of executors: one for background work, one that runs on the main thread.
public interface AppExecutor {
    ExecutorWrapper getBackgroundExecutor();

    Executor getMainExecutor();

    void execute2(Runnable runnable);
}
