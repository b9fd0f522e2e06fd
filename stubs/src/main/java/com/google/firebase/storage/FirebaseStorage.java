package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Storage: the objects of every bucket, kept in memory by their full path
 * ("gs://bucket/path"), each with its bytes and metadata.
 */
public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, StorageMetadata> metadata = new HashMap<>();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(this, url);
    }
}
