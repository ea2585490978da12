// Stand-in for a Firebase Performance trace: measures the time between start() and stop() and writes it to the log; nothing is uploaded; for runs and tests.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private static final String TAG = "FirebasePerfStandIn";
    private final String name;
    private long startedAt = -1;
    private long durationMs = -1;

    public Trace(String name) {
        if (name == null || name.trim().isEmpty()) throw new IllegalArgumentException("Trace name must not be empty");
        this.name = name.trim();
    }

    public synchronized void start() {
        if (startedAt >= 0) {
            Log.w(TAG, "Trace '" + name + "' has already started, ignoring start()");
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        if (startedAt < 0) {
            Log.w(TAG, "Trace '" + name + "' has not been started, ignoring stop()");
            return;
        }
        if (durationMs >= 0) {
            Log.w(TAG, "Trace '" + name + "' has already stopped, ignoring stop()");
            return;
        }
        durationMs = SystemClock.elapsedRealtime() - startedAt;
        Log.d(TAG, "Trace '" + name + "' took " + durationMs + " ms");
    }
}
