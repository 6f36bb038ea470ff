package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

// Stands in for Google Play services' com.google.android.gms.tasks.Task (play-services-tasks):
// only the members that app.tasks.TasksKt calls.
public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isCanceled();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);
}
