package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' listener of a Task's result.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
