/*
 * Implements RemoteLogger on Firebase Crashlytics: log lines go to its log, and exceptions are
 * recorded as non-fatal reports.
 */
package com.lorderex.app3856ei.common.remote.logger;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class RemoteLoggerImpl implements RemoteLogger {

    private final FirebaseCrashlytics crashlytics;

    public RemoteLoggerImpl(Context context) {
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public void log(String message) {
        crashlytics.log(message);
    }

    @Override
    public void logException(Throwable throwable) {
        crashlytics.recordException(throwable);
    }
}
