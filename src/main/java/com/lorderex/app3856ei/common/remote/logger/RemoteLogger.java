package com.lorderex.app3856ei.common.remote.logger;

/**
 * Sends log lines and exceptions to crash reporting.
 */
public interface RemoteLogger {

    /**
     * Implemented by RemoteLoggerImpl over Firebase Crashlytics.
     */
    void log(String message);

    void logException(Throwable throwable);
}
