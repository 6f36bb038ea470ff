package executor;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public class ExecutorHolder extends TaskExecutor {
    @NonNull
    private static final Executor mainThreadExecutor = command -> runOnMainThread(command);
    @NonNull
    private static final Executor ioExecutor = command -> runOnIo(command);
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
                .execute(command);
    }

    @NonNull
    public static Executor getIoExecutor() {
        return ioExecutor;
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        taskExecutor.execute(runnable);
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
