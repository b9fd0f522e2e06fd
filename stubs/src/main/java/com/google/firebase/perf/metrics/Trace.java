package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase Performance trace: it holds its metrics and attributes, and stop reports
 * them with the duration (logged under "FirebasePerformance"), unless collection is off.
 */
public class Trace {
    private final String name;
    private final Map<String, Long> metrics = new HashMap<>();
    private final Map<String, String> attributes = new HashMap<>();
    private long startTime;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (FirebasePerformance.getInstance().isPerformanceCollectionEnabled()) {
            Log.i("FirebasePerformance", String.format("Trace %s: %d ms, metrics %s, attributes %s", name,
                    SystemClock.elapsedRealtime() - startTime, metrics, attributes));
        }
    }

    public void incrementMetric(String metricName, long incrementBy) {
        metrics.merge(metricName, incrementBy, Long::sum);
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void removeAttribute(String attribute) {
        attributes.remove(attribute);
    }
}
