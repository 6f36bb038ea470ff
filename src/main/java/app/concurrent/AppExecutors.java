/*
 * Holds two executors: a background one built by wrapping the given Executor in an
 * ExecutorWrapper, and a main-thread one that posts each Runnable to a Handler bound to the main
 * Looper. execute2 hands work to the wrapper, and the main executor and postToMain share the same
 * Handler.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

import app.executor.ExecutorWrapper;

public class AppExecutors implements AppExecutor {

    private final ExecutorWrapper backgroundExecutor;

    private final Executor mainThreadExecutor;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppExecutors(@NonNull Executor backgroundExecutor) {
        // The anonymous Executor forwards to postToMain, so each command runs later on the main
        // thread instead of on the calling thread.
        this.mainThreadExecutor = new Executor() {
            @Override
            public void execute(@NonNull Runnable command) {
                postToMain(command);
            }
        };
        this.backgroundExecutor = new ExecutorWrapper(backgroundExecutor);
    }

    @NonNull
    @Override
    public ExecutorWrapper getBackgroundExecutor() {
        return backgroundExecutor;
    }

    @Override
    public Executor getMainExecutor() {
        return mainThreadExecutor;
    }

    @Override
    public void execute2(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
