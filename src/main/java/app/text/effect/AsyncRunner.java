package app.text.effect;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

// Runs a task on a coroutine dispatcher (e.g. Dispatchers.getIO()).
public final class AsyncRunner {
    private AsyncRunner() {
    }

    public static void execute(CoroutineDispatcher dispatcher, Runnable task) {
        dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, task);
    }
}
