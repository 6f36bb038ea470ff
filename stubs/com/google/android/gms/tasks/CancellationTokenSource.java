package com.google.android.gms.tasks;

// Stands in for Google Play services' com.google.android.gms.tasks.CancellationTokenSource (play-services-tasks):
// only cancel(), which app.tasks.TasksKt calls.
public class CancellationTokenSource {
    private boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
