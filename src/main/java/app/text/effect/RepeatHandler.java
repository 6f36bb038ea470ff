package app.text.effect;

import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

// Repeats the step of a held button: runs it at once, then every interval until stop().
public final class RepeatHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    public void start(int id, long intervalMs, IntConsumer step) {
        stop();
        task = new Runnable() {
            @Override
            public void run() {
                step.accept(id);
                handler.postDelayed(this, intervalMs);
            }
        };
        handler.post(task);
    }

    public boolean isRunning() {
        return task != null;
    }

    public void stop() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
