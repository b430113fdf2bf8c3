/*
 * Forwards debug messages, with or without a throwable, straight to Android's Log.d.
 */
package com.lorderex.app3856ei.common;

import android.util.Log;

public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }
}
