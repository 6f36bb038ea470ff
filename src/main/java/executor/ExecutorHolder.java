/*
 * Lazily created, process-wide TaskExecutor that forwards disk-IO work, main-thread posting and
 * main-thread checks to a delegate, which starts as a DefaultTaskExecutor. The static Executor
 * fields look up the singleton on each execute call, so they can be handed out before the instance
 * exists.
 */
package executor;

import androidx.annotation.NonNull;

import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executor;

public class ExecutorHolder extends TaskExecutor {
    @NonNull
    private static final Executor mainThreadExecutor = command -> runOnMainThread(command);
    @NonNull
    private static final Executor ioExecutor = command -> runOnIo(command);
    /**
     * Volatile so that the unsynchronized read in getInstance sees a fully constructed object
     * under double-checked locking.
     */
    private static volatile ExecutorHolder instance;
    @NonNull
    private final TaskExecutor defaultExecutor;
    @NonNull
    private TaskExecutor taskExecutor;

    private ExecutorHolder() {
        defaultExecutor = new DefaultTaskExecutor();
        taskExecutor = defaultExecutor;
    }

    @NonNull
    public static ExecutorHolder getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ExecutorHolder.class) {
            // Checked again under the lock because another thread may have created the instance
            // between the first check and entering the block.
            if (instance == null) {
                instance = new ExecutorHolder();
            }
            return instance;
        }
    }

    private static void runOnMainThread(Runnable command) {
        getInstance()
                .postToMainThread(command);
    }

    private static void runOnIo(Runnable command) {
        getInstance()
                .executeOnDiskIO(command);
    }

    @NonNull
    public static Executor getIoExecutor() {
        return ioExecutor;
    }

    @Override
    public void executeOnDiskIO(@NonNull Runnable runnable) {
        taskExecutor.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return taskExecutor.isMainThread();
    }

    @Override
    public void postToMainThread(@NonNull Runnable runnable) {
        taskExecutor.postToMainThread(runnable);
    }
}
