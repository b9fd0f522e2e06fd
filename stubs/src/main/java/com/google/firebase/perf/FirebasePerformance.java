package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Stand-in for Firebase Performance Monitoring: the collection switch and new traces.
 */
public class FirebasePerformance {
    private static final FirebasePerformance instance = new FirebasePerformance();

    private boolean performanceCollectionEnabled = true;

    public static FirebasePerformance getInstance() {
        return instance;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        // Kept only in memory here; Firebase persists this across app restarts.
        performanceCollectionEnabled = enabled;
    }

    public boolean isPerformanceCollectionEnabled() {
        return performanceCollectionEnabled;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
