package task;

import android.os.Handler;
import android.os.Looper;

import app.text.effect.AsyncRunner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineDispatcher;

// Runs one task as AsyncTask did: the pre step on the main thread, the background step on the
// dispatcher, then the post step with its result on the main thread.
public final class TaskRunner<T> {
    private final CoroutineDispatcher dispatcher;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Function0<Unit> onPreExecute;
    private Function0<T> doInBackground;
    private Function1<T, Unit> onPostExecute;

    public TaskRunner(CoroutineDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setOnPreExecute(Function0<Unit> onPreExecute) {
        this.onPreExecute = onPreExecute;
    }

    public void setDoInBackground(Function0<T> doInBackground) {
        this.doInBackground = doInBackground;
    }

    public void setOnPostExecute(Function1<T, Unit> onPostExecute) {
        this.onPostExecute = onPostExecute;
    }

    // Called on the main thread.
    public void execute() {
        onPreExecute.invoke();
        AsyncRunner.execute(dispatcher, () -> {
            T result = doInBackground.invoke();
            mainHandler.post(() -> onPostExecute.invoke(result));
        });
    }
}
