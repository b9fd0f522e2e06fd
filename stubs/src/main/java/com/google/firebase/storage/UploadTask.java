package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for a Firebase Storage upload.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    UploadTask() {
        super(new TaskSnapshot(), null);
    }

    public static class TaskSnapshot {
    }
}
