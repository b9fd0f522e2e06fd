package com.google.firebase.remoteconfig;

/**
 * Stand-in for Remote Config's state: the status of the last fetch.
 */
public class FirebaseRemoteConfigInfo {
    private final int lastFetchStatus;

    FirebaseRemoteConfigInfo(int lastFetchStatus) {
        this.lastFetchStatus = lastFetchStatus;
    }

    public int getLastFetchStatus() {
        return lastFetchStatus;
    }
}
