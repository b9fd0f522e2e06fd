package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for a Firebase Storage location: its object can be put, read with its size limit, have
 * its metadata read, and be deleted. A missing object fails with HTTP code 404.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // The path is joined as given here, while Firebase normalises slashes, so "/a/" gives a
        // different path in this stub.
        return new StorageReference(storage, path + "/" + pathString);
    }

    public UploadTask putBytes(byte[] bytes) {
        return putBytes(bytes, new StorageMetadata.Builder().build());
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        // Stored at once in process memory here; Firebase uploads the bytes to the bucket in the
        // background.
        synchronized (storage) {
            storage.objects.put(path, bytes.clone());
            storage.metadata.put(path, new StorageMetadata(metadata.customMetadata, bytes.length));
        }
        return new UploadTask();
    }

    private static StorageException notFound() {
        return new StorageException("Object does not exist at location.", 404);
    }

    public Task<StorageMetadata> getMetadata() {
        synchronized (storage) {
            StorageMetadata metadata = storage.metadata.get(path);
            return new Task<>(metadata, metadata == null ? notFound() : null);
        }
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        synchronized (storage) {
            byte[] bytes = storage.objects.get(path);
            if (bytes == null) {
                return new Task<>(null, notFound());
            }
            if (bytes.length > maxDownloadSizeBytes) {
                return new Task<>(null, new StorageException("the maximum allowed buffer size was exceeded.", 0));
            }
            return new Task<>(bytes.clone(), null);
        }
    }

    public Task<Void> delete() {
        synchronized (storage) {
            storage.metadata.remove(path);
            return new Task<>(null, storage.objects.remove(path) == null ? notFound() : null);
        }
    }
}
