package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play services' Task: the outcome of work that the stand-ins have done, a result or
 * the exception it failed with. Listeners run on the main thread.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    private Task<TResult> onMainThread(Runnable listener) {
        new Handler(Looper.getMainLooper()).post(listener);
        return this;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return onMainThread(() -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return isSuccessful() ? onMainThread(() -> listener.onSuccess(result)) : this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return isSuccessful() ? this : onMainThread(() -> listener.onFailure(exception));
    }
}
