/*
 * Runs each submitted task synchronously on the calling thread through one shared instance.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    private DirectExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        // Exceptions from the task propagate straight to the caller of execute.
        command.run();
    }
}
