package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/**
 * Stand-in for Play services' listener of a finished Task.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
