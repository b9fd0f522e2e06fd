package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/**
 * Stand-in for Play services' listener of a failed Task.
 */
public interface OnFailureListener {
    void onFailure(@NonNull Exception exception);
}
