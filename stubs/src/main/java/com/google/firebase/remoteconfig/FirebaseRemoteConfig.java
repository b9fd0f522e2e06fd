package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Stand-in for Firebase Remote Config. fetch reads the server's parameters from the properties
 * file that the firebase.remoteconfig system property names (none without it); activateFetched
 * makes them active; getValue answers from the active ones with source REMOTE, else STATIC.
 */
public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_REMOTE = 2;
    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;
    public static final int LAST_FETCH_STATUS_THROTTLED = 2;

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private Properties active = new Properties();
    private Properties fetched;
    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        Properties parameters = new Properties();
        String file = System.getProperty("firebase.remoteconfig");
        if (file != null) {
            try (Reader reader = new FileReader(file)) {
                parameters.load(reader);
            } catch (IOException e) {
                lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
                return new Task<>(null, e);
            }
        }
        fetched = parameters;
        lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
        return new Task<>(null, null);
    }

    /**
     * True when fetched parameters were made active; false when there were none to activate.
     */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = active.getProperty(key);
        return value != null ? new FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE)
                : new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(lastFetchStatus);
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }
}
