package com.google.android.gms.tasks;

// Stands in for Google Play services' com.google.android.gms.tasks.OnCompleteListener (play-services-tasks).
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
