package com.google.firebase.remoteconfig;

/**
 * Stand-in for Remote Config's settings; developer mode changes nothing here, since every fetch
 * already reads the server's parameters anew.
 */
public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
