package com.google.firebase;

/**
 * Stand-in for Firebase's app options: application id, API key and storage bucket.
 */
public final class FirebaseOptions {
    private final String applicationId;
    private final String apiKey;
    private final String storageBucket;

    private FirebaseOptions(Builder builder) {
        applicationId = builder.applicationId;
        apiKey = builder.apiKey;
        storageBucket = builder.storageBucket;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getStorageBucket() {
        return storageBucket;
    }

    public static final class Builder {
        private String applicationId;
        private String apiKey;
        private String storageBucket;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        public FirebaseOptions build() {
            // No check here that the application id is set, unlike Firebase, whose build throws
            // without one.
            return new FirebaseOptions(this);
        }
    }
}
