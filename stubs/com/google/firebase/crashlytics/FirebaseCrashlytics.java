// Stand-in for Firebase Crashlytics: non-fatal reports are logged (Log.w) and counted instead of uploaded.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private int recordedCount;
    private Throwable lastException;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "non-fatal exception recorded", throwable);
        recordedCount++;
        lastException = throwable;
    }

    /** For tests: how many exceptions were recorded. */
    public synchronized int getRecordedCount() {
        return recordedCount;
    }

    /** For tests: the last recorded exception, or null. */
    public synchronized Throwable getLastException() {
        return lastException;
    }
}
