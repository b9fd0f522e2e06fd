package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase Storage object's metadata: its size and custom metadata.
 */
public class StorageMetadata {
    final Map<String, String> customMetadata;
    private final long sizeBytes;

    StorageMetadata(Map<String, String> customMetadata, long sizeBytes) {
        this.customMetadata = customMetadata;
        this.sizeBytes = sizeBytes;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getCustomMetadata(String key) {
        return customMetadata.get(key);
    }

    public static class Builder {
        private final Map<String, String> customMetadata = new HashMap<>();

        public Builder setCustomMetadata(String key, String value) {
            customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(new HashMap<>(customMetadata), 0);
        }
    }
}
